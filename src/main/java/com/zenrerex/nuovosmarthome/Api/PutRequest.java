/*
 * Fixes the verb to PUT and keeps a typed copy of the listener, so that onCancelled, which
 * BodyRequest does not forward, can reach the caller.
 */
package com.zenrerex.nuovosmarthome.Api;

import android.app.Activity;
import android.content.Context;

/**
 * Sends params[1] as the JSON body of an HTTP PUT. The listener also hears of a cancelled task.
 */
public class PutRequest extends BodyRequest {
    /**
     * This is the same object handed to setBaseListener; it is kept here because the base field is
     * private and typed only as BodyRequest.Listener.
     */
    private PutRequest.MyAsyncTaskListener mListener;

    public PutRequest(Context c, Activity a) {
        super("PUT");
    }

    public final void setListener(PutRequest.MyAsyncTaskListener listener) {
        mListener = listener;
        setBaseListener(listener);
    }

    @Override
    protected void onCancelled() {
        if (mListener != null) {
            mListener.onCancelled();
        }
    }

    public interface MyAsyncTaskListener extends BodyRequest.Listener {
        void onCancelled();
    }
}
