/*
 * Lets the user drag a circle up and down. A move computes a rate from the finger's height, clamps
 * it to 0..1, redraws, and reports the rate to the listener; lifting the finger reports a release.
 * The one verticalRate field is both the drawn position and the value passed out, and callers can
 * also set it directly through setCurrentVerticalRate.
 */
package com.draletro.flash.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Draws a light circle whose height follows a rate, 0 at the bottom and 1 at the top. */
public class CircleLightView extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float verticalRate;
    private OnFingerMoveListener onFingerMoveListener;

    public CircleLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(255, 193, 7));
    }

    public void setOnFingerMoveListener(OnFingerMoveListener listener) {
        onFingerMoveListener = listener;
    }

    public void setCurrentVerticalRate(float rate) {
        verticalRate = rate;
        invalidate();
    }

    private float radius() {
        // The radius is one sixth of the shorter side, so a 600×1200 view gets a radius of 100.
        return Math.min(getWidth(), getHeight()) / 6.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = radius();
        // Rate 0 puts the centre at height - radius and rate 1 puts it at radius, so the circle
        // stays inside the view. With height 1200, radius 100 and rate 0.5, the centre is at 1200
        // - 100 - 0.5 * 1000 = 600.
        float centreY = getHeight() - radius - verticalRate * (getHeight() - 2 * radius);
        canvas.drawCircle(getWidth() / 2.0f, centreY, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float radius = radius();
                // This inverts onDraw's mapping: in that view, y = 600 gives (1200 - 100 - 600) /
                // 1000 = 0.5. A finger above y = radius yields more than 1 and one below height -
                // radius yields less than 0, hence the clamp.
                float rate = (getHeight() - radius - event.getY()) / (getHeight() - 2 * radius);
                setCurrentVerticalRate(Math.max(0.0f, Math.min(1.0f, rate)));
                onFingerMoveListener.onFingerMove(verticalRate);
                break;
            case MotionEvent.ACTION_UP:
                onFingerMoveListener.onFingerRelease();
                break;
            default:
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the move and up events of
        // the gesture coming to this view.
        return true;
    }

    public interface OnFingerMoveListener
    {
        void onFingerMove(float rate);

        void onFingerRelease();
    }
}
