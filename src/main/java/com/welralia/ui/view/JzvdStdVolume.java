/*
 * Adds a horizontal row of three small tags to the player's top right corner when the player
 * initialises: score, player count and chat, in that order, all hidden at first. The public
 * setters fill and show each tag. Score text and visibility are set separately, the count hides
 * itself when empty, and chat only toggles visibility because its text is fixed.
 */
package com.welralia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.g925.R;

import cn.jzvd.JzvdStd;

/**
 * The standard Jzvd player with small tags over its top right corner: the game's score, its
 * player count and a chat tag, each shown or hidden by the list that binds it.
 */
public class JzvdStdVolume extends JzvdStd {
    /**
     * Assigned in init rather than at declaration. With no initializer here, a value that init
     * sets while the superclass constructor runs is not overwritten afterwards.
     */
    private TextView mTvScore;
    private TextView mTvNumber;
    private TextView mTvChat;

    public JzvdStdVolume(Context context) {
        super(context);
    }

    public JzvdStdVolume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        LinearLayout tags = new LinearLayout(context);
        tags.setOrientation(LinearLayout.HORIZONTAL);
        mTvScore = addTag(tags);
        mTvNumber = addTag(tags);
        mTvChat = addTag(tags);
        mTvChat.setText(R.string.welralia_chat);
        mTvScore.setVisibility(GONE);
        mTvNumber.setVisibility(GONE);
        mTvChat.setVisibility(GONE);
        // Gravity TOP|END pins the row to the corner, and the 6dp margins inset it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        params.topMargin = dp(6);
        params.rightMargin = dp(6);
        addView(tags, params);
    }

    public void setTvScore(String score) {
        // Only the text changes; the tag stays hidden until setTvScoreVisibility(true).
        mTvScore.setText(getResources().getString(R.string.welralia_score, score));
    }

    public void setTvScoreVisibility(boolean visible) {
        mTvScore.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTvNumber(String number) {
        mTvNumber.setText(number);
        // A null or empty count hides the tag, and any other value shows it.
        mTvNumber.setVisibility(number == null || number.isEmpty() ? GONE : VISIBLE);
    }

    public void setTvChatVisibility(boolean visible) {
        mTvChat.setVisibility(visible ? VISIBLE : GONE);
    }

    private TextView addTag(LinearLayout parent) {
        TextView tag = new TextView(getContext());
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tag.setTextColor(ContextCompat.getColor(getContext(), R.color.welralia_white));
        tag.setBackgroundResource(R.drawable.welralia_tag_bg);
        tag.setPadding(dp(5), dp(1), dp(5), dp(1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Every tag, the first included, gets a 4dp left margin, which spaces them apart.
        params.leftMargin = dp(4);
        parent.addView(tag, params);
        return tag;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
