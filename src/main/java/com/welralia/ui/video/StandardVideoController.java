/*
 * Supplies the player's on-screen controls as two components added to a gesture controller: a
 * full-size cover with a play button, and a bottom bar with playback controls. The controller
 * forwards play-state, player-state and progress callbacks to each component, and each keeps its
 * own state from them. The cover remembers the last play state to choose between start and replay,
 * and the bar shows only while playback is under way. Every user action goes back through the
 * ControlWrapper each component receives in attach, so a component must be attached before it is
 * clicked.
 */
package com.welralia.ui.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.g925.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.GestureVideoController;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * The player's controller: a cover with a play button before (and after) playback, and a bar
 * with play/pause, position, seek bar, duration and full screen while playing. A tap shows or
 * hides the bar; back leaves full screen first.
 */
public class StandardVideoController extends GestureVideoController {

    public StandardVideoController(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns 0 because the controller has no layout of its own; everything it shows comes from
     * the components added in addDefaultControlComponent.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    /** Adds the cover (loaded from coverUrl, with the title over it if there is one) and the bar. */
    public void addDefaultControlComponent(String title, String coverUrl) {
        // The title and cover URL go only to the cover; the bar needs nothing but the context.
        addControlComponent(new PrepareView(getContext(), title, coverUrl), new VodControlView(getContext()));
    }

    @Override
    public boolean onBackPressed() {
        // mControlWrapper stays null until the controller is attached to a player, and until then
        // back passes straight to the superclass. In full screen, back leaves full screen and
        // returns what stopFullScreen reports.
        if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
            return stopFullScreen();
        }
        return super.onBackPressed();
    }

    /**
     * Truncates like any int cast: 52dp at density 1.5 gives 78 pixels, and 12dp at 2.625 gives
     * 31.5, which becomes 31.
     */
    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static TextView label(Context context, int textRes) {
        TextView view = new TextView(context);
        // A textRes of 0 means no text. setText with resource ID 0 would fail to find a string, so
        // callers that set their own text pass 0.
        if (textRes != 0) {
            view.setText(textRes);
        }
        view.setTextColor(ContextCompat.getColor(context, R.color.welralia_white));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** The cover image and the play button, shown while nothing plays. */
    private static class PrepareView extends FrameLayout implements IControlComponent {
        private final TextView mPlayView;
        private ControlWrapper mControlWrapper;
        /**
         * The last play state reported through onPlayStateChanged, which the play button reads to
         * choose between start and replay. It starts at STATE_IDLE, so a click before any report
         * starts playback.
         */
        private int mState = VideoView.STATE_IDLE;

        PrepareView(Context context, String title, String coverUrl) {
            super(context);
            // Fills its parent, so the cover image spans the whole player area.
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            Glide.with(context).load(coverUrl).into(cover);
            // The title overlay is created only for a non-empty title, so a null or empty title
            // adds no view at the top left.
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = label(context, 0);
                titleView.setText(title);
                titleView.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
                addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
            }
            mPlayView = label(context, R.string.welralia_play);
            mPlayView.setBackgroundResource(R.drawable.welralia_play_bg);
            addView(mPlayView, new LayoutParams(dp(context, 52), dp(context, 52), Gravity.CENTER));
            mPlayView.setOnClickListener(v -> {
                // After playback completes or fails, the player restarts with replay(true). In
                // every other state, such as idle or a start abort, start is called.
                if (mState == VideoView.STATE_PLAYBACK_COMPLETED || mState == VideoView.STATE_ERROR) {
                    mControlWrapper.replay(true);
                } else {
                    mControlWrapper.start();
                }
            });
        }

        @Override
        public void attach(@NonNull ControlWrapper controlWrapper) {
            mControlWrapper = controlWrapper;
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void onVisibilityChanged(boolean isVisible, Animation anim) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
            mState = playState;
            // Idle, start abort, completion and error show the whole cover with its button.
            // Preparing keeps the cover but hides the button, so it cannot be pressed while
            // loading. Every other state, such as playing, paused or buffering, hides the cover. A
            // completed video therefore shows the cover and button again, and the next click
            // replays it.
            switch (playState) {
                case VideoView.STATE_IDLE:
                case VideoView.STATE_START_ABORT:
                case VideoView.STATE_PLAYBACK_COMPLETED:
                case VideoView.STATE_ERROR:
                    setVisibility(VISIBLE);
                    mPlayView.setVisibility(VISIBLE);
                    break;
                case VideoView.STATE_PREPARING:
                    mPlayView.setVisibility(GONE);
                    break;
                default:
                    setVisibility(GONE);
                    break;
            }
        }

        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void setProgress(int duration, int position) {
        }

        @Override
        public void onLockStateChanged(boolean isLocked) {
        }
    }

