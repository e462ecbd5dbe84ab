/*
 * Shows a shopping cart, keeps the total of the selected rows and switches the footer between
 * paying and deleting. Rows live in mList, which is handed to ShopCartAdapter. The adapter handles
 * each row's tick and count buttons and calls back through ICartItemListener, and each callback
 * here sums price times count over the selected rows. The manage button toggles edit mode, delete
 * removes the selected rows, and select-all sets every row's flag through the adapter before
 * rebinding.
 */
package com.g925.ui.activity.cart;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.g925.R;
import com.g925.ui.activity.cart.adapter.ShopCartAdapter;
import com.g925.ui.activity.cart.entity.ShopCartEntity;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseUIActivity;
import com.welralia.util.recycler.SpaceItemDecoration;
import com.welralia.util.screen.PixUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopCartActivity extends BaseUIActivity implements ICartItemListener {

    @BindView(R.id.iv_selected_all)
    AppCompatImageView mIvSelectedAll;
    @BindView(R.id.ll_selected_all)
    LinearLayoutCompat mLlSelectedAll;
    @BindView(R.id.tv_edit)
    AppCompatTextView mTvEdit;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_delete)
    AppCompatTextView mTvDelete;
    @BindView(R.id.tv_total)
    AppCompatTextView mTvTotal;
    @BindView(R.id.tv_total_price)
    AppCompatTextView mTvTotalPrice;
    @BindView(R.id.tv_pay)
    AppCompatTextView mTvPay;
    private ShopCartAdapter mAdapter;
    private boolean isEdit = false;
    /**
     * Backing list handed to the adapter in initView; it is filled in initData.
     */
    private List<ShopCartEntity> mList = new ArrayList<>();
    private int mCurrentCount = 0;
    private int mTotalCount = 0;
    private double totalPrice;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_cart_layout;
    }

    @Override
    protected void initView() {
        // The select-all handler unboxes this tag as an int, so it must be set before the first
        // tap or unboxing null would fail; 0 means not all are selected.
        mLlSelectedAll.setTag(0);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0,0,0, PixUtils.dp2px(10)));
        mAdapter = new ShopCartAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, the range updates from select-all redraw rows in place without a
        // change animation.
        mRecyclerView.setItemAnimator(null);
        // Registered before any data exists, so every bind can already refresh the total.
        mAdapter.setCartItemListener(this);

        ImmersionBar.with(this).statusBarView(R.id.view).navigationBarColor(R.color.colorPrimary).init();
        setOnClickListener(R.id.iv_back,R.id.tv_edit,R.id.tv_delete,R.id.ll_selected_all);
    }

    @Override
    protected void initData() {
        // Adds ten sample rows whose names end in 0 to 9, then asks the adapter to redraw.
        for (int i = 0; i < 10; i++) {
            mList.add(new ShopCartEntity("王者荣耀70级账号" + i, i, 2, 20.00));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                isEdit = !isEdit;
                if (isEdit) {
                    mTvEdit.setText("完成");
                    isShowDelete(true);
                } else {
                    mTvEdit.setText("管理");
                    isShowDelete(false);
                }
                break;
            case R.id.tv_delete:
                List<ShopCartEntity> data = mAdapter.getData();
                List<ShopCartEntity> selectList = new ArrayList<>();

                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing inside a for-each loop would throw.
                Iterator<ShopCartEntity> iterator = data.iterator();

                while (iterator.hasNext()) {
                    ShopCartEntity shopCartEntity = iterator.next();
                    boolean isSelect = shopCartEntity.isSelect();
                    if (isSelect) {
                        iterator.remove();
                    }
                }

                mAdapter.notifyDataSetChanged();
                // Only unselected rows remain after the loop, so the recomputed total is zero,
                // shown as ¥0.0.
                onItemClick(0.0);
                break;
            case R.id.ll_selected_all:
                // Each tap flips the tag, sets every row's tick to it and rebinds every row.
                int tag = (int) mLlSelectedAll.getTag();
                if (tag == 0) {
                    mIvSelectedAll.setImageResource(R.mipmap.icon_selected_delete);
                    mLlSelectedAll.setTag(1);
                    mAdapter.setIsSelectedAll(true);
                    // The whole range is rebound so that every tick image matches the new flag.
                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                } else {
                    mIvSelectedAll.setImageResource(R.mipmap.icon_selected_delete_normal);
                    mLlSelectedAll.setTag(0);
                    mAdapter.setIsSelectedAll(false);
                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                }

                break;
        }
    }

    /**
     * Swaps the footer between the delete button alone and the total label, price and pay button.
     */
    private void isShowDelete(boolean isShow) {

        if (isShow) {
            mTvDelete.setVisibility(View.VISIBLE);
            mTvTotal.setVisibility(View.GONE);
            mTvTotalPrice.setVisibility(View.GONE);
            mTvPay.setVisibility(View.GONE);
        } else {
            mTvDelete.setVisibility(View.GONE);
            mTvTotal.setVisibility(View.VISIBLE);
            mTvTotalPrice.setVisibility(View.VISIBLE);
            mTvPay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(double totalPrice) {
        List<ShopCartEntity> data = mAdapter.getData();
        double total = 0;
        for (ShopCartEntity shopCartEntity : data) {
            boolean select = shopCartEntity.isSelect();
            if (select) {
                total = total + shopCartEntity.getPrice() * shopCartEntity.getCount();
            }
        }

        mTvTotalPrice.setText("¥" + total);
    }
}
