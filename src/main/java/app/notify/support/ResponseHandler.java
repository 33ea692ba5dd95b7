package app.notify.support;

/**
 * The callbacks of a REST request. Each runs on its own thread (see
 * NotificationUtils.startSuccessCallback and startFailureCallback). Both do nothing here, so a
 * caller overrides only the one it needs.
 */
public class ResponseHandler {
    public void onSuccess(String response) {
    }

    // statusCode is the HTTP status, or -1 when no response arrived; throwable is then the cause.
    public void onFailure(int statusCode, String response, Throwable throwable) {
    }
}
