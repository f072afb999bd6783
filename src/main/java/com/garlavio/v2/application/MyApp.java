package com.garlavio.v2.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public class MyApp extends Application {

    /** Setting that, when set (e.g. http://localhost:8080), replaces the scheme and host of every server URL. */
    public static final String API_BASE_PROPERTY = "garlavio.api";

    private static MyApp application;

    private SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        prefs = getSharedPreferences("garlavio", Context.MODE_PRIVATE);
    }

    public static MyApp getApplication() {
        return application;
    }

    public static String apiUrl(String url) {
        String base = System.getProperty(API_BASE_PROPERTY);
        return base == null || base.isEmpty() ? url : url.replaceFirst("^[A-Za-z]+://[^/]+", base);
    }

    public static boolean getStatus(String key) {
        return application.prefs.getBoolean(key, false);
    }

    public static boolean getStatusDefaultTrue(String key) {
        return application.prefs.getBoolean(key, true);
    }

    public static void setStatus(String key, boolean value) {
        application.prefs.edit().putBoolean(key, value).apply();
    }

    public static String getSharedPrefString(String key) {
        return application.prefs.getString(key, "");
    }

    public static void setSharedPrefString(String key, String value) {
        application.prefs.edit().putString(key, value).apply();
    }

    public static int getSharedPrefInteger(String key) {
        return application.prefs.getInt(key, 0);
    }

    public static void setSharedPrefInteger(String key, int value) {
        application.prefs.edit().putInt(key, value).apply();
    }

    public static void popMessage(String title, String message, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    public static void popMessageFinish(String title, String message, final Activity activity) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> activity.finish()).show();
    }

    public static void showMassage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
