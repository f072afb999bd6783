/*
 * Base screen for the app's activities: it applies the stored theme, routes clicks to the
 * activity's own onClick with a press-dim effect, and sends HTTP requests whose JSON replies come
 * back through one ResponseCallback. A subclass calls setResponseListener, then postCall,
 * postCallAuth or getCall with a request code. handler builds the response handler, which shows an
 * optional progress dialog, routes a success by the shape of the reply and a failure by its cause,
 * and hands back the same request code so one callback can tell its requests apart.
 */
package com.garlavio.v2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.garlavio.v2.application.MyApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.SocketTimeoutException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

public class CustomActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Implemented by the screen that registers itself; every method gets the request code the call
     * was made with, except onErrorReceived, which gets only a message.
     */
    public interface ResponseCallback {
        void onJsonObjectResponseReceived(JSONObject response, int requestCode);

        void onJsonArrayResponseReceived(JSONArray response, int requestCode);

        void onErrorReceived(String message);

        /**
         * Called in place of onErrorReceived when the failure is a socket or connect timeout.
         */
        void onTimeOutRetry(int requestCode);
    }

    /**
     * The one listener for all replies. The handlers read this field when a reply arrives, so a
     * listener set later also receives replies to requests already sent, and with none set replies
     * are dropped.
     */
    private ResponseCallback responseCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // theme chosen in ChangeThemeActivity: 1 app, 2 light, 3 dark
        int theme = MyApp.getSharedPrefInteger("theme");
        // Must come before super.onCreate so the views are built with this theme; any stored value
        // other than 2 or 3, including 0 when nothing was stored, gives the app theme.
        setTheme(theme == 3 ? R.style.AppTheme_Dark : theme == 2 ? R.style.AppTheme_Light : R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing here; screens override it, and setClick routes the views it registers to this
     * method.
     */
    @Override
    public void onClick(View v) {
    }

    public void setClick(int viewId) {
        findViewById(viewId).setOnClickListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setTouchNClick(int viewId) {
        setClick(viewId);
        // Dims the view to 60% opacity while pressed and restores it on release or cancel;
        // returning false leaves the event unconsumed, so the click listener set just above still
        // fires.
        findViewById(viewId).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.6f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            return false;
        });
    }

    public void setResponseListener(ResponseCallback listener) {
        responseCallback = listener;
    }

    public void postCall(Context context, String url, RequestParams params, String progressMessage, int requestCode) {
        post(context, new AsyncHttpClient(), url, params, progressMessage, requestCode);
    }

    public void postCallAuth(Context context, String url, RequestParams params, String progressMessage, int requestCode) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The token is the one stored at login; if none was stored, the header carries only the
        // word Bearer and a space.
        client.addHeader("Authorization", "Bearer " + MyApp.getSharedPrefString("authToken"));
        post(context, client, url, params, progressMessage, requestCode);
    }

    public void getCall(Context context, String url, int requestCode) {
        // The empty progress message means GET requests show no dialog.
        new AsyncHttpClient().get(context, MyApp.apiUrl(url), handler("", requestCode));
    }

    private void post(Context context, AsyncHttpClient client, String url, RequestParams params,
                      String progressMessage, int requestCode) {
        client.post(context, MyApp.apiUrl(url), params, handler(progressMessage, requestCode));
    }

    /** Hands the JSON reply to the registered callback with its request code, with a progress dialog while a message is given. */
    private JsonHttpResponseHandler handler(String progressMessage, final int requestCode) {
        // The dialog appears as soon as the handler is built, before the request goes out, and the
        // user cannot cancel it; a null or empty message skips it.
        final ProgressDialog progress = progressMessage == null || progressMessage.isEmpty() ? null
                : ProgressDialog.show(this, "", progressMessage, true, false);
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseCallback != null) responseCallback.onJsonObjectResponseReceived(response, requestCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                if (responseCallback != null) responseCallback.onJsonArrayResponseReceived(response, requestCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                failed(throwable, errorResponse == null ? null : errorResponse.optString("message", null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                failed(throwable, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failed(throwable, responseString);
            }

            // Timeouts go to onTimeOutRetry. Other failures report the server's message field or
            // the raw reply text when one is present, and otherwise the throwable's string form;
            // for example, a reply body {"message":"Bad login"} reports Bad login.
            private void failed(Throwable throwable, String message) {
                if (responseCallback == null) return;
                if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectTimeoutException) {
                    responseCallback.onTimeOutRetry(requestCode);
                } else {
                    responseCallback.onErrorReceived(message != null && !message.isEmpty() ? message : String.valueOf(throwable));
                }
            }

            @Override
            public void onFinish() {
                // Closes the dialog whether the request succeeded or failed.
                if (progress != null && progress.isShowing()) progress.dismiss();
            }
        };
    }
}
