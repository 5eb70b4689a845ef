// Stand-in for the Crittercism SDK's crittercism.android.HeaderItem: a heading row of the feedback
// list.
package crittercism.android;

public class HeaderItem extends ListItem {

	public String label;

	public HeaderItem(String label) {
		this.label = label;
	}

	@Override
	public ItemType getItemType() {
		return ItemType.HEADER_ITEM;
	}
}
