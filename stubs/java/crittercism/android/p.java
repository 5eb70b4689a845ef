// Stand-in for the Crittercism SDK's obfuscated crittercism.android.p: its network-error
// exception, the same as NetworkException.
package crittercism.android;

public class p extends NetworkException {

	public p(String message) {
		super(message);
	}
}
