package com.tcs.djb.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** The key generator's job: each key is the MD5 of its parts joined with the ddMMMyyyy date. */
public class AuthGeneratorTest {
    private final Auth auth = new AuthGenerator();

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void keysAreMd5OfPartsAndDate() throws Exception {
        String date = new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH).format(new Date()).toUpperCase();
        assertEquals(date, auth.getDjbDateFormat());
        assertEquals(md5("upab" + date + "mvs"), auth.getKeyForBillGeneration("u", "p", "a", "b", "m", "s", "v"));
        assertEquals(md5(md5("jik") + "ij" + date + "mrdk"), auth.getKeyForMRDDownload("j", "i", "k", "mrd"));
        assertEquals(md5(md5("ijk") + "ij" + date + "k"), auth.getKeyForEditProfile("i", "j", "k", null));
        assertEquals(md5(md5("uvk") + "uv" + date + "k"), auth.getKeyForIsRMSConnected("u", "v", "k"));
    }

    @Test
    public void md5OfNothing() {
        assertNull(auth.getMD5(null));
        assertEquals("", auth.getMD5(""));
    }
}