    /** The bottom bar: play/pause, position, seek bar, duration and full screen. */
    private static class VodControlView extends LinearLayout implements IControlComponent, SeekBar.OnSeekBarChangeListener {
        private final TextView mPlayView;
        private final TextView mPositionView;
        private final SeekBar mSeekBar;
        private final TextView mDurationView;
        private final TextView mFullScreenView;
        private ControlWrapper mControlWrapper;
        /**
         * True only while the latest play state is playing, paused or buffering. It gates
         * onVisibilityChanged, so a tap before playback never shows the bar.
         */
        private boolean mPlaying;

        VodControlView(Context context) {
            super(context);
            // A 40dp bar pinned to the bottom of the controller's frame. It starts hidden until
            // playback has begun and a visibility change asks for it.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(context, 40), Gravity.BOTTOM);
            setLayoutParams(params);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(ContextCompat.getColor(context, R.color.welralia_video_bar));
            setVisibility(GONE);
            int padding = dp(context, 8);
            mPlayView = label(context, R.string.welralia_play);
            mPlayView.setPadding(padding, 0, padding, 0);
            addView(mPlayView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            mPositionView = label(context, 0);
            addView(mPositionView);
            mSeekBar = new SeekBar(context);
            // Width 0 with weight 1 gives the seek bar all the row width left between the labels.
            addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mDurationView = label(context, 0);
            addView(mDurationView);
            mFullScreenView = label(context, R.string.welralia_fullscreen);
            mFullScreenView.setPadding(padding, 0, padding, 0);
            addView(mFullScreenView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // Both buttons act through mControlWrapper, so they work only after attach. Full
            // screen needs the Activity found from this view's context.
            mPlayView.setOnClickListener(v -> mControlWrapper.togglePlay());
            mFullScreenView.setOnClickListener(v -> mControlWrapper.toggleFullScreen(PlayerUtils.scanForActivity(getContext())));
            mSeekBar.setOnSeekBarChangeListener(this);
        }

        @Override
        public void attach(@NonNull ControlWrapper controlWrapper) {
            mControlWrapper = controlWrapper;
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void onVisibilityChanged(boolean isVisible, Animation anim) {
            // Shows the bar only if the controller asks for it and playback is under way; a hide
            // request always hides it.
            setVisibility(isVisible && mPlaying ? VISIBLE : GONE);
        }

        @Override
        public void onPlayStateChanged(int playState) {
            switch (playState) {
                // The button text follows isPlaying rather than the state itself, so paused shows
                // the play label and active playback shows pause. Progress updates restart on each
                // of these states so setProgress keeps arriving.
                case VideoView.STATE_PLAYING:
                case VideoView.STATE_PAUSED:
                case VideoView.STATE_BUFFERING:
                case VideoView.STATE_BUFFERED:
                    mPlaying = true;
                    mPlayView.setText(mControlWrapper.isPlaying() ? R.string.welralia_pause : R.string.welralia_play);
                    mControlWrapper.startProgress();
                    break;
                default:
                    // Any other state, such as idle, completed or error, clears mPlaying and hides
                    // the bar at once, so the bar cannot reappear until playback runs again.
                    mPlaying = false;
                    setVisibility(GONE);
                    break;
            }
        }

        @Override
        public void onPlayerStateChanged(int playerState) {
            // The button offers the opposite mode: in full screen it reads exit, otherwise enter.
            mFullScreenView.setText(playerState == VideoView.PLAYER_FULL_SCREEN
                    ? R.string.welralia_exit_fullscreen : R.string.welralia_fullscreen);
        }

        @Override
        public void setProgress(int duration, int position) {
            // A duration of 0 or less leaves the seek bar as it was, but the time labels are still
            // written. The bar's max is the duration itself, so its progress uses the same units
            // as position and can be passed straight to seekTo.
            if (duration > 0) {
                mSeekBar.setMax(duration);
                mSeekBar.setProgress(position);
            }
            mDurationView.setText(PlayerUtils.stringForTime(duration));
            mPositionView.setText(PlayerUtils.stringForTime(position));
        }

        @Override
        public void onLockStateChanged(boolean isLocked) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags update the label here, because progress set through setProgress already
            // writes the label there.
            if (fromUser) {
                mPositionView.setText(PlayerUtils.stringForTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops progress updates so they cannot move the thumb under the finger, and stops the
            // fade-out so the bar stays up during the drag.
            mControlWrapper.stopProgress();
            mControlWrapper.stopFadeOut();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks once, on release, to the thumb's position, then restarts the progress updates
            // and the fade-out that the drag paused.
            mControlWrapper.seekTo(seekBar.getProgress());
            mControlWrapper.startProgress();
            mControlWrapper.startFadeOut();
        }
    }
}
