/*
 * Describes one HTTP request, made of a URL, a method name, an optional body model and an event
 * listener, and runs it through a RequestTask that is given this object. Settings come from the
 * constructors or setters, and connect() then starts the task. Each connect cancels any request
 * still held, so one instance keeps at most one request at a time, and cancel() stops that
 * request.
 */
package com.evtarix.api;

import com.google.gson.Gson;

import http.AsyncEvents;
import http.RequestMethod;
import http.RequestTask;

public class MyAsyncTask {
    private RequestTask customRequest;
    private AsyncEvents asyncEvents;
    private String method;
    private String url;
    private Object dataModel;
    private Gson gson;

    public MyAsyncTask(String url) {
        this.method = "GET";
        this.gson = new Gson();
        this.url = url;
    }

    public MyAsyncTask(String url, Object model) {
        this.method = "GET";
        this.gson = new Gson();
        this.url = url;
        this.dataModel = model;
    }

    public MyAsyncTask(String url, Object model, String method) {
        // GET is set first as the default and then replaced by the given method name.
        this.method = "GET";
        this.gson = new Gson();
        this.method = method;
        this.dataModel = model;
        this.url = url;
    }

    public MyAsyncTask(String url, Object model, String method, AsyncEvents asyncEvents) {
        this.method = "GET";
        this.gson = new Gson();
        this.asyncEvents = asyncEvents;
        this.dataModel = model;
        this.method = method;
        this.url = url;
    }

    public MyAsyncTask(String url, Object model, AsyncEvents asyncEvents) {
        this.method = "GET";
        this.gson = new Gson();
        this.asyncEvents = asyncEvents;
        this.dataModel = model;
        this.url = url;
    }

    /**
     * Static accessors for the private method and listener fields, taking the instance as an
     * argument.
     */
    public static String getMethod(MyAsyncTask asyncTask) {
        return asyncTask.method;
    }

    public static AsyncEvents getAsyncEvents(MyAsyncTask asyncTask) {
        return asyncTask.asyncEvents;
    }

    public void cancel() {
        RequestTask task = this.customRequest;
        if (task != null) {
            task.cancel(true);
        }
    }

    public void connect() {
        RequestTask existingTask = this.customRequest;
        if (existingTask != null) {
            existingTask.cancel(true);
        }
        this.customRequest = new RequestTask(this);
        // The URL is always the first task parameter. When a model is set, it is serialized to
        // JSON with Gson and passed as the second.
        if (this.dataModel != null) {
            this.customRequest.execute(new String[]{this.url, this.gson.toJson(this.dataModel)});
        } else {
            this.customRequest.execute(new String[]{this.url});
        }
    }

    /**
     * Takes effect on the next connect(), not on a request already running.
     */
    public void setDataModel(Object model) {
        this.dataModel = model;
    }

    public void setEventListener(AsyncEvents listener) {
        this.asyncEvents = listener;
    }

    public void setRequestMethod(RequestMethod method) {
        // Maps by ordinal: 0 gives GET, 1 POST, 2 PUT and 3 DELETE, and any other ordinal falls
        // back to GET. Reordering the RequestMethod constants would change this mapping.
        int ordinal = method.ordinal();
        if (ordinal == 0) {
            this.method = "GET";
        } else if (ordinal == 1) {
            this.method = "POST";
        } else if (ordinal == 2) {
            this.method = "PUT";
        } else if (ordinal != 3) {
            this.method = "GET";
        } else {
            this.method = "DELETE";
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
