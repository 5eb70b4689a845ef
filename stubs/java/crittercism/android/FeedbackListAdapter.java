// Stand-in for the Crittercism SDK's crittercism.android.FeedbackListAdapter: shows the rows of the
// feedback list (headings, buttons and issues); each row view's tag is its ListItem.
package crittercism.android;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.Vector;

public class FeedbackListAdapter extends BaseAdapter {

	private final Context context;
	private final Vector items;

	public FeedbackListAdapter(Context context, Vector items) {
		this.context = context;
		this.items = items;
	}

	public void clearItems() {
		items.clear();
	}

	public void addItems(Vector newItems) {
		items.addAll(newItems);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return ListItem.ItemType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return ((ListItem) items.get(position)).getItemType().ordinal();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = (ListItem) items.get(position);
		View view;
		switch (item.getItemType()) {
		case HEADER_ITEM:
			TextView header = new TextView(context);
			header.setText(((HeaderItem) item).label);
			header.setTypeface(Typeface.DEFAULT_BOLD);
			view = header;
			break;
		case BUTTON_ITEM:
			Button button = new Button(context);
			button.setText(((ButtonItem) item).label);
			button.setOnClickListener(((ButtonItem) item).onClickListener);
			view = button;
			break;
		default:
			FeedbackItem feedback = (FeedbackItem) item;
			TextView row = new TextView(context);
			row.setText(feedback.getFeedbackId().equals("") ? "No issues." : feedback.getTitle());
			view = row;
			break;
		}
		view.setTag(item);
		return view;
	}
}
