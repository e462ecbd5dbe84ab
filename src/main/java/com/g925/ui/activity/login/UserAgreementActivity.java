/*
 * A static screen: the layout holds the text, initView only sets the title and wires the back
 * arrow, and initData loads nothing.
 */
package com.g925.ui.activity.login;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.g925.R;
import com.welralia.base.BaseUIActivity;

/**
 * The user agreement: a title and the agreement text, scrollable.
 */
public class UserAgreementActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_agreement;
    }

    @Override
    protected void initView() {
        mTvTitle.setText(R.string.agreement_title);
        // Routes taps on iv_back to this activity's onClick, which closes the screen.
        setOnClickListener(R.id.iv_back);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
