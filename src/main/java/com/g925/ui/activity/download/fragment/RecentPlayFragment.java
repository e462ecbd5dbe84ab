/*
 * Loads the logged-in user's recent play records from the server and lets the user select and
 * delete rows in an edit mode driven by the download centre. initLazyView sets up the adapter,
 * EventBus and click listeners, then applies the current edit state. initLazyData fills mList, or
 * shows the empty-state stub when no rows come back. selectedCount, isSelectAll and each record's
 * isSelect flag are shared by row clicks, select-all and delete, and must change together. A
 * DownloadEditEvent reapplies the mode, and leaving edit mode unselects all rows.
 */
package com.g925.ui.activity.download.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.download.DownloadCenterActivity;
import com.g925.ui.activity.download.adapter.DownloadEditEvent;
import com.g925.ui.activity.download.adapter.RecentPlayAdapter;
import com.welralia.base.BaseDialog;
import com.welralia.base.BaseLazyFragment;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.GameRecordModel;
import com.welralia.ui.dialog.MessageDialog;
import com.welralia.util.permission.PermissionChecker;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the logged-in user's recent play records (request type 1). The download centre's edit
 * state turns on an edit mode in which rows can be selected and removed from the list.
 */
public class RecentPlayFragment extends BaseLazyFragment<DownloadCenterActivity> {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_all_selected)
    AppCompatImageView mIvDelete;
    @BindView(R.id.tv_delete)
    AppCompatTextView mTvDelete;
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;
    @BindView(R.id.ll_bottom)
    ConstraintLayout llBottom;

    /**
     * Root of the inflated empty-state layout. It is kept because a ViewStub can be inflated only
     * once, so later empty states reuse this view.
     */
    private View mInflate;
    /**
     * Filled in place with clear and addAll rather than reassigned, so the reference passed to the
     * adapter's constructor stays the list being changed.
     */
    private List<GameRecordModel> mList = new ArrayList<>();
    private RecentPlayAdapter mAdapter = null;
    /**
     * True when every row is selected; it decides whether the select-all control selects or
     * clears.
     */
    private boolean isSelectAll = false;
    /**
     * Number of rows whose isSelect flag is set. It drives the delete button's enabled state and
     * the early return in deleteSelected.
     */
    private int selectedCount = 0;
    /**
     * Set by the stub's inflate listener, so the empty view is inflated at most once.
     */
    private boolean isInflated = false;
    /**
     * Starts in check mode. updateEditMode sets it from the download centre's state.
     */
    private int mEditMode = DOWNLOAD_ENTITY_MODE_CHECK;
    /**
     * True only in edit mode; row clicks change the selection only while it is set.
     */
    private boolean editorStatus = false;

    private static final int DOWNLOAD_ENTITY_MODE_CHECK = 0;
    private static final int DOWNLOAD_ENTITY_MODE_EDIT = 1;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_record_layout;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLazyData() {
        // Without a login no request is made and the list stays empty.
        if (UserManager.getInstance().isLogin()) {
            OkGo.<BaseResponse<List<GameRecordModel>>>post(BaseURLHelper.convertURL("https://app.example/index/person/gamesrecord"))
                    .tag(this)
                    .params("user_id", UserManager.getInstance().getUserId())
                    .params("type", 1)
                    .execute(new JsonCallback<BaseResponse<List<GameRecordModel>>>() {
                        @Override
                        public void onSuccess(Response<BaseResponse<List<GameRecordModel>>> response) {
                            List<GameRecordModel> data = response.body().data;
                            // Null or empty data shows the empty-state image instead of the list,
                            // with the go button hidden.
                            if (data != null && data.size() > 0) {
                                mList.clear();
                                mList.addAll(data);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mEmptyView.setVisibility(View.GONE);
                            }else{
                                mRecyclerView.setVisibility(View.GONE);
                                if (!isInflated) {
                                    mInflate = mEmptyView.inflate();
                                }
                                ImageView imageView = mInflate.findViewById(R.id.iv_img);
                                AppCompatTextView tv_go = mInflate.findViewById(R.id.tv_go);
                                tv_go.setVisibility(View.GONE);
                                imageView.setImageResource(R.mipmap.empty_no_download);
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                            // Runs on both paths, so mAdapter must already have been created by
                            // initLazyView when the response arrives.
                            mAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    protected void initLazyView() {
        // onDestroyView unregisters.
        EventBus.getDefault().register(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new RecentPlayAdapter(getContext(), mList);
        // With no item animator, the frequent notifyDataSetChanged calls redraw rows without
        // change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new RecentPlayAdapter.OnItemClickListener() {
            @Override
            public void onClick(GameRecordModel gameRecordModel) {
                // Example: with 3 rows, clicking each unselected row raises selectedCount to 3,
                // which equals getItemCount, so isSelectAll becomes true and the next select-all
                // tap clears them. Clicking a selected row lowers the count and always resets
                // isSelectAll.
                if (editorStatus) {
                    if (!gameRecordModel.isSelect) {
                        selectedCount++;
                        gameRecordModel.setSelect(true);
                        if (selectedCount == mAdapter.getItemCount()) {
                            isSelectAll = true;
                        }
                    } else {
                        gameRecordModel.setSelect(false);
                        selectedCount--;
                        isSelectAll = false;
                    }
                    setBtnBackground(selectedCount);
                }
                // Outside edit mode a click changes no state and only redraws.
                mAdapter.notifyDataSetChanged();
            }
        });

        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                isInflated = true;
            }
        });
        setOnClickListener(R.id.tv_selected_all, R.id.iv_all_selected, R.id.tv_delete);
        // A page first shown after the edit toggle starts in edit mode.
        updateEditMode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_selected_all:
            case R.id.iv_all_selected:
                selectAllMain();
                break;
            case R.id.tv_delete:
                // Deleting needs WRITE_EXTERNAL_STORAGE. Without it, request code 1991 is used and
                // deletion resumes in onRequestPermissionsResult.
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    deleteSelected();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1991);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1991 is handled here. A denial shows a delete-failed toast and keeps the
        // selection.
        if (1991 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                deleteSelected();
            } else {
                toast("删除失败");
            }
        }
    }

    /**
     * Toggles between selecting every row and clearing every row. selectedCount becomes the
     * full row count or 0, and the delete button follows it.
     */
    private void selectAllMain() {
        if (mAdapter == null) {
            return;
        }
        if (!isSelectAll) {
            for (int i = 0, size = mAdapter.getDownloadEntity().size(); i < size; i++) {
                mAdapter.getDownloadEntity().get(i).setSelect(true);
            }
            selectedCount = mAdapter.getDownloadEntity().size();
            mTvDelete.setEnabled(true);
            mIvDelete.setImageResource(R.mipmap.icon_selected_delete);
            isSelectAll = true;
        } else {
            for (int i = 0, size = mAdapter.getDownloadEntity().size(); i < size; i++) {
                mAdapter.getDownloadEntity().get(i).setSelect(false);
            }
            selectedCount = 0;
            mTvDelete.setEnabled(false);
            isSelectAll = false;
            mIvDelete.setImageResource(R.mipmap.icon_selected_delete_normal);
        }
        mAdapter.notifyDataSetChanged();
        setBtnBackground(selectedCount);
    }

    /**
     * Only the enabled state changes here; the select-all icon is set by selectAllMain and
     * clearAll.
     */
    private void setBtnBackground(int selectedCount) {
        if (selectedCount != 0) {
            mTvDelete.setEnabled(true);
        } else {
            mTvDelete.setEnabled(false);
        }
    }

    /**
     * Asks for confirmation, then removes every selected row locally and sends their games ids to
     * the server in one request.
     */
    private void deleteSelected() {
        // With nothing selected, the button is disabled and no dialog opens.
        if (selectedCount == 0) {
            mTvDelete.setEnabled(false);
            return;
        }
        new MessageDialog.Builder(getContext())
                .setMessage(getResources().getString(R.string.delete_download_record))
                .setConfirm(getString(R.string.sure))
                .setCancel(getString(R.string.cancel))
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        List<Integer> gamesIds = new ArrayList<>();
                        // Walks from the end so that removing a row does not shift the rows still
                        // to be visited. Example: rows A, B, C with A and C selected: index 2
                        // removes C, index 1 keeps B, index 0 removes A, and gamesIds becomes [C's
                        // id, A's id].
                        for (int i = mAdapter.getDownloadEntity().size(); i > 0; i--) {
                            GameRecordModel entity = mAdapter.getDownloadEntity().get(i - 1);
                            if (entity.isSelect) {
                                mAdapter.getDownloadEntity().remove(entity);
                                gamesIds.add(entity.getGames_id());
                                selectedCount--;
                            }
                        }
                        // The rows are already gone from the local list whatever the server
                        // answers, since the response is ignored.
                        commitDeleteRecord(gamesIds);
                        // Reset to 0 outright after the per-row decrements.
                        selectedCount = 0;
                        setBtnBackground(selectedCount);
                        // Deleting the last row hides the bottom bar as well as the list and shows
                        // the empty state, reusing the inflated view when one exists.
                        if (mAdapter.getDownloadEntity().size() == 0) {
                            llBottom.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.GONE);
                            if (!isInflated) {
                                mInflate = mEmptyView.inflate();
                            }
                            ImageView imageView = mInflate.findViewById(R.id.iv_img);
                            AppCompatTextView tv_go = mInflate.findViewById(R.id.tv_go);
                            tv_go.setVisibility(View.GONE);
                            imageView.setImageResource(R.mipmap.empty_no_download);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .show();

    }

    //删除下载记录
    private void commitDeleteRecord(List<Integer> list) {
        // type 1 matches the recent-play list, and games_arr is the list's toString form, e.g.
        // "[12, 7]".
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.example/index/person/removerecord"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("type", 1)
                .params("games_arr", list.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }
                });
    }

    /**
     * Reads the download centre's edit flag and sets the bottom bar, editorStatus and the adapter
     * mode to match. It runs when the view is set up and on each DownloadEditEvent.
     */
    private void updateEditMode() {
        // 0 (check) or 1 (edit), as the download centre's title says.
        mEditMode = getAttachActivity().isEdit() ? DOWNLOAD_ENTITY_MODE_EDIT : DOWNLOAD_ENTITY_MODE_CHECK;
        if (mEditMode == DOWNLOAD_ENTITY_MODE_EDIT) {
            llBottom.setVisibility(View.VISIBLE);
            editorStatus = true;
        } else {
            llBottom.setVisibility(View.GONE);
            editorStatus = false;
            // Clears the selection and the delete button state.
            clearAll();
        }
        mAdapter.setEditMode(mEditMode);
    }

    /**
     * Resets isSelectAll, selectedCount, the select-all icon and the delete button together, so
     * they agree with every row being unselected.
     */
    private void clearAll() {
        isSelectAll = false;
        // Rows selected in edit mode are unselected on leaving it.
        for (GameRecordModel entity : mAdapter.getDownloadEntity()) {
            entity.setSelect(false);
        }
        selectedCount = 0;
        mIvDelete.setImageResource(R.mipmap.icon_selected_delete_normal);
        setBtnBackground(0);
    }

    /**
     * Delivered on the main thread, so updateEditMode can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEditEvent(DownloadEditEvent editEvent) {
        updateEditMode();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initLazyView, so events stop reaching this fragment once
        // its views are gone.
        EventBus.getDefault().unregister(this);
    }
}
