/*
 * Drives MainActivity under Robolectric on the flash device that AppStart sets up. Torch state is
 * read from the shadow CameraManager's camera "0", sounds from the shadow of the service's
 * SoundPool, and stored values through PrefUtil. Every test launches through the manifest's
 * launcher intent. restart destroys the current controller first, so a relaunch sees the
 * preferences the previous instance left, and tearDown destroys whichever controller was created
 * last.
 */
package com.draletro.flash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.draletro.bright.purify.R;
import com.draletro.flash.AppStart;
import com.draletro.flash.util.PrefUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        // Every test sets controller, through startOnFlashDevice or restart, before this runs.
        controller.destroy();
    }

    /**
     * The flash device must be set up before launch; startWithoutFlashFinishes shows the activity
     * finishing at once without it.
     */
    private MainActivity startOnFlashDevice() throws Exception {
        AppStart.setUpFlashDevice();
        return restart();
    }

    private MainActivity restart() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        controller = AppStart.launch();
        return (MainActivity) controller.get();
    }

    private static boolean torchOn() {
        CameraManager cameraManager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        return shadowOf(cameraManager).getTorchMode("0");
    }

    private static ShadowSoundPool sounds(MainActivity activity) {
        // LocalBinder is an inner class of ScrollService, so the service is reachable from the
        // binder as its this$0 field. The shadow of the service's SoundPool records which
        // resources were played.
        Object binder = ReflectionHelpers.getField(activity, "scrollBinder");
        Object service = ReflectionHelpers.getField(binder, "this$0");
        return shadowOf((SoundPool) ReflectionHelpers.getField(service, "soundPool"));
    }

    private static int backgroundSkin(Activity activity) {
        // Skins are compared by the resource id the background drawable was created from, which
        // the shadow drawable records.
        return shadowOf(activity.findViewById(R.id.linSkin).getBackground()).getCreatedFromResId();
    }

    private static void touch(View view, int action, float x) {
        // Touches land at mid-height, so only x matters to the picker.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2.0f, 0));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Advances the main looper 200 ms, so work the click posts within that time has run before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void startTurnsTorchOnShowsSavedSkinAndResetsDailyCounters() throws Exception {
        // A past last_day makes the start see a new day. The test then expects last_day to become
        // today and both counters to be reset to 0.
        PrefUtil.putString(RuntimeEnvironment.getApplication(), "last_day", "2000-01-01");
        PrefUtil.putInt(RuntimeEnvironment.getApplication(), "splash_times", 3);
        PrefUtil.putInt(RuntimeEnvironment.getApplication(), "preview_times", 2);
        MainActivity activity = startOnFlashDevice();

        assertTrue(torchOn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivLightOn).getVisibility());
        // With no saved skin, the background is the first skin.
        assertEquals(R.drawable.skin_1, backgroundSkin(activity));
        assertEquals(PrefUtil.getToday(), PrefUtil.getString(activity, "last_day", ""));
        assertEquals(0, PrefUtil.getInt(activity, "splash_times"));
        assertEquals(0, PrefUtil.getInt(activity, "preview_times"));
    }

    @Test
    public void startWithoutFlashFinishes() throws Exception {
        // Without setUpFlashDevice there is no flash feature or camera, and the activity must
        // finish itself.
        assertTrue(restart().isFinishing());
    }

    @Test
    public void tapsTurnTorchOffAndOnWithTheirSounds() throws Exception {
        MainActivity activity = startOnFlashDevice();

        click(activity, R.id.ivLightOn);
        assertFalse(torchOn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivLightOff).getVisibility());
        assertTrue(sounds(activity).wasResourcePlayed(R.raw.light_off));

        click(activity, R.id.ivLightOff);
        assertTrue(torchOn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivLightOn).getVisibility());
        assertTrue(sounds(activity).wasResourcePlayed(R.raw.light_on));
    }

    @Test
    public void pickerStrobesTorchTicksAndTapStopsStrobe() throws Exception {
        MainActivity activity = startOnFlashDevice();
        View picker = activity.findViewById(R.id.sspModePicker);
        float centre = picker.getWidth() / 2.0f;
        // One item is a fifth of the width, matching the picker's five visible items.
        float item = picker.getWidth() / 5.0f;
        // "5", two items left of the starting "0": strobe every 200 ms.
        touch(picker, MotionEvent.ACTION_DOWN, centre);
        // Dragging right by two item widths puts the item two positions before the starting one
        // under the centre; crossing item boundaries should play the tick sound.
        touch(picker, MotionEvent.ACTION_MOVE, centre + 2 * item);
        touch(picker, MotionEvent.ACTION_UP, centre + 2 * item);
        assertTrue(sounds(activity).wasResourcePlayed(R.raw.scroll_tick));

        boolean sawOff = false;
        long end = System.currentTimeMillis() + 1000;
        // The loop never idles the main looper, so the strobe must switch the torch from another
        // thread within one real second.
        while (!sawOff && System.currentTimeMillis() < end) {
            sawOff = !torchOn();
        }
        assertTrue(sawOff);
        // Tapping the "on" image while a strobe has the torch off stops the strobe too.
        click(activity, R.id.ivLightOn);
        end = System.currentTimeMillis() + 500;
        // For half a real second the torch must stay off; any strobe still running would turn it
        // back on and fail this.
        while (System.currentTimeMillis() < end) {
            assertFalse(torchOn());
        }
    }

    @Test
    public void skinChosenInPopupIsBackgroundAndKeptForNextStart() throws Exception {
        MainActivity activity = startOnFlashDevice();
        click(activity, R.id.ivSkin);
        // The popup is found as the shadow application's latest popup window, and its content view
        // is the RecyclerView of skins.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView skins = (RecyclerView) popup.getContentView();
        // There is one tile for each of the four entries in SkinManager.SKINS.
        assertEquals(4, skins.getAdapter().getItemCount());

        // Position 2 is skin_3. The click must close the popup and apply that skin as the
        // background.
        skins.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertFalse(popup.isShowing());
        assertEquals(R.drawable.skin_3, backgroundSkin(activity));
        // restart destroys and relaunches the activity, so the skin here comes from the saved
        // preference.
        assertEquals(R.drawable.skin_3, backgroundSkin(restart()));
    }

    @Test
    public void menuButtonShowsAndHidesMiniButtons() throws Exception {
        MainActivity activity = startOnFlashDevice();
        click(activity, R.id.fabFlashLight);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.miniFab01).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.miniFab02).getVisibility());

        click(activity, R.id.fabFlashLight);
        assertEquals(View.GONE, activity.findViewById(R.id.miniFab01).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.miniFab02).getVisibility());
    }

    @Test
    public void settingsSwitchDecidesTorchAtNextStart() throws Exception {
        MainActivity activity = startOnFlashDevice();
        click(activity, R.id.fabFlashLight);
        click(activity, R.id.miniFab01);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // The switch starts checked because nothing has been saved yet and the preference defaults
        // to true.
        Switch autoOpen = Robolectric.buildActivity(SettingsActivity.class, next).setup().get().findViewById(R.id.swAutoOpen);
        assertTrue(autoOpen.isChecked());

        // performClick toggles the switch and its listener saves the preference, so the relaunch
        // must leave the torch off. The second click turns auto-open back on.
        autoOpen.performClick();
        restart();
        assertFalse(torchOn());
        autoOpen.performClick();
        restart();
        assertTrue(torchOn());
    }

    @Test
    public void backFinishesAndCountsFinishTimes() throws Exception {
        MainActivity activity = startOnFlashDevice();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // getInt reads a missing key as 0, so one back press stores 1.
        assertEquals(1, PrefUtil.getInt(activity, "finish_times"));
    }

    @Test
    public void beforeAndroid6TorchLightsThroughLegacyCameraPreview() throws Exception {
        // Forcing SDK_INT to 22 sends the activity down its pre-Android-6 path through
        // android.hardware.Camera. The CAMERA permission is granted before the start.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = startOnFlashDevice();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        // On that path, the torch is lit through flash mode "torch" on a running preview, read
        // from the activity's private camera field.
        assertEquals("torch", camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());

        click(activity, R.id.ivLightOn);
        // Tapping the on image switches the flash mode to "off".
        assertEquals("off", camera.getParameters().getFlashMode());
    }
}
