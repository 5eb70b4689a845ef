/*
 * Drags from the tile at the screen's centre and checks the game stage's camera moved: a drag of
 * -100 in x and +100 in y must raise both camera coordinates.
 */
package com.draviria.wzonebeta;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.math.Vector3;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyTileActor;

@RunWith(RobolectricTestRunner.class)
public class MapPanTest {

	@Test
	public void draggingTheMapPansTheCameraOverTheBase() throws Exception {
		GameHost.play();
		// cpy() keeps the starting position, since the camera's position vector is changed in
		// place.
		Vector3 before = KiwiGame.gameStage.getCamera().position.cpy();
		// a finger drags the ground at the screen's centre 100 pixels left and 100 down
		GameHost.drag(MyTileActor.getScreenCenterTileActor(), -100, 100);
		GameHost.frames(10);
		Vector3 after = KiwiGame.gameStage.getCamera().position;
		assertTrue(before + " -> " + after, after.x > before.x && after.y > before.y);
	}
}
