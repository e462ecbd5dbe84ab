/*
 * Shows the shop tab as a vertical list. initView attaches a ShopFragmentAdapter to the shared
 * mList, and initData fills that list and refreshes it, so initView must run before initData.
 */
package com.g925.ui.fragment.shop;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.g925.R;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.fragment.shop.adapter.ShopFragmentAdapter;
import com.g925.ui.fragment.shop.entity.ShopMultiEntity;
import com.welralia.base.BaseLazyFragment;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends BaseLazyFragment<MainActivity> {

    @BindView(R.id.bg_image)
    ImageView bgImage;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.frame_layout)
    FrameLayout mFrameLayout;
    /**
     * Backing list shared with mAdapter; the adapter sees changes to it once notified.
     */
    private List<ShopMultiEntity> mList = new ArrayList<>();
    private ShopFragmentAdapter mAdapter;


    @Override
    protected void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is given mList itself, so later additions in initData reach it without
        // creating a new adapter.
        mAdapter = new ShopFragmentAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initLazyView() {

    }

    @Override
    protected void initData() {
        // Adds four default ShopMultiEntity items. Which rows appear depends on how
        // ShopFragmentAdapter renders each entity.
        for (int i = 0; i < 4; i++) {
            mList.add(new ShopMultiEntity());
        }
        // Needed because the items were added after the adapter was attached.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initLazyData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_layout;
    }
}
