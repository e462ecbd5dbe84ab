/*
 * Reuses the whole of AfterSaleFragment, layout and ten sample rows included, and swaps only the
 * adapter through createAdapter.
 */
package com.g925.ui.activity.me.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.g925.ui.activity.me.adapter.AfterSaleRecordFragmentAdapter;

import java.util.List;

/**
 * The after-sale record page of RefundActivity: a list of past requests, sample rows.
 */
public class AfterSaleRecordFragment extends AfterSaleFragment {

    /**
     * Uses the parent's argument key so initData finds the title; the parent's newInstance would
     * build an AfterSaleFragment instead.
     */
    public static AfterSaleRecordFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        AfterSaleRecordFragment fragment = new AfterSaleRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<String> list) {
        return new AfterSaleRecordFragmentAdapter(list);
    }
}
