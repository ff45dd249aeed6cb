/*
 * A plain mutable holder that RequestTask fills in the background and onFinish reads.
 */
package http;

/**
 * The outcome of a request. success is true only for a 2xx status; body holds the response text,
 * or null when the request failed before any text was read.
 */
public class Response {
    public boolean success;
    public String body;
}
