/*
 * Sends fire-and-forget logging requests over HTTP on a pool of four worker threads. Callers pass
 * either a finished URL or a base URL plus name-value pairs, and each becomes a RequestSender
 * task; a failed task resubmits itself to the same pool.
 */
package com.draviria.events;

import com.draviria.Log.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

/** Logs events in async manner 
 */

public class LogSender {

	private Executor sender;
	private int MAX_FAIL_CAOUNT = 3;
	public LogSender() {
		sender = Executors.newFixedThreadPool(4);
	}
	
	public void process(String baseurl, List<NameValuePair> queries){
		String url = baseurl;
		if(!url.contains("?")){
			url += "?";
		}
		for (NameValuePair query : queries) {
			url += query.getName() + "=" + query.getValue() + "&";
		}
		url = url.substring(0, url.length() -1);
		
		sender.execute(new RequestSender(url));
	}
	
	public void processURL(String url) {
		sender.execute(new RequestSender(url));
	}
	
	private class RequestSender implements Runnable {
		String urlString;
		/**
		 * Kept on the task itself, so the count survives resubmission of this same object.
		 */
		int failCount = 0;
		
		RequestSender(String urlString){
			this.urlString = urlString;
			failCount = 0;
		}
		
		public void run() {
	        // Send data
	        try {
	        	URL url = new URL(urlString);
	            URLConnection conn = url.openConnection();
	            conn.setDoOutput(true);
	            conn.setConnectTimeout(1000);

	            // Open the response stream
	            new BufferedReader(new InputStreamReader(conn.getInputStream()));
	            // Reaching this line means the input stream opened, which is what sends the
	            // request; the response body is not read.
	            Log.d("EVENT-MANAGER", "Successfully logged for url : " + urlString);
	        }catch (Exception e) {
	        	// Retries while failCount is 0 through 3, so a URL gets at most five attempts
	        	// before it is dropped without further logging.
	        	if(failCount <= MAX_FAIL_CAOUNT){
	        		Log.d("EVENT-MANAGER", "Retrying logging for url : " + urlString);
	        		sender.execute(this);
	        		failCount++;
	        	}
			}        
		}
	}
}
