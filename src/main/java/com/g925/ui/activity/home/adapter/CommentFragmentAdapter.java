/*
 * Binds one comment row: author name, text, time, like count, avatar, four medal icons, up to two
 * reply previews with a reply total, and a grid of attached images. Names that
 * StringUtils.checkNickName flags are shown with a fixed prefix, and any 3-4-4 digit run in them
 * is masked. The image grid is a nested RecyclerView whose span sizes depend on how many images
 * there are.
 */
package com.g925.ui.activity.home.adapter;

import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.welralia.net.model.CommentListModel;
import com.welralia.util.recycler.SpaceItemDecoration;
import com.welralia.util.screen.PixUtils;
import com.welralia.util.string.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CommentFragmentAdapter extends BaseQuickAdapter<CommentListModel.DiscussinfoBean, BaseViewHolder> {

    public CommentFragmentAdapter(List<CommentListModel.DiscussinfoBean> data) {
        super(R.layout.item_fragment_comment_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentListModel.DiscussinfoBean item) {
        final String nickName = item.getUserinfo().getNickname();

        // A flagged name goes through checkGetPhone and replaceBracket, and then the regex keeps
        // the first three and last four of eleven digits, so 13812345678 becomes 138****5678.
        if (StringUtils.checkNickName(nickName, 1)) {
            helper.setText(R.id.tv_name, "用户" + StringUtils.replaceBracket(StringUtils.checkGetPhone(nickName).toString().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")));
        } else {
            helper.setText(R.id.tv_name, nickName);
        }

        helper.setText(R.id.tv_desc, item.getContent());
        helper.setText(R.id.tv_time, item.getCreatetime());
        // Concatenating with "" turns the numeric count into text.
        helper.setText(R.id.tv_like, "" + item.getAdmire_num());
        final String headimgurl = item.getUserinfo().getHeadimgurl();
        // An empty or null URL falls back to the default avatar; setting it explicitly also clears
        // any image left in a recycled row.
        if (TextUtils.isEmpty(headimgurl)) {
            helper.setImageResource(R.id.iv_photo, R.mipmap.icon_user_default_photo);
        } else {
            GlideApp.with(getContext())
                    .load(headimgurl)
                    .into((CircleImageView) helper.getView(R.id.iv_photo));
        }

        // A medal value equal to 2 selects the highlighted icon; any other value shows the plain
        // one.
        helper.setImageResource(R.id.tv_new_label,
                item.getUserinfo().getMedal_first() == 2 ? R.mipmap.icon_new_player_selected : R.mipmap.icon_new_player);
        helper.setImageResource(R.id.tv_hot_label,
                item.getUserinfo().getMedal_second() == 2 ? R.mipmap.icon_hot_player_selected : R.mipmap.icon_hot_player);
        helper.setImageResource(R.id.tv_red_label,
                item.getUserinfo().getMedal_third() == 2 ? R.mipmap.icon_red_player_selected : R.mipmap.icon_red_player);
        helper.setImageResource(R.id.tv_master_label,
                item.getUserinfo().getMedal_second() == 2 ? R.mipmap.icon_master_player_selected : R.mipmap.icon_master_player);


        // With more than two replies, only the first two are previewed and the total label shows
        // the full count. Both this branch and the next read indices 0 and 1 of getReplyinfo, so
        // the server list must hold at least that many entries.
        if (item.getReply_num() > 2) {
            helper.setVisible(R.id.ll_other_comment, true);
            helper.setGone(R.id.tv_reply_two, false);
            CommentListModel.DiscussinfoBean.ReplyinfoBean reply1 = item.getReplyinfo().get(0);
            if (StringUtils.checkNickName(reply1.getNickname(), 1)) {
                helper.setText(R.id.tv_reply_one,
                        "用户" + StringUtils.replaceBracket(StringUtils.checkGetPhone(reply1.getNickname()).toString().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"))
                                + ": " + reply1.getContent());
            } else {
                helper.setText(R.id.tv_reply_one,
                        reply1.getNickname() + ": " + reply1.getContent());
            }


            CommentListModel.DiscussinfoBean.ReplyinfoBean reply2 = item.getReplyinfo().get(1);
            if (StringUtils.checkNickName(reply2.getNickname(), 1)) {
                helper.setText(R.id.tv_reply_two,
                        "用户" + StringUtils.replaceBracket(StringUtils.checkGetPhone(reply2.getNickname()).toString().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"))
                                + ": " + reply2.getContent());
            } else {
                helper.setText(R.id.tv_reply_two,
                        reply2.getNickname() + ": " + reply2.getContent());
            }

            // For example, a reply_num of 5 gives "共5条回复>" under the two previews.
            helper.setText(R.id.tv_other_reply, "共" + item.getReply_num() + "条回复>");
        } else if (item.getReply_num() == 2) {
            helper.setVisible(R.id.ll_other_comment, true);
            helper.setGone(R.id.tv_reply_two, false);
            CommentListModel.DiscussinfoBean.ReplyinfoBean reply1 = item.getReplyinfo().get(0);
            if (StringUtils.checkNickName(reply1.getNickname(), 1)) {
                helper.setText(R.id.tv_reply_one,
                        "用户" + StringUtils.replaceBracket(StringUtils.checkGetPhone(reply1.getNickname()).toString().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"))
                                + ": " + reply1.getContent());
            } else {
                helper.setText(R.id.tv_reply_one,
                        reply1.getNickname() + ": " + reply1.getContent());
            }


            CommentListModel.DiscussinfoBean.ReplyinfoBean reply2 = item.getReplyinfo().get(1);
            if (StringUtils.checkNickName(reply2.getNickname(), 1)) {
                helper.setText(R.id.tv_reply_two,
                        "用户" + StringUtils.replaceBracket(StringUtils.checkGetPhone(reply2.getNickname()).toString().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"))
                                + ": " + reply2.getContent());
            } else {
                helper.setText(R.id.tv_reply_two,
                        reply2.getNickname() + ": " + reply2.getContent());
            }

            helper.setText(R.id.tv_other_reply, "共" + item.getReply_num() + "条回复>");
        } else if (item.getReply_num() == 1) {
            helper.setVisible(R.id.ll_other_comment, true);
            // With one reply the second preview line is hidden; the branches above show it again,
            // because rows are recycled.
            helper.setGone(R.id.tv_reply_two, true);
            CommentListModel.DiscussinfoBean.ReplyinfoBean reply1 = item.getReplyinfo().get(0);
            if (StringUtils.checkNickName(reply1.getNickname(), 1)) {
                helper.setText(R.id.tv_reply_one,
                        "用户" + StringUtils.replaceBracket(StringUtils.checkGetPhone(reply1.getNickname()).toString().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"))
                                + ": " + reply1.getContent());
            } else {
                helper.setText(R.id.tv_reply_one,
                        reply1.getNickname() + ": " + reply1.getContent());
            }
            helper.setText(R.id.tv_other_reply, "共" + item.getReply_num() + "条回复>");
        } else if (item.getReply_num() == 0) {
            // Hides the whole reply block; a recycled row gets it back through setVisible in the
            // branches above.
            helper.setGone(R.id.ll_other_comment, true);
        }


        if (item.getImages() != null && item.getImages().size() > 0) {
            helper.setVisible(R.id.recycler_view, true);
            final RecyclerView recyclerView = helper.getView(R.id.recycler_view);
            // A new layout manager is set on every bind, because the span rule depends on this
            // item's image count.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
            // Six spans allow rows of one wide image, two images or three images: one image takes
            // span 4, two images take 3 each, and any larger count takes 2 each, so three fit per
            // row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (1 == item.getImages().size()) {
                        return 4;
                    } else if (2 == item.getImages().size()) {
                        return 3;
                    } else {
                        return 2;
                    }
                }
            });

            recyclerView.setLayoutManager(layoutManager);
            // recycled item views already carry the decoration
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0,
                        PixUtils.dp2px(5), 0));
            }

            // A fresh CommentImageAdapter on each bind shows only this comment's images.
            CommentImageAdapter imageAdapter = new CommentImageAdapter(getContext(), item.getImages());
            recyclerView.setAdapter(imageAdapter);
        } else {
            // The grid is hidden when there are no images, so a recycled row does not show a
            // previous comment's grid.
            helper.setGone(R.id.recycler_view, true);
        }
    }
}
