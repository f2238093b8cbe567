/*
 * Base for the requests that send a JSON body. A subclass fixes the HTTP verb in its constructor
 * and registers a listener through its own typed setListener; the caller then runs execute with
 * four strings. onPreExecute and onPostExecute run on the UI thread and forward to the listener if
 * one is set, while doInBackground runs on a worker thread. The lifecycle methods are final, so a
 * subclass can only pick the verb and add listener hooks of its own.
 */
package com.zenrerex.nuovosmarthome.Api;

import android.os.AsyncTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs one HTTP request that carries a JSON body off the UI thread; PostRequest, PutRequest and
 * DeleteRequest name its method. It hands the body text, or null on any failure, to the listener
 * on the UI thread.
 */
public abstract class BodyRequest extends AsyncTask<String, Void, String> {
    /**
     * The verb is passed straight to OkHttp's Request.Builder.method.
     */
    private final String method;
    /**
     * Optional: with no listener the request still runs, but its result is dropped.
     */
    private Listener mListener;

    BodyRequest(String method) {
        this.method = method;
    }

    final void setBaseListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected final void onPreExecute() {
        if (mListener != null) {
            mListener.onPreExecuteConcluded();
        }
    }

    /**
     * params[0] is the URL, params[1] the JSON body, params[2] the "email" header and params[3]
     * the Authorization header, as GetRequest takes them.
     */
    @Override
    protected final String doInBackground(String... params) {
        String result = null;
        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // A body is always attached, DELETE included; a null URL, body or header value throws
            // inside the try, and the result stays null.
            Request request = new Request.Builder()
                    .url(params[0])
                    .method(method, RequestBody.create(JSON, params[1]))
                    .addHeader("email", params[2])
                    .addHeader("content-type", "application/json")
                    .addHeader("Authorization", params[3])
                    .build();
            // A new client is made per request, and execute blocks this worker thread until the
            // reply arrives.
            Response response = new OkHttpClient().newCall(request).execute();
            // OkHttp does not throw on error status codes, so a 4xx or 5xx reply still reaches the
            // listener as body text; only an exception, such as a network failure or a bad URL,
            // yields null.
            result = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected final void onPostExecute(String result) {
        if (mListener != null) {
            mListener.onPostExecuteConcluded(result);
        }
    }

    public interface Listener {
        void onPreExecuteConcluded();
        void onPostExecuteConcluded(String result);
    }
}
