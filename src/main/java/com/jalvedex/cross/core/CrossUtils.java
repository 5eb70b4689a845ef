/*
 * Collects the shared helpers for the cross-promotion code: Base64 encoding, password-based string
 * encryption, stream and file byte I/O, HTTP body decompression, JSON parsing with fallbacks, MD5
 * hex digests, bitmap rotation and rounding, and screen metrics. Nearly every helper catches its
 * own exceptions, logs them through logError or logWarning under one log tag, and returns a
 * fallback value such as null, an empty array, an empty JSON object or the unchanged input.
 * Callers must therefore check for those fallback values rather than for exceptions.
 * readStreamBytes and writeBytes share closeQuietly, so their streams are closed on both success
 * and failure.
 */
package com.jalvedex.cross.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrossUtils {
    /**
     * One shared empty array returned by readStreamBytes for a null stream or a read failure;
     * callers must not write into it.
     */
    private static byte[] EMPTY_BYTES = new byte[0];

    /**
     * Encode-only Base64 with the standard alphabet and '=' padding; DECODE_TABLE is filled but no
     * decode method reads it.
     */
    public static final class Base64 {
        private static char[] ALPHABET = new char[64];
        private static byte[] DECODE_TABLE = new byte[128];

        static {
            // Fills ALPHABET in order with uppercase letters, lowercase letters, digits, '+' and
            // '/', so index i maps to the Base64 digit for value i. DECODE_TABLE maps each of
            // those characters back to its index and holds -1 for every other code below 128.
            int i = 0;
            int ch = 65;
            int pos = 0;
            while (ch <= 90) {
                int next = pos + 1;
                ALPHABET[pos] = (char) ch;
                ch = (char) (ch + 1);
                pos = next;
            }
            int lower = 97;
            while (lower <= 122) {
                int next = pos + 1;
                ALPHABET[pos] = (char) lower;
                lower = (char) (lower + 1);
                pos = next;
            }
            int digit = 48;
            while (digit <= 57) {
                int next = pos + 1;
                ALPHABET[pos] = (char) digit;
                digit = (char) (digit + 1);
                pos = next;
            }
            int slashPos = pos + 1;
            ALPHABET[pos] = '+';
            ALPHABET[slashPos] = '/';
            for (ch = 0; ch < DECODE_TABLE.length; ch++) {
                DECODE_TABLE[ch] = -1;
            }
            while (i < 64) {
                DECODE_TABLE[ALPHABET[i]] = (byte) i;
                i++;
            }
        }

        private Base64() {
        }

        /**
         * Consumes three input bytes per block and emits four 6-bit digits. Bytes missing from the
         * last block are read as 0. Output positions at or past outputLength become '='. Example:
         * length 4 gives outputLength (16+2)/3 = 6 and an array of 8, so the result is six digits
         * followed by "==".
         */
        private static char[] encodeBlocks(byte[] data, int length) {
            int end = 0 + length;
            // number of significant output chars; the rest is '=' padding
            int outputLength = ((length * 4) + 2) / 3;
            char[] out = new char[(((length + 2) / 3) * 4)];
            int outIndex = 0;
            int inIndex = 0;
            while (inIndex < end) {
                int byte1;
                // Each byte is read only while inIndex is below end; otherwise the zero filler is
                // used.
                int next = inIndex + 1;
                int byte0 = data[inIndex] & 255;
                if (next < end) {
                    inIndex = next + 1;
                    byte1 = data[next] & 255;
                } else {
                    byte1 = 0;
                    inIndex = next;
                }
                int byte2;
                if (inIndex < end) {
                    byte2 = data[inIndex] & 255;
                    inIndex++;
                } else {
                    byte2 = 0;
                }
                int out0 = byte0 >>> 2;
                int out1 = ((byte0 & 3) << 4) | (byte1 >>> 4);
                int out2 = ((byte1 & 15) << 2) | (byte2 >>> 6);
                int out3 = byte2 & 63;
                out[outIndex] = ALPHABET[out0];
                outIndex++;
                out[outIndex] = ALPHABET[out1];
                outIndex++;
                // outIndex already names the slot being written here, so it is compared against
                // outputLength directly.
                out[outIndex] = outIndex < outputLength ? ALPHABET[out2] : '=';
                outIndex++;
                out[outIndex] = outIndex < outputLength ? ALPHABET[out3] : '=';
                outIndex++;
            }
            return out;
        }

        /**
         * A null array throws; an empty array yields an empty string.
         */
        public static String encode(byte[] data) {
            return new String(encodeBlocks(data, data.length));
        }
    }

    /**
     * Wraps a javax.crypto PBEWithMD5AndDES cipher that uses a single iteration and Base64-encodes
     * its output.
     */
    public static final class PbeEncryptor {
        private Cipher cipher;
        private Key key;
        private PBEParameterSpec paramSpec;

        /**
         * Any failure is swallowed, which can leave key, paramSpec or cipher null. The field
         * cipher holds whichever instance the last getInstance call returned.
         */
        public PbeEncryptor(String password, byte[] salt) {
            try {
                this.key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(password.toCharArray()));
                this.paramSpec = new PBEParameterSpec(salt, 1);
                this.cipher = Cipher.getInstance("PBEWithMD5AndDES/CBC/PKCS5Padding");
                this.cipher = Cipher.getInstance("PBEWithMD5AndDES");
            } catch (Exception e) {
            }
        }

        /**
         * Re-initialises the cipher in encrypt mode (1) on every call, so no state carries over
         * between calls. On any exception, including a cipher left null by the constructor, it
         * returns the input bytes as a platform-default string instead of ciphertext.
         */
        private String encrypt(byte[] data) {
            try {
                this.cipher.init(1, this.key, this.paramSpec);
                return Base64.encode(this.cipher.doFinal(data));
            } catch (Exception e) {
                return new String(data);
            }
        }

        /**
         * Only a null text reaches the catch here. That case is logged and null is returned,
         * because text keeps its original value.
         */
        public final String encryptString(String text) {
            try {
                text = encrypt(text.getBytes("UTF-8"));
            } catch (Exception e) {
                CrossUtils.logError(e, "Failed to encrypt");
            }
            return text;
        }
    }

    /**
     * Returns null for a null or missing file, but EMPTY_BYTES when reading fails. Callers must
     * handle both results.
     */
    public static byte[] readFileBytes(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return readStreamBytes((InputStream) new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            logError(e, "Failed to load dataFromFile " + file.getPath());
            return null;
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1. The finally block closes the stream whether or
     * not reading succeeds, so the caller gives up ownership of it.
     */
    public static byte[] readStreamBytes(InputStream stream) {
        if (stream == null) {
            return EMPTY_BYTES;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            while (true) {
                int length = stream.read(buffer);
                if (length == -1) {
                    break;
                }
                os.write(buffer, 0, length);
            }
            byte[] byteArray = os.toByteArray();

            return byteArray;
        } catch (IOException e) {
            logError(e, "Failed to load dataFromStream");
        } finally {
            closeQuietly(stream);
        }
        return EMPTY_BYTES;
    }


    /**
     * The rotation pivots on the bitmap's centre. When a new bitmap is produced, the input is
     * recycled and must not be used afterwards. A rotation of 0, a null input or an
     * OutOfMemoryError all return the input unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (rotate == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate((float) rotate, ((float) bitmap.getWidth()) / 2.0f,
                ((float) bitmap.getHeight()) / 2.0f);
        try {
            Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            if (bitmap != bmp) {
                bitmap.recycle();
                bitmap = bmp;
            }
            return bitmap;
        } catch (OutOfMemoryError outOfMemoryError) {

        }

        return bitmap;
    }

    public static void showToast(Context context, String message) {
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(context, message, 1).show();
    }

    /**
     * Returns false only when close throws an IOException. A null closeable counts as success.
     */
    private static boolean closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException io) {
                logError(io, "Failed to close IO" + closeable.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps the body according to the Content-Encoding header, matched case-insensitively as a
     * substring and checked for gzip before deflate. Example: "x-gzip" gets a GZIPInputStream, and
     * a missing header returns the raw stream.
     */
    public static InputStream openDecodedStream(URLConnection connection) throws Exception {
        InputStream inputStream = connection.getInputStream();
        String contentEncoding = connection.getContentEncoding();
        return contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")
                ? new GZIPInputStream(inputStream)
                : contentEncoding != null && contentEncoding.toLowerCase().contains("deflate")
                ? new InflaterInputStream(inputStream) : inputStream;
    }

    /**
     * Prints the stack trace only when e is non-null, then logs msg at warning level under the
     * shared tag.
     */
    public static void logWarning(Exception e, String msg) {
        if (e != null) {
            e.printStackTrace();
        }
        Log.w("CrossPromotion", msg);
    }


    public static void logError(Exception e, String msg) {
        if (e != null) {
            e.printStackTrace();
        }
        Log.e("CrossPromotion", msg);
    }


    public static void info(String msg) {
        Log.i("CrossPromotion", msg);
    }

    public static void warn(String message) {
        Log.w("CrossPromotion", message);
    }

    /**
     * Unlike readStreamBytes, this propagates exceptions to the caller. It closes the stream only
     * after end of input has been reached.
     */
    public static byte[] readAllBytes(InputStream stream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int in;
        while ((in = stream.read(buffer)) != -1) {
            out.write(buffer, 0, in);
        }
        stream.close();
        byte[] bytes = out.toByteArray();
        out.close();
        return bytes;
    }

    /**
     * Returns false without opening anything when either argument is null. true is returned before
     * the finally block runs, so a failure in close is logged but still reported as success.
     */
    public static boolean writeBytes(File file, byte[] data) {
        OutputStream out = null;
        if (file != null && data != null) {
            try {
                out = new FileOutputStream(file);
                out.write(data);
                return true;
            } catch (IOException e) {
                logError(e, "Failed to write bytes " + file.getPath());
            } finally {
                closeQuietly(out);
            }
        }
        return false;
    }

    /**
     * A JSONException is logged together with the input text, and an empty JSONObject is returned
     * in place of a parsed one.
     */
    public static JSONObject parseJsonObject(String data) {
        JSONObject ret = null;
        try {
            ret = new JSONObject(data);
        } catch (JSONException e) {
            logWarning(e, "Failed to parseJsonObject," + data);
            ret = new JSONObject();
        }
        return ret;
    }


    /**
     * Malformed input yields an empty JSONArray instead of an exception.
     */
    public static JSONArray parseJsonArray(String data) {
        JSONArray ret = null;
        try {
            ret = new JSONArray(data);
        } catch (JSONException e) {
            logWarning(e, "Failed to parseJsonArray");
            ret = new JSONArray();
        }
        return ret;
    }

    /**
     * 从JSONObject中获取int型的值
     */
    public static int getIntOrDefault(JSONObject jo, String type, int default_int) {
        // The default survives only when jo is null or getInt throws, for example because the key
        // is missing.
        int ret = default_int;
        if (jo != null) {
            try {
                ret = jo.getInt(type);
            } catch (JSONException e) {
                logError(e, "get String value json error");
            }
        }
        return ret;
    }

    /**
     * 从JSONObject中获取String型的值
     */
    public static String getStringOrDefault(JSONObject jo, String type, String default_value) {
        // The default applies only when jo is null. With a non-null jo and a missing key, the
        // result is "" and not default_value. Example: getStringOrDefault(new JSONObject(), "k",
        // "x") returns "".
        String ret = default_value;
        if (jo != null) {
            ret = "";
            try {
                ret = jo.getString(type);
            } catch (JSONException e) {
                logError(e, "get String value json error");
            }
        }
        return ret;
    }

    /**
     * 从JSONObject中获取JSONObject型的值
     */
    public static JSONObject getJSONObject(JSONObject jo, String key) {
        // jo must be non-null, because only JSONException is caught. The result is null when the
        // key is absent or its value is not an object.
        JSONObject ret = null;
        try {
            ret = jo.getJSONObject(key);
        } catch (JSONException e) {
            logError(e, "get String value json error");
        }
        return ret;
    }


    public static boolean isPortrait(Activity context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }


    /**
     * 文字列を byte[] に変換する.
     *
     * @return 変換された byte[].
     */
    private static byte[] getBytes(String str) {
        // A null string, or any encoding failure, yields a new empty array, so md5String(null)
        // hashes zero bytes.
        if (str != null) {
            try {
                return str.getBytes("UTF-8");
            } catch (Exception e) {
                logWarning(e, "Failed to getBytes: " + str);
            }
        }
        return new byte[0];
    }


    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }


    /**
     * Returns defaultValue for null or unparsable input. Example: "12a" logs a warning and returns
     * defaultValue.
     */
    public static int parseInt(String str, int defaultValue) {
        if (str != null) {
            try {
                return Integer.parseInt(str);
            } catch (Exception e) {
                logWarning(e, "failed to parse int (" + str + ") using default value :" + defaultValue);
            }
        }
        return defaultValue;
    }

    public static String md5String(String utf8String) {
        return md5(getBytes(utf8String));
    }

    /**
     * データをMD5を使ってハッシュ化する.
     *
     * @param data データ
     * @return ハッシュ化された文字列. failed if null.
     */
    private static String md5(byte[] data) {
        // Builds lowercase hex, two characters per digest byte, padding single-digit values with a
        // leading '0' (byte 0x0a becomes "0a"). The result is always 32 characters; null is
        // returned only when the MD5 algorithm is unavailable.
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(data);

            byte[] messageDigest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; ++i) {
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                if (hex.length() > 1) {
                    hexString.append(hex);
                } else {
                    hexString.append('0').append(hex);
                }
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            logError(e, "Failed to compute md5");
        }
        return null;
    }


    /**
     * Returns a new ARGB_8888 bitmap and leaves the input untouched. The opaque rounded rectangle
     * acts as a mask: SRC_IN then keeps source pixels only where that rectangle was drawn, so only
     * the paint's alpha matters and its red colour never shows.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float corner) {
        Bitmap output = Bitmap.
                createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent, so pixels outside the rounded rectangle stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawRoundRect(rectF, corner, corner, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    public static boolean isFullscreen(Activity context) {
        // Tests bit 1024 of the window's layout flags.
        if ((context.getWindow().getAttributes().flags & 1024) != 0) {
            return true;
        }
        final String err_msg = "current activity is NOT fullscreen is " + context.getWindow().getAttributes().flags;
        return false;
    }

    /**
     * Takes the distance between the top of the visible display frame and the top of the content
     * view, as an absolute value. Both values come from the current layout pass.
     */
    public static int getStatusBarHeight(Activity context) {
        Rect frame = new Rect();
        context.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int contentViewTop = context.getWindow()
                .findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int ret = Math.abs(contentViewTop - statusBarHeight);
        return ret;
    }

    /**
     * Multiplies by display density and adds 0.5 to round half up. Example: density 1.5 and dp 3
     * give 4.5 + 0.5 = 5. Zero or negative dp, or a null context, return dp unchanged.
     */
    public static int dpToPx(Context context, int dp) {
        if (context == null) {
            logError(null, "context is null for rp");
            return dp;
        }
        return dp > 0 ? (int) ((context.getResources().getDisplayMetrics().density * ((float) dp)) + 0.5f) : dp;
    }
}
