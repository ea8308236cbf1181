/*
 * Tests MRD download and reset through helpers that other screens' tests also call. mrdScreen()
 * logs in and opens the download screen, and press() types the keys and clicks a button. shown()
 * polls the recorded dialogs for one whose "title: message" contains a text, so a later dialog
 * covering it doesn't hide it. stored() reads each MR key's demand count from the database as
 * "key=count;". The tests check a two-key download with its acknowledgement, a refused repeat, a
 * refused untagged key after a good one, and a reset that deletes one key's consumers.
 */
package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;


import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.MrdDetails;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** MRD download and reset, reached from Home's drawer after an online login. */
@RunWith(RobolectricTestRunner.class)
public class MrdDownloadActivityTest {
	@Rule
	public final TestRule app = AppRun.eachTest();

	/** Waits until a dialog holding the text has been shown (later ones may cover it). */
	static AlertDialog shown(String text) {
		// A one-slot array lets the polling lambda hand back the dialog it found.
		AlertDialog[] found = new AlertDialog[1];
		AppRun.waitFor("a dialog with \"" + text + "\"", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Title and message are joined with ": ", so the text can match either of them or
				// span both.
				if (d instanceof AlertDialog && (shadowOf((AlertDialog) d).getTitle() + ": " + shadowOf((AlertDialog) d).getMessage()).contains(text)) {
					found[0] = (AlertDialog) d;
					return true;
				}
			}
			return false;
		});
		// Set by the poll that returned true.
		return found[0];
	}

	/** Logs the reader in and opens MRD download through Home's drawer (item 2). */
	static MrdDownloadActivity mrdScreen() {
		HomeActivity home = AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
		return AppRun.open(AppRun.drawer(home, 2), MrdDownloadActivity.class);
	}

	/** Types the keys, presses the button and waits for the dialog with the text. */
	static AlertDialog press(MrdDownloadActivity mrd, int button, String keys, String expect) {
		((EditText) mrd.findViewById(R.id.mrd_download_et_mrkey)).setText(keys);
		mrd.findViewById(button).performClick();
		return shown(expect);
	}

	/** Consumers stored per MR key, as "key=count;". */
	static String stored(MrdDownloadActivity mrd) throws Exception {
		DbTransactionManager db = new DbTransactionManager(mrd);
		db.open();
		StringBuilder out = new StringBuilder();
		// Keys appear in the order the database returns them, and the tests expect 1001 before
		// 1002.
		for (MrdDetails m : db.getMrdDetailsList(null)) out.append(m.getMrdCd()).append('=').append(m.getNoOfDmnd()).append(';');
		return out.toString();
	}

	@Test
	public void downloadsTwoMrdsAcknowledgesAndRefusesThemAgain() throws Exception {
		MrdDownloadActivity mrd = mrdScreen();
		press(mrd, R.id.mrd_download_btn_mrd_downld, "1001,1002", "downloaded Successfully");
		// Key 1001 holds two consumers and key 1002 holds one.
		assertEquals("1001=2;1002=1;", stored(mrd));
		// The acknowledgement shows only in the log, so the test waits for "2 MRD(s)
		// acknowledged", which covers both keys.
		AppRun.waitFor("the acknowledgement", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("2 MRD(s) acknowledged")));
		// A key that is already downloaded is refused on a second try.
		press(mrd, R.id.mrd_download_btn_mrd_downld, "1002", "already downloaded");
	}

	@Test
	public void refusedDownloadAfterAGoodOneShowsTheRefusal() throws Exception {
		MrdDownloadActivity mrd = mrdScreen();
		press(mrd, R.id.mrd_download_btn_mrd_downld, "1001", "downloaded Successfully");
		// Key 9999 isn't tagged to reader MR001, and the refusal still shows after a successful
		// download on the same screen.
		press(mrd, R.id.mrd_download_btn_mrd_downld, "9999", "MR key 9999 is not tagged to MR001");
	}

	@Test
	public void resetDeletesTheConsumersOfTheKey() throws Exception {
		MrdDownloadActivity mrd = mrdScreen();
		press(mrd, R.id.mrd_download_btn_mrd_downld, "1001,1002", "downloaded Successfully");
		// Reset asks for confirmation first, and its positive button deletes the consumers.
		press(mrd, R.id.mrd_download_btn_mrd_reset, "1001", "delete the downloaded").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The two consumers of key 1001 are deleted, which leaves only 1002's one consumer.
		shown("Deleted 2");
		assertEquals("1002=1;", stored(mrd));
	}
}
