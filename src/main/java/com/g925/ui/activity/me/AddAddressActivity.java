/*
 * Shows a form for a new delivery address: receiver name, phone, a region picked from an
 * AddressDialog, and a detail address. The region picker writes its three parts into a label. The
 * confirm handler reads all four values back from the views, trims them and checks each in turn,
 * showing a toast and stopping at the first empty one.
 */
package com.g925.ui.activity.me;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.g925.R;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseDialog;
import com.welralia.base.BaseUIActivity;
import com.welralia.ui.dialog.AddressDialog;
import com.welralia.ui.view.ClearEditText;

public class AddAddressActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.tv_province)
    AppCompatTextView mTvProvince;
    @BindView(R.id.et_detail_address)
    ClearEditText mEtDetailAddress;
    @BindView(R.id.et_username)
    ClearEditText mEtUserName;
    @BindView(R.id.et_user_phone)
    ClearEditText mEtUserPhone;

    /**
     * These are filled only by the confirm handler from the trimmed view text, and every confirm
     * tap overwrites them.
     */
    private String username,userPhone,province,detailAddress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_address_layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .navigationBarColor(R.color.colorPrimary)
                .init();
        mTvTitle.setText("新增收货地址");
        setOnClickListener(R.id.iv_back,R.id.tv_province,R.id.tv_confirm_address);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_province:
                // The picker's result goes only into the region label, and the region check
                // further down reads it back from that label.
                new AddressDialog.Builder(AddAddressActivity.this).setTitle(getString(R.string.address_title))
                        .setListener(new AddressDialog.OnListener() {
                            @Override
                            public void onSelected(BaseDialog dialog, String province, String city, String area) {
                                // The three parts are joined without separators; for example, a
                                // province, city and area of A, B and C are shown as ABC.
                                mTvProvince.setText(province+city+area);
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {

                            }
                        }).show();
                break;
            case R.id.tv_confirm_address:
                username = mEtUserName.getText().toString().trim();
                userPhone = mEtUserPhone.getText().toString().trim();
                province = mTvProvince.getText().toString().trim();
                detailAddress = mEtDetailAddress.getText().toString().trim();
                // Checks run in form order: name, phone, region, then detail. Only the first empty
                // value is reported.
                if (TextUtils.isEmpty(username)){
                    toast("请输入收货人姓名");
                    return;
                }
                if (TextUtils.isEmpty(userPhone)){
                    toast("请输入手机号码");
                    return;
                }
                if (TextUtils.isEmpty(province)){
                    toast("请选择所在地区");
                    return;
                }
                if (TextUtils.isEmpty(detailAddress)){
                    toast("请输入详细地址");
                    return;
                }
                break;

        }
    }
}
