/*
 * Draws its drawable as a circle. The drawable is turned into a bitmap, which is wrapped in a
 * clamped BitmapShader whose matrix scales and centres it to cover the padded area; drawCircle
 * then paints the largest circle that fits. The shader is built lazily in onDraw and cached.
 * Setting a new drawable or changing the view size clears the cache, so the next draw rebuilds the
 * shader from the current image and size.
 */
package com.fentalix.shtp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形图片（头像）：图片按 centerCrop 缩放后裁成内切圆显示。
 */
public class CircleImageView extends AppCompatImageView {
    /**
     * Anti-aliasing smooths the circle's edge; this paint carries the shader and nothing else.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private BitmapShader bitmapShader;
    /**
     * Kept between draws so that updateShaderMatrix can read the bitmap's size.
     */
    private Bitmap bitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // setImageBitmap and setImageResource end up here too; the shader is rebuilt on the next draw.
        bitmapShader = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The matrix depends on the view size, so a resize clears the cache and the next draw
        // recomputes the scale.
        bitmapShader = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // The padded content area; the circle and the image both fit inside it.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Draws nothing while there is no image or no room, and keeps no shader in that case.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        if (bitmapShader == null) {
            bitmap = toBitmap(drawable, width, height);
            // BitmapDrawable.getBitmap can return null; in that case nothing is drawn and the
            // cache stays empty, so the next draw tries again.
            if (bitmap == null) {
                return;
            }
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            updateShaderMatrix(width, height);
            bitmapPaint.setShader(bitmapShader);
        }
        // The radius is half the shorter side; for example, a 200×100 content area gives a circle
        // of radius 50 centred in it.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, bitmapPaint);
    }

    /**
     * Scales the bitmap so it covers the view and centres it (centerCrop).
     */
    private void updateShaderMatrix(int width, int height) {
        float scale;
        float dx = 0, dy = 0;
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Compares aspect ratios by cross-multiplying instead of dividing. If the bitmap is wider
        // than the view, it is scaled to the view height and the sides are cropped. For example, a
        // 400×200 bitmap in a 100×100 view gives scale 0.5 and dx (100 − 200) / 2 = −50, so 50
        // pixels are cut from each side.
        if (bw * height > width * bh) {
            scale = height / (float) bh;
            dx = (width - bw * scale) / 2f;
        } else {
            scale = width / (float) bw;
            // Otherwise it is scaled to the view width and centred vertically; dy is negative or
            // zero, which crops the top and bottom.
            dy = (height - bh * scale) / 2f;
        }
        shaderMatrix.setScale(scale, scale);
        // Adding the padding lines the image up with the padded area where the circle is drawn.
        shaderMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());
        bitmapShader.setLocalMatrix(shaderMatrix);
    }

    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, not a copy, so its pixels are shared with the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colour and vector drawables have no bitmap of their own; they are drawn at the view's
        // size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        // A new bitmap is allocated each time the shader is rebuilt, that is, after each image
        // change or resize.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bmp;
    }
}
