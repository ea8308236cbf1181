package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;


import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.util.CommonUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Entering a reading and generating the bill, reached from login through MRD download and search. */
@RunWith(RobolectricTestRunner.class)
public class BillGenActivityTest {
    static final String ROUND = "202412", KNO1 = "1000000001", KNO2 = "1000000002";

    @Rule
    public final TestRule app = AppRun.eachTest();

    /** Logs in, downloads MRD 1001 (drawer, MRD download), starts billing from the download's dialog and searches. */
    static ConsumerSearchResultActivity search() {
        MrdDownloadActivity mrd = MrdDownloadActivityTest.mrdScreen();
        MrdDownloadActivityTest.press(mrd, R.id.mrd_download_btn_mrd_downld, "1001", "downloaded Successfully")
                .getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ConsumerSearchActivity search = AppRun.open(AppRun.nextStarted(mrd), ConsumerSearchActivity.class);
        ((Spinner) search.findViewById(R.id.consumer_search_BillingStatus)).setSelection(1); // All
        search.findViewById(R.id.consumer_search_searchbtn).performClick();
        return AppRun.open(AppRun.nextStarted(search), ConsumerSearchResultActivity.class);
    }

    /** Follows the link of a result row (the consumers in route order). */
    static <T extends Activity> T openRow(ConsumerSearchResultActivity result, int row, Class<T> cls) {
        result.findViewById(row).performClick();
        return AppRun.open(AppRun.nextStarted(result), cls);
    }

    /** Back (confirmed) to the search, which searches again at once. */
    static ConsumerSearchResultActivity back(Activity screen) {
        screen.onBackPressed();
        AppRun.waitForDialog("?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ConsumerSearchActivity search = AppRun.open(AppRun.nextStarted(screen), ConsumerSearchActivity.class);
        return AppRun.open(AppRun.nextStarted(search), ConsumerSearchResultActivity.class);
    }

    /** Taps a drawer item of the screen, confirms the change of screen, and opens the screen. */
    static <T extends Activity> T drawer(Activity screen, int position, Class<T> cls) {
        AppRun.tapDrawerItem(screen, position);
        AppRun.waitForDialog("?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return AppRun.open(AppRun.nextStarted(screen), cls);
    }

    /** Types a reading (remark OK, dated today) with the meter photo where CamActivity leaves it, and saves. */
    static void save(BillGenActivity gen, String kno, String read) throws Exception {
        File photo = new File(CommonUtil.getImageDir(gen) + kno + ROUND + ".bmp");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "bmp", photo);
        ((Spinner) gen.findViewById(R.id.bill_gen_sp_conn_status)).setSelection(1);
        ((Spinner) gen.findViewById(R.id.bill_gen_sp_mtr_rd_rem)).setSelection(1);
        ((EditText) gen.findViewById(R.id.bill_gen_et_mtr_rd_dt)).setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        ((EditText) gen.findViewById(R.id.bill_gen_et_mtr_rd)).setText(read);
        ((EditText) gen.findViewById(R.id.bill_gen_et_avg_con)).setText("20");
        ((EditText) gen.findViewById(R.id.bill_gen_et_no_of_flr)).setText("1");
        gen.findViewById(R.id.bill_gen_btn_save).performClick();
    }

    /** Bills the consumer of a result row and returns the bill screen that opens. */
    static BillDetailsActivity bill(ConsumerSearchResultActivity result, int row, String kno, String read) throws Exception {
        BillGenActivity gen = openRow(result, row, BillGenActivity.class);
        save(gen, kno, read);
        return AppRun.open(AppRun.nextStarted(gen), BillDetailsActivity.class);
    }

    static DbTransactionManager db(Context context) throws Exception {
        DbTransactionManager db = new DbTransactionManager(context);
        db.open();
        return db;
    }

    @Test
    public void readingIsCheckedThenSavedAndBilled() throws Exception {
        BillGenActivity gen = openRow(search(), 0, BillGenActivity.class);
        save(gen, KNO1, "");
        AppRun.waitForDialog("Meter Read is Mandatory");
        DbTransactionManager db = db(gen);
        assertNull(db.getBillingDetails(KNO1, ROUND));
        save(gen, KNO1, "99999"); // far above the downloaded hi-low limits: asks first
        AppRun.waitForDialog("Please recheck").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(db.getBillingDetails(KNO1, ROUND));

        save(gen, KNO1, "1210");
        AppRun.open(AppRun.nextStarted(gen), BillDetailsActivity.class);
        assertEquals("BILLED", db.getBillingDetails(KNO1, ROUND).getStatus());
        assertEquals(16, db.fetchBillDetails(KNO1, ROUND).getRowDetailsList().size());
        assertNull("image uploaded", db.getBillingDetailsListForImageSync());
    }
}
