/*
 * Shows an about screen. initView styles the system bars through ImmersionBar, then fills in the
 * title, the logo image, the app name and a version line. The back button closes the activity.
 */
package com.g925.ui.activity.me;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.g925.R;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseUIActivity;
import com.welralia.util.screen.AppGlobals;

public class AboutActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;

    @BindView(R.id.iv_photo)
    AppCompatImageView mIvPhoto;

    @BindView(R.id.tv_name)
    AppCompatTextView mTvName;

    @BindView(R.id.tv_version)
    AppCompatTextView mTvVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .init();
        mTvTitle.setText(getResources().getString(R.string.about_us));
        mIvPhoto.setImageResource(R.mipmap.logo);
        mTvName.setText(AppGlobals.getAppName(this));
        // The version line is the version name followed directly by the edition string with no
        // separator, so a version name of 1.0 is shown as 1.0 with that suffix attached.
        mTvVersion.setText(AppGlobals.getAppVersionName(this) + getResources().getString(R.string.edition));
        setOnClickListener(R.id.iv_back);
    }

    @Override
    public void onClick(View view) {
        // Only the back view is registered for clicks in initView, so this switch needs just one
        // case.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
