/*
 * Shows address rows from a list of AddressEntity, marking one row as chosen by its position and,
 * in any mode other than check mode, showing a per-row check icon that follows each item's
 * isSelect flag. notifyAdapter replaces or appends the data and keeps mAddressEntities pointing at
 * the adapter's own list. setEditMode and setSelectedPosition change how rows are drawn.
 */
package com.g925.ui.activity.me.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.ui.activity.me.entity.AddressEntity;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseQuickAdapter<AddressEntity, BaseViewHolder> {

    public static final int ADDRESS_MODE_CHECK = 0;
    /**
     * ADDRESS_MODE_CHECK hides iv_check on every row; any other value shows it.
     */
    int mEditMode = ADDRESS_MODE_CHECK;

    /**
     * Null until notifyAdapter or getAddressEntity first runs.
     */
    private List<AddressEntity> mAddressEntities;

    /**
     * Adapter position whose iv_selected_address is visible; starts at the first row.
     */
    private int selectedPosition = 0;

    public AddressAdapter(List<AddressEntity> data) {
        super(R.layout.item_address_layout, data);
    }

    /**
     * Only stores the position; rows show it the next time they are bound.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * When isAdd is false the list is replaced, otherwise it is appended, in the data the rows are
     * drawn from, which getAddressEntity then returns. The whole list is redrawn either way.
     */
    public void notifyAdapter(List<AddressEntity> list, boolean isAdd) {
        if (!isAdd) {
            setNewInstance(list);
        } else {
            getData().addAll(list);
        }
        mAddressEntities = getData();
        notifyDataSetChanged();
    }

    /**
     * Returns the list notifyAdapter last captured; if none was captured, a new empty list that is
     * not the adapter's data.
     */
    public List<AddressEntity> getAddressEntity() {
        if (mAddressEntities == null) {
            mAddressEntities = new ArrayList<>();
        }
        return mAddressEntities;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AddressEntity item) {
        helper.setText(R.id.tv_desc, item.getName());

        if (helper.getAdapterPosition() == selectedPosition) {
            helper.setVisible(R.id.iv_selected_address, true);
        } else {
            helper.setVisible(R.id.iv_selected_address, false);
        }

        if (mEditMode == ADDRESS_MODE_CHECK) {
            helper.setVisible(R.id.iv_check, false);
        } else {
            helper.setVisible(R.id.iv_check, true);
        }

        // The icon is set even while iv_check is hidden, so it is already correct when edit mode
        // shows it.
        if (getItem(helper.getAdapterPosition()).isSelect) {
            helper.setImageResource(R.id.iv_check, R.mipmap.icon_selected_delete);
        } else {
            helper.setImageResource(R.id.iv_check, R.mipmap.icon_selected_delete_normal);
        }
    }


    /**
     * Redraws every row so the check icon's visibility follows the new mode.
     */
    public void setEditMode(int type) {
        mEditMode = type;
        notifyDataSetChanged();
    }

}
