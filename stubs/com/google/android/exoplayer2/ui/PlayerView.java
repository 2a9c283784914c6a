// Stand-in for ExoPlayer 2.9's PlayerView: a FrameLayout holding the SurfaceView the attached
// SimpleExoPlayer renders video into. It draws no playback controls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * 视频画面容器。
 */
public class PlayerView extends FrameLayout {

    private final SurfaceView mSurfaceView;
    private SimpleExoPlayer mPlayer;
    private boolean mSurfaceReady;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceReady = true;
                if (mPlayer != null) {
                    mPlayer.setVideoSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceReady = false;
                if (mPlayer != null) {
                    mPlayer.setVideoSurfaceHolder(null);
                }
            }
        });
    }

    /**
     * Shows the player's video here; the previous player, if any, loses the surface.
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (mPlayer == player) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.setVideoSurfaceHolder(null);
        }
        mPlayer = player;
        if (player != null && mSurfaceReady) {
            player.setVideoSurfaceHolder(mSurfaceView.getHolder());
        }
    }

    /**
     * Playback controls are never shown by this stand-in, so there is nothing to hide.
     */
    public void hideController() {
    }
}
