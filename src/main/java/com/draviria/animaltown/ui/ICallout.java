/*
 * Supplies the icon asset and the widget id that a collect callout uses for the actor it belongs
 * to.
 */
package com.draviria.animaltown.ui;

import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.WidgetId;

/**
 * An actor that shows a collect callout (CalloutMenu) with its own icon and id.
 */
public interface ICallout {

	public UiAsset getCalloutUiAsset();

	public WidgetId getCalloutWidgetId();
}
