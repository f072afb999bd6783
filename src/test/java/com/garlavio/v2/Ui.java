package com.garlavio.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.User;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stub.ApiServer;

/** Helpers for driving the app under Robolectric the way a user would. */
final class Ui {

    private Ui() {
    }

    /** Starts the stand-in API server and points the app's API setting at it. */
    static ApiServer server() throws IOException {
        ApiServer server = new ApiServer(0);
        System.setProperty(MyApp.API_BASE_PROPERTY, server.baseUrl());
        return server;
    }

    /** Registers a user on the stand-in server and stores the reply as RegisterActivity does: a logged-in user. */
    static User.Data login(ApiServer server, String name, String email, String phone) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/public/api/S1/register-user").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("name=" + name + "&course=School+Exam&email=" + email + "&password=secret1&phone_no="
                + phone + "&city=Pune&device_id=test").getBytes(StandardCharsets.UTF_8));
        User user = new Gson().fromJson(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8), User.class);
        MyApp.setStatus("isLoginApp", true);
        MyApp.getApplication().writeUser(user.getData());
        MyApp.setSharedPrefString("authToken", user.getToken());
        return user.getData();
    }

    /**
     * Runs the main looper for a few frames. Frames wait for their time, or an endless animation (a
     * progress spinner) would keep the looper busy for ever.
     */
    static void idle() {
        ShadowChoreographer.setPaused(true);
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Runs the main looper (where server replies arrive) until the condition holds. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                throw new AssertionError("timed out waiting" + (dialog == null ? "" : ", last dialog: "
                        + texts(dialog.getWindow().getDecorView())));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Razorpay's advertising-id task waits for Play services, which nothing answers here: run
        // AsyncTasks side by side, so that it holds up no other one
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen, has the system recreate it as on rotation, and gives the new one. */
    static <T extends Activity> T recreated(Class<T> screen, Intent intent) {
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        ActivityController<T> shown = Robolectric.buildActivity(screen, intent).setup();
        idle();
        Bundle state = new Bundle();
        shown.pause().stop().saveInstanceState(state).destroy();
        T activity = Robolectric.buildActivity(screen, intent).setup(state).get();
        idle();
        return activity;
    }

    /** Waits until {@code from} starts a screen, checks it is {@code screen} and starts it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Waits for the app's message popup (not a progress dialog), closes it and gives its message. */
    static String popupMessage() {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    /** Presses the positive button of the latest dialog, framework or AppCompat. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    /** The row at a position of a list, scrolled into view. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Every visible text on the screen, one a line. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static void screenshot(Activity activity, String file) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
