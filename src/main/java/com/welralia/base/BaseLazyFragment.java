package com.welralia.base;

import androidx.fragment.app.Fragment;

/**
 * A fragment whose initLazyView() and initLazyData() run once, when it is first really shown:
 * resumed, with a visible hint (ViewPager pages), and neither it nor its parent hidden (tabs
 * switched with hide/show).
 */
public abstract class BaseLazyFragment<A extends BaseActivity> extends BaseFragment<A> {
    private boolean mLazyLoaded;

    protected abstract void initLazyView();

    protected abstract void initLazyData();

    @Override
    public void onResume() {
        super.onResume();
        checkLazy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkLazy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkLazy();
            if (isAdded()) {
                for (Fragment child : getChildFragmentManager().getFragments()) {
                    if (child instanceof BaseLazyFragment) {
                        ((BaseLazyFragment<?>) child).checkLazy();
                    }
                }
            }
        }
    }

    private void checkLazy() {
        if (mLazyLoaded || !isResumed() || getView() == null || !isShown(this)) {
            return;
        }
        mLazyLoaded = true;
        initLazyView();
        initLazyData();
    }

    private static boolean isShown(Fragment fragment) {
        for (Fragment f = fragment; f != null; f = f.getParentFragment()) {
            if (f.isHidden() || !f.getUserVisibleHint()) {
                return false;
            }
        }
        return true;
    }
}
