/*
 * Declares the hooks a stage must implement: loading steps, per-frame render and resize, app pause
 * and resume, paired start and stop calls for edit and purchase mode, tile taps, and the calls
 * before and after a location switch.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.draviria.animaltown.actors.MyTileActor;

/**
 * The life cycle KiwiGame drives on both of its stages, the world (ATFluidStage) and the UI
 * (FixedStage).
 */
public interface IGameStage {
	void initializeGroups();

	void beforeInitialize();

	void beforeDiff();

	/**
	 * Called on successive loading passes; true once this stage is ready.
	 */
	boolean afterInitialize(int renderIndex);

	void firstRender();

	void secondRender();

	void create();

	void resize(int width, int height);

	void render();

	void pause();

	void resume();

	void startEditMode();

	void stopEditMode();

	void startPurchaseMode();

	void stopPurchaseMode();

	void onTap(MyTileActor tile);

	void onStageInit(Stage stage);

	void afterLocationSwitch();

	void beforeLocationSwitch();
}
