/*
 * Lays out a promotion panel of one main item and four thumbnails. images[0] and dealData[0] feed
 * the main item and entries 1 to 4 feed the thumbnails, so both arrays need at least five entries.
 * Layout type 21 builds a large PromoCardView with the thumbnails in a 2x2 grid below it. Any
 * other type builds a compact PanelItemLayout with the thumbnails in one overlapping row. The
 * constructor sizes and lays out the views, then registers an ImageChangeListener so bitmaps that
 * arrive later are pushed into them.
 */
package com.jalvedex.cross.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import com.jalvedex.cross.core.CrossUtils;
import com.jalvedex.cross.core.PanelManager;
import com.jalvedex.cross.core.ScaledSize;
import com.jalvedex.cross.internal.NewPanelActivity;

import org.json.JSONObject;

public final class PromoPanel extends RelativeLayout 
{
	public Bitmap[] images = null;
	private float scale = 1; //UI scaler
	private int margin = NewPanelActivity.margin;
	private Context context;
	
	/**
	 * Each size includes the margin on both sides. The constructor replaces these with values for
	 * the chosen layout type and then scales them.
	 */
	private ScaledSize thumbSize = new ScaledSize(margin * 2 + 212, margin * 2 + 162);
	private ScaledSize mainSize = new ScaledSize(margin * 2 + 448, margin * 2 + 295);
	
	private JSONObject[] dealData = null;
	
	/**
	 * 21 selects the card layout and any other value the compact one; ImageChangeListener tests
	 * the same value to pick which main view to update.
	 */
	public int layoutType = 21;
	
	public PromoCardView mainView = null; 
	public PanelItemLayout compactMainView = null;
	
	public PromotionItemView[] thumbViews = null;
	
	public PromoPanel(Context context, int type, JSONObject[] data , Bitmap[] b, float scale)
	{
		super(context);
		// sizes that are allocated but never kept
		new ScaledSize(100, 44);
		new ScaledSize(355, 245);
		
		this.context = context;
		layoutType = type;
		
		images = b;
		dealData = data;
		this.scale = scale;
		
		thumbViews = new PromotionItemView[4];
		
		if(layoutType == 21)
		{
			this.thumbSize = new ScaledSize(margin * 2 + 212, margin * 2 + 162);
			this.mainSize = new ScaledSize(margin * 2 + 448, margin * 2 + 295);
		}
		else
		{
			this.thumbSize = new ScaledSize(margin * 2 + 169, margin * 2 + 130);
			this.mainSize = new ScaledSize(margin * 2 + 486, margin * 2 + 251);
		}
		this.thumbSize.scale(this.scale);
		this.mainSize.scale(this.scale);
		// ViewGroups skip onDraw by default; this turns it on so the type-20 background band is
		// painted.
		setWillNotDraw(false);
		
		if(this.layoutType == 21){
			layoutStyleOne();
		}else
			layoutStyleTwo();
		
		// Registered last, once the main view and all thumbViews exist for the listener to write
		// into.
		PanelManager.getInstance().setImageListener(new ImageChangeListener(this));
	}
	
	private void layoutStyleOne()
	{
		// Gap between the main card and the top thumbnail row: margin 4 and scale 1.5 give (16 -
		// 4) * 1.5 = 18.
		int margin2 = (int) ((16 - margin * 1) * scale);
		
		//layout the overlap panel
		String url = CrossUtils.getStringOrDefault(dealData[0], "click_url", null);
		String title = CrossUtils.getStringOrDefault(dealData[0], "name", null);
		String msg = CrossUtils.getStringOrDefault(dealData[0], "desc", null);
		
		mainView = new PromoCardView(context, images[0], url, title, msg, scale);
		// The RelativeLayout rules below use ids 5, 6 and 7 to place the thumbnails relative to
		// the main view and to each other.
		mainView.setId(5);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) mainSize.width, (int) mainSize.height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(mainView, params);
		
		RelativeLayout.LayoutParams[] thumbParams = new RelativeLayout.LayoutParams[4];
		for(int i = 0; i < thumbViews.length; i++)
		{
			thumbViews[i] = new PromotionItemView(context, images[i + 1],
					CrossUtils.getStringOrDefault(dealData[i + 1], "click_url", null)
					, CrossUtils.getStringOrDefault(dealData[i + 1], "name", null)
					, scale
					, layoutType);
			thumbParams[i] = new RelativeLayout.LayoutParams((int) thumbSize.width, (int) thumbSize.height);
		}
		
