/*
 * Static helpers for the backend: first-match lookups in JSON arrays, whole-stream text reading
 * and writing, HTTP fetches with retries, fire-and-forget server updates, file download, MD5 hex
 * digests, timestamps and RSA encryption with a public key read from the app assets. The private
 * readFromUrl does the retrying fetch that the public overloads wrap, sharing the mutable
 * TIMEOUT_TIME and the optional networkMonitor, which is null-checked at every use and drives the
 * connection-error popup. The fetch also reads and clears SerialExecutor.shouldRetry to grant one
 * more round of attempts after a final failure.
 */
package com.draviria.backend;

import android.content.Context;

import com.draviria.Log.Log;
import com.draviria.crashreport.AndroidCustomLogger;
import com.draviria.crashreport.LogEventType;
import com.draviria.util.Config;
import com.bradetro.promotion.KiwiPromotion;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
	/**
	 * Connect and read timeout in milliseconds, starting at 45000; readFromUrl adds 30000 after
	 * each socket timeout and the raise persists for all later calls, e.g. 105000 after two
	 * timeouts.
	 */
	private static int TIMEOUT_TIME = 45 * 1000;
	private static String TAG = "Backend:Utility";
	/**
	 * Wraps a stream so that once the wrapped bulk read has reported end of stream, later bulk
	 * reads return -1 without touching the wrapped stream again.
	 */
	public static final class DoneHandlerInputStream extends FilterInputStream {
        /**
         * Latched true on the first end-of-stream result and never reset.
         */
        private boolean done;

        public DoneHandlerInputStream(InputStream stream) {
            super(stream);
        }

        @Override
        public int read(byte[] bytes, int byteOffset, int byteCount)
                        throws IOException {
                if (done) {
                        return -1;
                }

                int result = super.read(bytes, byteOffset, byteCount);
                if (result != -1) {
                        return result;
                }

                done = true;
                return -1;
        }
	}
	/**
	 * Returns the first element whose string under key equals value, or null; elements that are
	 * not objects or lack the key throw JSONException, which is printed and skipped, and a null
	 * value throws NullPointerException.
	 */
	public static JSONObject findByProperty(String key, String value, JSONArray arr) {
	    for (int i = 0; i < arr.length(); i++) {
	    	try {
	 	    	JSONObject obj = arr.getJSONObject(i);
				if (value.equals(obj.getString(key))) {
					return obj;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    return null;
	}
	/**
	 * Returns the array's own string equal to value, or null; non-string entries are printed and
	 * skipped.
	 */
	public static String findInArray(JSONArray arr, String value) {
	    for (int i = 0; i < arr.length(); i++) {
	    	try {
	 	    	String obj = arr.getString(i);
				if (obj.equals(value)) {
					return obj;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    return null;
	}
	/**
	 * Reads the whole stream in 1024-byte chunks and decodes it with the platform charset; on
	 * IOException the text read so far is returned and the input is left open.
	 */
	public static String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outputStream.toString();
	}

	/**
	 * Writes value plus a line separator, then closes the stream, so os cannot be reused
	 * afterwards.
	 */
	public static void writeTextFile(OutputStream os, String value) {
		try {
			PrintStream p = new PrintStream( os );
			p.println (value);
			p.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    /**
     * Null data makes the request a GET with the monitor enabled and the default retry count.
     */
    public static String readFromUrl(String urlname) throws IOException {
    	return Utility.readFromUrl(urlname, null, true);
    }
    public static String readFromUrl(String urlname,String batchedUrlsData) throws IOException {
        return Utility.readFromUrl(urlname, Config.MAX_SYNC_RETRIES, batchedUrlsData,true);
    }
    public static String readFromUrl(String urlname,String batchedUrlsData, boolean monitorenable) throws IOException {
        return Utility.readFromUrl(urlname, Config.MAX_SYNC_RETRIES, batchedUrlsData,monitorenable);
    }
    /**
     * Makes up to maxcount+1 attempts; e.g. with maxcount 2, failures at 2 and 1 sleep and
     * decrement, the failure at 0 reports, drops it to -1 and leads to the exception below. A
     * successful attempt returns the body's lines joined without separators.
     */
    private static String readFromUrl(String urlname, int maxcount,String batchedUrlsData, boolean monitorEnable) throws IOException {
    	// Stays 200 unless getResponseCode returned before a failure; only used in the failure
    	// log.
    	int requestResponseCode = 200;
    	while (maxcount >= 0) {
			Log.d(TAG, Thread.currentThread().getName() + " readFromUrl "
					+ urlname + " " + maxcount);

			try {
				StringBuffer output = new StringBuffer();
				URL url = new URL(urlname);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setConnectTimeout(TIMEOUT_TIME);
				urlConnection.setReadTimeout(TIMEOUT_TIME);
				// Non-blank data turns the request into a form POST, and the body must be written
				// before getResponseCode sends it.
				if (batchedUrlsData != null && !batchedUrlsData.trim().isEmpty()) {
					Log.d(TAG, batchedUrlsData);
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					urlConnection.setRequestProperty("Content-Length", ""
							+ batchedUrlsData.length());
					OutputStreamWriter wr = new OutputStreamWriter(
							urlConnection.getOutputStream());
					wr.write(batchedUrlsData);
					wr.flush();
					wr.close();
					Log.d(TAG, "\n Batched url data: " + batchedUrlsData);
				}
				requestResponseCode = urlConnection.getResponseCode();
				InputStream doneHandlerStream = new DoneHandlerInputStream(
						urlConnection.getInputStream());
				BufferedReader in = new BufferedReader(new InputStreamReader(
						doneHandlerStream));
				String inputLine;

				while ((inputLine = in.readLine()) != null)
					output.append(inputLine);
				in.close();
				// A successful read dismisses a popup left by an earlier failure.
				if (monitorEnable && networkMonitor != null
						&& networkMonitor.isConnectionError())
					networkMonitor.hideConnectionErrorPopup();
				return output.toString();
			} catch (IOException ioex) {
				// A timeout raises the shared timeout and sets maxcount to 0, so the final-failure
				// branch runs at once with no sleep.
				if (ioex instanceof SocketTimeoutException) {
					TIMEOUT_TIME += 30 * 1000;
					maxcount = 0;
				}
				// Default is an improper response; with the monitor, connectivity picks no
				// response versus network, and the socket-level exceptions below always count as
				// network.
				ConnectionErrorType errorType = ConnectionErrorType.SERVER_IMPROPER_RESPONSE;
				if (monitorEnable && networkMonitor != null) {
					if (networkMonitor.isNetworkConnected()) {
						errorType = ConnectionErrorType.SERVER_NO_RESPONSE;
					} else
						errorType = ConnectionErrorType.NETWORK;
				}
				if(ioex instanceof UnknownHostException ||
						ioex instanceof SocketException ||
						ioex instanceof SocketTimeoutException){
					errorType = ConnectionErrorType.NETWORK;
				}
				if (maxcount > 0) {
					try {
						Thread.sleep(Config.RETRY_INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					--maxcount;
				} else {
					ioex.printStackTrace();
					Log.d(TAG, "ConnectionError: " + errorType
							+ " in retryReadFromURL for URL : " + urlname);
					if(batchedUrlsData != null && !batchedUrlsData.trim().isEmpty()){
						Log.d(TAG, "batch data => "+batchedUrlsData);
					}
					// Only non-network failures go to the crash logger with URL, POST data,
					// response code and exception class.
					if(errorType!=ConnectionErrorType.NETWORK){
						AndroidCustomLogger.getInstance().log("Failed server url: URL="+urlname+"\nPOST data="+batchedUrlsData+"\nHTTP Response Code = "+requestResponseCode+"\nException= " + ioex.getClass().getSimpleName());
						AndroidCustomLogger.getInstance().handleException(ioex,LogEventType.SERVER_ERROR);
					}
					if (monitorEnable && networkMonitor != null) {
						networkMonitor.blockOnConnectionError(errorType);
					}

					// A pending retry request is consumed here and restarts the loop with
					// MAX_SYNC_RETRIES_ON_RETRY attempts left; otherwise maxcount becomes -1 and
					// the loop ends.
					if (SerialExecutor.shouldRetry) {
						// to retry again after retry
						SerialExecutor.shouldRetry = false; // reset the shouldretry
						maxcount = Config.MAX_SYNC_RETRIES_ON_RETRY;
					} else
						--maxcount;
				}
			}
			
		}
    	// Reached only after the final failure without a retry request, or if a negative count was
    	// passed in.
    	throw new IOException("ReadFromURL called with NEGATIVE max count");

    }
    	
    	
    /**
     * Buffers the whole body in memory one byte at a time before creating or overwriting the local
     * file; nothing is written if the download fails.
     */
    public static void downloadFile(String domainFileURL, String domainLocalFile) throws IOException {
    	URL url= new URL(domainFileURL);
    	  URLConnection ucon = url.openConnection();
    	  /*
    	   * Define InputStreams to read from the URLConnection.
    	   */
    	  File file = new File(domainLocalFile);
    	InputStream is = ucon.getInputStream();
    	BufferedInputStream bis = new BufferedInputStream(is);

    	  /*
    	   * Read bytes to the Buffer until there is nothing more to read(-1).
    	   */
    	  ByteArrayBuffer baf = new ByteArrayBuffer(50);
    	  int current = 0;
    	  while ((current = bis.read()) != -1) {
    	    baf.append((byte) current);
    	  }

    	  /*
    	   * Write the downloaded bytes to file
    	   */
    	  
    	  FileOutputStream fos;
    	  fos = new FileOutputStream(file);
    	  fos.write(baf.toByteArray());
    	  fos.close();
	}
    
    /**
     * Optional and set from outside; when null, readFromUrl only skips the popup and keeps the
     * default error type.
     */
    public static NetworkMonitor networkMonitor;
    
    private static boolean logCrashEvent = false;
    public static void setLogCrashEvent(boolean logCrashEvent) {
		Utility.logCrashEvent = logCrashEvent;
	}
    /**
     * Posts the pairs form-encoded and ignores the response; any failure is swallowed and only
     * clears logCrashEvent.
     */
    public static void updateServerPost(String url, List<NameValuePair> pairs) {
		HttpClient client = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(url);
	    try {
			httppost.setEntity(new UrlEncodedFormEntity(pairs));
			client.execute(httppost);
		} catch (Exception e) {
			if (logCrashEvent) {
				logCrashEvent = false;
			}
		}
	}
    public static void updateServerGet(String mUrl, List<NameValuePair> pairs) {
		try {
			// build the GET url with the query parameters
			String url= new String(mUrl);
			for(NameValuePair nameValuePair : pairs) {	
				url += (nameValuePair.getName() + "=");
				url += (nameValuePair.getValue() + "&");
			}
			if(!pairs.isEmpty())
				url = url.substring(0, url.length()-1); //remove trailing &
			URL tickerServer = new URL(url);
	        BufferedReader in = new BufferedReader(new InputStreamReader(tickerServer.openStream()));
	        in.close();
		} catch (Exception e) {
		}
	}
    /**
     * Returns the printed stack trace text, or a fixed message if printing itself throws.
     */
    public static String stackToString(final Exception e)
    {

		try{
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);

			return sw.toString();
		}catch(Exception e2){

			return "Bad stackToString";
		}
     
    }
    
    public static String getCurrentTimeAsText()
    {
    	DateFormat dateFormat;
        // A new formatter per call, in the default time zone, with 24-hour, zero-padded fields.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        
        return dateFormat.format(date);
    	
    }
    
    public static String getMD5(String input) throws NoSuchAlgorithmException {
        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
        // Bytes come from the platform charset; the 16-byte digest becomes 32 hex characters.
        return toHex(md5Digest.digest(input.getBytes()));
    }

    /**
     * Signum 1 keeps the value non-negative, and the width of two digits per byte restores leading
     * zeros; e.g. {0x0a, 0xff} formats with "%04x" as "0aff".
     */
    private static String toHex(byte[] bytes) {
        BigInteger bi = new BigInteger(1, bytes);
        return String.format("%0" + (bytes.length << 1) + "x", bi);
    }
	
	/**
	 * Returns the body's lines joined without separators, or null on any exception, discarding
	 * partial output.
	 */
	public static String getContentFromUrl(String urlname, int timeOut) {
		if(KiwiPromotion.debug){
			System.out.println("Kiwi Promotion Init : Finding country code "+ urlname);
		}
		StringBuffer output = new StringBuffer();
		try {
			URL url = new URL(urlname);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(timeOut);
			urlConnection.setReadTimeout(timeOut);
			InputStream doneHandlerStream = new DoneHandlerInputStream(
					urlConnection.getInputStream());
			BufferedReader in = new BufferedReader(new InputStreamReader(
					doneHandlerStream));
			String inputLine;

			while ((inputLine = in.readLine()) != null)
				output.append(inputLine);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			output = null;
		}
		return output != null ? output.toString() : null;
	}

    public static String getCountryCode(String urlname, int timeOut) {
    	String code = getContentFromUrl(urlname,timeOut);
    	// Null or blank content falls back to "ZZ"; otherwise the trimmed body is returned.
    	if (code != null && !code.trim().equalsIgnoreCase("")) {
    		return code.trim();
    	} else
    		return "ZZ";
    }


    /**
     * Reads an X.509-encoded RSA public key from the named asset, encrypts the platform-charset
     * bytes of data block by block, and returns the hex blocks or null on any failure.
     */
    public static String encryptUsingPublicKey(Context context,String data, String keyfile) {
		KeyFactory keyFactory = null;
		try {
			InputStream dis = context.getAssets().open(keyfile);
			// The buffer is sized from the asset's file descriptor length.
			byte[] keyBytes = new byte[(int) context.getAssets().openFd(keyfile)
			                                		.getLength()];
			dis.read(keyBytes);
			dis.close();

			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			keyFactory = KeyFactory.getInstance("RSA");
			RSAPublicKey rsaPubKey = (RSAPublicKey) keyFactory
					.generatePublic(keySpec);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, rsaPubKey);
			byte[] bytedata = data.getBytes();
			byte[] encryptedBytes = null;
			int i = 0;
			String encryptedDataString = "";
			// encrypt in 245-byte blocks, each hex block terminated by #####
			for (i = 0; i < bytedata.length - 245; i += 245) {
				encryptedBytes = cipher.doFinal(bytedata, i, 245);
				encryptedDataString += toHex(encryptedBytes) + "#####";
			}
			encryptedBytes = cipher.doFinal(bytedata, i, bytedata.length - i);
			// The separator also follows the last block, so every block ends with "#####".
			encryptedDataString += toHex(encryptedBytes) + "#####";
			return encryptedDataString;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
