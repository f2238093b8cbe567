/*
 * Fixes BodyRequest's verb to POST and gives callers a listener type of its own,
 * PostRequest.MyAsyncTaskListener, which adds nothing to BodyRequest.Listener.
 */
package com.zenrerex.nuovosmarthome.Api;

import android.app.Activity;
import android.content.Context;

/**
 * Sends params[1] as the JSON body of an HTTP POST.
 */
public class PostRequest extends BodyRequest {

    public PostRequest(Context c, Activity a) {
        super("POST");
    }

    public final void setListener(PostRequest.MyAsyncTaskListener listener) {
        setBaseListener(listener);
    }

    public interface MyAsyncTaskListener extends BodyRequest.Listener {
    }
}
