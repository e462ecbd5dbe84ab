/*
 * Shows the chat tab: a conversation list from the IM UI kit above a horizontal strip of
 * recommended groups fetched from the server. initLazyView registers the EventBus subscriber,
 * builds the recommended-group list and wires its listeners, while initLazyData sets up the
 * conversation list, its tap and long-press handlers and the popup actions, then fetches groups.
 * The recommended list is refilled in place by three paths: lazy load, pull-to-refresh and the
 * quit-group event. Every tap that opens a chat, from either list, goes through startChatActivity,
 * and long-press opens a popup whose pin and delete actions call back into the conversation
 * layout.
 */
package com.g925.ui.fragment.chat;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.activity.download.DownloadCenterActivity;
import com.g925.ui.activity.search.SearchActivity;
import com.g925.ui.fragment.chat.activity.ChatActivity;
import com.g925.ui.fragment.chat.adapter.HotChatAdapter;
import com.welralia.base.BaseLazyFragment;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.ChatFragmentModel;
import com.welralia.util.recycler.SpaceItemDecoration;
import com.welralia.util.screen.PixUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.QuitGroupEvent;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnRefreshListener so that pulling down on mRefreshLayout refetches the recommended
 * groups; onClick handles the download and search views registered in initLazyView.
 */
public class ChatFragment extends BaseLazyFragment<MainActivity> implements OnRefreshListener {

    private static final String TAG = "ChatFragment";

    @BindView(R.id.conversation_layout)
    ConversationLayout conversationLayout;

    @BindView(R.id.iv_bg)
    AppCompatImageView mIvBg;

    @BindView(R.id.root)
    LinearLayout mBaseView;

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;

    @BindView(R.id.hot_recycler)
    RecyclerView mHotRecycler;

    @BindView(R.id.ll_search)
    LinearLayout mLlSearch;

    private HotChatAdapter mHotChatAdapter;

    /**
     * Backing list given to HotChatAdapter at construction; each fetch clears and refills this
     * same instance and then notifies the adapter, rather than replacing the reference.
     */
    private List<ChatFragmentModel.RecommendedGroupBean> mHotChatList = new ArrayList<>();

