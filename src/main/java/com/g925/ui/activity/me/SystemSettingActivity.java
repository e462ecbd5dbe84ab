/*
 * Settings screen with three switches saved as app flags through SpUtils and a row that clears the
 * cache and shows its size. initView registers the change listener, restores each switch from its
 * stored flag and shows the current cache size. onCheckedChanged writes each switch back under the
 * same key it was read from, so a key must match in both places.
 */
package com.g925.ui.activity.me;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.g925.R;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseUIActivity;
import com.welralia.ui.switchbtn.SwitchButton;
import com.welralia.util.cache.CacheDataManager;
import com.welralia.util.sp.SpUtils;

public class SystemSettingActivity extends BaseUIActivity implements SwitchButton.OnCheckedChangeListener {

    @BindView(R.id.btn_information)
    SwitchButton mBtnInformation;
    @BindView(R.id.btn_auto_install)
    SwitchButton mBtnAutoInstall;
    @BindView(R.id.btn_delete)
    SwitchButton mBtnDelete;
    @BindView(R.id.tv_cache_size)
    AppCompatTextView mTvCacheSize;
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_setting_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .init();
        mTvTitle.setText(getResources().getString(R.string.system_setting));
        setOnClickListener(R.id.iv_back, R.id.rl_clear_cache);
        mBtnInformation.setOnCheckedChangeListener(this);
        mBtnAutoInstall.setOnCheckedChangeListener(this);
        mBtnDelete.setOnCheckedChangeListener(this);

        // Each switch reads its flag by key: push_message, auto_install and detele_package.
        mBtnInformation.setChecked(SpUtils.getAppFlag("push_message"));
        mBtnAutoInstall.setChecked(SpUtils.getAppFlag("auto_install"));
        mBtnDelete.setChecked(SpUtils.getAppFlag("detele_package"));
        // getTotalCacheSize's result is shown as the label text unchanged.
        mTvCacheSize.setText(CacheDataManager.getTotalCacheSize(this));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_clear_cache:
                CacheDataManager.clearAllCache(this);
                // The size label is refreshed 500 ms after clearing, while the success toast
                // appears at once.
                postDelayed(() -> mTvCacheSize.setText(CacheDataManager.getTotalCacheSize(this)), 500);
                toast(getResources().getString(R.string.clear_success));
                break;
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
        // The button is matched by reference to pick the key; a button other than these three
        // changes nothing.
        if (button == mBtnInformation) {
            SpUtils.setAppFlag("push_message", isChecked);
        } else if (button == mBtnAutoInstall) {
            SpUtils.setAppFlag("auto_install", isChecked);
        } else if (button == mBtnDelete) {
            SpUtils.setAppFlag("detele_package", isChecked);
        }
    }
}
