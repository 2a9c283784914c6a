/*
 * Exercises the video violation report screen with helpers other tests reuse. openReport starts it
 * through the A03 menu and waits for its plate-colour grid, violation spinner and device address;
 * shoot and pick supply a clip by recording or from storage, and fill sets plate, colour,
 * violation and the agree box. The two tests then submit: one through map relocation, upload and
 * the report list, the other through each refusal the form gives and a local save off Wi-Fi. Saved
 * videos land in the VideoManager singleton, which the second test reads back.
 */
package com.fentalix.shtp.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.my.MyVideoReportActivity;
import com.fentalix.shtp.activity.web.WebVideoRoadActivity;
import com.fentalix.shtp.manager.VideoManager;
import com.fentalix.shtp.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** A violation reported by video, shot or picked, located, checked, saved or uploaded. */
@RunWith(RobolectricTestRunner.class)
public class IllegalVideoReportTest {

    /**
     * Runs before each test, so every test starts from a fresh login as REPORTER.
     */
    @Before
    public void setUp() {
        VideoScreens.login(VideoScreens.REPORTER);
    }

    /** The report screen as the menu opens it, once its codes and the device's address have arrived. */
    public static IllegalVideoReportActivity openReport() {
        // Menu A03 with sfrz "1"; Screens.open builds the screen from the intent the menu started.
        IllegalVideoReportActivity r = Screens.open(VideoScreens.menu(VideoScreens.host(), "A03", "交通违法视频举报", "1"));
        // Grid adapter, spinner adapter and a non-empty address must all be present, or the test
        // fails after 10 s.
        assertTrue(Screens.waitFor(() -> ((GridView) r.findViewById(R.id.gridview)).getAdapter() != null
                && ((Spinner) r.findViewById(R.id.mSpinner)).getAdapter() != null
                && text(r, R.id.address_edt).length() > 0, 10000));
        // Gives pending layout time so the grid's children exist for fill.
        Screens.advance(50);
        return r;
    }

    /** Films two seconds with the shot screen and hands the clip back; returns its path. */
    public static String shoot(Activity report) {
        report.findViewById(R.id.shot_btn).performClick();
        // Peeking leaves the request queued for openForResult to check and consume; the intent is
        // kept for returnResult.
        Intent request = shadowOf(report).peekNextStartedActivityForResult().intent;
        IllegalVideoShotActivity shot = VideoScreens.openForResult(report, IllegalVideoShotActivity.class);
        shot.findViewById(R.id.shot_record_btn).performClick();
        // The recording spans 2000 ms of scheduler time between the two taps on the same button.
        Screens.advance(2000);
        shot.findViewById(R.id.shot_record_btn).performClick();
        VideoScreens.returnResult(report, shot, request);
        // The finished shot screen's result intent carries the clip path.
        return shadowOf(shot).getResultIntent().getStringExtra("path");
    }

