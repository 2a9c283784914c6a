/*
 * Tests vehicle binding across the three entry paths: a Shanghai vehicle bound with the owner's
 * SMS code, the checks made before a code is sent, and vehicles of other provinces. Each test logs
 * in, opens a bind screen and fills in its fields by id. sendCode taps the send button, waits for
 * the phone field to lock and reads the code that Screens logged for the phone. sendFails expects
 * a toast and waits for the send button to be enabled again, so several failures can be checked in
 * a row. The licence path writes a QR-code JPEG to the camera's output URI and hands RESULT_OK
 * back to the home screen, which reads the fields from the picture.
 */
package com.fentalix.shtp.activity.illegalhandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.base.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;

/** Binding vehicles: Shanghai vehicles with the owner's SMS code, vehicles of other provinces, the checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class VehicleBindTest {
    /**
     * Owner phone of the vehicles bound in the first two tests; their codes are read for this
     * number, and any other phone is refused with a mismatch toast.
     */
    private static final String OWNER = "18600000990";

    /**
     * Resolves a string resource, so that expected toasts follow the app's own resource texts.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits for the plate types from the server; the spinner opens on 小型汽车. */
    private static Spinner plateTypes(Activity bind) {
        Spinner types = bind.findViewById(R.id.plate_type);
        // Loading is done when the spinner holds six types and shows 小型汽车 selected;
        // getSelectedItem is compared to a String, so the items are strings.
        assertTrue(Screens.waitFor(() -> types.getCount() == 6 && "小型汽车".equals(types.getSelectedItem()), 10000));
        return types;
    }

    private static void select(Spinner spinner, int position) {
        // setSelection only posts the selection change; advancing the looper makes the listener
        // run before the next step.
        spinner.setSelection(position);
        Screens.advance(10);
    }

    /** Taps 获取验证码 and waits for the code to reach the owner's phone (the fields lock). */
    private static String sendCode(Activity bind, String phone) {
        Flows.tap(bind, R.id.send_code_btn);
        // A disabled phone field is the sign that the code was sent; after that the fields stay
        // locked.
        assertTrue(Screens.waitFor(() -> !bind.findViewById(R.id.phone_num_edt).isEnabled(), 10000));
        return Screens.smsCode(phone);
    }

    private static void sendFails(Activity bind, String toast) {
        Flows.tap(bind, R.id.send_code_btn);
        Screens.awaitToast(toast);
        // Waiting for the button to be enabled again leaves the screen ready for the next
        // sendFails call to tap it.
        assertTrue(Screens.waitFor(() -> bind.findViewById(R.id.send_code_btn).isEnabled(), 10000));
    }

    /**
     * Binds another person's Shanghai vehicle through VehBindOneActivity and checks that it then
     * appears in the handling list.
     */
    @Test
    public void anothersShanghaiVehicleIsBoundWithTheOwnersSmsCode() {
        Flows.logIn(Flows.SUN);
        VehBindHome1Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), VehBindHome1Activity.class));
        home.findViewById(R.id.img1).performClick();
        VehBindOneActivity bind = Flows.awaitOpen(VehBindOneActivity.class);
        plateTypes(bind);
        // The plate is typed without the province and in lower case; the list later shows it as
        // 沪E24680.
        Flows.type(bind, R.id.plate_num_edt, "e24680");
        Flows.type(bind, R.id.engine_num_edt, "EK24680246");
        // Position 5 of the relationship spinner is chosen before the code is sent.
        select(bind.findViewById(R.id.relationship), 5);
        Flows.type(bind, R.id.phone_num_edt, OWNER);
        Flows.type(bind, R.id.input_code_edt, sendCode(bind, OWNER));
        Flows.tap(bind, R.id.confirm_btn);
        Screens.awaitToast("绑定成功");
        assertTrue(bind.isFinishing());

        VehicleillegalHandleActivity list = Screens.open(new Intent(RuntimeEnvironment.getApplication(), VehicleillegalHandleActivity.class));
        // vehicleRow waits up to 10000 ms for the row, so a non-null result shows that the new
        // binding is listed.
        assertNotNull(VehicleIllegalHandleTest.vehicleRow(list, "沪E24680"));
    }

    /**
     * Steps through the checks in the order the screen makes them, fixing one field per step so
     * that each next toast appears, then binds and tries to bind the same vehicle again.
     */
    @Test
    public void bindChecksPhonePlateTypeEngineOwnerAndCode() {
        Flows.logIn(Flows.SUN);
        Intent normal = new Intent(RuntimeEnvironment.getApplication(), VehicleBindActivity.class)
                .putExtra(BaseActivity.KEY_BUNDLE_FLAGS, VehicleBindActivity.tag_1);
        VehicleBindActivity bind = Screens.open(normal);
        Spinner types = plateTypes(bind);
        sendFails(bind, string(R.string.phone_cannot_empty));
        // Ten digits, one short of a full mobile number, so the format check fails.
        Flows.type(bind, R.id.phone_num_edt, "1860000099");
        sendFails(bind, string(R.string.phone_num_error));
        Flows.type(bind, R.id.phone_num_edt, "18600000999");
        sendFails(bind, string(R.string.plate_cannot_empty));
        Flows.type(bind, R.id.plate_num_edt, "FD35791");
        sendFails(bind, string(R.string.engine_cannot_empty));
        Flows.type(bind, R.id.engine_num_edt, "NE35791357");
        // With the default type 小型汽车 this plate is not found; selecting type 3 on the next line
        // finds it.
        sendFails(bind, "未查询到该机动车，请核对号牌号码和号牌种类");
        select(types, 3); // 小型新能源汽车
        sendFails(bind, "手机号码与该车登记的车主手机号码不一致");
        Flows.type(bind, R.id.phone_num_edt, OWNER);
        Flows.type(bind, R.id.engine_num_edt, "NE3579");
        sendFails(bind, "发动机号不正确");
        // 791357 is the last six digits of NE35791357, which the engine check accepts in place of
        // the full number.
        Flows.type(bind, R.id.engine_num_edt, "791357"); // the last six digits are enough
        String code = sendCode(bind, OWNER);
        Flows.tap(bind, R.id.confirm_btn);
        Screens.awaitToast(string(R.string.code_cannot_empty));
        // Picks a code that surely differs from the real one: 000001 if the real code is 000000,
        // otherwise 000000.
        Flows.type(bind, R.id.input_code_edt, code.equals("000000") ? "000001" : "000000");
        Flows.tap(bind, R.id.confirm_btn);
        Screens.awaitToast("验证码错误");
        Flows.type(bind, R.id.input_code_edt, code);
        Flows.tap(bind, R.id.confirm_btn);
        Screens.awaitToast(string(R.string.bind_vehicle_success));
        assertTrue(bind.isFinishing());

        // The same intent with the same data must now be refused before any code is sent, because
        // the vehicle is already bound to this user.
        VehicleBindActivity again = Screens.open(normal);
        select(plateTypes(again), 3);
        Flows.type(again, R.id.plate_num_edt, "FD35791");
        Flows.type(again, R.id.engine_num_edt, "791357");
        Flows.type(again, R.id.phone_num_edt, OWNER);
        sendFails(again, "您已绑定该车辆");
    }

    /**
     * Covers both other-province paths: another person's vehicle with the owner's SMS code, and
     * one's own vehicle read from a photographed driving licence and then applied for.
     */
    @Test
    public void vehiclesOfOtherProvinces() throws Exception {
        Flows.logIn(Flows.SUN);
        VehBindHome2Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), VehBindHome2Activity.class));

        // another person's: the owner's phone gets the code
        home.findViewById(R.id.img2).performClick();
        VehBindThreeActivity other = Flows.awaitOpen(VehBindThreeActivity.class);
        Flows.type(other, R.id.plate_num_edt, "E88888");
        Flows.type(other, R.id.engine_num_edt, "SZ88888888");
        Flows.type(other, R.id.phone_num_edt, "18600000991");
        Flows.type(other, R.id.input_code_edt, sendCode(other, "18600000991"));
        Flows.tap(other, R.id.confirm_btn);
        Screens.awaitToast("绑定成功");

        // one's own: the photo of the driving licence is read, checked and the binding applied for
        home.findViewById(R.id.img1).performClick();
        // A confirm dialog comes before the camera intent is started.
        Flows.tapInDialog(R.id.widget_common_dialog_confirm);
        Intent camera = Screens.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT is the URI where the app expects the photo; the test writes to it in place
        // of a camera app.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        takeLicencePhoto(photo, "{\"hphm\":\"浙B2R468\",\"cllx\":\"小型轿车\",\"syr\":\"孙七\",\"zs\":\"浙江省杭州市示例路1号\","
                + "\"ppxh\":\"吉利牌MR7152\",\"syxz\":\"非营运\",\"fdjh\":\"JL2R468001\",\"clsbdh\":\"L6T7824S5KN002468\","
                + "\"zcrq\":\"2019-07-01\",\"fzrq\":\"2019-07-01\"}");
        // The result data is null because the photo travels through the output URI, not in the
        // result intent.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        VehBindTwoActivity card = Flows.awaitOpen(VehBindTwoActivity.class);
        // Plate and owner shown on the card come from the fields decoded from the QR content.
        assertEquals("浙B2R468", ((TextView) card.findViewById(R.id.plate_num)).getText().toString());
        assertEquals("孙七", ((TextView) card.findViewById(R.id.owner)).getText().toString());
        Flows.tap(card, R.id.next_btn);
        Flows.tapInDialog(R.id.widget_common_dialog_confirm);
        VehBindTwoContinueActivity more = Flows.awaitOpen(VehBindTwoContinueActivity.class);
        Flows.tap(more, R.id.bind_veh_btn);
        // Tapping bind before a plate colour is chosen gives this toast and leaves the screen
        // open.
        Screens.awaitToast(string(R.string.select_plate_color));
        GridView colours = more.findViewById(R.id.gridview);
        // A null view is enough for the grid's listener; position 0 and id 0 pick the first
        // colour.
        colours.performItemClick(null, 0, 0);
        Flows.type(more, R.id.address_edt, "徐汇区示例路88号");
        Flows.type(more, R.id.postcode_view, "200030");
        Flows.tap(more, R.id.bind_veh_btn);
        Flows.tapInDialog(R.id.widget_common_dialog_confirm);
        // The binding is only applied for here, so success is the submitted toast plus the screen
        // finishing.
        Screens.awaitToast("绑定申请已提交，请等待审核");
        assertTrue(more.isFinishing());
    }

    /** What a camera app does: writes the photo (a licence with its machine-readable code) to the output the app gave it. */
    private static void takeLicencePhoto(Uri output, String content) throws Exception {
        // The UTF-8 hint keeps the Chinese field values intact in the 480 by 480 code.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 480, 480,
                java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int[] pixels = new int[480 * 480];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are row-major: x is i % 480 and y is i / 480, so i = 481 maps to module (1,
            // 1).
            pixels[i] = matrix.get(i % 480, i / 480) ? Color.BLACK : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 480, 480, Bitmap.Config.ARGB_8888);
        // Try-with-resources closes the stream, so the JPEG is fully written before the app reads
        // the URI.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }
}
