/*
 * Runs the flashlight's main screen: a scroll picker picks steady, blinking at a set interval or
 * an SOS pattern, and tapping the off icon starts a BlinkThread. That thread drives setTorch
 * according to the volatile mode, interval and torch fields it shares with the UI thread. setTorch
 * uses the camera2 torch from API 23 (flashMode 1) and the legacy Camera's torch mode with a
 * running preview below that (flashMode 2). The screen also starts and binds ScrollService and
 * sends it a sound index on each tap and scroll. A floating button opens a two-button menu that
 * leads to the settings or the screen light, and a popup list changes the background skin.
 */
package com.draletro.flash.activity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.draletro.bright.purify.R;
import com.draletro.flash.adapter.SkinAdapter;
import com.draletro.flash.analytics.AnalyticsManager;
import com.draletro.flash.base.BaseAppCompatActivity;
import com.draletro.flash.config.SkinManager;
import com.draletro.flash.rating.RatingDialog;
import com.draletro.flash.service.ScrollService;
import com.draletro.flash.util.PrefUtil;
import com.draletro.flash.view.ScrollPickerBase;
import com.draletro.flash.view.StringScrollPicker;
import com.tools.permission.PermissionHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseAppCompatActivity implements View.OnClickListener
{
    private ScrollServiceConnection serviceConnection;
    private ScrollService.LocalBinder scrollBinder;
    private PopupWindow skinPopup;
    private RecyclerView skinRecycler;
    private View popupView;
    private SkinAdapter skinAdapter;
    /**
     * Set once in onCreate: 1 selects the camera2 torch on API 23 and above, 2 selects the legacy
     * Camera; any other value makes setTorch switch nothing.
     */
    private int flashMode;
    private AnimatorSet expandAnimLeft;
    private AnimatorSet expandAnimRight;
    private FloatingActionButton miniFabOne;
    private FloatingActionButton miniFabTwo;
    private StringScrollPicker modePicker;
    private LinearLayout flashView;
    private FloatingActionButton flashFab;
    private ImageView lightOffView;
    private ImageView lightOnView;
    private LinearLayout skinLayout;
    private Camera camera;
    private CameraManager cameraManager;
    private Camera.Parameters cameraParams;
    private BlinkThread blinkThread;
    private String cameraId = null;
    private boolean hasFlash = false;
    /**
     * These four fields are read and written by both the UI thread and BlinkThread, hence
     * volatile. blinkMode is 1 for steady, 2 for on/off toggling at blinkInterval, and 3 for the
     * SOS pattern.
     */
    private volatile boolean torchOn = false;
    private volatile boolean blinking = false;
    private volatile int blinkInterval = 100;
    private volatile int blinkMode = 1;
    /**
     * Milliseconds of each lit phase in the SOS mode: three short, three long, three short; the
     * dark phases between them come from BlinkThread.
     */
    private int[] blinkPattern = {300, 300, 300, 600, 600, 600, 300, 300, 300};
    /**
     * Limits the rating dialog to one showing per activity instance.
     */
    private boolean rateShown = false;
    private boolean miniMenuOpen = false;

    /**
     * Re-enables a switch icon after the 200 ms delay posted by onClick, so a quick double tap
     * can't toggle twice; message 1 enables the on icon and message 0 the off icon.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                MainActivity.this.lightOnView.setEnabled(true);
                return;
            case 0:
                MainActivity.this.lightOffView.setEnabled(true);
                return;
            default:
                return;
            }
        }
    };

    private void setupSkinList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
        skinRecycler.setLayoutManager(layoutManager);
        // Picking a skin stores its id as the current skin, applies that same id as the background
        // resource, and closes the popup.
        skinAdapter = new SkinAdapter(new SkinAdapter.SkinSelectListener() {
            @Override
            public void onSkinSelected(int id) {
                SkinManager.setCurrentSkin(MainActivity.this, id);
                MainActivity.this.skinLayout.setBackgroundResource(id);

                MainActivity.this.skinPopup.dismiss();
            }
        });
        skinRecycler.setAdapter(skinAdapter);
    }

    /**
     * Called from both the UI thread and BlinkThread. Errors from the hardware are swallowed, so a
     * failed switch leaves the light unchanged while torchOn still follows the request.
     */
    private void setTorch(boolean enabled) {
     switch (flashMode)
      {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        cameraManager.setTorchMode(this.cameraId, enabled);
                    } catch (Exception e) {
                    }
                }
                break;
            case 2:
                // On the legacy path the camera is opened lazily here; without the permission it
                // only requests it, so camera stays null and the else branch below resets the
                // state.
                if (ActivityCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                } else if (this.camera == null) {
                    openCamera();
                }
                if (this.camera != null) {
                    try
                    {
                        this.cameraParams.setFlashMode(enabled ? "torch" : "off");
                        this.camera.setParameters(this.cameraParams);
                        // The legacy torch lights only while the preview runs.
                        if (enabled) {
                            this.camera.startPreview();
                        } else {
                            this.camera.stopPreview();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Clearing blinking ends BlinkThread's loop after its current sleep, and
                    // returning early keeps torchOn false.
                    this.blinking = false;
                    this.torchOn = false;
                    // BlinkThread calls this too, and views change only on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.lightOnView.setVisibility(View.GONE);
                            MainActivity.this.lightOffView.setVisibility(View.VISIBLE);
                            MainActivity.this.lightOffView.setEnabled(true);
                        }
                    });
                    return;
                }
                break;
            default:
                break;
        }

        // torchOn records the requested state even when the hardware call failed or was skipped,
        // unless no camera could be opened.
        this.torchOn = enabled;
    }

    /**
     * Centres the content horizontally over the parent and puts its bottom edge at the parent's
     * top edge. measure(0, 0) measures unbounded, at wrap size. For example, a parent at (100,
     * 800) that is 60 wide and content 200 wide and 150 high give (30, 650).
     */
    public static int[] calculatePopupOffset(View parentView, View contentView) {
        int[] position = new int[2];
        int[] parentTopLeft = new int[2];
        parentView.getLocationOnScreen(parentTopLeft);
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        position[0] = parentTopLeft[0] - contentView.getMeasuredWidth() / 2 + parentView.getMeasuredWidth() / 2;
        position[1] = parentTopLeft[1] - popupHeight;
        return position;
    }

    /**
     * Loads the same animator resource twice so that each mini button gets its own AnimatorSet,
     * since each set is retargeted and started separately.
     */
    @SuppressLint({"ResourceType"})
    private void loadAnimators() {
        expandAnimLeft = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.anim.translate);
        expandAnimRight = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.anim.translate);
    }

    private void requestCameraPermission() {
        // Asks only on API 21 to 23 inclusive; other versions make no request here.
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            List<String> permissions = new ArrayList<>();
            permissions.add("android.permission.CAMERA");
            PermissionHelper.requestPermissions(this, permissions, true);
        }
    }

    /**
     * Returns the first back-facing camera that reports a flash, or null when none does or the
     * list can't be read. With a null id, setTorch's camera2 call throws and is ignored.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private String findFlashCameraId() {
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            for (String id : cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Both characteristics may be null, so they are checked before unboxing.
                if (flashAvailable != null && flashAvailable && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean hasFlashFeature() {
        boolean hasFlash = false;
        try {
            hasFlash = getPackageManager().hasSystemFeature("android.hardware.camera.flash");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasFlash;
    }

    private void initViews() {
        flashView = findViewById(R.id.flFlashView);
        modePicker = findViewById(R.id.sspModePicker);
        lightOffView = findViewById(R.id.ivLightOff);
        lightOnView = findViewById(R.id.ivLightOn);
        skinLayout = findViewById(R.id.linSkin);
        findViewById(R.id.ivSkin).setOnClickListener(this);

        // The picker's positions map to modes in onSelected: 2 is SOS, 3 is steady, and the others
        // blink at an interval.
        List<CharSequence> scrollDatas = new ArrayList<>();
        scrollDatas.add(Html.fromHtml("4<br/>|"));
        scrollDatas.add(Html.fromHtml("5<br/>|"));
        scrollDatas.add(Html.fromHtml("SOS<br/>|"));
        scrollDatas.add(Html.fromHtml("0<br/>|"));
        scrollDatas.add(Html.fromHtml("1<br/>|"));
        scrollDatas.add(Html.fromHtml("2<br/>|"));
        scrollDatas.add(Html.fromHtml("3<br/>|"));
        modePicker.setData(scrollDatas);
        modePicker.setOnSelectedListener(new ScrollPickerBase.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerBase scrollPicker, int selectionPosition) {
                AnalyticsManager.getInstance(MainActivity.this.getApplicationContext()).trackEvent("change_blink_mode");
                // For each blinking entry the interval is 1000 ms divided by the number in its
                // label, e.g. position 0, labelled 4, gives 250 ms. The picker's positions 0 to 6
                // are all handled, so the default case returns without a change.
                int interval;
                if (selectionPosition == 3) {
                    MainActivity.this.blinkMode = 1;
                } else if (selectionPosition == 2) {
                    MainActivity.this.blinkMode = 3;
                } else {
                    MainActivity.this.blinkMode = 2;
                    switch (selectionPosition) {
                        case 0:
                            interval = 250;
                            break;
                        case 1:
                            interval = 200;
                            break;
                        case 4:
                            interval = 1000;
                            break;
                        case 5:
                            interval = 500;
                            break;
                        case 6:
                            interval = 333;
                            break;
                        default:
                            return;
                    }

                    MainActivity.this.blinkInterval = interval;
                }
            }
        });

        // Every scroll step tells the service to select sound index 2.
        modePicker.setOnScrollListener(new ScrollPickerBase.OnScrollListener(){

            @Override
            public void onScroll() {
                MainActivity.this.setScrollPosition(2);
            }
        });

        lightOnView.setOnClickListener(MainActivity.this);
        lightOffView.setOnClickListener(MainActivity.this);
        // Starts in the off state, with only the off icon shown and tappable.
        lightOnView.setVisibility(View.GONE);
        lightOffView.setVisibility(View.VISIBLE);
        lightOnView.setEnabled(false);
        lightOffView.setEnabled(true);
        flashFab = findViewById(R.id.fabFlashLight);
        flashFab.setOnClickListener(MainActivity.this);
        miniFabOne = findViewById(R.id.miniFab01);
        miniFabTwo = findViewById(R.id.miniFab02);
        miniFabOne.setOnClickListener(MainActivity.this);
        miniFabTwo.setOnClickListener(MainActivity.this);
    }

    private void openScreenLight() {
        resetLightState();
        startActivity(new Intent(this, BrightLightActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openSettings() {
        resetLightState();
        startActivity(new Intent(this, SettingsActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void resetLightState() {
        lightOnView.setVisibility(View.GONE);
        lightOffView.setVisibility(View.VISIBLE);
        lightOffView.setEnabled(true);
        turnOffTorch();
    }

    /**
     * finish() only schedules the close, so the rest of this method still runs when there is no
     * flash.
     */
    private void initData() {
        hasFlash = hasFlashFeature();
        if (!hasFlash) {
            finish();
        }
        skinLayout.setBackgroundResource(SkinManager.getCurrentSkin(this));
        // The daily counters reset whenever the stored day differs from today, including on first
        // run when nothing is stored and the default "" is used.
        String lastDay = PrefUtil.getString(getApplicationContext(), "last_day", "");
        if (!lastDay.equals(PrefUtil.getToday())) {
            PrefUtil.putInt(getApplicationContext(), "splash_times", 0);
            PrefUtil.putInt(getApplicationContext(), "preview_times", 0);
            PrefUtil.putString(getApplicationContext(), "last_day", PrefUtil.getToday());
        }
    }

    private void closeMiniMenu() {
        rotateFabClose();
        miniFabOne.setVisibility(View.GONE);
        miniFabTwo.setVisibility(View.GONE);
        miniMenuOpen = false;
    }

    /**
     * Returns the full display width including system bars, taken from the real metrics. Below API
     * 17 it calls the same method by reflection and returns 0 if that fails.
     */
    public int getScreenWidth(Context context) {
        int widthPixels = 0;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(realDisplayMetrics);
            widthPixels = realDisplayMetrics.widthPixels;
        } else {
            try {
                Method getRealMetrics = Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class);
                getRealMetrics.invoke(display, realDisplayMetrics);
                widthPixels = realDisplayMetrics.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return widthPixels;
    }

    /**
     * scrollBinder is set only once the service connects, so this needs onServiceConnected to have
     * run first.
     */
    public void setScrollPosition(int whichSound) {
        scrollBinder.selectSound(whichSound);
    }

    /**
     * Counts every finish in preferences; onBackPressed uses the count to space out the rating
     * prompt.
     */
    public void finish() {
        PrefUtil.putInt(this, "finish_times", PrefUtil.getInt(this, "finish_times") + 1);
        super.finish();
    }

    /**
     * Any failure, such as a missing permission or a camera already in use, leaves camera null,
     * and setTorch then handles the null.
     */
    public void openCamera() {
        try {
            camera = Camera.open();
            cameraParams = camera.getParameters();
        } catch (Exception e) {
        }
    }

    /**
     * Opening shows both mini buttons, rotates the main button and plays the expand animators;
     * closing only hides the buttons and rotates back.
     */
    public void toggleMiniMenu() {
        this.miniMenuOpen = !this.miniMenuOpen;
        if (this.miniMenuOpen) {
            miniFabOne.setVisibility(View.VISIBLE);
            miniFabTwo.setVisibility(View.VISIBLE);
            rotateFabOpen();
            expandAnimLeft.setTarget(this.miniFabOne);
            expandAnimLeft.start();
            expandAnimRight.setTarget(this.miniFabTwo);
            expandAnimRight.start();
            return;
        }
        miniFabOne.setVisibility(View.GONE);
        miniFabTwo.setVisibility(View.GONE);
        rotateFabClose();
    }

    /**
     * The main button turns to -135 degrees and holds there; rotateFabClose swings it from -135
     * past 20 back to 0 over the same 500 ms.
     */
    public void rotateFabOpen() {
        ObjectAnimator rotateOpen = ObjectAnimator.ofFloat(flashFab, "rotation", 0.0f, -135.0f, -135.0f);
        rotateOpen.setDuration(500);
        rotateOpen.start();
    }

    public void rotateFabClose() {
        ObjectAnimator rotateClose = ObjectAnimator.ofFloat(flashFab, "rotation", -135.0f, 20.0f, 0.0f);
        rotateClose.setDuration(500);
        rotateClose.start();
    }

    /**
     * Shows the on icon and hands control to startBlink, which switches the torch on and starts
     * the thread for the current mode.
     */
    public void turnOnLight() {
        lightOnView.setVisibility(View.VISIBLE);
        lightOffView.setVisibility(View.GONE);
        lightOnView.setEnabled(true);
        startBlink();
    }

    public void turnOnTorch() {
        setTorch(true);
    }

    public void turnOffTorch() {
        // The blink is stopped also when it has the torch off at this moment; the torch itself is
        // switched only when it is on.
        stopBlink();
        if (torchOn) {
            setTorch(false);
            torchOn = false;
        }
    }

    /**
     * Request code 0 is handed to PrefUtil; other codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                PrefUtil.handleActivityResult(this);
                return;
        }
    }

    /**
     * The dialog needs all of these: not yet shown in this activity, the user never tapped the
     * rating, the switch not "off", at most rateMaxShowCount prior showings, and finish_times a
     * multiple of rateShowInterCount, e.g. 6 with the default interval of 3. The empty strings
     * keep the defaults of 30 and 3. A showing consumes the back press, so only the next one
     * leaves.
     */
    public void onBackPressed() {
        Boolean backHasClickRate = PrefUtil.getFlag(MainActivity.this, "click_rate_us");
        int finishTimes = PrefUtil.getInt(MainActivity.this, "finish_times");
        int rateShowTimes = PrefUtil.getInt(this, "rate_show_times");
        String rateMaxShowCountStr = "";
        String rateShowInter = "";
        String rateSwitchStr = "off";
        int rateMaxShowCount = 30;
        int rateShowInterCount = 3;
        try {
            if (!rateShowInter.equals("")) {
                rateShowInterCount = Integer.parseInt(rateShowInter);
            }
            if (!rateMaxShowCountStr.equals("")) {
                rateMaxShowCount = Integer.parseInt(rateMaxShowCountStr);
            }
        } catch (Exception e) {
        }


        if ((!this.rateShown) && (!backHasClickRate)
                && !rateSwitchStr.equals("off")
                && (rateShowTimes <= rateMaxShowCount)
                && (finishTimes % rateShowInterCount == 0)) {
            this.rateShown = true;
            AnalyticsManager.getInstance(MainActivity.this).trackEvent("rate_show");
            PrefUtil.putInt(this, "rate_show_times", PrefUtil.getInt(this, "rate_show_times") + 1);
            RatingDialog ratingDialog = new RatingDialog();
            ratingDialog.showRating(MainActivity.this.getSupportFragmentManager(), new RatingDialog.DismissListener() {
                @Override
                public void onDismissed() {
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View v)
    {
        // The ivSkin case has no return and falls into the default return.
        switch (v.getId()) {
            case R.id.ivLightOff:
                turnOnLight();
                lightOffView.setEnabled(false);
                setScrollPosition(0);
                // The off icon was disabled above and stays so until message 1 arrives 200 ms
                // later; the off branch below likewise re-enables the off icon 200 ms after
                // switching off.
                uiHandler.sendEmptyMessageDelayed(1, 200);
                AnalyticsManager.getInstance(MainActivity.this).trackEvent("turn_on_flashlight");
                return;
            case R.id.ivLightOn:
                lightOnView.setVisibility(View.GONE);
                lightOffView.setVisibility(View.VISIBLE);
                lightOnView.setEnabled(false);
                setScrollPosition(1);
                uiHandler.sendEmptyMessageDelayed(0, 200);
                turnOffTorch();
                AnalyticsManager.getInstance(MainActivity.this).trackEvent("turn_off_flashlight");
                return;
            case R.id.fabFlashLight:
                AnalyticsManager.getInstance(MainActivity.this).trackEvent("floating_button_click");
                toggleMiniMenu();
                return;
            case R.id.miniFab01:
                AnalyticsManager.getInstance(MainActivity.this).trackEvent("setting_button_click");
                closeMiniMenu();
                openSettings();
                return;
            case R.id.miniFab02:
                AnalyticsManager.getInstance(MainActivity.this).trackEvent("screenlight_button_click");
                closeMiniMenu();
                openScreenLight();
                return;
            case R.id.ivSkin:
                AnalyticsManager.getInstance(MainActivity.this).trackEvent("flashliaght_skin_click");
                showPopWindow(v);
            default:
                return;
        }
    }

    /**
     * initViews must run before initData, because initData sets the background on skinLayout.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
        }
        setContentView(R.layout.fb_flash_light_layout);
        initViews();
        initData();
        // The service is both started and bound, so it is not tied to this binding alone.
        Intent service = new Intent(this, ScrollService.class);
        serviceConnection = new ScrollServiceConnection();
        startService(service);
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ViewCompat.setTransitionName(flashView, "flashView");
        }
        // The camera path is chosen here, and the auto-open below needs the camera2 id or the
        // legacy camera to be set up first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraManager = (CameraManager) getSystemService("camera");
            cameraId = findFlashCameraId();
            flashMode = 1;
        } else {
            if (hasFlashFeature()){
                openCamera();
            }
            flashMode = 2;
        }
        if (PrefUtil.getBoolean(this, "is_flash_light_auto_open", true)) {
            turnOnLight();
        }
        loadAnimators();
        requestCameraPermission();
    }

    /**
     * Stopping the thread first keeps it from switching the torch back on after the calls below.
     */
    protected void onDestroy() {
        stopBlink();
        // Only the camera2 path sets cameraId, so this switches off the torch only there; the
        // legacy path releases the camera below instead.
        if (cameraId != null) {
            setTorch(false);
        }
        if ((flashMode == 2) && (hasFlashFeature()) &&
                (camera != null)) {
            camera.release();
        }

        unbindService(this.serviceConnection);
        super.onDestroy();
    }

    /**
     * Without a flash this does nothing. The torch goes on before the thread starts, and blinking
     * is set before start so the new thread's loop runs. An older thread is only interrupted here,
     * not waited for.
     */
    public void startBlink()
    {
        if (hasFlash) {
            turnOnTorch();
            blinking = true;
            if (blinkThread != null) {
                blinkThread.interrupt();
            }
            blinkThread = new BlinkThread();
            blinkThread.start();
        }
    }

    private void stopBlink() {
        blinking = false;
        // Interrupting wakes the thread from sleep; its catch block then ends run(), which is
        // waited for so that it cannot switch the torch back on.
        if (blinkThread != null) {
            blinkThread.interrupt();
            try {
                blinkThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    public void showPopWindow(View view) {
        // The popup, its list and its adapter are built once and reused on later taps.
        if (null == skinPopup) {
            popupView = LayoutInflater.from(this).inflate(R.layout.popup_skin_select_layout, null);
            skinRecycler = popupView.findViewById(R.id.skin_rv);
            setupSkinList();
            // The popup is 19/20 of the screen width, and the x offset of width/40 splits the rest
            // evenly. For a 1080-pixel screen that gives a width of 1026 and a left offset of 27.
            skinPopup = new PopupWindow(popupView, getScreenWidth(this) * 19 / 20, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            skinPopup.setTouchable(true);
            skinPopup.setAnimationStyle(R.style.popwin_anim_style);
            skinPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            skinPopup.setOutsideTouchable(true);
        }
        skinPopup.showAtLocation(view, Gravity.NO_GRAVITY, getScreenWidth(this) / 40, calculatePopupOffset(view, popupView)[1]);
    }

    /**
     * Each pass of the loop rereads blinkMode, so a picker change takes effect after the current
     * sleep. An interrupt during sleep ends run() through the catch block.
     */
    public class BlinkThread extends Thread
    {
        /**
         * Runs off the main thread and shares MainActivity's volatile torch fields with it.
         */
        public void run() {
            try {
                // Index of the next lit phase in blinkPattern for the SOS mode.
                int i = 0;
                while (MainActivity.this.blinking) {
                    if (MainActivity.this.blinkMode == 2) {
                        MainActivity.this.setTorch(!MainActivity.this.torchOn);
                        sleep(MainActivity.this.blinkInterval);
                        // any non-SOS step restarts the SOS pattern
                        i = 0;
                    } else if (MainActivity.this.blinkMode == 1) {
                        // Steady mode switches the torch on once and then only polls every 200 ms,
                        // writing that value into blinkInterval.
                        if (!MainActivity.this.torchOn) {
                            MainActivity.this.setTorch(true);
                        }
                        MainActivity.this.blinkInterval = 200;

                        sleep(MainActivity.this.blinkInterval);
                        i = 0;
                    } else {
                        // Each pass flips the torch. After a lit phase it stays dark for 200 ms,
                        // or 1000 ms when the pattern just wrapped to index 0. After a dark phase
                        // it stays lit for blinkPattern[i] and advances i. Traced: on 300, off
                        // 200, on 300, off 200, on 300, off 200, then the 600 ms phases, then
                        // three 300 ms phases and an off of 1000. The first pass after startBlink
                        // finds the torch on at i 0 and opens with the 1000 ms pause.
                        int ms = blinkPattern[i];
                        boolean torchState = torchOn;
                        setTorch(!torchOn);
                        if (torchState) {
                            if (i == 0) {
                                blinkInterval = 1000;
                            } else {
                                blinkInterval = 200;
                            }
                        } else {
                            blinkInterval = ms;
                            i++;
                            if (i == 9) {
                                i = 0;
                            }
                        }

                        sleep(blinkInterval);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps the binder for setScrollPosition; nothing is cleared on disconnect, so the last binder
     * stays in scrollBinder.
     */
    private class ScrollServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            scrollBinder = ((ScrollService.LocalBinder) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
