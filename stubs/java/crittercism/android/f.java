// Stand-in for the Crittercism SDK's obfuscated crittercism.android.f: its string table, the same
// as Constants.getString(int).
package crittercism.android;

public class f {

	public static String a(int id) {
		return Constants.getString(id);
	}
}
