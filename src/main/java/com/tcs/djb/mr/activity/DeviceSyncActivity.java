/*
 * Lets the user push locally stored meter images and print status updates to the server from one
 * screen. Each button goes through the same steps: check the network, ask for confirmation, then
 * start an async task that is given the shared `handler` and `progressUtil`. The task's Response
 * comes back through `handler`, which shows a success dialog for code 1 or an error dialog whose
 * Retry re-enters the same step. In `onCreate`, the database is queried once and the print status
 * button is disabled when nothing is pending, and the side drawer is built with `menuHandler`.
 * `onResume` validates the login session and, if validation fails, logs the user out and finishes
 * the screen. The database manager opened in `onCreate` is closed in `onDestroy`.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.async.MtrImageUploadAsyncTask;
import com.tcs.djb.mr.async.PrintStatusUpdateAsyncTask;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.ProgressUtil;

import java.util.List;

/**
 * Device sync screen: uploads meter images and print status updates to the server.
 */
public class DeviceSyncActivity extends AppCompatActivity {

    /**
     * Created in onCreate and possibly replaced by CommonUtil.reopenDb. Whichever instance the
     * field holds last is the one onDestroy closes.
     */
    private DbTransactionManager dbTransactionManager;
    private Button btnBack, btnImageUpload, btnPrintStatusSync;
    private String errorTitle;
    /**
     * Holds the code of the most recent Response seen by either handler. `handler` treats the
     * value 1 as success and every other value as failure.
     */
    private int retVal;
    /**
     * Created near the end of onCreate as non-cancelable and handed to both upload tasks, which
     * share this single progress indicator.
     */
    private ProgressUtil progressUtil;
    /**
     * Built with the no-argument Handler constructor inside a field initializer, so it binds to
     * the looper of the thread constructing the activity. That is the main thread, which lets
     * handleMessage show dialogs directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must carry a Response. A message without one fails here, before the switch
            // is reached.
            Response response = (Response) msg.obj;
            final String message = response.getMessage();
            retVal = response.getCode();
            Logger.debug(retVal + ">>Message>>" + message);
            // `what` selects the operation whose Retry is offered: 1 pairs with gotoUploadImage
            // and 2 pairs with gotoPrintStatusSync. Any other value is ignored.
            switch (msg.what) {
                case 1:
                    // Every code other than 1 counts as failure. For example, code 0 shows the
                    // error dialog with OK and Retry and the server message as its text.
                    if (retVal != 1) {
                        new AlertDialog.Builder(DeviceSyncActivity.this)
                                .setTitle(R.string.title_error)
                                .setIcon(R.drawable.error)
                                .setCancelable(false)
                                .setMessage(message)
                                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry re-runs the whole entry path, so the network check
                                        // and the Yes/No confirmation come again before a new
                                        // upload task starts.
                                        gotoUploadImage();
                                    }
                                })
                                .show();
                    } else {
                        // On success, OK uses DeviceSyncDismissListener, which only dismisses the
                        // dialog; the user stays on this screen.
                        new AlertDialog.Builder(DeviceSyncActivity.this)
                                .setTitle(R.string.title_success)
                                .setIcon(R.drawable.success)
                                .setCancelable(false)
                                .setMessage(message)
                                .setNeutralButton(R.string.ok, new DeviceSyncDismissListener(DeviceSyncActivity.this))
                                .show();
                    }
                    break;
                case 2:
                    // Same failure handling as case 1, but the neutral button is labelled Cancel
                    // and Retry re-enters gotoPrintStatusSync.
                    if (retVal != 1) {
                        new AlertDialog.Builder(DeviceSyncActivity.this)
                                .setTitle(R.string.title_error)
                                .setIcon(R.drawable.error)
                                .setCancelable(false)
                                .setMessage(message)
                                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        gotoPrintStatusSync();
                                    }
                                })
                                .show();
                    } else {
                        new AlertDialog.Builder(DeviceSyncActivity.this)
                                .setTitle(R.string.title_success)
                                .setIcon(R.drawable.success)
                                .setCancelable(false)
                                .setMessage(message)
                                .setNeutralButton(R.string.ok, new DeviceSyncDismissListener(DeviceSyncActivity.this))
                                .show();
                    }
                    break;
            }//end of switch case
        }
    };

    /**
     * Handler for navigation drawer menu messages
     */
    private Handler menuHandler = new Handler() {
        // Messages come from the drawer items built by CommonUtil.addDrawerItems. This handler
        // also overwrites retVal with the code it receives.
        @Override
        public void handleMessage(Message msg) {
            Response response = (Response) msg.obj;
            final String message = response.getMessage();
            retVal = response.getCode();
            Logger.debug(retVal + ">>Message>>" + message);
            switch (msg.what) {
                // Only `what` 1 has an effect, which is closing the drawer.
                case 1:
                    navClose();
                    break;
            }
        }

        // Uses the outer mDrawerLayout, which is assigned later in onCreate. Any failure, such as
        // the layout never being found, is logged instead of thrown.
        private void navClose() {
            try {
                mDrawerLayout.closeDrawer(Gravity.START);
            } catch (Exception e) {
                Logger.err(e);
            }
        }
    };
    /**
     * The drawer fields are set in onCreate's second try block, so they stay null if that block
     * fails early.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Back button click event. Returns to the home screen.
     */
    private void goBack() {
        Logger.begin();
        // Starting HomeActivity and then finishing this one takes this screen off the back stack.
        startActivity(new Intent(DeviceSyncActivity.this, HomeActivity.class));
        finish();
        Logger.end();
    }

