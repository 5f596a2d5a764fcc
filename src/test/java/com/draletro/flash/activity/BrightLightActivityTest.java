/*
 * Checks the screen-light path end to end under Robolectric. It goes from the main screen's menu
 * to BrightLightActivity, then checks the starting brightness taken from the system setting, the
 * first-visit guide animation, and circle drags setting the window brightness with clamping at
 * both ends. It also checks that back closes only the light screen and that a later visit no
 * longer shows the guide.
 */
package com.draletro.flash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.draletro.bright.purify.R;
import com.draletro.flash.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrightLightActivityTest
{
    /**
     * Sends a down, a move and an up at the same y, so the circle's move handling sets the rate
     * and its release callback runs. It then returns the window brightness that results.
     */
    private static float dragTo(Activity activity, float y) {
        View circle = activity.findViewById(R.id.cirView);
        circle.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, y, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, y, 0));
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void secondMiniButtonOpensScreenLightWhoseCircleSetsBrightness() throws Exception {
        AppStart.setUpFlashDevice();
        Activity main = AppStart.launch().get();
        main.findViewById(R.id.fabFlashLight).performClick();
        main.findViewById(R.id.miniFab02).performClick();
        CameraManager cameraManager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // Opening the screen light must leave the camera torch off.
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BrightLightActivity.class.getName(), next.getComponent().getClassName());

        // 102 on the system's 0–255 brightness scale is 0.4, which the new screen must take as its
        // starting window brightness.
        Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        // Robolectric records started activities instead of launching them, so the light screen is
        // built here from the intent the main screen fired.
        Activity light = Robolectric.buildActivity(BrightLightActivity.class, next).setup().get();
        assertEquals(0.4f, light.getWindow().getAttributes().screenBrightness, 0.01f);
        FrameLayout guide = light.findViewById(R.id.guideView);
        assertEquals(View.VISIBLE, guide.getVisibility());
        LottieAnimationView touchAnim = (LottieAnimationView) guide.getChildAt(0);
        // Polls up to 100 times, 20 ms apart, idling the main looper each time so the animation's
        // composition can be delivered before the assertion.
        for (int i = 0; i < 100 && touchAnim.getComposition() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(touchAnim.getComposition());

        int height = light.findViewById(R.id.cirView).getHeight();
        // Half the view height maps to rate 0.5 whatever the radius, since (h/2 - r) / (h - 2r) =
        // 0.5. This first drag must also hide the guide.
        assertEquals(0.5f, dragTo(light, height / 2.0f), 0.01f);
        assertEquals(View.GONE, guide.getVisibility());
        // -50 lies above the top and height + 50 below the bottom, so the clamp gives exactly 1
        // and 0, which is why the tolerance is zero.
        assertEquals(1.0f, dragTo(light, -50), 0.0f);
        assertEquals(0.0f, dragTo(light, height + 50), 0.0f);

        light.onBackPressed();
        assertTrue(light.isFinishing());
        // Back finishes only the light screen; the main screen stays open underneath.
        assertFalse(main.isFinishing());
        // A fresh instance built from the same intent must keep the guide hidden, so the
        // first-visit state outlives the previous activity.
        Activity secondVisit = Robolectric.buildActivity(BrightLightActivity.class, next).setup().get();
        assertEquals(View.GONE, secondVisit.findViewById(R.id.guideView).getVisibility());
    }
}
