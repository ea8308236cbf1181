package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.GlobalPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as a launcher starts it: GlobalPool first, then the login form. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherIntentOpensTheLoginForm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof GlobalPool);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        for (int id : new int[] {R.id.login_user_id, R.id.login_password, R.id.btn_login}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
