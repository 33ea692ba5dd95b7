package app.notify.support;

public class SessionStore {
    // AppCore.currentSession holds the one current session; null means none is open.
    public static class SessionState {
        // A paused session stays current, but loadFrameUrl does nothing while it is paused.
        public boolean paused;
    }
}
