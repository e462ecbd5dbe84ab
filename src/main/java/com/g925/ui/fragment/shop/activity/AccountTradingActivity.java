/*
 * Opens a list screen for one account-trading type. The static start method rejects a null or
 * empty type and passes the type under the TYPE key. initView reads it back into the title, sets
 * up the system bars and binds the adapter to mList. initData then fills mList with sample strings
 * made from the type.
 */
package com.g925.ui.fragment.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.g925.R;
import com.g925.ui.fragment.shop.adapter.AccountTradingAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseUIActivity;
import com.welralia.util.recycler.SpaceItemDecoration;
import com.welralia.util.screen.PixUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountTradingActivity extends BaseUIActivity {

    /**
     * Intent extra key, shared by start and initView so the value round-trips.
     */
    private static final String TYPE = "type";
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private String type = "";
    private List<String> mList = new ArrayList<>();
    private AccountTradingAdapter mAdapter;

    /**
     * Returns without launching when type is null or "", so the screen never opens with an empty
     * title.
     */
    public static void start(Context context,String type) {
        if (type==null||"".equals(type)){
            return;
        }
        Intent intent = new Intent(context, AccountTradingActivity.class);
        intent.putExtra(TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // Reads the string stored under TYPE by start, and keeps it in type for the title and
        // initData.
        type = getString(TYPE);
        mTvTitle.setText(type);
        // ImmersionBar uses the view with id view as the status-bar placeholder and colours the
        // navigation bar with colorPrimary.
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .navigationBarColor(R.color.colorPrimary)
                .init();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only the last of the four spacing arguments is non-zero, so rows are separated by 15dp.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, PixUtils.dp2px(15)));
        mAdapter = new AccountTradingAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        setOnClickListener(R.id.iv_back);
    }

    @Override
    protected void initData() {
        // Builds twenty entries by appending the index to the type. For example, type "A" gives
        // "A0" through "A19".
        for (int i = 0; i < 20; i++) {
            mList.add(type + i);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_trading_layout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
