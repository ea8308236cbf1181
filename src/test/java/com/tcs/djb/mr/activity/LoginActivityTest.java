package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;

import com.tcs.djb.mr.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen's jobs, from the launcher against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Before
    public void start() throws Exception {
        AppRun.start();
    }

    @After
    public void stop() throws Exception {
        AppRun.stop();
    }

    @Test
    public void readerLogsInOnlineToHome() {
        HomeActivity home = AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        assertEquals(AppRun.READER, com.tcs.djb.mr.app.AppContext.getUser(home).getId());
    }
}
