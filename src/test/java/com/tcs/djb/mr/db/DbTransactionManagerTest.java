/*
 * Tests the SQLite helper directly, with no activity involved. It covers consumer search over
 * stored consumers and one saved reading, the key-value config store including overwriting a key,
 * and a user's list of fingerprints. Singletons are reset before the database is opened and again
 * after each test.
 */
package com.tcs.djb.mr.db;

import com.tcs.djb.mr.AppRun;
import static org.junit.Assert.assertEquals;

import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.ConsumerDetail;
import com.tcs.djb.mr.model.ConsumerDetails;
import com.tcs.djb.mr.model.PreviousMeterReadDetails;
import com.tcs.djb.mr.model.SearchDetails;
import com.tcs.djb.mr.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The consumer search and the config store on the app's own SQLite schema (mr.db). */
@RunWith(RobolectricTestRunner.class)
public class DbTransactionManagerTest {
    private DbTransactionManager db;

    @Before
    public void open() throws Exception {
        AppRun.freshSingletons();
        db = new DbTransactionManager(RuntimeEnvironment.getApplication());
        db.open();
    }

    @After
    public void close() throws Exception {
        // Resetting again after each test keeps this class's rows away from tests that run later.
        AppRun.freshSingletons();
    }


    /**
     * Builds a search for bill round 202412 with the unused filters left null, ordered by route
     * sequence and capped at 10 rows. It returns the K numbers in result order.
     */
    private List<String> search(String mrKey, String kno, String mtrNum, String name, String recStatus) {
        SearchDetails s = new SearchDetails();
        s.setBillRnd("202412");
        s.setMrKey(mrKey);
        s.setKno(kno);
        s.setMtrNum(mtrNum);
        s.setName(name);
        s.setRecStatus(recStatus);
        s.setOrderBy("route_sequence_number");
        s.setMaxLimitForRows(10);
        List<String> knos = new ArrayList<>();
        for (ConsumerDetails c : db.searchConsumer(s)) knos.add(c.getKno());
        return knos;
    }

    @Test
    public void consumerSearch() {
        // Three consumers of two MRDs as a download stores them; routes 10 and 9 sort as numbers.
        String[][] rows = {{"1000000001", "1001", "MTR0001", "Asha Rao", "10"},
                {"1000000002", "1001", "MTR0002", "Ravi D'Souza", "9"}, {"1000000003", "1002", "MTR0003", "Meena Shah", "1"}};
        // The second insert argument counts up from 1 with the row index.
        for (int i = 0; i < rows.length; i++) {
            ConsumerDetail c = new ConsumerDetail();
            c.setKno(rows[i][0]);
            c.setBillRound("202412");
            c.setMrkey(rows[i][1]);
            c.setMeterNumber(rows[i][2]);
            c.setName(rows[i][3]);
            c.setRouteSequenceNumber(rows[i][4]);
            c.setPreviousMeterReadDetails(new PreviousMeterReadDetails());
            db.insertConsumerDetails(c, i + 1);
        }
        // Only the first consumer gets a billing row, with status SAVED; the other two have none.
        BillingDetails read = new BillingDetails();
        read.setKno("1000000001");
        read.setBillRnd("202412");
        read.setStatus("SAVED");
        db.insertIntoBillingDetail(read);

        // Route 9 comes before route 10, which a text sort would reverse, so the ordering is
        // numeric. The consumer of MRD 1002 is excluded.
        assertEquals("[1000000002, 1000000001]", search("1001", null, null, null, null).toString());
        assertEquals("[1000000003]", search(null, "1000000003", null, null, null).toString());
        assertEquals("[1000000002]", search(null, null, "MTR0002", null, null).toString());
        // A partial lowercase name containing an apostrophe still matches. So the name filter
        // ignores case, and the quote does not break the query.
        assertEquals("[1000000002]", search(null, null, null, "d'sou", null).toString());
        assertEquals("[1000000001]", search("1001", null, null, null, "SAVED").toString());
        // NEW matches the consumer that has no billing row, so a consumer with no reading counts
        // as NEW.
        assertEquals("[1000000002]", search("1001", null, null, null, "NEW").toString());
        // Filters combine: this K number belongs to MRD 1001, so nothing matches under MRD 1002.
        assertEquals("[]", search("1002", "1000000001", null, null, null).toString());
    }

    @Test
    public void configRoundTrip() {
        db.insertConfigDetails("OPEN_BILL_ROUND", "202411");
        db.insertConfigDetails("SESSION_TIME_OUT", "30");
        // The second insert for the same key replaces its value, which is why only two entries are
        // counted below.
        db.insertConfigDetails("OPEN_BILL_ROUND", "202412");
        assertEquals("202412", db.getConfigDetails("OPEN_BILL_ROUND"));
        assertEquals(2, db.getConfigDetails().size());
        // populate loads the stored entries into AppConfig, whose getConfig then returns the
        // value.
        AppConfig.populate(RuntimeEnvironment.getApplication(), db);
        assertEquals("30", AppConfig.getConfig("SESSION_TIME_OUT"));
    }

    @Test
    public void aUsersFingersReadBackAsStored() {
        User user = new User();
        user.setId("MR002");
        user.setKey("k");
        user.setFp(Arrays.asList("4D52303031", "4D52303032"));
        db.insertUserDetails(user);
        // The fingerprint list reads back equal, in the same order.
        assertEquals(user.getFp(), db.getUserDetails("MR002").getFp());
    }
}
