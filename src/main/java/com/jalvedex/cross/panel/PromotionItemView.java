/*
 * Draws one promotion tile: a picture, an orange gradient button below it with the item's name
 * centred in bold, and a light rounded background for type 21 only. Type 21 scales its base
 * margins and sizes, and every other type uses smaller base values. A tap passes the type in a
 * JSON object to the click delegate and then opens linkUrl with an ACTION_VIEW intent, skipping
 * the intent when the link is empty.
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
import android.view.View;

import com.jalvedex.cross.core.CrossUtils;
import com.jalvedex.cross.core.ScaledSize;
import com.jalvedex.cross.promotion.CrossPromotion;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionItemView extends View {

    public Bitmap icon = null;
    private String name;

    private Paint paint;
    private int marginTop = 15;
    private int spacing = 15;
    private int marginLeft = 15;

    private float scale = 1;

    // scaled sizes
    private ScaledSize imageSize = new ScaledSize(182, 89);
    private ScaledSize labelSize = new ScaledSize(182, 32);
    private int textSize = 20;
    private int padding = 5;
    /**
     * 21 selects the larger layout with a background, and any other value selects the compact
     * layout.
     */
    int type;

    public PromotionItemView(Context context, Bitmap bitmap, final String linkUrl, String name, float scale, int type) {
        super(context);
        this.icon = bitmap;
        this.scale = scale;
        this.name = name;
        this.type = type;
        if (type == 21) {
            // marginTop 15 becomes 30 at scale 2, and spacing then copies that already scaled
            // value.
            this.marginTop *= this.scale;
            this.spacing = this.marginTop;
            this.marginLeft *= this.scale;
            // calculate scaled sizes
            imageSize.scale(scale);
            labelSize.scale(scale);
            padding *= scale;
            textSize *= scale;
        } else {
            // For other types the base values are margins 11, 8 and 8, an image of 155 by 76 and a
            // label of 155 by 25; at scale 2, marginTop becomes 22.
            this.marginTop = (int)(11 * this.scale);
            this.spacing = (int)(8 * this.scale);
            this.marginLeft = (int)(8 * this.scale);
            imageSize = new ScaledSize(155, 76);
            imageSize.scale(scale);
            labelSize = new ScaledSize(155, 25);
            labelSize.scale(scale);
            padding *= scale;
            textSize = (int)(15 * scale);
        }

        this.paint = new Paint();

        final PromotionItemView item = this;
        setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", item.type);
                } catch (JSONException ex) {
                    CrossUtils.logError(ex, "failed to add type into json");
                }
                if (CrossPromotion.getClickDelegate() != null) {
                    CrossPromotion.getClickDelegate().click(json);
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                if (CrossUtils.isEmptyString(linkUrl) == false) {
                    intent.setData(Uri.parse(linkUrl));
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

        // draw bar
        if (type == 21) {
            paint.setColor(0xFFC2CDE1);
            paint.setColor(0xFFF7F8FD);
            // The paint is shared across draws, and the text step below leaves a shadow set, so it
            // is cleared before the background fill.
            paint.clearShadowLayer();
            paint.setStyle(Paint.Style.FILL);
            // The rectangle sits inside the view by padding plus 1 at the top-left and by padding
            // plus 2 at the bottom-right.
            RectF mRect = new RectF(new Rect(padding + 1, padding + 1, getWidth() - 2 - padding, getHeight() - 2 - padding));
            canvas.drawRoundRect(mRect, 3, 3, paint);
        }
        // draw image
        RectF imageBounds = new RectF(marginLeft + padding, marginTop + padding, marginLeft + (int)imageSize.width + padding, marginTop
                + (int)imageSize.height + padding);
        if (icon != null) {
            canvas.drawBitmap(icon, null, imageBounds, null);
        }
        // draw button
        GradientDrawable buttonGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
                0xFFD45000, 0xFFF27D00
        });
        buttonGradient.setCornerRadius(3);
        // The button shares the image's left edge and sits spacing below it, with the label's
        // width and height.
        Rect buttonBounds = new Rect(marginLeft + padding, marginTop + spacing + (int)imageSize.height + padding, marginLeft + padding
                + (int)labelSize.width, marginTop + spacing + (int)imageSize.height + (int)labelSize.height + padding);
        buttonGradient.setBounds(buttonBounds);
        buttonGradient.draw(canvas);
        // draw text
        String text = this.name;

        paint.setColor(0xFFEFF1F4);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(2, 0, -1, 0xFFA55E00);

        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Offset from the vertical centre to the baseline, computed as half the text height minus
        // the descent. For top -20 and bottom 5 it gives 25 / 2 - 5 = 7.5, which the cast turns
        // into 7.
        int textBaseline = (int)(Math.ceil(fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);

        // Align.CENTER centres the text horizontally, and the offset centres it vertically on the
        // button.
        canvas.drawText(text, buttonBounds.centerX(), buttonBounds.centerY() + textBaseline, paint);
    }
}
