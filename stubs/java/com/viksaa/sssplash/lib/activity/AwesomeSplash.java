/*
 * Stand-in for the AwesomeSplash library's splash activity (no registry serves that library). It
 * asks the subclass for its settings before it builds its view, shows the background colour, the
 * logo at its size and the title in its colour and size, reveals the background over the reveal
 * duration (a fade in place of a circular reveal), plays the logo's and then the title's
 * daimajia technique for their durations, then calls animationsFinished().
 */
package com.viksaa.sssplash.lib.activity;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.YoYo;
import com.viksaa.sssplash.lib.model.ConfigSplash;

public abstract class AwesomeSplash extends Activity {

    public abstract void initSplash(ConfigSplash configSplash);

    public abstract void animationsFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ConfigSplash config = new ConfigSplash();
        initSplash(config);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(getResources().getColor(config.getBackgroundColor()));
        final ImageView logo = new ImageView(this);
        logo.setImageResource(config.getLogoSplash());
        logo.setVisibility(View.INVISIBLE);
        root.addView(logo, new LinearLayout.LayoutParams(config.getOriginalWidth(), config.getOriginalHeight()));
        final TextView title = new TextView(this);
        title.setText(config.getTitleSplash());
        title.setTextColor(getResources().getColor(config.getTitleTextColor()));
        title.setTextSize(config.getTitleTextSize());
        title.setVisibility(View.INVISIBLE);
        root.addView(title);
        setContentView(root);

        // The reveal flags are never read here, while the library starts its circular reveal from
        // them.
        root.setAlpha(0f);
        root.animate().alpha(1f).setDuration(config.getAnimCircularRevealDuration()).withEndAction(new Runnable() {
            @Override
            public void run() {
                logo.setVisibility(View.VISIBLE);
                YoYo.with(config.getAnimLogoSplashTechnique()).duration(config.getAnimLogoSplashDuration()).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        title.setVisibility(View.VISIBLE);
                        YoYo.with(config.getAnimTitleTechnique()).duration(config.getAnimTitleDuration()).onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                animationsFinished();
                            }
                        }).playOn(title);
                    }
                }).playOn(logo);
            }
        });
    }
}