    /** Fills the plate, its colour (grid position), the violation and the notice box. */
    public static void fill(Activity r, String number, int colour, String violation, boolean agree) {
        ((TextView) r.findViewById(R.id.province_edit)).setText(number);
        GridView grid = r.findViewById(R.id.gridview);
        // Grid children exist only after layout, hence the advance before getChildAt.
        Screens.advance(10);
        // A negative colour skips the tap and leaves the grid's choice as it stands.
        if (colour >= 0) grid.getChildAt(colour).findViewById(R.id.plate_color).performClick();
        Spinner spinner = r.findViewById(R.id.mSpinner);
        // Every item equal to the violation is selected in turn, so the last match wins; with no
        // match the selection stays.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (violation.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        // Lets the spinner callback run before the agree box is set.
        Screens.advance(10);
        ((CheckBox) r.findViewById(R.id.checkBox)).setChecked(agree);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void shotVideoIsLocatedReportedAndUploaded() throws Exception {
        IllegalVideoReportActivity r = openReport();
        // The address comes from the position VideoScreens.login set.
        assertEquals("普陀区武宁路曹杨路路口", text(r, R.id.address_edt));

        String path = shoot(r);
        byte[] clip = Files.readAllBytes(new File(path).toPath());
        // Bytes 4 to 7 of an MP4 file hold the first box type, so this checks the clip is an MP4
        // container.
        assertEquals("ftyp", new String(clip, 4, 4, StandardCharsets.US_ASCII));
        // ISO-8859-1 maps each byte to one char, so box names can be searched as text.
        String box = new String(clip, StandardCharsets.ISO_8859_1);
        assertTrue(box.contains("mdat") && box.contains("moov") && box.contains("jpeg"));
        // Shooting fills the violation time with the current date.
        assertEquals(DateUtil.getNorDate(), text(r, R.id.wfsj_edt));
        assertTrue(r.findViewById(R.id.iv_play).isShown());

        // the H5 map picker answers with the place service's reply for the point the user chose
        r.findViewById(R.id.position_img).performClick();
        // The map picker is started for a result; its request intent is kept for returnResult.
        Intent pick = shadowOf(r).peekNextStartedActivityForResult().intent;
        WebVideoRoadActivity web = VideoScreens.openForResult(r, WebVideoRoadActivity.class);
        // Fetches the place service's reply directly, as the H5 page would, for a point different
        // from the device's.
        String place = new OkHttpClient().newCall(new Request.Builder()
                .url("http://traffic.example/position/Service/GetLocation.ashx?x=121.4622&y=31.2285").build())
                .execute().body().string();
        WebVideoRoadActivity.JavaScriptInterface page = (WebVideoRoadActivity.JavaScriptInterface)
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getJavascriptInterface("androidWebView");
        page.userMessageFromH5(place);
        Screens.advance(10);
        // Passing the result back replaces the address with the picked place.
        VideoScreens.returnResult(r, web, pick);
        assertEquals("静安区南京西路成都北路路口", text(r, R.id.address_edt));

        fill(r, "A12345", 0, "违反交通信号灯通行", true);
        r.findViewById(R.id.video_confirm_bt).performClick();
        // confirm taps 确定 and returns the dialog's question.
        assertEquals("是否确定举报？", VideoScreens.confirm());
        Screens.awaitToast(r.getString(R.string.upload_success));
        // the video went to the video cloud, whose file id the report carries
        assertTrue(Screens.serverLog("POST vod.api.qcloud.com/v2/index.php MultipartUploadVodFile offset 0 ").contains("\"flag\":1"));
        // A successful report clears the plate field.
        assertEquals("", text(r, R.id.province_edit));

        // The right tab opens my video reports, where the new report must appear with its province
        // prefix and picked place.
        r.findViewById(R.id.tab_right_text).performClick();
        MyVideoReportActivity mine = Screens.open(Screens.nextStarted());
        assertTrue(Screens.waitFor(() -> Screens.visibleTexts(mine).contains("沪A12345")
                && Screens.visibleTexts(mine).contains("静安区南京西路成都北路路口"), 10000));
    }

    @Test
    public void reportChecksFileTimeFieldsAndNetwork() throws Exception {
        IllegalVideoReportActivity r = openReport();
        // Submitting with no video is the first refusal.
        r.findViewById(R.id.video_confirm_bt).performClick();
        assertEquals(r.getString(R.string.video_not_get), ShadowToast.getTextOfLatestToast());

        File dir = Environment.getExternalStorageDirectory();
        File big = new File(dir, "沪A00001-20200703110000-黄牌.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // One byte over 70 MiB; setLength extends the file without writing its bytes.
            f.setLength(70L * 1024 * 1024 + 1);
        }
        File note = new File(dir, "note.txt");
        // A text file, to be refused as not a video.
        Files.write(note.toPath(), "not a video".getBytes(StandardCharsets.UTF_8));
        // The name holds plate and time: picking it fills B12345 and turns 20200703110000 into
        // 2020-07-03 11:00.
        File clip = new File(dir, "沪B12345-20200703110000-黄牌.mp4");
        // A real shot clip is copied so the chosen file is a playable MP4.
        Files.copy(new File(shoot(r)).toPath(), clip.toPath());
        for (File f : new File[]{big, clip}) {
            // Only the two MP4 files get has-video metadata; note.txt gets none.
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        }
        pick(r, clip);
        // The province prefix 沪 from the name is dropped from the plate field.
        assertEquals("B12345", text(r, R.id.province_edit));
        assertEquals("2020-07-03 11:00", text(r, R.id.wfsj_edt));
        // a refused file leaves the chosen video in place
        assertEquals(r.getString(R.string.video_size_greater_50), pick(r, big));
        assertEquals(r.getString(R.string.not_video_file), pick(r, note));

        r.findViewById(R.id.video_confirm_bt).performClick();
        // The violation is checked before the time and the agree box.
        assertEquals(r.getString(R.string.video_report_select_wfxw), ShadowToast.getTextOfLatestToast());
        // -1 keeps the colour; agree false lets the time checks run first.
        fill(r, "B12345", -1, "违法停车", false);
        r.findViewById(R.id.video_confirm_bt).performClick();
        // The time parsed from the file name is older than seven days.
        assertEquals("违法时间不可超过7日！", dialogText());
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ((TextView) r.findViewById(R.id.wfsj_edt)).setText(minute.format(new Date(System.currentTimeMillis() + 3600_000)));
        r.findViewById(R.id.video_confirm_bt).performClick();
        assertEquals("违法时间不能超过当前时间！", dialogText());
        ((TextView) r.findViewById(R.id.wfsj_edt)).setText(minute.format(new Date(System.currentTimeMillis() - 3600_000)));
        r.findViewById(R.id.video_confirm_bt).performClick();
        assertEquals(r.getString(R.string.video_report_agree), ShadowToast.getTextOfLatestToast());
        ((TextView) r.findViewById(R.id.province_edit)).setText("");
        r.findViewById(R.id.video_confirm_bt).performClick();
        assertEquals(r.getString(R.string.input_plate_num), ShadowToast.getTextOfLatestToast());
        ((TextView) r.findViewById(R.id.province_edit)).setText("B1234");
        r.findViewById(R.id.video_confirm_bt).performClick();
        assertEquals(r.getString(R.string.plate_num_error), ShadowToast.getTextOfLatestToast());

        // off Wi-Fi the user is offered to save instead of uploading
        fill(r, "B12345", -1, "违法停车", true);
        // Off Wi-Fi, submitting asks whether to upload on mobile data.
        VideoScreens.wifi(false);
        r.findViewById(R.id.video_confirm_bt).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(r.getString(R.string.video_tips_not_wife_to_upload), shadowOf(offer).getMessage().toString());
        // The negative button saves the report locally instead of uploading.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.advance(10);
        Screens.awaitToast(r.getString(R.string.video_temporary_success));
        // VideoManager holds exactly one saved video: plate with prefix, sfzc 1, and the picked
        // clip's path.
        assertEquals(1, VideoManager.getInstance().getVideoDate().size());
        assertEquals("沪B12345", VideoManager.getInstance().getVideoDate().get(0).getHphm());
        assertEquals(1, VideoManager.getInstance().getVideoDate().get(0).getSfzc());
        assertEquals(clip.getPath(), VideoManager.getInstance().getVideoDate().get(0).getPathVideoFile());
    }

    /** Picks file from the gallery after the size notice; returns the toast it gives, if any. */
    private static String pick(IllegalVideoReportActivity r, File file) {
        // Cleared so a null return means the pick gave no toast.
        ShadowToast.reset();
        r.findViewById(R.id.local_video_btn).performClick();
        // The size notice shown first is confirmed before the gallery is asked for.
        VideoScreens.confirm();
        // get consumes the request, so the next pick sees its own.
        Intent request = shadowOf(r).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The file is returned as a file Uri, as a gallery result.
        shadowOf(r).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Screens.advance(10);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String dialogText() {
        // Reads the message of the app's common dialog, then dismisses it so the form can be
        // submitted again.
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_common_dialog_content)).getText().toString();
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }
}
