/*
 * Implements a hidden, non-walking combat actor that stands for a single power-up used during an
 * attack. select() makes this instance the static selectedActor, shows a shared full-stage tap
 * group and a scan-line overlay, and routes the next tap on base tiles to activate(), which
 * dispatches on the type parsed from the asset id. Area power-ups share one static ellipse
 * (effectImageCenter and effectImageSize, scaled by range) to pick targets; bomb power-ups go
 * through a lazily built BombDropArm, and air strikes use AirStrike sprites that hop across the
 * map dropping bombs. When an effect is applied, onPowerupApply deletes the asset once, then
 * done()/setUsed() hide the tap group. The static fields are shared by every instance and are
 * cleared by disposeOnFinish.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.combat.actors.DefensiveHiddenStaticCombatActor;
import com.draviria.animaltown.combat.arms.CombatArm;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.List;
import java.util.Random;

/**
 * Powerup combat actor .
 * 
 */

public class PowerupCombatActor extends CombatActor {

	/**
	 * Constant names are matched against the upper-cased asset id in afterPlace. NONE is the
	 * fallback, and for it activate only clears the overlay and info message.
	 */
	private enum PowerupType {
		NONE, NUCLEARBOMB, AIRSTRIKE, REPAIR, BONUSDAMAGE, SHIELD, ACTIVATEMINE;	
	}

	/**
	 * The static actors are created lazily on first use and shared by all power-ups. They live
	 * until disposeOnFinish drops the references.
	 */
	private static TextureAssetImage	effectImage;
	private static Group					powerupGroup;
	private static TextureAssetImage	scanLineActor;
	/**
	 * Only this instance receives taps from the power-up group and from EffectImage double taps.
	 */
	public static PowerupCombatActor	selectedActor;

	/**
	 * Holds the center and the half width/half height of the last shown effect ellipse.
	 * showEffectCircle and EffectImage.setX/setY write it, and both isInEffectRange methods read
	 * it.
	 */
	private static Vector2				effectImageCenter	= new Vector2();
	private static Vector2				effectImageSize		= new Vector2();
	private static Random				random				= new Random();

	/**
	 * Becomes true only in afterPlace, so onPowerupApply deletes the user asset only for placed
	 * power-ups.
	 */
	private boolean						canDelete			= false;
	private PowerupType					type				= PowerupType.NONE;
	private BombDropArm					arm;
	public boolean						isUsed				= false;
	/**
	 * Guards onPowerupApply so that asset deletion and zeroing health happen at most once.
	 */
	private boolean						isApplied			= false;
	/**
	 * A reusable buffer that setActorsInRange clears and refills on each use.
	 */
	private Array<AttackingCombatActor>	actorsInRange		= new Array<AttackingCombatActor>();

	public PowerupCombatActor(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
		super(name, state, baseTile, isFlipped);
		setHidden(true);
	}

	@Override
	protected boolean canWalk() {
		return false;
	}

	public void toggleDelete(boolean b) {
		canDelete = b;
	}

	@Override
	protected void showNextActivityCallout() {}

	public static void removeSelection() {
		selectedActor = null;
	}

	@Override
	public void afterPlace() {
		super.afterPlace();

		try {
			// For example, asset id "shield" becomes SHIELD. An id with no matching constant
			// throws IllegalArgumentException and falls back to NONE.
			this.type = PowerupType.valueOf(Utility.toUpperCase(userAsset.getAsset().id));
		} catch(IllegalArgumentException e) {
			this.type = PowerupType.NONE;
		}

		// Range is used as the effect image scale. With the default 2, the 128x64 region becomes a
		// 256x128 ellipse.
		this.range = userAsset.getStateFloatProperty("range", 2f);
		toggleDelete(true);
	}

