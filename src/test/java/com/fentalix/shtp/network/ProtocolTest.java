/*
 * Robolectric tests of the client's request and reply rules, built on the UserManager singleton,
 * which setUp fills with a 3DES key, salt, phone and token before each test. Requests are checked
 * by decrypting the output of NetworkClient.getBodyString with the same key and salt. Replies are
 * fed straight into BaseCallCallback.callCallback.onResponse, and the listener records each
 * outcome in results, so the entries follow the order of the replies. A code of -1 is checked
 * through its side effects instead.
 */
package com.fentalix.shtp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.des.Des3;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.robolectric.Shadows.shadowOf;

/** The rules every server call rests on: 3DES bodies with the issued key, undecryptable and -1 replies. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * KEY has 24 characters, the size of a three-key 3DES key. The same KEY and SALT that setUp
     * hands to the client also encrypt the test replies and decrypt the sent body.
     */
    private static final String KEY = "abcdefghijklmnopqrstuvwx";
    private static final String SALT = "12345678";

    /**
     * One entry per callback, prefixed with success: or failure:, in the order the calls arrived.
     */
    private final List<String> results = new ArrayList<>();
    private BaseCallCallback callback;

    @Before
    public void setUp() {
        UserManager.getInstance().setKey(KEY);
        UserManager.getInstance().setSalt(SALT);
        UserManager.getInstance().setPhone("13800000001");
        UserManager.getInstance().setToken("token-1");
        // replies arrive at a screen
        callback = new BaseCallCallback(Robolectric.buildActivity(Activity.class).setup().get(), new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String data) {
                results.add("success:" + data);
            }

            @Override
            public void failure(String msg) {
                results.add("failure:" + msg);
            }
        });
    }

    private static Response<ResponseBody> reply(String body) {
        // Wraps raw text as a successful Retrofit response, so the body goes through the
        // callback's decryption as a server reply would.
        return Response.success(ResponseBody.create(MediaType.parse("text/plain"), body));
    }

    @Test
    public void userKeyBodyRoundTripsAndCarriesTheSession() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("sjhm", "13800000001");
        String body = NetworkClient.getBodyString(params);
        // getBodyString escapes "+" in the ciphertext as %2B, so it is turned back before
        // decoding.
        JSONObject sent = new JSONObject(Des3.decode(body.replace("%2B", "+"), KEY, SALT));
        // Besides the passed parameter, the body carries the session's token and phone under
        // userToken and username.
        assertEquals("token-1", sent.getString("userToken"));
        assertEquals("13800000001", sent.getString("username"));
        assertEquals("13800000001", sent.getString("sjhm"));
    }

    @Test
    public void replyCodesReachTheScreen() {
        // A null Call is passed, and these reply paths work without it.
        callback.callCallback.onResponse(null, reply(Des3.encode("{\"code\":0,\"xm\":\"张三\"}", KEY, SALT)));
        callback.callCallback.onResponse(null, reply(Des3.encode("{\"code\":1,\"msg\":\"密码错误\"}", KEY, SALT)));
        callback.callCallback.onResponse(null, reply("not a 3DES reply"));
        // Code 0 passes the whole decrypted JSON to success, while code 1 passes only msg to
        // failure.
        assertEquals("success:{\"code\":0,\"xm\":\"张三\"}", results.get(0));
        assertEquals("failure:密码错误", results.get(1));
        // A reply that does not decrypt still ends in failure, with an empty message.
        assertEquals("failure:", results.get(2));
    }

    @Test
    public void codeMinusOneLogsOut() {
        Application app = RuntimeEnvironment.getApplication();
        callback.callCallback.onResponse(null, reply(Des3.encode("{\"code\":-1,\"msg\":\"token\"}", KEY, SALT)));
        // Code -1 reaches neither success nor failure; instead it clears the token to an empty
        // string and starts LoginActivity.
        assertTrue(results.isEmpty());
        assertEquals("", UserManager.getInstance().getToken());
        // The login start is read from the Application's shadow.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
