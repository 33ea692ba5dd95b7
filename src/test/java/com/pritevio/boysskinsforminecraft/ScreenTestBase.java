package com.pritevio.boysskinsforminecraft;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import app.prefs.SkinPreferences;
import app.stub.server.AppStart;
import app.stub.server.SkinServer;

import com.google.gson.JsonObject;
import com.pritevio.boysskinsforminecraft.act.InternetCheckAct;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the screen tests: the stand-in server with the settings pointing at it,
 * the phone's network, the main looper, and the activities the app starts brought up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    public SkinServer server;
    public MyApp app;

    @Before
    public void startServer() {
        server = SkinServer.start(0, new File("stubs/server/data"));
        System.setProperty("skins.api", server.baseUrl());
        System.setProperty("skins.images", server.baseUrl());
        System.setProperty("skins.promo", server.baseUrl());
        app = (MyApp) RuntimeEnvironment.getApplication();
        setOnline(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public JsonObject handle() {
        return server.handles.get("skinstudioboys");
    }

    public SkinPreferences prefs() {
        return new SkinPreferences(app);
    }

    /** The networks carry the type names Android gives them; all are connected or none. */
    public void setOnline(boolean online) {
        for (NetworkInfo network : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(network).setConnectionStatus(online);
        }
    }

    public static boolean idleUntil(BooleanSupplier done, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            // The phone's clock goes on too, so frames and delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static <T extends Activity> T open(Class<T> type) {
        return show(Robolectric.buildActivity(type).setup().get());
    }

    /** Prints the screen's texts and writes its screenshot to target/, as the start does. */
    public static <T extends Activity> T show(T activity) {
        try {
            new AppStart().show(activity);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return activity;
    }

    /** The next activity the given one starts, waited for; null when none starts in time. */
    public static Intent startedBy(Activity from, long millis) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Brings up the next activity the given one starts, as Android would, and shows it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = startedBy(from, 5000);
        assertNotNull("nothing started", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return show(Robolectric.buildActivity(expected, intent).setup().get());
    }

    /** Runs the start-up check until it has stored the server's handle. */
    public InternetCheckAct startUp() {
        InternetCheckAct check = open(InternetCheckAct.class);
        idleUntil(() -> prefs().prefs.contains("SprTyp"), 5000);
        return check;
    }

    /** Waits until a skin screen (SkinsAct, FavouriteSkinsAct) shows its 2D preview. */
    public static void awaitPreview(Activity activity) {
        View preview = activity.findViewById(R.id.imageView2dView);
        org.junit.Assert.assertTrue("no preview", idleUntil(() -> preview.getVisibility() == View.VISIBLE, 10000));
        show(activity);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts on screen, snackbars included. */
    public static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        AppStart.collectTexts(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }
}
