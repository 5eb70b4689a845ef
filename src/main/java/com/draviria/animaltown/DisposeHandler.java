/*
 * Tears down game state at shutdown by calling static cleanup hooks on a fixed list of classes
 * through reflection, then releasing shared resources. onExit runs the "onExit" hooks and then
 * frees the skin, sounds, textures, stages and the DAO cache in a set order. disposeOnFinish runs
 * the "disposeOnFinish" hooks instead. Both share execute, which looks up the hook by name on each
 * listed class, so a class takes part only by declaring a static no-argument method with that
 * exact name.
 */
package com.draviria.animaltown;

import com.draviria.acore.EventLogger;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.sound.SoundManager;
import com.draviria.animaltown.actors.ActionActor;
import com.draviria.animaltown.actors.DraggableActor;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.PowerupCombatActor;
import com.draviria.animaltown.actors.RelativeActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.combat.actors.DefensiveCombatActor;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.Citizen;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.Genericpopup;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.guidedtask.GuidedTaskGroup;
import com.draviria.animaltown.ui.ActiveContextMenu;
import com.draviria.animaltown.ui.ChatBox;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceHQMenu;
import com.draviria.animaltown.ui.popups.AllianceWall;
import com.draviria.animaltown.ui.popups.AttackPreperationPopup;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.ATToastMessage;
import com.draviria.util.CrossPromoGame;

import java.lang.reflect.Method;

public class DisposeHandler {
	
	/**
	 * The order of this array is the order the hooks run in. Adding a class here is enough to have
	 * its hooks called, and a class with neither hook is only logged and skipped.
	 */
	private static Class[] disposeClasses = {
		UserAssetInitializer.class,
		User.class,
		UserAsset.class,
		AssetState.class,
		PopupGroup.class,
		Quest.class,
		QuestTask.class,
		GuidedTask.class,
		GuidedTaskGroup.class,
		ExpansionHandler.class,
		MyPlaceableActor.class,
		WidgetId.class,
		ActiveContextMenu.class,
		HelperActor.class,
		Citizen.class,
		Shop.class,
		MyTileActor.class,
		MissingAssetHandler.class,
		DraggableActor.class,
		DbResource.class,
		ServerApi.class,
		ATToastMessage.class,
		RelativeActor.class,
		CrossPromoGame.class,
		ActionActor.class,
		CombatActor.class,
		AttackingCombatActor.class,
		DefensiveCombatActor.class,
		AllianceWall.class,
		PowerupCombatActor.class,
		ResearchCenter.class,
		UnitGenerator.class,
		AllianceHQMenu.class,
		UserAlliance.class,
		AttackPreperationPopup.class,
		AssetHelper.class,
		PooledParticleEffect.class,
		Genericpopup.class,
		ChatBox.class
	};
	
	/**
	 * These strings must match the hook method names exactly, because execute finds the methods by
	 * name through reflection.
	 */
	private static String DISPOSE_METHOD_NAME = "disposeOnFinish";
	private static String EXIT_METHOD_NAME = "onExit";
	
	public static void onExit() {
		
		// The skin is set to null after disposal, so a second onExit call skips it instead of
		// disposing it twice.
		if(KiwiGame.skin != null){
			KiwiGame.skin.dispose();
			KiwiGame.skin = null;
		}
		// The class hooks run after the skin is freed but before sounds, textures and stages, so a
		// hook can still reach those.
		execute(EXIT_METHOD_NAME);
		EventLogger.GAME_END.debug("Disposing Class : ", SoundManager.class );
		SharedConfig.soundManager.disposeAll();
		
		EventLogger.GAME_END.debug("Disposing Class : ", GameAssetManager.TextureAsset.class);
		GameAssetManager.TextureAsset.dispose();
		
		GameAssetManager.GameFileHandleResolver.dumpFileInfo();

		EventLogger.GAME_END.debug("Disposing Stages");
		disposeStages();

		EventLogger.GAME_END.debug("Disposing Class : ", AssetHelper.class);
		// The DAO object cache is cleared between getting and releasing the device connection
		// source.
		KiwiGame.deviceApp.getConnectionSource();
		AssetHelper.clearDaoObjectCache();
		KiwiGame.deviceApp.releaseConnectionSource();
	}

	// Invokes the named static no-arg method on every class in disposeClasses, if present
	private static void execute(String methodName) {
		
		// A failure on one class is caught inside the loop, so the remaining classes still get
		// their hooks called.
		for(Class clazz : disposeClasses) {
			
			try {
				if(Config.debug) {EventLogger.GENERAL.debug(DisposeHandler.class.getSimpleName(), "Executing method "+methodName+" on Class : " + clazz);}				
				// getDeclaredMethod only sees methods declared on the class itself, so a hook
				// inherited from a superclass is reported as missing.
				Method disposeMethod = clazz.getDeclaredMethod(methodName);
				// With a null target only a static method can be invoked. An instance method or an
				// inaccessible one throws, and that exception lands in the general catch and is
				// logged as an error.
				disposeMethod.invoke(null);
			} catch (NoSuchMethodException e) {
				EventLogger.GAME_END.debug("Method "+methodName+" does not exist in class : "+ clazz);
			} catch (Exception e) {
				EventLogger.GAME_END.error("Unable to execute method "+methodName+" on class : "+clazz, e);
			} 
		}				
	}
	
	/**
	 * DisposeHandler is not in disposeClasses, so this method, which carries the hook name itself,
	 * is not called again by execute.
	 */
	public static void disposeOnFinish() {		
		execute(DISPOSE_METHOD_NAME);
		EventLogger.GAME_END.debug("Disposing Action Pools");
		disposeActionPools();
	}
		
	private static void disposeStages() {
		if(KiwiGame.gameStage != null) {
			// Each stage is cleared before it is disposed and then set to null, so a repeated call
			// finds null and skips it.
			KiwiGame.gameStage.clear();
			KiwiGame.gameStage.dispose();
			KiwiGame.gameStage = null;
		}
		if(KiwiGame.uiStage != null) {
			KiwiGame.uiStage.clear();
			KiwiGame.uiStage.dispose();
			KiwiGame.uiStage = null;
		}
	}
	
	private static void disposeActionPools() {
	}
}
