/*
 * Lists gifts from the giftscenter endpoint for the current user, filtered by the "type" and
 * "game_id" intent extras, and lets the user open a gift's game or claim its code. initView wires
 * the list, the row and button taps, and the empty-view stub before initData posts the request.
 * Pull-to-refresh and the empty view's retry button both call initData again. The shared mList
 * backs the adapter, so each reply replaces its contents in place and then notifies the adapter. A
 * successful claim shows the code in a GiftDialog and marks every matching row as taken.
 */
package com.g925.ui.activity.me;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.me.adapter.GiftCenterAdapter;
import com.g925.ui.activity.me.dialog.GiftDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseDialog;
import com.welralia.base.BaseUIActivity;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.GiftCenterModel;
import com.welralia.util.clipboard.ClipboardUtils;
import com.welralia.util.net.NetWorkUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class GiftCenterActivity extends BaseUIActivity implements OnRefreshListener {

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;

    private List<GiftCenterModel> mList = new ArrayList<>();
    private GiftCenterAdapter mAdapter;
    /**
     * Request filters; both are overwritten from the intent extras on every initData call.
     */
    private int type = 1;
    private int games_id = 0;
    /**
     * View returned by the stub's first inflation, kept because a ViewStub can be inflated only
     * once and later empty replies must reuse it.
     */
    private View mInflate;
    /**
     * Set by the stub's inflate listener, so initData knows whether to inflate or reuse mInflate.
     */
    private boolean isInflated = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gift_center_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .init();
        // Taps on these two views are handled by onClick below.
        setOnClickListener(R.id.iv_back, R.id.iv_gift_record);
        mRefreshLayout.setOnRefreshListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decorationHorizontal = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        decorationHorizontal.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
        mRecyclerView.addItemDecoration(decorationHorizontal);
        mAdapter = new GiftCenterAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, notifyItemChanged after a claim redraws the row in place instead
        // of cross-fading it.
        mRecyclerView.setItemAnimator(null);

        // Registering the claim button routes its taps to the child-click listener instead of the
        // row-click listener.
        mAdapter.addChildClickViewIds(R.id.tv_get_gift);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                // Position i indexes the adapter's data, which is mList, so the row's games_id
                // selects the game to open.
                List list = baseQuickAdapter.getData();
                GameDetailActivity.start(GiftCenterActivity.this, ((GiftCenterModel) list.get(i)).getGames_id());
            }
        });
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                if (view.getId() == R.id.tv_get_gift) {
                    List list = mAdapter.getData();
                    getGiftCode(((GiftCenterModel) list.get(i)).getGifts_id());
                }
            }
        });

        // Fires on the first inflation only, recording it so initData never calls inflate() on the
        // stub twice.
        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                isInflated = true;
            }
        });
    }

    /**
     * The claimed row is looked up by its gift id when the reply arrives, since a refresh in
     * between may have moved it. Only codes 200 and 401 are acted on; any other code shows
     * nothing.
     */
    private void getGiftCode(int gifts_id) {
        // The request is tagged with this activity, so OkGo can cancel it by tag; gifts_id names
        // the gift and user_id the claimer.
        PostRequest<String> request = OkGo
                .<String>post(BaseURLHelper.convertURL("https://app.example/index/person/getgift"))
                .tag(this)
                .params("gifts_id", gifts_id)
                .params("user_id", UserManager.getInstance().getUserId());
        request.execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSONObject.parseObject(response.body());
                int code = Integer.parseInt(json.getString("code"));
                if (code == 200) {
                    JSONObject dataObj = json.getJSONObject("data");
                    String cdkey = dataObj.getString("cdkey");
                    showSuccessDialog(cdkey);
                    // Every row is checked rather than stopping at the first match, so duplicate
                    // ids are all updated; e.g. ids [5,7,5] and a claim of 5 set is_get to 1 on
                    // rows 0 and 2 and redraw each row.
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).getGifts_id() == gifts_id) {
                            mList.get(i).setIs_get(1);
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                } else if (code == 401) {
                    // On a 401 reply the message to show is read from data.info.
                    JSONObject dataObj = json.getJSONObject("data");
                    String info = dataObj.getString("info");
                    toast(info);
                }
            }
        });
    }

    /**
     * cdkey is final so the copy listener can capture it; copying puts it on the clipboard and
     * toasts, and this listener does not dismiss the dialog.
     */
    private void showSuccessDialog(final String cdkey) {
        new GiftDialog.Builder(this)
                .setCode(cdkey)
                .setListener(new GiftDialog.OnListener() {
                    @Override
                    public void onCopy(BaseDialog dialog) {
                        ClipboardUtils.setClipboard(cdkey);
                        toast(getResources().getString(R.string.copy_success));
                    }
                })
                .show();
    }

    @Override
    protected void initData() {
        // Missing extras fall back to type 1 and games_id 0; re-reading them on each refresh keeps
        // the same filter.
        type = getIntent().getIntExtra("type", 1);
        games_id = getIntent().getIntExtra("game_id", 0);
        // Besides the user and filter, the device IP from NetWorkUtils is posted.
        PostRequest<BaseResponse<List<GiftCenterModel>>> request = OkGo
                .<BaseResponse<List<GiftCenterModel>>>post(BaseURLHelper.convertURL("https://app.example/index/person/giftscenter"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("type", type)
                .params("games_id", games_id)
                .params("ip", NetWorkUtils.getIPAddress());
        request.execute(new JsonCallback<BaseResponse<List<GiftCenterModel>>>() {
            @Override
            public void onSuccess(Response<BaseResponse<List<GiftCenterModel>>> response) {
                // A non-empty reply replaces mList in place, keeping the list the adapter holds,
                // and shows the refresh layout again after an earlier empty state.
                if (response.body().data.size() > 0) {
                    mList.clear();
                    mList.addAll(response.body().data);
                    mRecyclerView.setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty reply hides the whole refresh layout, list included, and shows the
                    // stub's empty view instead.
                    mRefreshLayout.setVisibility(View.GONE);
                    if (!isInflated) {
                        mInflate = mEmptyView.inflate();
                    }
                    ImageView ivImg = mInflate.findViewById(R.id.iv_img);
                    final AppCompatTextView tvGo = mInflate.findViewById(R.id.tv_go);
                    // The empty view's button is labelled as a reload and calls initData again.
                    tvGo.setText(getResources().getString(R.string.again_loading));
                    ivImg.setImageResource(R.mipmap.empty_no_gift);
                    mEmptyView.setVisibility(View.VISIBLE);
                    tvGo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure; the refresh is finished only when a pull
                // started it, since the first load and the retry button never put the layout into
                // the Refreshing state.
                if (mRefreshLayout.getState() == RefreshState.Refreshing) {
                    mRefreshLayout.finishRefresh();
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
            case R.id.iv_gift_record:
                startActivity(GiftRecordActivity.class);
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull gives the same request and reply handling as the first load.
        initData();
    }
}
