/*
 * Shows a settings screen with one switch bound to the boolean preference
 * "is_flash_light_auto_open". The switch reads that preference with a default of true, so it
 * starts checked when nothing is saved, and each toggle is written straight back.
 */
package com.draletro.flash.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.draletro.bright.purify.R;
import com.draletro.flash.base.BaseAppCompatActivity;
import com.draletro.flash.util.PrefUtil;

public class SettingsActivity extends BaseAppCompatActivity
{
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_settings_layout);
        Switch autoOpenSwitch = findViewById(R.id.swAutoOpen);
        // The state is set before the listener is attached, so this initial setChecked writes
        // nothing back to the preferences.
        autoOpenSwitch.setChecked(PrefUtil.getBoolean(this, "is_flash_light_auto_open", true));
        autoOpenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtil.putBoolean(SettingsActivity.this, "is_flash_light_auto_open", isChecked);
            }
        });
    }
}
