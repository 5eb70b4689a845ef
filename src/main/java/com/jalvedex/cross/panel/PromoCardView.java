/*
 * A card view showing one promotion: an image, a title, a description and a drawn Download button.
 * The constructor scales all fixed sizes by the panel's UI scale. It also installs a click handler
 * that first notifies the registered click delegate and then opens the deal's URL. onDraw
 * recomputes every rectangle from the current view size on each pass, so the layout follows
 * whatever size the parent gives.
 */
package com.jalvedex.cross.panel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.jalvedex.cross.core.CrossUtils;
import com.jalvedex.cross.core.ScaledSize;
import com.jalvedex.cross.internal.NewPanelActivity;
import com.jalvedex.cross.promotion.CrossPromotion;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromoCardView extends View {
	/**
	 * Base sizes in unscaled units; the constructor scales them once.
	 */
	private ScaledSize imageSize = new ScaledSize(421, 206);
	private ScaledSize buttonSize = new ScaledSize(130, 43);
	private int padding = 13, margin = NewPanelActivity.margin;
	private int titleSize = 22, descriptionSize = 16, buttonTextSize = 25;
	
	private RectF backgroundRect = null, imageRect = null;
	private Rect buttonRect = null;
	String clickUrl = null;
	private String title = null, description = null;
	public Bitmap image = null;
	private Paint paint = new Paint();
	
	public PromoCardView(final Context context, Bitmap b, final String u, String t, String d, float scale) {
		super(context);
		image = b;
		title = t;
		clickUrl = u;
		description = d;
		Log.d("APP FLOOD", "scale:" + scale);
		Log.d("APP FLOOD", "before scale:" + getWidth());
		imageSize.scale(scale);
		buttonSize.scale(scale);
		
		Log.d("APP FLOOD", "after scale:" + getWidth());
		// Compound assignment on an int truncates: padding 13 with scale 1.5 becomes 19.
		padding *= scale;  
		titleSize *= scale;
		descriptionSize *= scale;
		buttonTextSize *= scale;
		// Margin is recomputed from the static base rather than multiplied in place, so it always
		// equals the base margin times scale.
		margin = (int) (NewPanelActivity.margin * scale);
		
		final PromoCardView self = this;
		this.setOnClickListener(new OnClickListener(){ 
			@Override
			public final void onClick(View v) {
				// notify the click delegate
				JSONObject clickJson = new JSONObject();
				try {
					// The delegate receives type 21, the same value PromoPanel uses for the layout
					// that creates these cards.
					clickJson.put("type", 21);
				} catch (JSONException e) {
					CrossUtils.logError(e, "failed to add type into json");
				}
				if(CrossPromotion.getClickDelegate()!=null)
					CrossPromotion.getClickDelegate().click(clickJson);
			
				//redirect to the URL
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				
				// No intent is started for a null or empty URL, though the delegate has already
				// been notified.
				if(!CrossUtils.isEmptyString(self.clickUrl))
				{
					Uri dataUri = Uri.parse(u);
					intent.setData(dataUri);
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.e("APP FLOOD", "no activity can open the url", e);
					}
				}
			}
		});
	}
	
	@Override
	protected final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Log.d("APP FLOOD", "majoradview " + getWidth() + ":" + getHeight());
		int left = 0 + margin;
		int top = 0 + margin;
		// Right and bottom work out to width minus margin and height minus margin: width 500 with
		// margin 10 gives a background from 10 to 490.
		int right = 0 + getWidth() + margin - margin * 2;
		int bottom = 0 + getHeight() + margin - margin*2;
		backgroundRect = new RectF(left, top, right, bottom);
		Log.d("APP FLOOD", "view:" + left +":" + right );
		
		// draw the image
		left = 0 + padding + margin;
		top = 0 + padding + margin;
		right = 0 + padding + margin + (int)imageSize.width;
		// The image bottom leaves out padding: padding 13, margin 10 and a 421x206 image give (23,
		// 23, 444, 216).
		bottom = 0 + margin + (int)imageSize.height;
		imageRect = new RectF(left, top, right, bottom);
		
		// calculate the button rect
		left = (int) (imageRect.right - ((int)buttonSize.width));
		// The button is right-aligned with the image and centered in the gap between image bottom
		// and background bottom. With background bottom 290 and button height 43, the top is 216 +
		// (290 - 216 - 43) / 2 = 231.5, truncated to 231.
		top = (int) (imageRect.bottom + ((backgroundRect.bottom - imageRect.bottom - (int)buttonSize.height) / 2f));
		right = (int) (imageRect.right);
		bottom = (int)buttonSize.height + top;
		
		buttonRect = new Rect(left, top, right, bottom);
		
		// draw the background
		paint.setColor(0xFFF7F8FD);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(backgroundRect, 3, 3, paint);

		if(image != null)
			canvas.drawBitmap(image, null, imageRect, null);
		
		// draw the title
		paint.setColor(0xFF555F74);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(titleSize);
		paint.setTextAlign(Paint.Align.LEFT);
		Rect bounds = new Rect();
		// title must not be null here. Its baseline sits one text height below the button top, so
		// the title's top lines up with the button's top.
		paint.getTextBounds(title, 0, title.length(), bounds);
		canvas.drawText(title, imageRect.left, buttonRect.top + bounds.height(), paint);
		
		// draw the message
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(descriptionSize);
		// The description baseline is the button bottom, placing it beside the button's lower
		// half.
		canvas.drawText(description, imageRect.left, buttonRect.bottom, paint);
		
		// draw the button
		GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {0xFF628B00, 0xFFAED428});
		bg.setCornerRadius(3);
		bg.setBounds(buttonRect);
		bg.draw(canvas);
		paint.setColor(0xFFEFF1F4);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setShadowLayer(2, 0, -1, 0xFF457100);
		paint.setTextSize(buttonTextSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		double textHeight = Math.ceil(fm.bottom -fm.top);
		// fm.top is negative and fm.bottom positive, so this centers the glyph box on the button.
		// Top -30 and bottom 8 give height 38 and a baseline 11 px below center.
		double textYCoordinate = buttonRect.centerY() + (int) (textHeight/2  - fm.bottom); 
		canvas.drawText("Download", buttonRect.centerX(), (float)textYCoordinate, paint);
	}
}
