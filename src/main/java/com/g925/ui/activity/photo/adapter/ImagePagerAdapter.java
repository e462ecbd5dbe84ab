/*
 * Pages through a list of image sources full screen. Each page is a new zoomable PhotoView that
 * Glide loads; it is added to the container and returned as the page's key object. destroyItem
 * removes that same view, and tapping any page finishes the hosting activity.
 */
package com.g925.ui.activity.photo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.g925.other.GlideApp;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public final class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {

    private final Activity mActivity;
    private final List<String> mData;

    public ImagePagerAdapter(Activity activity, List<String> data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the page view itself, so identity is the
        // whole test.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mActivity);
        photoView.setOnClickListener(this);
        // Loads by position into the new view, so a page re-created after destroyItem loads again.
        GlideApp.with(container.getContext()).load(mData.get(position)).into(photoView);
        container.addView(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps while the activity is already closing do nothing more.
        if (mActivity.isFinishing()) {
            return;
        }
        mActivity.finish();
    }
}
