package com.zenrerex.nuovosmarthome.Activity;

import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

import com.daimajia.androidanimations.library.Techniques;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.viksaa.sssplash.lib.activity.AwesomeSplash;
import com.viksaa.sssplash.lib.model.ConfigSplash;

/**
 * Entry screen. It sets up SharedStorage, then routes to Home or Login based on the stored login
 * status.
 */
public class SplashScreenActivity extends AwesomeSplash
{
    private SharedStorage st;
    @Override
    public void initSplash(ConfigSplash configSplash) {


        //Remove Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Makes Full Screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // SignUpActivity and TestCamera call getInstance() without init, so they depend on this
        // setup running first.
        SharedStorage sharedStorage = new SharedStorage(getApplicationContext());
        sharedStorage.init(getApplicationContext());
        st =SharedStorage.getInstance();
        //Customize Circular Reveal
        configSplash.setBackgroundColor(android.R.color.black); //any color you want form colors.xml
        configSplash.setAnimCircularRevealDuration(500); //int ms
        // reveal direction flags
        configSplash.setRevealFlagX(4);
        configSplash.setRevealFlagY(2);

        //Customize Logo
        configSplash.setLogoSplash(R.drawable.smarthomelogo); //or any other drawable
        configSplash.setOriginalHeight(400); //in relation to your small logo
        configSplash.setOriginalWidth(400); //in relation to your small logo
        configSplash.setAnimLogoSplashDuration(500); //int ms
        configSplash.setAnimLogoSplashTechnique(Techniques.Bounce); //choose one form Techniques (ref: https://github.com/daimajia/AndroidViewAnimations)

        //Customize Title
        configSplash.setTitleSplash("Parot");
        configSplash.setTitleTextColor(android.R.color.white);
        configSplash.setTitleTextSize(30f); //float value
        configSplash.setAnimTitleDuration(500);
        configSplash.setAnimTitleTechnique(Techniques.FlipInX);
    }

    @Override
    public void animationsFinished() {
        // Only the exact string "true" opens Home; every other value goes to Login. The stored
        // value must be non-null because equals is called on it.
        if (st.getStorage("iot_login_status").equals("true")) {
            Intent intent = new Intent(SplashScreenActivity.this,HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(SplashScreenActivity.this,LoginActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Back is ignored so the splash cannot be left before routing finishes.
     */
    @Override
    public void onBackPressed() {
    }
}
