/*
 * Shows a full-screen light whose window brightness follows a finger dragged on a CircleLightView.
 * The window starts at the brightness read from the system setting. The first time the screen
 * opens, a looping touch animation shows the gesture, and the first finger move hides it. onCreate
 * starts loading an interstitial if none is ready, and finish shows it only when it is ready.
 */
package com.draletro.flash.activity;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.draletro.bright.purify.R;
import com.draletro.flash.analytics.AnalyticsManager;
import com.draletro.flash.base.BaseActivity;
import com.draletro.flash.util.InterstitialAdManager;
import com.draletro.flash.util.PrefUtil;
import com.draletro.flash.view.CircleLightView;

public class BrightLightActivity extends BaseActivity
{
    private CircleLightView lightView;
    private FrameLayout guideContainer;
    LottieAnimationView touchAnimView;

    private void initViews() {
        lightView = findViewById(R.id.cirView);
        guideContainer = findViewById(R.id.guideView);
        // The guide shows only while "screen_light_first" is unset or true. The flag is cleared
        // only after the whole setup succeeds, so a failed setup hides the container and tries
        // again on the next visit.
        if (PrefUtil.getBoolean(this, "screen_light_first", true)){
            try {
                touchAnimView = new LottieAnimationView(this);
                touchAnimView.setImageAssetsFolder("touch/");
                touchAnimView.setAnimation("touch.json");
                touchAnimView.loop(true);
                touchAnimView.playAnimation();
                guideContainer.removeAllViews();
                guideContainer.addView(touchAnimView);
                // addView with no params gives the view default layout params, so getLayoutParams
                // is non-null here and only its size needs changing.
                ViewGroup.LayoutParams lp = touchAnimView.getLayoutParams();
                lp.width = PrefUtil.dpToPx(this,64.0F);
                lp.height = PrefUtil.dpToPx(this,228.0F);
                touchAnimView.setLayoutParams(lp);
                guideContainer.setVisibility(View.VISIBLE);
                PrefUtil.putBoolean(this,"screen_light_first",false);
            } catch (Exception | Error e) {
                guideContainer.setVisibility(View.GONE);
            }
        }

    }

    private void setupLightControl() {
        lightView.setOnFingerMoveListener(new CircleLightView.OnFingerMoveListener()
        {
            @Override
            public void onFingerMove(float rate) {
                // Each move passes the picker's rate straight to the window and dismisses the
                // guide for good; touchAnimView is null when the guide was never created.
                setScreenBrightness(rate);
                if (touchAnimView != null){
                    touchAnimView.cancelAnimation();
                }
                guideContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFingerRelease() {
                AnalyticsManager.getInstance(BrightLightActivity.this.getApplicationContext()).trackEvent("aperture_click");
            }

        });
        // The system setting runs from 0 to 255, the window brightness from 0 to 1.
        setScreenBrightness(getSystemBrightness() / 255.0f);
        // The picker's starting position is fixed at 0.35 and is not derived from the brightness
        // applied just above.
        lightView.setCurrentVerticalRate(0.35f);
    }

    public void setScreenBrightness(float rate) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = rate;
        getWindow().setAttributes(lp);
    }

    /**
     * Reads the raw system value, 0 to 255, and falls back to 0 when it can't be read. For
     * example, a setting of 128 gives a starting window brightness of about 0.502.
     */
    public int getSystemBrightness() {
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(getContentResolver(), "screen_brightness");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    @Override
    public void finish() {
        // Shows the ad only if a load already finished; onCreate starts that load.
        if (InterstitialAdManager.isReady("YOUR_PLACEMENT_ID")) {
            InterstitialAdManager.show("YOUR_PLACEMENT_ID");
        }
        AnalyticsManager.getInstance(this).trackEvent("aperture_back_to_mainpage");
        super.finish();
        // Zero for both animations means the screen closes without a transition.
        overridePendingTransition(0, 0);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
        }
        setContentView(R.layout.fb_screen_light_layout);
        initViews();
        setupLightControl();

        if (!InterstitialAdManager.isReady("YOUR_PLACEMENT_ID")) {
            InterstitialAdManager.loadInterstitial(this, "YOUR_PLACEMENT_ID");
        }
    }
}
