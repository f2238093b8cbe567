/*
 * Stand-in for the Android device the app runs on: Robolectric is the host. The README's run
 * command runs this class (mvn test -Dtest=AppRunner): it starts the backend stand-in, launches
 * the manifest's launcher activity as Android would, lets each screen open the next one until the
 * app settles, and prints every screen that opened with its visible texts. With -DloggedIn=true the
 * stand-in's user is stored as logged in first, so the splash opens Home.
 */
package com.zenrerex.nuovosmarthome.backend;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrerex.nuovosmarthome.Utills.SharedStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Backend backend = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("loggedIn")) {
            SharedStorage st = new SharedStorage(app);
            st.init(app);
            st.postStorage("iot_login_status", "true");
            st.postStorage("iotAuthorization", "Token " + backend.issueToken(Backend.USER_EMAIL));
            st.postStorage("iotemail", Backend.USER_EMAIL);
            st.postStorage("name", Backend.USER_NAME);
            st.postStorage("hub_id", Backend.HUB_ID);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Unlike Android, which pauses and stops the previous activity when a new one starts,
            // this loop only builds the next one. Earlier activities stay resumed as setup() left
            // them.
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = null;
            // Android runs the screen until it starts another one or nothing changes for a while.
            for (int quiet = 0; quiet < 30 && intent == null; quiet++) {
                // Each screen gets at most 30 rounds of 100 ms of looper time, about three
                // seconds, whereas a device keeps running it with no such limit.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(100);
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    intent = null; // a system screen, such as the permission request
                }
            }
            System.out.println("== " + activity.getClass().getSimpleName());
            List<String> texts = new ArrayList<>();
            visibleTexts(activity.getWindow().getDecorView(), texts);
            for (String text : texts) {
                System.out.println("   " + text);
            }
        }
    }

    private static void visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                texts.add(textView.getText().toString());
            } else if (textView.getHint() != null) {
                texts.add("(" + textView.getHint() + ")");
            }
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            texts.add("[" + view.getContentDescription() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
