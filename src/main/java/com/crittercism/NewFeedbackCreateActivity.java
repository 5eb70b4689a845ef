/*
 * Hosts a feedback form in a JavaScript-enabled WebView and reports the outcome to the calling
 * activity through a result Intent. onCreate picks the page from the "category" extra, exposes a
 * JavaScript interface object to it, and shows a progress dialog until the page finishes. A
 * FeedbackTask, once created and executed, sends a JSON request in the background and hands its
 * wrapped outcome to handleResponse. handleResponse either stores the returned feedback or shows
 * an error dialog, and every path ends in finish() with a result built by createResultIntent. The
 * fields feedback, networkError and alertDialog are shared between UI-thread callbacks, the task
 * callbacks and the timeout thread.
 */
package com.crittercism;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crittercism.app.Crittercism;

import crittercism.android.f;
import crittercism.android.i;
import crittercism.android.l;
import crittercism.android.p;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFeedbackCreateActivity extends Activity {
    
  /**
   * Computed once, when the class loads, by appending "/mobile/" to the result of i.a(); onCreate
   * appends a category path to it.
   */
  private static final String baseUrl =  i.a() + "/mobile/";
  private String url = new String();
  WebView webView = null;
  private AlertDialog alertDialog = null;
  /**
   * Set by handleResponse before it posts the dialog runnable, which reads it later on the UI
   * thread to choose the message and button.
   */
  private boolean networkError = false;
  /**
   * Cleared by handleResponse when a response arrives, so getTask returns null after a request
   * completes.
   */
  private FeedbackTask task = null;
  
  private String category = new String();
  /**
   * Replaced by the server's "feedback" object on success and reset to an empty object on any
   * failure.
   */
  private JSONObject feedback = new JSONObject();
  private ProgressDialog progressDialog = null;
    
  /**
   * Packs the feedback state as a JSON string under "userChanges": {"empty":true} when
   * l.a(feedback) returns null, otherwise {"empty":false,"feedback":{...}}. An exception while
   * building it is swallowed, keeping only the keys already put.
   */
  private Intent createResultIntent(boolean internetFail) {
    Intent intent = new Intent();
    
    JSONObject userChanges = new JSONObject();
    
    try {
      if (l.a(feedback) == null) {
        userChanges.put("empty", true);
      } else {
        userChanges.put("empty", false);
        userChanges.put("feedback", feedback);
      }
    } catch (Exception e) {
    }
    
    intent.putExtra("activity", "NewFeedbackCreateActivity");
    intent.putExtra("internetFail", internetFail);
    intent.putExtra("userChanges", userChanges.toString());
    
    return intent;
  }
  
  public final AlertDialog getAlertDialog() {
    return alertDialog;
  }



  public final void setAlertDialog(AlertDialog alertDialog) {
    this.alertDialog = alertDialog;
  }
  
  // Back button returns to the app with the current feedback state
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The result is set before finish() so the caller gets RESULT_OK with the current feedback;
    // the key event still goes to super afterwards.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      setResult(Activity.RESULT_OK, createResultIntent(false));
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

    public final void setTask(FeedbackTask task) {
    this.task = task;
  }
    
    public final void setUrl(String url) {
    this.url = url;
  }
    /**
     * Expects data shaped like sendRequest's output: a "success" boolean and an optional
     * "responseObject" that may hold "feedback". A JSONException while reading counts as failure.
     * There are three outcomes: an exception shows a dialog; a plain failure finishes at once with
     * internetFail true; success stores the new feedback and finishes with internetFail false.
     */
    public final void handleResponse(JSONObject data, Exception e) {
    task = null;
    boolean success = false;
    JSONObject responseObject = new JSONObject();
    JSONObject newFeedback = new JSONObject();
    try {
      if (data.has("success")) {
        success = data.getBoolean("success");
      }

      if (data.has("responseObject")) {
        responseObject = data.getJSONObject("responseObject");
        
        if(responseObject.has("feedback")){
          newFeedback = responseObject.getJSONObject("feedback");
        }
        
      }
    } catch (JSONException err) {
      success = false;
    }

    if (e != null || !success) {
      feedback = new JSONObject();
      if (e != null) {
        String errMsg = "EXCEPTION sending data: " + e.getClass().getName();
        networkError = false;
        // Exceptions of type p or IOException count as connectivity problems. Any other exception
        // is passed to ExceptionReporter on a separate thread rather than the caller's.
        if (e instanceof p || e instanceof IOException) {
          networkError = true;
        } else {          
          Thread thr = new Thread(new ExceptionReporter(e));
          thr.start();
        }
        // Dialogs are built on the UI thread, and the runnable reads networkError only when it
        // runs.
        runOnUiThread(new Runnable() {
          public void run() {
            String errorDisplay;
            if (networkError) {
              errorDisplay = "Error sending data!  Please check that your device is connected to the Internet and try again later.";
            } else {
              errorDisplay = "Error sending data!  Please try again later.";
            }
            
            // Network errors offer "Back to App" and other errors offer "OK". Both buttons end
            // with RESULT_CANCELED and internetFail true.
            if (networkError) {
              final AlertDialog.Builder builder = new AlertDialog.Builder(NewFeedbackCreateActivity.this);
              builder.setMessage(errorDisplay).setNeutralButton("Back to App", new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                  Intent intent = createResultIntent(true);
                  setResult(Activity.RESULT_CANCELED, intent);                    
                  finish();
                }
              });
              // Kept in alertDialog so onPause can dismiss it.
              alertDialog = builder.create();
              alertDialog.show();
            } else {
              final AlertDialog.Builder builder = new AlertDialog.Builder(NewFeedbackCreateActivity.this);
              builder.setMessage(errorDisplay).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                  dialog.cancel();
                  if (!networkError) {
                    Intent intent = createResultIntent(true);
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                  }
                }
              });
              alertDialog = builder.create();
              alertDialog.show();
            }
          }
        });
      } else {
        // The server answered, but success was false or missing, so the activity finishes at once
        // without a dialog.
        Intent intent = createResultIntent(true);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
      }
    } else {
      feedback = newFeedback;
      Intent intent = createResultIntent(false);

      // Success also uses RESULT_CANCELED. The caller can tell it apart only by internetFail being
      // false and by the userChanges payload.
      setResult(Activity.RESULT_CANCELED, intent);
      finish();
    }
  }
    /**
     * Passes the exception to Crittercism.a().a(e). Any exception from that call is ignored, so
     * the reporting thread ends quietly.
     */
    final class ExceptionReporter implements Runnable {
    Exception e = null;

    public ExceptionReporter(Exception e) {
      this.e = e;
    }

    public final void run() {
      try {
        (Crittercism.a()).a(e);
      } catch (Exception ex) {
      }
    }
  }
  
  
  public final String getUrl() {
    return url;
  }
  
  public final String getCategory() {
    return category;
  }



  public final FeedbackTask getTask() {
    return task;
  }



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Assumes the launching Intent carries extras with a non-null "category"; without them, the
    // getString or equals calls below throw.
    Bundle extras = getIntent().getExtras();;
    // Used only to build the "bug" URL.
    String appId = (Crittercism.a()).f();
    category = extras.getString("category");

    // Create the WebView for the feedback form
    webView = new WebView(this);

    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      // Set true when a page starts and false when one finishes. The timeout thread checks it
      // after its sleep.
      private boolean loading = false;

      public final void onPageFinished(WebView view, String url) {
        loading = false;        
        if(progressDialog != null && progressDialog.isShowing()) {
          progressDialog.hide();
          progressDialog.dismiss();
        }
        super.onPageFinished(view, url);
      }

      // Every page start spawns a thread that sleeps 10000 ms. If loading is still true when it
      // wakes, it dismisses the progress dialog and shows a timeout dialog. Because all loads
      // share one flag, a later page still loading when an earlier timer fires also triggers the
      // dialog.
      public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        loading = true;
        Thread stopThread = new Thread(new Runnable() {
          public void run() {
            try {
              Thread.sleep(10000);
            } catch (InterruptedException e) {
            } catch (Exception e) {
              String errMsg = "Exception in onPageStarted: " + e.getClass().getName();
            }
            if (loading) {
              runOnUiThread(new Runnable() {
                public void run() {
                  try {
                    if(progressDialog != null) {
                      if(progressDialog.isShowing()) {
                        progressDialog.hide();
                      }
                      progressDialog.dismiss();                      
                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(NewFeedbackCreateActivity.this);
                    builder.setMessage("Connection timed out!  Please try again later.").setNeutralButton("Back to App", new DialogInterface.OnClickListener() {
                      public final void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = createResultIntent(true);
                        setResult(Activity.RESULT_CANCELED, intent);                      
                        finish();
                      }
                    });
                    alertDialog = builder.create();
                    alertDialog.show();
                  } catch (Exception e) {
                    String errMsg = "EXCEPTION in runOnUiThread: " + e.getClass().getName();
                  }
                }
              });
            }
          }
        });
        stopThread.start();
      }

      // Any load error dismisses the progress dialog and offers only "Back to App", which finishes
      // with RESULT_CANCELED and internetFail true.
      public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if(progressDialog != null) {
          progressDialog.dismiss();
        }

        try {
          final AlertDialog.Builder builder = new AlertDialog.Builder(NewFeedbackCreateActivity.this);
          builder.setMessage("Error loading page!  Please check that your device is connected to the Internet and try again later").setNeutralButton("Back to App", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
              Intent intent = createResultIntent(true);
              setResult(Activity.RESULT_CANCELED, intent);                    
              finish();                            
            }
          });
          alertDialog = builder.create();
          alertDialog.show();          
        } catch (Exception e) {
          String errMsg = "EXCEPTION IN onReceivedError: " + e.getClass().getName();
          e.printStackTrace();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
      };
    });

    String categoryUrlFragment = new String();
    String categoryFormattedForUrl = new String();
    
    // For example, "bug" yields baseUrl + "issue_add/" + appId + "?platform=android", and "idea"
    // yields baseUrl + "idea_add/?platform=android". Any other category adds no path, leaving
    // baseUrl + "?platform=android".
    if(category.equals("bug")) {
      categoryFormattedForUrl = "issue_add/";

    } else if(category.equals("idea")) {
      categoryFormattedForUrl = "idea_add/";
    } else if(category.equals("question")) {
      categoryFormattedForUrl = "question_add/";
    }

    categoryUrlFragment = baseUrl + categoryFormattedForUrl;
    if(category.equals("bug")) {
      categoryUrlFragment += appId;
    }
    String pageUrl = categoryUrlFragment + "?platform=android";
    
    // Registered before loadUrl, so the page's scripts can reach the interface object as
    // "feedbackCreateInterface".
    webView.addJavascriptInterface(new NewFeedbackCreateJavascriptInterface(this), "feedbackCreateInterface");
    webView.loadUrl(pageUrl);

    setContentView(webView);

    // Show progress dialog
    progressDialog = ProgressDialog.show(this, "", f.a(29), true);
  }
  
  @Override
  protected void onPause() {
    // Dismisses both dialogs when the activity leaves the foreground. The fields keep their
    // references, so later null checks still pass.
    if (alertDialog != null) {
      alertDialog.dismiss();
    }
    if(progressDialog != null) {
      if(progressDialog.isShowing()) {
        progressDialog.hide();
      }
      progressDialog.dismiss();
    }
    super.onPause();
  }

  /**
   * Runs sendRequest in doInBackground, then in onPostExecute hands the wrapped result and any
   * captured exception to handleResponse. error is written during the background work and read
   * only after completion.
   */
  public final class FeedbackTask extends AsyncTask {
    private Exception error = null;
    private JSONObject request = new JSONObject();


    public FeedbackTask(JSONObject request) {
      this.request = request;      
    }

    private final JSONObject sendRequest() {
      JSONObject r = new JSONObject();
      Boolean success = true;
      JSONObject responseObject = new JSONObject();
      
      try {
          // The response counts as success only if it is non-null and has an integer "success"
          // equal to 1. For example, {"success":0} or a missing key gives false. A thrown
          // exception is stored in error.
          responseObject = (Crittercism.a()).a(request);
          
          String respProt = "responseObject = " + responseObject.toString();
          
        if (responseObject == null) {
          success = false;
        } else if (!responseObject.has("success")) {
          success = false;
        } else {
          if (responseObject.getInt("success") != 1) {
            success = false;
          }
        }
      } catch (Exception e) {
        error = e;
        success = false;
      }

      // Wraps everything as {"success", "requestObject", "responseObject"}. If the call threw,
      // responseObject stays the initial empty object; if the call returned null, putting null
      // leaves that key absent.
      try {
        r.put("success", success);
        r.put("requestObject", request);        
        r.put("responseObject", responseObject);
      } catch (Exception e2) {
      }

      return r;
    }

    protected final Object doInBackground(Object[] params) {
      return sendRequest();
    }

    /**
     * Runs on the UI thread, so handleResponse can touch views and finish the activity directly.
     */
    public final void onPostExecute(Object data) {
      JSONObject rj = (JSONObject) data;
      handleResponse(rj, error);
    }

    public final void onPreExecute() {
    }

  }

}
