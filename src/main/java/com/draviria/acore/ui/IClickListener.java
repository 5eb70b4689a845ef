/*
 * Callback contract: clicks and double clicks carry the widget's id, while focus changes carry
 * nothing.
 */
package com.draviria.acore.ui;

import com.draviria.animaltown.ui.common.WidgetId;

/**
 * Receives the clicks and focus changes of the widgets it was given to.
 */
public interface IClickListener {
	void click(WidgetId widgetId);

	void doubleClick(WidgetId widgetId);

	void focus();

	void unfocus();
}
