/*
 * A Runnable that hands one failed request's status, body and cause to handler.onFailure. The
 * status is -1 with the cause set when no response arrived.
 */
package app.notify.support;

public class RestFailureCallback implements Runnable {
    public ResponseHandler handler;
    public int statusCode;
    public String response;
    public Throwable throwable;

    public RestFailureCallback(ResponseHandler handler, int statusCode, String response, Throwable throwable) {
        this.handler = handler;
        this.statusCode = statusCode;
        this.response = response;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        handler.onFailure(statusCode, response, throwable);
    }
}
