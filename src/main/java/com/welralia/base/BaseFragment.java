/*
 * Builds each fragment's view in a fixed order. onCreateView inflates getLayoutId() and binds
 * ButterKnife to the root. onViewCreated then runs initView followed by initData, so data loading
 * can rely on views that are already set up.
 */
package com.welralia.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments: the layout from getLayoutId(), ButterKnife's bindings, then
 * initView() and initData(); click routing for ids, toasts and the hosting activity.
 */
public abstract class BaseFragment<A extends BaseActivity> extends Fragment implements View.OnClickListener {
    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching; the fragment manager adds the view
        // itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, mRootView);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onClick(View v) {
    }

    /**
     * Needs the root view from onCreateView, so call it from initView or later; each id must exist
     * in the layout.
     */
    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
    }

    @SuppressWarnings("unchecked")
    public A getAttachActivity() {
        // The cast to A is unchecked, and getActivity is null before attach and after detach.
        return (A) getActivity();
    }

    public void toast(CharSequence text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<? extends Activity> cls) {
        startActivity(new Intent(getContext(), cls));
    }
}
