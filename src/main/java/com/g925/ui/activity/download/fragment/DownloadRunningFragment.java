/*
 * Shows Aria's unfinished downloads in a list, keeps each row in step with Aria task callbacks,
 * and lets the user select and delete rows in edit mode. initView registers with EventBus and
 * Aria, fills the list and wires row clicks. The listener proxy then forwards each task event to
 * the package-private task methods, which refresh the adapter. Selection is stored as an isSelect
 * flag inside each entity's JSON str, counted by selectedCount and mirrored by isSelectAll. Edit
 * mode follows DownloadEditEvent from the activity. Deletion passes a storage permission check and
 * a confirm dialog, and an emptied list is replaced by a ViewStub empty view.
 */
package com.g925.ui.activity.download.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.other.event.DownloadEvent;
import com.g925.ui.activity.download.DownloadCenterActivity;
import com.g925.ui.activity.download.adapter.DownloadEditEvent;
import com.g925.ui.activity.download.adapter.DownloadRunningAdapter;
import com.welralia.base.BaseDialog;
import com.welralia.base.BaseLazyFragment;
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
 * 下载中
 */
public class DownloadRunningFragment extends BaseLazyFragment<DownloadCenterActivity> {

    /**
     * Bundle key under which newInstance stores the type argument and initData reads it back.
     */
    private static final String TYPE = "type";
    private static final String TAG = "DownloadRunningFragment";

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.empty_view)
    ViewStub mEmptyView;
    /**
     * View produced by the one inflate of mEmptyView. Later empty states reach its image and text
     * through it, since a ViewStub cannot be inflated again once it has replaced itself.
     */
    private View mInflate;

    @BindView(R.id.ll_bottom)
    ConstraintLayout llBottom;

    @BindView(R.id.iv_all_selected)
    AppCompatImageView mIvDelete;
    @BindView(R.id.tv_delete)
    AppCompatTextView mTvDelete;

    private List<DownloadEntity> mList = new ArrayList<>();
    private String type = "";
    /**
     * True only after every row has been selected, either one by one or through selectAllMain;
     * selectAllMain reads it to choose between selecting and clearing all.
     */
    private boolean isSelectAll = false;
    /**
     * Number of rows whose isSelect flag is true; it drives the delete button's enabled state and
     * its label.
     */
    private int selectedCount = 0;
    /**
     * Set by the inflate listener, so each empty-state path inflates the stub at most once.
     */
    private boolean isInflated = false;
    private DownloadRunningAdapter mAdapter;

    /**
     * Passes type through the arguments bundle so it is kept when the fragment is re-created;
     * initData copies it into the type field.
     */
    public static DownloadRunningFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        DownloadRunningFragment fragment = new DownloadRunningFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_running_layout;
    }

    @Override
    protected void initView() {
        // Paired with unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice without that.
        EventBus.getDefault().register(this);
        // Set before the first inflate below, so a later empty list reuses the inflated view.
        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isInflated = true;
            }
        });
        // 将当前fragment注册到Aria
        Aria.download(this).register();
        List<DownloadEntity> allNotCompleteTask = Aria.download(this)
                .getAllNotCompleteTask();
        // Only a null result shows the empty view; a non-null list, even an empty one, shows the
        // recycler.
        if (allNotCompleteTask != null) {
            mList.clear();
            mList.addAll(allNotCompleteTask);
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            if (!isInflated) {
                mInflate = mEmptyView.inflate();
            }
            // The go button in the empty view is hidden and the no-download image is shown.
            ImageView imageView = mInflate.findViewById(R.id.iv_img);
            AppCompatTextView textView = mInflate.findViewById(R.id.tv_go);
            textView.setVisibility(View.GONE);
            imageView.setImageResource(R.mipmap.empty_no_download);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new DownloadRunningAdapter(getContext(), mList);
        // With no item animator, the frequent setProgress and updateState refreshes redraw rows
        // without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new DownloadRunningAdapter.OnItemClickListener() {
            @Override
            public void onClick(DownloadEntity entity) {
                // Outside edit mode a tap only refreshes the list. In edit mode it flips the row's
                // isSelect flag in the entity's JSON str. Example: with 3 rows and 2 selected,
                // selecting the third makes selectedCount 3, equal to getItemCount, so isSelectAll
                // turns true; unselecting any row sets it back to false.
                if (editorStatus) {
                    JSONObject jsonObject = JSON.parseObject(entity.getStr());
                    boolean isSelect = jsonObject.getBooleanValue("isSelect");
                    if (!isSelect) {
                        selectedCount++;
                        jsonObject.put("isSelect", true);
                        entity.setStr(jsonObject.toString());
                        if (selectedCount == mAdapter.getItemCount())
                            isSelectAll = true;
                    } else {
                        jsonObject.put("isSelect", false);
                        entity.setStr(jsonObject.toString());
                        selectedCount--;
                        isSelectAll = false;
                    }
                    // Keeps the delete button enabled exactly when selectedCount is nonzero.
                    setBtnBackground(selectedCount);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        setOnClickListener(R.id.tv_selected_all, R.id.iv_all_selected, R.id.tv_delete);
    }

    /**
     * This and the task methods below are reached through the listener proxy; most refresh the
     * task entity's row via updateState.
     */
    void onPre(DownloadTask task) {
        mAdapter.updateState(task.getEntity());
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
    }

    void onWait(DownloadTask task) {
        mAdapter.updateState(task.getEntity());
    }

    void taskStart(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
    }

    void taskResume(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
    }

    void taskStop(DownloadTask task) {
        mAdapter.updateState(task.getEntity());
    }

    void taskCancel(DownloadTask task) {
        mAdapter.updateState(task.getEntity());
    }

    /**
     * Returns early when the task or its entity is null, so such a failure causes no row update.
     */
    void taskFail(DownloadTask task) {
        if (task == null || task.getEntity() == null) {
            return;
        }
        mAdapter.updateState(task.getEntity());
    }

    /**
     * The row is updated and a DownloadEvent is posted before the entity is removed. The empty
     * view is then shown if no rows remain, and commitDownload runs last.
     */
    void taskComplete(DownloadTask task) {
        mAdapter.updateState(task.getEntity());
        //在这里处理任务完成的状态
        EventBus.getDefault().post(new DownloadEvent(task.getEntity()));
        mAdapter.remove(task.getEntity(), false);
        if (mAdapter.getDownloadEntity().size() == 0) {
            llBottom.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            if (!isInflated) {
                mInflate = mEmptyView.inflate();
            }
            ImageView imageView = mInflate.findViewById(R.id.iv_img);
            AppCompatTextView textView = mInflate.findViewById(R.id.tv_go);
            textView.setVisibility(View.GONE);
            imageView.setImageResource(R.mipmap.empty_no_download);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        commitDownload(task);
    }

    /**
     * Reads games_id from the entity's JSON str; fastjson's getIntValue yields 0 if the key is
     * absent. The request is tagged with this fragment, and its success callback does nothing.
     */
    private void commitDownload(DownloadTask task) {
        JSONObject jsonObject = JSON.parseObject(task.getDownloadEntity().getStr());
        int gamesId = jsonObject.getIntValue("games_id");
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.example/index/person/record"))
                .tag(this)
                .params("games_id", gamesId)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("type", 1)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }
                });
    }

    /**
     * Progress ticks go through setProgress rather than updateState.
     */
    void taskRunning(DownloadTask task) {
        mAdapter.setProgress(task.getEntity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The select-all text and its icon both toggle the selection in the same way.
            case R.id.tv_selected_all:
            case R.id.iv_all_selected:
                selectAllMain();
                break;
            case R.id.tv_delete:
                // Deleting needs WRITE_EXTERNAL_STORAGE. Without it, permission is requested with
                // code 1990, and onRequestPermissionsResult retries deleteSelected once it is
                // granted.
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    deleteSelected();
                else
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1990);
                break;
        }
    }

    @Override
    protected void initData() {
        // Without arguments, type keeps its initial value.
        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
        }
    }

    @Override
    protected void initLazyView() {

    }

    @Override
    protected void initLazyData() {

    }

    /**
     * Toggles every row between all selected and none. selectedCount becomes the list size or 0.
     */
    private void selectAllMain() {
        // Does nothing if called before initView has built the adapter.
        if (mAdapter == null)
            return;
        // Example: with 4 rows and isSelectAll false, all 4 get isSelect true, selectedCount
        // becomes 4 and the delete label shows 4. A second call clears all 4 flags and sets the
        // count to 0.
        if (!isSelectAll) {
            int size = mAdapter.getDownloadEntity().size();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = JSON.parseObject(mAdapter.getDownloadEntity().get(i).getStr());
                jsonObject.put("isSelect", true);
                mAdapter.getDownloadEntity().get(i).setStr(jsonObject.toString());
            }
            selectedCount = mAdapter.getDownloadEntity().size();
            mTvDelete.setEnabled(true);
            mIvDelete.setImageResource(R.mipmap.icon_selected_delete);
            isSelectAll = true;
            mTvDelete.setText("删除（" + selectedCount + "）");
        } else {
            int size = mAdapter.getDownloadEntity().size();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = JSON.parseObject(mAdapter.getDownloadEntity().get(i).getStr());
                jsonObject.put("isSelect", false);
                mAdapter.getDownloadEntity().get(i).setStr(jsonObject.toString());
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
     * Sets only the enabled state; the delete label is set in selectAllMain.
     */
    private void setBtnBackground(int selectedCount) {
        if (selectedCount != 0) {
            mTvDelete.setEnabled(true);
        } else {
            mTvDelete.setEnabled(false);
        }
    }

    private void deleteSelected() {
        // No confirm dialog is shown when nothing is selected.
        if (selectedCount == 0) {
            mTvDelete.setEnabled(false);
            return;
        }
        new MessageDialog.Builder(getContext())
                .setMessage(getResources().getString(R.string.delete_download_running_game))
                .setConfirm(getResources().getString(R.string.sure))
                .setCancel(getResources().getString(R.string.cancel))
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        int size = mAdapter.getDownloadEntity().size();
                        // Indices run from size-1 down to 0 (3 rows: 2, 1, 0), so any shift caused
                        // by removing an entry affects only positions already checked.
                        for (int i = size; i > 0; i--) {
                            DownloadEntity entity = mAdapter.getDownloadEntity().get(i - 1);
                            JSONObject jsonObject = JSON.parseObject(entity.getStr());
                            boolean isSelect = jsonObject.getBooleanValue("isSelect");
                            if (isSelect) {
                                mAdapter.remove(entity, true);
                                selectedCount--;
                            }
                        }
                        // Reset after the loop, so the count and the button match a list with no
                        // rows selected.
                        selectedCount = 0;
                        setBtnBackground(selectedCount);
                        // Same empty-state switch as in taskComplete, reusing mInflate when the
                        // stub was inflated earlier.
                        if (mAdapter.getDownloadEntity().size() == 0) {
                            llBottom.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.GONE);
                            if (!isInflated) {
                                mInflate = mEmptyView.inflate();
                            }
                            ImageView imageView = mInflate.findViewById(R.id.iv_img);
                            AppCompatTextView textView = mInflate.findViewById(R.id.tv_go);
                            textView.setVisibility(View.GONE);
                            imageView.setImageResource(R.mipmap.empty_no_download);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                }).show();
    }

    /**
     * 0 or 1 as the download centre's title says, and editorStatus mirrors it. Check mode hides
     * the bottom bar and clears the selection.
     */
    private int mEditMode = 0;
    private boolean editorStatus = false;

    /**
     * mEditMode and editorStatus are set together only here. The adapter gets the new mode after
     * clearAll, once the selections are already cleared.
     */
    private void updateEditMode() {
        mEditMode = getAttachActivity().isEdit() ? 1 : 0;
        if (mEditMode == 1) {
            llBottom.setVisibility(View.VISIBLE);
            editorStatus = true;
        } else {
            llBottom.setVisibility(View.GONE);
            editorStatus = false;
            clearAll();
        }
        mAdapter.setEditMode(mEditMode);
    }

    /**
     * Resets isSelectAll, every row's flag, the count and the icon together, so the four stay
     * consistent.
     */
    private void clearAll() {
        isSelectAll = false;
        // Rows selected in edit mode are unselected on leaving it.
        for (DownloadEntity entity : mAdapter.getDownloadEntity()) {
            JSONObject jsonObject = JSON.parseObject(entity.getStr());
            jsonObject.put("isSelect", false);
            entity.setStr(jsonObject.toString());
        }
        selectedCount = 0;
        mIvDelete.setImageResource(R.mipmap.icon_selected_delete_normal);
        setBtnBackground(0);
    }

    /**
     * Each DownloadEditEvent sets the edit mode from the download centre, always on the main
     * thread. This page is registered from its view's creation, before it is first shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEditEvent(DownloadEditEvent event) {
        updateEditMode();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the delete click requests this code. Just the first grant result is checked, and an
        // empty result counts as denied.
        if (1990 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                deleteSelected();
            } else {
                toast("删除失败");
            }
        }
    }
}
