/*
 * Application subclass that holds app-wide state behind static helpers. onCreate stores the
 * instance and opens the garlavio preferences file; the status, string and integer accessors read
 * and write that file, with defaults of false (or true), empty and 0. Model lists and maps are
 * saved as Java-serialized files in the files directory through readObject and writeObject, which
 * fall back to a given value when a file cannot be read. It also rewrites server URLs, formats
 * dates, and shows alert, toast and progress dialogs. The static helpers rely on onCreate having
 * run first.
 */
package com.garlavio.v2.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.Toast;

import com.garlavio.v2.CustomActivity;
import com.garlavio.v2.model.AboutButtons;
import com.garlavio.v2.model.AudioClub;
import com.garlavio.v2.model.BatchesWrapper;
import com.garlavio.v2.model.MyPlan;
import com.garlavio.v2.model.Quotes;
import com.garlavio.v2.model.Topic;
import com.garlavio.v2.model.User;
import com.garlavio.v2.model.VideoWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyApp extends Application {

    /** Setting that, when set (e.g. http://localhost:8080), replaces the scheme and host of every server URL. */
    public static final String API_BASE_PROPERTY = "garlavio.api";

    /**
     * Set in onCreate. Every static accessor goes through it, so calling one before the
     * Application is created fails.
     */
    private static MyApp application;
    /**
     * One progress dialog shared across the whole app.
     */
    private static ProgressDialog spinner;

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
        // apply writes to disk in the background, but the next read sees the new value at once.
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

    /**
     * The dialog cannot be cancelled, so the activity closes only through OK.
     */
    public static void popMessageFinish(String title, String message, final Activity activity) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> activity.finish()).show();
    }

    public static void showMassage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void spinnerStart(Context context, String message) {
        // Any dialog already showing is dismissed first, so at most one spinner is open at a time.
        spinnerStop();
        spinner = ProgressDialog.show(context, "", message, true, false);
    }

    public static void spinnerStop() {
        if (spinner != null && spinner.isShowing()) spinner.dismiss();
        spinner = null;
    }

    public static boolean isConnectingToInternet(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static String getDate(Calendar calendar, String pattern) {
        return getDateByMilli(calendar.getTimeInMillis(), pattern);
    }

    public static String getDate(long milli, String pattern) {
        return getDateByMilli(milli, pattern);
    }

    public static String getDateByMilli(long milli, String pattern) {
        // The English locale keeps month names and AM/PM in English whatever the device language
        // is.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(milli);
    }

    /** A server time such as 2026-12-18 14:05:00, as the app shows it: 18 Dec 2026, 02:05 PM. */
    public static String parseDateTime(String serverDate) {
        try {
            // Any failure, including null or a differently shaped input, returns the input
            // unchanged.
            return getDateByMilli(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(serverDate).getTime(), "dd MMM yyyy, hh:mm a");
        } catch (Exception e) {
            return serverDate;
        }
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The stored models are kept as serialized files in the app's files folder. */
    @SuppressWarnings("unchecked")
    private <T> T readObject(String name, T absent) {
        // Any exception, such as a missing file or a stored class that no longer matches, returns
        // the given fallback. The cast is unchecked, so a file holding another type fails later,
        // where the value is used.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(getFilesDir(), name)))) {
            return (T) in.readObject();
        } catch (Exception e) {
            return absent;
        }
    }

    private void writeObject(String name, Object value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getFilesDir(), name)))) {
            out.writeObject(value);
        } catch (IOException e) {
            // Write failures, including a value that cannot be serialized, are only printed.
            e.printStackTrace();
        }
    }

    public User.Data readUser() {
        // Returns null when no user file can be read.
        return readObject("user", null);
    }

    public void writeUser(User.Data data) {
        writeObject("user", data);
    }

    public List<MyPlan.Data> readMyPlan() {
        return readObject("plans", new ArrayList<>());
    }

    public void writeMyPlan(List<MyPlan.Data> plans) {
        // Copied into an ArrayList so the file holds that serializable type whatever list the
        // caller passes.
        writeObject("plans", new ArrayList<>(plans));
    }

    public List<Topic.Data> readTopics() {
        return readObject("topics", new ArrayList<>());
    }

    public void writeTopics(List<Topic.Data> topics) {
        writeObject("topics", new ArrayList<>(topics));
    }

    /** Notes by plan id. */
    public HashMap<Integer, String> readNotes() {
        return readObject("notes", new HashMap<>());
    }

    public void writeNotes(Map<Integer, String> notes) {
        writeObject("notes", new HashMap<>(notes));
    }

    /** The user's own revision patterns, such as 1-7-15-30. */
    public List<String> readRevisionDays() {
        return readObject("revisionDays", new ArrayList<>());
    }

    public void writeRevisionDays(List<String> days) {
        writeObject("revisionDays", new ArrayList<>(days));
    }

    public List<AudioClub.Data> readAudioClub() {
        return readObject("audioClub", new ArrayList<>());
    }

    public void writeAudioClub(List<AudioClub.Data> club) {
        writeObject("audioClub", new ArrayList<>(club));
    }

    public Map<String, List<VideoWrapper>> readVideoSagarSir() {
        return readObject("videos", new HashMap<>());
    }

    public void writeVideoBySagarSir(Map<String, List<VideoWrapper>> videos) {
        // Written as passed, so the map and its lists must themselves be serializable.
        writeObject("videos", videos);
    }

    public Map<String, List<BatchesWrapper>> readBatchesStock() {
        return readObject("batches", new HashMap<>());
    }

    public void writeBatchesStock(Map<String, List<BatchesWrapper>> batches) {
        writeObject("batches", batches);
    }

    public List<Quotes.Data> readQuotes() {
        return readObject("quotes", new ArrayList<>());
    }

    public void writeCourseButtons(List<AboutButtons.Data> buttons) {
        writeObject("courseButtons", buttons);
    }

    /** Shows the stored info text of a course: which 1 about course, 2 about teacher, 3 course content, 4 batch schedule. */
    public void openAboutDetails(int which, Activity activity, String courseKey) {
        String[] titles = {"About Course", "About Teacher", "Course Content", "Batch Schedule"};
        List<AboutButtons.Data> buttons = readObject("courseButtons", new ArrayList<>());
        for (AboutButtons.Data course : buttons) {
            // courseKey must not be null. The first stored course with an equal key is used, and
            // which must be 1 to 4 or the array lookup fails.
            if (courseKey.equals(course.getCourse())) {
                String[] texts = {course.getAbout_course(), course.getAbout_teacher(), course.getCourse_content(), course.getBatch_schedule()};
                popMessage(titles[which - 1], texts[which - 1], activity);
                return;
            }
        }
        // Reached when no stored course matches, including when the file is missing.
        popMessage(titles[which - 1], "Details are not available right now, please try again later.", activity);
    }

    /** Fetches the video host's player configuration for the video and hands it to the screen's callback with request code 1. */
    public void decideToPlay(String videoId, CustomActivity activity) {
        // Goes through the activity's getCall, so the reply reaches whatever ResponseCallback that
        // activity has registered.
        activity.getCall(activity, "https://player.example/video/" + videoId + "/config", 1);
    }
}