	public static Group getPowerupGroup() {
		if(powerupGroup == null) {
			powerupGroup = new Group() {
				@Override
				public Actor hit(float x, float y, boolean touchable) {
					// Unlike the default Group hit test, this returns the group itself for any
					// point. While touchable it therefore swallows every tap on the stage; once
					// disabled it returns null and taps pass through.
					return (touchable && getTouchable() != Touchable.enabled) ? null : this;
				}
			};
			powerupGroup.setName("POWERUP GROUP");
			powerupGroup.addListener(new ActorGestureListener() {
				@Override
				public void tap(InputEvent event, float x, float y, int count, int button) {
					// Taps count only where the base tile group has an actor under the point. The
					// hit test is called with touchable=false, so tile touchability does not
					// matter.
					if(KiwiGame.gameStage.baseTileGroup.hit(x, y, false) != null) {
						if(selectedActor != null) {
							selectedActor.activate(x, y);
						}
						super.tap(event, x, y, count, button);
					}
				}
			});
			KiwiGame.gameStage.addActor(powerupGroup);

		}
		return powerupGroup;
	}

	public void select() {
		// Clearing first and resetting isUsed lets the same or another power-up be chosen again
		// after a cancelled attempt.
		removeSelection();
		isUsed = false;
		selectedActor = this;
		getPowerupGroup().setTouchable(Touchable.enabled);
		getPowerupGroup().setVisible(true);
		KiwiGame.uiStage.getBeforeHudGroup().addActor(getScanLineActor());
		String text = getPowerUpInfoText();
		KiwiGame.uiStage.getActiveEnemyModeHud().setInfoContainerText(text);
		return;
	}

	private static Actor getScanLineActor() {
		if(scanLineActor == null) {
			// The texture region is 10 wide and 960 high. scaleX = viewport width / texture width,
			// so the strip spans the whole UI width.
			scanLineActor = new TextureAssetImage(GameAssetManager.TextureAsset.get("misc/scanlines.png", 0, 0, 10, 960, false));
			scanLineActor.setColor(Color.BLACK);
			scanLineActor.setTouchable(Touchable.disabled);
			scanLineActor.setScaleX(Config.UI_VIEWPORT_WIDTH / scanLineActor.getAsset().getWidth());
		}

		return scanLineActor;
	}

	private String getPowerUpInfoText() {
		return "TAP IN AN AREA TO APPLY THE POWER UP";
	}

	private void done() {
		// onCompleteDamage is empty in this class, so done() here amounts to setUsed().
		onCompleteDamage();
		setUsed();
		return;
	}

	private void setUsed() {
		isUsed = true;
		getPowerupGroup().setTouchable(Touchable.disabled);
		getPowerupGroup().setVisible(false);
	}

	private static TextureAssetImage getEffectImage() {
		if(effectImage == null) {
			// The image is created once, tinted red, kept hidden and untouchable, and added to the
			// game stage until showEffectCircle reveals it.
			effectImage = new EffectImage(GameAssetManager.TextureAsset.get("combat/rangered.png", 0, 0, 128, 64, false));
			effectImage.getColor().set(Color.RED);
			effectImage.setVisible(false);
			effectImage.setTouchable(Touchable.disabled);
			KiwiGame.gameStage.addActor(effectImage);
		}

		return effectImage;
	}

	/**
	 * Resets alpha and starts a 4-second fade each time. The scale comes from selectedActor, not
	 * from this actor. Half extents are computed before setX/setY because EffectImage recomputes
	 * the center from effectImageSize. Example: range 2 gives half sizes 128 and 64, so a tap at
	 * (500,300) places the image at (372,236).
	 */
	private static void showEffectCircle(float x, float y) {
		TextureAssetImage effectImage = getEffectImage();
		effectImage.getColor().a = 1;
		effectImage.setVisible(true);
		if(selectedActor != null) {
			effectImage.setScale(selectedActor.range);
		}
		effectImage.addAction(Actions.fadeOut(4));
		effectImageCenter.set(x, y);
		effectImageSize.set(effectImage.getAsset().getWidth() * effectImage.getScaleX() / 2f, effectImage.getAsset().getHeight() * effectImage.getScaleY() / 2f);
		effectImage.setX(effectImageCenter.x - effectImageSize.x);
		effectImage.setY(effectImageCenter.y - effectImageSize.y);
	}

