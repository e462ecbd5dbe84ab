/*
 * Subclasses give a layout id and two setup hooks that run once per onCreate, after the views are
 * bound. Every id passed to setOnClickListener reports to the one onClick, which subclasses
 * override and switch on the view id. mLoadingDialog and mLoadingText are built together on the
 * first showDialog call and then reused, so later calls only change the text.
 */
package com.welralia.base;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IdRes;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: the layout from getLayoutId(), ButterKnife's bindings, then
 * initView() and initData(); click routing for ids and a loading dialog.
 */
public abstract class BaseUIActivity extends BaseActivity implements View.OnClickListener {
    private Dialog mLoadingDialog;
    private TextView mLoadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding must come after setContentView because it looks up views in the inflated layout.
        // initView() and initData() then run against bound fields.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onClick(View v) {
    }

    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            // Each id must be in the current layout: findViewById returns null for an id it cannot
            // find, and this call then throws.
            findViewById(id).setOnClickListener(this);
        }
    }

    /** Whether a swipe from the edge may close this screen. */
    public boolean isSwipeEnable() {
        return true;
    }

    public void showDialog() {
        showDialog(null);
    }

    public void showDialog(String msg) {
        // The dialog is built only once; later calls reuse it and change only its text.
        if (mLoadingDialog == null) {
            LinearLayout layout = new LinearLayout(this);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // 16 dp in pixels: at a density of 2.0 the padding is 32 px.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(this));
            mLoadingText = new TextView(this);
            mLoadingText.setPadding(padding, 0, 0, 0);
            layout.addView(mLoadingText);
            mLoadingDialog = new Dialog(this);
            mLoadingDialog.setContentView(layout);
            mLoadingDialog.setCancelable(false);
        }
        // Null or empty text shows "..." instead.
        mLoadingText.setText(TextUtils.isEmpty(msg) ? "..." : msg);
        // Showing a dialog on an activity that is finishing can fail, so that case is skipped.
        if (!isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void hideDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before teardown so the dialog does not outlive its window.
        hideDialog();
        super.onDestroy();
    }
}