    /**
     * Refresh header offset seen by the previous onHeaderMoving call, starting at 0, so the
     * background image can be resized by the change since then rather than by the absolute offset.
     */
    private int oldOffset;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_layout;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLazyData() {
        conversationLayout.initDefault();

        // Tapping a conversation opens it through the same path used by recommended groups.
        conversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo messageInfo) {

                startChatActivity(messageInfo);
            }
        });
        // Long-press shows the pin/delete popup for that row, positioned relative to the pressed
        // view.
        conversationLayout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {
            @Override
            public void OnItemLongClick(View view, int position, ConversationInfo conversation) {
                startPopShow(view, position, conversation);
            }
        });
        // Must fill the action list before a long-press reaches showItemPopMenu, which returns
        // without showing anything while the list is empty.
        initPopMenuAction();

        getHotData();
    }

    @Override
    protected void initLazyView() {
        // Paired with the unregister in onDestroyView; while registered, onQuitGroupEvent
        // refetches the groups.
        EventBus.getDefault().register(this);
        mRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.HORIZONTAL);
        mHotRecycler.setLayoutManager(llm);
        // The gap is converted from 20dp to pixels so it scales with screen density.
        mHotRecycler.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(20), 0));
        mHotChatAdapter = new HotChatAdapter(mHotChatList);
        mHotRecycler.setAdapter(mHotChatAdapter);

        // Clicks on these two ids arrive in onClick below.
        setOnClickListener(R.id.iv_download, R.id.ll_search);

        initListener();
    }

    private void initListener() {
        mHotChatAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // An is_join of 1 means the user is already a member, so the chat opens directly;
                // any other value only shows a prompt to join first.
                ChatFragmentModel.RecommendedGroupBean data = (ChatFragmentModel.RecommendedGroupBean) adapter.getData().get(position);
                String groupid = data.getGroupid();
                if (1 == data.getIs_join()) {
                    ConversationInfo info = new ConversationInfo();
                    info.setGroup(true);
                    info.setId(groupid);
                    info.setTitle(data.getGroupname());
                    startChatActivity(info);
                } else {
                    toast(getResources().getString(R.string.please_join_chat));
                }
            }
        });

        // Child clicks are only reported for ids registered here, so tv_join_chat must be added
        // for the listener below to fire.
        mHotChatAdapter.addChildClickViewIds(R.id.tv_join_chat);
        mHotChatAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                int viewId = view.getId();
                // Already-joined groups open straight away; otherwise joinChat posts to the server
                // and opens the chat only after a successful reply.
                if (viewId == R.id.tv_join_chat) {
                    ChatFragmentModel.RecommendedGroupBean data = (ChatFragmentModel.RecommendedGroupBean) adapter.getData().get(position);
                    String groupid = data.getGroupid();

                    if (1 == data.getIs_join()) {
                        ConversationInfo info = new ConversationInfo();
                        info.setGroup(true);
                        info.setId(groupid);
                        info.setTitle(data.getGroupname());
                        startChatActivity(info);
                    } else
                        joinChat(data, position);
                }
            }
        });


        // Both branches add the offset change since the last call to the image's measured height,
        // for example measured 300, oldOffset 40, offset 60 gives 320, and releasing back to
        // offset 20 gives the then-measured height minus 40.
        mRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                ViewGroup.LayoutParams layoutParams = mIvBg.getLayoutParams();
                if (isDragging) {
                    layoutParams.height = mIvBg.getMeasuredHeight() + offset - oldOffset;
                } else {
                    layoutParams.height = mIvBg.getMeasuredHeight() - (oldOffset - offset);
                }
                mIvBg.setLayoutParams(layoutParams);
                // Stored so the next callback works from the delta rather than the absolute
                // offset.
                oldOffset = offset;
            }
        });

        // Parallax for the background: while the scroll stays inside the image's height the image
        // moves up by the scroll amount, e.g. scrollY 120 with a 300px image gives translation
        // -120; at 0 or at or beyond the height the last translation is kept.
        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > 0 && scrollY < mIvBg.getMeasuredHeight())
                    mIvBg.setTranslationY(-scrollY);
            }
        });
    }

    /**
     * 加入聊天
     *
     * @param data     聊天数据
     * @param position 下标
     */
    private void joinChat(ChatFragmentModel.RecommendedGroupBean data, int position) {
        // Sends the user id, IM identifier, type 1 and group id; the request is tagged with this
        // fragment, which lets OkGo cancel it by tag.
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.example/index/chat/joingroup"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .params("type", 1)
                .params("groupid", data.getGroupid())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Parses the raw body as JSON; code 200 is success, 401 shows the server's
                        // data.info text, and any other code is ignored with no feedback.
                        JSONObject object = JSON.parseObject(response.body());
                        if (200 == object.getIntValue("code")) {
                            ConversationInfo info = new ConversationInfo();
                            info.setGroup(true);
                            info.setId(data.getGroupid());
                            info.setTitle(data.getGroupname());
                            startChatActivity(info);

                            // Marks the cached bean as joined and redraws only that row, so later
                            // taps on the card open the chat without another request.
                            data.setIs_join(1);
                            toast(getResources().getString(R.string.join_chat_success));
                            mHotChatAdapter.notifyItemChanged(position);
                        } else if (401 == object.getIntValue("code")) {
                            toast(object.getJSONObject("data").getString("info"));
                        }
                    }


                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Delivered on the main thread; refetching after leaving a group refreshes each card's is_join
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitGroupEvent(QuitGroupEvent event) {
        getHotData();
    }

    /**
     * Fetches the recommended groups for the current user and replaces the strip's contents with
     * them.
     */
    private void getHotData() {
        OkGo.<BaseResponse<ChatFragmentModel>>post(BaseURLHelper.convertURL("https://app.example/index/chat/getgroup"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .execute(new JsonCallback<BaseResponse<ChatFragmentModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<ChatFragmentModel>> response) {
                        BaseResponse<ChatFragmentModel> body = response.body();
                        // Clearing before the null check means a reply without groups empties the
                        // strip instead of keeping stale cards.
                        mHotChatList.clear();
                        List<ChatFragmentModel.RecommendedGroupBean> recommended_group = body.data.getRecommended_group();
                        if (recommended_group != null && recommended_group.size() > 0)
                            mHotChatList.addAll(recommended_group);

                        mHotChatAdapter.notifyDataSetChanged();
                    }
                });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Same request and list handling as getHotData, with onFinish added to close the refresh
        // header.
        OkGo.<BaseResponse<ChatFragmentModel>>post(BaseURLHelper.convertURL("https://app.example/index/chat/getgroup"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .execute(new JsonCallback<BaseResponse<ChatFragmentModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<ChatFragmentModel>> response) {
                        BaseResponse<ChatFragmentModel> body = response.body();
                        mHotChatList.clear();
                        List<ChatFragmentModel.RecommendedGroupBean> recommended_group = body.data.getRecommended_group();
                        if (recommended_group != null && recommended_group.size() > 0)
                            mHotChatList.addAll(recommended_group);

                        mHotChatAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the header animation once the request has ended.
                        mRefreshLayout.finishRefresh();
                    }
                });
    }


    /**
     * Popup views and adapter are rebuilt on every long-press, while mConversationPopActions is
     * filled by initPopMenuAction and reused.
     */
    private PopDialogAdapter mConversationPopAdapter;
    private ListView mConversationPopList;
    private PopupWindow mConversationPopWindow;
    private List<PopMenuAction> mConversationPopActions = new ArrayList<>();

    private void startPopShow(View view, int position, ConversationInfo conversationInfo) {
        // Places the menu at the row's x and at its vertical middle pushed down a further 170dp;
        // e.g. a row at y 400 with height 120 on a 3x density screen gives 400 + 60 + 510 = 970.
        showItemPopMenu(position, conversationInfo, view.getX(), view.getY() + view.getHeight() / 2 + PixUtils.dp2px(170));
    }

    private void showItemPopMenu(int position, ConversationInfo messageInfo, float x, float y) {
        if (mConversationPopActions == null || mConversationPopActions.size() == 0) {
            return;
        }
        View conversationPopView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_layout, null);
        mConversationPopList = conversationPopView.findViewById(R.id.pop_menu_list);
        // pos indexes mConversationPopActions because the adapter is given that same list below;
        // position and messageInfo are those of the long-pressed row.
        mConversationPopList.setOnItemClickListener((parent, view, pos, id) -> {
            PopMenuAction action = mConversationPopActions.get(pos);
            if (action.getActionClickListener() != null) {
                action.getActionClickListener().onActionClick(position, messageInfo);
            }
            mConversationPopWindow.dismiss();
        });
        //置顶和删除的显示文字
        for (int i = 0; i < mConversationPopActions.size(); i++) {
            PopMenuAction action = mConversationPopActions.get(i);
            // Actions are matched by their label, so the pin action reads unpin for a pinned
            // conversation and pin otherwise; the renamed label is kept on the shared action
            // object between menus.
            if (messageInfo.isTop()) {
                if (action.getActionName().equals(getResources().getString(R.string.chat_top))) {
                    action.setActionName(getResources().getString(R.string.quit_chat_top));
                }
            } else {
                if (action.getActionName().equals(getResources().getString(R.string.quit_chat_top))) {
                    action.setActionName(getResources().getString(R.string.chat_top));
                }
            }
        }
        mConversationPopAdapter = new PopDialogAdapter();
        mConversationPopList.setAdapter(mConversationPopAdapter);
        mConversationPopAdapter.setDataSource(mConversationPopActions);
        // Shows the popup over mBaseView at the computed coordinates, truncated to whole pixels.
        mConversationPopWindow = PopWindowUtil.popupWindow(conversationPopView, mBaseView, (int) x, (int) y);
        // Dismisses the menu after 10000 ms, i.e. ten seconds, if no item has been chosen.
        mBaseView.postDelayed(() -> {
            mConversationPopWindow.dismiss();
        }, 10000);
    }

    /**
     * Builds the pin and delete actions; both callbacks cast data to ConversationInfo, matching
     * what showItemPopMenu passes, and the clear stops repeated calls from duplicating entries.
     */
    private void initPopMenuAction() {
        List<PopMenuAction> conversationPopActions = new ArrayList<>();
        PopMenuAction top = new PopMenuAction();
        top.setActionName(getResources().getString(R.string.chat_top));

        top.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                conversationLayout.setConversationTop(position, (ConversationInfo) data);
            }
        });
        conversationPopActions.add(top);

        PopMenuAction delete = new PopMenuAction();
        delete.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                conversationLayout.deleteConversation(position, (ConversationInfo) data);
            }
        });
        delete.setActionName(getResources().getString(R.string.chat_delete));
        conversationPopActions.add(delete);

        mConversationPopActions.clear();
        mConversationPopActions.addAll(conversationPopActions);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_download) {
            startActivity(DownloadCenterActivity.class);
        } else if (viewId == R.id.ll_search) {
            Intent intent = new Intent(getContext(), SearchActivity.class);
            // 设置跳转动画
            if (Build.VERSION.SDK_INT > 20) {
                // On API levels above 20 the search bar is shared with SearchActivity under the
                // transition name search; older versions start it without the animation.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), mLlSearch, "search");
                ActivityCompat.startActivity(getContext(), intent, options.toBundle());
            } else {
                getActivity().startActivity(intent);
            }
        }
    }


    /**
     * Converts a conversation into the ChatInfo that ChatActivity reads from the chat_info extra.
     */
    private void startChatActivity(ConversationInfo info) {
        ChatInfo chatInfo = new ChatInfo();
        // 2: group chat, 1: one-to-one chat
        chatInfo.setType(info.isGroup() ? 2 : 1);
        chatInfo.setId(info.getId());
        chatInfo.setChatName(info.getTitle());

        Intent chatIntent = new Intent(getAttachActivity(), ChatActivity.class);
        chatIntent.putExtra("chat_info", chatInfo);
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Started through the host activity with request code ChatActivity.QUIT_CHAT, so the
        // result goes to that activity's onActivityResult rather than to this fragment.
        getAttachActivity().startActivityForResult(chatIntent, ChatActivity.QUIT_CHAT);
    }
}
