/*
 * A bottom-sheet chooser that the caller creates with newInstance, gives a listener, then shows.
 * onCreateView routes the clicks of the three text views to onClick, which closes the sheet and
 * reports the choice.
 */
package com.g925.ui.activity.photo.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.g925.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet asking where a picture comes from: the camera (position 0) or the album
 * (position 1); cancel just closes it.
 */
public class PhotoItemSelectedDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static PhotoItemSelectedDialog newInstance() {
        return new PhotoItemSelectedDialog();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_photo_item_selected, container, false);
        view.findViewById(R.id.tv_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_album).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dismissed on every click, including cancel, before the listener runs.
        dismiss();
        // With no listener set, a click only closes the sheet.
        if (mListener == null || v.getId() == R.id.tv_cancel) {
            return;
        }
        // Any click that is neither camera nor cancel, i.e. the album entry, reports 1.
        mListener.onItemClick(v, v.getId() == R.id.tv_camera ? 0 : 1);
    }
}