	/**
	 * NUCLEARBOMB shows no circle. The scan line and info message are removed whether or not an
	 * effect was applied. When no target is found, setUsed is not called, so the group stays
	 * touchable and another tap can retry. Always returns true.
	 */
	public boolean activate(float x, float y) {

		switch(type) {
		case AIRSTRIKE:
			showEffectCircle(x, y);
			startAirStrike(x, y);
			break;
		case NUCLEARBOMB:
			startNuclearAttack(x, y);
			break;
		case REPAIR:
			showEffectCircle(x, y);
			doRepair();
			break;
		case BONUSDAMAGE:
			showEffectCircle(x, y);
			activateBonusDamage();
			break;
		case SHIELD:
			showEffectCircle(x, y);
			activateShield();
			break;
		case ACTIVATEMINE:
			showEffectCircle(x, y);
			activateMines(x, y);
			break;
		default:
			break;
		}

		scanLineActor.remove();
		KiwiGame.uiStage.getActiveEnemyModeHud().hideInfoMessage();
		return true;
	}

	@Override
	protected void onCompleteDamage() {
	}

	/**
	 * isApplied is set even on repeat calls, so later calls do nothing. A zero health value is
	 * applied together with the deletion.
	 */
	private void onPowerupApply() {
		if(!isApplied) {
			if(canDelete) {
				deleteUserAssetAndRestoreSupply();
			}
			setHealth(0);
		}
		isApplied = true;
	}

	/**
	 * Standard ellipse test dx²/a² + dy²/b² ≤ 1, using the half extents. Example: half sizes 128
	 * and 64 with an actor center offset of (64,32) gives 0.25 + 0.25 = 0.5, so the actor is in
	 * range.
	 */
	private boolean isInEffectRange(PlaceableActor actor) {
		Vector2 center = actor.getCenter();
		return (((center.x - effectImageCenter.x) * (center.x - effectImageCenter.x)) / (effectImageSize.x * effectImageSize.x))
				+ (((center.y - effectImageCenter.y) * (center.y - effectImageCenter.y)) / (effectImageSize.y * effectImageSize.y)) <= 1f;
	}

	/**
	 * Scans the static AttackingCombatActor.allActors list, so only attacking units can be
	 * targets.
	 */
	private void setActorsInRange() {
		actorsInRange.clear();
		for(AttackingCombatActor attackingActor : AttackingCombatActor.allActors) {
			boolean isInRange = this.isInEffectRange(attackingActor);
			if(isInRange) {
				actorsInRange.add(attackingActor);
			}
		}
	}

	private void activateBonusDamage() {

		// misc is the duration in seconds. bdpothers is a percentage, so 50 becomes 0.5. The value
		// is clamped at -1, which means a negative percentage cannot go below -100%.
		int bonusDamageTimeInSecs = userAsset.getStateIntProperty("misc", 0);
		float extraBonusDamage = userAsset.getStateFloatProperty("bdpothers", 0f) / 100;
		if(extraBonusDamage < -1) {
			extraBonusDamage = -1;
		}
		setActorsInRange();
		if(actorsInRange.size > 0) {
			SoundList.EventSoundList.BONUS_DAMAGE.play();
			for(int i = 0; i < actorsInRange.size; i++) {
				actorsInRange.get(i).combatArm.extraBonusDamage = extraBonusDamage;
				actorsInRange.get(i).addGlowingAction(getFadingColorAction(Color.YELLOW));
			}
			// When the delay ends, every attacking actor is reset, not only the ones that were
			// boosted. Then done() runs; getActor() is this power-up because the action is
			// attached to it.
			addAction(Actions.delay(bonusDamageTimeInSecs, new Action() {
				@Override
				public boolean act(float delta) {
					for(AttackingCombatActor attackingActor : AttackingCombatActor.allActors) {
						attackingActor.combatArm.extraBonusDamage = 0f;
						attackingActor.removeGlowingAction();
					}

					((PowerupCombatActor)getActor()).done();
					return true;
				}

			}));
			setUsed();
			onPowerupApply();
		}

	}

