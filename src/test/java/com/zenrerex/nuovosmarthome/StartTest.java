/*
 * Checks where SplashScreenActivity sends the user: to LoginActivity by default, and to
 * HomeActivity only when iot_login_status is stored as "true". idleFor advances the main looper's
 * clock, so the splash's delayed start runs without waiting in real time.
 */
package com.zenrerex.nuovosmarthome;

import android.os.Looper;

import com.zenrerex.nuovosmarthome.Activity.HomeActivity;
import com.zenrerex.nuovosmarthome.Activity.LoginActivity;
import com.zenrerex.nuovosmarthome.Activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    private SplashScreenActivity splash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    @Test
    public void splashRoutesToLoginAfterItsAnimations() {
        SplashScreenActivity splash = splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        nextStarted(LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedLoginStatusRoutesToHomeOnlyWhenTrue() {
        st.postStorage("iot_login_status", "true");
        splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        nextStarted(HomeActivity.class);

        // "-1", the value logout stores, leads to the login screen and is left unchanged.
        st.postStorage("iot_login_status", "-1");
        splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        nextStarted(LoginActivity.class);
        assertEquals("-1", st.getStorage("iot_login_status"));
    }
}
