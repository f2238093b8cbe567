/*
 * Fixes BodyRequest's verb to DELETE and gives callers a listener type of its own,
 * DeleteRequest.MyAsyncTaskListener, which adds nothing to BodyRequest.Listener.
 */
package com.zenrerex.nuovosmarthome.Api;

import android.app.Activity;
import android.content.Context;

/**
 * Sends params[1] as the JSON body of an HTTP DELETE.
 */
public class DeleteRequest extends BodyRequest {

    public DeleteRequest(Context c, Activity a) {
        super("DELETE");
    }

    public final void setListener(DeleteRequest.MyAsyncTaskListener listener) {
        setBaseListener(listener);
    }

    public interface MyAsyncTaskListener extends BodyRequest.Listener {
    }
}
