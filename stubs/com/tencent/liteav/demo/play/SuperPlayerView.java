// Stand-in for the Tencent SuperPlayer's SuperPlayerView: plays a SuperPlayerModel's url with
// android.media.MediaPlayer on a SurfaceView, with the model's title over the top. The video keeps
// its aspect ratio or fills the view according to SuperPlayerGlobalConfig.renderMode. There is no
// floating window and no cache: every play mode is drawn in the view's own place in the layout.
// Log lines go to TXLiveBase's listener.
package com.tencent.liteav.demo.play;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.rtmp.ITXLiveBaseListener;
import com.tencent.rtmp.TXLiveBase;

import java.io.IOException;

/**
 * 视频播放控件。
 */
public class SuperPlayerView extends FrameLayout {
    private static final String TAG = "SuperPlayerView";

    /** Play mode: in the layout. */
    private static final int PLAYMODE_WINDOW = 1;
    /** Play mode: floating window. */
    private static final int PLAYMODE_FLOAT = 3;
    /** Play state: playing (or to resume playing). */
    private static final int PLAYSTATE_PLAY = 1;
    /** Play state: paused, ended or nothing to play. */
    private static final int PLAYSTATE_PAUSE = 2;

    private final SurfaceView mSurfaceView;
    private final TextView mTitleView;
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private boolean mSurfaceReady;
    /** True between onPause() and onResume(): the host screen is not visible. */
    private boolean mHostPaused;
    private int mPlayState = PLAYSTATE_PAUSE;
    private int mPlayMode = PLAYMODE_WINDOW;
    private int mVideoWidth;
    private int mVideoHeight;

    public SuperPlayerView(Context context) {
        this(context, null);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setBackgroundColor(0x66000000);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        mTitleView.setPadding(padding, padding, padding, padding);
        mTitleView.setSingleLine(true);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceReady = true;
                if (mPlayer != null) {
                    mPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceReady = false;
                if (mPlayer != null) {
                    mPlayer.setDisplay(null);
                }
            }
        });
    }

    /**
     * Stops what is playing and starts the model's url.
     */
    public void playWithModel(SuperPlayerModel model) {
        releasePlayer();
        mTitleView.setText(model.title);
        mPlayState = PLAYSTATE_PLAY;
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mPlayer) {
                    return;
                }
                mPrepared = true;
                log(3, "prepared " + mVideoWidth + "x" + mVideoHeight);
                if (mPlayState == PLAYSTATE_PLAY && !mHostPaused) {
                    mp.start();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                requestLayout();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                log(3, "play end");
                mPlayState = PLAYSTATE_PAUSE;
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                log(1, "play error what=" + what + " extra=" + extra);
                mPlayState = PLAYSTATE_PAUSE;
                return true;
            }
        });
        try {
            player.setDataSource(getContext(), Uri.parse(model.url));
            if (mSurfaceReady) {
                player.setDisplay(mSurfaceView.getHolder());
            }
            player.prepareAsync();
            log(3, "play " + model.url);
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            log(1, "cannot open " + model.url + ": " + e);
            mPlayState = PLAYSTATE_PAUSE;
        }
    }

    /**
     * PLAYSTATE_PLAY (1) or PLAYSTATE_PAUSE (2).
     */
    public int getPlayState() {
        return mPlayState;
    }

    /**
     * 1 window, 2 full screen, 3 floating window.
     */
    public int getPlayMode() {
        return mPlayMode;
    }

    /**
     * Switches the play mode. The floating mode is refused when the global config disables it.
     */
    public void requestPlayMode(int playMode) {
        if (playMode == PLAYMODE_FLOAT && !SuperPlayerGlobalConfig.getInstance().enableFloatWindow) {
            return;
        }
        mPlayMode = playMode;
    }

    /**
     * The host screen is visible again: resumes playing if it was playing.
     */
    public void onResume() {
        mHostPaused = false;
        if (mPlayer != null && mPrepared && mPlayState == PLAYSTATE_PLAY && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    /**
     * The host screen is hidden: pauses the video, keeping the play state to resume with.
     */
    public void onPause() {
        mHostPaused = true;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * Frees the platform player.
     */
    public void release() {
        releasePlayer();
    }

    /**
     * Back to the state before any playWithModel: nothing playing, no title, window mode.
     */
    public void resetPlayer() {
        releasePlayer();
        mTitleView.setText(null);
        mPlayState = PLAYSTATE_PAUSE;
        mPlayMode = PLAYMODE_WINDOW;
        mVideoWidth = 0;
        mVideoHeight = 0;
        requestLayout();
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            MediaPlayer player = mPlayer;
            mPlayer = null;
            mPrepared = false;
            player.release();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // Fit inside the view (adjust resolution) or cover it (fill screen); the frame centres
        // the surface and clips what overflows.
        float scaleX = (float) width / mVideoWidth;
        float scaleY = (float) height / mVideoHeight;
        float scale = SuperPlayerGlobalConfig.getInstance().renderMode == SuperPlayerGlobalConfig.RENDER_MODE_FILL_SCREEN
                ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        mSurfaceView.measure(MeasureSpec.makeMeasureSpec(Math.round(mVideoWidth * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(mVideoHeight * scale), MeasureSpec.EXACTLY));
    }

    private static void log(int level, String message) {
        ITXLiveBaseListener listener = TXLiveBase.getInstance().listener;
        if (listener != null) {
            listener.OnLog(level, TAG, message);
        } else if (level == 1) {
            Log.e(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }
}
