// Stand-in for guideview (com.binioter.guideview), written for this project from the calls its code makes.
package com.binioter.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Collects a guide's target, look, components and listener; createGuide() makes the Guide. */
public class GuideBuilder {
    View mTargetView;
    int mAlpha = 150;
    int mCorner;
    int mPadding;
    boolean mAutoDismiss = true;
    OnVisibilityChangedListener mListener;
    final List<Component> mComponents = new ArrayList<>();

    public GuideBuilder setTargetView(View targetView) {
        mTargetView = targetView;
        return this;
    }

    /** How dark the mask is, 0..255. */
    public GuideBuilder setAlpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    /** Corner radius in px of the hole left over the target. */
    public GuideBuilder setHighTargetCorner(int corner) {
        mCorner = corner;
        return this;
    }

    /** How far in px the hole reaches beyond the target. */
    public GuideBuilder setHighTargetPadding(int padding) {
        mPadding = padding;
        return this;
    }

    /** True: a touch anywhere dismisses the guide. */
    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        mListener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        mComponents.add(component);
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }
}
