/*
 * Lists delivery addresses in a RecyclerView through AddressAdapter, seeded with four sample
 * entries. The edit button switches between two modes. In normal mode, tapping a row moves the
 * adapter's single selected position. In edit mode, tapping toggles each row's tick, and a bottom
 * bar offers select-all and delete. selectedCount, isSelectAll, the entries' select flags and the
 * delete button's enabled state are updated together by the item listener, selectAllMain,
 * deleteSelected and clearAll. Deletion goes through a confirm dialog, and the add button opens
 * AddAddressActivity.
 */
package com.g925.ui.activity.me;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.g925.R;
import com.g925.ui.activity.me.adapter.AddressAdapter;
import com.g925.ui.activity.me.entity.AddressEntity;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseDialog;
import com.welralia.base.BaseUIActivity;
import com.welralia.ui.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 收货地址
 */
public class AddressActivity extends BaseUIActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_edit)
    AppCompatTextView mTvEdit;
    @BindView(R.id.ll_bottom)
    ConstraintLayout llBottom;
    @BindView(R.id.iv_all_selected)
    AppCompatImageView mIvDelete;
    @BindView(R.id.tv_total)
    AppCompatTextView mTvDelete;

    /**
     * selectedCount counts the selected entries. isSelectAll becomes true once selectedCount equals
     * the list size.
     */
    private AddressAdapter mAdapter;
    /**
     * Flips on each tap of the edit button and sets the button's label and the bottom bar's
     * visibility. It starts false while mEditMode starts at ADDRESS_MODE_CHECK, and both flip on
     * the same tap, so they stay in step.
     */
    private boolean isEdit = false;
    private List<AddressEntity> mList = new ArrayList<>();
    private boolean isSelectAll = false;
    private int selectedCount = 0;

    /**
     * Mode values handed to the adapter through setEditMode.
     */
    private static final int ADDRESS_MODE_CHECK = 0;
    private static final int ADDRESS_MODE_EDIT = 1;

    private int mEditMode = ADDRESS_MODE_CHECK;
    /**
     * Boolean form of mEditMode that the item click listener reads to choose between ticking an
     * entry and moving the single selection.
     */
    private boolean editorStatus = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_layout;
    }

    @Override
    protected void initData() {
        mList.add(new AddressEntity("炉石先生"));
        mList.add(new AddressEntity("炉女士"));
        mList.add(new AddressEntity("炉石先生"));
        mList.add(new AddressEntity("炉女士"));
        // mAdapter is created in initView, so this call needs initView to have run first.
        mAdapter.notifyAdapter(mList, false);
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .navigationBarColor(R.color.colorPrimary)
                .init();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AddressAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // In edit mode a tap toggles the entry's tick and adjusts the count; otherwise it
                // only moves the adapter's selected position.
                if (editorStatus) {
                    AddressEntity addressEntity = (AddressEntity) adapter.getData().get(position);
                    if (!addressEntity.isSelect()) {
                        //多选添加
                        selectedCount++;
                        addressEntity.setSelect(true);
                        // For example, with four rows the fourth tick brings selectedCount to 4
                        // and sets isSelectAll, so the next select-all tap clears everything
                        // instead.
                        if (selectedCount == adapter.getData().size()) {
                            isSelectAll = true;
                        }
                    } else {
                        addressEntity.setSelect(false);
                        selectedCount--;
                        isSelectAll = false;
                    }
                    setBtnBackground(selectedCount);
                } else {
                    mAdapter.setSelectedPosition(position);
                }
                // Redraws the whole list after either branch so the new tick or selected position
                // shows.
                mAdapter.notifyDataSetChanged();
            }
        });
        setOnClickListener(R.id.iv_back, R.id.tv_edit, R.id.tv_selected_all,
                R.id.iv_all_selected, R.id.tv_total, R.id.tv_add_address);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                isEdit = !isEdit;
                if (isEdit) {
                    mTvEdit.setText("取消");
                    llBottom.setVisibility(View.VISIBLE);
                } else {
                    mTvEdit.setText("管理");
                    llBottom.setVisibility(View.GONE);
                }
                // updateEditMode sets the bottom bar's visibility again to the same value, since
                // isEdit and mEditMode flip together.
                updateEditMode();
                break;
            case R.id.iv_all_selected:
            case R.id.tv_selected_all:
                selectAllMain();
                break;
            case R.id.tv_total:
                deleteSelected();
                break;
            case R.id.tv_add_address:
                startActivity(AddAddressActivity.class);
                break;
            default:
                break;
        }
    }

    private void selectAllMain() {
        if (mAdapter == null) {
            return;
        }
        // isSelectAll decides the direction: tick everything if not all are ticked, otherwise
        // clear everything.
        if (!isSelectAll) {
            // Marks every entry and sets the count to the full size, e.g. four rows give a count of 4.
            for (int i = 0, j = mAdapter.getAddressEntity().size(); i < j; i++) {
                AddressEntity addressEntity = mAdapter.getAddressEntity().get(i);
                addressEntity.setSelect(true);
            }
            selectedCount = mAdapter.getAddressEntity().size();
            mTvDelete.setEnabled(true);
            mIvDelete.setImageResource(R.mipmap.icon_selected_delete);
            isSelectAll = true;
        } else {
            // Clearing sets the count to 0, disables delete and restores the normal delete icon.
            for (int i = 0, j = mAdapter.getAddressEntity().size(); i < j; i++) {
                AddressEntity addressEntity = mAdapter.getAddressEntity().get(i);
                addressEntity.setSelect(false);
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
     * Enables the delete button exactly when at least one entry is ticked. The parameter hides the
     * field of the same name.
     */
    private void setBtnBackground(int selectedCount) {
        if (selectedCount != 0) {
            mTvDelete.setEnabled(true);
        } else {
            mTvDelete.setEnabled(false);
        }
    }

    private void deleteSelected() {
        // With nothing ticked, no dialog opens and the button is only disabled.
        if (selectedCount == 0) {
            mTvDelete.setEnabled(false);
            return;
        }
        new MessageDialog.Builder(this)
                .setMessage("是否删除收货地址?")
                .setConfirm("确定")
                .setCancel("取消")
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // Walks from the last index down so that removing an entry never shifts an
                        // index still to be visited. For example, with four rows where rows 1 and
                        // 3 are ticked, i=4 removes row 3, i=3 checks row 2, i=2 removes row 1,
                        // and i=1 checks row 0.
                        for (int i = mAdapter.getAddressEntity().size(); i > 0; i--) {
                            AddressEntity addressEntity = mAdapter.getAddressEntity().get(i - 1);
                            if (addressEntity.isSelect()) {
                                mAdapter.getAddressEntity().remove(addressEntity);
                                selectedCount--;
                            }
                        }
                        // The count is set to 0 after the loop, so the decrements above do not
                        // decide its final value.
                        selectedCount = 0;
                        setBtnBackground(selectedCount);
                        // The bottom bar is hidden only once the list is empty, and edit mode
                        // itself stays on.
                        if (mAdapter.getAddressEntity().size() == 0) {
                            llBottom.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                })
                .show();
    }

    private void updateEditMode() {
        // Toggles between the two modes, then applies the new one to the bar, editorStatus and the
        // adapter.
        if (mEditMode == ADDRESS_MODE_CHECK) {
            mEditMode = ADDRESS_MODE_EDIT;
        } else {
            mEditMode = ADDRESS_MODE_CHECK;
        }
        if (mEditMode == ADDRESS_MODE_EDIT) {
            llBottom.setVisibility(View.VISIBLE);
            editorStatus = true;
        } else {
            llBottom.setVisibility(View.GONE);
            editorStatus = false;
            // Leaving edit mode clears the ticks, their count and the select-all flag, and
            // disables the delete button.
            clearAll();
        }
        mAdapter.setEditMode(mEditMode);
    }

    /**
     * Unticks every entry but does not call notifyDataSetChanged itself.
     */
    private void clearAll() {
        for (AddressEntity addressEntity : mAdapter.getAddressEntity()) {
            addressEntity.setSelect(false);
        }
        selectedCount = 0;
        isSelectAll = false;
        mIvDelete.setImageResource(R.mipmap.icon_selected_delete_normal);
        setBtnBackground(0);
    }
}
