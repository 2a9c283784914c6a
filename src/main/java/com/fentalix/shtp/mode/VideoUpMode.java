/*
 * Stores the list as Gson text, so every save replaces the whole stored value. The single-item
 * addVideoDate reads the current list through getVideoDate, appends the item, and writes the
 * result back. The list overload overwrites the stored value with exactly the given list, so an
 * empty list clears it. Both writers return false only when they catch an exception. getVideoDate
 * catches exceptions and gives back whatever it could parse, which may be an empty list.
 */
package com.fentalix.shtp.mode;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.util.SPUtils;
import com.fentalix.shtp.vo.vo_pst.VideoUpVo_pst;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Keeps every pending VideoUpVo_pst as one JSON array under AppKeyMgr.VIDEO_UP_VO_KEY in SPUtils.
 */
public class VideoUpMode {
    private Context mContent;
    public VideoUpMode(Context mContent){
        this.mContent=mContent;
    }
    /**
     * 新增数据到本地
     */
    public boolean addVideoDate(VideoUpVo_pst videoUpVo){
        boolean is=false;
        try {
            List<VideoUpVo_pst> videos=getVideoDate();
            // Duplicates are kept. Nothing checks whether an equal item is already stored.
            videos.add(videoUpVo);
            // Writes back the full list, not only the new item.
            SPUtils.put(mContent,AppKeyMgr.VIDEO_UP_VO_KEY,new Gson().toJson(videos));
            is=true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  is;
    }
    /**
     * 用给定列表覆盖本地数据
     */
    public boolean addVideoDate(List<VideoUpVo_pst> videos){
        boolean is=false;
        try {
            SPUtils.put(mContent,AppKeyMgr.VIDEO_UP_VO_KEY,new Gson().toJson(videos));
            is=true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  is;
    }
    /**
     * 获取本地数据
     */
    public List<VideoUpVo_pst> getVideoDate(){
        List<VideoUpVo_pst> listArry=new ArrayList<>();
        try {
            // The cast expects a String, and a stored value of another type lands in the outer
            // catch. If SPUtils.get returns this non-empty default, JSONArray fails to parse it
            // and an empty list results.
            String jsonDate= (String) SPUtils.get(mContent,AppKeyMgr.VIDEO_UP_VO_KEY,"videoupvo_key_json");
            if(!TextUtils.isEmpty(jsonDate)){
                // Parsed with org.json first so that each element can be passed to Gson
                // separately.
                JSONArray array = new JSONArray(jsonDate);
                for(int i=0; i<array.length();i++){
                    // Each element is parsed on its own. An element that fails is skipped, and the
                    // loop goes on with the rest.
                    try {
                        VideoUpVo_pst videoUpVo_pst = new Gson().fromJson(array.get(i).toString(), VideoUpVo_pst.class);
                        listArry.add(videoUpVo_pst);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return listArry;
    }

}
