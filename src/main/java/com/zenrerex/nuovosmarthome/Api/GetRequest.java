/*
 * Runs an HTTP GET with OkHttp on a background thread and hands the response body to a listener on
 * the main thread. Callers pass four strings to execute: the URL, a JSON string, the "email"
 * header value and the Authorization header value. On a 403 response, the task starts a second
 * GetRequest that fetches a fresh token. That request stores the token as "Token " plus its value
 * and restarts the caller's activity, so the screen reloads with the new credential. The original
 * response body is still returned.
 */
package com.zenrerex.nuovosmarthome.Api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zenrerex.nuovosmarthome.Utills.SharedStorage;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class GetRequest extends AsyncTask<String, Void, String> {
    private final Context mContext;
    private final Activity activity;
    JSONObject jsonObject = new JSONObject();
    private GetRequest.MyAsyncTaskkGetListener mListener;
    private SharedStorage st;

    public GetRequest(Context c, Activity a) {
        mContext = c;
        activity = a;
    }

    public final void setListener(GetRequest.MyAsyncTaskkGetListener listener){
        mListener = listener;
    }

    @Override
    protected final void onPreExecute() {
        // The listener is optional; when none is set, both callbacks are skipped.
        if (mListener !=null){
            mListener.onPreExecuteConcluded();
        }
    }

    @Override
    protected final String doInBackground(String... params) {
        // Stays null if anything throws, including a missing element in params, so listeners must
        // handle a null result.
        String result = null;
        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            RequestBody.create(JSON, params[1]);
            // No method is set on the builder, so OkHttp sends a GET, which carries no body.
            Request request = new Request.Builder()
                    .url(params[0])
                    .addHeader("email",params[2])
                    .addHeader("content-type", "application/json")
                    .addHeader("Authorization", params[3])
                    .build();
            Response response = client.newCall(request).execute();
            // The token refresh runs as a separate task; the body of this 403 response is still
            // read and returned below.
            if (response.code() == 403) {
                getToken();
            }
            result = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected final void onPostExecute(String result) {
        if (mListener !=null){
            mListener.onPostExecuteConcluded(result);
        }
    }

    /**
     * Asks the service for a token for the stored "iotemail", sending the current authorization
     * header. On success it saves "Token " plus the token, then finishes the activity and restarts
     * it from its own intent with animation off. A false flag or unparsable JSON only prints a
     * stack trace.
     */
    private void getToken() {
        st = SharedStorage.getInstance();
        JSONObject jsonObject = new JSONObject();
        final String url = "https://www.iot-hub.example/api/mirror/get_auth_token/?email="+st.getStorage("iotemail");
        GetRequest aTask = new GetRequest(mContext, activity);
        aTask.setListener(new MyAsyncTaskkGetListener() {
            @Override
            public void onPreExecuteConcluded() {

            }

            @Override
            public void onPostExecuteConcluded(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        String iotToken = jsonObject.getString("token");
                        st.postStorage("iotAuthorization", "Token "+iotToken);
                        Intent intent = activity.getIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.finish();
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        aTask.execute(url, jsonObject.toString(),"",st.getStorage("iotAuthorization"));
    }

    /**
     * onPreExecuteConcluded runs before the request and onPostExecuteConcluded receives the body
     * or null; both run on the main thread.
     */
    public interface MyAsyncTaskkGetListener {
        void onPreExecuteConcluded();
        void onPostExecuteConcluded(String result);
    }
}
