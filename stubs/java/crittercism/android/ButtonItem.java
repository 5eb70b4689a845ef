// Stand-in for the Crittercism SDK's crittercism.android.ButtonItem: a button row of the feedback
// list, with its label and click listener.
package crittercism.android;

import android.view.View;

public class ButtonItem extends ListItem {

	public String label = "";
	public View.OnClickListener onClickListener = null;

	public ButtonItem() {
	}

	public ButtonItem(String label) {
		this.label = label;
	}

	@Override
	public ItemType getItemType() {
		return ItemType.BUTTON_ITEM;
	}
}
