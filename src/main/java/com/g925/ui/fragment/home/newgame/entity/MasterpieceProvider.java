/*
 * Renders one row of a multi-type list as a title with an icon above a horizontal strip of games.
 * onViewHolderCreated builds the strip's layout, spacing, adapter and click handlers once per
 * holder, and convert refills that strip's list for each bound entity. Tapping a game opens its
 * detail screen, and tapping the join-chat view posts a join-group request whose success response
 * opens the chat screen for the returned group. Both taps first check login and open the login
 * screen instead when the user is not logged in. convert depends on onViewHolderCreated having set
 * a MostPopularAdapter on R.id.recycler_view.
 */
package com.g925.ui.fragment.home.newgame.entity;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.GlideApp;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.login.LoginActivity;
import com.g925.ui.fragment.chat.activity.ChatActivity;
import com.g925.ui.fragment.home.care.adapter.MostPopularAdapter;
import com.g925.ui.fragment.home.care.entity.CareMultiEntity;
import com.hjq.toast.ToastUtils;
import com.welralia.net.model.CareModel;
import com.welralia.util.recycler.SpaceItemDecoration;
import com.welralia.util.screen.PixUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.List;

public class MasterpieceProvider extends BaseItemProvider<CareMultiEntity> {

    @Override
    public void onViewHolderCreated(BaseViewHolder holder, int viewType) {
        super.onViewHolderCreated(holder, viewType);
        RecyclerView recyclerView = holder.getView(R.id.recycler_view);
        // The anonymous manager reports that it cannot scroll horizontally, so the strip cannot be
        // swiped sideways and games past the row's width cannot be reached by scrolling.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The decoration is added here, once per holder, because RecyclerView keeps every
        // decoration it is given, so adding one on each bind would stack the spacing.
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0, 0, PixUtils.dp2px(10), 0);
        recyclerView.addItemDecoration(spaceItemDecoration);
        // Each row's strip gets its own list and adapter, built once over that list, so convert
        // refreshes the strip by refilling the list and notifying, never by replacing the adapter.
        // One provider serves every row, so neither may be kept in a field.
        final List<CareModel.Data.GameBean.DataBean> stripGames = new ArrayList<>();
        final MostPopularAdapter stripAdapter = new MostPopularAdapter(stripGames);
        recyclerView.setAdapter(stripAdapter);
        stripAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, android.view.View view, int i) {
                // When not logged in, a toast is shown and the login screen is opened instead of
                // the detail screen.
                if (!UserManager.getInstance().isLogin()) {
                    ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                } else {
                    // Position i indexes stripGames, which holds exactly the items the adapter
                    // displays.
                    GameDetailActivity.start(getContext(), stripGames.get(i).getId());
                }
            }
        });

        // Registering tv_join_chat sends clicks on that view to the child-click listener below.
        stripAdapter.addChildClickViewIds(R.id.tv_join_chat);
        stripAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The id check keeps the join action to the tv_join_chat view alone.
                if (view.getId() == R.id.tv_join_chat) {
                    if (!UserManager.getInstance().isLogin()) {
                        ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        getContext().startActivity(intent);
                    } else {
                        // Position i indexes stripGames the same way as in the item-click handler
                        // above.
                        int gameId = stripGames.get(i).getId();
                        joinChat(gameId);
                    }
                }
            }
        });
    }

    /**
     * Posts the user id, the IM account, type 2 and the game id to the join-group URL after it
     * passes through BaseURLHelper.convertURL. The request is tagged with the context, so OkGo can
     * cancel it by that tag.
     */
    private void joinChat(int game_id) {
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.gamehub.example/index/chat/joingroup"))
                .tag(getContext())
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .params("type", 2)
                .params("games_id", game_id)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Code 200 opens the chat using data.groupid and data.groupname, and code
                        // 401 shows data.info as a toast. Any other code gives no feedback.
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (200 == jsonObject.getIntValue("code")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String groupid = data.getString("groupid");
                            String groupname = data.getString("groupname");
                            startChatActivity(groupid, groupname);
                        } else if (401 == jsonObject.getIntValue("code")) {
                            ToastUtils.show(jsonObject.getJSONObject("data").getString("info"));
                        }
                    }
                });
    }

    /**
     * Builds a ChatInfo of type 2 that holds the group id and name, and passes it to ChatActivity
     * as the chat_info extra.
     */
    private void startChatActivity(String peer, String title) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(2);
        chatInfo.setId(peer);
        chatInfo.setChatName(title);
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("chat_info", chatInfo);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when getContext() is not an Activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void convert(BaseViewHolder helper, CareMultiEntity item) {
        // The strip's list is the one its adapter was built on. Clearing first keeps the previous
        // bind's games from accumulating. A null getData() makes addAll throw NullPointerException.
        MostPopularAdapter stripAdapter = (MostPopularAdapter) ((RecyclerView) helper.getView(R.id.recycler_view)).getAdapter();
        List<CareModel.Data.GameBean.DataBean> stripGames = stripAdapter.getData();
        stripGames.clear();
        // The icon and title both come from the entity's nav, so a null GameBean or nav throws
        // NullPointerException here, before the strip is refilled.
        GlideApp.with(getContext()).load(item.getGameBean().getNav().getNav_icon()).into((AppCompatImageView) helper.getView(R.id.iv_tv_title_icon));
        helper.setText(R.id.iv_tv_title_name, item.getGameBean().getNav().getNav_name());
        List<CareModel.Data.GameBean.DataBean> dataBeanList = item.getGameBean().getData();
        stripGames.addAll(dataBeanList);
        // The whole list was replaced in place, so the strip is redrawn as a whole rather than
        // item by item.
        stripAdapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        // The row layout must contain recycler_view, iv_tv_title_icon and iv_tv_title_name,
        // because both lifecycle methods look them up.
        return R.layout.item_masterpiece_provider_layout;
    }

    @Override
    public int getItemViewType() {
        // Only entities whose item type resolves to MASTERPIECE are bound by this provider.
        return CareMultiEntity.MASTERPIECE;
    }
}
