// Stand-in for guideview (com.binioter.guideview), written for this project from the calls its code makes.
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * An overlay on the activity's decor view: a dark mask with a hole over the target view and the
 * components placed around it. It takes every touch; with auto-dismiss a touch removes it.
 */
public class Guide {
    private final GuideBuilder mBuilder;
    private MaskView mMask;

    Guide(GuideBuilder builder) {
        mBuilder = builder;
    }

    public void show(Activity activity) {
        if (mMask != null) {
            return;
        }
        mMask = new MaskView(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : mBuilder.mComponents) {
            mMask.addView(component.getView(inflater));
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mMask,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mBuilder.mListener != null) {
            mBuilder.mListener.onShown();
        }
    }

    /**
     * Dismissing is private in this stub, so a touch with auto-dismiss is the only way the guide
     * goes away. The guideview library's Guide has a public dismiss() that callers can use to
     * close it.
     */
    private void dismiss() {
        if (mMask == null) {
            return;
        }
        ((ViewGroup) mMask.getParent()).removeView(mMask);
        mMask = null;
        if (mBuilder.mListener != null) {
            mBuilder.mListener.onDismiss();
        }
    }

    private static int fit(int start, int end, int size, int fitPosition) {
        if (fitPosition == Component.FIT_START) {
            return start;
        }
        return fitPosition == Component.FIT_END ? end - size : (start + end - size) / 2;
    }

    private class MaskView extends ViewGroup {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final Rect mTarget = new Rect();

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            mPaint.setColor(mBuilder.mAlpha << 24);
            mPath.setFillType(Path.FillType.EVEN_ODD);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int[] target = new int[2], mask = new int[2];
            View view = mBuilder.mTargetView;
            view.getLocationInWindow(target);
            getLocationInWindow(mask);
            int left = target[0] - mask[0], top = target[1] - mask[1], padding = mBuilder.mPadding;
            mTarget.set(left - padding, top - padding,
                    left + view.getWidth() + padding, top + view.getHeight() + padding);
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component component = mBuilder.mComponents.get(i);
                int w = child.getMeasuredWidth(), h = child.getMeasuredHeight(), x, y;
                switch (component.getAnchor()) {
                    case Component.ANCHOR_LEFT:
                        x = mTarget.left - w;
                        y = fit(mTarget.top, mTarget.bottom, h, component.getFitPosition());
                        break;
                    case Component.ANCHOR_RIGHT:
                        x = mTarget.right;
                        y = fit(mTarget.top, mTarget.bottom, h, component.getFitPosition());
                        break;
                    case Component.ANCHOR_TOP:
                        x = fit(mTarget.left, mTarget.right, w, component.getFitPosition());
                        y = mTarget.top - h;
                        break;
                    case Component.ANCHOR_OVER:
                        x = mTarget.centerX() - w / 2;
                        y = mTarget.centerY() - h / 2;
                        break;
                    default:
                        x = fit(mTarget.left, mTarget.right, w, component.getFitPosition());
                        y = mTarget.bottom;
                        break;
                }
                x += Math.round(component.getXOffset() * density);
                y += Math.round(component.getYOffset() * density);
                child.layout(x, y, x + w, y + h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPath.reset();
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mPath.addRoundRect(new RectF(mTarget), mBuilder.mCorner, mBuilder.mCorner, Path.Direction.CW);
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && mBuilder.mAutoDismiss) {
                dismiss();
            }
            return true;
        }
    }
}
