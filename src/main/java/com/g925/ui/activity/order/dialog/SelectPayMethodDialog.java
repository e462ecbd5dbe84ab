/*
 * Builds a bottom-anchored sheet, half the screen tall, that lists four fixed payment labels with
 * a single-choice marker. The Builder's constructor sets up the layout, the close button and the
 * nested adapter. Tapping a row stores that row's index in the adapter and redraws the whole list,
 * so only one row shows the marker. The chosen index is held inside the adapter.
 */
package com.g925.ui.activity.order.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.welralia.base.BaseDialog;
import com.welralia.util.screen.PixUtils;

import java.util.ArrayList;
import java.util.List;

public final class SelectPayMethodDialog {

    public static final class Builder extends BaseDialog.Builder<SelectPayMethodDialog.Builder>
            implements BaseDialog.OnShowListener, BaseDialog.OnDismissListener {

        //选择方式
        private AppCompatImageView ivClose;
        private RecyclerView mRecyclerView;
        private final SelectPayMethodDialog.MyAdapter mAdapter;
        private List<String> mList = new ArrayList<>();

        public Builder(Activity activity) {
            super(activity);
            setContentView(R.layout.dialog_select_pay_method_layout);
            // The height is half the screen, so a 1920px-tall screen gives a 960px sheet, and the
            // gravity keeps it on the bottom edge.
            setHeight(PixUtils.getScreenHeight() / 2);
            setGravity(Gravity.BOTTOM);
            // Keep this label order: MyAdapter picks each row's icon by position, so these labels
            // must line up with its switch cases.
            mList.add("支付宝");
            mList.add("微信支付");
            mList.add("云闪付");
            mList.add("银联在线");
            ivClose = findViewById(R.id.iv_close);
            // Registers the close view with the base builder's click dispatch so its taps reach
            // onClick. ivClose is looked up first so onClick can match the clicked view by
            // identity.
            setOnClickListener(R.id.iv_close);
            mRecyclerView = findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter = new SelectPayMethodDialog.MyAdapter(mList);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    // A full refresh is needed because setSelectedPosition only stores the index.
                    // Rebinding every row clears the marker on the previously selected row and
                    // draws it on the one just tapped.
                    mAdapter.setSelectedPosition(position);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Only the close icon is matched here, so a click from any other view does nothing.
            if (view == ivClose) {
                dismiss();
            }
        }

        /**
         * {@link OnShowListener}
         */

        @Override
        public void onShow(BaseDialog dialog) {

        }

        /**
         * {@link OnDismissListener}
         */

        @Override
        public void onDismiss(BaseDialog dialog) {

        }
    }

    /**
     * Single-choice list adapter. Its selected index starts at 0, so the first method appears
     * chosen when the sheet opens.
     */
    private static class MyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        private int selectedPosition = 0;

        public MyAdapter(List<String> data) {
            super(R.layout.item_pay_method, data);
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv_desc, item);
            // Visibility is set in both branches because a recycled row may still show the marker
            // from an earlier bind.
            if (selectedPosition == helper.getAdapterPosition()) {
                helper.setVisible(R.id.iv_select_pay_method, true);
            } else {
                helper.setVisible(R.id.iv_select_pay_method, false);
            }
            // Positions 0 to 3 follow the label order added in the Builder, and positions past 3
            // set no icon.
            switch (helper.getAdapterPosition()) {
                case 0:
                    helper.setImageResource(R.id.iv_pay, R.mipmap.icon_alipay);
                    break;
                case 1:
                    helper.setImageResource(R.id.iv_pay, R.mipmap.icon_wechat);
                    break;
                case 2:
                    helper.setImageResource(R.id.iv_pay, R.mipmap.icon_yun_pay);
                    break;
                case 3:
                    helper.setImageResource(R.id.iv_pay, R.mipmap.icon_union_pay);
                    break;
            }
        }
    }

}
