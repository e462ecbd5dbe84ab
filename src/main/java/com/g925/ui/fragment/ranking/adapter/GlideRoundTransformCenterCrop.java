/*
 * Center-crops a Glide image to the target size, then redraws it with rounded corners whose radius
 * is given in dp. transform runs the crop first, and roundCrop paints the cropped bitmap through a
 * shader onto a same-size ARGB_8888 bitmap, leaving the corners transparent. The cache key, equals
 * and hashCode all include the radius.
 */
package com.g925.ui.fragment.ranking.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.util.Util;
import com.welralia.util.screen.PixUtils;

import java.security.MessageDigest;

public class GlideRoundTransformCenterCrop extends CenterCrop {
    private static final String ID = "com.g925.ui.fragment.ranking.adapter.GlideRoundTransformCenterCrop";

    private int mRadius;

    public GlideRoundTransformCenterCrop(int radius) {
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first makes the rounded rectangle match the output size, so the corners sit at
        // the visible edges.
        Bitmap resultBitmap = super.transform(pool, toTransform, outWidth, outHeight);
        return roundCrop(pool, resultBitmap);
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // A pooled bitmap of the same size is reused when one is available; otherwise a new one is
        // created.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The rectangle covers exactly the source bounds, so the shader never tiles past the
        // image.
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        //把圆角半径的单位由dp转为px
        canvas.drawRoundRect(rectF, PixUtils.dp2px(mRadius), PixUtils.dp2px(mRadius), paint);
        return result;
    }

    /**
     * The class and the radius make the cache keys (with equals and hashCode), so Glide does not
     * serve a bitmap rounded at another radius, or only center-cropped, for this one.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + mRadius).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal exactly when their radii match, in step with hashCode below.
        return o instanceof GlideRoundTransformCenterCrop && ((GlideRoundTransformCenterCrop) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(mRadius));
    }
}
