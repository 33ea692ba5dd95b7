package app.notify.support;

/**
 * The outcome methods of NotificationUtils lock this class, so they read and write the outcome
 * tables one at a time within the process.
 */
public class OutcomeEventsCache {
}
