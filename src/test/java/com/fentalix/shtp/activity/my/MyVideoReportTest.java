/*
 * Covers the video-report screen: counts in the header and tabs, paged lists per state, and videos
 * kept on the device until upload. A local server starts before each test, open() enters the
 * screen through the home menu and waits for a non-zero report count, and page finds a tab's
 * fragment by the sjlx flag in its arguments. The row helpers read the pull-to-refresh list and
 * skip header views, and tapRow clicks a row and then an entry of the alert dialog it shows. The
 * last test creates its pending videos on the report screen, so it also depends on VideoManager
 * holding them between screens.
 */
package com.fentalix.shtp.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.home.IllegalVideoReportActivity;
import com.fentalix.shtp.activity.home.IllegalVideoReportTest;
import com.fentalix.shtp.activity.home.VideoScreens;
import com.fentalix.shtp.activity.player.VideoPlayerActivity;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.manager.VideoManager;
import com.fentalix.shtp.vo.vo_pst.VideoUpVo_pst;
import com.fentalix.shtp.widget.MListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** My video reports — counts, lists by state, pending videos uploaded, edited, deleted, played. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoReportTest {

    @Before
    public void setUp() {
        // Started before every test, because each screen below calls the server as soon as it
        // opens.
        Screens.startServer();
    }

    private static MyVideoReportActivity open() {
        MyVideoReportActivity a = Screens.open(VideoScreens.menu(VideoScreens.host(), "A13", "我的视频举报", "1"));
        // The wait's result is not checked; a screen that never loads fails later, on the count
        // assertions.
        Screens.waitFor(() -> !text(a, R.id.jbs).equals("0"), 10000);
        return a;
    }

    /** The page fragment of the tab with the given sjlx. */
    private static BaseFragment page(Activity a, String sjlx) {
        // Fragments without arguments are skipped, and an unknown sjlx throws
        // IllegalStateException with that flag as its message.
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && sjlx.equals(f.getArguments().getString(BaseFragment.KEY_BUNDLE_FLAGS))) {
                return (BaseFragment) f;
            }
        }
        throw new IllegalStateException(sjlx);
    }

    private static ListView list(BaseFragment page) {
        return (ListView) ((MListView) page.getView().findViewById(R.id.listView)).getRefreshableView();
    }

    /**
     * Returns 0 while the list has no adapter yet, so it can be polled inside waitFor before the
     * first load.
     */
    private static int rows(BaseFragment page) {
        ListAdapter adapter = list(page).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Advances the clock first so pending list updates settle, then builds a fresh row view from
     * the adapter at the position offset by the header count, rather than using the view on
     * screen.
     */
    private static View row(BaseFragment page, int i) {
        Screens.advance(10);
        ListView lv = list(page);
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps row i of the list of pending videos and picks menu entry item. */
    private static void tapRow(BaseFragment page, int i, int item) {
        ListView lv = list(page);
        // The item click takes the adapter position with headers included; the row view is built
        // only to pass to the click.
        lv.performItemClick(lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv), i + lv.getHeaderViewsCount(), i);
        // The row click opens an alert dialog of actions, and item picks one of them, as the
        // callers' comments name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Screens.advance(10);
    }

    @Test
    public void countsAndPagedListsByState() {
        VideoScreens.login(VideoScreens.REVIEWED);
        MyVideoReportActivity a = open();
        // The values agree with each other. shs 9 is the adopted 7 plus the not-adopted 2, and cnl
        // 78% is 7/9 ≈ 77.8% rounded. cnb 7:2 pairs those two tab counts, and jbs 12 equals the
        // uploaded tab, which is 7 + 2 + the 3 under review.
        assertEquals("9", text(a, R.id.shs));
        assertEquals("12", text(a, R.id.jbs));
        assertEquals("7", text(a, R.id.cns));
        assertEquals("78%", text(a, R.id.cnl));
        assertEquals("7:2", text(a, R.id.cnb));
        assertEquals("已上传\n12", text(a, R.id.ysc_tab));
        assertEquals("已采纳\n7", text(a, R.id.ycn_tab));
        assertEquals("未采纳\n2", text(a, R.id.wcn_tab));
        assertEquals("审核中\n3", text(a, R.id.dsh_tab));
        assertEquals("未上传\n2", text(a, R.id.wsc_tab));

        // Flag 4 is the uploaded tab. It loads ten rows first, a pull-up adds the remaining two,
        // and a further pull-up only toasts, with the trailing space kept.
        BaseFragment all = page(a, "4");
        assertTrue(Screens.waitFor(() -> rows(all) == 10, 10000));
        ((MyVideoReportPageFragment) all).onPullUpToRefresh(null);
        assertTrue(Screens.waitFor(() -> rows(all) == 12, 10000));
        ((MyVideoReportPageFragment) all).onPullUpToRefresh(null);
        assertEquals("已经没有更多数据 ", ShadowToast.getTextOfLatestToast());
        // Tapping the newest uploaded video's picture toasts that it is still being transcoded
        // instead of starting the player.
        row(all, 0).findViewById(R.id.picture_icon).performClick();
        assertEquals("视频正在转码，请稍后再次查询播放！", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.ycn_tab).performClick();
        // Flag 2 is the adopted tab, whose rows show the review time and the feedback text.
        BaseFragment adopted = page(a, "2");
        assertTrue(Screens.waitFor(() -> rows(adopted) == 7, 10000));
        View first = row(adopted, 0);
        assertTrue(first.findViewById(R.id.ll_examine_time).getVisibility() == View.VISIBLE);
        assertEquals("经审核，违法事实成立，已采纳", text(first, R.id.report_fkxx));
    }

    @Test
    public void recorderVideosExpireOrAreCompletedOnTheReportScreen() {
        VideoScreens.login(VideoScreens.REVIEWED);
        MyVideoReportActivity a = open();
        a.findViewById(R.id.wsc_tab).performClick();
        // Flag 0 is the pending tab; opening it also shows a dialog, which is dismissed before
        // rows are read.
        BaseFragment pending = page(a, "0");
        assertTrue(Screens.waitFor(() -> rows(pending) == 2, 10000));
        ShadowDialog.getLatestDialog().dismiss(); // the offer to upload the ready ones
        // Row 0 has no plate and shows 无; row 1 has a plate.
        assertEquals("无", text(row(pending, 0), R.id.report_car));
        assertEquals("沪B54321", text(row(pending, 1), R.id.report_car));

        // Uploading row 1 is refused because its violation time is more than seven days old. The
        // dialog offers deletion, and cancelling keeps the video.
        tapRow(pending, 1, 0); // 上传视频
        assertEquals("当前视频违法时间已超过7天，无法上传，是否删除?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_common_dialog_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_common_dialog_cancel).performClick();

        // Editing row 0 first toasts the missing plate, then starts the report screen for that
        // video.
        tapRow(pending, 0, 0); // 完善信息
        assertEquals("请填写号牌号码", ShadowToast.getTextOfLatestToast());
        IllegalVideoReportActivity edit = Screens.open(Screens.nextStarted());
        assertTrue(Screens.waitFor(() -> ((android.widget.GridView) edit.findViewById(R.id.gridview)).getAdapter() != null, 10000));
        // The shot button is hidden when an existing video is edited, and the address comes from
        // the stored video.
        assertEquals(View.GONE, edit.findViewById(R.id.shot_btn).getVisibility());
        assertEquals("徐汇区漕溪北路中山南二路", text(edit, R.id.address_edt));
        ((TextView) edit.findViewById(R.id.province_edit)).setText("C12345");
        // Saving a draft once a plate is filled in succeeds and closes the edit screen.
        edit.findViewById(R.id.temporary_bt).performClick();
        Screens.awaitToast(edit.getString(R.string.video_temporary_success));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void pendingVideosUploadedPlayedEditedAndDeleted() throws Exception {
        VideoScreens.login(VideoScreens.REPORTER);
        // two videos saved from the report screen: one complete, one without a violation
        IllegalVideoReportActivity r = IllegalVideoReportTest.openReport();
        String complete = IllegalVideoReportTest.shoot(r);
        IllegalVideoReportTest.fill(r, "D12345", 0, "违法停车", true);
        r.findViewById(R.id.temporary_bt).performClick();
        Screens.awaitToast(r.getString(R.string.video_temporary_success));
        IllegalVideoReportTest.shoot(r);
        IllegalVideoReportTest.fill(r, "D54321", 1, "请选择", true);
        // Clears the recorded toasts so the second save is judged by its own success toast.
        ShadowToast.reset();
        r.findViewById(R.id.temporary_bt).performClick();
        Screens.awaitToast(r.getString(R.string.video_temporary_success));
        // Both saves are held by VideoManager as two local videos.
        assertEquals(2, VideoManager.getInstance().getVideoDate().size());

        r.findViewById(R.id.tab_right_text).performClick();
        MyVideoReportActivity a = Screens.open(Screens.nextStarted());
        Screens.waitFor(() -> text(a, R.id.wsc_tab).equals("未上传\n2"), 10000);
        assertEquals("未上传\n2", text(a, R.id.wsc_tab));
        // Skips the four-character label and newline to read the uploaded count, so a later check
        // can expect exactly one more.
        int uploaded = Integer.parseInt(text(a, R.id.ysc_tab).substring(4));
        a.findViewById(R.id.wsc_tab).performClick();
        BaseFragment pending = page(a, "0");
        assertTrue(Screens.waitFor(() -> rows(pending) == 2, 10000));
        ShadowDialog.getLatestDialog().dismiss(); // the offer to upload the ready one
        View root = pending.getView();
        // With nothing selected, both upload and delete only toast.
        root.findViewById(R.id.btn_upload).performClick();
        assertEquals("请选择要上传视频", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.btn_del).performClick();
        assertEquals("请选择要删除的视频！", ShadowToast.getTextOfLatestToast());

        ((CheckBox) root.findViewById(R.id.select_all_checkbox)).setPressed(true);
        ((CheckBox) root.findViewById(R.id.select_all_checkbox)).setChecked(true);
        // With both videos selected, the confirmation states that only one of the two can go
        // straight up. Confirming uploads it, which leaves one pending row and raises the uploaded
        // tab by one.
        root.findViewById(R.id.btn_upload).performClick();
        assertEquals("已选择上传视频2条，其中有1条视频可以直接上传，是否上传？", VideoScreens.confirm());
        Screens.awaitToast(a.getString(R.string.upload_success));
        assertEquals(1, rows(pending));
        assertTrue(Screens.waitFor(() -> text(a, R.id.ysc_tab).equals("已上传\n" + (uploaded + 1)), 10000));

        // The remaining video lacks a violation, so editing toasts about that first.
        tapRow(pending, 0, 0); // 完善信息
        assertEquals("请选择违法行为", ShadowToast.getTextOfLatestToast());
        Intent edit = Screens.nextStarted();
        assertEquals(IllegalVideoReportActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen is started with the FROM_MY_VIDEO flag under key_bundle_flags.
        assertEquals(IllegalVideoReportActivity.FROM_MY_VIDEO, edit.getStringExtra("key_bundle_flags"));
        // saving the edit keeps the draft of a new report
        VideoUpVo_pst draft = new VideoUpVo_pst();
        draft.setHphm("沪E12345");
        VideoManager.getInstance().saveVideoData(draft);
        IllegalVideoReportActivity editor = Screens.open(edit);
        editor.findViewById(R.id.temporary_bt).performClick();
        Screens.awaitToast(a.getString(R.string.video_temporary_success));
        assertTrue(editor.isFinishing());
        assertEquals("沪E12345", VideoManager.getInstance().getSavedVideoData().getHphm());
        // Deleting the last pending video empties the list, VideoManager's store and the tab
        // count.
        tapRow(pending, 0, 2); // 删除
        VideoScreens.confirm();
        Screens.awaitToast(a.getString(R.string.video_delete_success));
        assertEquals(0, rows(pending));
        assertEquals(0, VideoManager.getInstance().getVideoDate().size());
        assertEquals("未上传\n0", text(a, R.id.wsc_tab));

        // the uploaded report plays the file the server stored
        a.findViewById(R.id.ysc_tab).performClick();
        BaseFragment all = page(a, "4");
        // Waits until the top uploaded row is the D12345 video, and rereads the row on every poll.
        assertTrue(Screens.waitFor(() -> rows(all) > 0 && "沪D12345".equals(text(row(all, 0), R.id.report_car)), 10000));
        row(all, 0).findViewById(R.id.picture_icon).performClick();
        Intent play = Screens.nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the video URL in key_json. Fetching that URL must return as many
        // bytes as the recorded file has.
        String url = play.getStringExtra("key_json");
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        assertEquals(new File(complete).length(), served.length);
        // Finally opens the player with that Intent.
        Screens.open(play);
    }
}
