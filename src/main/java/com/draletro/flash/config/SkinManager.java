package com.draletro.flash.config;

import android.content.Context;

import com.draletro.bright.purify.R;
import com.draletro.flash.util.PrefUtil;

public class SkinManager
{
    /**
     * The order matters: the popup's positions index this array, and SKINS[0] is the default.
     */
    public static final int[] SKINS = {R.drawable.skin_1, R.drawable.skin_2, R.drawable.skin_3, R.drawable.skin_4};

    /** The drawable id of the saved skin, or the first skin when none is saved. */
    public static int getCurrentSkin(Context context) {
        // 0 means nothing was saved, since an Android resource id is never 0.
        int skin = PrefUtil.getInt(context, "current_skin");
        return skin != 0 ? skin : SKINS[0];
    }

    public static void setCurrentSkin(Context context, int skin) {
        PrefUtil.putInt(context, "current_skin", skin);
    }
}
