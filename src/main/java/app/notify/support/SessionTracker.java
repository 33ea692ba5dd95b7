package app.notify.support;

public class SessionTracker {

    // The attribution stored with an outcome event. saveOutcomeEvent writes the lower-case name.
    public enum SessionType {
        DIRECT,
        INDIRECT,
        UNATTRIBUTED;

        // Unknown or missing names read back as UNATTRIBUTED, so loadOutcomeEvents never fails
        // on them.
        public static SessionType fromString(String value) {
            if (value != null)
                for (SessionType type : values())
                    if (type.name().equalsIgnoreCase(value))
                        return type;
            return UNATTRIBUTED;
        }
    }

    // Makes the current session active, opening one when there is none.
    public void track() {
        SessionStore.SessionState session = AppCore.currentSession;
        if (session == null) {
            session = new SessionStore.SessionState();
            AppCore.currentSession = session;
        }
        session.paused = false;
    }

    // Pauses the current session, if any. It stays current until reset or tracked again.
    public void stop() {
        SessionStore.SessionState session = AppCore.currentSession;
        if (session != null)
            session.paused = true;
    }

    // Drops the current session; the next track opens a new one.
    public static void reset() {
        AppCore.currentSession = null;
    }
}
