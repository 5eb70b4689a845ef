package com.draviria.wzonebeta;

import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.actors.MyPlaceableActor;

@RunWith(RobolectricTestRunner.class)
public class EditModeTest {

	@Test
	public void theSteelStorageIsFlippedAndMovedInEditMode() throws Exception {
		GameHost.play();
		MyPlaceableActor storage = GameHost.placed("steelstorage");
		GameHost.tap(storage);
		GameHost.frames(30);
		GameHost.tap("context_edit_button");
		GameHost.frames(30);
		GameHost.tap("edit_flip_button");
		GameHost.frames(10);
		// Moves it 64 screen pixels right and down, in ten steps.
		GameHost.drag(storage, 64, 64);
		GameHost.frames(10);
		// Read once into locals so that the lambda below can compare the server's values against
		// them.
		int x = storage.getBasePrimaryTile().isoX, y = storage.getBasePrimaryTile().isoY;
		// (6, 0) is the tile of the 402 entry in startServers' default base; the drag must have
		// moved the storage off it.
		assertTrue(x + ":" + y, x != 6 || y != 0);
		GameHost.tap("edit_done_button");
		// the server keeps the storage flipped, on the tile it was dragged to
		assertTrue(GameHost.until(() -> storageOnServer().get("flipStatus").equals(true) && storageOnServer().get("xpos").equals(x)
				&& storageOnServer().get("ypos").equals(y), 1000));
	}

	/** The steel storage of the start's base, as the server stored it. */
	private static Map<String, Object> storageOnServer() {
		return GameHost.server.assets("1001").get(1);
	}
}
