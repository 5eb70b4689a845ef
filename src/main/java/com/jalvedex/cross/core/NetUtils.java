/*
 * Builds request URLs, encrypts strings for them, sends fire-and-forget GET requests and reads
 * decoded response bodies. A single static PbeEncryptor is created when the class loads, and
 * encrypt serialises access to it. readContent chains CrossUtils.openDecodedStream,
 * readStreamBytes and decodeUtf8, so decompression, stream closing and byte-order-mark removal all
 * happen in one call.
 */
package com.jalvedex.cross.core;

import android.net.Uri;

import com.jalvedex.cross.core.CrossUtils.PbeEncryptor;
import com.jalvedex.cross.internal.Config2;
import com.jalvedex.cross.net.HttpGetTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class NetUtils {
    private static final byte[] zeroSaltA = new byte[8];
    private static final byte[] zeroSaltB = new byte[8];
    private static final PbeEncryptor stringCipher;

    static {
        for (int i = 0; i < 8; i++) {
            zeroSaltA[i] = 0;
            zeroSaltB[i] = 0;
        }
        stringCipher = new PbeEncryptor("PBE_PASSWORD_PLACEHOLDER", zeroSaltA);
        new PbeEncryptor("PBE_PASSWORD_PLACEHOLDER", zeroSaltB);
    }

    public static String appendParams(String url, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(url.length()).append(url);
        if (!(params == null || params.isEmpty())) {
            if (!url.contains("?")) {
                sb.append('?');
            } else {
                sb.append('&');
            }
            Set<Entry<String, Object>> entrySet = params.entrySet();
            int index = 0;
            for (Entry<String, Object> e : entrySet) {
                int index2 = index + 1;
                sb.append(e.getKey())
                        .append('=')
                        .append(e.getValue() == null ? "" : Uri.encode(e.getValue().toString()));
                if (index2 < entrySet.size()) {
                    sb.append('&');
                }
                index = index2;
            }
        }
        return sb.toString();
    }

    /**
     * Returns null for null input or a decoding failure. Otherwise it returns the decoded text
     * without any leading byte order mark.
     */
    private static String decodeUtf8(byte[] data) {
        String ret = null;
        int offset = 0;
        if (data != null) {
            try {
                // skip a leading UTF-8 byte order mark
                if (data.length >= 3 && data[0] == -17 && data[1] == -69 && data[2] == -65) {
                    offset = 3;
                }
                ret = new String(data, offset, data.length - offset, "UTF-8");

            } catch (Exception e) {
                CrossUtils.logError(e, "Failed to get utf8String");
            }
        }
        return ret;
    }

    /**
     * Use this form when the URL already has a query string; tokenQuery starts a new one.
     */
    public static String tokenParam() {
        return "&tkn=" + Config2.token;
    }

    public static String tokenQuery() {
        return "?tkn=" + Config2.token;
    }

    public static String encrypt(String data) {
        if (data == null) {
            data = "";
        }
        // The shared Cipher is re-initialised on every call and javax.crypto ciphers are not
        // thread-safe, so callers are serialised on it. Null input is encrypted as "".
        synchronized (stringCipher) {
            data = stringCipher.encryptString(data);
        }
        return data;
    }


    /**
     * Does nothing for a null or empty URL. Otherwise it starts a new thread per call and runs the
     * HttpGetTask on it; only a malformed URL is caught there.
     */
    public static void sendShowLog(final String url) {
        if (!CrossUtils.isEmptyString(url)) {
            new Thread() {
                @Override
                public final void run() {
                    try {
                        String msg = "send show Log url = " + url;
                        new HttpGetTask(new URL(url)).run();
                    } catch (MalformedURLException e) {
                        CrossUtils.logWarning(e, "sendShow Log error!");
                    }
                }
            }.start();
        }
    }


    public static URL toUrl(final String str) {
        return createUrl(str);
    }

    /**
     * Returns null for null input or any failure to build the URL, logging the latter.
     */
    private static URL createUrl(final String originUrl) {
        URL ret = null;
        if (originUrl != null) {

            try {
                ret = new URL(originUrl);
            } catch (Exception e) {
                CrossUtils.logError(e, "Failed to createURI %s, %s" + originUrl + null);
            }
        }
        return ret;
    }

    /**
     * Returns null when opening or wrapping the stream throws. A read failure inside
     * readStreamBytes instead yields EMPTY_BYTES, which decodes to "".
     */
    public static String readContent(URLConnection connection) {
        String encoding = null;
        try {
            encoding = decodeUtf8(CrossUtils.readStreamBytes(CrossUtils.openDecodedStream(connection)));
        } catch (Exception e) {
            CrossUtils.logWarning(e, "failed to get a content from connection after finished ");
        }
        return encoding;
    }
}
