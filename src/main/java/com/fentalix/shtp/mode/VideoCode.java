/*
 * Fetches the video code list for a given sjlx and hands it to a callback. getVideoCode sends sjlx
 * and the current date from Utils.getDate through NetworkClient without blocking, then parses the
 * reply with Gson into VideoCodeVo. InterCode.onCode receives the list only when it has at least
 * one entry, and null otherwise.
 */
package com.fentalix.shtp.mode;

import android.content.Context;

import com.google.gson.Gson;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.VideoCodeVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class VideoCode {
    private Context mContext;
    public VideoCode(Context mContext){
        this.mContext=mContext;
    }
    /**
     * Returns at once. The result arrives later through interCode.onCode, from either the success
     * or the failure branch of BaseCallCallback.
     */
    public void getVideoCode(String sjlx,final InterCode interCode){
        Map<String,String> map=new HashMap<String, String>();
        map.put("sjlx",sjlx);
        map.put("qqsj", Utils.getDate());
        Call<ResponseBody> call= NetworkClient.getAPI().videoCode(NetworkClient.getBodyString(map));
        BaseCallCallback callback=new BaseCallCallback(mContext, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String data) {
               VideoCodeVo videoCodeVo= new Gson().fromJson(data, VideoCodeVo.class);
                if(videoCodeVo!=null){
                    List<VideoCodeVo.videoCodeBean> codeList=videoCodeVo.getVideoCodeResult();
                    // An empty list is reported as null, the same as a failed call, so callers
                    // need to test only for null.
                    if(codeList!=null&&codeList.size()>0){
                        interCode.onCode(codeList);
                    }else{
                        interCode.onCode(null);
                    }
                }else{
                    interCode.onCode(null);
                }
            }

            @Override
            public void failure(String msg) {
                interCode.onCode(null);
            }
        });
        call.enqueue(callback.callCallback);
    }
    public interface InterCode{
        void onCode(List<VideoCodeVo.videoCodeBean> lidt);
    }
    public static final String wfxw="2";
}
