/*
 * Runs one HTTP request on AsyncTask's worker thread. onPreExecute notifies the listener,
 * doInBackground opens the connection, sends an optional JSON body and reads the reply into a
 * Response, and onPostExecute hands that Response back on the UI thread. The method and the
 * listener both come from the owning MyAsyncTask through its static accessors. Failures never
 * escape the task: any IOException or RuntimeException becomes a Response with success false.
 */
package http;

import android.os.AsyncTask;

import com.evtarix.api.MyAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Performs one request for a MyAsyncTask. params[0] is the url and params[1], when present, the
 * JSON body. The listener is read from the task when each callback runs, so a listener set before
 * connect() is the one called.
 */
public class RequestTask extends AsyncTask<String, Void, Response> {
    /**
     * When this system property is set (for example http://127.0.0.1:8765), it replaces the
     * scheme and host of every url, keeping the path and query.
     */
    private static final String SERVER_PROPERTY = "evtarix.server";
    /**
     * Milliseconds, applied separately to connecting and to reading, so each phase of a stalled
     * request gives up after 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    private final MyAsyncTask task;

    public RequestTask(MyAsyncTask task) {
        this.task = task;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AsyncEvents events = MyAsyncTask.getAsyncEvents(this.task);
        if (events != null) {
            events.onStart();
        }
    }

    @Override
    protected Response doInBackground(String... params) {
        // Starts with success false and body null, which is what every early failure returns.
        Response response = new Response();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolve(params[0])).openConnection();
            connection.setRequestMethod(MyAsyncTask.getMethod(this.task));
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept", "application/json");
            // A missing or null second parameter means no body, so the output stream is never
            // opened for such requests.
            if (params.length > 1 && params[1] != null) {
                byte[] body = params[1].getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Fixed-length mode sends a Content-Length header and streams the bytes instead of
                // buffering them. The length counts UTF-8 bytes, not characters, so é counts as 2.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    // Closing finishes the body before getResponseCode waits for the reply.
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // Example: 204 counts as success, while 304 and 404 do not.
            response.success = code >= 200 && code < 300;
            // Replies that are not 2xx are read from the error stream. It can be null when the
            // server sent no body, and read then returns null.
            response.body = read(response.success ? connection.getInputStream() : connection.getErrorStream());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            response.success = false;
        } finally {
            if (connection != null) {
                // Runs on every path. When reading fails midway, body stays null because it is
                // only assigned after read returns.
                connection.disconnect();
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        AsyncEvents events = MyAsyncTask.getAsyncEvents(this.task);
        if (events != null) {
            events.onFinish(response);
        }
    }

    /**
     * Swaps scheme and host for the server property when it is set: with
     * http://127.0.0.1:8765, https://server.example/api/keywords/all becomes
     * http://127.0.0.1:8765/api/keywords/all.
     */
    private static String resolve(String url) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        // Unset, empty or not a url (such as an unfilled build placeholder): requests go out as
        // written.
        if (server == null || !server.trim().startsWith("http")) {
            return url;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // getFile keeps the path and query but drops any fragment. A url with an empty path yields
        // just the server.
        return server + new URL(url).getFile();
    }

    private static String read(InputStream in) throws IOException {
        // No stream to read: the caller stores a null body.
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks until the end of the stream, then decodes once, so a multi-byte
            // UTF-8 character split across two chunks stays intact.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
