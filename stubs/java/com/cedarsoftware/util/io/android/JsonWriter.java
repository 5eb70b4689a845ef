// Stand-in for json-io's Android build (com.cedarsoftware.util.io.android.JsonWriter): hands on to
// json-io 4.10.1 (com.cedarsoftware.util.io.JsonWriter).
package com.cedarsoftware.util.io.android;

public class JsonWriter {

	/** Writes the object graph as JSON with its "@type" markers, for JsonReader.toJava. */
	public static String toJson(Object obj) {
		return com.cedarsoftware.util.io.JsonWriter.objectToJson(obj);
	}
}
