package com.draletro.flash.base;

import android.app.Activity;

/**
 * Base for plain activities; it changes only what Back does.
 */
public class BaseActivity extends Activity
{
    /** Back finishes the screen through finish(), so that a screen's own finish() runs. */
    @Override
    public void onBackPressed() {
        finish();
    }
}
