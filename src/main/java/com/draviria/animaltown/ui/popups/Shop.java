/*
 * Builds the shop popup: a grid of category tiles, three per row, with one browsable ShopCategory
 * behind each tile. While the popup is built, every asset of each shown category is grouped under
 * its market parent category id and sorted by display order. Clicking a tile calls
 * openShopCategoryView, which deactivates the previously viewed ShopCategory and activates the
 * chosen one. Non-resources ShopCategories are cached in categoryMap until the shop is closed. The
 * resources category gets a new ShopCategory on every open. A separate plan purchase mode is held
 * in currentPlan, and static helpers filter out bound helpers the player already owns.
 */
package com.draviria.animaltown.ui.popups;

import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Shop extends PopUp implements IClickListener {

    /** table to hold all assets against each parentCategory **/
    private Map<String, List<Asset>> parentCategoryAssetsMap = new HashMap<String, List<Asset>>();

    /** current plan that is being upgraded **/
    private Plan currentPlan = null;

    /** orders assets by ascending display order **/
    private Comparator<Asset> assetComparator = new Comparator<Asset>() {
        @Override
        public int compare(Asset asset1, Asset asset2) {
            // Subtraction gives the sign, e.g. display orders 3 and 5 give -2, so the asset with
            // order 3 sorts first.
            return  asset1.displayOrder - asset2.displayOrder;
        }
    };

    /** id of the selected {@link AssetCategory} **/
    private String selectedCategoryId = null;

    /** selected category that is being browsed **/
    private AssetCategory selectedCategory = null;

    /**
     * The ShopCategory that is active right now. openShopCategoryView deactivates it before
     * switching, activate() resets it to null, and updateShopOnPurchase refreshes it.
     */
    private ShopCategory currentShopCategory = null;

    /** map of category id to its {@link ShopCategory} **/
    private Map<String, ShopCategory> categoryMap = new HashMap<String, ShopCategory>();

    private static UiAsset getBgAsset() {
        return UiAsset.get("ui/shop/bg.png", 0, 0, 800, 480, false);
    }

    /**
     * Its width and height also fix the size of every category cell in the grid.
     */
    private static UiAsset getCategoryBgAsset() {
        return UiAsset.get("market_main", "shopcategoriesbg");
    }

    /**
     * The whole category grid is built here, so asset grouping happens once for each Shop
     * instance.
     */
    public Shop () {
        super(getBgAsset(), WidgetId.SHOP_POPUP);
        initialize();
    }

    /**
     * Tile clicks reach click() through setListener(this), and the widget id carries the category
     * id as its suffix.
     */
    private VerticalContainer getShopCategory(final WidgetId widgetId, final TextureAssetImage categoryImage, final String categoryName) {
        final VerticalContainer shopCategory = new VerticalContainer(getCategoryBgAsset(), widgetId);
        shopCategory.setListener(this);
        shopCategory.addListener(getListener());

        // category image
        Container shopCategoryImage = new Container();
        shopCategoryImage.addImage(categoryImage).padBottom(UIProperties.TWENTY.getValue());

        // category label
        Container shopCategoryLabel = new Container();
        // The top padding of 110 moves the upper-case name below the category image it is stacked
        // with.
        shopCategoryLabel.addLabel(Utility.toUpperCase(categoryName), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21)).expand().center().padTop(110);

        shopCategory.stack(shopCategoryImage, shopCategoryLabel);
        return shopCategory;
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    /**
     * Order matters: assets must be grouped into parentCategoryAssetsMap before
     * openShopCategoryView builds each ShopCategory from that map.
     */
    private void initialize() {
        // Drops any content already on the popup before the title and grid are added.
        clear();

        setListener(this);
        initTitleAndCloseButton("SHOP", titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, 18, 16, 12);

        List<AssetCategory> assetCategoryList = AssetHelper.getAllAssetCategories();
        List<AssetCategory> toBeRemovedCategoryList = new ArrayList<AssetCategory>();
        for (AssetCategory assetCategory : assetCategoryList) {
            // get all assets against the asset category
            if (assetCategory.id.equalsIgnoreCase(Config.AssetCategoryName.RESOURCES.name())
                || (!assetCategory.isHiddenInMarket() && Config.CURRENT_LOCATION.isSupported(assetCategory))) {
                List<Asset> assets = AssetHelper.getAssetsForCategory(assetCategory.id);

                // based on its marketParentCategory group all assets
                for (Asset asset : assets) {
                    // Grouping uses the market category id, not the asset's own category, so
                    // assets of child categories land under their parent's id, which is the key
                    // openShopCategoryView looks up.
                    String parentCategoryId = asset.getMarketAssetCategory().id;
                    List<Asset> childAssets = parentCategoryAssetsMap.get(parentCategoryId);

                    // The first asset seen for a parent id creates its list. Later assets append
                    // to the same list.
                    if (childAssets == null) {
                        childAssets = new ArrayList<Asset>();
                    }

                    childAssets.add(asset);
                    parentCategoryAssetsMap.put(parentCategoryId, childAssets);
                }
            } else {
                toBeRemovedCategoryList.add(assetCategory);
            }

            // child categories are shown through their parent ShopCategory
            if (assetCategory.hasParentMarketCategory()) {
                toBeRemovedCategoryList.add(assetCategory);
            }
        }

        // update assets order
        for (String key : parentCategoryAssetsMap.keySet()) {
            // Sorts each group in place by ascending displayOrder.
            Collections.sort(parentCategoryAssetsMap.get(key), assetComparator);
        }

        AssetCategory resourcesCategory = AssetCategory.getCategory(Config.AssetCategoryName.RESOURCES);
        // The resources category stays in the grid even if it was queued, e.g. because it has a
        // parent market category. List.remove drops only its first occurrence.
        toBeRemovedCategoryList.remove(resourcesCategory);
        for (AssetCategory assetCategory : toBeRemovedCategoryList) {
             assetCategoryList.remove(assetCategory);
        }        

        /** now add all the categories in rows of three and create the {@link ShopCategory} for each {@link AssetCategory} **/
        Container category = new Container();
        category.setListener(this);
        if (!assetCategoryList.isEmpty()) {
            for (AssetCategory assetCategory : assetCategoryList) {
                boolean Added = false;
                // With 0, 3 or 6 cells a new row starts, so the 1st, 4th and 7th categories open
                // rows, and those first cells get the extra left padding.
                if (category.getCells().size() % 3 == 0) {
                    category.row();
                    Added = true;
                }
                // The suffix is the category id, which click() reads back through getSuffix().
                WidgetId categoryWidgetId = WidgetId.MARKET_CATEGORY_BUTTON.setSuffix(assetCategory.id);
                GameAssetManager.TextureAsset marketAsset = assetCategory.getMarketCategoryAsset();
                TextureAssetImage marketCategoryImage = new TextureAssetImage(marketAsset);
                Cell<VerticalContainer> temp = category.add(getShopCategory(categoryWidgetId, marketCategoryImage, assetCategory.name)).size(getCategoryBgAsset().getWidth(), getCategoryBgAsset().getHeight()).expand().top().left().padTop(5);
                if(Added){
                    temp.padLeft(6);                
                }

                /** create the {@link ShopCategory} for this category, then deactivate it again **/
                openShopCategoryView(assetCategory.id);


                // Clearing the selection after each build leaves the shop with no category
                // selected.
                if (this.selectedCategoryId != null) {
                    if (categoryMap.containsKey(this.selectedCategoryId)) {
                        categoryMap.get(this.selectedCategoryId).deactivate();
                    }
                    this.selectedCategoryId = null;
                }
            }
        }
        add(category).expand().fill().top().padTop(12).padBottom(26).padLeft(16).padRight(18);
    }

    /**
     * Returns null when the lookup throws, so callers must handle null as well as an empty list.
     */
    public static List<Plan> getExclusivePlanList(String planName) {
        List<Plan> result = null;
        try {
            //plans are exclusive based on plan name
            result = AssetHelper.getPlansWithName(planName);
        } catch(Exception e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * The category object is cached and reloaded only when the selected id differs from it,
     * compared case-insensitively. Returns null when nothing is selected.
     */
    public AssetCategory getSelectedCategory() {
        AssetCategory assetCategory = null;
        if (this.selectedCategoryId == null) {
            return assetCategory;
        } else if (this.selectedCategory == null || !this.selectedCategory.id.equalsIgnoreCase(this.selectedCategoryId)) {
            this.selectedCategory = AssetHelper.getAssetCategory(this.selectedCategoryId);
        }
        assetCategory = this.selectedCategory;
        return assetCategory;
    }

    /** returns the currently viewed {@link ShopCategory} **/
    public ShopCategory getCurrentShopCategory() {
        return currentShopCategory;
    }

    /** sets the currently viewed {@link ShopCategory} **/
    public void setCurrentShopCategory(ShopCategory currentShopCategory) {
        this.currentShopCategory = currentShopCategory;
    }

    /** returns the selected {@link ShopCategory} that is opened last time. **/
    public ShopCategory getSelectedShopCategory() {
        // The resources category is never stored in categoryMap, so this returns null while
        // resources is selected.
        return categoryMap.get(getSelectedCategory().id);
    }

    /**
     * Each opening starts with no selected or viewed category. Cached ShopCategories in
     * categoryMap are kept.
     */
    @Override
    public boolean activate() {
        selectedCategoryId = null;
        selectedCategory = null;
        currentShopCategory = null;
        return super.activate();
    }

    /**
     * opens the resources category; the given resource is not used
     * @param resource
     */
    public void openResourceView(DbResource.Resource resource) {
               // The lower-cased name still matches in openShopCategoryView because that check
               // ignores case.
               openShopCategoryView(Utility.toLowerCase(Config.AssetCategoryName.RESOURCES.name()));

    }

    /**
     * Resources always gets a fresh ShopCategory with null assets. Any other id is built once from
     * its grouped assets and then reused from categoryMap. The assets list is null when no asset
     * was grouped under that id.
     */
    public void openShopCategoryView(String categoryId) {
        if (this.currentShopCategory != null) {
            this.currentShopCategory.deactivate();
        }
        this.selectedCategoryId = categoryId;

        if (this.selectedCategoryId.equalsIgnoreCase( Config.AssetCategoryName.RESOURCES.name()) ) {
            this.currentShopCategory = new ShopCategory(selectedCategoryId, null, this);

        } else {
            if (!this.categoryMap.containsKey(this.selectedCategoryId)) {
                List<Asset> assets = this.parentCategoryAssetsMap.get(this.selectedCategoryId);
                this.currentShopCategory = new ShopCategory(selectedCategoryId, assets, this);
                this.categoryMap.put(this.selectedCategoryId, this.currentShopCategory);
            }
            this.currentShopCategory = this.categoryMap.get(this.selectedCategoryId);
        }
        this.currentShopCategory.activate();
    }

    public void refreshShopCategories () {
        // Emptying the cache makes the next openShopCategoryView rebuild each ShopCategory, so it
        // shows current data.
        categoryMap.clear();
    }

    public boolean isPlanPurchaseMode() {
        // Plan purchase mode is on exactly while a plan is set. stopPlanPurchaseMode turns it off
        // by setting null.
        return currentPlan != null;
    }

    public void setPlanPurchaseMode(Plan plan) {
        currentPlan = plan;
    }

    public void stopPlanPurchaseMode() {
        currentPlan = null;
    }

    public Plan getCurrentPlan() {
        return this.currentPlan;
    }

    /** refresh the current {@link ShopCategory} after a purchase **/
    public void updateShopOnPurchase() {
        // update asset status for currently viewed ShopCategory after a purchase
        if (currentShopCategory != null && currentShopCategory.isVisible()) {
            // Only a visible ShopCategory is refreshed. Hidden ones stay as they are until opened.
            currentShopCategory.updateResources();
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        // The close button drops the cache and then hides the popup. Any other widget id is
        // treated as a category tile, and its suffix is opened as a category id.
        switch (widgetId) {
            case CLOSE_BUTTON:
                refreshShopCategories();
                deactivate();
                break;

            default:
                String categoryId = widgetId.getSuffix();
                openShopCategoryView(categoryId);
                break;
        }
    }

    /** returns the global shop instance **/
    public static Shop getShop () {
        // The shop instance lives on the UI stage, so every caller shares one popup.
        return KiwiGame.uiStage.market;
    }
    
    /**
     * returns whether a helper of the given asset already exists;
     * also returns true when the helper list is not available.
     * */
    public static boolean isPremiumHelperAlreadyExists(String assetId) {
        boolean helperExists = true;
        if(HelperActor.getAllHelpers() != null) {
            helperExists = false;
            // The scan stops at the first helper whose asset id matches.
            for(HelperActor helper: HelperActor.getAllHelpers()){
                if(helper.userAsset.getAsset().id.equals(assetId)) {
                    helperExists = true;
                    break;
                }
            }
        }
        return helperExists;
    }
    
    /** 
     * 
     * This method drops bound premium helpers that already exist
     * */
    public static List<Asset> validateAssets(List<Asset> assets) {
        // Builds a new list in input order, so the caller's list is left unchanged.
        List<Asset>validFeaturedAssets = new ArrayList<Asset>();
        for(Asset asset: assets) {
            if(asset.getAssetCategory().equals(Config.AssetCategoryName.BOUNDHELPERS) && Shop.isPremiumHelperAlreadyExists(asset.id)) {
                // its already bound so dont add it to list of bound helpers
            } else {
                validFeaturedAssets.add(asset);
            }
        }
        return validFeaturedAssets;
    }

}
