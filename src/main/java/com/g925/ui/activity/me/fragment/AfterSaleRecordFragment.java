package com.g925.ui.activity.me.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.g925.R;
import com.g925.ui.activity.me.RefundActivity;
import com.g925.ui.activity.me.adapter.AfterSaleRecordFragmentAdapter;
import com.welralia.base.BaseLazyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The after-sale record page of RefundActivity: a list of past requests, sample rows.
 */
public class AfterSaleRecordFragment extends BaseLazyFragment<RefundActivity> {

    private static final String TITLE = "title";

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private final List<String> mList = new ArrayList<>();
    private AfterSaleRecordFragmentAdapter mAdapter;

    public static AfterSaleRecordFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        AfterSaleRecordFragment fragment = new AfterSaleRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_after_sale_list;
    }

    @Override
    protected void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AfterSaleRecordFragmentAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        String title = getArguments() != null ? getArguments().getString(TITLE) : "";
        for (int i = 0; i < 10; i++) {
            mList.add(title);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initLazyView() {
    }

    @Override
    protected void initLazyData() {
    }
}
