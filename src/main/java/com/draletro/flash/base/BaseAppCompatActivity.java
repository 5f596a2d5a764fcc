package com.draletro.flash.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base for AppCompat activities; it changes only what Back does.
 */
public class BaseAppCompatActivity extends AppCompatActivity
{
    /** Back finishes the screen through finish(), so that a screen's own finish() runs. */
    @Override
    public void onBackPressed() {
        finish();
    }
}
