// Stand-in for the Crittercism SDK's obfuscated crittercism.android.l: answers the feedback
// object, or null when there is none (null or no keys).
package crittercism.android;

import org.json.JSONObject;

public class l {

	public static JSONObject a(JSONObject feedback) {
		if (feedback == null || feedback.length() == 0) {
			return null;
		}
		return feedback;
	}
}
