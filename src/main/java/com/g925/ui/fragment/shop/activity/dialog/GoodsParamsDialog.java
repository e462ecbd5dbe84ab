/*
 * Builds a bottom sheet for choosing goods options and a quantity. The constructor fills three
 * option groups with three choices each and binds them to GoodsParamsAdapter. It shows the first
 * choice of each group as the initial selection, and the adapter's selection callback rewrites
 * that summary. The quantity in num is kept between 1 and stock by the plus and minus buttons, and
 * typed values are capped at stock. On confirm, the summary text and quantity go to the
 * OnListener, and the order confirmation screen is opened.
 */
package com.g925.ui.fragment.shop.activity.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.ui.activity.order.SureRealOrderActivity;
import com.g925.ui.fragment.shop.activity.bean.GoodsParamsBean;
import com.g925.ui.fragment.shop.adapter.GoodsParamsAdapter;
import com.welralia.base.BaseDialog;
import com.welralia.util.screen.PixUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class GoodsParamsDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements BaseDialog.OnShowListener, BaseDialog.OnDismissListener {
        //layout_id 名字对应
        private AppCompatImageView ivClose;
        private AppCompatImageView ivPhoto;
        private AppCompatTextView tvAdd;
        private AppCompatTextView tvReduce;
        private EditText etNum;
        private AppCompatTextView tvSure;
        private RecyclerView mRecyclerView;
        private AppCompatTextView tvPrice;
        private AppCompatTextView tvStock;
        private AppCompatTextView tvSelected;

        private OnListener mListener;
        /**
         * One GoodsParamsBean per option group, each holding its title and the list of choices.
         */
        private List<GoodsParamsBean> mList = new ArrayList<>();
        private final GoodsParamsAdapter mAdapter;
        private List<String> listOne = new ArrayList<>();
        private List<String> listTwo = new ArrayList<>();
        private List<String> listThree = new ArrayList<>();
        /**
         * Current quantity, starting at 1. The text box and the buttons both update it.
         */
        private int num = 1;
        /**
         * Upper limit for num, enforced on both typed and button input.
         */
        private int stock = 99;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_goods_params_select);
            // The sheet takes two-thirds of the screen height and sits at the bottom.
            setHeight(PixUtils.getScreenHeight() / 3 * 2);
            setGravity(Gravity.BOTTOM);
            listOne.add("黄色");
            listOne.add("红色");
            listOne.add("绿色");
            mList.add(new GoodsParamsBean("颜色分类", listOne));
            listTwo.add("64G");
            listTwo.add("128G");
            listTwo.add("512G");
            mList.add(new GoodsParamsBean("内存大小", listTwo));
            listThree.add("移动");
            listThree.add("联通");
            listThree.add("电信");
            mList.add(new GoodsParamsBean("版本", listThree));

            tvPrice = findViewById(R.id.tv_price);
            tvStock = findViewById(R.id.tv_stock);
            tvSelected = findViewById(R.id.tv_selected);
            ivClose = findViewById(R.id.iv_close);
            ivPhoto = findViewById(R.id.iv_photo);
            tvAdd = findViewById(R.id.tv_add);
            tvReduce = findViewById(R.id.tv_reduce);
            etNum = findViewById(R.id.et_num);
            tvSure = findViewById(R.id.tv_sure);
            mRecyclerView = findViewById(R.id.recycler_view);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter = new GoodsParamsAdapter(mList);
            mRecyclerView.setAdapter(mAdapter);
            // The initial summary quotes the first choice of each group, separated by two spaces,
            // before the user has picked anything.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mList.size(); i++) {
                builder.append("\"");
                builder.append(mList.get(i).getParams().get(0));
                builder.append("\"");
                builder.append("  ");
            }
            tvSelected.setText("已选: " + builder.toString());
            mAdapter.setOnSelectedListener(new GoodsParamsAdapter.onSelectedListener() {
                @Override
                public void onSelected(Map<String, String> map) {
                    StringBuilder builder = new StringBuilder();
                    Iterator<String> iterator = map.values().iterator();
                    while (iterator.hasNext()) {
                        builder.append(iterator.next() + " ");
                    }
                    tvSelected.setText("已选: " + builder.toString());
                }
            });

            addOnShowListener(this);
            addOnDismissListener(this);


            setOnClickListener(R.id.iv_close, R.id.tv_add, R.id.tv_reduce, R.id.tv_sure);
            etNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    //数字变化后直接 等于{@link num} 判断是否和 {@link stock} 大相等  大于的话输入框为库存值
                    if (s.toString().isEmpty()) {
                        return;
                    }
                    num = Integer.valueOf(s.toString());
                    // Typed values above stock are replaced by stock. That setText runs this
                    // watcher again, setting num to stock, and the cursor is moved to the end of
                    // the text.
                    if (num > stock) {
                        etNum.setText(stock + "");
                        etNum.setSelection(String.valueOf(stock).length());
                    }
                }
            });
        }

        /**
         * 设置点击监听
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            if (v == ivClose) {
                //取消
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            } else if (v == tvAdd) {
                // The plus button stops at stock and the minus button stops at 1. Each change is
                // written to the text box, which passes back through the watcher with the same
                // value.
                if (num < stock) {
                    num++;
                    etNum.setText(num + "");
                }
                etNum.clearFocus();
            } else if (v == tvReduce) {
                if (num > 1) {
                    num--;
                    etNum.setText(num + "");
                }
                etNum.clearFocus();
            } else if (v == tvSure) {
                //确定 选中的 商品参数 {@link tvSelected}
                dismiss();
                if (mListener != null) {
                    // The listener gets the summary text exactly as displayed, with its prefix,
                    // and the quantity as a string. The order confirmation screen opens whether or
                    // not a listener is set.
                    mListener.onSelected(getDialog(), tvSelected.getText().toString(), num + "");
                }
                startActivity(SureRealOrderActivity.class);
            }
        }

        @Override
        public void onShow(BaseDialog dialog) {

        }

        @Override
        public void onDismiss(BaseDialog dialog) {

        }
    }

    /**
     * onCancel has an empty default, so callers need only implement onSelected.
     */
    public interface OnListener {
        void onSelected(BaseDialog dialog, String selected, String num);

        default void onCancel(BaseDialog dialog) {
        }

    }
}
