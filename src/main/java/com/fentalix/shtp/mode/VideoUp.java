/*
 * Uploads a video file and then reports it to the server, with a loading indicator over the host
 * screen in between. confirmVideo passes the path to VodPost. On success, the returned file id and
 * the path are stored on the shared VideoUpVo_pst, and confirmSenMsg posts that whole object to
 * videoUp. Each constructor sets either baseActivity or baseFragment and leaves the other null.
 * showLoading and closeLoading check baseActivity first. An upload failure closes loading and
 * shows its message as a toast. A failed report closes loading silently. InterUpdate hears only
 * about a successful report.
 */
package com.fentalix.shtp.mode;

import android.content.Context;

import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.video.VodPost;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.vo_pst.VideoUpVo_pst;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class VideoUp {
    private VideoUpVo_pst videoUpVo_pst;
    private BaseActivity baseActivity;
    private BaseFragment baseFragment;
    private Context mContent;
    public VideoUp(BaseActivity baseActivity,VideoUpVo_pst videoUpVo_pst){
        this.baseActivity=baseActivity;
        this.videoUpVo_pst=videoUpVo_pst;
        mContent=baseActivity;
    }
    public VideoUp(BaseFragment baseFragment,VideoUpVo_pst videoUpVo_pst){
        this.baseFragment=baseFragment;
        this.videoUpVo_pst=videoUpVo_pst;
        // getActivity() gives null when the fragment is not attached, so mContent is only usable
        // if the fragment is attached when this constructor runs.
        mContent=baseFragment.getActivity();
    }
    /**
     * Package-private and null unless setInterUpdate was called, in which case a successful report
     * goes unannounced.
     */
    InterUpdate interUpdate;
    /**
     * Loading stays visible through both requests. Call setInterUpdate first if the caller needs
     * to hear about success.
     */
    public void confirmVideo(final String pathVideo){
        showLoading();
        new VodPost().initTask(pathVideo, new VodPost.InterPostVideo() {
            @Override
            public void videoSuccess(String fileId) {
                // The VodPost file id is stored as spdz, so the report that follows carries it
                // together with the local path.
                videoUpVo_pst.setSpdz(fileId);
                videoUpVo_pst.setPathVideoFile(pathVideo);
                // Loading is left open here. The callbacks in confirmSenMsg close it.
                confirmSenMsg();
            }

            @Override
            public void videoFailure(String msg) {
                closeLoading();
                Utils.showToast(mContent,msg);
            }
        });
    }
    public void showLoading(){
        if(baseActivity!=null){
            baseActivity.showLoading();
        }else if(baseFragment!=null){
            baseFragment.showLoading(baseFragment.getActivity());

        }
    }
    public void closeLoading(){
        if(baseActivity!=null){
            baseActivity.closeLoading();
        }else if(baseFragment!=null){
            baseFragment.closeLoading();
        }
    }
    private void confirmSenMsg(){
        // Serializes the entire videoUpVo_pst, including the fields set after upload, using
        // getBodyStringVideo rather than the map-based getBodyString.
        Call<ResponseBody> call= NetworkClient.getAPI().videoUp(NetworkClient.getBodyStringVideo(videoUpVo_pst));
        BaseCallCallback callback=new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String data) {
                closeLoading();
                if(interUpdate!=null){
                    interUpdate.success();
                }

            }

            @Override
            public void failure(String msg) {
                // Failure only hides loading. There is no toast and interUpdate is not called.
                closeLoading();


            }
        });

        call.enqueue(callback.callCallback);
    }
    public void setInterUpdate(InterUpdate interUpdate){
        this.interUpdate=interUpdate;
    }
    public interface InterUpdate{
        void success();
    }
}
