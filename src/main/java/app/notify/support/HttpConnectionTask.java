package app.notify.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The request itself, run by performHttpRequest on its own thread. A 2xx status calls the
 * success callback with the body; any other status, or an exception, calls the failure callback.
 * The callback thread is stored in callbackThread[0] so that performHttpRequest can join it.
 */
public class HttpConnectionTask implements Runnable {
    private static final String CACHE_PREFS = "notify_support_http_cache";

    public Thread[] callbackThread;
    public String url;
    public String method;
    public JSONObject jsonBody;
    public ResponseHandler handler;
    public int timeout;
    public String cacheKey;

    public HttpConnectionTask(Thread[] callbackThread, String url, String method, JSONObject jsonBody, ResponseHandler handler, int timeout, String cacheKey) {
        this.callbackThread = callbackThread;
        this.url = url;
        this.method = method;
        this.jsonBody = jsonBody;
        this.handler = handler;
        this.timeout = timeout;
        this.cacheKey = cacheKey;
    }

    @Override
    public void run() {
        HttpURLConnection con = null;
        int httpResponse = -1;
        // With a cache key, the last good body and its ETag are kept in the preferences. The
        // cache needs AppCore set up, so without an application context it is skipped.
        SharedPreferences cache = (cacheKey != null && AppCore.appContext != null)
            ? AppCore.appContext.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE) : null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setUseCaches(false);
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            // A null method leaves HttpURLConnection's default, GET.
            if (method != null)
                con.setRequestMethod(method);

            if (cache != null) {
                String eTag = cache.getString("etag_" + cacheKey, null);
                if (eTag != null)
                    con.setRequestProperty("If-None-Match", eTag);
            }

            if (method != null && jsonBody != null && NotificationUtils.requiresBody(method)) {
                byte[] sendBytes = jsonBody.toString().getBytes("UTF-8");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                con.setFixedLengthStreamingMode(sendBytes.length);
                OutputStream out = con.getOutputStream();
                out.write(sendBytes);
                out.close();
            }

            httpResponse = con.getResponseCode();
            if (httpResponse == HttpURLConnection.HTTP_NOT_MODIFIED && cache != null) {
                // Not modified: the body kept with the ETag answers the request.
                callbackThread[0] = NotificationUtils.startSuccessCallback(handler,
                    cache.getString("body_" + cacheKey, null));
            } else if (httpResponse >= 200 && httpResponse < 300) {
                String body = readBody(con.getInputStream());
                String eTag = con.getHeaderField("ETag");
                if (cache != null && eTag != null)
                    cache.edit()
                        .putString("etag_" + cacheKey, eTag)
                        .putString("body_" + cacheKey, body)
                        .apply();
                callbackThread[0] = NotificationUtils.startSuccessCallback(handler, body);
            } else {
                // The error stream is null when the server sent no body.
                String body = readBody(con.getErrorStream());
                callbackThread[0] = NotificationUtils.startFailureCallback(handler, httpResponse, body, null);
            }
        } catch (Throwable t) {
            AppCore.log(AppCore.LogLevel.ERROR, "HTTP " + method + " " + url + " failed", t);
            callbackThread[0] = NotificationUtils.startFailureCallback(handler, httpResponse, null, t);
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = in.read(chunk)) != -1)
                buffer.write(chunk, 0, count);
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