	private void activateShield() {
		// The sound plays even when no unit is inside the ellipse.
		SoundList.EventSoundList.SHIELD.play();
		int shieldTimeInSecs = userAsset.getStateIntProperty("misc", 0);
		setActorsInRange();
		if(actorsInRange.size > 0) {
			for(int i = 0; i < actorsInRange.size; i++) {
				actorsInRange.get(i).isImmune = true;
				actorsInRange.get(i).addGlowingAction(getFadingColorAction(Color.BLUE));
			}
			// Immunity and glow are cleared on all attacking actors after misc seconds, and then
			// done() runs.
			addAction(Actions.delay(shieldTimeInSecs, new Action() {
				@Override
				public boolean act(float delta) {
					for(AttackingCombatActor attackingActor : AttackingCombatActor.allActors) {
						attackingActor.isImmune = false;
						attackingActor.removeGlowingAction();
					}

					((PowerupCombatActor)getActor()).done();
					return true;
				}

			}));
			onPowerupApply();
			setUsed();
		}
	}

	protected Action getFadingColorAction() {
		return getFadingColorAction(Color.BLACK);
	}

	protected Action getFadingColorAction(Color targetColor) {
		// Pulses to the target colour and back to white every 0.25 s, a 0.5 s cycle repeated until
		// it is removed.
		return Actions.forever(Actions.sequence(Actions.color(targetColor, 0.25f), Actions.color(Color.WHITE, 0.25f)));
	}

	/**
	 * Needs a tap on a tile inside the base area. Each DEFENSE-category asset whose actor is a
	 * DefensiveHiddenStaticCombatActor inside the ellipse is activated. The power-up is consumed
	 * even if no mine was in range.
	 */
	private void activateMines(float x, float y) {
		MyTileActor actor = MyTileActor.getTileActorAt(x, y);
		if(actor != null && actor.isInsideBaseArea()) {
			List<UserAsset> defensiveAssets = UserAsset.getUserAssetForCategory(AssetCategory.getCategory(Config.AssetCategoryName.DEFENSE));
			if(defensiveAssets != null && !defensiveAssets.isEmpty()) {
				for(UserAsset uAsset : defensiveAssets) {
					if(uAsset.associatedActor != null && uAsset.associatedActor instanceof DefensiveHiddenStaticCombatActor) {
						DefensiveHiddenStaticCombatActor dActor = (DefensiveHiddenStaticCombatActor)uAsset.associatedActor;
						if(isInEffectRange(dActor)) {
							dActor.activate(null);
						}
					}
				}
			}
			onPowerupApply();
			done();
		}
	}

	private void doRepair() {

		// misc is a percentage of full health.
		float repairPercentage = userAsset.getStateFloatProperty("misc", 0f);
		setActorsInRange();
		if(actorsInRange.size > 0) {
			SoundList.EventSoundList.START_REPAIR.play();
			for(int i = 0; i < actorsInRange.size; i++) {
				// The heal is capped at the missing health. Example: full 200, health 150, 40%
				// gives min(50, 80) = 50, so health ends at exactly 200.
				float deltaHealth = Math.min(actorsInRange.get(i).getFullHealth() - actorsInRange.get(i).getHealth(), actorsInRange.get(i).getFullHealth() * repairPercentage / 100);
				actorsInRange.get(i).setHealth(actorsInRange.get(i).getHealth() + deltaHealth);
				Action action = Actions.sequence(Actions.color(Color.BLACK, 0.25f), Actions.color(Color.WHITE, 0.25f));
				// Five black/white flashes of 0.5 s each, 2.5 s in total.
				actorsInRange.get(i).addAction(Actions.repeat(5, action));
				actorsInRange.get(i).onRepair(deltaHealth);
				actorsInRange.get(i).onDamage(0);
			}
			onPowerupApply();
			done();
		}
	}

