package app.notify.support;

import org.json.JSONObject;

// The POST that postInBackground runs on its own thread; that thread waits for the callbacks.
public class AsyncPostTask implements Runnable {
    public String url;
    public JSONObject jsonBody;
    public ResponseHandler handler;

    public AsyncPostTask(String url, JSONObject jsonBody, ResponseHandler handler) {
        this.url = url;
        this.jsonBody = jsonBody;
        this.handler = handler;
    }

    @Override
    public void run() {
        NotificationUtils.postRequest(url, jsonBody, handler);
    }
}
