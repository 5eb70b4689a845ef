// Stand-in for the Crittercism SDK's obfuscated crittercism.android.i: the feedback server's base
// URL, the same as ServerConfig.getBaseUrl().
package crittercism.android;

public class i {

	public static String a() {
		return ServerConfig.getBaseUrl();
	}
}
