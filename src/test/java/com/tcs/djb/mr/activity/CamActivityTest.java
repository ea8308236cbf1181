/*
 * Drives the admin's camera check end to end: the admin home screen starts CamActivity, which in
 * turn fires an image-capture intent, and the test stands in for the camera app by writing a JPEG
 * where CamActivity looks for it and delivering the result. Each test is bracketed by AppRun.start
 * and AppRun.stop, with camera and storage permissions granted before any screen opens. The single
 * test runs the flow twice from the same home screen, once answered with RESULT_OK and once with
 * RESULT_CANCELED, and checks the toast the home screen shows for each.
 */
package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The admin's camera test: the camera app's photo is cropped, saved to the asked file and returned. */
@RunWith(RobolectricTestRunner.class)
public class CamActivityTest {
    @Before
    public void start() throws Exception {
        AppRun.start();
        // The permissions are granted on the shadow application, so every screen sees them as
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() throws Exception {
        AppRun.stop();
    }

    @Test
    public void takesCropsAndReturnsThePhoto() throws Exception {
        AdminHomeActivity home = AdminHomeActivityTest.admin();
        home.findViewById(R.id.btn_test_cam).performClick();
        // The intent that started CamActivity is kept because the home screen's result callback
        // has to be handed that same request later.
        Intent test = AppRun.nextStarted(home);
        CamActivity cam = AppRun.open(test, CamActivity.class);
        Intent capture = AppRun.nextStarted(cam);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // what the camera app does: write the photo to the file behind EXTRA_OUTPUT, answer RESULT_OK
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The photo must already exist at camcrop/temp_photo.jpg under the app's storage directory
        // when the result arrives, since the result carries no data intent.
        try (FileOutputStream out = new FileOutputStream(new File(AppContext.getStorageDirectory(), "camcrop/temp_photo.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK arrives with a null intent, so CamActivity can only find the capture through
        // the file written above.
        shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, null);
        cam.findViewById(R.id.doneCrop).performClick();
        cam.findViewById(R.id.btnReturn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        // After the crop and return, a non-empty CamCheckOk.bmp in djb/mtr_images shows that the
        // cropped image was saved to the requested file.
        assertTrue(new File(AppContext.getStorageDirectory(), "djb/mtr_images/CamCheckOk.bmp").length() > 0);
        // Robolectric does not pass a finished activity's result back on its own, so CamActivity's
        // result code and intent are handed to the home screen by hand.
        shadowOf(home).receiveResult(test, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        assertEquals(home.getString(R.string.msg_test_cam_success), ShadowToast.getTextOfLatestToast());

        // the camera app cancelled: the test fails
        home.findViewById(R.id.btn_test_cam).performClick();
        test = AppRun.nextStarted(home);
        cam = AppRun.open(test, CamActivity.class);
        // No photo is written in this pass; the cancel is answered straight to the capture intent
        // CamActivity has just started.
        shadowOf(cam).receiveResult(AppRun.nextStarted(cam), Activity.RESULT_CANCELED, null);
        shadowOf(home).receiveResult(test, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        assertEquals(home.getString(R.string.msg_test_cam_fail), ShadowToast.getTextOfLatestToast());
    }
}