	/**
	 * Built and cached on the first call, so later calls ignore their delay and shouldShake
	 * arguments. Drop time is fixed at 1 s and elevation at 400. Splash damage is enabled only
	 * when sdradius is positive.
	 */
	public BombDropArm getArm(float delay, boolean shouldShake) {
		if(this.arm == null) {

			float dpb = userAsset.getStateFloatProperty("dpb", 1f);
			String explosionType = userAsset.getStateProperty("explosion");
			String bulletType = userAsset.getStateProperty("bullet");
			if(bulletType == null) {
				bulletType = "default";
			}

			GameAssetManager.TextureAsset bulletAsset = GameAssetManager.TextureAsset.get("combat/particles/" + bulletType + "/default.png", false);
			PooledParticleEffect explosion = PooledParticleEffect.get("combat/effects/explosions/" + explosionType, "combat/particles/default");

			this.arm = new BombDropArm(this, dpb, explosion, bulletAsset, 1f, 400f, delay, shouldShake);

			float splashDamageRadius = userAsset.getStateFloatProperty("sdradius", 0f);
			float splashDamageDpbReductionRate = userAsset.getStateFloatProperty("sddrpp", 0f);
			float splashDamageTotalDpb = userAsset.getStateFloatProperty("sdtotaldpb", 0f);
			if(splashDamageRadius > 0) {
				this.arm.enableSplashDamage(splashDamageTotalDpb, splashDamageRadius, splashDamageDpbReductionRate);
			}
		}
		return this.arm;
	}

	private void startAirStrike(float x, float y) {
		MyTileActor targetTile = MyTileActor.getTileActorAt(x, y);
		if(targetTile != null && targetTile.isInsideBaseArea()) {

			BombDropArm arm = getArm(0f, false);
			// misc holds the number of planes; the default 1 sends a single plane.
			int airStrikeCount = userAsset.getStateFloatProperty("misc", 1f).intValue();
			SharedConfig.soundManager.play(getCombatArmSound());

			// The base height in rows is split into airStrikeCount equal bands, and each plane
			// flies along one band.
			int tileGap = (Config.baseEndY - Config.baseStartY) / airStrikeCount;

			for(int i = 0; i < airStrikeCount; i++) {
				boolean shouldHitTargetTile = false;
				// d = baseEndY - target isoY, and band i covers d in (i·gap, (i+1)·gap]. Example:
				// base rows 10..40 and 3 planes give gap 10; a target at isoY 25 gives d = 15, so
				// plane 1 flies the target row.
				if((Config.baseEndY - targetTile.isoY) <= (i + 1) * tileGap && (Config.baseEndY - targetTile.isoY) > i * tileGap) {
					shouldHitTargetTile = true;
				}

				MyTileActor startTile = null;
				if(shouldHitTargetTile) // do hit the target tile
				{
					startTile = MyTileActor.getTileActorAt(Config.mapStartX + 1, targetTile.isoY);
				} else {
					// Planes in other bands start at a random row inside their own band, one
					// column in from mapStartX.
					startTile = MyTileActor.getTileActorAt(Config.mapStartX + 1, Config.baseEndY - (i * tileGap + random.nextInt(tileGap)));
				}

				// The first plane leaves at once; each other plane waits a random 0–4 s.
				AirStrike airUnit = new AirStrike(GameAssetManager.TextureAsset.get("combat/air_strike.png", false), startTile, AIR_STRIKE_HOP_TILE_COUNT, arm, i == 0 ? 0 : random.nextInt(5));
				if(shouldHitTargetTile) {
					airUnit.setTargetTile(targetTile);
				}
				KiwiGame.gameStage.afterObjectGroup.addActor(airUnit);
				airUnit.start();
			}

			// The power-up is marked applied and used immediately, while the planes are still
			// flying.
			onPowerupApply();
			this.done();
		}

	}

	private void startNuclearAttack(float x, float y) {
		// The arm is built (2 s bomb delay, camera shake) before the tile check, and it is cached
		// even if the tap misses the base.
		BombDropArm arm = getArm(BOMB_DROP_DELAY, true);
		MyTileActor tile = MyTileActor.getTileActorAt(x, y);
		if(tile != null && tile.isInsideBaseArea()) {
			SharedConfig.soundManager.play(getCombatArmSound());
			arm.dropBomb(tile);
			onPowerupApply();
			done();
		}
	}

	private static final float	AIR_STRIKE_PER_HOP_TIME		= 0.1f;
	private static final int	AIR_STRIKE_HOP_TILE_COUNT	= 3;
	private static final int	AIR_STRIKE_ELEVATION		= 400;

