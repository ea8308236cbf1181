/*
 * Checks the image upload that the home screen schedules after login. Three billing rows marked
 * ready for image sync are stored, and meter image files are written for two of them. The next
 * scheduled alarm is then fired by hand. The alarm must start the upload service, which the test
 * builds and runs itself. Afterwards only the row without an image is still pending, and the zip
 * for an uploaded consumer is gone from the upload folder.
 */
package com.tcs.djb.mr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.activity.HomeActivity;
import com.tcs.djb.mr.async.AutoImageUploadService;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.util.CommonUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The auto image upload that the home screen schedules, from the alarm to the image sync flag. */
@RunWith(RobolectricTestRunner.class)
public class AutoImageUploadSchedulerTest {
    @Rule
    public final TestRule app = AppRun.eachTest();


    @Test
    public void alarmUploadsReadyImagesAndSkipsAMissingOne() throws Exception {
        HomeActivity home = AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        Application app = home.getApplication();
        DbTransactionManager db = new DbTransactionManager(app);
        db.open();
        // Two read consumers with their meter images, and a third whose image is missing.
        for (String kno : new String[] {"1000000001", "1000000002", "1000000003"}) {
            BillingDetails b = new BillingDetails();
            b.setKno(kno);
            b.setBillRnd("202412");
            b.setImageReadyToSync("Y");
            b.setImgReadType("NORMAL");
            db.insertIntoBillingDetail(b);
            if (!kno.endsWith("3")) {
                new File(CommonUtil.getImageDir(app)).mkdirs();
                // Each image is named by its K number followed by the bill round; for example,
                // 1000000001 and 202412 give 1000000001202412.bmp.
                Files.write(new File(CommonUtil.getImageDir(app), kno + "202412.bmp").toPath(), new byte[] {66, 77, 1});
            }
        }
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sending the pending intent of the next scheduled alarm stands for the alarm going off,
        // without waiting for its trigger time.
        shadowOf(am).getNextScheduledAlarm().operation.send();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since a local variable
        // captured by a lambda must be effectively final.
        AppRun.waitFor("the service started", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(AutoImageUploadService.class.getName(), started[0].getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given one start command.
        Robolectric.buildService(AutoImageUploadService.class, started[0]).create().startCommand(0, 1);

        // Waits until a single row is left in the sync list, meaning two of the three rows were
        // uploaded.
        AppRun.waitFor("two images synced", () -> {
            List<BillingDetails> left = db.getBillingDetailsListForImageSync();
            return left != null && left.size() == 1;
        });
        assertEquals("1000000003", db.getBillingDetailsListForImageSync().get(0).getKno());
        // Once the zip built for the first consumer has been sent, it must not be left on storage.
        assertFalse(new File(CommonUtil.getStorageDirectory(app), "djb/upload/images.1000000001_NORMAL.zip").exists());
    }
}
