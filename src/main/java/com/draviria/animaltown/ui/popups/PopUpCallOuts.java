/*
 * Static helpers that open game popups through PopupGroup. Most follow one pattern: look up an
 * existing popup by its widget id and activate it, otherwise construct a new one and add it to the
 * group, so repeated calls reuse a single instance. The daily bonus is prepared up front and shown
 * later from a timer task. The deprecated helpers build their popups from fixed sample data such
 * as hard-coded quest ids or reward amounts, and several print construction errors instead of
 * propagating them.
 */
package com.draviria.animaltown.ui.popups;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.quest.ExpiredQuestPopUp;
import com.draviria.animaltown.ui.quest.LimitedTimeQuestPopUp;
import com.draviria.animaltown.ui.quest.QuestComplete;
import com.draviria.animaltown.ui.quest.QuestIcon;
import com.draviria.animaltown.ui.quest.QuestIntro;
import com.draviria.animaltown.ui.xpromo.LaunchXpromoPopUp;
import com.draviria.animaltown.ui.xpromo.XpromoThanksPopUp;
import com.draviria.util.CrossPromoGame;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class PopUpCallOuts {

	/**
	 * Adds the bonus popup hidden right away; 5000 ms later the timer task activates it through
	 * showBonus. The task cancels itself after its run and purges the shared timer of cancelled
	 * tasks. Exceptions are printed and swallowed because an exception thrown from a TimerTask
	 * would end the java.util.Timer thread that all its tasks share.
	 */
	public static void initializeBonusPopUpTimer() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					showBonus();
					cancel();
					KiwiGame.getTimerObject().purge();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// Created before scheduling, so showBonus finds this hidden instance instead of building a
		// second one.
		createBonusPopUp();
		KiwiGame.getTimerObject().schedule(task, 5000);
	}

	private static void createBonusPopUp() {
		DailyBonusPopup bonusPopUp = new DailyBonusPopup();
		PopupGroup.addPopUp(bonusPopUp);
		// Stays registered in the group but inactive until the timer fires.
		bonusPopUp.deactivate();
	}

	public static void showBonus() {
		DailyBonusPopup bonusPopUp = (DailyBonusPopup) PopupGroup
				.findPopUp(WidgetId.DAILY_BONUS_POP_UP);
		// When no bonus popup is registered, a fresh one is added without the deactivate step, so
		// it is left active.
		if (bonusPopUp != null) {
			bonusPopUp.activate();
		} else {
			DailyBonusPopup newBonusPopUp = new DailyBonusPopup();
			PopupGroup.addPopUp(newBonusPopUp);
		}
	}

	/**
	 * Empty body; calling it has no effect.
	 */
	public static void showNews() {

	}

	public static void showSettings() {
		SettingsPopUp settingsPopUp = (SettingsPopUp) PopupGroup
				.findPopUp(WidgetId.SETTINGS_POPUP);
		if (settingsPopUp != null) {
			settingsPopUp.activate();
		} else {
			SettingsPopUp newSettingsPopUp = new SettingsPopUp();
			PopupGroup.addPopUp(newSettingsPopUp);
		}
	}

	@Deprecated
	public static void showHappy() {
		HappinessPopUp popUp = (HappinessPopUp) PopupGroup
				.findPopUp(WidgetId.HAPPINESS_POPUP);
		if (popUp != null) {
			popUp.activate();
		} else {
			try {
				// Fixed sample rewards: 10 gold and 10 steel.
				Map<DbResource.Resource, Integer> levelUpRewards = new HashMap<DbResource.Resource, Integer>();
				levelUpRewards.put(DbResource.Resource.GOLD, 10);
				levelUpRewards.put(DbResource.Resource.STEEL, 10);
				PopupGroup.addPopUp(new HappinessPopUp(levelUpRewards));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Deprecated
	public static void showQuestCompletePopUp() {
		QuestComplete popUp = (QuestComplete) PopupGroup
				.findPopUp(WidgetId.QUEST_COMPLETE_POPUP);
		if (popUp != null) {
			popUp.activate();
		} else {
			try {
				// Quest looked up by a fixed id; any failure in the lookup or construction is
				// printed and no popup is added.
				Quest quest = AssetHelper.getInstance(Quest.class,
						"003_welcome_wagon");
				PopupGroup.addPopUp(new QuestComplete(quest));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Deprecated
	public static void showQuestIntroPopUp() {
		QuestIntro popUp = (QuestIntro) PopupGroup
				.findPopUp(WidgetId.QUEST_INTRO_POPUP);
		if (popUp != null) {
			popUp.activate();
		} else {
			try {
				Quest quest = AssetHelper.getInstance(Quest.class,
						"008_lighting_the_spot");
				PopupGroup.addPopUp(new QuestIntro(quest, true, false, KiwiGame
						.getSkin()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void showFueIntroPopUp() {
		FUEIntroPopUp popUp = (FUEIntroPopUp) PopupGroup.findPopUp(WidgetId.FUE_INTRO_POPUP);
		if (popUp != null) {
			popUp.activate();
		} else {
			PopupGroup.addPopUp(new FUEIntroPopUp());
		}
	}
	
	/**
	 * Reflective creation needs clazz to have an accessible no-argument constructor; if
	 * newInstance fails, the error is printed and nothing is added to the group.
	 */
	@Deprecated
	public static <T extends PopUp> void showGenericPopup(Class<T> clazz,
			WidgetId widgetId) {
		T popUp = (T) PopupGroup.findPopUp(widgetId);
		if (popUp != null) {
			popUp.activate();
		} else {
			T newPopUp;
			try {
				newPopUp = clazz.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			PopupGroup.addPopUp(newPopUp);
		}
	}

	@Deprecated
	public static void NewHelperPopUp() {
		NewAnimalHelperPopup popUp = (NewAnimalHelperPopup) PopupGroup
				.findPopUp(WidgetId.NEW_ANIMAL_HELPER_POPUP);
		if (popUp != null) {
			popUp.activate();
		} else {
			// Always builds the popup for the fixed "cow" helper.
			HelperActor helper = AssetHelper.getHelper("cow");
			PopupGroup.addPopUp(new NewAnimalHelperPopup(helper));

		}
	}

	@Deprecated
	public static void NewXpromoPopUp() {
		LaunchXpromoPopUp popUp = (LaunchXpromoPopUp) PopupGroup
				.findPopUp(WidgetId.XPROMO_NEW_GAME_POPUP);
		if (popUp != null) {
			popUp.activate();
		} else {
			// The popup is built from the cross-promo game found with the fixed key 4.
			CrossPromoGame game = AssetHelper.getInstance(CrossPromoGame.class,
					4);
			PopupGroup.addPopUp(new LaunchXpromoPopUp(game));

		}
	}

	@Deprecated
	public static void XpromoThanksPopUp() {
		XpromoThanksPopUp popUp = (XpromoThanksPopUp) PopupGroup
				.findPopUp(WidgetId.XPROMO_NEW_GAME_POPUP);
		if (popUp != null) {
			popUp.activate();
		} else {
			CrossPromoGame game = AssetHelper.getInstance(CrossPromoGame.class,
					4);
			// Nothing is shown when the lookup returns null.
			if (game != null) {
				PopupGroup.addPopUp(new XpromoThanksPopUp(game, 3));
			}
		}

	}

	@Deprecated
	public static void limitedQuestPopUp() {
		LimitedTimeQuestPopUp popUp = (LimitedTimeQuestPopUp) PopupGroup
				.findPopUp(WidgetId.LIMITED_TIME_QUEST_POPUP);
		if (popUp != null) {
			popUp.activate();
		} else {
			// Both quest helpers below use the same fixed quest id and skip the popup when that
			// quest is not found.
			Quest quest = AssetHelper.getInstance(Quest.class,
					"260_first_things");
			if (quest != null) {
				PopupGroup.addPopUp(new LimitedTimeQuestPopUp(quest));
			}
		}

	}
	@Deprecated
	public static void expiredQuestPopUp() {
		ExpiredQuestPopUp popUp = (ExpiredQuestPopUp) PopupGroup
				.findPopUp(WidgetId.EXPIRED_QUEST_POPUP);
		if (popUp != null) {
			popUp.activate();
		} else {
			Quest quest = AssetHelper.getInstance(Quest.class,
					"260_first_things");
			if (quest != null) {
				// The expired popup also gets a QuestIcon built from the same quest and the shared
				// skin.
				PopupGroup.addPopUp(new ExpiredQuestPopUp(quest, new QuestIcon(
						quest, KiwiGame.getSkin())));
			}
		}

	}

}