	/**
	 * A sprite flying AIR_STRIKE_ELEVATION above tile positions. It hops along the X axis and
	 * drops one bomb on each tile it lands on, until no next tile exists.
	 */
	private static class AirStrike extends TextureAssetImage {
		private int				hopTileCount	= 4;
		private TileActor		targetTile;
		private TileActor		nextTile;
		private float			startDelay		= 0f;
		private Action			completionListener;
		private BombDropArm		arm;

		private AirStrike(GameAssetManager.TextureAsset actualAsset, TileActor startTile, int hopTileCount, BombDropArm arm, float startDelay) {
			super(actualAsset);
			this.setVisible(false);
			this.nextTile = startTile;
			this.hopTileCount = hopTileCount;
			setX(startTile.getX());
			setY(startTile.getY() + AIR_STRIKE_ELEVATION);
			this.arm = arm;
			this.startDelay = startDelay;
		}

		public void setTargetTile(TileActor actor) {
			this.targetTile = actor;
		}

		private boolean moveToNextTile(float delay) {
			boolean moved = true;
			// The hop count is random in [hopTileCount, 2·hopTileCount−1]; with 3 that is 3 to 5
			// tiles.
			int hops = hopTileCount + random.nextInt(hopTileCount);

			if(targetTile != null && nextTile != targetTile) {
				boolean shouldHitTargetTile = false;
				// When the target lies 1 to 2·hopTileCount columns ahead, the plane snaps exactly
				// onto it, so the target gets a bomb. Otherwise it makes a normal hop.
				if(targetTile.isoX - nextTile.isoX <= hopTileCount * 2 && targetTile.isoX - nextTile.isoX > 0) {
					shouldHitTargetTile = true;
				}

				if(shouldHitTargetTile) {
					hops = targetTile.isoX - nextTile.isoX;
					nextTile = targetTile;
				} else {
					nextTile = nextTile.getNextTileActorOnXAxis(hops);
				}

			} else {
				nextTile = nextTile.getNextTileActorOnXAxis(hops);
			}

			if(nextTile != null) {
				// The sprite becomes visible only when its first move starts, so delayed planes
				// stay hidden. Each hop takes 0.1 s per tile.
				this.addAction(Actions.delay(delay, Actions.sequence(new Action() {
					@Override
					public boolean act(float delta) {
						getActor().setVisible(true);
						return true;
					}
				}, Actions.moveTo(nextTile.getX(), nextTile.getY() + AIR_STRIKE_ELEVATION, AIR_STRIKE_PER_HOP_TIME * hops), getCompletionListener())));
			} else {
				moved = false;
			}
			return moved;
		}

		/**
		 * A single listener instance is reused for every hop. It bombs the tile just reached and
		 * chains the next hop with no delay, and it removes the plane when getNextTileActorOnXAxis
		 * yields null.
		 */
		private Action getCompletionListener() {
			if(this.completionListener == null) {
				completionListener = new Action() {
					@Override
					public boolean act(float delta) {
						arm.dropBomb(nextTile);
						if(!moveToNextTile(0)) {
							AirStrike.this.remove();
						}
						return true;
					}
				};
			}
			return completionListener;
		}

		private void start() {
			moveToNextTile(this.startDelay);
		}
	}

	/**
	 * A combat arm with zero values except damage per bomb. Bombs are stage actors, not bullets
	 * drawn by the arm.
	 */
	public static class BombDropArm extends CombatArm {

		private float				bombDropTime		= 1;
		private float				bombElevation		= AIR_STRIKE_ELEVATION;
		private float				bombDropDelay		= BOMB_DROP_DELAY;
		private TileActor			droppingTile;
		private TextureAssetImage	target;
		private TextureAssetImage	bomb;
		private boolean				shouldShake			= false;

		public BombDropArm(PowerupCombatActor owner, float dpb, PooledParticleEffect explosionEffect, GameAssetManager.TextureAsset bulletAsset, float bombDropTime, float bombElevation, float bombDropDelay,
				boolean shouldShake) {
			super(owner, 0, dpb, 0, 0, explosionEffect, bulletAsset);
			this.bombDropTime = bombDropTime;
			this.bombElevation = bombElevation;
			this.bombDropDelay = bombDropDelay;
			this.shouldShake = shouldShake;
		}

