/*
 * Draws one promotion panel as a light rounded bar with the panel bitmap inset by the padding, and
 * opens the panel's link when tapped. Base sizes are multiplied by the constructor's scale factor,
 * and the bar starts at NewPanelActivity.margin on the x axis. A tap first passes a JSON object
 * with type 20 to the click delegate, if one is set, and then fires an ACTION_VIEW intent for
 * linkUrl.
 */
package com.jalvedex.cross.panel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvedex.cross.core.CrossUtils;
import com.jalvedex.cross.core.ScaledSize;
import com.jalvedex.cross.internal.NewPanelActivity;
import com.jalvedex.cross.promotion.CrossPromotion;

import org.json.JSONException;
import org.json.JSONObject;

public final class PanelItemLayout extends RelativeLayout {

    private Paint paint;
    private RectF barBounds;
    private RectF imageBounds;

    // scaled sizes
    private ScaledSize imageSize = new ScaledSize(454, 222);
    private ScaledSize barSize = new ScaledSize(462 + 24, 251);

    private int padding = 16;
    /**
     * Unlike the other sizes, offsetX is not multiplied by scale.
     */
    private int offsetX = NewPanelActivity.margin;
    private int iconSize = 22;
    private int spacing = 16;
    private int iconMargin = 25;

    public Bitmap bitmap;

    String linkUrl;

    public PanelItemLayout(final Context context, Bitmap bitmap, final String linkUrl, float scale) {
        super(context);
        // Without this a layout skips onDraw, and neither the bar nor the image would appear.
        setWillNotDraw(false);

        paint = new Paint();

        this.bitmap = bitmap;
        this.linkUrl = linkUrl;

        // calculate scaled sizes
        imageSize.scale(scale);
        barSize.scale(scale);
        // The compound assignment multiplies as float and truncates to int: padding 16 becomes 24
        // at scale 1.5 and 11 at scale 0.7.
        padding *= scale;
        iconSize *= scale;
        spacing *= scale;
        iconMargin *= scale;

        final PanelItemLayout item = this;
        setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", 20);
                } catch (JSONException ex) {
                    CrossUtils.logError(ex, "failed to add type into json");
                }
                if (CrossPromotion.getClickDelegate() != null) {
                    CrossPromotion.getClickDelegate().click(json);
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // With no link the tap is still reported, but no activity starts.
                if (CrossUtils.isEmptyString(item.linkUrl) == false) {
                    intent.setData(Uri.parse(item.linkUrl));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        CrossUtils.logError(e, "no activity can open the url");
                    }

                }
            }
        });
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left, top, right, bottom;
        left = offsetX;
        top = 0;
        right = left + (int)barSize.width;
        bottom = top + (int)barSize.height;
        // The bounds are rebuilt on every draw from the scaled sizes set in the constructor.
        barBounds = new RectF(left, top, right, bottom);
        Log.d("APP FLOOD","view:"+left+":"+right);
        left = offsetX + padding;
        top = 0 + padding;
        right = left + (int)imageSize.width;
        bottom = (int)imageSize.height;
        imageBounds = new RectF(left, top, right, bottom);

        // draw bar
        paint.setColor(0xFFF7F8FD);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(barBounds, 3, 3, paint);
        // draw image
        if (bitmap != null) {
            // A null source rectangle draws the whole bitmap stretched into imageBounds.
            canvas.drawBitmap(bitmap, null, imageBounds, null);
        }
    }
}
