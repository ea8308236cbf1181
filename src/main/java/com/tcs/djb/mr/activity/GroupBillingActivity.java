/*
 * Shows the saved meter readings that are waiting for group billing in a table and, once the user
 * confirms, starts one background job that bills every row shown. onCreate opens the database,
 * reads settings from AppConfig, queries the matching records and calls displayResultList, which
 * draws the table and collects the non-null records into billingDetailsListToBill. generateBill
 * passes that list and the last record drawn to GroupBillGenAsyncTask, but only when the device is
 * online and the backlog of images waiting to sync is within the configured limit. The bill
 * button's enabled state records whether billing has started, and onBackPressed reads it. onResume
 * checks the login session on every return to the screen, and the navigation drawer is set up
 * after the main content.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.async.GroupBillGenAsyncTask;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.SearchDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity owns one DbTransactionManager from onCreate until onDestroy. The lists and the last
 * record drawn are shared between the table-building code and generateBill.
 */
public class GroupBillingActivity extends AppCompatActivity{

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private String errorTitle;
    private ListView mDrawerList;

    /**
     * btnBillGen is disabled once the billing task starts. onBackPressed treats a disabled button
     * as "billing already launched" and skips its confirmation dialog.
     */
    Button btnBack, btnBillGen;

    /**
     * The manager is opened in onCreate and may be replaced by CommonUtil.reopenDb before each
     * query. onDestroy closes whichever instance the field holds at that point.
     */
    DbTransactionManager dbTransactionManager = null;
    /**
     * billingDetailsList holds the raw query result and may contain nulls.
     * billingDetailsListToBill holds only the non-null records that displayResultList drew, and it
     * is what gets billed.
     */
    List<BillingDetails> billingDetailsList = null, billingDetailsListToBill;
    SearchDetails searchDetails;
    /**
     * The record set here in onCreate survives when the list is empty. Otherwise displayResultList
     * overwrites it with the list's last element, which generateBill then passes to the task.
     */
    BillingDetails billingDetails;
    TableLayout tableLayout;
    
