/*
 * Shows a goods detail page whose top bar fades in as the user scrolls. initView makes the status
 * bar transparent with dark icons, pads the bar below it and starts the bar fully transparent.
 * initListener then maps each scroll position to the bar and title alpha. It also swaps the back
 * and cart icons between two image sets, fading them out and back in across the first half of
 * maxDistance. initData fills the list of detail sections.
 */
package com.g925.ui.fragment.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.g925.R;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.fragment.shop.activity.entity.GoodsDetailMultiEntity;
import com.g925.ui.fragment.shop.adapter.GoodsDetailAdapter;
import com.welralia.base.BaseUIActivity;
import com.welralia.util.screen.PixUtils;
import com.welralia.util.screen.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailActivity extends BaseUIActivity {

    /**
     * Intent extra key for the goods id passed by start.
     */
    private static final String GOODS_ID = "goods_id";
    @BindView(R.id.iv_back)
    AppCompatImageView mIvBack;
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.iv_shop_cart)
    AppCompatImageView mIvShopCart;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;
    @BindView(R.id.cl)
    ConstraintLayout cl;

    private List<GoodsDetailMultiEntity> mList = new ArrayList<>();
    private GoodsDetailAdapter mAdapter;
    /**
     * Scroll distance, in pixels, over which the top bar goes from fully transparent to opaque;
     * half of it is where the icons switch sets.
     */
    private int maxDistance = PixUtils.dp2px(375) - 100;

    /**
     * Does nothing when goods_id is null or empty.
     */
    public static void start(Context context, String goods_id) {
        if (goods_id == null || "".equals(goods_id)) {
            return;
        }
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra(GOODS_ID, goods_id);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

        //兼容沉浸式 获取系统手机顶部栏高度高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 23 and above, the light-status-bar flag draws dark status icons. The layout
            // flags let content extend under the now transparent status bar.
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //设置状态栏字体黑色
                int option = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(option);
            }
            //设置透明色
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        //设置顶部 内边距
        ViewGroup.LayoutParams layoutParams = cl.getLayoutParams();
        // Because content is drawn under the status bar, the bar's top padding is the status bar
        // height plus 10dp, keeping its controls below the system icons.
        cl.setPadding(0, ToolBarUtil.getStatusBarHeight(this) + PixUtils.dp2px(10), 0, 0);
        cl.setLayoutParams(layoutParams);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsDetailAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        //设置一开始顶栏背景透明  字体透明
        if (cl.getBackground() != null) {
            // mutate() gives this view its own drawable state, so setting alpha here and on scroll
            // doesn't change other users of the same background resource.
            cl.getBackground().mutate().setAlpha(0);
        }
        mTvTitle.setAlpha(0);
        // The scroll listener starts from the zero alphas set just above.
        initListener();
        // The ll_share view is registered too, but onClick has no branch for it.
        setOnClickListener(R.id.iv_back, R.id.ll_home, R.id.ll_share);
    }

    @Override
    protected void initData() {
        for (int i = 0; i < 4; i++) {
            mList.add(new GoodsDetailMultiEntity());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_detail_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_home:
                Intent intent = new Intent(this, MainActivity.class);
                // Opens MainActivity with extra "id" set to 1, then closes this screen.
                intent.putExtra("id", 1);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Each scroll event sets the bar and title alpha and chooses the icon set. The icon fade goes
     * from 1 down to 0 at maxDistance/2, then back up to 1 at maxDistance.
     */
    private void initListener() {
        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Within maxDistance, alpha grows linearly with scroll. With maxDistance 1000 and
                // scrollY 500, the title gets 0.5 and the background gets 500*255/1000 = 127 in
                // integer division. Beyond maxDistance, both are clamped to opaque.
                if (scrollY <= maxDistance) {
                    mTvTitle.setAlpha(Math.abs(scrollY * 1.0f) / maxDistance);
                    cl.getBackground().setAlpha(Math.abs(scrollY * 255) / maxDistance);
                } else {
                    cl.getBackground().setAlpha(255);
                    mTvTitle.setAlpha(1);
                }
                // Below the midpoint, the shape icons are used. The constant-state comparison only
                // swaps the image when a different drawable is showing, so the resource isn't
                // reset on every scroll event.
                if (scrollY < maxDistance / 2) {
                    if (mIvBack.getDrawable().getCurrent().getConstantState() != null) {
                        if (!mIvBack.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.mipmap.icon_back_shape).getConstantState())) {
                            mIvBack.setImageResource(R.mipmap.icon_back_shape);
                        }
                    }
                    if (mIvShopCart.getDrawable().getCurrent().getConstantState() != null) {
                        if (!mIvShopCart.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.mipmap.icon_cart_shape).getConstantState())) {
                            mIvShopCart.setImageResource(R.mipmap.icon_cart_shape);
                        }
                    }
                    // The icons fade out as scrollY nears the midpoint. With maxDistance 1000, the
                    // half is 500, and scrollY 100 gives alpha (500-100)/500 = 0.8.
                    mIvBack.setAlpha(Math.abs((((maxDistance) >> 1) - scrollY) * 1.0f) / ((maxDistance) >> 1));
                    mIvShopCart.setAlpha(Math.abs((((maxDistance) >> 1) - scrollY) * 1.0f) / ((maxDistance) >> 1));
                } else if (scrollY < maxDistance) {
                    if (mIvBack.getDrawable().getCurrent().getConstantState() != null) {
                        if (!mIvBack.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.mipmap.icon_back_white).getConstantState())) {
                            mIvBack.setImageResource(R.mipmap.icon_back_white);
                        }
                    }
                    if (mIvShopCart.getDrawable().getCurrent().getConstantState() != null) {
                        if (!mIvShopCart.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.mipmap.icon_shop_cart).getConstantState())) {
                            mIvShopCart.setImageResource(R.mipmap.icon_shop_cart);
                        }
                    }
                    mIvBack.setAlpha(Math.abs((scrollY - ((maxDistance) >> 1)) * 1.0f) / ((maxDistance) >> 1));
                    mIvShopCart.setAlpha(Math.abs((scrollY - ((maxDistance) >> 1)) * 1.0f) / ((maxDistance) >> 1));
                } else if (scrollY > maxDistance) {
                    mIvBack.setAlpha(1f);
                    mIvShopCart.setAlpha(1f);
                }
            }
        });
    }
}
