// Stand-in for the Crittercism SDK's crittercism.android.NetworkException: a request to the
// feedback server that could not be made or answered.
package crittercism.android;

import java.io.IOException;

public class NetworkException extends IOException {

	public NetworkException(String message) {
		super(message);
	}

	public NetworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
