/*
 * Shows the videos not yet uploaded and lets the user upload, edit, play or delete them. The list
 * merges locally saved videos from VideoManager, in reversed stored order, with server records
 * fetched by queryReport; server records are marked with cjsb 5. The list backs the adapter
 * directly. Uploads run one at a time from the canUploadVideos queue: local videos go through
 * VideoUpTXManager and then videoUp, while server records go straight to videoUp. Each success
 * drops the video from the list and starts the next one. isBack makes onResume reload everything
 * after the report editor was opened.
 */
package com.fentalix.shtp.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.home.IllegalVideoReportActivity;
import com.fentalix.shtp.activity.player.VideoPlayerActivity;
import com.fentalix.shtp.base.BaseLazyFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.manager.VehicleManager;
import com.fentalix.shtp.manager.VideoManager;
import com.fentalix.shtp.manager.VideoUpTXManager;
import com.fentalix.shtp.manager.videoupload.TXUGCPublishTypeDef;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.FileProviderAPI24;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.MyVideoReportVo;
import com.fentalix.shtp.vo.vo_pst.VideoUpVo_pst;
import com.fentalix.shtp.widget.CommonDialog;
import com.fentalix.shtp.widget.MListView;
import com.fentalix.shtp.widget.RingProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 未上传
 */
public class MyVideoNotUpdateFragment extends BaseLazyFragment {

    private static final String TAG = "MyVideoNotUpdateFragment";

    private LinearLayout llProgressInfo; //进度布局
    private TextView tvPosition; //上传位置
    private RingProgressBar ringProgressBar; //上传进度

    private MListView listView = null; //视频列表的ListView
    private CheckBox selectAllCheckbox; //全选按钮
    private Button btnUpload; //上传
    private Button btnDel; //删除

