// Stand-in for the Crittercism SDK's crittercism.android.ListItem: one row of the feedback list.
package crittercism.android;

public abstract class ListItem {

	public enum ItemType {
		HEADER_ITEM, BUTTON_ITEM, FEEDBACK_ITEM
	}

	public abstract ItemType getItemType();
}