		/**
		 * The target and bomb fields are overwritten on each drop. Each BombDropCompletionListener
		 * keeps its own references, so overlapping drops from several planes clean up their own
		 * sprites.
		 */
		private void dropBomb(TileActor droppingTile) {
			this.droppingTile = droppingTile;

			float originX = this.droppingTile.getX();
			float originY = this.droppingTile.getY();

			target = new TextureAssetImage(GameAssetManager.TextureAsset.get("combat/rangered.png", false));
			target.setX(originX);
			target.setY(originY);
			target.fade(0.8f);
			KiwiGame.gameStage.afterObjectGroup.addActor(target);

			bomb = new TextureAssetImage(bulletAsset);
			// Centers the bomb horizontally over the marker: originX + target width/2 − bomb
			// width/2.
			bomb.setX((target.getWidth() / 2f + originX - bomb.getWidth() / 2f));
			bomb.setY(this.bombElevation + originY);
			KiwiGame.gameStage.afterObjectGroup.addActor(bomb);
			bomb.setVisible(false);

			// The bomb stays hidden for bombDropDelay, then falls over bombDropTime to the
			// marker's vertical center before the listener fires.
			bomb.addAction(Actions.delay(bombDropDelay, Actions.sequence(new Action() {

				@Override
				public boolean act(float delta) {
					this.getActor().setVisible(true);
					return true;
				}

			}, Actions.moveTo(bomb.getX(), (target.getHeight() / 2f + originY), this.bombDropTime), new BombDropCompletionListener(bomb, target, droppingTile, this.shouldShake))));

		}

		@Override
		protected void drawBullets(SpriteBatch spriteBatch, float delta) {}

		private class BombDropCompletionListener extends Action {

			private TextureAssetImage	bomb;
			private TextureAssetImage	target;
			private TileActor			droppingTile;
			private boolean				shouldShake	= false;

			private BombDropCompletionListener(TextureAssetImage bomb, TextureAssetImage target, TileActor droppingTile, boolean shouldShake) {
				this.bomb = bomb;
				this.target = target;
				this.droppingTile = droppingTile;
				this.shouldShake = shouldShake;
			}

			private void shake() {

				// Odd calls shift the camera by a random 40–49 px with a random sign on each axis.
				// Even calls apply the exact opposite, so after an even number of calls the camera
				// is back where it started.
				Action listener = new Action() {

					private float	xShift		= 0f;
					private float	yShift		= 0f;
					private int		maxShift	= 50;
					private int		minShift	= 40;
					private boolean	translateBack;

					@Override
					public boolean act(float delta) {
						if(this.translateBack) {
							xShift = -xShift;
							yShift = -yShift;
						} else {
							xShift = (random.nextBoolean() ? 1 : -1) * (minShift + random.nextInt(maxShift - minShift));
							yShift = (random.nextBoolean() ? 1 : -1) * (minShift + random.nextInt(maxShift - minShift));
						}
						KiwiGame.gameStage.getCamera().translate(xShift, yShift, 0f);
						this.translateBack = !this.translateBack;
						return true;
					}

				};
				float delayTime = .1f;
				Actions.delay(delayTime, listener);
				// The same listener runs four times, at 0.3, 0.4, 0.5 and 0.6 s: shift, back,
				// shift, back.
				KiwiGame.gameStage.getRoot().addAction(Actions.delay(2 * delayTime, Actions.sequence(Actions.delay(delayTime, listener), Actions.delay(delayTime, listener), Actions.delay(delayTime, listener),
						Actions.delay(delayTime, listener))));
			}

