// Stand-in for the Crittercism SDK's crittercism.android.FeedbackItem: one issue of the feedback
// list (id, title, thread path, issue type, votes, creation time), parcelable so that it can go to
// the details screen. A FeedbackItem() is a blank placeholder row with the id "".
package crittercism.android;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FeedbackItem extends ListItem implements Parcelable {

	private String feedbackId = "";
	private String title = "";
	private String threadPath = "";
	private String issueType = "";
	private int votes = 0;
	private long created = 0;

	public FeedbackItem() {
	}

	/** An issue as the server lists it: {id, title, thread_path, issue_type, votes, created}. */
	public FeedbackItem(JSONObject json) {
		feedbackId = json.optString("id", "");
		title = json.optString("title", "");
		threadPath = json.optString("thread_path", "");
		issueType = json.optString("issue_type", "");
		votes = json.optInt("votes", 0);
		created = json.optLong("created", 0);
	}

	@Override
	public ItemType getItemType() {
		return ItemType.FEEDBACK_ITEM;
	}

	public String getFeedbackId() {
		return feedbackId;
	}

	public String getTitle() {
		return title;
	}

	public String getThreadPath() {
		return threadPath;
	}

	/** "crashes", "slow", "freezing", or "" for any other issue. */
	public String getIssueType() {
		return issueType;
	}

	public int getVotes() {
		return votes;
	}

	public long getCreated() {
		return created;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(feedbackId);
		out.writeString(title);
		out.writeString(threadPath);
		out.writeString(issueType);
		out.writeInt(votes);
		out.writeLong(created);
	}

	public static final Parcelable.Creator<FeedbackItem> CREATOR = new Parcelable.Creator<FeedbackItem>() {
		public FeedbackItem createFromParcel(Parcel in) {
			FeedbackItem item = new FeedbackItem();
			item.feedbackId = in.readString();
			item.title = in.readString();
			item.threadPath = in.readString();
			item.issueType = in.readString();
			item.votes = in.readInt();
			item.created = in.readLong();
			return item;
		}

		public FeedbackItem[] newArray(int size) {
			return new FeedbackItem[size];
		}
	};
}
