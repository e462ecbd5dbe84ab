// Stand-in for FlowLayout (com.zhy.view.flowlayout), written for this project from the calls its code makes.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A FlowLayout of tags from a TagAdapter. A click selects its tag (a selected tag shows through
 * View.setSelected): with the max count reached the oldest selection gives way; a click on a
 * selected tag unselects it unless only one may be selected. Then the click listener hears it.
 */
public class TagFlowLayout extends FlowLayout {
    TagAdapter<?> mAdapter;
    private int mMaxSelectCount = -1;
    private OnTagClickListener mOnTagClickListener;
    /** Selected positions, oldest first. */
    private final List<Integer> mOrder = new ArrayList<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The most tags selected at once; -1 (the default) for no limit. */
    public void setMaxSelectCount(int count) {
        mMaxSelectCount = count;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        mAdapter = adapter;
        adapter.mLayout = this;
        removeAllViews();
        mOrder.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(v -> onTagClick(position));
            addView(tag);
        }
        showSelection();
    }

    private void onTagClick(int position) {
        if (mOrder.contains(position)) {
            if (mMaxSelectCount != 1) {
                mOrder.remove(Integer.valueOf(position));
            }
        } else {
            if (mMaxSelectCount > 0 && mOrder.size() >= mMaxSelectCount) {
                mOrder.remove(0);
            }
            mOrder.add(position);
        }
        mAdapter.mSelected.clear();
        mAdapter.mSelected.addAll(mOrder);
        showSelection();
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(getChildAt(position), position, this);
        }
    }

    /** Brings the tag views in line with the adapter's selection. */
    void showSelection() {
        mOrder.retainAll(mAdapter.mSelected);
        for (int i = 0; i < getChildCount(); i++) {
            View tag = getChildAt(i);
            boolean selected = mAdapter.mSelected.contains(i);
            if (selected && !mOrder.contains(i)) {
                mOrder.add(i);
            }
            if (selected != tag.isSelected()) {
                tag.setSelected(selected);
                if (selected) {
                    mAdapter.onSelected(i, tag);
                } else {
                    mAdapter.unSelected(i, tag);
                }
            }
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
