/*
 * Runs the notify support code under Robolectric against a local HTTP server and the custom-tabs
 * service class below, which setUp registers for a browser component. setUp fills AppCore's
 * statics directly, clears NotificationUtils.frameSent and creates an OutcomeDbHelper, so each
 * test starts with an app id, an open unpaused session and no frame sent; tearDown stops the
 * server and closes the helper. The synchronous HTTP tests read a Recorder's fields right after
 * performHttpRequest returns, because it joins the callback thread. Only postInBackground needs
 * the Recorder's latch.
 */
package app.notify.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

import androidx.browser.customtabs.CustomTabsIntent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationSupportTest {
    private Application app;
    private OutcomeDbHelper db;
    private HttpServer server;
    private String base;
    private final AtomicInteger notModified = new AtomicInteger();
    private final FakeTabsService tabs = new FakeTabsService();

    /** The browser side of custom tabs: no browser offers the service here. */
    static class FakeTabsService extends ICustomTabsService.Stub {
        /**
         * warmupFlags starts at -1, so a test can tell that warmup was never called; mayLaunch
         * keeps the last URL given to mayLaunchUrl.
         */
        long warmupFlags = -1;
        Uri mayLaunch;
        public boolean warmup(long flags) { warmupFlags = flags; return true; }
        /**
         * Returning true accepts every session request from the client.
         */
        public boolean newSession(ICustomTabsCallback cb) { return true; }
        public boolean mayLaunchUrl(ICustomTabsCallback cb, Uri url, Bundle extras, List<Bundle> others) { mayLaunch = url; return true; }
        public Bundle extraCommand(String name, Bundle args) { return null; }
        public boolean updateVisuals(ICustomTabsCallback cb, Bundle bundle) { return false; }
        public boolean requestPostMessageChannel(ICustomTabsCallback cb, Uri origin) { return false; }
        public int postMessage(ICustomTabsCallback cb, String message, Bundle extras) { return 0; }
        public boolean validateRelationship(ICustomTabsCallback cb, int relation, Uri origin, Bundle extras) { return false; }
    }

    /**
     * Keeps whichever callback fired and the name of the thread that ran it. The fields are
     * volatile and the latch is counted down last, because the callbacks run on threads other than
     * the test's.
     */
    static class Recorder extends ResponseHandler {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String body, thread;
        volatile int status;
        volatile Throwable error;
        @Override public void onSuccess(String response) { body = response; finish(); }
        @Override public void onFailure(int statusCode, String response, Throwable throwable) {
            status = statusCode; body = response; error = throwable; finish();
        }
        private void finish() { thread = Thread.currentThread().getName(); done.countDown(); }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The ETag cache in HttpConnectionTask needs the application context, and requests are
        // held back without an app id, so both are set here rather than through Builder.init.
        AppCore.appContext = app;
        AppCore.appId = "test-app";
        // An open, unpaused session lets loadFrameUrl act.
        AppCore.currentSession = new SessionStore.SessionState();
        // frameSent is static, so without this reset a frame sent in one test would block the
        // next.
        NotificationUtils.frameSent = false;
        db = new OutcomeDbHelper(app);
        // Binding to this component now returns tabs, so the custom-tab code finds a browser
        // service inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.chrome", "TabsService"), tabs);

        // Port 0 lets the system pick a free port; base below reads the one it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            reply(ex, 200, new String(in, StandardCharsets.UTF_8));
        });
        server.createContext("/fail", ex -> reply(ex, 400, "bad"));
        // Answers 304 with no body, and counts it, when the client sends the ETag v1 it was given;
        // otherwise it sends fresh with ETag v1.
        server.createContext("/etag", ex -> {
            if ("v1".equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                notModified.incrementAndGet();
                ex.sendResponseHeaders(304, -1);
                ex.close();
            } else {
                ex.getResponseHeaders().add("ETag", "v1");
                reply(ex, 200, "fresh");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, int code, String text) throws java.io.IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    @After
    public void tearDown() {
        server.stop(0);
        db.close();
    }

    @Test
    public void outcomeEventsAreSavedLoadedAndDeleted() throws Exception {
        // The second event has null ids, which read back as an empty array. The events come back
        // in the order they were saved.
        NotificationUtils.saveOutcomeEvent(new OutcomeEvent(SessionTracker.SessionType.DIRECT,
                new JSONArray("[\"n1\"]"), "click", 1000L, 2.5f), db);
        NotificationUtils.saveOutcomeEvent(new OutcomeEvent(SessionTracker.SessionType.INDIRECT,
                null, "view", 2000L, 0f), db);

        List<OutcomeEvent> events = NotificationUtils.loadOutcomeEvents(db);
        assertEquals(2, events.size());
        OutcomeEvent first = events.get(0);
        assertEquals(SessionTracker.SessionType.DIRECT, first.session);
        assertEquals("n1", first.notificationIds.getString(0));
        assertEquals("click", first.name);
        assertEquals(2.5f, first.weight, 0f);
        assertEquals(SessionTracker.SessionType.INDIRECT, events.get(1).session);
        assertEquals(0, events.get(1).notificationIds.length());

        // Deleting the first event leaves only the second, recognised by its timestamp 2000.
        NotificationUtils.deleteOutcomeEvent(first, db);
        events = NotificationUtils.loadOutcomeEvents(db);
        assertEquals(1, events.size());
        assertEquals(2000L, events.get(0).timestamp);
    }

    @Test
    public void uniqueFilterDropsIdsCachedForTheSameName() throws Exception {
        // Ids a and b are cached under the name click only.
        NotificationUtils.saveUniqueOutcomes(new JSONArray("[\"a\",\"b\"]"), "click", db);

        // a is dropped for click but kept for view, because the cache is kept per name; c was
        // never cached.
        assertEquals("[\"c\"]", NotificationUtils.filterUniqueOutcomes("click", new JSONArray("[\"a\",\"c\"]"), db).toString());
        assertEquals("[\"a\"]", NotificationUtils.filterUniqueOutcomes("view", new JSONArray("[\"a\"]"), db).toString());
    }

    @Test
    public void summaryLookupFindsNewestOpenRowOfTheGroup() {
        SQLiteDatabase database = db.getWritableDatabase();
        // android id, group, created, opened, dismissed, summary
        Object[][] rows = {{1, "g", 100, 0, 0, 0}, {2, "g", 200, 0, 0, 0}, {3, "g", 300, 1, 0, 0},
                {4, "g", 400, 0, 1, 0}, {5, "g", 500, 0, 0, 1}, {6, "h", 600, 0, 0, 0}, {7, null, 50, 0, 0, 0}};
        for (Object[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("android_notification_id", (Integer) row[0]);
            values.put("group_id", (String) row[1]);
            values.put("created_time", (Integer) row[2]);
            values.put("opened", (Integer) row[3]);
            values.put("dismissed", (Integer) row[4]);
            values.put("is_summary", (Integer) row[5]);
            database.insert("notification", null, values);
        }

        // In group g, row 3 is opened, row 4 dismissed and row 5 a summary. That leaves rows 1 and
        // 2, and row 2 is newer (200 against 100). Row 6 belongs to group h.
        assertEquals(Integer.valueOf(2), NotificationUtils.findSummaryAndroidId(db.getReadableDatabase(), "g", false));
        // With a null group, row 7 is found, the only row with no group.
        assertEquals(Integer.valueOf(7), NotificationUtils.findSummaryAndroidId(db.getReadableDatabase(), null, true));
        // A group with no rows gives null.
        assertNull(NotificationUtils.findSummaryAndroidId(db.getReadableDatabase(), "none", false));
    }

    @Test
    public void successCallbackGetsTheBodyOfAPost() throws Exception {
        Recorder recorder = new Recorder();
        // /echo sends back the posted JSON, so the body shows the request body reached the server.
        NotificationUtils.performHttpRequest(base + "/echo", "POST", new JSONObject("{\"k\":\"v\"}"), recorder, 5000, null);

        // performHttpRequest joins the callback thread, so the result is there on return.
        assertEquals("{\"k\":\"v\"}", recorder.body);
        assertEquals("OS_REST_SUCCESS_CALLBACK", recorder.thread);
    }

    @Test
    public void failureCallbackGetsErrorStatusOrException() {
        Recorder recorder = new Recorder();
        NotificationUtils.performHttpRequest(base + "/fail", "GET", null, recorder, 5000, null);
        assertEquals(400, recorder.status);
        assertEquals("bad", recorder.body);
        assertEquals("OS_REST_FAILURE_CALLBACK", recorder.thread);

        // With the server stopped, the connection fails before any status arrives. The status
        // keeps its starting value of -1, and the exception reaches onFailure.
        server.stop(0);
        Recorder refused = new Recorder();
        NotificationUtils.performHttpRequest(base + "/fail", "GET", null, refused, 5000, null);
        assertEquals(-1, refused.status);
        assertNotNull(refused.error);
    }

    @Test
    public void notModifiedAnswersWithTheCachedBody() {
        Recorder first = new Recorder();
        // The first answer stores ETag v1 and body fresh under key players. The second request
        // sends that ETag, gets 304 and is answered from the stored body.
        NotificationUtils.performHttpRequest(base + "/etag", "GET", null, first, 5000, "players");
        Recorder second = new Recorder();
        NotificationUtils.performHttpRequest(base + "/etag", "GET", null, second, 5000, "players");

        assertEquals("fresh", first.body);
        // Exactly one 304 was sent, so the second body came from the cache, not from the network.
        assertEquals(1, notModified.get());
        assertEquals("fresh", second.body);
        assertEquals("OS_REST_SUCCESS_CALLBACK", second.thread);
    }

    @Test
    public void postInBackgroundCallsBackLater() throws Exception {
        Recorder recorder = new Recorder();
        // postInBackground returns before the request ends, so the test waits on the latch for up
        // to 10 seconds.
        NotificationUtils.postInBackground(base + "/echo", new JSONObject("{\"n\":1}"), recorder);

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertEquals("{\"n\":1}", recorder.body);
    }

    @Test
    public void setUpKeepsTheAppIdAndRequestsWithoutOneAreHeldBack() {
        AppCore.startInit(app)
                .inFocusDisplaying(AppCore.InFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        // init takes the app id from the package name and opens an unpaused session.
        assertEquals(app.getPackageName(), AppCore.appId);
        assertFalse(AppCore.currentSession.paused);
        assertFalse(AppCore.checkAppId(null));

        AppCore.appId = null;
        // A given id is enough even when no id was kept.
        assertFalse(AppCore.checkAppId("given-id"));
        Recorder recorder = new Recorder();
        // With neither id, performHttpRequest never calls back, so the latch count stays 1.
        NotificationUtils.performHttpRequest(base + "/echo", "POST", new JSONObject(), recorder, 5000, null);
        assertEquals(1, recorder.done.getCount());
    }

    @Test
    public void framePageGoesThroughCustomTabs() {
        // frameSent is set on the call itself. The checks come after idling the main looper, so
        // that work queued there has run.
        NotificationUtils.loadFrameUrl("app1", "player1", null);
        assertTrue(NotificationUtils.frameSent);
        shadowOf(Looper.getMainLooper()).idle();

        // warmup was called with flags 0, and the URL passed to mayLaunchUrl carries the app id,
        // the user id and a cbs_id parameter.
        assertEquals(0L, tabs.warmupFlags);
        String url = tabs.mayLaunch.toString();
        assertTrue(url, url.startsWith("https://onesignal.com/android_frame.html?app_id=app1&user_id=player1&cbs_id="));
        // The frame is opened once per process.
        tabs.mayLaunch = null;
        // frameSent is already true, so this second call never reaches mayLaunchUrl.
        NotificationUtils.loadFrameUrl("app1", "player1", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(tabs.mayLaunch);
    }

    @Test
    public void customTabActivityIsLaunchedInTheSessionsBrowser() {
        assertTrue(NotificationUtils.openInChromeTab("https://example.com/page", true));
        shadowOf(Looper.getMainLooper()).idle();

        // The started intent goes to the browser package bound in setUp, carries the session
        // binder extra, and has FLAG_ACTIVITY_NEW_TASK set.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.android.chrome", intent.getPackage());
        assertEquals(Uri.parse("https://example.com/page"), intent.getData());
        assertNotNull(intent.getExtras().getBinder(CustomTabsIntent.EXTRA_SESSION));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void screensPauseDropAndReopenTheSession() {
        SessionTracker tracker = new SessionTracker();
        // stop pauses the current session, and loadFrameUrl does nothing while it is paused, so
        // frameSent stays false.
        tracker.stop();
        NotificationUtils.loadFrameUrl("app1", "player1", null);
        assertFalse(NotificationUtils.frameSent);

        // reset leaves no session. track then opens a new unpaused one, and the frame is sent.
        SessionTracker.reset();
        assertNull(AppCore.currentSession);
        tracker.track();
        NotificationUtils.loadFrameUrl("app1", "player1", null);
        assertTrue(NotificationUtils.frameSent);
    }
}
