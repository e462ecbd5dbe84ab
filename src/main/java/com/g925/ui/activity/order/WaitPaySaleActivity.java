/*
 * Fills the screen of an order waiting for payment. getLayoutId supplies the layout, and initView
 * sets the title and routes the back arrow's click to onClick. initData then writes fixed sample
 * values into the bound text views, formatting the price, order number and time through string
 * resources.
 */
package com.g925.ui.activity.order;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.g925.R;
import com.welralia.base.BaseUIActivity;

/**
 * An order awaiting payment: its goods, price, address and order number, from the screen's own
 * sample data.
 */
public class WaitPaySaleActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.tv_goods_name)
    TextView mTvGoodsName;
    @BindView(R.id.tv_goods_price)
    TextView mTvGoodsPrice;
    @BindView(R.id.tv_address)
    TextView mTvAddress;
    @BindView(R.id.tv_order_no)
    TextView mTvOrderNo;
    @BindView(R.id.tv_order_time)
    TextView mTvOrderTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wait_pay_sale;
    }

    @Override
    protected void initView() {
        mTvTitle.setText(R.string.wait_pay_title);
        // The back arrow's click arrives at onClick below, which finishes the screen.
        setOnClickListener(R.id.iv_back);
    }

    @Override
    protected void initData() {
        mTvGoodsName.setText("王者荣耀70级账号");
        // The order_price resource receives the price text and the number 2 as its two format
        // arguments; the resource decides how they appear.
        mTvGoodsPrice.setText(getString(R.string.order_price, "20.00", 2));
        mTvAddress.setText("炉石先生  广东省深圳市南山区科技园");
        mTvOrderNo.setText(getString(R.string.order_no, "2020071612000001"));
        mTvOrderTime.setText(getString(R.string.order_time, "2020-07-16 12:00"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
