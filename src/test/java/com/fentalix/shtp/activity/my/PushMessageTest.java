/*
 * Covers the message list and detail, and a push delivered through JPush; each test logs in
 * through HomeScreens and logs out afterwards. The first test reads titles and unread dots from
 * the list's visible rows, opens an unread message, follows a link inside another one, and marks
 * all as read. The second test sends a message through the back end, delivers it, and follows the
 * notification from the splash screen through the advert screen to the home screen, which opens
 * the detail. The third test sends twelve messages and pages through them. backEnd encrypts its
 * JSON with Des3 and decrypts the reply, and the list helpers advance the clock before reading
 * rows.
 */
package com.fentalix.shtp.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushDelivery;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.AdvActivity;
import com.fentalix.shtp.activity.login.SplashActivity;
import com.fentalix.shtp.activity.main.HomeScreens;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.des.Des3;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.vo.WebVo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The message list and detail, and a delivered push opened through JPush. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PushMessageTest {
    @After
    public void tearDown() {
        // Each test logs in its own user, so the session is ended after every test.
        HomeScreens.logOut();
    }


    @Test
    public void messageListDetailAndAllRead() {
        NewMainActivity home = HomeScreens.logIn("13510000000");
        View dot = home.findViewById(R.id.new_msg_status);
        // This user starts with unread messages, so the dot is visible straight after login.
        assertEquals(View.VISIBLE, dot.getVisibility());

        home.findViewById(R.id.iv_notice).performClick();
        // Built through an ActivityController so the list can be stopped and restarted around the
        // detail screen below.
        ActivityController<MyPushMsgActivity> screen = Robolectric.buildActivity(MyPushMsgActivity.class, HomeScreens.next()).setup();
        MyPushMsgActivity list = screen.get();
        ListView rows = ((com.fentalix.shtp.widget.MListView) list.findViewById(R.id.listView)).getRefreshableView();
        // titles reads only the rows the list has laid out, and the tall screen qualifier on the
        // class leaves room for all of them.
        assertTrue(Screens.waitFor(() -> titles(rows).size() == 3, 5000));
        assertEquals(List.of("电警抓拍e告知", "违法提醒", "驾驶证提醒"), titles(rows));
        // The dots of the first two rows are visible and the third row's dot is hidden.
        assertEquals(List.of(true, true, false), unread(rows));

        // an unread message: the detail comes from the server, the list marks it read
        click(rows, 1);
        // Stopping the list here and restarting it after the detail copies a user leaving and
        // coming back; only after that is row 1's dot expected to be gone.
        screen.pause().stop();
        MyPushDetailActivity detail = Screens.open(HomeScreens.next());
        assertTrue(Screens.waitFor(() -> Screens.visibleTexts(detail).contains("违法提醒"), 5000));
        assertTrue(Screens.visibleTexts(detail).contains("您名下车辆有一条交通违法记录未处理，请及时处理。"));
        assertTrue(Screens.visibleTexts(detail).contains("2024-05-02 09:00"));
        screen.restart().start().resume();
        assertEquals(List.of(true, false, false), unread(rows));

        // a message with a link opens the e-notice page
        click(rows, 0);
        MyPushDetailActivity linked = Screens.open(HomeScreens.next());
        TextView content = linked.findViewById(R.id.msg_content);
        // The content becomes a Spanned once the detail has loaded and its link has been made
        // clickable.
        assertTrue(Screens.waitFor(() -> content.getText() instanceof Spanned, 5000));
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // Clicking the first span starts WebProgressActivity with a WebVo, whose URL is compared.
        links[0].onClick(content);
        Intent page = HomeScreens.next();
        assertEquals(WebProgressActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://traffic.example/shjjappapi/dzgz/wfgz.jsp?lx=1",
                new Gson().fromJson(page.getStringExtra(BaseActivity.KEY_JSON), WebVo.class).getUrl());

        // Marking all as read asks for confirmation first. Afterwards every dot is hidden and the
        // stored unread count is 0.
        list.findViewById(R.id.set_all_read_btn).performClick();
        Dialog confirm = HomeScreens.commonDialog(list.getString(R.string.is_set_all_read));
        confirm.findViewById(R.id.widget_common_dialog_confirm).performClick();
        assertTrue(Screens.waitFor(() -> unread(rows).equals(List.of(false, false, false)), 5000));
        assertEquals(0, SharedPrefUtil.getInt("jpush_unread_num_key", -1));
        // A second tap, with nothing unread, only toasts.
        list.findViewById(R.id.set_all_read_btn).performClick();
        assertEquals(list.getString(R.string.msg_all_read), ShadowToast.getTextOfLatestToast());

        // back on the home screen the red dot is gone
        HomeScreens.home.pause().resume();
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void aDeliveredPushShowsTheRedDotAndOpensThroughTheStart() throws Exception {
        NewMainActivity home = HomeScreens.logIn("13510000001");
        View dot = home.findViewById(R.id.new_msg_status);
        // Waits for the stored unread count to reach 0 before checking that the dot is hidden.
        assertTrue(Screens.waitFor(() -> SharedPrefUtil.getInt("jpush_unread_num_key", -1) == 0, 5000));
        assertEquals(View.GONE, dot.getVisibility());

        // the back end records a message and hands it to the push service for the user's registration id
        JsonObject sent = backEnd("sendJpushMsg", "{\"sjhm\":\"13510000001\",\"title\":\"审验提醒\",\"content\":\"您的驾驶证审验日期将至，请及时办理审验。\"}");
        // A code of 0 is expected, and the reply's registration id must be this device's.
        assertEquals(0, sent.get("code").getAsInt());
        assertEquals(JPushInterface.getRegistrationID(home), sent.get("registrationid").getAsString());
        // Hands the message to the app under the message id the back end returned; the final
        // argument is null.
        PushDelivery.deliver(home, sent.get("msgid").getAsString(), "审验提醒", "您的驾驶证审验日期将至，请及时办理审验。", null);
        Screens.advance(10);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // the dot stays when the user comes back to the home, while the message is unread
        HomeScreens.home.pause().resume();
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The stored unread count is now 1.
        assertEquals(1, SharedPrefUtil.getInt(Constant.JPUSH_UNREAD_NUM_KEY, -1));

        // the user taps the notification: the start forwards it to the home screen, which opens the message
        SharedPrefUtil.putBoolean("guide_key", true);
        // The notification for the push carries its title, and sending its content PendingIntent
        // stands for the user's tap.
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals("审验提醒", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        shown.get(0).contentIntent.send();
        Screens.advance(10);
        // The tap starts SplashActivity with the push data in a bundle extra under
        // FROM_JPUSH_ENTER_MAIN_ACTIVITY.
        Intent splash = Screens.nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertNotNull(splash.getBundleExtra(Constant.FROM_JPUSH_ENTER_MAIN_ACTIVITY));
        Screens.open(splash);
        // Advances of 2000 and 5000 ms let the splash and advert screens each move on to the next
        // screen.
        Screens.advance(2000);
        Intent adv = Screens.nextStarted();
        assertEquals(AdvActivity.class.getName(), adv.getComponent().getClassName());
        Screens.open(adv);
        Screens.advance(5000);
        Intent main = Screens.nextStarted();
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        Screens.open(main);
        // Opening the home screen with that extra immediately starts the message detail.
        Intent opened = HomeScreens.next();
        assertEquals(MyPushDetailActivity.class.getName(), opened.getComponent().getClassName());
        MyPushDetailActivity detail = Screens.open(opened);
        assertTrue(Screens.waitFor(() -> Screens.visibleTexts(detail).contains("审验提醒"), 5000));
        assertTrue(Screens.visibleTexts(detail).contains("您的驾驶证审验日期将至，请及时办理审验。"));
    }

    @Test
    public void pullingUpLoadsTheOlderMessagesUntilTheLastPage() throws Exception {
        NewMainActivity home = HomeScreens.logIn("13900000000");
        // Twelve messages make two pages: ten on the first and two on the second.
        for (int i = 1; i <= 12; i++) {
            assertEquals(0, backEnd("sendJpushMsg", "{\"sjhm\":\"13900000000\",\"title\":\"消息" + i + "\",\"content\":\"第" + i + "条\"}").get("code").getAsInt());
        }
        home.findViewById(R.id.iv_notice).performClick();
        MyPushMsgActivity list = Screens.open(HomeScreens.next());
        com.fentalix.shtp.widget.MListView pull = list.findViewById(R.id.listView);
        ListView rows = pull.getRefreshableView();
        assertTrue(Screens.waitFor(() -> messages(rows) == 10, 5000));

        list.onPullUpToRefresh(pull);
        assertTrue(Screens.waitFor(() -> messages(rows) == 12, 5000));
        // The logged message-list request must show that the second page was asked for.
        String request = "POST traffic.example/shjjappapi/service/getJpushContent ";
        assertTrue(Screens.serverLog(request).contains("\"pageno\":\"2\""));

        // page 2 is the last: a pull-up says so and asks the server nothing
        list.onPullUpToRefresh(pull);
        Screens.advance(600);
        // trim accepts the toast with or without a trailing space.
        assertEquals("已经没有更多数据", ShadowToast.getTextOfLatestToast().trim());
        assertEquals(12, messages(rows));
        assertTrue(Screens.serverLog(request).contains("\"pageno\":\"2\""));
    }

    /**
     * Subtracts header and footer views so only message rows are counted.
     */
    private static int messages(ListView rows) {
        Screens.advance(20);
        return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /**
     * Reads only child views the list has laid out, not the whole adapter, so it sees just the
     * visible rows.
     */
    private static List<String> titles(ListView rows) {
        Screens.advance(20);
        List<String> titles = new ArrayList<>();
        for (int i = rows.getHeaderViewsCount(); i < rows.getChildCount() - rows.getFooterViewsCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.msg_title)).getText().toString());
        }
        return titles;
    }

    private static List<Boolean> unread(ListView rows) {
        Screens.advance(20);
        List<Boolean> unread = new ArrayList<>();
        for (int i = rows.getHeaderViewsCount(); i < rows.getChildCount() - rows.getFooterViewsCount(); i++) {
            unread.add(rows.getChildAt(i).findViewById(R.id.msg_status).getVisibility() == View.VISIBLE);
        }
        return unread;
    }

    /**
     * Clicks by adapter position, header views included, and passes that row's view and id.
     */
    private static void click(ListView rows, int index) {
        int position = rows.getHeaderViewsCount() + index;
        rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
    }

    /** A call of the server's back-end side (const key), as its operators' tools make it. */
    private static JsonObject backEnd(String service, String json) throws Exception {
        // Encrypts the JSON with Des3 using the app's key and salt and sends it as a JSON string
        // body; the reply is decrypted the same way before parsing.
        String body = new Gson().toJson(Des3.encode(json, Constant.Key, Constant.Salt));
        Request request = new Request.Builder()
                .url("http://traffic.example/shjjappapi/service/" + service)
                .post(RequestBody.create(MediaType.get("application/json"), body))
                .build();
        // try-with-resources closes the response once its body has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(Des3.decode(response.body().string(), Constant.Key, Constant.Salt)).getAsJsonObject();
        }
    }
}
