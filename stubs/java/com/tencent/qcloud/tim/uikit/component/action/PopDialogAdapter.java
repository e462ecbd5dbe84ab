/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: the rows of a
 * pop menu's ListView, one label per PopMenuAction.
 */
package com.tencent.qcloud.tim.uikit.component.action;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows pop menu actions as list rows: getView reuses a recycled TextView or makes one, pads it by
 * 12dp and shows the action's name.
 */
public class PopDialogAdapter extends BaseAdapter {
    private List<PopMenuAction> mData = new ArrayList<>();

    public void setDataSource(List<PopMenuAction> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public PopMenuAction getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setTextColor(Color.BLACK);
        view.setText(getItem(position).getActionName());
        return view;
    }
}
