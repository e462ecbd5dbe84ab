/*
 * Shows a vertical list of order rows for one type string passed in through the fragment
 * arguments. newInstance stores the type in the arguments, and initData reads it back and appends
 * ten copies of it to the same list object the adapter wraps. Tapping any row opens
 * WaitPaySaleActivity, whichever row was tapped.
 */
package com.g925.ui.activity.order.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.g925.R;
import com.g925.ui.activity.order.AllOrderActivity;
import com.g925.ui.activity.order.WaitPaySaleActivity;
import com.g925.ui.activity.order.adapter.AllOrderAdapter;
import com.welralia.base.BaseLazyFragment;
import com.welralia.util.recycler.SpaceItemDecoration;
import com.welralia.util.screen.PixUtils;

import java.util.ArrayList;
import java.util.List;

public class AllOrderFragment extends BaseLazyFragment<AllOrderActivity> {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Argument key that newInstance writes and initData reads back.
     */
    private static final String TYPE = "type";

    /**
     * Stays empty when the fragment has no arguments; if the bundle lacks the key, getString
     * returns null instead.
     */
    private String type = "";

    private List<String> mList = new ArrayList<>();

    private AllOrderAdapter mAdapter;

    public static AllOrderFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        AllOrderFragment fragment = new AllOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_order_layout;
    }

    @Override
    protected void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, PixUtils.dp2px(10)));
        // The adapter wraps mList itself, so the rows initData appends are the rows it shows.
        mAdapter = new AllOrderAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The click position is ignored, so every row opens the same screen.
                startActivity(WaitPaySaleActivity.class);
            }
        });
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
        }
        // Fills ten identical rows; for example, a type of "paid" produces ten rows that each read
        // "paid".
        for (int i = 0; i < 10; i++) {
            mList.add(type);
        }

    }

    @Override
    protected void initLazyData() {

    }

    @Override
    protected void initLazyView() {

    }

}