    /**
     * Backs the adapter directly, so every change here must be followed by notifyDataSetChanged to
     * show up on screen.
     */
    private List<VideoUpVo_pst> videoUpVoList = new ArrayList<>();//视频列表
    /**
     * Works as a queue: uploadVideos always sends index 0, and only a successful videoUp removes
     * that head.
     */
    private List<VideoUpVo_pst> canUploadVideos = new ArrayList<>();//可直接上传列表
    /**
     * Reused scratch list; it holds the videos being deleted, and it also holds the single video
     * just uploaded before delVideosAndRefreshUI removes it.
     */
    private List<VideoUpVo_pst> selectDelVideos = new ArrayList<>();//选中要删除的列表
    /**
     * Sent as the pageNo parameter of queryReport; nothing in this class changes it, so the
     * request always carries 1.
     */
    private int pageNo = 1; //请求查询的页码
    private CommonListAdapter<VideoUpVo_pst> commonListAdapter;
    /**
     * One-based number of the video currently uploading. Adding the remaining queue gives the
     * batch total shown as "n/total".
     */
    private int upLoadPosition = 1;
    /**
     * Set whenever IllegalVideoReportActivity is opened. onResume then reloads the list, and
     * queryReport refreshes the activity counters and clears the flag.
     */
    private boolean isBack = false;
    /**
     * Limits the ready-to-upload prompt to the first queryReport; success and failure both set it
     * false.
     */
    private boolean showDialog = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_not_upload;
    }

    @Override
    public void bindView() {
        llProgressInfo = rootView.findViewById(R.id.ll_progressinfo);
        tvPosition = rootView.findViewById(R.id.tv_position);
        ringProgressBar = rootView.findViewById(R.id.progress_bar);
        ringProgressBar.setRingProgressBarTextGenerator(new RingProgressBar.RingProgressBarTextGenerator() {
            @Override
            public String generateText(RingProgressBar ringProgressBar, int progress, int max) {
                // Integer percentage of max; for example, 37 of 100 gives "37%", and 2 of 3 gives
                // 66% because the division truncates.
                return progress * 100 / max + "%";
            }
        });

        selectAllCheckbox = rootView.findViewById(R.id.select_all_checkbox);
        selectAllCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a real tap on the select-all box changes the rows. The row checkbox
                // listener calls setChecked on it from code, and without this guard that call
                // would select or clear every row.
                if (!buttonView.isPressed()) {
                    return;
                }
                for (VideoUpVo_pst vo_pst : videoUpVoList) {
                    vo_pst.setSelected(isChecked);
                }
                commonListAdapter.notifyDataSetChanged();
            }
        });
        btnUpload = rootView.findViewById(R.id.btn_upload);
        btnUpload.setOnClickListener((view) -> {
            // Type 0 uploads the rows the user ticked; type 1, used by the prompt dialog, picks
            // every video whose sfzc is 1.
            checkUploadVideos(0);
        });
        btnDel = rootView.findViewById(R.id.btn_del);
        btnDel.setOnClickListener((view) -> {
            checkSelDelVideos();
        });
        listView = rootView.findViewById(R.id.listView);
        intListView();
        listView.setAdapter(commonListAdapter);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts header views in position; for example, with one
                // header, tapping the first video gives 1, which becomes index 0.
                position = position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();//解决iListview的HeaderView的问题
                VideoUpVo_pst video = videoUpVoList.get(position);
                // sfzc 1 selects the five-entry menu (upload, play, edit, delete, cancel); any
                // other value selects the four-entry menu (complete info, play, delete, cancel).
                // The switch cases below follow those indexes.
                boolean isUpload = (video.getSfzc() == 1);
                showItemDialog(isUpload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: //上传视频 || 完善信息
                                if (isUpload) {
                                    // Only verified users may upload; other users see the
                                    // authentication dialog instead.
                                    if (UserManager.getInstance().isVerifyUser()) {
                                        checkUploadVideo(video);
                                    } else {
                                        Utils.showAuthenticateDialog(mContent);
                                    }
                                } else {
                                    // isInfoComplete returns the first missing-field message,
                                    // which is shown before the editor opens with the video
                                    // serialized as JSON.
                                    String isComplete = isInfoComplete(video);
                                    Utils.showToast(mContent, isComplete);
                                    IllegalVideoReportActivity.push(mContent, IllegalVideoReportActivity.class, "from_my_video_not_update", new Gson().toJson(video));
                                    isBack = true;
                                }
                                break;
                            case 1: //播放视频
                                // A local file path takes priority over the server URL; a local
                                // path is opened with an external player.
                                if (video.getPathVideoFile() != null) {
                                    playVideo(video.getPathVideoFile(), false);
                                } else if (video.getSpUrl() != null) {
                                    playVideo(video.getSpUrl(), true);
                                }
                                break;
                            case 2: //修改信息||删除
                                if (isUpload) {
                                    IllegalVideoReportActivity.push(mContent, IllegalVideoReportActivity.class, "from_my_video_not_update", new Gson().toJson(video));
                                    isBack = true;
                                } else {
                                    showDeleteVideoDialog("", video);
                                }
                                break;
                            // With the four-entry menu, index 3 is "cancel", so nothing happens.
                            case 3: //删除
                                if (isUpload) {
                                    showDeleteVideoDialog("", video);
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onLazyFirstLoad() {
        //获取sp中保存的未上传视频
        videoUpVoList.clear();
        List<VideoUpVo_pst> videoDate = VideoManager.getInstance().getVideoDate();
        videoUpVoList.addAll(videoDate);
        // Reverses the stored order before queryReport appends the server records after the local
        // ones.
        Collections.reverse(videoUpVoList);
        queryReport();
    }

    @Override
    protected void onLazyFragmentVisible() {

    }

    @Override
    protected void onLazyFragmentInVisible() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload happens only after returning from the editor, because edits or deletions made
        // there change the stored data.
        if (isBack) {
            videoUpVoList.clear();
            List<VideoUpVo_pst> videoDate = VideoManager.getInstance().getVideoDate();
            videoUpVoList.addAll(videoDate);
            Collections.reverse(videoUpVoList);
            queryReport();
        }
    }

    /*设置ListView的adapter*/
    private void intListView() {
        //填充数据
        commonListAdapter = new CommonListAdapter<VideoUpVo_pst>(mContent, R.layout.item_myreport_info, videoUpVoList) {
            /**
             * 填充item布局的内容
             */
            @Override
            protected void fillItemData(CommonListViewHolder commonListViewHolder, int position, VideoUpVo_pst item) {
                TextView hphm = commonListViewHolder.getContentView().findViewById(R.id.report_car);
                hphm.setText(TextUtils.isEmpty(item.getHphm()) ? "无" : item.getHphm());
                hphm.setBackgroundResource(VehicleManager.getInstance().getHpysImg(item.getHpys()));
                // A plate colour of "0" gets white text on its plate background; every other value
                // gets black.
                if (item.getHpys().equals("0")) {
                    hphm.setTextColor(ContextCompat.getColor(mContent, R.color.white));
                } else {
                    hphm.setTextColor(ContextCompat.getColor(mContent, R.color.black));
                }
                commonListViewHolder.setTextForTextView(R.id.report_time, TextUtils.isEmpty(item.getWfsj()) ? "" : item.getWfsj());
                commonListViewHolder.setTextForTextView(R.id.report_add, item.getWfdd());
                commonListViewHolder.setTextForTextView(R.id.report_xw, item.getWfxw());
                commonListViewHolder.setVisibility(R.id.ll_feedback, View.GONE);
                commonListViewHolder.setImageForView(R.id.status_icon, item.getSfzc() == 1 ? R.drawable.video_zt_dsc : R.drawable.video_zt_dws);

                commonListViewHolder.setVisibility(R.id.cb_select, View.VISIBLE);
                CheckBox cb = commonListViewHolder.getContentView().findViewById(R.id.cb_select);
                // The listener is attached before setCheckForCheckBox. Setting the recycled row's
                // state can then only reach this row's item, never the item the view showed
                // before.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        //点击选择
                        item.setSelected(isChecked);
                        int selectedCount = 0;
                        for (VideoUpVo_pst vo_pst : videoUpVoList) {
                            if (vo_pst.isSelected()) {
                                selectedCount++;
                            }
                        }
                        // For example, if 3 of 3 rows are selected, select-all is ticked; if 2 of
                        // 3 are selected, it is cleared. Its own listener ignores this call
                        // because the box is not pressed.
                        if (selectedCount == videoUpVoList.size()) {
                            //全部选择
                            selectAllCheckbox.setChecked(true);
                        } else {
                            //部分选择
                            selectAllCheckbox.setChecked(false);
                        }
                    }
                });
                commonListViewHolder.setCheckForCheckBox(R.id.cb_select, item.isSelected());
            }
        };
    }

    /**
     * @param isUpload 是否可以上传
     * @param listener onClick
     */
    private void showItemDialog(boolean isUpload, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder adb = new AlertDialog.Builder(mContent);
        // The order of these arrays fixes the which values handled in bindView's switch.
        adb.setItems(isUpload ? new String[]{"上传视频", "播放视频", "修改信息", "删除", "取消"} : new String[]{"完善信息", "播放视频", "删除", "取消"}, listener);
        adb.show();
    }

    private void queryReport() {
        Map<String, String> map = new HashMap<>();
        map.put("sjhm", UserManager.getInstance().getPhone());
        map.put("xm", UserManager.getInstance().getXm());
        map.put("pageNo", String.valueOf(pageNo));
        // key_bundle_flags is inherited from the base fragment and passed as the video type
        // filter.
        map.put("sjlx", key_bundle_flags);
        NetworkClient.getAPI().queryVideo(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseString) {
                MyVideoReportVo myVideoReportVo = new Gson().fromJson(responseString, MyVideoReportVo.class);
                List<MyVideoReportVo.VideoResultBean> dataList = myVideoReportVo.getVideoResult();
                // Each server result is copied into a VideoUpVo_pst with cjsb 5, which later
                // routes uploads straight to videoUp and deletions by server id.
                for (MyVideoReportVo.VideoResultBean bean : dataList) {
                    VideoUpVo_pst videoUpVo_pst = new VideoUpVo_pst();
                    videoUpVo_pst.setCjsb(5); //来自网络的视频
                    // The server's "无" placeholder is stored as null, so isInfoComplete reports
                    // the plate as missing.
                    videoUpVo_pst.setHphm(bean.getHphm().equals("无") ? null : bean.getHphm());
                    videoUpVo_pst.setHpys(bean.getHpys());
                    // Keeps only the first 16 characters of the time; this value is shown in the
                    // row and later parsed by DateUtil.getLongtime for the seven-day check.
                    videoUpVo_pst.setWfsj(bean.getWfsj().substring(0, 16));
                    videoUpVo_pst.setWfdd(bean.getWfdd());
                    videoUpVo_pst.setWfxw(bean.getWfxw());
                    videoUpVo_pst.setId(bean.getId());
                    videoUpVo_pst.setSpUrl(bean.getSpurl());
                    videoUpVo_pst.setSpdz(bean.getSpdz());
                    videoUpVo_pst.setRoadlist(bean.getRoadlist());
                    videoUpVo_pst.setGps(bean.getGps());
                    videoUpVo_pst.setSfzc(bean.getSfzc());
                    videoUpVo_pst.setBz(bean.getBz());
                    videoUpVoList.add(videoUpVo_pst);
                }
                commonListAdapter.notifyDataSetChanged();

                // After a return from the editor, the activity's counters are refreshed with the
                // new list size.
                if (isBack) {//如果是从详情页返回的更新数据
                    ((MyVideoReportActivity) mContent).refreshNumAfterUpload();
                    ((MyVideoReportActivity) mContent).refreshNumAfterDelete(videoUpVoList.size());
                    isBack = false;
                }

                //提示可上传视频数量
                if (showDialog && videoUpVoList.size() > 0) {
                    int acountReady = 0;
                    for (VideoUpVo_pst vo_pst : videoUpVoList) {
                        if (vo_pst.getSfzc() == 1) {
                            acountReady++;
                        }
                    }
                    if (acountReady > 0) {
                        new CommonDialog(mContent).setContent(String.format(getString(R.string.video_upload_num), videoUpVoList.size(), videoUpVoList.size() - acountReady, acountReady)).setListener(new CommonDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                checkUploadVideos(1);
                            }
                        }).show();
                    }

                }
                showDialog = false;
            }

            @Override
            public void failure(String failureString) {
                // Failure also ends the first-load prompt and the return-from-editor state, so a
                // later success will not show the prompt.
                showDialog = false;
                isBack = false;
            }
        }).callCallback);
    }

    //验证是否可以直接上传
    private void checkUploadVideo(VideoUpVo_pst video) {
        String isComplete = isInfoComplete(video);
        if (TextUtils.isEmpty(isComplete)) {//信息完整，可以立即上传
            // 3600*1000*24*7 is 604,800,000 ms (seven days), which still fits in an int. A video
            // whose time is at least that old cannot be uploaded, and the user is offered its
            // deletion instead.
            if (System.currentTimeMillis() - DateUtil.getLongtime(video.getWfsj()) >= (3600 * 1000 * 24 * 7)) {//违法时间超过7天
                showDeleteVideoDialog("当前视频违法时间已超过7天，无法上传，是否删除?", video);
            } else {
                new CommonDialog(mContent).setContent("是否确定举报?").setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // Resets the queue to this one video, so the progress label reads "1/1".
                        canUploadVideos.clear();
                        upLoadPosition = 1;
                        canUploadVideos.add(video);
                        uploadVideos();
                    }
                }).show();
            }
        } else {//信息不完整
            Utils.showToast(mContent, isComplete);
            IllegalVideoReportActivity.push(mContent, IllegalVideoReportActivity.class, "from_my_video_not_update", new Gson().toJson(video));
            isBack = true;
        }
    }

    //验证批量上传视频
    private void checkUploadVideos(int type) {
        //type==0  手动点击上传
        //type==1  检测可上传的视频

        canUploadVideos.clear();
        upLoadPosition = 1;
        int selectedCount = 0;
        for (int i = 0; i < videoUpVoList.size(); i++) {
            VideoUpVo_pst vo_pst = videoUpVoList.get(i);
            // && binds tighter than ||, so a video matches when the type is 1 and its sfzc is 1,
            // or when the type is 0 and it is selected. Every match counts toward selectedCount,
            // but only videos no older than seven days with complete info join the queue.
            if (type == 1 && vo_pst.getSfzc() == 1 || type == 0 && vo_pst.isSelected()) {
                selectedCount++;
                if (System.currentTimeMillis() - DateUtil.getLongtime(vo_pst.getWfsj()) <= (3600 * 1000 * 24 * 7)) {//违法时间未超过7天
                    if (TextUtils.isEmpty(isInfoComplete(vo_pst))) {
                        canUploadVideos.add(vo_pst);
                    }
                }
            }
        }

        // For example, if 4 are selected, 1 is too old and 1 is incomplete, selectedCount is 4 and
        // the queue holds 2. The dialog then reports 4 selected with 2 uploadable.
        if (selectedCount == 0) {
            Utils.showToast(mContent, "请选择要上传视频");
            return;
        }
        if (canUploadVideos.size() == 0) {
            Utils.showToast(mContent, "选择的视频信息不完整，请完善信息后上传。");
            return;
        }
        if (type == 0) {
            new CommonDialog(mContent).setContent("已选择上传视频" + selectedCount + "条，其中有" + canUploadVideos.size() + "条视频可以直接上传，是否上传？").setListener(new CommonDialog.OnClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    uploadVideos();
                }
            }).show();
        } else if (type == 1) {
            // Type 1 comes from the prompt dialog, which already asked for confirmation, so the
            // upload starts at once.
            uploadVideos();
        }
    }

    /**
     * Uploads the head of canUploadVideos, which must not be empty; each successful videoUp calls
     * this again for the next head until the queue is empty.
     */
    private void uploadVideos() {
        //阻止锁屏
        ((Activity) mContent).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        llProgressInfo.setVisibility(View.VISIBLE);
        // For example, during the second of three uploads, upLoadPosition is 2 and two videos
        // remain, so the label reads "2/3".
        tvPosition.setText("正在上传 " + upLoadPosition + "/" + ((upLoadPosition - 1) + canUploadVideos.size()));
        ringProgressBar.setProgress(0);
        final VideoUpVo_pst videoUpVo_pst = canUploadVideos.get(0);

        // Server records (cjsb 5) only need videoUp; local videos are first published through
        // VideoUpTXManager.
        if (videoUpVo_pst.getCjsb() == 5) {//来自网络的
            uploadVideo(videoUpVo_pst);
        } else {//本地的
            uploadToTenXun(videoUpVo_pst);
        }
    }

    private void uploadToTenXun(VideoUpVo_pst videoUpVo_pst) {
        VideoUpTXManager videoUpTXManager = new VideoUpTXManager(mContent, videoUpVo_pst, new VideoUpTXManager.VideoPublishListener() {
            @Override
            public void onPublishProgress(long uploadBytes, long totalBytes) {
                // The product is computed in long before the cast to int, so large byte counts do
                // not overflow.
                ringProgressBar.setProgress((int) (uploadBytes * 100 / totalBytes));
            }

            @Override
            public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                if (result.retCode == 0) {
                    // The returned videoId is stored in spdz before videoUp sends the record.
                    videoUpVo_pst.setSpdz(result.videoId); //上传到腾讯云成功
                    uploadVideo(videoUpVo_pst);
                } else {
                    Utils.showToast(mContent, "上传失败(" + result.retCode + ")");
                    // A failed publish ends the batch but leaves the queue unchanged; only the
                    // counter and the progress UI are reset.
                    upLoadPosition = 1;
                    uploadStatusUI(false);
                }
            }

            @Override
            public void onPublishFail(String failure) {
                Utils.showToast(mContent, failure);
                upLoadPosition = 1;
                uploadStatusUI(false);
            }
        });
        videoUpTXManager.beginUpload();
    }

    //上传视频
    private void uploadVideo(VideoUpVo_pst videoUpVo_pst) {
        NetworkClient.getAPI().videoUp(NetworkClient.getBodyStringVideo(videoUpVo_pst)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseString) {
                //删除本地缓存，更新上传视频列表
                selectDelVideos.clear();
                selectDelVideos.add(videoUpVo_pst);
                // isUploadStatus true makes the activity refresh its counts after an upload; no
                // delete toast is shown.
                delVideosAndRefreshUI(selectDelVideos, true, false);
                //移除已上传的第一条视频
                canUploadVideos.remove(0);
                if (canUploadVideos.size() > 0) {
                    //继续上传
                    upLoadPosition++;
                    uploadVideos();
                } else {
                    //至此上传结束
                    upLoadPosition = 1;
                    Utils.showToast(mContent, getString(R.string.upload_success));
                    uploadStatusUI(true);
                }
            }

            @Override
            public void failure(String failureString) {
                // On failure the head stays in the queue, so "continue" retries the same video and
                // upLoadPosition keeps counting. For example, failing on the 3rd of 5 reports 2
                // uploaded and 3 remaining.
                uploadStatusUI(false);
                if (canUploadVideos.size() > 1) {//只有多条视频的时候弹出
                    new CommonDialog(mContent).setTitle("上传中断").setContent("已上传视频" + (upLoadPosition - 1) + "条，" + canUploadVideos.size() + "条视频未上传，是否继续上传？").setListener(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            uploadVideos();
                        }
                    }).show();
                } else {
                    // With one or no video left, no retry is offered; the counter resets and the
                    // server message is shown.
                    upLoadPosition = 1;
                    Utils.showToast(mContent, getString(R.string.upload_error) + "\n" + failureString);
                }
            }
        }).callCallback);
    }

    /**
     * Every end of a batch passes through here to release the keep-screen-on flag and hide the
     * progress ring; only a complete batch plays the default notification sound.
     */
    private void uploadStatusUI(boolean isComplte) {
        //取消锁屏
        ((Activity) mContent).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        llProgressInfo.setVisibility(View.GONE);
        ringProgressBar.setProgress(0);
        if (isComplte) {//声音提示
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(mContent, notification);
            r.play();
        }
    }

    private void showDeleteVideoDialog(String hint, VideoUpVo_pst video) {
        CommonDialog deleteVideoDialog = new CommonDialog(mContent);
        // An empty hint falls back to the generic delete question; checkUploadVideo passes the
        // seven-day message instead.
        if (!TextUtils.isEmpty(hint)) {
            deleteVideoDialog.setContent(hint);
        } else {
            deleteVideoDialog.setContent("是否删除该视频？");
        }
        deleteVideoDialog.setConfirm("删  除").setCancel("保  留").setListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog confirmDialog) {
                selectDelVideos.clear();
                selectDelVideos.add(video);
                // Server records are deleted by their id; local videos are deleted by byzd1, and
                // the other argument is sent empty.
                if (video.getCjsb() == 5) {
                    delSelectVideos(video.getId(), "", selectDelVideos);
                } else {
                    delSelectVideos("", video.getByzd1(), selectDelVideos);
                }
            }
        }).show();
    }

    //获取选择要删除的列表
    private void checkSelDelVideos() {
        selectDelVideos.clear();
        String id = "";
        String byzd1 = "";
        // Builds comma-joined keys for the selected rows, split by source; for example, ids 7 and
        // 9 become "7,9," before the trailing comma is trimmed.
        for (VideoUpVo_pst vo_pst : videoUpVoList) {
            if (vo_pst.isSelected()) {
                selectDelVideos.add(vo_pst);
                if (vo_pst.getCjsb() == 5) {
                    id += vo_pst.getId() + ",";
                } else {
                    byzd1 += vo_pst.getByzd1() + ",";
                }
            }
        }
        if (selectDelVideos.size() == 0) {
            Utils.showToast(mContent, "请选择要删除的视频！");
            return;
        }

        if (id.length() > 0) {
            id = id.substring(0, id.length() - 1);
        }

        if (byzd1.length() > 0) {
            byzd1 = byzd1.substring(0, byzd1.length() - 1);
        }

        String finalId = id;
        String finalByzd = byzd1;
        CommonDialog deleteVideoDialog = new CommonDialog(mContent);
        deleteVideoDialog.setContent("已选择视频" + selectDelVideos.size() + "条，是否删除？").setListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog confirmDialog) {
                delSelectVideos(finalId, finalByzd, selectDelVideos);
            }
        }).show();
    }

    /**
     *  删除pst或网络视频
     */
    private void delSelectVideos(String id, String byzd1, List<VideoUpVo_pst> delVideos) {
        // Sends both keys in one request, so a mixed selection of server and local videos is
        // deleted with a single call.
        Map<String, String> map = new HashMap<>();
        map.put("id", id); //网络Id 逗号分割
        map.put("byzd1", byzd1); //文件名 逗号分割
        NetworkClient.getAPI().delVideo(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseString) {
                // isUploadStatus false refreshes the activity's not-uploaded count, and the
                // success toast is shown.
                delVideosAndRefreshUI(delVideos, false, true);
            }

            @Override
            public void failure(String failureString) {
                Utils.showToast(mContent, getString(R.string.video_delete_failure));
            }
        }).callCallback);
    }

    private void delVideosAndRefreshUI(List<VideoUpVo_pst> delVideos, boolean isUploadStatus, boolean isShowToast) {
        //删除列表，更新UI
        for (VideoUpVo_pst vo_pst : delVideos) {
            // Server records are simply dropped from the list. A local video is dropped only when
            // VideoManager reports its stored entry deleted, so a failed local delete keeps the
            // row.
            if (vo_pst.getCjsb() == 5) {//网络视频删除完成后回调更新列表
                videoUpVoList.remove(vo_pst);
            } else {
                if (VideoManager.getInstance().deleteVideoDate(vo_pst)) {
                    videoUpVoList.remove(vo_pst);
                }
            }
        }
        commonListAdapter.notifyDataSetChanged();
        // An empty list clears select-all, because no row callback would ever clear it.
        if (videoUpVoList.size() == 0) {
            selectAllCheckbox.setChecked(false);
        }

        //动态改变Title
        if (isUploadStatus) {//上传成功
            ((MyVideoReportActivity) getActivity()).refreshNumAfterUpload();
        } else {
            //未上传列表发生改变
            ((MyVideoReportActivity) getActivity()).refreshNumAfterDelete(videoUpVoList.size());
        }
        if (isShowToast) {
            Utils.showToast(mContent, getString(R.string.video_delete_success));
        }
    }

    /**
     * Server URLs open in VideoPlayerActivity with the file name taken from the URL. Local paths
     * are wrapped in a FileProviderAPI24 URI and sent as an ACTION_VIEW intent for video/mp4.
     */
    private void playVideo(String playUrl, boolean isNetWork) {
        if (playUrl == null) {
            return;
        }
        if (isNetWork) {
            String videoName = FileUtil.getFileNameFromUrl(playUrl);
            VideoPlayerActivity.push(mContent, VideoPlayerActivity.class, videoName, playUrl);
        } else {
            Uri videoUri = FileProviderAPI24.getUri(new File(playUrl));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(videoUri, "video/mp4");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N on, the receiving player needs read permission granted for the
                // content URI to open the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(intent);
        }
    }

    /**
     * Returns the message for the first failed check in this order, or null when everything
     * passes; callers treat an empty or null result as "ready to upload".
     */
    private String isInfoComplete(VideoUpVo_pst video) {
        if (TextUtils.isEmpty(video.getWfdd())) {
            return "请选择违法地点";
        }
        if (TextUtils.isEmpty(video.getHphm())) {
            return "请填写号牌号码";
        }
        if (TextUtils.isEmpty(video.getHpys())) {
            return "请选择号牌颜色";
        }
        // The plate number must match the selected plate colour according to
        // StringUtil.isNumberPlate; this runs only after both fields are known to be non-empty.
        if (!StringUtil.isNumberPlate(video.getHphm(), video.getHpys())) {
            return getString(R.string.video_plate_or_color_error);
        }
        if (TextUtils.isEmpty(video.getWfxw()) || "请选择".equals(video.getWfxw())) {
            return "请选择违法行为";
        }
        // Only local videos (cjsb not 5) must have the report notice accepted; server records skip
        // this check.
        if (video.getCjsb() != 5 && !video.isAgreeNotice()) {
            return "请阅读并同意违法视频举报告知书";
        }
        // sfzc 0 fails even when every field is filled.
        if (video.getSfzc() == 0) {
            return getString(R.string.video_info_error);
        }
        return null;
    }

}
