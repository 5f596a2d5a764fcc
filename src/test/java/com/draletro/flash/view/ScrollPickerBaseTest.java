/*
 * Checks ScrollPickerBase's drag handling on a StringScrollPicker laid out 500 by 80 with five
 * items. Release settles on the nearest item, drags stop at the first and last items, and the
 * scroll listener fires when the centred item changes.
 */
package com.draletro.flash.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollPickerBaseTest
{
    /**
     * Positions reported by the selected listener, in order.
     */
    private final List<Integer> selected = new ArrayList<>();
    private int ticks;

    private void drag(StringScrollPicker picker, float dx) {
        picker.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 250, 40, 0));
        picker.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 250 + dx, 40, 0));
        picker.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 250 + dx, 40, 0));
    }

    @Test
    public void settlesOnNearestItemAndStopsAtEitherEnd() {
        StringScrollPicker picker = new StringScrollPicker(RuntimeEnvironment.getApplication(), null);
        // layout gives the view its size without a parent, so each item is 500 / 5 = 100 px wide.
        picker.layout(0, 0, 500, 80);
        picker.setData(Arrays.<CharSequence>asList("a", "b", "c", "d", "e"));
        picker.setOnSelectedListener(new ScrollPickerBase.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerBase scrollPicker, int position) {
                selected.add(position);
            }
        });
        picker.setOnScrollListener(new ScrollPickerBase.OnScrollListener() {
            @Override
            public void onScroll() {
                ticks++;
            }
        });

        // Items are 100 px wide and the picker starts on the middle one, position 2.
        drag(picker, -140);
        // From position 3, +1000 clamps to 3 * 100 = 300 and lands on 0. Then -1000 clamps to (0 -
        // 5 + 1) * 100 = -400 and lands on 4.
        drag(picker, 1000);
        drag(picker, -1000);
        // The first drag, -140 from position 2, gives round(-1.4) = -1 and selects 2 - (-1) = 3.
        assertEquals(Arrays.asList(3, 0, 4), selected);
        // Each drag sends a single move event, so the centre changes at most once per drag; all
        // three drags change it, giving three ticks.
        assertEquals(3, ticks);
    }
}