    /**
     * The Function to trigger tasks related to action event that happens in Device Sync Screen
     * This function will upload the print status to the server
     */
    private void gotoPrintStatusSync() {
        // Has three outcomes: a no-network error dialog, a confirmation dialog that starts the
        // task on Yes, or an exception dialog. The task's result is then handled by `handler`.
        Logger.begin();
        try {
            if (!CommonUtil.hasNetConnection(DeviceSyncActivity.this)) {
                String noNetMsg = getResources().getString(R.string.msg_no_connectivity);
                // The title carries a "12.0." tag plus the line number read from frame 2 of the
                // current thread's stack trace.
                errorTitle = getResources().getString(R.string.title_error) + " [12.0." + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]";

                new AlertDialog.Builder(DeviceSyncActivity.this)
                        .setTitle(errorTitle)
                        .setIcon(R.drawable.error)
                        .setMessage(noNetMsg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            } else {//All conditions satisfied to proceed
                // Nothing is sent until the user taps Yes; No only closes the dialog.
                new AlertDialog.Builder(DeviceSyncActivity.this)
                        .setTitle(R.string.title_confirm)
                        .setIcon(R.drawable.warning)
                        .setMessage(getResources().getString(R.string.msg_confirm_long))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // A new task instance is created on every confirmation, because an
                                // AsyncTask can be executed only once.
                                PrintStatusUpdateAsyncTask printStatusUpdateAsyncTask = new PrintStatusUpdateAsyncTask(DeviceSyncActivity.this, handler, progressUtil);
                                printStatusUpdateAsyncTask.execute();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
            Logger.err(e);
            // Falls back to the generic msg_exception text when the exception carries no localized
            // message.
            String error = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            errorTitle = getResources().getString(R.string.title_error) + " [12.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(DeviceSyncActivity.this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(error)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
        Logger.end();
    }

    /**
     * The Function to trigger tasks related to action event that happens in Device Sync Screen
     * This function will upload the image to the server
     */
    private void gotoUploadImage() {
        Logger.begin();
        try {
            if (!CommonUtil.hasNetConnection(DeviceSyncActivity.this)) {
                String noNetMsg = getResources().getString(R.string.msg_no_connectivity);
                // The same "12.0." tag scheme as the print status path is used, so the two paths
                // can only be told apart by the line number in the title.
                errorTitle = getResources().getString(R.string.title_error) + " [12.0." + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]";

                new AlertDialog.Builder(DeviceSyncActivity.this)
                        .setTitle(errorTitle)
                        .setIcon(R.drawable.error)
                        .setMessage(noNetMsg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            } else {//All conditions satisfied to proceed
                CommonUtil.isMobileDataOn(DeviceSyncActivity.this);
                new AlertDialog.Builder(DeviceSyncActivity.this)
                        .setTitle(R.string.title_confirm)
                        .setIcon(R.drawable.warning)
                        .setMessage(getResources().getString(R.string.msg_confirm_long))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The auto-scheduled image upload is cancelled before the manual
                                // upload task starts. Nothing in this class schedules it again.
                                AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());
                                // Shares `handler` and `progressUtil` with the print status task,
                                // so the two tasks report through the same dialogs.
                                MtrImageUploadAsyncTask mtrImageUploadAsyncTask = new MtrImageUploadAsyncTask(DeviceSyncActivity.this, handler, progressUtil);
                                mtrImageUploadAsyncTask.execute();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
            Logger.err(e);
            String error = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            errorTitle = getResources().getString(R.string.title_error) + " [12.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(DeviceSyncActivity.this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(error)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
        Logger.end();
    }

    /**
     * on back key press
     */
    @Override
    public void onBackPressed() {
        Logger.begin();
        // The first back press closes an open drawer; only a later press leaves the screen. On
        // that early return Logger.end is not called.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
            return;
        }
        goBack();
        Logger.end();
    }

    /**
     * Called by the system when the device configuration changes while your activity is running.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // If setupDrawer failed, mDrawerToggle is null, and the resulting exception is logged.
            mDrawerToggle.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            Logger.err(e);
        }
    }

    /**
     * Called when the activity is starting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.begin();
        try {
            // Any failure in this block shows an error dialog, but the separate drawer block below
            // still runs.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_device_sync);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            //retrieve UI elements
            dbTransactionManager = new DbTransactionManager(getApplicationContext());

            // Device Sync
            btnImageUpload = (Button) findViewById(R.id.btn_device_sync);
            btnImageUpload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoUploadImage();
                }
            });

            btnPrintStatusSync = (Button) findViewById(R.id.btn_print_status_sync);
            btnPrintStatusSync.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoPrintStatusSync();
                }
            });

            try {
                // Need to check db for print status update details and disable the Print Sync Button for no data to sync
                dbTransactionManager = CommonUtil.reopenDb(getApplicationContext(), dbTransactionManager);
                List<BillingDetails> billingDetailsListForPrintStatusUpdate = dbTransactionManager.getBillingDetailsListForPrintStatusUpdate(null, null);
                // A null or empty list disables the print status button for the life of this
                // screen. It is checked only here, not again after a sync.
                if ((null == billingDetailsListForPrintStatusUpdate) || (billingDetailsListForPrintStatusUpdate.size() == 0)) {
                    btnPrintStatusSync.setClickable(false);
                    btnPrintStatusSync.setEnabled(false);
                }
            } catch (Exception e) {
                Logger.err(e);
            }

            btnBack = (Button) findViewById(R.id.btn_back);
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            getSupportActionBar().setTitle(getResources().getString(R.string.header_device_sync));
            // progressUtil is created after the listeners are attached; taps can only arrive after
            // onCreate returns, so the tasks receive a non-null value unless this block threw
            // earlier.
            progressUtil = new ProgressUtil(this);
            progressUtil.setCancelable(false);
        } catch (Exception e) {
            Logger.err(e);
            String error = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            // Uses the same four-frame "a<b<c<d" line number title as the two upload paths.
            errorTitle = getResources().getString(R.string.title_error) + " [12.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(DeviceSyncActivity.this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(error)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        // Kept in its own try block so that a failure in the button setup above does not stop the
        // drawer from being built.
        try {
            mDrawerList = (ListView) findViewById(R.id.navList);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // addDrawerItems receives menuHandler so that drawer clicks come back as messages. The
            // list it returns replaces the field.
            mDrawerList = CommonUtil.addDrawerItems(DeviceSyncActivity.this, menuHandler, mDrawerList);
            setupDrawer();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        } catch (Exception e) {
            Logger.err(e);
        }

        Logger.end();
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Releases the database manager that was opened or reopened in onCreate.
        dbTransactionManager.close();
        super.onDestroy();
    }

    /**
     * This is called when the overall system is running low on memory, and would like actively running processes to tighten their belts.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // Logs the runtime memory figures before and after CommonUtil.freeMemory so the effect
            // can be compared in the logs; onTrimMemory does the same and also logs the level.
            Logger.debug("onLowMemory is called>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
            CommonUtil.freeMemory();
            Logger.debug("After freeMemory>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
        } catch (Exception e) {
            Logger.err(e);
        }
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Handle action bar item clicks here. The action bar will
            // automatically handle clicks on the Home/Up button, so long
            // as you specify a parent activity in AndroidManifest.xml.
            int id = item.getItemId();

            // The settings item is consumed without any further action.
            if (id == R.id.action_settings) {
                return true;
            }
            // The toggle consumes the home/up button press to open or close the drawer; other
            // items fall through to super.
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        } catch (Exception e) {
            Logger.err(e);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when an activity is going into the background, but has not (yet) been killed.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        Logger.begin();
        try {
            // Relies on mDrawerToggle having been created by setupDrawer during onCreate;
            // otherwise the error is logged.
            mDrawerToggle.syncState();
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * Called just before the activity starts interacting with the user.
     */
    @Override
    protected void onResume() {
        Logger.begin();
        super.onResume();
        try {
            // The static session manager on LoginActivity can be null here, for example after the
            // process is recreated, so it is rebuilt from the application context.
            if (null == LoginActivity.sessionManager) {
                Logger.debug("LoginActivity.sessionManager re-initialized !!!");
                LoginActivity.sessionManager = new SessionManager(this.getApplicationContext());
            }

            // validate signals an invalid session by throwing, and the exception's message becomes
            // the text of the session dialog.
            LoginActivity.sessionManager.validate(getApplicationContext());
        } catch (Exception e) {
            Logger.err(e);

            new AlertDialog.Builder(DeviceSyncActivity.this)
                    .setTitle(R.string.title_session)
                    .setIcon(R.drawable.time_up)
                    .setMessage(e.getLocalizedMessage())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Logout order: clear the user, cancel the scheduled image upload,
                                // flag auto billing as stopped, invalidate the session, then
                                // finish this screen.
                                AppContext.setUser(null);
                                //Stop auto scheduled image upload service
                                AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());
                                Logger.debug("Disabling Auto Billing On and stopping Auto Image upload");
                                AppContext.setIsAutoBillingStopped(true);
                                Logger.debug("Auto Billing Disabled");
                                LoginActivity.sessionManager.invalidate();

                                finish();
                            } catch (Exception e) {
                                Logger.err(e);
                            }
                        }
                    })
                    .show();
        }
        Logger.end();
    }

    /**
     * Called when the operating system has determined that it is a good time for a process to trim unneeded memory.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            Logger.debug("onTrimMemory is called>>" + level + ">>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
            CommonUtil.freeMemory();
            Logger.debug("After freeMemory>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
        } catch (Exception e) {
            Logger.err(e);
        }
    }

    /**
     * The Function to setup the side navigation drawer
     */
    private void setupDrawer() {
        Logger.begin();
        try {
            // Both callbacks invalidate the options menu once the drawer settles open or closed,
            // so the menu is prepared again.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }
            };
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            // Registers the toggle as the drawer's listener so that it sees open and close events
            // and keeps its indicator in step.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }
}
