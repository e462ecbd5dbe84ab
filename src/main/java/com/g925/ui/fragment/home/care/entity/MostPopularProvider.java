/*
 * Shows one list row as a featured game plus a strip of the remaining games. When a holder is
 * created, the strip gets a horizontal layout, spacing and its own adapter, whose taps open game
 * details or join a group chat for a logged-in user. Each bind fills the featured area with a
 * video or cover image, sets the section header, and refills the strip from the second game on. A
 * join request opens the chat for the returned group. Binding reads back the adapter made at
 * holder creation, so creation must come first.
 */
package com.g925.ui.fragment.home.care.entity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JzvdStd;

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
import com.hjq.toast.ToastUtils;
import com.welralia.net.model.CareModel;
import com.welralia.util.recycler.SpaceItemDecoration;
import com.welralia.util.screen.PixUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the item with view type 2: the first game is featured as a video or cover image, and the
 * rest go into the row's own horizontal list.
 */
public class MostPopularProvider extends BaseItemProvider<CareMultiEntity> {
    /**
     * Holds whichever row's player was last created or bound; since rows share this provider, it
     * is only read in convert right after being set there.
     */
    private JzvdStd mJzvdStdVideo;
    @Override
    public void onViewHolderCreated(BaseViewHolder viewHolder, int viewType) {
        super.onViewHolderCreated(viewHolder, viewType);
        mJzvdStdVideo = viewHolder.getView(R.id.video_view);
        RecyclerView recyclerView = viewHolder.getView(R.id.recycler_view);

        // With canScrollHorizontally returning false the strip never scrolls, so items beyond its
        // width stay off screen.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            //禁止横向滑动
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // 10 dp, converted to pixels for the screen density, is passed as the third spacing value
        // and the other three are zero.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(10), 0));
        // Each row has its own list and adapter: one provider serves every row, so neither may be
        // kept in a field. The adapter keeps this same list, so it is only ever cleared and
        // refilled, never reassigned.
        final List<CareModel.Data.GameBean.DataBean> stripGames = new ArrayList<>();
        final MostPopularAdapter stripAdapter = new MostPopularAdapter(stripGames);
        recyclerView.setAdapter(stripAdapter);
        // Registering tv_join_chat sends taps on it to the child listener below instead of the
        // item listener.
        stripAdapter.addChildClickViewIds(R.id.tv_join_chat);
        stripAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (UserManager.getInstance().isLogin()) {
                    // Position indexes stripGames, which skips the featured game, so position 0
                    // is the second game in the data.
                    GameDetailActivity.start(getContext(), stripGames.get(position).getId());
                } else {
                    ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                }
            }
        });
        stripAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_join_chat) {
                    if (UserManager.getInstance().isLogin()) {
                        // Same login gate as the item tap; the position indexes stripGames, so it
                        // picks the game shown in the tapped strip item.
                        joinChat(stripGames.get(position).getId());
                    } else {
                        ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Asks the server to add the current user to the chat group of gameId, sending the user id, IM
     * account and type 2 along with the game id.
     */
    private void joinChat(int gameId) {
        // The URL passes through BaseURLHelper.convertURL first, and tag(getContext()) lets OkGo
        // cancel the request by that context.
        OkGo.<String>post(BaseURLHelper.convertURL("https://api.example/index/chat/joingroup"))
                .tag(getContext())
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .params("type", 2)
                .params("games_id", gameId)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject resultObject = JSON.parseObject(response.body());
                        // Only code 200 opens the chat, using groupid and groupname from data;
                        // code 401 shows the server's info text, and any other code does nothing.
                        if (200 == resultObject.getIntValue("code")) {
                            String groupId = resultObject.getJSONObject("data").getString("groupid");
                            String groupName = resultObject.getJSONObject("data").getString("groupname");
                            startChatActivity(groupId, groupName);
                        } else if (401 == resultObject.getIntValue("code")) {
                            ToastUtils.show(resultObject.getJSONObject("data").getString("info"));
                        }
                    }
                });
    }

    /**
     * Builds a ChatInfo with type 2 and the group's id and name, and hands it to ChatActivity
     * under the extra key chat_info.
     */
    private void startChatActivity(String chatId, String chatName) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(2);
        chatInfo.setId(chatId);
        chatInfo.setChatName(chatName);
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("chat_info", chatInfo);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the provider's context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void convert(BaseViewHolder helper, CareMultiEntity item) {
        List<CareModel.Data.GameBean.DataBean> data = item.getGameBean().getData();
        // The row's own player and list (the one its adapter was built on): one provider serves
        // every row, so the player field is set again to the holder being bound.
        mJzvdStdVideo = helper.getView(R.id.video_view);
        // The cast relies on onViewHolderCreated having set a MostPopularAdapter on this holder's
        // recycler_view; its list is cleared so a reused holder drops the games of the row it
        // showed before.
        MostPopularAdapter stripAdapter = (MostPopularAdapter) ((RecyclerView) helper.getView(R.id.recycler_view)).getAdapter();
        List<CareModel.Data.GameBean.DataBean> stripGames = stripAdapter.getData();
        stripGames.clear();
        // Only the first game decides the featured area, so data needs at least one game; get(0)
        // on an empty list throws.
        String videoUrl = data.get(0).getVideo_url();
        // TextUtils.isEmpty treats null and an empty string alike, so a game with no video URL
        // takes the cover-image branch.
        if (!TextUtils.isEmpty(videoUrl)) {
            mJzvdStdVideo.setVisibility(View.VISIBLE);
            // Each branch sets both views, hiding one and showing the other, because a recycled
            // holder may still show the other state from an earlier row.
            helper.setGone(R.id.iv_game_cover, true);
            mJzvdStdVideo.setUp(videoUrl, "", JzvdStd.SCREEN_NORMAL);
            GlideApp.with(getContext()).load(data.get(0).getVideo_banner()).into(mJzvdStdVideo.posterImageView);
        } else {
            mJzvdStdVideo.setVisibility(View.GONE);
            helper.setVisible(R.id.iv_game_cover, true);
            GlideApp.with(getContext()).load(data.get(0).getBanner()).into((AppCompatImageView)helper.getView(R.id.iv_game_cover));
        }
        helper.setText(R.id.tv_title, data.get(0).getName());
        helper.setText(R.id.iv_tv_title_name, item.getGameBean().getNav().getNav_name());
        ((AppCompatTextView)helper.getView(R.id.iv_tv_title_name)).getPaint().setFakeBoldText(true);
        GlideApp.with(getContext()).load(item.getGameBean().getNav().getNav_icon()).into((AppCompatImageView) helper.getView(R.id.iv_tv_title_icon));
        // 第一个游戏单独展示, 其余的放入横向列表
        for (int i = 1; i < data.size(); i++) {
            stripGames.add(data.get(i));
        }
        // Needed because stripGames was changed in place, which the adapter does not notice by
        // itself.
        stripAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType() {
        // Must match the type the multi-type adapter gives this row's entity, or the row is bound
        // by another provider.
        return CareMultiEntity.MOST_POPULAR;
    }

    @Override
    public int getLayoutId() {
        // The layout must hold video_view, iv_game_cover, recycler_view, tv_title,
        // iv_tv_title_name and iv_tv_title_icon, since getView looks each up by id.
        return R.layout.item_most_popular_layout;
    }

}
