package com.draletro.flash.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal picker: the items stand side by side, the selected one in the centre. A drag moves
 * them, stopping at either end item; on release the item nearest the centre is selected.
 */
public abstract class ScrollPickerBase<T> extends View
{
    /**
     * Each item is a fifth of the width, so five fit across.
     */
    private static final int VISIBLE_ITEMS = 5;
    private List<T> data = new ArrayList<>();
    private int selectedPosition;
    /** How far the items are dragged to the right of their selected place, in pixels. */
    private float dragOffset;
    /**
     * Drags are measured from the DOWN point, not from the previous MOVE.
     */
    private float downX;
    private OnSelectedListener onSelectedListener;
    private OnScrollListener onScrollListener;

    public ScrollPickerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts on the middle item of the data. */
    public void setData(List<T> data) {
        this.data = data;
        // 5 items start on position 2, and 4 items also start on 2.
        selectedPosition = data.size() / 2;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    protected float getItemWidth() {
        return getWidth() / (float) VISIBLE_ITEMS;
    }

    /** The position now under the centre. */
    private int centrePosition() {
        // A drag to the right brings earlier items to the centre; rounding picks the nearest one.
        // With 100 px items, an offset of -140 from position 2 gives 3.
        return selectedPosition - Math.round(dragOffset / getItemWidth());
    }

    protected abstract void drawItem(Canvas canvas, T item, float centreX, boolean selected);

    @Override
    protected void onDraw(Canvas canvas) {
        int centre = centrePosition();
        for (int i = 0; i < data.size(); i++) {
            // The selected item sits at the centre and the others a whole item width apart, all
            // shifted by the drag.
            float centreX = getWidth() / 2.0f + (i - selectedPosition) * getItemWidth() + dragOffset;
            drawItem(canvas, data.get(i), centreX, i == centre);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int before = centrePosition();
                // The clamp keeps the centre between the first and last item: at position 2 of 5
                // with 100 px items, the offset stays within -200 to 200.
                float maxOffset = selectedPosition * getItemWidth();
                float minOffset = (selectedPosition - data.size() + 1) * getItemWidth();
                dragOffset = Math.max(minOffset, Math.min(maxOffset, event.getX() - downX));
                // Fires at most once per MOVE, even when one MOVE passes several items.
                if (centrePosition() != before) {
                    onScrollListener.onScroll();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles on the nearest item and reports it even when the position did not
                // change; both listeners must be set before any touch.
                selectedPosition = centrePosition();
                dragOffset = 0;
                invalidate();
                onSelectedListener.onSelected(this, selectedPosition);
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnSelectedListener
    {
        void onSelected(ScrollPickerBase scrollPicker, int position);
    }

    public interface OnScrollListener
    {
        void onScroll();
    }
}
