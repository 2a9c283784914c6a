/*
 * Checks the avatar upload screen for both sources of a picture, the gallery and the camera. Each
 * path starts an activity for a result, feeds that result back through the Robolectric shadow, and
 * then answers the system crop request with a fixed 300 x 300 bitmap. The gallery test then
 * confirms that the stored avatar key is set and that the user centre shows the new colour. The
 * camera test only checks that the upload succeeds.
 */
package com.fentalix.shtp.activity.my;

import static com.fentalix.shtp.activity.main.UserCentreSupport.PASSWORD;
import static com.fentalix.shtp.activity.main.UserCentreSupport.logIn;
import static com.fentalix.shtp.activity.main.UserCentreSupport.open;
import static com.fentalix.shtp.activity.main.UserCentreSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.main.UserCenterActivity;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.util.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** A new avatar from the gallery or the camera, cropped by the system, uploaded. */
@RunWith(RobolectricTestRunner.class)
public class UploadHeadTest {

    /**
     * A plain 600 x 400 bitmap of one colour, large enough that the screen has to crop it.
     */
    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Answers the crop the screen asks the system for with a 300 x 300 cut of the colour. */
    private static void crop(UploadHeadActivity upload, int color) {
        // The crop is the next activity started for a result, so this must run right after the
        // pick or capture result is delivered.
        ShadowActivity.IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(300, crop.intent.getIntExtra("outputX", 0));
        Bitmap cut = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cut.eraseColor(color);
        // The cut is returned inline under "data", as a crop intent without an output file returns
        // it.
        shadowOf(upload).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cut));
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndShownInTheUserCentre() throws Exception {
        Intent home = logIn("15700000001", PASSWORD);
        UserCenterActivity centre = Screens.open(new Intent(home).setClassName(home.getComponent().getPackageName(),
                UserCenterActivity.class.getName()));
        centre.findViewById(R.id.my_head_img).performClick();
        UploadHeadActivity upload = open(UploadHeadActivity.class);
        // Tapping upload before any picture is chosen must only warn, not send anything.
        upload.findViewById(R.id.tab_right_text).performClick();
        waitToast("请先选择图片");

        // The picked image is a real PNG file in the cache dir, so the screen can open it from the
        // file Uri it receives.
        File file = new File(upload.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(Color.rgb(200, 40, 40)).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        upload.findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The document picker's reply carries only the Uri, which the screen turns into the crop
        // request checked next.
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        crop(upload, Color.rgb(200, 40, 40));

        upload.findViewById(R.id.tab_right_text).performClick();
        waitToast("头像上传成功");
        assertTrue(upload.isFinishing());
        assertFalse(SharedPrefUtil.getString(AppKeyMgr.getUserHeadImgKey(), "").isEmpty());
        Bitmap shown = ((BitmapDrawable) ((ImageView) centre.findViewById(R.id.my_head_img)).getDrawable()).getBitmap();
        // The OR with 0xFF000000 forces full alpha, so the check compares only the RGB channels of
        // the centre pixel with the picked colour.
        assertEquals(Color.rgb(200, 40, 40), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) | 0xFF000000);
    }

    @Test
    public void cameraPhotoGoesThroughTheCropToo() throws Exception {
        Intent home = logIn("15700000001", PASSWORD);
        UploadHeadActivity upload = Screens.open(new Intent(home).setClassName(home.getComponent().getPackageName(),
                UploadHeadActivity.class.getName()));
        upload.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture intent must carry an output Uri, because the camera reply below has no data
        // and the screen has to read the photo from that Uri.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        try (OutputStream out = upload.getContentResolver().openOutputStream(output)) {
            picture(Color.rgb(30, 120, 220)).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A null data intent matches a camera that wrote its photo to EXTRA_OUTPUT and returned
        // nothing inline.
        shadowOf(upload).receiveResult(shot.intent, Activity.RESULT_OK, null);
        crop(upload, Color.rgb(30, 120, 220));
        upload.findViewById(R.id.tab_right_text).performClick();
        waitToast("头像上传成功");
    }
}
