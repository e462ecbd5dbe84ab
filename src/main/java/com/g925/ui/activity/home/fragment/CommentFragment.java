/*
 * Shows the comments on one game, named by the id given to newInstance, in a list that is pulled
 * down to reload from page 1 and pulled up to append the next page of 10. initLazyView builds the
 * adapter over mList and hooks up the refresh layout and row taps, and initLazyData fetches page
 * 1, replacing mList and the player count line or swapping in the empty view. A row tap opens a
 * reply dialog, sends a like, opens the reply list or shows a label hint. The reply and like
 * handlers change the tapped comment in place and redraw its row, finding it through
 * mClickPosition.
 */
package com.g925.ui.activity.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.home.adapter.CommentFragmentAdapter;
import com.g925.ui.activity.home.detail.CommentReplyActivity;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.home.detail.dialog.CommentDialog;
import com.welralia.base.BaseLazyFragment;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.CommentListModel;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseLazyFragment<GameDetailActivity> implements OnRefreshListener, OnLoadMoreListener {

    private boolean isInflated = false;

    private static final String ID = "id";

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_comment_number)
    AppCompatTextView mTvCommentNumber;
    @BindView(R.id.cl)
    ConstraintLayout cl;
    @BindView(R.id.ll_empty)
    LinearLayoutCompat llEmpty;

    private CommentFragmentAdapter mAdapter;

    /**
     * The adapter is built over this same list, so changing this list and then calling a notify
     * method is how rows change on screen.
     */
    private List<CommentListModel.DiscussinfoBean> mList = new ArrayList<>();

    /**
     * The page sent with the next request: initLazyData sets it to 1 and onLoadMore moves it; size
     * is sent as the page length.
     */
    private int page = 1;
    private int size = 10;

    /**
     * Holds the last page's response, overwritten by every refresh and every load more.
     */
    private CommentListModel mData;
    private CommentDialog mCommentDialog;
    /**
     * Adapter position of the last tapped row; setListener and likeComment read mList at this
     * index when they are called, so it must be set before either runs.
     */
    private int mClickPosition;

    private int mGameId;

    private View mInflate;

    public CommentFragment() {
        //required
    }

    public static CommentFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(ID, id);
        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment_layout;
    }

    @Override
    protected void initLazyView() {
        // Without arguments mGameId stays 0, and that is what every request then sends.
        if (getArguments() != null) {
            mGameId = getArguments().getInt(ID);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setNestedScrollingEnabled(false);
        // With no item animator, notifyItemChanged after a like or reply redraws the row at once
        // instead of cross-fading an old and a new copy.
        mRecyclerView.setItemAnimator(null);
        mAdapter = new CommentFragmentAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        // mList is still empty here; the first rows arrive with initLazyData.
        mAdapter.notifyDataSetChanged();

        setOnListener();
    }

    private void setOnListener() {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);

        // Only views registered here raise onItemChildClick; a tap elsewhere on a row does nothing
        // in this fragment.
        mAdapter.addChildClickViewIds(R.id.tv_reply_commit,
                R.id.tv_like,
                R.id.tv_other_reply,
                R.id.tv_new_label,
                R.id.tv_hot_label,
                R.id.tv_red_label,
                R.id.tv_master_label);

        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The reply and like answers update the comment they were made for.
                mClickPosition = position;

                // Every reply tap makes a new CommentDialog bound to the game, the tapped
                // comment's id and its author's nickname, and setListener then attaches the
                // success handler to that dialog.
                if (view.getId() == R.id.tv_reply_commit) {
                    //回复
                    mCommentDialog = new CommentDialog(getContext(), mGameId,
                            mList.get(position).getId(),mList.get(position).getUserinfo().getNickname());
                    if (!mCommentDialog.isShowing()) mCommentDialog.show();

                    setListener();
                } else if (view.getId() == R.id.tv_like) {
                    //点赞
                    likeComment(mList.get(position).getId());

                } else if (view.getId() == R.id.tv_other_reply) {
                    //回复列表
                    Intent intent = new Intent(getContext(), CommentReplyActivity.class);
                    // CommentReplyActivity gets the game id, the comment id and the author's
                    // nickname under the keys gameId, discuss_id and name.
                    intent.putExtra("gameId",mGameId);
                    intent.putExtra("discuss_id",mList.get(position).getId());
                    intent.putExtra("name",mList.get(position).getUserinfo().getNickname());
                    getContext().startActivity(intent);

                } else if (view.getId() == R.id.tv_new_label) {
                    // The four label taps only show a toast each, with the rule that activates
                    // that label.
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

    //设置回复成功监听
    private void setListener(){
        // The reply goes to the comment the dialog was opened for, even if another row is tapped
        // or the list refreshed before the answer comes.
        CommentListModel.DiscussinfoBean comment = mList.get(mClickPosition);
        // Nothing is attached when no dialog exists; the handler keeps the comment object taken
        // above rather than an index.
        if (mCommentDialog != null)mCommentDialog.setListener(new CommentDialog.onListener() {
            @Override
            public void onReplySuccess(String nickname,String content) {
                CommentListModel.DiscussinfoBean.ReplyinfoBean bean = new CommentListModel.DiscussinfoBean.ReplyinfoBean();
                bean.setNickname(nickname);
                bean.setContent(content);
                // A new reply goes in at index 0 of the preview list, and when that list is null
                // or empty a one-item list replaces it; reply_num goes up by one on either path,
                // so 4 becomes 5.
                if (comment.getReplyinfo() != null && comment.getReplyinfo().size() >0){
                    comment.getReplyinfo().add(0,bean);
                    comment.setReply_num(comment.getReply_num()+1);
                }else {
                    List<CommentListModel.DiscussinfoBean.ReplyinfoBean> list = new ArrayList<>();
                    list.add(bean);
                    comment.setReplyinfo(list);
                    comment.setReply_num(comment.getReply_num()+1);
                }

                // When the list no longer holds an equal entry, as after a refresh, indexOf gives
                // -1 and no row is redrawn.
                int position = mList.indexOf(comment);
                if (position >= 0) mAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * 点赞评论
     */
    private void likeComment(int discussId) {
        // The answer updates the comment the like was made for, wherever the list now holds it.
        CommentListModel.DiscussinfoBean comment = mList.get(mClickPosition);
        // Posts the game id, the current user id and the comment id, tagged with this fragment.
        OkGo.<String>post(BaseURLHelper.convertURL("https://api.example/index/home/admiresubmit"))
                .tag(this)
                .params("games_id",mGameId)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("discuss_id",discussId)
                .execute(new JsonCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is parsed as raw JSON, not a typed model; the message comes
                        // from data.info and the status from the top-level code.
                        JSONObject jsonObject = JSON.parseObject(response.body());

                        String msg = jsonObject.getJSONObject("data").getString("info");

                        // The like count only goes up for code 200. The server message is still
                        // shown in every case, and the row redrawn while the list still holds it.
                        if (200 == jsonObject.getIntValue("code")){
                            comment.setAdmire_num(comment.getAdmire_num()+1);

                        }
                        toast(msg);
                        int position = mList.indexOf(comment);
                        if (position >= 0) mAdapter.notifyItemChanged(position);
                    }
                });
    }

    @Override
    protected void initView() {
        //required
    }

    @Override
    protected void initData() {
        //required
    }

    @Override
    protected void initLazyData() {
        // Every call starts again from page 1, so a pull-down refresh drops the pages added by
        // load more.
        page = 1;
        OkGo.<BaseResponse<CommentListModel>>post(BaseURLHelper.convertURL("https://api.example/index/home/discusslist"))
                .tag(this)
                .params("games_id", mGameId)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("page", page)
                .params("size", size)
                .execute(new JsonCallback<BaseResponse<CommentListModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<CommentListModel>> response) {
                        mData = response.body().data;
                        // A null or empty page hides the list container and shows the empty view,
                        // leaving mList as it was.
                        if (mData.getDiscussinfo() != null && mData.getDiscussinfo().size()>0){
                            cl.setVisibility(View.VISIBLE);
                            llEmpty.setVisibility(View.GONE);
                            mList.clear();
                            mList.addAll(mData.getDiscussinfo());
                            mAdapter.notifyDataSetChanged();
                            // The count follows a three-character prefix, so the orange span runs
                            // from index 3 to 3 plus the count's length: for 125 players it covers
                            // indices 3 to 6, the three digits.
                            SpannableString spannableString = new SpannableString("当前有"+mData.getJoin_num()+"名玩家参与游戏讨论");
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.orange_f65d29));
                            spannableString.setSpan(colorSpan,3,String.valueOf(mData.getJoin_num()).length()+3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            mTvCommentNumber.setText(spannableString);
                        }else {
                            cl.setVisibility(View.GONE);
                            llEmpty.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // This request also runs on the first load, when no refresh is in
                        // progress, so finishRefresh is only called while the layout is actually
                        // refreshing.
                        if (RefreshState.Refreshing == mRefreshLayout.getState()){
                            mRefreshLayout.finishRefresh();
                        }
                    }
                });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Reloading goes through initLazyData, which resets page to 1.
        initLazyData();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page number goes up before the request is sent and stays up if the page comes back
        // empty; a failed request takes it back. A later refresh is what resets it to 1.
        page++;
        OkGo.<BaseResponse<CommentListModel>>post(BaseURLHelper.convertURL("https://api.example/index/home/discusslist"))
                .tag(this)
                .params("games_id", mGameId)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("page", page)
                .params("size", size)
                .execute(new JsonCallback<BaseResponse<CommentListModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<CommentListModel>> response) {
                        mData = response.body().data;
                        // Each comment of the new page is appended after the rows already shown.
                        if (mData.getDiscussinfo() != null && mData.getDiscussinfo().size() >0){
                            for (CommentListModel.DiscussinfoBean bean : mData.getDiscussinfo()) {
                                mList.add(bean);
                            }
                            mAdapter.notifyDataSetChanged();
                            // The arguments are delay, success and no-more-data: a page with fewer
                            // than 10 items, say 7, marks the list as finished, and an empty page
                            // does the same.
                            mRefreshLayout.finishLoadMore(0,true,mData.getDiscussinfo().size()<10);
                        }else {
                            mRefreshLayout.finishLoadMore(0,true,true);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<CommentListModel>> response) {
                        super.onError(response);
                        // The page did not come: the next load more asks for it again.
                        page--;
                        // Reported as a failed load without the no-more-data flag, so the user can
                        // pull up again.
                        mRefreshLayout.finishLoadMore(0,false,false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }
}
