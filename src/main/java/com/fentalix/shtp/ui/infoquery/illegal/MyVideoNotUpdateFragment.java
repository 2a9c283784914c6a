/*
 * Lists saved video reports that have not been uploaded and lets the user upload, play or delete
 * each one. onActivityCreated loads the saved list from VideoUpMode, shows the last stored entry
 * first and reports the list size through mInterVideoNotCount. A row tap opens a four-option
 * dialog whose choice leads to VideoUp, a video player intent or rmVideo. rmVideo saves the
 * shortened list back through VideoUpMode and reports the new count. A successful upload also asks
 * the hosting MyVideoReportActivity to reload its records. mInterVideoNotCount must be set before
 * onActivityCreated, because it is called without a null check.
 */
package com.fentalix.shtp.ui.infoquery.illegal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.mode.VideoUp;
import com.fentalix.shtp.mode.VideoUpMode;
import com.fentalix.shtp.util.DateDistance;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.vo_pst.VideoUpVo_pst;
import com.fentalix.shtp.widget.XlistView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyVideoNotUpdateFragment extends BaseFragment {

    @Bind(R.id.listView)
    XlistView listView;
    @Bind(R.id.on_date)
    TextView on_date;
    private CommonListAdapter<VideoUpVo_pst> commonListAdapter;
    private List<VideoUpVo_pst> videoUpVoPstList;

    private VideoUpMode videoUpMode;
    private VideoUp videoUp;


    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root's XML layout params are not
        // applied from a container.
        mViewRoot = inflater.inflate(R.layout.fragment_myrepair_page, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        videoUpMode = new VideoUpMode(mContent);
        videoUpVoPstList = videoUpMode.getVideoDate();
        // When getVideoDate returns null, no adapter is set and no count is reported, so the
        // listener hears nothing.
        if (videoUpVoPstList != null) {
            // Reversed in place, so the last stored entry shows first. rmVideo reverses a copy back
            // to the stored order before passing it to addVideoDate.
            Collections.reverse(videoUpVoPstList);
            int size = videoUpVoPstList.size();
            mInterVideoNotCount.onCount(size);
            intListView();
        }
    }


    private void intListView() {
        commonListAdapter = new CommonListAdapter<VideoUpVo_pst>(mContent, R.layout.myreport_page_itme, videoUpVoPstList) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, VideoUpVo_pst item) {

                viewHolder.setTextForTextView(R.id.report_car, "举报车辆: " + item.getHphm());
                viewHolder.setTextForTextView(R.id.report_time, "时间: " + item.getWfsj());
                viewHolder.setTextForTextView(R.id.report_add, item.getWfdd());
                viewHolder.setTextForTextView(R.id.report_xw, item.getWfxw_zh());
                // Every row gets the same weishangchuan status icon and a visible picture_icon,
                // whatever the item holds.
                viewHolder.setImageForView(R.id.status_icon, R.drawable.weishangchuan);
                viewHolder.getContentView().findViewById(R.id.picture_icon).setVisibility(View.VISIBLE);

            }

        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The dialog listener reads position when an option is chosen. which follows the
                // label order in onItemDilog: 0 upload, 1 play, 2 delete, 3 cancel.
                onItemDilog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final VideoUpVo_pst videoUpVo_pst = videoUpVoPstList.get(position);
                        switch (which) {
                            case 0://上传 是否已过72小时
                                // 4320 minutes is 72 hours (72 × 60), measured from the saved
                                // wfsj. The test is strictly greater, so a video at exactly 4320
                                // minutes still goes to upload, while an older one can only be
                                // deleted or kept.
                                long minute = DateDistance.minute(videoUpVo_pst.getWfsj());
                                if (minute > 4320) {
                                    new AlertDialog.Builder(mContent)
                                            .setTitle("提醒")
                                            .setMessage("当前视频超过拍摄时间72小时,无法上传,是否删除?")
                                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    rmVideo(position, true);
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .create().show();

                                } else {
                                    // A new VideoUp is created for each upload attempt and
                                    // replaces any earlier one held in videoUp.
                                    videoUp = new VideoUp(MyVideoNotUpdateFragment.this, videoUpVo_pst);
                                    videoUp.confirmVideo(videoUpVo_pst.getPathVideoFile());
                                    videoUp.setInterUpdate(new VideoUp.InterUpdate() {
                                        @Override
                                        public void success() {
                                            Utils.showToast(mContent, "上传成功");
                                            // bo is false, so the delete toast does not follow the
                                            // upload toast.
                                            rmVideo(position, false);
                                            // 请求数据
                                            MyVideoReportActivity myVideoReportActivity = (MyVideoReportActivity) getActivity();
                                            // The cast requires this fragment to be hosted by
                                            // MyVideoReportActivity; any other host throws
                                            // ClassCastException here.
                                            myVideoReportActivity.initReportVio();
                                        }
                                    });
                                }

                                break;
                            case 1://播放
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri uri = Uri.parse("file://" + videoUpVo_pst.getPathVideoFile());
                                intent.setDataAndType(uri, "video/mp4");
                                startActivity(intent);
                                break;
                            case 2://删除
                                rmVideo(position, true);
                                break;
                            // The items dialog closes itself when any entry is picked, so cancel
                            // needs no action.
                            case 3://取消
                                break;

                        }
                    }
                });


            }
        });

        listView.setAdapter(commonListAdapter);
    }

    private void onItemDilog(DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
        builder.setTitle("视频操作");
        // The order of these labels sets the which values that the row's listener switches on.
        String[] strings = new String[]{"上传视频", "播放视频", "删除视频", "取消"};
        builder.setItems(strings, onClickListener);
        builder.show();
    }

    /**
     * Removes the entry and saves a copy of the shortened list, turned back to stored order,
     * through addVideoDate. The adapter and count refresh only when that returns true; otherwise
     * the entry is put back. bo controls only the toasts.
     */
    private void rmVideo(int position, boolean bo) {
        VideoUpVo_pst removed = videoUpVoPstList.remove(position);
        // A copy is reversed so the displayed list keeps its order. For example, with [C,B,A]
        // shown, removing B leaves [C,A] on screen and saves [A,C].
        List<VideoUpVo_pst> stored = new ArrayList<>(videoUpVoPstList);
        Collections.reverse(stored);
        boolean isLType = videoUpMode.addVideoDate(stored);
        if (isLType) {
            if (bo)
                Utils.showToast(mContent, "删除成功");
            commonListAdapter.notifyDataSetChanged();
            mInterVideoNotCount.onCount(videoUpVoPstList.size());
        } else {
            // The adapter was not notified, so putting the entry back at the same index keeps the
            // list matching what is on screen.
            videoUpVoPstList.add(position, removed);
            if (bo)
                Utils.showToast(mContent, "删除异常");
        }
    }


    /**
     * Receives the number of listed entries after loading and after each successful removal; it
     * can be set directly or through setmInterVideoNotCount.
     */
    public InterVideoNotCount mInterVideoNotCount;

    public void setmInterVideoNotCount(InterVideoNotCount mInterVideoNotCount) {
        this.mInterVideoNotCount = mInterVideoNotCount;
    }

    public interface InterVideoNotCount {
        void onCount(int num);
    }
}
