/*
 * Center-crops an image with Glide's CenterCrop, then redraws the result into a bitmap of the same
 * size as an anti-aliased round rectangle filled by a clamped bitmap shader, so the area outside
 * the rounded corners is not painted. The radius is given in dp and converted with PixUtils.dp2px
 * at draw time. The class ID and the radius together feed the disk cache key, equals and hashCode.
 */
package com.g925.ui.fragment.kaifu.adapter;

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

    private static final String ID = "com.g925.ui.fragment.kaifu.adapter.GlideRoundTransformCenterCrop";

    private int mRadius;

    public GlideRoundTransformCenterCrop(int radius) {
        super();
        this.mRadius = radius;
    }
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Reuses a pooled bitmap of the cropped size when Glide has one and allocates a new one
        // otherwise; ARGB_8888 keeps an alpha channel for the unpainted corners.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), PixUtils.dp2px(mRadius), PixUtils.dp2px(mRadius), paint);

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
        return o instanceof GlideRoundTransformCenterCrop && ((GlideRoundTransformCenterCrop) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(mRadius));
    }
}
