/*
 * Draws an opaque white rounded-rectangle outline with corner radius 20, inset from the view edges
 * by the stroke width.
 */
package com.jalvedex.cross.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public final class OutlineView extends View
{
	private int strokeWidth = 0;
	private int cornerRadius = 0;
	private int strokeColor = 0xFFFFFFFF;
	
	public OutlineView(Context context, int strokeWidth)
	{
		super(context);
		this.strokeWidth = strokeWidth;
		cornerRadius = 20;
	}
	
	@Override
	protected final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// Insetting by the stroke width keeps the stroke inside the view; a 100x50 view with width
		// 4 gives the rect (4, 4, 96, 46).
		RectF rect = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
	}

}
