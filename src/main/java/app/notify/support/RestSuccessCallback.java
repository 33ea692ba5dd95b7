/*
 * A Runnable that passes one response body to handler.onSuccess, so the callback can run on a
 * thread of its own.
 */
package app.notify.support;

public class RestSuccessCallback implements Runnable {
    public ResponseHandler handler;
    public String response;

    public RestSuccessCallback(ResponseHandler handler, String response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void run() {
        handler.onSuccess(response);
    }
}
