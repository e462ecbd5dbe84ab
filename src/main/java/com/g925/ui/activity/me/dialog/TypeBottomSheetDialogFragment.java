/*
 * Bottom sheet that lists complaint types loaded from a server endpoint; tapping one reports its
 * name and id to the listener and closes the sheet. onCreateDialog inflates a RecyclerView backed
 * by the inner TypeAdapter, which reads the shared mList, sizes the sheet and then calls initData.
 * The request's success callback appends the response data to mList and redraws the list. A tap
 * does nothing unless a listener has been set, because without one it neither reports nor
 * dismisses.
 */
package com.g925.ui.activity.me.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.callback.JsonCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.ComplaintsTypeModel;
import com.welralia.util.screen.PixUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class TypeBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private RecyclerView recyclerView;
    private TypeAdapter mTypeAdapter;

    /**
     * Shared by the network callback and TypeAdapter; the initializer block creates it empty, and
     * afterwards it is only appended to.
     */
    private List<ComplaintsTypeModel> mList;


    /**
     * Receives the display name and complaints_id of the tapped type.
     */
    public interface OnTagItemSelectedListener {
        void onTagItemSelected(String tagText, int typeId);
    }

    private OnTagItemSelectedListener listener;


    {
        mList = new ArrayList<>();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog bottomSheetDialog = super.onCreateDialog(savedInstanceState);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_type_bottom_sheet_dialog, null, false);
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mTypeAdapter = new TypeAdapter();
        recyclerView.setAdapter(mTypeAdapter);
        bottomSheetDialog.setContentView(contentView);

        // The parent exists only after setContentView, which wraps the content in the sheet
        // container that the behavior is read from.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        BottomSheetBehavior<ViewGroup> behavior = BottomSheetBehavior.from(parent);
        // The peek height is half the screen and the container height is set below to a third; on
        // a 1920px screen that gives a peek of 960 and a height of 640. With hideable off,
        // dragging down cannot hide the sheet.
        behavior.setPeekHeight(PixUtils.getScreenHeight() / 2);
        behavior.setHideable(false);

        ViewGroup.LayoutParams params = parent.getLayoutParams();
        params.height = PixUtils.getScreenHeight() / 3;
        parent.setLayoutParams(params);

        initData();

        // Colour 0 makes the design_bottom_sheet container transparent, so only the inflated
        // layout's own background is drawn.
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundDrawable(new ColorDrawable(0));
        return bottomSheetDialog;
    }

    private void initData() {
        // The request is tagged with this fragment, so OkGo can cancel it by that tag.
        OkGo.<BaseResponse<List<ComplaintsTypeModel>>>get(BaseURLHelper.convertURL("https://app.shop.example/index/person/complaints")).tag(this)
                .execute(new JsonCallback<BaseResponse<List<ComplaintsTypeModel>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<ComplaintsTypeModel>>> response) {
                        // Results are appended rather than replacing the list.
                        mList.addAll(response.body().data);
                        mTypeAdapter.notifyDataSetChanged();
                    }
                });

    }

    public void setOnTagItemSelectedListener(OnTagItemSelectedListener listener) {
        this.listener = listener;
    }

    class TypeAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a TextView built in code: 14sp, grey, centred, full width and 45dp tall
            // after conversion by PixUtils.
            TextView textView = new TextView(parent.getContext());
            textView.setTextSize(14);
            textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.black_666));
            textView.setGravity(Gravity.CENTER);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, PixUtils.dp2px(45));
            textView.setLayoutParams(params);
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(mList.get(position).getName());
            // The click handler uses the position captured when the row was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The sheet dismisses only inside this check, after the listener has
                        // received the name and complaints_id.
                        listener.onTagItemSelected(mList.get(position).getName(), mList.get(position).getComplaints_id());
                        dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

}
