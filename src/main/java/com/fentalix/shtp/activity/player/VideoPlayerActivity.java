/*
 * Plays one video in a SuperPlayerView: initData builds a SuperPlayerModel from the inherited
 * key_json as URL and key_bundle_flags as title, and closes the screen when key_json is empty.
 * bindView must run before initData, since it finds the view and fills the shared
 * SuperPlayerGlobalConfig singleton with float-window, cache, acceleration and render settings.
 * The lifecycle overrides pass resume, pause and teardown on to the player, and skip some of that
 * while the play mode is 3.
 */
package com.fentalix.shtp.activity.player;

import android.os.Bundle;
import android.text.TextUtils;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerView;

/**
 * 视频播放
 */
public class VideoPlayerActivity extends BaseActivity {
    private SuperPlayerView mSuperPlayerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_player;
    }

    @Override
    public void bindView() {
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (!TextUtils.isEmpty(key_json)) {
            SuperPlayerModel model = new SuperPlayerModel();
            model.title = key_bundle_flags;
            model.url = key_json;
            mSuperPlayerView.playWithModel(model);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player resumes only when getPlayState returns 1. If the mode is 3 at that point, it
        // is switched back with requestPlayMode(1).
        if (mSuperPlayerView.getPlayState() == 1) {
            mSuperPlayerView.onResume();
            if (mSuperPlayerView.getPlayMode() == 3) {
                mSuperPlayerView.requestPlayMode(1);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSuperPlayerView.getPlayMode() != 3) {
            mSuperPlayerView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSuperPlayerView.release();
        // release always runs, but resetPlayer is skipped in play mode 3, as onPause also leaves
        // the player alone in that mode.
        if (mSuperPlayerView.getPlayMode() != 3) {
            mSuperPlayerView.resetPlayer();
        }
    }

    private void initViews() {
        mSuperPlayerView = (SuperPlayerView) findViewById(R.id.main_super_player_view);
        //小窗口悬浮窗全局配置
        SuperPlayerGlobalConfig prefs = SuperPlayerGlobalConfig.getInstance();
        // The config is a process-wide singleton, so these values carry over to any later player
        // that reads it, not only this screen.
        prefs.enableFloatWindow = true;
        SuperPlayerGlobalConfig.TXRect rect = new SuperPlayerGlobalConfig.TXRect();
        rect.x = 0;
        rect.y = 0;
        rect.width = 810;
        rect.height = 540;
        prefs.floatViewRect = rect;
        //设置播放器缓存策略
        prefs.maxCacheItem = 5;
        prefs.enableHWAcceleration = true;
        //设置播放器渲染模式
        prefs.renderMode = 1;
    }
}