		// left top
		thumbViews[0].setId(6);
		thumbParams[0].addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		thumbParams[0].addRule(RelativeLayout.BELOW, 5);
		thumbParams[0].topMargin = margin2;
		
		// right top
		thumbViews[1].setId(7);
		thumbParams[1].addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		thumbParams[1].addRule(RelativeLayout.ALIGN_TOP, 6);

		// left bottom
		thumbParams[2].addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		thumbParams[2].addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// right bottom
		thumbParams[3].addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		thumbParams[3].addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		for(int i = 0; i < thumbViews.length; i++)
		{
			addView(thumbViews[i], thumbParams[i]);
		}
	}
	
	private void layoutStyleTwo()
	{
		// Each thumbnail after the first overlaps its left neighbour by deltValue through a
		// negative left margin. Margin 4 and scale 1 give deltValue 13, left 21 and top 6.
		int deltValue = (int) ((21 - margin * 2) * scale);
		int left = (int) ((25 - margin) * scale);
		int top =  (int) ((10 - margin) * scale);
		// layout the main view
		String url = CrossUtils.getStringOrDefault(dealData[0], "click_url", null);
		String title = CrossUtils.getStringOrDefault(dealData[0], "name", null);
		String msg = CrossUtils.getStringOrDefault(dealData[0], "desc", null);
		
		compactMainView = new PanelItemLayout(context, images[0], url, scale);
		compactMainView.setId(5);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) mainSize.width, (int) mainSize.height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(compactMainView, params);
		
		// layout the thumbs
		RelativeLayout.LayoutParams[] thumbParams = new RelativeLayout.LayoutParams[4];
		
		for(int i = 0; i < thumbViews.length; i++)
		{
			thumbViews[i] = new PromotionItemView(context, images[i + 1]
					, CrossUtils.getStringOrDefault(dealData[i + 1], "click_url", null),
					  CrossUtils.getStringOrDefault(dealData[i + 1], "name", null)
					, scale
					, layoutType);
			thumbParams[i] = new RelativeLayout.LayoutParams((int) thumbSize.width, (int) thumbSize.height);
		}
		
		// layout the first
		thumbViews[0].setId(6);
		thumbParams[0].addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		thumbParams[0].addRule(RelativeLayout.BELOW, 5);
		thumbParams[0].leftMargin = left;
		// A negative top margin pulls the row up over the main view's bottom edge.
		thumbParams[0].topMargin = -top;
		
		// layout the second
		thumbViews[1].setId(7);
		thumbParams[1].addRule(RelativeLayout.RIGHT_OF, 6);
		thumbParams[1].addRule(RelativeLayout.ALIGN_TOP, 6);
		thumbParams[1].leftMargin = -deltValue;
		
		// layout the third
		thumbViews[2].setId(8);
		thumbParams[2].addRule(RelativeLayout.RIGHT_OF, 7);
		thumbParams[2].addRule(RelativeLayout.ALIGN_TOP, 7);
		thumbParams[2].leftMargin = -deltValue;
		
		// right the bottom
		thumbParams[3].addRule(RelativeLayout.RIGHT_OF, 8);
		thumbParams[3].addRule(RelativeLayout.ALIGN_TOP, 7);
		thumbParams[3].leftMargin = -deltValue;
		
		for(int i = 0; i < thumbViews.length; i++)
		{
			addView(thumbViews[i], thumbParams[i]);
		}
	}
	
	@Override
	protected final void onDraw(Canvas canvas)
	{
		Paint paint = new Paint();
		
		// Drawn before super.onDraw and, as for any View, before the children, so the band sits
		// behind the thumbnails.
		if(this.layoutType == 20)
		{
			// draw the background
			ScaledSize backgroundSize = new ScaledSize(722, 131);
			backgroundSize.scale(scale);
			// The band is anchored at the bottom-left, one pixel inside the bottom edge and ending
			// at x = width - 1; scale 1 and height 400 give (0, 268, 721, 399).
			RectF rect = new RectF(0, getHeight() - (int)backgroundSize.height - 1, (int)backgroundSize.width - 1, getHeight() - 1);
			paint.setColor(0xFFF7F8FD);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(rect, 3, 3, paint);
			
			paint.setColor(0xFFC2CDE1);
			paint.setStyle(Paint.Style.STROKE);
			paint.clearShadowLayer();
			// The same rect is filled first and then stroked, giving a light fill with a darker
			// border.
			canvas.drawRoundRect(rect, 3, 3, paint);
		}
		
		super.onDraw(canvas);
	}
}
