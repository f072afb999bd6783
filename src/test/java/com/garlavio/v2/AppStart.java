package com.garlavio.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.ApiServer;

/**
 * The README's start command (not one of the tests): starts the stand-in API server, launches the
 * manifest's launcher activity under Robolectric with the API setting pointed at that server, follows
 * it to the screen it shows, prints that screen's texts and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ApiServer server = Ui.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = null;
        while (intent != null) {
            screen = Ui.start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            intent = screen.isFinishing() ? shadowOf(screen).getNextStartedActivity() : null;
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.print(Ui.texts(screen.getWindow().getDecorView()));
        Ui.screenshot(screen, "target/start.png");
        System.out.println("Screenshot: target/start.png");
        server.stop();
    }
}
