/*
 * One outcome record, as saveOutcomeEvent stores it and loadOutcomeEvents returns it. The
 * constructor takes a primitive float, so weight is boxed and never null when set through it.
 */
package app.notify.support;

import org.json.JSONArray;

public class OutcomeEvent {
    public SessionTracker.SessionType session;
    // Null is stored as an empty array.
    public JSONArray notificationIds;
    public String name;
    public long timestamp;
    public Float weight;

    public OutcomeEvent(SessionTracker.SessionType session, JSONArray notificationIds, String name, long timestamp, float weight) {
        this.session = session;
        this.notificationIds = notificationIds;
        this.name = name;
        this.timestamp = timestamp;
        this.weight = weight;
    }
}
