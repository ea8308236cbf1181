/*
 * Checks consumer search after MRDs 1001 and 1002 are downloaded: filtering by MR key, by meter
 * number and by KNO, the "From Last Served Record" status, and the warning shown when no bill
 * round is open. The search helper opens the form by an explicit intent, fills the text fields,
 * picks spinner items by label prefix and opens the result screen the search starts. The listed
 * helper reads the KNOs back out of the result table and handles the single-hit dialog. In the
 * first test the order of steps matters, because the KNO search that opens billing is what later
 * makes "From Last Served Record" lead to that consumer.
 */
package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Consumer search over the downloaded MRDs: by KNO, meter number, MR key/route and last served record. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerSearchActivityTest {
	@Rule
	public final TestRule app = AppRun.eachTest();

	/** Opens the search form as the drawer does, fills it, presses Search and opens the result screen. */
	private static ConsumerSearchResultActivity search(String kno, String mrKey, String mtrNum, String status) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsumerSearchActivity.class);
		ConsumerSearchActivity form = AppRun.open(intent, ConsumerSearchActivity.class);
		((EditText) form.findViewById(R.id.consumer_search_kno)).setText(kno);
		((EditText) form.findViewById(R.id.consumer_search_mtr_num)).setText(mtrNum);
		select(form.findViewById(R.id.consumer_search_mrkey), mrKey);
		select(form.findViewById(R.id.consumer_search_BillingStatus), status);
		form.findViewById(R.id.consumer_search_searchbtn).performClick();
		return AppRun.open(AppRun.nextStarted(form), ConsumerSearchResultActivity.class);
	}

	private static void select(Spinner spinner, String label) {
		// Each item whose text starts with the label is selected in turn, so the last match wins;
		// a label that matches nothing leaves the spinner where it was.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().startsWith(label)) spinner.setSelection(i);
		}
	}

	/** The KNOs the result screen lists (a single hit is listed after its dialog's list choice). */
	private static String listed(ConsumerSearchResultActivity list) {
		TableLayout table = list.findViewById(R.id.tableLayoutForSearchResult);
		// An empty table means the screen asked the single-hit question instead of listing. The
		// negative answer makes it list the one row, and idling the main looper lets the table
		// fill before it is read.
		if (table.getChildCount() == 0) {
			AppRun.waitForDialog("Only one record").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		StringBuilder knos = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			View cell = table.getChildAt(i) instanceof TableRow ? ((TableRow) table.getChildAt(i)).getChildAt(0) : null;
			String text = cell instanceof TextView ? ((TextView) cell).getText().toString() : "";
			// Takes the text between the first ": " and the first newline of a row's first cell,
			// so a cell reading "X: 1000000001\n..." adds "1000000001;". Cells without a newline
			// add nothing.
			if (text.contains("\n")) knos.append(text, text.indexOf(": ") + 2, text.indexOf('\n')).append(';');
		}
		return knos.toString();
	}

	@Test
	public void searchesByKnoMeterRouteAndLastServed() {
		MrdDownloadActivity mrd = MrdDownloadActivityTest.mrdScreen();
		MrdDownloadActivityTest.press(mrd, R.id.mrd_download_btn_mrd_downld, "1001,1002", "downloaded Successfully");
		// MR key 1001 alone lists two KNOs; adding meter number MTR0001 narrows the list to one.
		assertEquals("1000000001;1000000002;", listed(search("", "1001", "", "NEW")));
		assertEquals("1000000001;", listed(search("", "1001", "MTR0001", "NEW")));
		// A KNO's single hit opens billing, which keeps it as the last served consumer of its MRD.
		ConsumerSearchResultActivity list = search("1000000002", "Please Select", "", "NEW");
		// The positive answer to the single-hit dialog skips the list and starts billing for that
		// KNO.
		AppRun.waitForDialog("Only one record").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent gen = AppRun.nextStarted(list);
		assertEquals("1000000002", gen.getStringExtra("KNO"));
		AppRun.open(gen, BillGenActivity.class);
		// The same MR key searched from the last served record starts BillGenActivity directly, at
		// 1000000002, the consumer opened just above.
		Intent billing = AppRun.nextStarted(search("", "1001", "", "From Last Served Record"));
		assertEquals(BillGenActivity.class.getName(), billing.getComponent().getClassName());
		assertEquals("1000000002", billing.getStringExtra("KNO"));
	}

	@Test
	public void warnsWhenNoBillRoundIsOpen() throws Exception {
		HomeActivity home = AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
		DbTransactionManager db = new DbTransactionManager(home);
		db.open();
		// Blanking both open-round settings is what makes the search form act as if no MRD were
		// downloaded.
		db.insertConfigDetails("OPEN_BILL_ROUND", "");
		db.insertConfigDetails("OPEN_BILL_ROUND_BULK", "");
		ConsumerSearchActivity form = AppRun.open(AppRun.drawer(home, 1), ConsumerSearchActivity.class);
		AppRun.waitForDialog("No MRDs are downloaded").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's positive button sends the reader on to MRD download.
		assertEquals(MrdDownloadActivity.class.getName(), AppRun.nextStarted(form).getComponent().getClassName());
	}
}
