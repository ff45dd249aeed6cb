/*
 * Four HTTP verbs. RequestTask sends whatever method string MyAsyncTask derives from them.
 */
package http;

/**
 * MyAsyncTask maps these by position (0 GET, 1 POST, 2 PUT, 3 DELETE), so the order matters.
 */
public enum RequestMethod {
    Get,
    Post,
    Put,
    Delete
}
