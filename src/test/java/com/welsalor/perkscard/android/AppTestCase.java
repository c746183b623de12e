/*
 * Base for Robolectric tests of the app, with helpers built around the main looper of the
 * Robolectric runtime. They save a login session in preferences and poll the looper until a
 * condition, a started activity or a showing alert appears. They also read and press alerts, fill
 * and click views, and start activities through their full lifecycle.
 */
package com.welsalor.perkscard.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubservers.StubServers;

/**
 * Runs each test against freshly loaded stub servers, with the app's cached facades dropped so
 * that they read this test's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServers servers;

    @Before
    public void startServers() throws Exception {
        servers = StubServers.start();
        for (Field field : BaseApplication.class.getDeclaredFields()) {
            // Matches static fields named "m", then an uppercase letter, and ending in Facade or
            // Service: "mUserFacade" is cleared, but "userFacade" and "mUserHelper" are not.
            if (Modifier.isStatic(field.getModifiers()) && field.getName().matches("m[A-Z].*(Facade|Service)")) {
                field.setAccessible(true);
                // The null target is allowed because the field is static.
                field.set(null, null);
            }
        }
    }

    protected static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * commit writes synchronously, so the values are stored before the test continues.
     */
    protected static void saveSession(String username, String token) {
        app().getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).edit()
                .putString("USERNAME", username).putString("AUTH_TOKEN", token).commit();
    }

    /**
     * Runs the main looper, letting its clock go on with real time and giving background threads
     * time, until the condition holds.
     */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of a 20 ms looper advance and a 20 ms real sleep give about 10 s of real time
        // and 10 s of looper clock before failing.
        for (int i = 0; i < 500; i++) {
            // Advancing the looper clock runs delayed main-thread tasks, and the sleep that
            // follows gives background threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }

    protected static Intent waitForStarted(Activity activity) throws InterruptedException {
        // Peeking leaves the intent queued, and getNextStartedActivity then consumes it, so a
        // later call waits for the following start.
        waitFor("a started activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The message of the newest alert, once one shows. */
    protected static String waitForAlert() throws InterruptedException {
        // ProgressDialog is itself an AlertDialog, so it is excluded, or a loading spinner would
        // count as the alert.
        waitFor("an alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // android.R.id.message is the TextView in which AlertDialog shows its message.
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the neutral (OK) button of the newest alert. */
    protected static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling runs whatever the click posted to the main looper, such as the dismissal.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, post-create, resume and becoming
        // visible before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
