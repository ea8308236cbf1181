/*
 * Checks two things the reader's home screen does. The first test downloads MR keys 1001 and 1002
 * and leaves through the negative button of the success dialog, which starts Home. It then joins
 * the first cell of each dashboard row with "|" and compares the whole string. The second test
 * logs in and reads the alarm Home registers: a repeating five-minute alarm whose intent targets
 * AutoImageUploadScheduler with AUTO_IMAGE_UPLOAD set to ON.
 */
package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The reader's home screen: drawer, billing summary and the auto image upload it schedules. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Rule
	public final TestRule app = AppRun.eachTest();

	@Test
	public void drawerReachesMrdDownloadAndHomeSummarisesTheDownload() {
		MrdDownloadActivity mrd = MrdDownloadActivityTest.mrdScreen();
		MrdDownloadActivityTest.press(mrd, R.id.mrd_download_btn_mrd_downld, "1001,1002", "downloaded Successfully")
				.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		HomeActivity home = AppRun.open(AppRun.nextStarted(mrd), HomeActivity.class);
		TableLayout table = home.findViewById(R.id.home_tl_dashboard);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			// Only cell 0 of each row is read; the trailing "|" after each row is part of the
			// expected string.
			rows.append(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(0)).getText()).append('|');
		}
		// The counts match the download: key 1001 has two unserved consumers and key 1002 has one,
		// listed in key order.
		assertEquals("MR Key : 1001\nStatus : UN-SERVED   : 2|MR Key : 1002\nStatus : UN-SERVED   : 1|", rows.toString());
	}

	@Test
	public void homeSchedulesTheAutoImageUpload() {
		HomeActivity home = AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
		AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// 300 seconds times 1000 gives the interval in milliseconds, so the alarm repeats every
		// five minutes.
		assertEquals(300 * 1000L, alarm.getIntervalMs());
		// getSavedIntent returns the intent held by the PendingIntent, so its target and extras
		// can be checked.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AutoImageUploadScheduler.class.getName(), fired.getComponent().getClassName());
		assertEquals("ON", fired.getStringExtra("AUTO_IMAGE_UPLOAD"));
	}
}
