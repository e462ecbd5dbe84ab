/*
 * Shows ten rows in a vertical list, all repeating the title the fragment was created with.
 * initView builds the adapter over mList through createAdapter, and initData then fills that same
 * list and notifies, so initView must run first. The lazy hooks do nothing.
 */
package com.g925.ui.activity.me.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.g925.R;
import com.g925.ui.activity.me.RefundActivity;
import com.g925.ui.activity.me.adapter.AfterSaleFragmentAdapter;
import com.welralia.base.BaseLazyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The after-sale request page of RefundActivity: a list of the orders open to after-sale, sample rows.
 */
public class AfterSaleFragment extends BaseLazyFragment<RefundActivity> {

    /**
     * Argument key, also used by AfterSaleRecordFragment's newInstance.
     */
    static final String TITLE = "title";

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Shared by reference with the adapter, which shows whatever this list holds.
     */
    private final List<String> mList = new ArrayList<>();
    private RecyclerView.Adapter<?> mAdapter;

    public static AfterSaleFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        AfterSaleFragment fragment = new AfterSaleFragment();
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
        mAdapter = createAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
    }

    /** The rows' adapter; the record page shows the same sample rows its own way. */
    protected RecyclerView.Adapter<?> createAdapter(List<String> list) {
        return new AfterSaleFragmentAdapter(list);
    }

    @Override
    protected void initData() {
        // Without arguments the rows get an empty string.
        String title = getArguments() != null ? getArguments().getString(TITLE) : "";
        // Ten equal entries: a title "A" gives ten rows that all hold "A".
        for (int i = 0; i < 10; i++) {
            mList.add(title);
        }
        // Needed because the adapter was set while the list was still empty in initView.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initLazyView() {
    }

    @Override
    protected void initLazyData() {
    }
}
