/*
 * Walks the app under Robolectric from SplashActivity through every screen it hands over to,
 * saving a picture and the visible text of each one. start clears target/screens and starts the
 * stub servers. If the session property is set, it stores that user's name and stub-server token
 * in the app's preferences. It then loops: show draws the current screen's decor view into a
 * numbered PNG and prints its text through collectText, and next runs the main looper until that
 * screen starts another activity, which it builds from the same intent. The walk ends when a
 * screen starts nothing within next's wait.
 */
package com.welsalor.perkscard.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsalor.perkscard.android.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubservers.StubServers;

/**
 * Starts the stub servers and the app as Robolectric hosts it: the launcher screen, then each
 * screen it hands over to. Each screen is written to target/screens as a PNG and its visible text
 * is printed. Run it with mvn test -Dtest=StartApp, adding -Dsession=USERNAME to start with that
 * user's saved session (see README); it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The returned servers object also supplies the session user's token further down.
        StubServers servers = StubServers.start();
        // listFiles returns null when the directory does not exist yet, so the loop gets an empty
        // array instead. Clearing old files keeps one run's numbered pictures from mixing with an
        // earlier run's.
        File[] earlier = new File("target/screens").listFiles();
        for (File file : earlier == null ? new File[0] : earlier) {
            file.delete();
        }
        String session = System.getProperty("session");
        if (session != null) {
            // The name and token are committed before SplashActivity is built, so they are in
            // place when the first screen starts. The token is read from the stub server's record
            // for that user name.
            RuntimeEnvironment.getApplication().getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).edit()
                    .putString("USERNAME", session)
                    .putString("AUTH_TOKEN", servers.user(session).get("authToken").getAsString()).commit();
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // n numbers the pictures in the order the screens are visited, starting at 1. The loop
        // stops when next returns null.
        for (int n = 1; screen != null; n++) {
            show(screen, n);
            screen = next(screen);
        }
    }

    /** Waits up to ten seconds of app time for the screen to start another one. */
    private Activity next(Activity screen) throws Exception {
        // 100 rounds of 100 ms of looper time make up the ten seconds. For example, a screen that
        // hands over after 2 s of app time is found on round 20.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // followed once.
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null) {
                // The class is loaded by the name in the intent's component, and asSubclass throws
                // if it is not an Activity. Building the new screen with the intent passes on its
                // extras.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                return Robolectric.buildActivity(type, intent).setup().get();
            }
            // The short real-time sleep lets work on other threads make progress, because idleFor
            // only advances the main looper's clock.
            Thread.sleep(20);
        }
        return null;
    }

    private void show(Activity screen, int n) throws Exception {
        View root = screen.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a view that has not been laid out
        // reports, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // %02d pads the number, so 01-SplashActivity.png sorts before 10-... in a file listing.
        File file = new File("target/screens", String.format("%02d-%s.png", n, screen.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + file + ")" + text);
    }

    private void collectText(View view, StringBuilder text) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field falls back to its hint, so an empty form still prints its field
            // labels.
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                text.append("\n  ").append(shown);
            }
        }
        // Recursion only descends through groups, visiting children in their child-index order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
