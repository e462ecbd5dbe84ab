package com.welralia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list the caller owns: the list is kept by reference, so the caller
 * and subclasses change it and then notify. Each view type has its layout ({@link #setLayoutId})
 * and holder ({@link #getViewHolder}); a change notified with a payload goes to the payload form
 * of bindData.
 */
public abstract class AbsRVAdapter<T, H extends AbsHolder> extends RecyclerView.Adapter<H> {
    protected List<T> mData;
    private final Context mContext;

    public AbsRVAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    protected abstract H getViewHolder(View convertView, int viewType);

    protected abstract int setLayoutId(int viewType);

    protected abstract void bindData(H holder, int position, T item);

    /**
     * Binds a change notified with payloads; by default a full bind.
     */
    protected void bindData(H holder, int position, T item, List<Object> payloads) {
        bindData(holder, position, item);
    }

    protected Context getContext() {
        return mContext;
    }

    @NonNull
    @Override
    public H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(setLayoutId(viewType), parent, false);
        return getViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull H holder, int position) {
        bindData(holder, position, mData.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull H holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindData(holder, position, mData.get(position));
        } else {
            bindData(holder, position, mData.get(position), payloads);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
