/*
 * Loads three short sounds into a SoundPool when the service is created and plays them on request
 * through the LocalBinder that bound clients receive. The pool exists from onCreate until
 * onDestroy releases it, so selectSound is only meaningful while the service is alive.
 */
package com.draletro.flash.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;

import com.draletro.bright.purify.R;

public class ScrollService extends Service
{
    private final LocalBinder binder = new LocalBinder();
    private SoundPool soundPool;
    /** Sound 0 plays as the light turns on, 1 as it turns off, 2 while the mode picker scrolls. */
    private final int[] soundIds = new int[3];

    @Override
    public void onCreate() {
        super.onCreate();
        // The maximum number of streams equals the number of sounds, so all three can play at the
        // same time.
        soundPool = new SoundPool(soundIds.length, AudioManager.STREAM_MUSIC, 0);
        soundIds[0] = soundPool.load(this, R.raw.light_on, 1);
        soundIds[1] = soundPool.load(this, R.raw.light_off, 1);
        soundIds[2] = soundPool.load(this, R.raw.scroll_tick, 1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        soundPool.release();
        super.onDestroy();
    }

    public class LocalBinder extends Binder
    {
        public void selectSound(int whichSound) {
            // whichSound indexes soundIds, so only 0, 1 and 2 are valid. Each sound plays once
            // (loop 0) at full volume on both channels and at normal rate.
            soundPool.play(soundIds[whichSound], 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }
}
