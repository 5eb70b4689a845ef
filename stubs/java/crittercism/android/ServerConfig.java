// Stand-in for the Crittercism SDK's crittercism.android.ServerConfig: where the feedback server
// is. The SDK's own server is an outside service; here baseUrl is a setting that points at this
// machine (127.0.0.1), and a run that serves feedback pages there may set it before use.
package crittercism.android;

public class ServerConfig {

	public static String baseUrl = "http://127.0.0.1:8089";

	public static String getBaseUrl() {
		return baseUrl;
	}
}
