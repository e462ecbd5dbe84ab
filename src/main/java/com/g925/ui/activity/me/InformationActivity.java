/*
 * Shows the information center as a list built from four fixed InformationMultipleEntity items in
 * initData, with no network request. initView must run first, because initData fills mList, which
 * the adapter already holds, and then notifies it.
 */
package com.g925.ui.activity.me;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.g925.R;
import com.g925.ui.activity.me.adapter.InformationAdapter;
import com.g925.ui.activity.me.entity.InformationMultipleEntity;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseUIActivity;

import java.util.ArrayList;
import java.util.List;

public class InformationActivity extends BaseUIActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    private List<InformationMultipleEntity> mList = new ArrayList<>();
    private InformationAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_information_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .navigationBarColor(R.color.colorPrimary)
                .init();
        mTvTitle.setText(getResources().getString(R.string.information_center));
        setOnClickListener(R.id.iv_back);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new InformationAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // Each entry gets a leading int from 0 to 3 and empty strings; the number of strings
        // differs per entry: one, one, two, four.
        mList.add(new InformationMultipleEntity(0, ""));
        mList.add(new InformationMultipleEntity(1, ""));
        mList.add(new InformationMultipleEntity(2, "", ""));
        mList.add(new InformationMultipleEntity(3, "", "", "", ""));
        // Targets the last index, 3 for the four entries above; the adapter is told about the new
        // items right after.
        mRecyclerView.smoothScrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
