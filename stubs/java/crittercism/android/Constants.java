// Stand-in for the Crittercism SDK's crittercism.android.Constants: its string table and the
// feedback server's request URLs (under ServerConfig.getBaseUrl()).
package crittercism.android;

public class Constants {

	/** The SDK's texts by number; 29 is the text of the progress dialogs. */
	public static String getString(int id) {
		switch (id) {
		case 29:
			return "Loading...";
		default:
			return "";
		}
	}

	public static class urls {
		public static String commentUrl = ServerConfig.getBaseUrl() + "/mobile/comment";
		public static String flagUrl = ServerConfig.getBaseUrl() + "/mobile/flag";
		public static String voteUrl = ServerConfig.getBaseUrl() + "/mobile/vote";
		public static String feedbackUrl = ServerConfig.getBaseUrl() + "/mobile/feedback";
	}
}
