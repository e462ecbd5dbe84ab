/*
 * Shows completed downloads in a list and lets the user select and delete them in edit mode. Each
 * entity's selection lives as an isSelect flag inside the JSON string from getStr, while
 * selectedCount and isSelectAll mirror that state for the delete button and the select-all icon.
 * Edit mode follows the download centre activity's isEdit, applied on first view and on every
 * DownloadEditEvent, and new completions arrive as DownloadEvent posts. Deleting goes through a
 * storage-permission check and a confirmation dialog. Then come removal from the list with each
 * Aria task cancelled, and a POST of the removed games_id values to the server.
 */
package com.g925.ui.activity.download.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.NonNull;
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
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.other.event.DownloadEvent;
import com.g925.ui.activity.download.DownloadCenterActivity;
import com.g925.ui.activity.download.adapter.DownloadEditEvent;
import com.g925.ui.activity.download.adapter.DownloadRecordAdapter;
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
 * 已下载界面
 */
public class DownloadRecordFragment extends BaseLazyFragment<DownloadCenterActivity> {

    /**
     * Mode values handed to the adapter: 0 hides the bottom delete bar and ignores selection taps,
     * and 1 shows the bar and enables them.
     */
    private static final int DOWNLOAD_ENTITY_MODE_CHECK = 0;
    private static final int DOWNLOAD_ENTITY_MODE_EDIT = 1;
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_delete)
    AppCompatTextView mTvDelete;
    @BindView(R.id.iv_all_selected)
    AppCompatImageView mIvDelete;
    @BindView(R.id.ll_bottom)
    ConstraintLayout llBottom;
    private List<DownloadEntity> mList = new ArrayList<>();
    private DownloadRecordAdapter mAdapter = null;

    private View mInflate;
    /**
     * True when every row is selected; it decides whether the select-all control selects or clears
     * all rows.
     */
    private boolean isSelectAll = false;
    /**
     * Number of rows whose isSelect flag is true, kept in step by item taps, select-all, delete
     * and clearAll.
     */
    private int selectedCount = 0;
    /**
     * Set by the stub's inflate listener; a ViewStub inflates only once, so later empty states
     * reuse mInflate.
     */
    private boolean isInflated = false;
    private int mEditMode = DOWNLOAD_ENTITY_MODE_CHECK;
    /**
     * Mirrors edit mode; item taps change selection only while it is true.
     */
    private boolean editorStatus = false;


    @Override
    protected void initLazyView() {
        // Registering here is what lets download and onDownloadEditEvent receive posts on the
        // main thread; onDestroyView unregisters.
        EventBus.getDefault().register(this);
        // Set before the first inflate below, so a later empty list reuses the inflated view.
        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View view) {
                isInflated = true;
            }
        });
        // Only a null result shows the empty view; a non-null empty list leaves the recycler
        // visible with no rows.
        List<DownloadEntity> allCompleteTask = Aria.download(this).getAllCompleteTask();
        if (allCompleteTask == null) {
            mRecyclerView.setVisibility(View.GONE);
            if (!isInflated) {
                // The inflated empty layout hides its go button and shows the no-download image.
                mInflate = mEmptyView.inflate();
            }
            ImageView imageView = mInflate.findViewById(R.id.iv_img);
            AppCompatTextView tvGo = mInflate.findViewById(R.id.tv_go);
            tvGo.setVisibility(View.GONE);
            imageView.setImageResource(R.mipmap.empty_no_download);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mList.clear();
            mList.addAll(allCompleteTask);
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new DownloadRecordAdapter(getContext(), mList);
        // No item animator, so the frequent full refreshes redraw rows without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new DownloadRecordAdapter.OnItemClickListener() {
            @Override
            public void onClick(DownloadEntity downloadEntity) {
                // Outside edit mode a tap changes nothing but still triggers the refresh below.
                if (editorStatus) {

                JSONObject object = JSON.parseObject(downloadEntity.getStr());
                boolean isSelect = object.getBooleanValue("isSelect");
                // Toggles the flag in the row's JSON and adjusts the count. With 3 rows, selecting
                // the third makes the count 3 and sets isSelectAll, while any deselection clears
                // it.
                if (!isSelect) {
                    selectedCount++;
                    object.put("isSelect", true);
                    downloadEntity.setStr(object.toString());
                    if (selectedCount == mAdapter.getItemCount()) {
                        isSelectAll = true;
                    }
                } else {
                    object.put("isSelect", false);
                    downloadEntity.setStr(object.toString());
                    selectedCount--;
                    isSelectAll = false;
                }
                setBtnBackground(selectedCount);
                }
                mAdapter.notifyDataSetChanged();

            }
        });
        // The select-all text and icon share one handler; the delete text goes through the
        // permission check.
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
                // Deleting needs storage write access. Without it, the request uses code 1991,
                // which onRequestPermissionsResult matches to resume the delete or show a failure
                // toast.
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    deleteSelected();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1991);
                }
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the delete button's request is handled here; a grant of the first permission
        // resumes the delete.
        if (1991 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                deleteSelected();
            } else {
                toast("删除失败");
            }
        }
    }

    private void selectAllMain() {
        if (mAdapter == null) {
            return;
        }
        // Toggles on isSelectAll, setting every flag true and counting all rows, or setting every
        // flag false and counting zero. With no rows, select-all leaves the count at 0, so the
        // final setBtnBackground disables delete again.
        if (!isSelectAll) {
            for (int i = 0, size = mAdapter.getDownloadEntity().size(); i < size; i++) {
                //解析成JSONstring
                JSONObject obj = JSON.parseObject(mAdapter.getDownloadEntity().get(i).getStr());
                obj.put("isSelect", true);
                //把value 转换成Jstringm
                mAdapter.getDownloadEntity().get(i).setStr(obj.toString());
            }
            selectedCount = mAdapter.getDownloadEntity().size();

            mTvDelete.setEnabled(true);
            mIvDelete.setImageResource(R.mipmap.icon_selected_delete);
            isSelectAll = true;
        } else {
            for (int i = 0, size = mAdapter.getDownloadEntity().size(); i < size; i++) {
                JSONObject obj = JSON.parseObject(mAdapter.getDownloadEntity().get(i).getStr());
                obj.put("isSelect", false);
                mAdapter.getDownloadEntity().get(i).setStr(obj.toString());
            }
            selectedCount = 0;
            mTvDelete.setEnabled(false);
            isSelectAll = false;
            mIvDelete.setImageResource(R.mipmap.icon_selected_delete_normal);
        }
        //刷新数据
        mAdapter.notifyDataSetChanged();
        //更新删除按钮
        setBtnBackground(selectedCount);
    }

    /**
     * Delete is enabled exactly when at least one row is selected.
     */
    private void setBtnBackground(int i) {
        if (i != 0) {
            mTvDelete.setEnabled(true);
        } else {
            mTvDelete.setEnabled(false);
        }
    }

    /**
     * 删除多个选中的下载项
     *
     */
    private void deleteSelected() {
        // With nothing selected, delete stays disabled and the dialog is skipped.
        if (selectedCount == 0) {
            mTvDelete.setEnabled(false);
            return;
        }
        MessageDialog.Builder messageDialog = new MessageDialog.Builder(getContext()).setMessage(getResources().getString(R.string.delete_download_record)).setConfirm(getString(R.string.sure)).setCancel(getString(R.string.cancel)).setListener(new MessageDialog.OnListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                // The loop walks from the last index down, so removing an entry never shifts ones
                // not yet visited; with 3 rows it visits indices 2, 1, 0.
                List<Integer> games_id = new ArrayList<>();
                //循环遍历找到选中的删除
                for (int size = mAdapter.getDownloadEntity().size(); size > 0; size--) {
                    DownloadEntity entity = mAdapter.getDownloadEntity().get(size - 1);
                    JSONObject obj = JSON.parseObject(entity.getStr());
                    boolean isSelect = obj.getBooleanValue("isSelect");
                    if (isSelect) {
                        mAdapter.getDownloadEntity().remove(entity);
                        // Each removed entity's Aria task is cancelled, and its games_id from the
                        // JSON is collected for the server call.
                        Aria.download(getContext()).load(entity.getId()).cancel(true);
                        games_id.add(obj.getIntValue("games_id"));
                        selectedCount--;
                    }
                }
                commitDeleteRecord(games_id);
                // The count is reset after the loop, and the delete button then follows it.
                selectedCount=0;
                setBtnBackground(selectedCount);

                //mList 没有数据的时候的处理
                if (mAdapter.getDownloadEntity().size() == 0) {
                    //隐藏底部删除菜单
                    llBottom.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    if (!isInflated) {
                        mInflate = mEmptyView.inflate();
                    }
                    ImageView imageView = mInflate.findViewById(R.id.iv_img);
                    AppCompatTextView tvGo = mInflate.findViewById(R.id.tv_go);
                    tvGo.setVisibility(View.GONE);
                    imageView.setImageResource(R.mipmap.empty_no_download);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel(BaseDialog dialog) {

            }
        });
        messageDialog.show();
    }

    /**
     * 提交删除记录
     *
     */
    private void commitDeleteRecord(List<Integer> games_id) {
        // Sends the user id, type 1 and the ids as List.toString text, e.g. "[12, 7]". The request
        // is tagged with this fragment, and the response body is ignored.
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.example/index/person/removerecord")).tag(this).params("user_id", UserManager.getInstance().getUserId()).params("type", 1).params("games_arr", games_id.toString()).execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }

    private void updateEditMode() {
        // Each call sets check or edit mode as the download centre's title says. Check mode clears
        // the selection and disables delete, and the adapter then redraws every row.
        mEditMode = getAttachActivity().isEdit() ? DOWNLOAD_ENTITY_MODE_EDIT : DOWNLOAD_ENTITY_MODE_CHECK;
        if (mEditMode == DOWNLOAD_ENTITY_MODE_EDIT) {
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
     * Clears every row's flag, the count and the select-all state without refreshing; the
     * setEditMode call that follows in updateEditMode redraws the rows.
     */
    private void clearAll() {
        isSelectAll = false;
        //清空全部标志位设为false
        for (DownloadEntity entity : mAdapter.getDownloadEntity()) {
            JSONObject obj = JSON.parseObject(entity.getStr());
            obj.put("isSelect", false);
            entity.setStr(obj.toString());
        }
        selectedCount = 0;
        mIvDelete.setImageResource(R.mipmap.icon_selected_delete_normal);
        setBtnBackground(0);
    }


    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void download(DownloadEvent event) {
        // Runs on the main thread, appending the new entity, showing the list in place of the
        // empty view and redrawing the whole list.
        mAdapter.addDownloadEntity(event.mEntity);
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEditEvent(DownloadEditEvent event) {
        // Re-reads the activity's edit state each time the toggle event arrives.
        updateEditMode();
    }

    @Override
    protected void initLazyData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_record_layout;
    }

}
