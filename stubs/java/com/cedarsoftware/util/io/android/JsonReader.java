// Stand-in for json-io's Android build (com.cedarsoftware.util.io.android.JsonReader): hands on to
// json-io 4.10.1 (com.cedarsoftware.util.io.JsonReader).
package com.cedarsoftware.util.io.android;

public class JsonReader {

	/** Turns JSON written by JsonWriter back into the Java objects; debug only asked for logging. */
	public static Object toJava(String json, boolean debug) {
		return com.cedarsoftware.util.io.JsonReader.jsonToJava(json);
	}
}
