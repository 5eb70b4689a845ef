// Stand-in for the Crittercism SDK's crittercism.android.BorderShapeDrawable: a shape filled with
// its paint and outlined with a second (border) paint.
package crittercism.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class BorderShapeDrawable extends ShapeDrawable {

	private final Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BorderShapeDrawable(Shape shape) {
		super(shape);
		secondaryPaint.setStyle(Paint.Style.STROKE);
		secondaryPaint.setStrokeWidth(2);
	}

	public Paint getSecondaryPaint() {
		return secondaryPaint;
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		shape.draw(canvas, paint);
		shape.draw(canvas, secondaryPaint);
	}
}
