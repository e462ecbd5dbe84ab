/*
 * Shows the current user's claimed gift records from the giftsrecord endpoint, each row with a
 * copy button for its code. initView sets up the list and the copy listener, then initData posts
 * the request. The reply either fills mList, which backs the adapter, or shows the stub's empty
 * view. The empty view's button leaves this screen for GiftCenterActivity.
 */
package com.g925.ui.activity.me;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.me.adapter.GiftRecordAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseUIActivity;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.GiftRecordModel;
import com.welralia.util.clipboard.ClipboardUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

public class GiftRecordActivity extends BaseUIActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;

    private List<GiftRecordModel> mList = new ArrayList<>();
    private GiftRecordAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gift_record_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .init();
        mTvTitle.setText(getResources().getString(R.string.gift_record));
        setOnClickListener(R.id.iv_back);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GiftRecordAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);

        // ll_copy is the only registered child view, which is why the listener below copies
        // without checking the view id.
        mAdapter.addChildClickViewIds(R.id.ll_copy);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Position i indexes the adapter's data, and that row's cdkey is copied.
                List list = baseQuickAdapter.getData();
                ClipboardUtils.setClipboard(((GiftRecordModel) list.get(i)).getCdkey());
                toast(getResources().getString(R.string.copy_success));
            }
        });
    }

    @Override
    protected void initData() {
        // Only user_id is posted; the server selects the records.
        PostRequest<BaseResponse<List<GiftRecordModel>>> request = OkGo
                .<BaseResponse<List<GiftRecordModel>>>post(BaseURLHelper.convertURL("https://app.example/index/person/giftsrecord"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId());
        request.execute(new JsonCallback<BaseResponse<List<GiftRecordModel>>>() {
            @Override
            public void onSuccess(final Response<BaseResponse<List<GiftRecordModel>>> response) {
                // A non-empty reply replaces mList in place and redraws the list.
                if (response.body().data.size() > 0) {
                    mList.clear();
                    mList.addAll(response.body().data);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    // The view returned by inflating the stub holds the empty-state image and the
                    // action button configured below.
                    View inflate = mEmptyView.inflate();
                    ImageView ivImg = inflate.findViewById(R.id.iv_img);
                    final AppCompatTextView tvGo = inflate.findViewById(R.id.tv_go);
                    tvGo.setText(getResources().getString(R.string.go_and_get_gift));
                    ivImg.setImageResource(R.mipmap.empty_no_gift_record);
                    mEmptyView.setVisibility(View.VISIBLE);
                    tvGo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // finish() runs first, so this screen is closed while the gift center
                            // opens, and back from there does not return to it.
                            finish();
                            startActivity(GiftCenterActivity.class);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
