/*
 * Shows the videos saved on the device that have not been sent yet, lets the user upload, play or
 * delete each one, and reports how many remain through InterVideoNotCount. onActivityCreated reads
 * the stored list from VideoManager, reverses it for display and builds the adapter. A tap opens a
 * four-choice dialog whose index picks the action. Uploading checks the user's identity fields,
 * the 72-hour limit and isAlltoUpLoad, then either hands the item to VideoUploadManager or opens
 * IllegalVideoReportActivity to complete it, setting isBack so onResume reloads the list. rmVideo
 * keeps the displayed list and the stored copy in step by reversing between the two orders.
 */
package com.fentalix.shtp.ui.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.manager.VideoManager;
import com.fentalix.shtp.manager.VideoUploadManager;
import com.fentalix.shtp.ui.video.IllegalVideoReportActivity;
import com.fentalix.shtp.util.AlertDialogUtil;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.vo_pst.VideoUpVo_pst;
import com.fentalix.shtp.widget.XlistView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyVideoNotUpdateFragment extends BaseFragment {
    private static final String TAG = "MyVideoNotUpdateFragment";
    private XlistView listView = null;
    private TextView on_date;
    private CommonListAdapter<VideoUpVo_pst> commonListAdapter;
    /**
     * Set when the report screen is opened for an incomplete video; onResume reads it and clears
     * it.
     */
    private boolean isBack = false;
    /**
     * Holds the stored videos in the reverse of VideoManager's order, so positions here are
     * display positions; rmVideo reverses again before saving.
     */
    private List<VideoUpVo_pst> videoUpVoPstList;
    private VideoManager videoManager;
    /**
     * Must be set before onActivityCreated, because the count is pushed to it without a null check
     * whenever stored data exists.
     */
    public  InterVideoNotCount mInterVideoNotCount;

    public void setmInterVideoNotCount(InterVideoNotCount mInterVideoNotCount) {
        this.mInterVideoNotCount = mInterVideoNotCount;
    }
    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.fragment_xlistview, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(mViewRoot);
        videoManager = new VideoManager(mContent);
        // A null result skips building the adapter and the item listener, leaving the list view
        // without either.
        videoUpVoPstList = videoManager.getVideoDate();
        if (videoUpVoPstList != null) {
            // Reversed once here, so display order is the opposite of stored order and every write
            // back must undo this.
            Collections.reverse(videoUpVoPstList);
            int size = videoUpVoPstList.size();
            mInterVideoNotCount.onCount(size);
            intListView();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // isBack is set only after the report screen is opened and cleared once used, so the list
        // is re-read only when returning from editing a video.
        if (isBack) {
            isBack = false;
            List<VideoUpVo_pst> list = videoManager.getVideoDate();
            if (list != null) {
                Collections.reverse(list);
                // The list is refilled in place rather than replaced, so the object handed to the
                // adapter and used by rmVideo stays the same one.
                videoUpVoPstList.clear();
                videoUpVoPstList.addAll(list);
                commonListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void init(View v) {
        listView = (XlistView) v.findViewById(R.id.listView);
        on_date = (TextView) v.findViewById(R.id.show_txt);
    }

    private void intListView() {

        commonListAdapter = new CommonListAdapter<VideoUpVo_pst>(mContent, R.layout.item_myreport_info, videoUpVoPstList) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, final VideoUpVo_pst item) {
                // Every row gets the not-uploaded status icon and a visible picture icon, since
                // all items here are local.
                viewHolder.setTextForTextView(R.id.report_car, item.getHphm());
                viewHolder.setTextForTextView(R.id.report_time, item.getWfsj());
                viewHolder.setTextForTextView(R.id.report_add, item.getWfdd());
                viewHolder.setTextForTextView(R.id.report_xw, item.getWfxw_zh());
                viewHolder.setImageForView(R.id.status_icon,R.drawable.zt_wsc);
                viewHolder.getContentView().findViewById(R.id.picture_icon).setVisibility(View.VISIBLE);
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                onItemDilog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The position captured from the tap indexes videoUpVoPstList directly;
                        // choice index 3 (cancel) matches no case and just closes the dialog.
                        final VideoUpVo_pst videoUpVo_pst = videoUpVoPstList.get(position);
                        switch (which) {
                            case 0: //上传视频
                                // Uploading needs a non-empty name and ID number and a xydj value
                                // of exactly "3"; otherwise the authentication dialog is shown
                                // instead.
                                if (!TextUtils.isEmpty(AppSingleton.getXm()) && !TextUtils.isEmpty(AppSingleton.getZjhm())
                                        && "3".contentEquals(AppSingleton.getXydj())) {
                                    // Minutes since the violation time; 72 hours is 4320 minutes,
                                    // so a video recorded 73 hours ago (4380) can only be deleted
                                    // or kept.
                                    long minute = DateUtil.minute(videoUpVo_pst.getWfsj());

                                    if (minute > 72 * 60) {
                                        new AlertDialog.Builder(mContent)
                                                .setTitle("提醒")
                                                .setMessage("当前视频违法时间已超过72小时，无法上传，是否删除?")
                                                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        rmVideo(position, true);

                                                    }
                                                })
                                                .setNegativeButton("保留", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create()
                                                .show();
                                        return;
                                    }
                                    //完整性判断
                                    if (isAlltoUpLoad(videoUpVo_pst)) {
                                        //符合上传条件 上传
                                        VideoUploadManager manager = new VideoUploadManager(MyVideoNotUpdateFragment.this, videoUpVo_pst);
                                        // Upload only starts for items that pass isAlltoUpLoad;
                                        // the result arrives through the InterUpdate listener set
                                        // below.
                                        manager.confirmVideo(videoUpVo_pst.getPathVideoFile());

                                        manager.setInterUpdate(new VideoUploadManager.InterUpdate() {
                                            @Override
                                            public void success() {
                                                Utils.showToast(mContent, "上传成功");
                                                // Removes the row without a toast, then asks the
                                                // host activity to reload its server list; the cast
                                                // requires the host to be MyVideoReportActivity.
                                                rmVideo(position, false);
                                                //刷新主页的最近上传的值
                                                MyVideoReportActivity mMyVideoReportActivity = (MyVideoReportActivity) getActivity();
                                                mMyVideoReportActivity.initReportVio();
                                            }

                                            @Override
                                            public void failure() {
                                                Utils.showToast(mContent, "上传失败");
                                            }
                                        });
                                    } else {
                                        // If the plate or its colour is missing, or
                                        // StringUtil.isNumberPlate accepts the plate, some other
                                        // field is missing and the generic incomplete message is
                                        // shown; otherwise the plate check is what failed. Either
                                        // way the item is then opened for editing.
                                        if (TextUtils.isEmpty(videoUpVo_pst.getHphm()) || TextUtils.isEmpty(videoUpVo_pst.getHpys())
                                                || StringUtil.isNumberPlate(videoUpVo_pst.getHphm(), videoUpVo_pst.getHpys())) {
                                            Utils.showToast(mContent, "举报信息不完整，请完善信息后再上传。");
                                        } else {
                                            Utils.showToast(mContent, "车牌号不合法或号牌颜色错误，请输入正确的信息后再上传。");
                                        }
                                        //跳转到 举报页面
                                        IllegalVideoReportActivity.push(mContent, IllegalVideoReportActivity.class, "from_my_video_not_update", new Gson().toJson(videoUpVo_pst));
                                        isBack = true; //进入了补充信息界面，返回时重新获取缓存的值
                                    }
                                } else {
                                    new AlertDialogUtil(mContent).showAuthenticateDialog("违法视频举报功能需要进行实人认证，是否继续？");
                                }
                                break;
                            case 1: //播放视频
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // Plays the local file through any app that accepts a file URI of
                                // type video/mp4.
                                Uri uri = Uri.parse("file://" + videoUpVo_pst.getPathVideoFile());
                                intent.setDataAndType(uri, "video/mp4");
                                startActivity(intent);
                                break;
                            case 2: //删除视频
                                // Deletes with a toast; after a successful upload the same rmVideo
                                // runs without one.
                                rmVideo(position, true);
                                break;

                        }
                    }
                });
            }
        });

        listView.setAdapter(commonListAdapter);
   }

    private void onItemDilog(DialogInterface.OnClickListener  listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
        // The order of these labels fixes the which values 0 to 3 tested in the item click switch.
        final String[] items = {"上传视频", "播放视频", "删除视频", "取消"};
        builder.setItems(items, listener
                );
        builder.show();
    }

    /**
     * 满足上传的所有数据
     */
    private boolean isAlltoUpLoad(VideoUpVo_pst video) {
        // Requires a place and a region code, the plate and its colour either both set or both
        // empty, a plate accepted by StringUtil.isNumberPlate when both are set, a chosen
        // violation other than the placeholder "请选择", and agreement to the notice. Example: an
        // empty plate with an empty colour passes the plate checks, while a set plate with an
        // empty colour fails.
        return !TextUtils.isEmpty(video.getWfdd()) && !TextUtils.isEmpty(video.getXzqh())
                && !(!TextUtils.isEmpty(video.getHphm()) && TextUtils.isEmpty(video.getHpys()))
                && !(TextUtils.isEmpty(video.getHphm()) && !TextUtils.isEmpty(video.getHpys()))
                && (TextUtils.isEmpty(video.getHphm()) || TextUtils.isEmpty(video.getHpys())
                || StringUtil.isNumberPlate(video.getHphm(), video.getHpys()))//车牌号有效性
                && !TextUtils.isEmpty(video.getWfxw_zh()) && !"请选择".equals(video.getWfxw_zh())
                && video.isAgreeNotice();
    }

    private void rmVideo(int position, boolean isToast) {
        // Removes from the displayed list first, then saves a reversed copy so storage keeps its
        // own order; with display [C, B, A], removing position 0 saves [A, B].
        VideoUpVo_pst removed = videoUpVoPstList.remove(position);
        List<VideoUpVo_pst> stored = new ArrayList<>(videoUpVoPstList);
        Collections.reverse(stored);
        if (videoManager.addVideoDate(stored)) {
            if (isToast) {
                Utils.showToast(mContent, "删除成功");
            }
            commonListAdapter.notifyDataSetChanged();
            mInterVideoNotCount.onCount(videoUpVoPstList.size());
        } else {
            // If saving fails, the item goes back at its old position so the display again matches
            // storage, and the adapter and count are left unchanged.
            videoUpVoPstList.add(position, removed);
            if (isToast) {
                Utils.showToast(mContent, "删除异常");
            }
        }
    }
    /**
     * 通过实现接口传值
     */
    public interface   InterVideoNotCount{
        /**
         * Receives the number of unsent videos after loading and after each successful removal.
         */
        void  onCount(int size);
    }
}