    /**
     * Holds the code from the most recent Response that menuHandler received.
     */
    private int retVal;
    /**
     * Used when GROUP_BILLING_NO_OF_BILLS_IN_ONE_SET is not configured, and passed to
     * displayResultList as its limit.
     */
    private int groupBillingThreshold = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.begin();
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_group_billing);
            
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            
            dbTransactionManager = new DbTransactionManager(getApplicationContext());
            // The connection must be open before AppConfig.populate and the getConfig calls below
            // read settings through it.
            dbTransactionManager.open();
            AppConfig.populate(getApplicationContext(),dbTransactionManager);

            btnBillGen = (Button) findViewById(R.id.group_printing_listView_generatebill);
            btnBack = (Button) findViewById(R.id.group_billing_listView_back);
    
            btnBack.setOnClickListener(new OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            
            billingDetailsList = new ArrayList<BillingDetails>();
            searchDetails = new SearchDetails();
            billingDetails = new BillingDetails();
            
            // These three filters select records with status 60, record status SAVED and mode
            // Group, which is the set of readings eligible for group billing.
            searchDetails.setStatus("60");
            searchDetails.setRecStatus("SAVED");
            searchDetails.setMode("Group");
            String orderBy = AppConfig.getConfig("GROUP_BILLING_ORDER_BY", GroupBillingActivity.this, dbTransactionManager);
            Logger.debug("orderBy>>>"+orderBy);
            // Rows are always sorted by mr_key first. The configured column is the tie-breaker,
            // with save_dttm used when the setting is blank. For example, an empty setting
            // produces "mr_key,save_dttm".
            searchDetails.setOrderBy("mr_key,"+(UtilityForAll.isEmptyString(orderBy)?"save_dttm":orderBy));
    
            String retryCountStr = AppConfig.getConfig("GROUP_BILLING_NO_OF_ATTEMPT");
            Logger.debug("retryCountStr>>"+retryCountStr);
            // Three attempts are used when the setting is missing, blank or not a number. A value
            // such as "abc" is logged and the default stays in place.
            int acceptableRetryCount = 3;
            if(!UtilityForAll.isEmptyString(retryCountStr)) {
                try{
                    acceptableRetryCount = Integer.parseInt(retryCountStr.trim());
                }catch (NumberFormatException e) {
                    Logger.err(e);
                }
            }
            
            searchDetails.setRetryCount(acceptableRetryCount);
            
            String noOfBillInOneGo = AppConfig.getConfig("GROUP_BILLING_NO_OF_BILLS_IN_ONE_SET");
            Logger.debug("noOfBillInOneGo>>>"+noOfBillInOneGo);
            
            // This parse has no local fallback. A non-numeric value throws NumberFormatException,
            // which lands in the RuntimeException handler below, so the table is never drawn.
            if (!UtilityForAll.isEmptyString(noOfBillInOneGo)) {
                groupBillingThreshold = Integer.parseInt(noOfBillInOneGo);
            }
            
            // The connection is reopened right before the query so the search does not run on a
            // manager that has been closed since it was opened above.
            dbTransactionManager = CommonUtil.reopenDb(GroupBillingActivity.this, dbTransactionManager);
            billingDetailsList = dbTransactionManager.searchBillingDetails(searchDetails);
    
            Logger.debug("  "+billingDetailsList);
    
            // The listener only asks for confirmation. The actual work happens in generateBill,
            // and only after the user taps Yes.
            btnBillGen.setOnClickListener(new OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    
                    new AlertDialog.Builder(GroupBillingActivity.this)
                    .setTitle(R.string.title_confirm)
                    .setIcon(R.drawable.warning)
                    .setMessage(R.string.msg_confirm_group_billing)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                
                        public void onClick(DialogInterface dialog, int which) {
                        
                            generateBill();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                                            
                        public void onClick(DialogInterface dialog, int which) {}
                    })
                    .show();
                }
            });

            getSupportActionBar().setTitle(getResources().getString(R.string.header_group_billing));
            
            int total = 0;
            // On a null or empty result, the non-cancelable dialog leaves OK as the only way out:
            // it opens HomeActivity and finishes this screen. total is only used for the debug
            // log.
            if (billingDetailsList == null || (billingDetailsList != null && billingDetailsList.size() == 0)) {
                
                new AlertDialog.Builder(GroupBillingActivity.this)
                .setTitle(R.string.title_error)
                .setIcon(R.drawable.error)
                .setMessage(R.string.msg_no_records)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent i = new Intent(GroupBillingActivity.this, HomeActivity.class);
                            startActivity(i);
                            GroupBillingActivity.this.finish();
                        } catch (Exception e) {
                            Logger.err(e);
                        }
                    }

                })
                .show();
            } else  {
                total = billingDetailsList.size();
            }

            Logger.debug("Maximum value>>>>>>>>>"+total);
            
            // The table is still drawn, as a header row only, when the list is empty. That is why
            // billingDetails keeps the object created above in that case.
            displayResultList(0, groupBillingThreshold);
            
        } catch (RuntimeException re) {
        
            Logger.err(re);
            String msg;
            if (re.getLocalizedMessage() == null) {
                msg = getResources().getString(R.string.msg_exception);
            } else {
                msg = re.getLocalizedMessage();
            }
            errorTitle = getResources().getString(R.string.title_error) + " [5.3." + re.getStackTrace()[0].getLineNumber() + "<" + re.getStackTrace()[1].getLineNumber() 
                    + "<" + re.getStackTrace()[2].getLineNumber() + "<" + re.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(GroupBillingActivity.this)
            .setTitle(errorTitle)
            .setIcon(R.drawable.error)
            .setMessage(msg)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
        } catch (Exception e) {
            Logger.err(e);
            String msg;
            if (e.getLocalizedMessage() == null) {
                msg = getResources().getString(R.string.msg_exception);
            } else {
                msg = e.getLocalizedMessage();
            }
            // Same title scheme as the runtime handler, covering checked exceptions that reach
            // onCreate.
            errorTitle = getResources().getString(R.string.title_error) + " [5.3." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() 
                    + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(GroupBillingActivity.this)
            .setTitle(errorTitle)
            .setIcon(R.drawable.error)
            .setMessage(msg)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
        }

        // Drawer setup sits in a separate try block so that it still runs when loading the records
        // failed above. That keeps navigation available even on an error screen.
        try {
            mDrawerList = (ListView) findViewById(R.id.navList);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = CommonUtil.addDrawerItems(GroupBillingActivity.this, menuHandler, mDrawerList);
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
     * Receives the Response posted by the drawer items that CommonUtil.addDrawerItems wires to
     * this handler. A message with what equal to 1 closes the drawer.
     */
    private Handler menuHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast to Response without a type check, so every message sent here must
            // carry a Response.
            Response response = (Response) msg.obj;
            String message = response.getMessage();
            retVal = response.getCode();
            Logger.debug("" + retVal + ">>Message>>" + message);

            if (msg.what == 1) {
                navClose();
            }
        }

        private void navClose() {
            try {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } catch (Exception e) {
                Logger.err(e);
            }
        }
    };

    /**
     * Adds a blue header row at index 0 of the result table. It then walks billingDetailsList from
     * index i to its end, adding one four-column row per non-null record and collecting those
     * records for billing.
     */
    private void displayResultList(int i, int limit) {
        Logger.begin();
        Logger.debug("billingDetailsList>>"+billingDetailsList);
        // j is the table position of the next data row. It starts at 1 because the header occupies
        // position 0, and it only advances when a row is actually added.
        int j = 1;
        try {
        
            tableLayout = ((TableLayout) findViewById(R.id.group_printing_tl_search_result));
            TableRow tableRowHeader = new TableRow(this);
            TableRow.LayoutParams tlParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
            tlParams.weight = 1;
            TextView kno = new TextView(this);
            kno.setGravity(Gravity.CENTER);
            kno.setText(getResources().getString(R.string.txt_kno));
            kno.setLayoutParams(new TableRow.LayoutParams(0));
            kno.setPadding(5, 1, 5, 1);
            kno.setWidth(100);
            kno.setTextColor(Color.BLUE);
            tableRowHeader.addView(kno, tlParams);
            TextView date = new TextView(this);
            date.setGravity(Gravity.CENTER);
            date.setText(getResources().getString(R.string.txt_date));
            date.setLayoutParams(new TableRow.LayoutParams(1));
            date.setPadding(5, 1, 5, 1);
            date.setWidth(100);
            date.setTextColor(Color.BLUE);
            tableRowHeader.addView(date, tlParams);
            TextView mtrRead = new TextView(this);
            mtrRead.setGravity(Gravity.CENTER);
            mtrRead.setText(getResources().getString(R.string.txt_mtr_read_remarks));
            mtrRead.setLayoutParams(new TableRow.LayoutParams(2));
            mtrRead.setPadding(5, 1, 5, 1);
            mtrRead.setTextColor(Color.BLUE);
            tableRowHeader.addView(mtrRead, tlParams);
            TextView meterRead = new TextView(this);
            meterRead.setGravity(Gravity.CENTER);
            meterRead.setText(getResources().getString(R.string.txt_mtr_read));
            meterRead.setLayoutParams(new TableRow.LayoutParams(3));
            meterRead.setPadding(5, 1, 5, 1);
            meterRead.setTextColor(Color.BLUE);
            tableRowHeader.addView(meterRead, tlParams);
            tableRowHeader.setBackground(getResources().getDrawable(R.drawable.table_header));
            tableLayout.addView(tableRowHeader, 0);
            
            // The list is rebuilt on every call, so only records drawn by the latest call are
            // billed.
            billingDetailsListToBill = new ArrayList<BillingDetails>();

            while (true) {
                // Ends the loop on a null list or once i passes the last index. With i equal to 0
                // and a list of three records, rows are drawn for indexes 0, 1 and 2, and the loop
                // stops when i reaches 3.
                if (billingDetailsList == null || i >= billingDetailsList.size())
                    break;

                Logger.debug("i>>" + i + ">>maxLimit>>" + limit + ">>billingDetailsList.size()>>" + billingDetailsList.size());
                TableRow tableRow = new TableRow(this);
                tlParams.setMargins(0, 1, 0, 1);

                // Row shading follows the list index rather than the table position. When a null
                // entry is skipped, two adjacent rows can therefore get the same background.
                if (i % 2 != 0)
                    tableRow.setBackground(getResources().getDrawable(R.drawable.table_odd));
                else {
                    tableRow.setBackground(getResources().getDrawable(R.drawable.table_even));
                }
                // Each element is assigned to the field, so the field ends up holding the list's
                // last element. If that element is null, generateBill will not start the task.
                billingDetails = billingDetailsList.get(i);
                Logger.debug("" + billingDetails);
                // Null entries produce no row and are left out of billingDetailsListToBill, so
                // they are never billed.
                if (billingDetails != null) {
                    billingDetailsListToBill.add(billingDetails);
                    
                    TextView knoDetails = new TextView(this);
                    knoDetails.setGravity(Gravity.CENTER);
                    knoDetails.setText(billingDetails.getKno());
                    knoDetails.setPadding(5, 1, 5, 1);
                    knoDetails.setTextColor(Color.BLACK);
                    tableRow.addView(knoDetails, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT));
                    TextView dateDetails = new TextView(this);
                    dateDetails.setGravity(Gravity.RIGHT);
                    dateDetails.setText(billingDetails.getMtrRdDt());
                    dateDetails.setPadding(5, 1, 5, 1);
                    dateDetails.setTextColor(Color.BLACK);
                    tableRow.addView(dateDetails, tlParams);
                    TextView remarks = new TextView(this);
                    remarks.setGravity(Gravity.CENTER);
                    remarks.setText(billingDetails.getMtrRdRem());
                    remarks.setPadding(5, 1, 5, 1);
                    remarks.setTextColor(Color.BLACK);
                    tableRow.addView(remarks, tlParams);
                    TextView mtrVal = new TextView(this);
                    mtrVal.setGravity(Gravity.CENTER);
                    mtrVal.setText(billingDetails.getMtrRd());
                    mtrVal.setPadding(5, 1, 5, 1);
                    mtrVal.setTextColor(Color.BLACK);
                    tableRow.addView(mtrVal, tlParams);
                    // Inserting at j keeps the data rows in list order directly below the header.
                    tableLayout.addView(tableRow, j);
                    j++;
                }

                i++;
            }
        } catch (Exception e) {
            Logger.err(e);
            String msg;
            if (e.getLocalizedMessage() == null) {
                msg = getResources().getString(R.string.msg_exception);
            } else {
                msg = e.getLocalizedMessage();
            }
            errorTitle = getResources().getString(R.string.title_error) + " [5.3." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() 
                    + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(GroupBillingActivity.this)
            .setTitle(errorTitle)
            .setIcon(R.drawable.error)
            .setMessage(msg)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
        }
    }
    
    /**
     * Runs only after the user confirms. It checks connectivity and the image backlog before
     * handing billingDetailsListToBill to GroupBillGenAsyncTask.
     */
    private void generateBill() {
    
        Logger.begin();
        try {
            if (CommonUtil.hasNetConnection(GroupBillingActivity.this)) {
                Logger.debug("Calling GrpBillGenAsyncTask");
                // The connection is reopened before both the image query here and the task that
                // receives the same manager.
                dbTransactionManager = CommonUtil.reopenDb(GroupBillingActivity.this, dbTransactionManager);
                List<BillingDetails> pendingImageSyncList = dbTransactionManager.getBillingDetailsListForImageSync();
                // IMAGE_SYNC_LIMIT is parsed on every call. When more records are waiting for
                // image sync than this limit, billing is refused. For example, with a limit of 10,
                // 11 pending records block billing and 10 do not. A missing or non-numeric setting
                // throws, and the catch below turns that into an error dialog.
                if (pendingImageSyncList != null && pendingImageSyncList.size() > Integer.parseInt(AppConfig.getConfig("IMAGE_SYNC_LIMIT"))) {
                    new AlertDialog.Builder(GroupBillingActivity.this)
                    .setTitle(R.string.title_error)
                    .setIcon(R.drawable.error)
                    .setMessage("Please sync images first")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
                } else {
                    // With a null last record the task is not started and the button stays
                    // enabled, so the user can try again.
                    if (billingDetails != null) {
                        new GroupBillGenAsyncTask(this, dbTransactionManager, billingDetailsListToBill, billingDetails).execute();
                        // Disabling the button right after execute stops a second tap from
                        // launching a duplicate billing task. It also tells onBackPressed that
                        // billing has begun.
                        btnBillGen.setClickable(false);
                        btnBillGen.setEnabled(false);
                    }
                }
                
            } else {

                new AlertDialog.Builder(GroupBillingActivity.this)
                .setTitle(R.string.title_error)
                .setIcon(R.drawable.error)
                .setMessage(R.string.msg_no_connectivity)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
            }
        } catch (Exception e) {
        
            // Unlike the other handlers, this one shows the error without logging it.
            String msg;
            if (e.getLocalizedMessage() == null) {
                msg = getResources().getString(R.string.msg_exception);
            } else {
                msg = e.getLocalizedMessage();
            }
            // The title carries the same four-frame stack trace line numbers as the onCreate
            // handlers.
            errorTitle = getResources().getString(R.string.title_error) + " [5.3." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() 
                    + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(GroupBillingActivity.this)
            .setTitle(errorTitle)
            .setIcon(R.drawable.error)
            .setMessage(msg)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
        }

        Logger.end();
    }

    @Override
    protected void onResume() {
        Logger.begin();
        super.onResume();
        try {
            // The shared session manager is recreated if the static field was cleared, so validate
            // always has an instance to work on.
            if (LoginActivity.sessionManager == null) {
                Logger.debug("LoginActivity.sessionManager re-initialized !!!");
                LoginActivity.sessionManager = new SessionManager(getApplicationContext());
            }
            
            // validate signals an invalid session by throwing. The exception's message becomes the
            // text of the session dialog below.
            LoginActivity.sessionManager.validate(getApplicationContext());
        
        } catch (Exception e) {
        
            Logger.err(e);
            new AlertDialog.Builder(GroupBillingActivity.this)
            .setTitle(R.string.title_session)
            .setIcon(R.drawable.time_up)
            .setMessage(e.getLocalizedMessage())
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            
                public void onClick(DialogInterface dialog, int which) {
                
                    try {
                    
                        // The steps follow a fixed order. The user is cleared and automatic image
                        // upload is cancelled, auto billing is flagged as stopped, the session is
                        // invalidated, and only then is the screen finished.
                        AppContext.setUser(null);
                        AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());
                        Logger.debug("Disabling Auto Billing On and stopping Auto Image upload");
                        AppContext.setIsAutoBillingStopped(true);
                        Logger.debug("Auto Billing Disabled");
                        LoginActivity.sessionManager.invalidate();
                        GroupBillingActivity.this.finish();
                    
                    } catch (Exception e) {
                        
                        Logger.err(e);
                    }
                }
            })
            .show();
        }

        Logger.end();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        // Closes the manager that onCreate opened, or its latest replacement from
        // CommonUtil.reopenDb.
        dbTransactionManager.close();
        super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // mDrawerToggle is null when setupDrawer failed. The catch absorbs the resulting
            // exception.
            mDrawerToggle.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            Logger.err(e);
        }
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Logger.begin();
        try {
            // Aligns the drawer indicator with the drawer's restored state once the activity's own
            // restore has run. A null toggle is handled by the catch.
            mDrawerToggle.syncState();
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The settings item is consumed without any action. The drawer toggle then gets the
            // next chance to handle the home icon.
            if (item.getItemId() == R.id.action_settings)
                return true;
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        } catch (Exception e) {
            Logger.err(e);
        }

        return super.onOptionsItemSelected(item);
    }
    
    private void setupDrawer() {
        Logger.begin();
        try {
        
            // Both callbacks invalidate the options menu so the action bar is rebuilt each time
            // the drawer opens or closes.
            mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            
                public void onDrawerClosed(View view) {
                
                    super.onDrawerClosed(view);
                    GroupBillingActivity.this.invalidateOptionsMenu();
                }
    
                public void onDrawerOpened(View drawerView) {
                
                    super.onDrawerOpened(drawerView);
                    GroupBillingActivity.this.invalidateOptionsMenu();
                }
            };
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            // The toggle must be registered as the layout's listener to receive the open and close
            // events it reacts to.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }
    
    @Override
    public void onBackPressed() {
    
        // An open drawer is handled first: Back only closes it and stays on this screen.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (btnBillGen != null && btnBillGen.isEnabled()) {
            new AlertDialog.Builder(GroupBillingActivity.this)
            .setTitle(R.string.title_confirm)
            .setMessage(R.string.msg_back)
            .setPositiveButton(android.R.string.ok,
                                     new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                
                    // Leaving always goes explicitly to HomeActivity and finishes this screen,
                    // rather than returning to whatever screen came before.
                    Intent i = new Intent(GroupBillingActivity.this, HomeActivity.class);
                    startActivity(i);
                    GroupBillingActivity.this.finish();
                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .show();
        } else {
        
            Intent i = new Intent(GroupBillingActivity.this, HomeActivity.class);
            startActivity(i);
            GroupBillingActivity.this.finish();
        }
    }

    @Override
    public void onLowMemory() {
        
        super.onLowMemory();
        try {
        
            // Logs the heap figures both before and after CommonUtil.freeMemory so the two
            // readings can be compared.
            Logger.debug("onLowMemory is called>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
                                     + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
            CommonUtil.freeMemory();
            Logger.debug("After freeMemory>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
                                     + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
        
        } catch (Exception e) {
        
            Logger.err(e);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        
        super.onTrimMemory(level);
        try {
        
            // The trim level is logged together with the same before-and-after heap figures as
            // onLowMemory.
            Logger.debug("onTrimMemory is called>>" + level + ">>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
                                     + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
            CommonUtil.freeMemory();
            Logger.debug("After freeMemory>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
                                     + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
        } catch (Exception e) {
        
            Logger.err(e);
        }
    }
}
