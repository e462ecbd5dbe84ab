/*
 * Shows one comment with its paged list of replies. initData calls init, which loads page 1, fills
 * the header through setData and replaces the reply list; pull-to-refresh and a successful reply
 * from CommentDialog run the same reload. Load more advances page and appends the next batch.
 * Every response overwrites mDiscussInfo, which setData and likeComment read, so both depend on at
 * least one successful load. Liking posts to the server and, when the server returns code 200,
 * raises the shown count locally.
 */
package com.g925.ui.activity.home.detail;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.GlideApp;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.home.adapter.CommentImageAdapter;
import com.g925.ui.activity.home.adapter.CommentReplyAdapter;
import com.g925.ui.activity.home.detail.dialog.CommentDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseUIActivity;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.CommentReplyModel;
import com.welralia.util.string.StringUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyActivity extends BaseUIActivity implements  OnLoadMoreListener, OnRefreshListener{

    /**
     * Intent extra keys. In initView, missing int extras default to -1, and that value is sent to
     * the server as is.
     */
    public static final String GAME_ID = "gameId";
    public static final String DISCUSS_ID = "discuss_id";
    public static final String NAME = "name";

    /**
     * page is the 1-based page last requested; init resets it and onLoadMore advances it. size is
     * the number of replies asked for per request.
     */
    private int page = 1;
    private int size = 10;

    @BindView(R.id.recycler)
    RecyclerView mUserRecycler;

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;

    @BindView(R.id.iv_photo)
    CircleImageView mIvPhoto;

    @BindView(R.id.tv_name)
    AppCompatTextView mTvName;

    @BindView(R.id.tv_desc)
    AppCompatTextView mTvDesc;

    @BindView(R.id.tv_time)
    AppCompatTextView mTvTime;

    @BindView(R.id.tv_like)
    AppCompatTextView mTvLike;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.tv_new_label)
    AppCompatImageView mTvNewLabel;

    @BindView(R.id.tv_hot_label)
    AppCompatImageView mTvHotLabel;

    @BindView(R.id.tv_red_label)
    AppCompatImageView mTvRedLabel;

    @BindView(R.id.tv_master_label)
    AppCompatImageView mTvMasterLabel;

    @BindView(R.id.tv_other_reply)
    AppCompatTextView mTvOtherReply;

    /**
     * Comment shown in the header, taken from the latest response; null until the first load
     * succeeds.
     */
    private CommentReplyModel.DiscussInfoBean mDiscussInfo;

    private CommentReplyAdapter mReplyAdapter;
    /**
     * List handed to mReplyAdapter. A reload clears and refills it, load more appends to it, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<CommentReplyModel.ReplyInfoBean> mUserList = new ArrayList<>();
    private int mGameId;
    private int mDiscussId;
    private String  mName;


    @Override
    protected void initView() {
        mGameId = getIntent().getIntExtra(GAME_ID, -1);
        mDiscussId = getIntent().getIntExtra(DISCUSS_ID, -1);
        mName = getIntent().getStringExtra(NAME);

        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true,0.2f)
                .navigationBarColor(R.color.white)
                .init();

        mUserRecycler.setLayoutManager(new LinearLayoutManager(this));
        mReplyAdapter = new CommentReplyAdapter(mUserList);
        mUserRecycler.setAdapter(mReplyAdapter);
        // Registering these ids makes taps on a row's medal icons reach the child click listener
        // set below.
        mReplyAdapter.addChildClickViewIds(R.id.tv_new_label,R.id.tv_hot_label,R.id.tv_red_label,R.id.tv_master_label);

        setOnClickListener(R.id.iv_back,R.id.tv_reply_commit,R.id.tv_like,
                R.id.tv_new_label,R.id.tv_hot_label,R.id.tv_red_label,R.id.tv_master_label);

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);

        // A tap on a medal icon inside a reply row shows the same fixed message per medal as the
        // matching header icon in onClick.
        mReplyAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_new_label) {
                    toast("首次参与点评激活");
                } else if (view.getId() == R.id.tv_hot_label) {
                    toast("点评次数达到50次激活");
                } else if (view.getId() == R.id.tv_red_label) {
                    toast("点评次数达到300次激活");
                } else if (view.getId() == R.id.tv_master_label) {
                    toast("点评次数达到1000次激活");
                }
            }
        });
    }


    /**
     * Reloads the first page and replaces the whole reply list.
     */
    private void init() {
        // Resetting page here means the next load more asks for page 2, even after a refresh or a
        // new reply.
        page = 1;

        OkGo.<BaseResponse<CommentReplyModel>>post(BaseURLHelper.convertURL("https://app.example/index/home/replylist"))
                .tag(this)
                .params("games_id", mGameId)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("discuss_id", mDiscussId)
                .params("page", page)
                .params("size", size)
                .execute(new JsonCallback<BaseResponse<CommentReplyModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<CommentReplyModel>> response) {
                        // Clearing before addAll makes a reload replace the list rather than add
                        // duplicates.
                        mUserList.clear();
                        CommentReplyModel data = response.body().data;
                        // Must be assigned before setData runs, because setData reads the header
                        // fields from mDiscussInfo.
                        mDiscussInfo = data.getDiscuss_info();
                        setData(data);
                        mUserList.addAll(data.getReply_info());
                        mReplyAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // init also runs from initData and after a reply, with no pull gesture, so
                        // the refresh is finished only when the layout is actually refreshing.
                        if (RefreshState.Refreshing == mRefreshLayout.getState()) {
                            mRefreshLayout.finishRefresh();
                        }
                    }
                });
    }


    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // page advances before the request; a failed request takes it back.
        page++;

        OkGo.<BaseResponse<CommentReplyModel>>post(BaseURLHelper.convertURL("https://app.example/index/home/replylist"))
                .tag(this)
                .params("games_id", mGameId)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("discuss_id", mDiscussId)
                .params("page", page)
                .params("size", size)
                .execute(new JsonCallback<BaseResponse<CommentReplyModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<CommentReplyModel>> response) {
                        CommentReplyModel data = response.body().data;
                        mDiscussInfo = data.getDiscuss_info();
                        setData(data);
                        // A null or empty reply list is treated as the end of the data.
                        if (data.getReply_info() != null && data.getReply_info().size() > 0) {
                            for (CommentReplyModel.ReplyInfoBean reply_info : data.getReply_info()) {
                                mUserList.add(reply_info);
                            }
                            mReplyAdapter.notifyDataSetChanged();
                            // Finishes after a 2000 ms delay as a success, and marks no more data
                            // when fewer than 10 replies came back. For example, 7 replies end
                            // paging, while exactly 10 let the user load again.
                            mRefreshLayout.finishLoadMore(2000, true, data.getReply_info().size() < 10);
                        } else {
                            mRefreshLayout.finishLoadMore(2000, true, true);
                        }

                    }

                    @Override
                    public void onError(Response<BaseResponse<CommentReplyModel>> response) {
                        super.onError(response);
                        // The page did not come: the next load more asks for it again.
                        page--;
                        // Finishes at once as a failure without marking the end, so the user can
                        // retry.
                        mRefreshLayout.finishLoadMore(0, false, false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }


    @Override
    protected void initData() {
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_reply_layout;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_reply_commit:
                // A new dialog is built on every tap, and setListener attaches the reply callback
                // to that instance.
                mCommentDialog = new CommentDialog(this, mGameId,mDiscussId,mName);
                if (!mCommentDialog.isShowing()) {
                    mCommentDialog.show();
                }
                setListener();
                break;
            case R.id.tv_like:
                likeComment();
                break;
            case R.id.tv_new_label:
                toast("首次参与点评激活");
                break;
            case R.id.tv_red_label:
                toast("点评次数达到300次激活");
                break;
            case R.id.tv_hot_label:
                toast("点评次数达到50次激活");
                break;
            case R.id.tv_master_label:
                toast("点评次数达到1000次激活");
                break;
            default:
                break;
        }
    }

    private void likeComment() {
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.example/index/home/admiresubmit"))
                .tag(this)
                .params("games_id", mGameId)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("discuss_id", mDiscussId)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSONObject.parseObject(response.body());
                        if (200 == jsonObject.getIntValue("code")) {
                            // On code 200 the count is raised by one locally rather than by
                            // reloading. The server's info message is shown as a toast whatever
                            // the code.
                            mDiscussInfo.setAdmire_num(mDiscussInfo.getAdmire_num() + 1);
                            mTvLike.setText("" + mDiscussInfo.getAdmire_num());
                        }
                        JSONObject data = jsonObject.getJSONObject("data");
                        String info = data.getString("info");
                        toast(info);
                    }
                });
    }


    private CommentDialog mCommentDialog;
    /**
     * When a reply is posted, the first page is reloaded so the new reply and the updated counts
     * appear.
     */
    private void setListener() {
        if (mCommentDialog != null) {
            mCommentDialog.setListener(new CommentDialog.onListener() {
                @Override
                public void onReplySuccess(String name, String content) {
                    refresh();
                }
            });
        }
    }

    private void refresh() {
        init();
    }

    private void setData(CommentReplyModel data) {
        // Title is the reply count followed by a string resource.
        mTvTitle.setText(data.getReply_num() + getResources().getString(R.string.reply_size));

        String nickname = mDiscussInfo.getNickname();
        // When this check passes, the nickname is shown with a fixed prefix and masked digits
        // instead of as is.
        if (StringUtils.checkNickName(nickname, 1)) {
            // mask the middle four digits of a phone-number nickname
            String phones = StringUtils.checkGetPhone(nickname).toString();
            // Keeps the first three and last four of eleven consecutive digits, e.g. "12345678901"
            // becomes "123****8901"; strings without eleven consecutive digits pass through
            // unchanged.
            String maskedPhones = phones.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            mTvName.setText("用户" + StringUtils.replaceBracket(maskedPhones));
        } else {
            mTvName.setText(nickname);
        }
        mTvDesc.setText(mDiscussInfo.getContent());
        mTvTime.setText(mDiscussInfo.getCreatetime());
        mTvLike.setText("" + mDiscussInfo.getAdmire_num());
        mTvOtherReply.setText(getResources().getString(R.string.reply_about) + data.getReply_num() + getResources().getString(R.string.item));

        String headImgUrl = mDiscussInfo.getHeadimgurl();
        if (TextUtils.isEmpty(headImgUrl)) {
            mIvPhoto.setImageResource(R.mipmap.icon_user_default_photo);
        } else {
            GlideApp.with(this).load(headImgUrl).into(mIvPhoto);
        }

        // A medal value of 2 selects the highlighted icon; any other value shows the plain one.
        mTvNewLabel.setImageResource(mDiscussInfo.getMedal_first() == 2? R.mipmap.icon_new_player_selected : R.mipmap.icon_new_player);
        mTvHotLabel.setImageResource(mDiscussInfo.getMedal_second() == 2? R.mipmap.icon_hot_player_selected : R.mipmap.icon_hot_player);
        mTvRedLabel.setImageResource(mDiscussInfo.getMedal_third() == 2? R.mipmap.icon_red_player_selected : R.mipmap.icon_red_player);
        mTvMasterLabel.setImageResource(mDiscussInfo.getMedal_second() == 2? R.mipmap.icon_master_player_selected : R.mipmap.icon_master_player);

        if (mDiscussInfo.getImages() != null && mDiscussInfo.getImages().size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);

            // A six-column grid lets span sizes produce three layouts. One image spans 4 columns
            // (two-thirds width), two images span 3 each (side by side), and three or more span 2
            // each (three per row).
            final GridLayoutManager manager = new GridLayoutManager(this, 6);
            final ArrayList<String> images = mDiscussInfo.getImages();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (1 == images.size()) {
                        return 4;
                    } else if (2 == images.size()) {
                        return 3;
                    }
                    return 2;
                }
            });
            mRecyclerView.setLayoutManager(manager);
            CommentImageAdapter adapter = new CommentImageAdapter(this, images);
            mRecyclerView.setAdapter(adapter);
        } else {
            // With no images the grid is removed from the layout, so it takes up no space.
            mRecyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads from page 1 through init.
        init();
    }


}
