package com.garlavio.v2.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.widget.Toast;

import com.garlavio.v2.model.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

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

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The stored models are kept as serialized files in the app's files folder. */
    private Object readObject(String name) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(getFilesDir(), name)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    private void writeObject(String name, Object value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getFilesDir(), name)))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public User.Data readUser() {
        return (User.Data) readObject("user");
    }

    public void writeUser(User.Data data) {
        writeObject("user", data);
    }
}
