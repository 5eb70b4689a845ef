package com.draviria.wzonebeta;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.actors.MyPlaceableActor;

@RunWith(RobolectricTestRunner.class)
public class SellTest {

	@Test
	public void aTurretIsSoldForPartOfItsCost() throws Exception {
		// the start's base with a turret (it cost 250 steel and 100 fuel; a sale gives back 40 percent), and no steel
		// storage: steel has no cap, and the server still learns all the steel the sale gives
		System.setProperty("gameserver.newUserAssets", "102:0:0:1,502:0:6:1,1601:5:5:1,1202:-4:0:1");
		GameHost.play();
		MyPlaceableActor turret = GameHost.placed("turret");
		GameHost.tap(turret);
		GameHost.frames(30);
		GameHost.tap("sell_button");
		GameHost.frames(20);
		GameHost.tap("OKAY");
		assertTrue(GameHost.until(() -> turret.getStage() == null, 300));
		assertTrue(GameHost.until(() -> GameHost.server.assets("1001").stream().noneMatch(a -> a.get("assetStateId").equals(1202))
				&& GameHost.server.resources("1001").get("steel") == 400 && GameHost.server.resources("1001").get("fuel") == 340, 1000));
	}
}
