/*
 * Base for Robolectric tests that drive the real activities against a local HTTP backend. startApp
 * gives each test fresh backend data and a new SharedStorage, set up as the app expects it. The
 * helpers open screens, follow the intents the app started, click and type, and then wait in
 * settle until the app's AsyncTask requests have been answered and handled on the main thread.
 * Requests are read back as MockWebServer RecordedRequests, and dialogs through ShadowDialog.
 * Since open and click end with settle, an assertion made after them sees the finished state.
 */
package com.zenrerex.nuovosmarthome;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.backend.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the backend stand-in: each test starts from its seed data, with storage set
 * up as the splash screen sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected Application app;
    protected SharedStorage st;

    @Before
    public void startApp() {
        // reset restores the backend's starting data, so a test never sees changes that an earlier
        // test made.
        backend = Backend.start();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // The new SharedStorage becomes the static instance that app code reaches through
        // getInstance, and init must run before the app reads from it.
        st = new SharedStorage(app);
        st.init(app);
    }

    /** Stores the stand-in's user as logged in, as LoginActivity does. */
    protected void logIn() {
        st.postStorage("iot_login_status", "true");
        // The token is issued by the backend for its own user, so authenticated calls pass; it is
        // stored with the "Token " prefix, and ApplianceTest expects the Authorization header to
        // equal it exactly.
        st.postStorage("iotAuthorization", "Token " + backend.issueToken(Backend.USER_EMAIL));
        st.postStorage("iotemail", Backend.USER_EMAIL);
        st.postStorage("name", Backend.USER_NAME);
        st.postStorage("hub_id", Backend.HUB_ID);
    }

    protected void goOffline() {
        // With no active network, app code that asks ConnectivityManager for the network finds
        // none.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume; settle then lets any requests
        // fired on start-up finish before the test looks.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen the app started last, which must be of this class. */
    protected <T extends Activity> T openNext(Class<T> screen) {
        // The started intent is reused with its extras, so the screen opens as the app would have
        // opened it.
        return open(screen, nextStarted(screen));
    }

    /** The next screen of the app that was started (system screens skipped), or null. */
    protected Intent nextScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Intents without a component, such as implicit ones meant for system screens, are
        // skipped.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    protected Intent nextStarted(Class<?> screen) {
        Intent intent = nextScreen();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets the main thread run until the app's requests (AsyncTasks) have been answered and handled. */
    protected void settle() {
        // The HTTP calls run on AsyncTask's pool, so its active count and queue show whether any
        // request is still in flight; the cast assumes that pool is a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int count = -1;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        // The loop stops once the request count has stayed the same for more than 400 ms with the
        // pool idle, or after 10 s in any case; a reply that triggers a second request raises the
        // count and restarts the 400 ms window.
        while (System.currentTimeMillis() < end) {
            // Runs queued main-thread work, including onPostExecute of finished tasks, and that
            // work may start new requests.
            shadowOf(Looper.getMainLooper()).idle();
            int now = backend.requests().size();
            if (now != count) {
                count = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                break;
            }
            sleep(20);
        }
        // One last idle handles work posted by a task that finished during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(View view) {
        view.performClick();
        settle();
    }

    /** The last request whose path holds this text. */
    protected RecordedRequest request(String path) {
        List<RecordedRequest> requests = backend.requests();
        // The search runs from the end, so when one path is requested several times the latest
        // request is returned.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).getPath().contains(path)) {
                return requests.get(i);
            }
        }
        fail("no request to " + path);
        return null;
    }

    protected boolean requested(String path) {
        for (RecordedRequest r : backend.requests()) {
            if (r.getPath().contains(path)) {
                return true;
            }
        }
        return false;
    }

    protected static JSONObject body(RecordedRequest request) throws Exception {
        // Reading a clone leaves the recorded buffer whole, so the same request can be read more
        // than once.
        return new JSONObject(request.getBody().clone().readUtf8());
    }

    protected String token() {
        return st.getStorage("iotAuthorization");
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest animated (Nifty) dialog. */
    protected static String niftyMessage() {
        // The message and buttons live in the Nifty library's layout, so its own resource ids are
        // used.
        return text(dialog().findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.message));
    }

    protected static void niftyOk() {
        // button1 of the library's layout is the button these tests press to dismiss the message.
        dialog().findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button1).performClick();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The text is set directly, and nothing settles afterwards.
     */
    protected static void type(View view, String text) {
        ((TextView) view).setText(text);
    }

    /** The first shown view under root that shows this text. */
    protected static View find(View root, String text) {
        // Views that are invisible or gone, and everything under them, are skipped.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only the whole text counts as a match, not part of it.
        if (root instanceof TextView && text.equals(text(root))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a direct child of the list) that shows this text. */
    protected static View row(ViewGroup list, String text) {
        // Only the children the list has created are searched, so a row that was never laid out
        // cannot be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        fail("no row shows " + text);
        return null;
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
