/*
 * Supplies the text drawing for ScrollPickerBase. Each item is laid out in a StaticLayout one
 * item-width wide, centred horizontally on the x the base class passes and vertically in the view.
 * The text size, 18 dp, is set once in the constructor.
 */
package com.draletro.flash.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.draletro.flash.util.PrefUtil;

/** Draws each item's text, line breaks kept, with the selected item in another colour. */
public class StringScrollPicker extends ScrollPickerBase<CharSequence>
{
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public StringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(PrefUtil.dpToPx(context, 18.0F));
    }

    @Override
    protected void drawItem(Canvas canvas, CharSequence item, float centreX, boolean selected) {
        textPaint.setColor(selected ? Color.YELLOW : Color.LTGRAY);
        int width = (int) getItemWidth();
        // A new layout is built for each item on every frame. The width wraps long text, and
        // spacing multiplier 1 with 0 extra keeps the font's normal line spacing.
        StaticLayout layout = new StaticLayout(item, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        canvas.save();
        // Moves the origin to the item's left edge and to the top that centres the layout
        // vertically; save and restore undo this before the next item is drawn.
        canvas.translate(centreX - width / 2.0f, (getHeight() - layout.getHeight()) / 2.0f);
        layout.draw(canvas);
        canvas.restore();
    }
}
