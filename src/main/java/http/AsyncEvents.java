/*
 * The callback pair for one request. RequestTask skips both calls when the task has no listener.
 */
package http;

/**
 * Listens to one RequestTask: onStart runs on the UI thread before the request, onFinish on the UI
 * thread after it, with the outcome.
 */
public interface AsyncEvents {
    void onStart();

    void onFinish(Response response);
}
