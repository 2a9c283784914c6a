// Stand-in for ExoPlayer 2.9's SimpleExoPlayer, backed by android.media.MediaPlayer: prepare()
// loads the media source's URI (http(s), file, content, android.resource or ExoPlayer's
// rawresource scheme), playback follows playWhenReady, and state changes reach the
// Player.EventListeners. Video goes to the surface a PlayerView hands over.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 基于MediaPlayer的播放器。
 */
public class SimpleExoPlayer implements Player {
    private static final String TAG = "SimpleExoPlayer";

    private final Context mContext;
    private final List<Player.EventListener> mListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private boolean mPlayWhenReady;
    private int mPlaybackState = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void addListener(Player.EventListener listener) {
        mListeners.add(listener);
    }

    /**
     * Foreground mode keeps the decoders while the player is idle. The MediaPlayer keeps them
     * until release() anyway, so there is nothing to change.
     */
    public void setForegroundMode(boolean foregroundMode) {
    }

    /**
     * Starts loading the source; playback starts once it is ready if playWhenReady is set.
     */
    public void prepare(ExtractorMediaSource mediaSource) {
        // Only an ExtractorMediaSource is accepted, and its URI is opened with a new
        // android.media.MediaPlayer, whereas ExoPlayer's prepare takes any MediaSource.
        releaseMediaPlayer();
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mMediaPlayer) {
                    return;
                }
                setState(STATE_READY);
                if (mPlayWhenReady) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mMediaPlayer) {
                    setState(STATE_ENDED);
                }
            }
        });
        // Failures reach listeners only as a move to STATE_IDLE through onPlayerStateChanged;
        // ExoPlayer reports them through EventListener.onPlayerError, which this stub never calls,
        // and the same holds for the missing-URI and cannot-open paths below.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "playback error what=" + what + " extra=" + extra);
                if (mp == mMediaPlayer) {
                    setState(STATE_IDLE);
                }
                return true;
            }
        });
        Uri uri = mediaSource.getUri();
        if (uri == null) {
            Log.w(TAG, "media source has no uri");
            setState(STATE_IDLE);
            return;
        }
        try {
            String scheme = uri.getScheme();
            if (RawResourceDataSource.RAW_RESOURCE_SCHEME.equals(scheme)) {
                // rawresource:///<id> becomes the platform's android.resource://<package>/<id>.
                uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + uri.getLastPathSegment());
                player.setDataSource(mContext, uri);
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                Map<String, String> headers = new HashMap<>();
                if (mediaSource.getUserAgent() != null) {
                    headers.put("User-Agent", mediaSource.getUserAgent());
                }
                player.setDataSource(mContext, uri, headers);
            } else {
                player.setDataSource(mContext, uri);
            }
            if (mSurfaceHolder != null) {
                player.setDisplay(mSurfaceHolder);
            }
            setState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            Log.w(TAG, "cannot open " + uri, e);
            setState(STATE_IDLE);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        if (mMediaPlayer != null && mPlaybackState == STATE_READY) {
            if (playWhenReady) {
                mMediaPlayer.start();
            } else {
                mMediaPlayer.pause();
            }
        }
        notifyListeners();
    }

    /**
     * Frees the platform player. The instance cannot play again afterwards.
     */
    public void release() {
        releaseMediaPlayer();
        mListeners.clear();
        mSurfaceHolder = null;
        mPlaybackState = STATE_IDLE;
    }

    /**
     * The surface video frames go to; null detaches it.
     */
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(surfaceHolder);
        }
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            MediaPlayer player = mMediaPlayer;
            mMediaPlayer = null;
            player.release();
        }
    }

    private void setState(int state) {
        if (mPlaybackState != state) {
            mPlaybackState = state;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (Player.EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
        }
    }
}