			@Override
			public boolean act(float delta) {
				this.bomb.remove();
				this.target.remove();
				// The explosion goes on the placed actor at the marker center when a building
				// occupies the tile, and otherwise on the tile itself.
				if(droppingTile.placedActor != null) {
					droppingTile.placedActor.addEffect(explosionEffect, this.target.getX() + this.target.getWidth() / 2, this.target.getY() + this.target.getHeight() / 2);
				} else {
					droppingTile.addEffect(explosionEffect);
				}
				// getActor() is the bomb, so splash damage is centered on the bomb's final
				// position.
				BombDropArm.this.doSplashDamage(this.getActor().getX(), this.getActor().getY());

				if(shouldShake) {
					this.shake();
				}
				return true;
			}
		}
	}

	/**
	 * The shared effect ellipse image. Its setX/setY overrides keep the static center in sync, and
	 * its touch handlers move it by dragging and activate on a double tap.
	 */
	private static class EffectImage extends TextureAssetImage {

		public Array<MyPlaceableActor>	actorsInRange	= new Array<MyPlaceableActor>();
		public Array<TileActor>			tilesInRange	= new Array<TileActor>();

		float							dragOffsetX		= 0f;
		float							dragOffsetY		= 0f;

		public EffectImage(GameAssetManager.TextureAsset actualAsset) {
			super(actualAsset);
		}

		@Override
		public boolean onTouchDown(InputEvent event, float x, float y, int pointer) {
			dragOffsetX = x;
			dragOffsetY = y;
			return true;
		}

		@Override
		public void onTap(InputEvent event, float x, float y, int count) {
			super.onTap(event, x, y, count);
			if(count > 1) {
				if(selectedActor != null) {
					selectedActor.activate(x, y);
				}
			}
		}

		@Override
		public void onTouchDragged(InputEvent event, float x, float y, int pointer) {
			// Moves the image by the pointer's offset from the touch-down point, which setX/setY
			// also turn into a new ellipse center.
			this.setX(this.getX() + x - dragOffsetX);
			this.setY(this.getY() + y - dragOffsetY);

			for(MyPlaceableActor actor : this.actorsInRange) {
				if(!isInEffectRange(actor)) {
					actor.setColor(Color.WHITE);
				} else {
					actor.setColor(Color.BLACK);
				}
			}
			this.actorsInRange.clear();

			for(TileActor actor : this.tilesInRange) {
				actor.setColor(Color.WHITE);
			}
		}

		@Override
		public void setX(float x) {
			super.setX(x);
			// Center = left edge + half width, which relies on effectImageSize having been set
			// first.
			effectImageCenter.x = effectImageSize.x + x;
		}

		@Override
		public void setY(float y) {
			super.setY(y);
			effectImageCenter.y = effectImageSize.y + y;
		}

		private boolean isInEffectRange(PlaceableActor actor) {
			Vector2 center = actor.getCenter();
			return (((center.x - effectImageCenter.x) * (center.x - effectImageCenter.x)) / (effectImageSize.x * effectImageSize.x))
					+ (((center.y - effectImageCenter.y) * (center.y - effectImageCenter.y)) / (effectImageSize.y * effectImageSize.y)) <= 1f;
		}

	}

	@Override
	protected void resetCombatArm() {}

	@Override
	public boolean isBody() {
		return false;
	}

	@Override
	protected void setRangeBodyFilter(PlaceableActorBodyData data) {}

	@Override
	public short getBulletFilterCategoryBits() {
		return 64;
	}

	@Override
	public short getBulletFilterMaskBits() {
		return 33;
	}

	/**
	 * Only drops references so that the next stage lazily builds fresh actors. It does not remove
	 * them from any stage.
	 */
	public static void disposeOnFinish() {
		removeSelection();
		effectImage = null;
		powerupGroup = null;
		scanLineActor = null;
	}

	/**
	 * Removes the overlays from the stage but keeps the references. done() on the selection then
	 * hides and disables the retained group.
	 */
	public static void onAttackFinish() {
		if(scanLineActor != null) {
			scanLineActor.remove();
		}
		if(powerupGroup != null) {
			powerupGroup.remove();
		}
		if(selectedActor != null) {
			selectedActor.done();
		}
	}

	private static final int	BOMB_DROP_TIME		= 1;
	/**
	 * In seconds. Used for the nuclear bomb arm and as BombDropArm's field default.
	 */
	private static final int	BOMB_DROP_DELAY		= 2;
}
