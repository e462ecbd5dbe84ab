/*
 * Lets the user tick images from the device album and returns their file paths. start keeps the
 * listener in a static field and passes the limit and the preselected paths through the intent.
 * initView reads them back and sets up a three-column grid, and initData fills the grid from
 * MediaStore. toggle maintains mSelected, the one state that both the grid's checkboxes and the
 * confirm button are drawn from. The listener is taken out and cleared before it is called, so
 * confirm, back and onDestroy answer each start at most once.
 */
package com.g925.ui.activity.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.welralia.base.BaseUIActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Album picker: a grid of the device's images (newest first) in which up to maxCount are ticked;
 * the confirm button hands the whole selection, as file paths, to the listener given to
 * {@link #start}. Paths passed in as already selected stay selected even when the album doesn't
 * hold them (a photo just taken). Back cancels.
 */
public class PhotoActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    private static final String MAX_COUNT = "max_count";
    private static final String SELECTED = "selected";

    /** The listener of the one pick in progress; cleared when the screen closes. */
    private static OnPhotoSelectListener sListener;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_confirm)
    TextView mTvConfirm;

    private int mMaxCount;
    /**
     * Paths ticked so far, in tick order; it can hold paths that are not in mImages.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();
    /**
     * Album paths in the order the query returns them; the grid's click positions index this list.
     */
    private final List<String> mImages = new ArrayList<>();
    private PhotoAdapter mAdapter;

    public interface OnPhotoSelectListener {
        void onSelected(List<String> data);

        void onCancel();
    }

    /** Picks one image. */
    public static void start(Activity activity, OnPhotoSelectListener listener) {
        start(activity, 1, null, listener);
    }

    public static void start(Activity activity, int maxCount, List<String> selected, OnPhotoSelectListener listener) {
        sListener = listener;
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putExtra(MAX_COUNT, maxCount);
        // The caller's list is copied, so later changes to it don't reach this screen; null
        // becomes an empty list.
        intent.putStringArrayListExtra(SELECTED, selected != null ? new ArrayList<>(selected) : new ArrayList<>());
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    protected void initView() {
        mTvTitle.setText(R.string.photo_title);
        // Clamps the limit to at least 1, e.g. 0 or -3 become 1; a missing extra also gives 1,
        // that is, a single pick.
        mMaxCount = Math.max(1, getIntent().getIntExtra(MAX_COUNT, 1));
        ArrayList<String> selected = getIntent().getStringArrayListExtra(SELECTED);
        if (selected != null) {
            mSelected.addAll(selected);
        }
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new PhotoAdapter(mImages);
        mRecyclerView.setAdapter(mAdapter);
        // The click position is read against mImages, the list the adapter was built over.
        mAdapter.setOnItemClickListener((adapter, view, position) -> toggle(mImages.get(position)));
        setOnClickListener(R.id.iv_back, R.id.tv_confirm);
        // Runs once before the album loads, so a preselected list already enables the button and
        // shows its count.
        updateConfirm();
    }

    @Override
    protected void initData() {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the DATA column, the file path, is read. Try-with-resources closes the cursor, and
        // a null cursor ends the loop at once, leaving the grid empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped.
                if (path != null) {
                    mImages.add(path);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A tap unticks a ticked path, otherwise ticks it. With mMaxCount 1 a new tick replaces the
     * old one, e.g. [A] plus a tap on B gives [B]. With a higher limit a full list, e.g. 3 of 3,
     * shows a toast and stays unchanged.
     */
    private void toggle(String path) {
        if (!mSelected.remove(path)) {
            if (mMaxCount == 1) {
                mSelected.clear();
            } else if (mSelected.size() >= mMaxCount) {
                toast(getString(R.string.photo_max_count, mMaxCount));
                return;
            }
            mSelected.add(path);
        }
        // Every cell is redrawn because each checkbox's state is derived from mSelected.
        mAdapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        // Confirm stays disabled while nothing is ticked.
        mTvConfirm.setEnabled(!mSelected.isEmpty());
        mTvConfirm.setText(getString(R.string.photo_confirm, mSelected.size(), mMaxCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                // Taken and cleared before the call so the listener gets only one answer; it
                // receives a copy of the selection.
                OnPhotoSelectListener listener = sListener;
                sListener = null;
                if (listener != null) {
                    listener.onSelected(new ArrayList<>(mSelected));
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back answers the listener with onCancel, then super closes the screen.
        OnPhotoSelectListener listener = sListener;
        sListener = null;
        if (listener != null) {
            listener.onCancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when the screen is really closing, not on a configuration change, so a
        // recreated picker still answers the caller.
        if (isFinishing()) {
            sListener = null;
        }
        super.onDestroy();
    }

    /**
     * An inner class, so convert can read the activity's mSelected when drawing each cell.
     */
    private class PhotoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        PhotoAdapter(List<String> data) {
            super(R.layout.item_photo, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Glide loads the path centre-cropped into the cell; the checkbox shows whether the
            // path is in mSelected.
            Glide.with(getContext()).load(item).centerCrop().into((ImageView) helper.getView(R.id.iv_photo));
            ((CheckBox) helper.getView(R.id.cb_select)).setChecked(mSelected.contains(item));
        }
    }
}
