/*
 * Local store for video reports, used as a singleton. The pending upload list goes through a new
 * VideoUpMode on each call, and every update or delete reads the whole list, changes it in memory
 * and writes it back. The report page's draft is kept apart from the list, as one Gson JSON string
 * in SharedPrefUtil. Records are matched by pathVideoFile only.
 */
package com.fentalix.shtp.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.mode.VideoUpMode;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.vo.vo_pst.VideoUpVo_pst;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 视频举报本地存储
 * 未上传视频列表由 mode.VideoUpMode 以JSON数组保存在 AppKeyMgr.VIDEO_UP_VO_KEY 下，
 * 举报页面自动保存的草稿以JSON对象保存在 AppKeyMgr.VIDEO_SAVE_VO_KEY 下。
 * 列表中的记录以本地视频路径(pathVideoFile)区分。
 */
public class VideoManager {

    private VideoManager() {
    }

    public static VideoManager getInstance() {
        return VideoManager.Loader.INSTANCE;
    }

    /**
     * 获取本地未上传视频，按加入顺序
     */
    public List<VideoUpVo_pst> getVideoDate() {
        return mode().getVideoDate();
    }

    /**
     * 新增视频到本地列表末尾
     */
    public boolean addVideoDate(VideoUpVo_pst videoUpVo) {
        return mode().addVideoDate(videoUpVo);
    }

    /**
     * 用新数据替换本地列表中同一视频的记录
     * @return 找到并保存成功返回true
     */
    public boolean updateVideoData(VideoUpVo_pst videoUpVo) {
        // Only the first match is replaced; when no record has the same path nothing is written
        // and false is returned.
        List<VideoUpVo_pst> videos = getVideoDate();
        for (int i = 0; i < videos.size(); i++) {
            if (isSameVideo(videos.get(i), videoUpVo)) {
                videos.set(i, videoUpVo);
                return mode().addVideoDate(videos);
            }
        }
        return false;
    }

    /**
     * 从本地列表删除同一视频的记录
     * @return 找到并保存成功返回true
     */
    public boolean deleteVideoDate(VideoUpVo_pst videoUpVo) {
        List<VideoUpVo_pst> videos = getVideoDate();
        boolean found = false;
        Iterator<VideoUpVo_pst> iterator = videos.iterator();
        // The loop keeps going after a match, so every record with that path is removed.
        while (iterator.hasNext()) {
            if (isSameVideo(iterator.next(), videoUpVo)) {
                iterator.remove();
                found = true;
            }
        }
        // Because of the short-circuit, the list is not written back when nothing matched.
        return found && mode().addVideoDate(videos);
    }

    /**
     * 保存举报页面草稿
     */
    public void saveVideoData(VideoUpVo_pst videoUpVo) {
        SharedPrefUtil.putString(AppKeyMgr.VIDEO_SAVE_VO_KEY, new Gson().toJson(videoUpVo));
    }

    /**
     * 获取举报页面草稿，没有时返回空对象
     */
    public VideoUpVo_pst getSavedVideoData() {
        VideoUpVo_pst videoUpVo = null;
        String json = SharedPrefUtil.getString(AppKeyMgr.VIDEO_SAVE_VO_KEY, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                videoUpVo = new Gson().fromJson(json, VideoUpVo_pst.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Never returns null: a missing or unreadable draft yields an empty VideoUpVo_pst.
        return videoUpVo == null ? new VideoUpVo_pst() : videoUpVo;
    }

    /**
     * 删除举报页面草稿
     */
    public void deleteSavedData() {
        SharedPrefUtil.remove(AppKeyMgr.VIDEO_SAVE_VO_KEY);
    }

    private VideoUpMode mode() {
        return new VideoUpMode(MyApplication.getContext());
    }

    private boolean isSameVideo(VideoUpVo_pst a, VideoUpVo_pst b) {
        // Two records whose paths are both null also count as the same video.
        return a != null && b != null && TextUtils.equals(a.getPathVideoFile(), b.getPathVideoFile());
    }

    private static class Loader {
        /**
         * The instance is created by class initialization the first time getInstance touches
         * Loader.
         */
        static VideoManager INSTANCE = new VideoManager();
    }
}
