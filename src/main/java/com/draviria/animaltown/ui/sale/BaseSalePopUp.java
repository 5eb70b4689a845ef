/*
 * checkForSalePopUp decides on server time whether to show the popup. It requires a running sale,
 * enough time since the last showing, and at least one discounted market asset. It then adds the
 * popup and stores the showing time as a user preference. The popup lists the assets in one
 * horizontally scrolling row, with the time left computed once when it is built. Tapping an item
 * stashes the popup and opens the shop category of that asset, scrolled to it; the shop button
 * stashes and opens the shop.
 */
package com.draviria.animaltown.ui.sale;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The market sale announcement. While a sale runs (GameParameter.saleEndTime still ahead), it
 * is shown at launch at most once per GameParameter.saleProgressiveTimer seconds, listing the
 * market items on sale with their discount and the time left. Tapping an item opens the shop at
 * it; the shop button opens the shop.
 */
public class BaseSalePopUp extends PopUp {

	public BaseSalePopUp(List<Asset> saleAssets) {
		super(UiAsset.BACKGROUND_LARGE, WidgetId.SALE_POPUP);
		initTitleAndCloseButton("SALE", titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, 18, 16, 12);
		initializeLayout(saleAssets);
	}

	/**
	 * Shows the sale popup if a sale runs, some market item is on sale, and the last sale popup
	 * was shown at least saleProgressiveTimer seconds ago.
	 */
	public static void checkForSalePopUp() {
		// Server epoch seconds, used both for the checks and as the stored showing time.
		long now = Utility.getCurrentEpochTimeOnServer();
		String previousPopupKey = GameParameter.GameParam.PREVIOUS_SALE_POPUP_TIME.getKey();
		// A missing preference reads as 0, so a first check passes once the sale runs. Example:
		// timer 3600, last shown at 1000, now 4000: 4000 − 1000 = 3000 < 3600, so nothing is
		// shown.
		if (GameParameter.saleEndTime <= now || now - User.getPreference(previousPopupKey, 0L) < GameParameter.saleProgressiveTimer) {
			return;
		}
		List<Asset> saleAssets = getSaleAssets();
		// With no discounted asset nothing is shown and the time is not stored, so the next check
		// tries again.
		if (!saleAssets.isEmpty()) {
			PopupGroup.addPopUp(new BaseSalePopUp(saleAssets));
			// Stored only after the popup is added, which starts the next waiting period.
			User.setPreference(previousPopupKey, now);
		}
	}

	/** The assets of the market's categories that have a discount while the sale runs. */
	private static List<Asset> getSaleAssets() {
		List<Asset> saleAssets = new ArrayList<Asset>();
		for (AssetCategory assetCategory : AssetHelper.getAllAssetCategories()) {
			// Categories hidden in the market or not supported at the current location are
			// skipped.
			if (!assetCategory.isHiddenInMarket() && Config.CURRENT_LOCATION.isSupported(assetCategory)) {
				for (Asset asset : AssetHelper.getAssetsForCategory(assetCategory.id)) {
					// An asset needs both a positive discount and isActiveFeaturedAsset to be
					// listed.
					if (asset.saleDiscount > 0 && asset.isActiveFeaturedAsset()) {
						saleAssets.add(asset);
					}
				}
			}
		}
		return saleAssets;
	}

	private void initializeLayout(List<Asset> saleAssets) {
		// The remaining seconds are cast to int and shown once; the label does not count down
		// while the popup is open.
		Label timeLabel = new CustomLabel("Ends in " + Utility.getTimerString((int) (GameParameter.saleEndTime - Utility.getCurrentEpochTimeOnServer())) + "!",
				KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		add(timeLabel).padTop(UIProperties.FOUR.getValue());
		row();

		Container itemsContainer = new Container();
		for (Asset asset : saleAssets) {
			// No row() call between items, so all of them sit in one row.
			itemsContainer.add(getSaleItem(asset)).pad(UIProperties.SIX.getValue());
		}
		ScrollPane scrollPane = new ScrollPane(itemsContainer);
		// Only horizontal scrolling, as in the shop.
		scrollPane.setScrollingDisabled(false, true);
		add(scrollPane).expand().fill().padLeft(UIProperties.TWENTY.getValue()).padRight(UIProperties.TWENTY.getValue());
		row();

		addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.SALE_BUY_BUTTON, "GO TO SHOP",
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padBottom(UIProperties.TWENTY.getValue());
	}

	private Container getSaleItem(Asset asset) {
		// The asset id rides on the tile's widget id suffix, and click looks the asset up by it.
		Container item = new Container(UiAsset.SALE_ITEM_TILE, WidgetId.SALE_ITEM.setSuffix(asset.id));
		item.addListener(getListener());
		Label nameLabel = new CustomLabel(asset.name, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		item.add(nameLabel).top().padTop(UIProperties.SIX.getValue());
		item.row();
		TextureAssetImage image = new TextureAssetImage(asset.getMarketTextureAsset());
		item.addImage(image).size(UIProperties.SEVENTY.getValue(), UIProperties.SEVENTY.getValue()).expand();
		item.row();
		Label discountLabel = new CustomLabel("-" + asset.saleDiscount + "%", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.GOLDYELLOW));
		item.add(discountLabel).padBottom(UIProperties.SIX.getValue());
		return item;
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case SALE_ITEM: {
			// The popup is stashed before the shop opens, so the shop is not covered by it.
			stash();
			Asset asset = AssetHelper.getAsset(widgetId.getSuffix());
			Shop shop = Shop.getShop();
			// The category view must be open before getSelectedShopCategory can scroll to the
			// asset.
			shop.openShopCategoryView(asset.getMarketAssetCategory().id);
			shop.getSelectedShopCategory().scrollTo(asset, 0.5f);
			break;
		}
		case SALE_BUY_BUTTON:
			stash();
			// Opens the shop without choosing a category.
			Shop.getShop().activate();
			break;
		default:
			// Close and any other ids get PopUp's default handling.
			super.click(widgetId);
			break;
		}
	}

	@Override
	protected void pushRequiredTextureAssets() {

	}
}
