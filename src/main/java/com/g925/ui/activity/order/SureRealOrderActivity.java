/*
 * The screen fills itself from fixed texts: address, goods name, price and total. initView sets up
 * a two-column grid of pay-method tiles over mPayList and wires the clicks; initData then adds the
 * tiles and notifies. Choosing a tile only moves the adapter's selection; this screen places no
 * order and starts no payment.
 */
package com.g925.ui.activity.order;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.g925.R;
import com.g925.ui.activity.me.AddressActivity;
import com.g925.ui.activity.order.adapter.SureOrderAdapter;
import com.g925.ui.activity.order.dialog.SelectPayMethodDialog;
import com.welralia.base.BaseUIActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Order confirmation for the goods picked in the parameter picker: delivery address (opens the
 * address list), the goods, the pay method (two tiles, the others in SelectPayMethodDialog) and
 * the total, from the screen's own sample data.
 */
public class SureRealOrderActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.tv_goods_name)
    TextView mTvGoodsName;
    @BindView(R.id.tv_goods_price)
    TextView mTvGoodsPrice;
    @BindView(R.id.tv_address)
    TextView mTvAddress;
    @BindView(R.id.tv_total_price)
    TextView mTvTotalPrice;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Tile labels, held by the adapter, so adding here and notifying shows them.
     */
    private final List<String> mPayList = new ArrayList<>();
    private SureOrderAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sure_real_order;
    }

    @Override
    protected void initView() {
        mTvTitle.setText(R.string.sure_order_title);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new SureOrderAdapter(mPayList);
        mRecyclerView.setAdapter(mAdapter);
        // Moves the adapter's selected position to the tapped tile and redraws every tile, so the
        // old mark goes.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            mAdapter.setSelectedPosition(position);
            mAdapter.notifyDataSetChanged();
        });
        setOnClickListener(R.id.iv_back, R.id.ll_address, R.id.tv_more_pay);
    }

    @Override
    protected void initData() {
        mPayList.add("支付宝");
        mPayList.add("微信支付");
        mAdapter.notifyDataSetChanged();
        mTvAddress.setText("炉石先生  广东省深圳市南山区科技园");
        mTvGoodsName.setText("王者荣耀70级账号");
        // order_price is a format string filled with the price text and the count 1.
        mTvGoodsPrice.setText(getString(R.string.order_price, "20.00", 1));
        // A fixed total, the same 20.00 as the single goods line, not summed.
        mTvTotalPrice.setText("¥20.00");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_address:
                startActivity(AddressActivity.class);
                break;
            case R.id.tv_more_pay:
                // Only shows the dialog; no listener is attached here.
                new SelectPayMethodDialog.Builder(this).show();
                break;
        }
    }
}
