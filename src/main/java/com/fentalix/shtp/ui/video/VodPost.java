/*
 * Uploads a local video to the VOD service in blocks through the MultipartUploadVodFile action of
 * QcloudApiModuleCenter and reports the file ID. initTask runs upload on a background AsyncTask.
 * upload hashes the file once, then posts blocks in a loop, each call using the offset the server
 * returned. onPostExecute reads the last JSON reply on the main thread and calls exactly one
 * InterPostVideo method.
 */
package com.fentalix.shtp.ui.video;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentalix.shtp.manager.qcloud.Module.Vod;
import com.fentalix.shtp.manager.qcloud.QcloudApiModuleCenter;
import com.fentalix.shtp.manager.qcloud.Utilities.SHA1;
import com.fentalix.shtp.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.util.TreeMap;

/**
 * 视频文件上传到点播（分块，MultipartUploadVodFile），完成后回调文件ID
 */
public class VodPost {
    private static final String TAG = "VodPost";
    private static final String SecretId = "YOUR_SECRET_ID";
    private static final String SecretKey = "YOUR_SECRET_KEY";
    /** 分块大小 512K */
    private static final int BLOCK_SIZE = 512 * 1024;

    /**
     * 开始上传；回调在主线程
     */
    public void initTask(final String videoPath, final InterPostVideo interPostVideo) {
        new AsyncTask<Void, Void, String>() {
            // The default failure text; it is replaced by a network hint when upload throws, or by
            // the reply's message field.
            private String error = "视频上传失败";

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return upload(videoPath);
                } catch (Exception e) {
                    Log.e(TAG, e);
                    error = "视频上传失败，请检查网络";
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        // Success needs both code 0 and flag 1; a reply with code 0 but another
                        // flag, such as one from a loop stopped by a stalled offset, goes to
                        // videoFailure.
                        if (json.getInt("code") == 0 && json.optInt("flag") == 1) {
                            interPostVideo.videoSuccess(json.getString("fileId"));
                            return;
                        }
                        error = json.optString("message", error);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
                interPostVideo.videoFailure(error);
            }
        }.execute();
    }

    /**
     * 逐块上传，offset 按服务器返回的继续；返回最后一次的结果
     */
    private String upload(String videoPath) throws Exception {
        File file = new File(videoPath);
        // A missing path, a directory or an empty file returns null, which onPostExecute turns
        // into videoFailure with the default text.
        if (!file.isFile() || file.length() <= 0) {
            return null;
        }
        TreeMap<String, Object> config = new TreeMap<String, Object>();
        config.put("SecretId", SecretId);
        config.put("SecretKey", SecretKey);
        config.put("RequestMethod", "POST");
        config.put("DefaultRegion", "sh");
        QcloudApiModuleCenter module = new QcloudApiModuleCenter(new Vod(), config);
        String name = file.getName();
        int pos = name.lastIndexOf('.');
        // The whole-file hash is computed before the first block and sent with every block.
        String fileSha = SHA1.fileNameToSHA(videoPath);
        long offset = 0;
        String result = null;
        while (offset < file.length()) {
            TreeMap<String, Object> params = new TreeMap<String, Object>();
            params.put("fileSha", fileSha);
            // Only a dot after the first character splits the name: "clip.mov" gives type "mov"
            // and name "clip", while "clip" or ".mov" keep the full name with type "mp4".
            params.put("fileType", pos > 0 ? name.substring(pos + 1) : "mp4");
            params.put("fileName", pos > 0 ? name.substring(0, pos) : name);
            params.put("fileSize", file.length());
            params.put("dataSize", BLOCK_SIZE);
            params.put("offset", offset);
            params.put("file", videoPath);
            result = module.call("MultipartUploadVodFile", params);
            JSONObject json = new JSONObject(result);
            // A non-zero code is an error and flag 1 marks the upload complete; either one ends
            // the loop with that reply.
            if (json.getInt("code") != 0 || json.optInt("flag") == 1) {
                return result;
            }
            long next = Long.parseLong(json.getString("offset"));
            // An offset that does not advance would resend the same block forever, so the loop
            // stops instead. For a 1200000-byte file with returned offsets 524288 and then
            // 1048576, the third call sends the last block.
            if (next <= offset) {
                return result;
            }
            offset = next;
        }
        return result;
    }

    public interface InterPostVideo {
        void videoSuccess(String fileId);

        void videoFailure(String msg);
    }
}
