/*
 * Draws a button that fills its view: a dark background, a blue vertical gradient, and
 * Config2.buttonText centred in bold light text. The text size is scaled once in the constructor,
 * and the baseline offset is worked out from the font metrics there, so onDraw only has to place
 * the text.
 */
package com.jalvedex.cross.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;

import com.jalvedex.cross.internal.Config2;

public final class TextButtonView extends View {

    private int textSize = 25;
    private int textBaseline;
    private Paint backgroundPaint;
    private Paint textPaint;
    private Paint strokePaint;
    private GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
            0xFF173D6A, 0xFF4098D8
    });

    public TextButtonView(Context context, float scale) {
        super(context);
        setId(1);
        // Truncated to int after scaling: 25 at scale 1.2 becomes 30.
        textSize *= scale;
        // prepare paints
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(0xFFEFF1F4);
        textPaint.setShadowLayer(2, 0, -1, 0xFF405D84);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Uses the same centring formula as the promotion tiles, where ceil rounds the text height
        // before it is halved.
        textBaseline = (int)(Math.ceil(fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
        Log.d("APP FLOOD", "font: " + textBaseline);
        strokePaint = new Paint();
        strokePaint.setColor(0xFF002454);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xFF061130);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        canvas.drawRect(0, 0, getWidth(), getHeight() + 1, strokePaint);
        // The gradient bounds follow the current size on every draw, so a resized view needs no
        // extra step.
        gradient.setBounds(0, 0, getWidth(), getHeight());
        gradient.draw(canvas);
        // The text is read from Config2 at draw time, so a changed value appears on the next
        // redraw.
        canvas.drawText(Config2.buttonText, getWidth() / 2, getHeight() / 2 + textBaseline, textPaint);
    }
}
