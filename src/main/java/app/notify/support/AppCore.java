package app.notify.support;

import android.content.Context;
import android.util.Log;

public class AppCore {
    private static final String TAG = "AppCore";

    // Set by Builder.init from the application's onCreate. Until then they are null.
    public static Context appContext;
    public static String appId;
    public static String packageName;
    public static Builder builder;
    // The screens' SessionTracker opens, pauses and drops this session. loadFrameUrl reads it.
    public static SessionStore.SessionState currentSession;

    public enum LogLevel {
        ERROR(Log.ERROR);

        public final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }

    // How a notification is shown while the app is in front.
    public enum InFocusDisplayOption {
        Notification
    }

    public static class Builder {
        public Context context;
        public InFocusDisplayOption displayOption;
        public boolean unsubscribeWhenNotificationsAreDisabled;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(InFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribeWhenNotificationsAreDisabled = unsubscribe;
            return this;
        }

        /**
         * Finishes the set-up: keeps the application context and the app id, its package name,
         * keeps this builder's settings and opens the current session.
         */
        public void init() {
            appContext = context.getApplicationContext();
            packageName = appContext.getPackageName();
            appId = packageName;
            builder = this;
            currentSession = new SessionStore.SessionState();
        }
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void log(LogLevel level, String message, Throwable throwable) {
        // The stack trace, when there is one, goes on the lines after the message, as Log.e does.
        String text = throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable);
        Log.println(level.priority, TAG, text);
    }

    /**
     * True when a request must be held back because no app id is known: the given one, or the
     * one kept at start-up when the given one is null.
     */
    public static boolean checkAppId(String appIdToCheck) {
        String id = appIdToCheck != null ? appIdToCheck : appId;
        if (id == null || id.isEmpty()) {
            log(LogLevel.ERROR, "No app id is set, so the request is held back.", null);
            return true;
        }
        return false;
    }
}
