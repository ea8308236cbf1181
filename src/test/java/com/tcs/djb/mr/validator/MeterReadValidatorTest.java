/*
 * Runs BillingDetails.validate and validateHiLow under Robolectric against a consumer and bill
 * built to pass. Each case then alters one field and checks which exception class comes back. The
 * reading setup rebuilds that baseline before every test, including a temporary image file and the
 * read-type lookup from DbTransactionManager. Dates are made relative to today, so the current
 * read always falls 30 days after the previous actual read.
 */
package com.tcs.djb.mr.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.BusinessValidationException;
import com.tcs.djb.mr.exception.InvalidInputException;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.ConsumerDetails;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reading checks that BillGenActivity runs through BillingDetails before a bill is made. */
@RunWith(RobolectricTestRunner.class)
public class MeterReadValidatorTest {
    /**
     * The L makes the product a long, so fromToday * DAY in day() does not overflow: 31 days is
     * about 2.68 billion ms, more than an int holds.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Context context;
    private ConsumerDetails consumer;
    private BillingDetails bill;

    private static String day(int fromToday) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + fromToday * DAY));
    }

    /** A regular read of 30 units in 30 days, set up as BillGenActivity sets it. */
    @Before
    public void reading() throws Exception {
        context = RuntimeEnvironment.getApplication();
        consumer = new ConsumerDetails();
        consumer.setType("METERED");
        consumer.setCategory("CAT I");
        consumer.setRtSeqNo("1");
        consumer.setPrevMtrRdStat("OK");
        consumer.setPrevMtrRdDt(day(-30));
        consumer.setPrevActualMtrRdDt(day(-30));
        consumer.setPrevActualMtrRd("1200");
        consumer.setPrevAvgCons("20");
        bill = new BillingDetails();
        bill.setKno("1000000001");
        bill.setBillRnd("202412");
        bill.setConsumerStatus("60");
        bill.setMtrRdDt(day(0));
        bill.setMtrRdRem("OK");
        bill.setMtrRd("1230");
        bill.setNoOfFlr("1");
        File image = File.createTempFile("read", ".bmp");
        Files.write(image.toPath(), new byte[] {66, 77});
        bill.setFile(image);
        bill.setMeterReadTypeLookUp(new DbTransactionManager(context).getMeterReadTypeLookUp());
        bill.setMeterReadTypeCodeList("OK,MLOC,STP,MTTM,UNMT,CUT,NOWC,NUW,ADF,DUST");
        bill.setOpenBillRoundList("202412");
    }

    /**
     * validate gets null as its first argument. The exact class is compared, so a subclass of the
     * expected exception fails the test. fail's AssertionError is not a RuntimeException, so it
     * escapes the catch.
     */
    private void rejects(Class<? extends RuntimeException> expected) {
        try {
            bill.validate(null, consumer);
            fail("accepted " + bill);
        } catch (RuntimeException e) {
            assertEquals(expected, e.getClass());
        }
    }

    @Test
    public void readType() {
        // The unchanged baseline must pass before any field is altered.
        bill.validate(null, consumer);
        bill.setMtrRdRem("XYZ");
        rejects(InvalidInputException.class);
        bill.setMtrRdRem("OK");
        consumer.setPrevMtrRdStat("STP"); // average read before: a meter replacement, not a regular read
        rejects(BusinessValidationException.class);
    }

    @Test
    public void openBillRound() {
        // Only 202412 is in the open bill round list.
        bill.setBillRnd("202411");
        rejects(InvalidInputException.class);
    }

    @Test
    public void readDates() {
        // A read dated tomorrow is rejected as bad input.
        bill.setMtrRdDt(day(1));
        rejects(InvalidInputException.class);
        // Dated 31 days back, one day before the previous read, the read fails as a business rule
        // instead.
        bill.setMtrRdDt(day(-31));
        rejects(BusinessValidationException.class);
    }

    @Test
    public void highLow() {
        consumer.setHiLowConfig("x=2;y=1;z=50");
        // The baseline of 30 units over 30 days gives no warning, which shows as an empty string.
        assertEquals("", bill.validateHiLow(consumer, bill, context));
        bill.setMtrRd("2700"); // 50 a day against 20
        // 2700 - 1200 = 1500 units over 30 days.
        assertTrue(bill.validateHiLow(consumer, bill, context).contains("higher than 50.0%"));
    }
}
