/*
 * Tests the scan icon on NewMainActivity end to end, then the checks applied to scanned text. The
 * first test writes a QR image and names it in a system property. It then opens the
 * CaptureActivity the icon starts and passes that screen's result back with receiveResult. The
 * second test skips the capture screen and hands text back directly through scanned. Accepted text
 * leads to a WebPayActivity whose URL carries the decision number encrypted; payPage decrypts it
 * with UserManager's session key and salt, while refused reads the toast left when nothing opens.
 * tearDown logs out and clears the property.
 */
package com.fentalix.shtp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.des.Des3;
import com.fentalix.shtp.util.DES;
import com.fentalix.shtp.vo.WebVo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Scanning a decision book's code opens its payment page; the checks on the number. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ScanToPayTest {
    /**
     * Every payment page URL tested starts with this prefix, followed by the query that carries
     * param.
     */
    private static final String PAGE = "http://traffic.example/shjjappapi/apppage/wfjk/jdsjk.jsp?date=";

    @After
    public void tearDown() {
        HomeScreens.logOut();
        System.clearProperty("shtp.scan.image");
    }

    @Test
    public void scanningADecisionBookOpensItsPaymentPage() throws Exception {
        NewMainActivity home = HomeScreens.logIn("13800000000");
        File image = File.createTempFile("decision", ".png");
        // The capture screen must return the code's text with its stars, while the payment page
        // receives the number without them.
        writeQr("*3101001234567890*", image);
        System.setProperty("shtp.scan.image", image.getPath());

        home.findViewById(R.id.iv_scan).performClick();
        // The icon starts the scanner for a result; the shadow records that request so the same
        // intent can be answered later.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity capture = Screens.open(scan.intent);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("*3101001234567890*", shadowOf(capture).getResultIntent().getStringExtra("result"));
        // Handing the result back to home stands in for the scanner finishing, and home then opens
        // the payment page.
        shadowOf(home).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        assertEquals("3101001234567890", payPage(HomeScreens.next()));
    }

    @Test
    public void decisionNumberChecks() throws Exception {
        NewMainActivity home = HomeScreens.logIn("13800000000");
        String wrong = home.getString(R.string.scan_right_decide_num);
        // 15 digits need no check digit; 16 digits end with digits 7..15 mod 9
        assertEquals("310100123456789", payPage(scanned(home, "310100123456789")));
        // A number can also arrive inside a link's bn parameter, or DES-encrypted as jdsbh inside
        // the param JSON of the payment-details link.
        assertEquals("3101009876543210", payPage(scanned(home, "https://pay.example/jk?bn=3101009876543210&t=1")));
        String param = new JSONObject().put("jdsbh", DES.encode("3101001234567890", "smpay608")).toString();
        assertEquals("3101001234567890", payPage(scanned(home,
                "https://sh.122.gov.cn/shjjappapi/payPage/paydetails.jsp?param=" + param)));

        // Each refused text leaves its own message: ten digits, a prefix other than 31, a wrong
        // check digit, eleven digits, a non-digit, or a payment-details link without param.
        assertEquals(home.getString(R.string.decide_num_10_error), refused(home, "3101001234"));
        assertEquals(home.getString(R.string.decide_num_not_start_31), refused(home, "320100123456789"));
        assertEquals(wrong, refused(home, "3101001234567891"));
        assertEquals(wrong, refused(home, "31010012345"));
        assertEquals(wrong, refused(home, "*31010012345678A*"));
        assertEquals(home.getString(R.string.scan_qr_code), refused(home,
                "https://sh.122.gov.cn/shjjappapi/payPage/paydetails.jsp?id=1"));

        // the scanner needs a verified user
        home = HomeScreens.logIn("13900000000");
        home.findViewById(R.id.iv_scan).performClick();
        assertNotNull(HomeScreens.commonDialog("该功能需要进行实人认证，是否继续？"));
        // Every intent started since the tap is drained, and none of them may be the capture
        // screen.
        for (Intent started = Screens.nextStarted(); started != null; started = Screens.nextStarted()) {
            assertFalse(CaptureActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    /** Taps the scan icon and hands the scanner's text back, as CaptureActivity does. */
    private static Intent scanned(NewMainActivity home, String text) {
        home.findViewById(R.id.iv_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        // The capture intent is also in the started queue; consuming it here lets next return only
        // what home starts after the result.
        Screens.nextStarted();
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", text));
        return HomeScreens.next();
    }

    private static String refused(NewMainActivity home, String text) {
        ShadowToast.reset();
        // The toast is reset first so the one returned belongs to this scan, and nothing may open
        // within next's 5 s wait.
        assertNull(text, scanned(home, text));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The decision number the payment page is opened with. */
    private static String payPage(Intent intent) throws Exception {
        assertEquals(WebPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("违法缴款", intent.getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));
        WebVo vo = new Gson().fromJson(intent.getStringExtra(BaseActivity.KEY_JSON), WebVo.class);
        assertTrue(vo.getUrl(), vo.getUrl().startsWith(PAGE));
        // The text after param= is the encrypted value, since six is the length of param=; %2B is
        // turned back into + before Des3 decodes it to the JSON holding jdsbh.
        String param = vo.getUrl().substring(vo.getUrl().indexOf("param=") + 6);
        return new JSONObject(Des3.decode(param.replace("%2B", "+"),
                UserManager.getInstance().getKey(), UserManager.getInstance().getSalt())).getString("jdsbh");
    }

    private static void writeQr(String text, File file) throws Exception {
        // A 300 by 300 matrix is painted pixel by pixel, black where a module is set and white
        // elsewhere, then saved as PNG.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
