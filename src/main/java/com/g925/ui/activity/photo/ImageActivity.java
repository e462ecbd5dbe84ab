/*
 * Opens a full-screen image pager. Both start methods put a list of paths or URLs and a start
 * index into the intent. initView hides the status bar, and initData reads the list and index back
 * to build the ImagePagerAdapter and jump to that page.
 */
package com.g925.ui.activity.photo;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.g925.R;
import com.g925.ui.activity.photo.adapter.ImagePagerAdapter;
import com.welralia.base.BaseUIActivity;

import java.util.ArrayList;

/**
 * Full-screen pager over image paths or URLs, opened at the given index; a tap on a page closes it.
 */
public class ImageActivity extends BaseUIActivity {

    private static final String IMAGES = "images";
    private static final String INDEX = "index";

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Wraps the one URL in a list and opens it at index 0.
     */
    public static void start(Context context, String url) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        start(context, urls, 0);
    }

    public static void start(Context context, ArrayList<String> urls, int index) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putStringArrayListExtra(IMAGES, urls);
        intent.putExtra(INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image;
    }

    @Override
    protected void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initData() {
        ArrayList<String> urls = getIntent().getStringArrayListExtra(IMAGES);
        // A missing extra gives an empty list, so the adapter never receives null.
        mViewPager.setAdapter(new ImagePagerAdapter(this, urls != null ? urls : new ArrayList<>()));
        // Without an index extra the pager starts at the first page.
        mViewPager.setCurrentItem(getIntent().getIntExtra(INDEX, 0));
    }
}
