/*
 * Collects consumer search criteria and hands them to ConsumerSearchResultActivity. The criteria
 * are the bill round, Mrkey, billing status, sort order, Kno, name, address and MtrNum. onCreate
 * opens a DbTransactionManager, loads AppConfig and fills the four spinners from database queries,
 * reopening the manager before each query. If the launching intent already carries SEARCH_DETAILS,
 * it forwards straight to the results screen. gotoSearch packs the widgets into a SearchDetails,
 * validates it, and then either shows the error or starts the results screen and finishes this
 * one. The navigation drawer, session check and memory hooks run independently. The database
 * manager is shared across these methods and closed in onDestroy.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BillRoundDetails;
import com.tcs.djb.mr.model.DropDown;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.SearchDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

public class ConsumerSearchActivity extends AppCompatActivity implements
                                                              AdapterView.OnItemSelectedListener {

    private EditText etKno;
    private EditText etName;
    private EditText etAddress;
    private EditText etMtrNum;
    private Spinner spBillround;
    private Spinner spBillingStatus;
    private Spinner spOrderBy;
    private Spinner spMrkey;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private BillRoundDetails billRoundDetails;
    private SearchDetails searchDetails;
    /**
     * Holds the last Response code the menu handler received. It is only logged here.
     */
    private int retVal;
    /**
     * Passed to CommonUtil.addDrawerItems. A Handler created with no arguments binds to the looper
     * of the thread that builds the activity.
     */
    private Handler menuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Response response = (Response) msg.obj;
            // Every message must carry a Response in obj, because the code and message are read
            // before msg.what is checked.
            String msgToDisplay = response.getMessage();

            retVal = response.getCode();
            Logger.debug(retVal + ">>Message>>" + msgToDisplay);
            // Only what == 1 has an effect, which is to close the drawer. Other values are just
            // logged.
            switch (msg.what) {
                case 1:
                    navClose();
                    break;
                default:
                    break;
            }

        }

        // Closes the start-side drawer. Any failure, such as a drawer layout that was never found,
        // is logged rather than thrown.
        private void navClose() {
            try {
                mDrawerLayout.closeDrawer(Gravity.START);
            } catch (Exception e) {
                Logger.err(e);
            }

        }

    };
    private Button btnSearch;
    private Button btnBack;
    private DbTransactionManager dbTransactionManager;
    /**
     * These arrays run parallel to the spinner adapters. gotoSearch indexes them with
     * getSelectedItemId, which for an ArrayAdapter is the item's position.
     */
    DropDown spMrkeyArray[];
    DropDown spBillingStatusArray[];
    DropDown orderByArray[];

    /**
     * Reads every widget into a new SearchDetails each time, so values from an earlier search
     * never carry over.
     */
    void gotoSearch() {
        Logger.begin();

        try {
            searchDetails = new SearchDetails();
            searchDetails.setBillRnd(spBillround.getSelectedItem().toString());
            Logger.debug("descSpMrkey>>>"
                                 + spMrkey.getSelectedItem().toString()
                                 + ">>getSelectedItemId>>"
                                 + spMrkey.getSelectedItemId()
                                 + ">>getSelectedItem>>"
                                 + spMrkey.getSelectedItem());
            // The position picks the DropDown whose getId, not its display text, is sent. For
            // example, position 1 sends spMrkeyArray[1].getId().
            searchDetails.setMrKey(spMrkeyArray[(int) spMrkey.getSelectedItemId()].getId());

            searchDetails.setKno(etKno.getText().toString());
            searchDetails.setName(etName.getText().toString());
            // The row window is fixed at 0 to 10 for every search.
            searchDetails.setMaxLimitForRows(10);
            searchDetails.setMinLimitForRows(0);
            searchDetails.setRecStatus(spBillingStatusArray[(int) spBillingStatus.getSelectedItemId()].getId());
            searchDetails.setAddress(etAddress.getText().toString());
            searchDetails.setMtrNum(etMtrNum.getText().toString());
            // Only the "NEW" billing status also sets status "20". For any other status the status
            // is not set here.
            if ("NEW".equals(searchDetails.getRecStatus())) {
                searchDetails.setStatus("20");
            }

            searchDetails.setOrderBy(orderByArray[(int) spOrderBy.getSelectedItemId()].getId());

            Logger.debug("searchDetails>>" + searchDetails);

            // validate returns null when the criteria are acceptable. Otherwise its text is shown,
            // and OK only closes the dialog so the user can edit and retry.
            String errMsg = searchDetails.validate();
            if (errMsg != null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConsumerSearchActivity.this);
                alertDialogBuilder.setTitle(R.string.title_error).setIcon(R.drawable.error);
                alertDialogBuilder.setMessage(errMsg).setPositiveButton(android.R.string.ok,
                                                                        new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog,
                                                                                                int which) {
                                                                            }
                                                                        }).show();

            } else {
                search(searchDetails);
            }
        } catch (Exception e) {
            Logger.err(e);
            // Falls back to the generic exception text when the exception has no localized
            // message.
            String msg = (e.getLocalizedMessage() == null) ?
                    getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            // The title appends "[4.0." and the getLineNumber values of the four innermost stack
            // frames, joined by "<".
            String title = getResources().getString(R.string.title_error) + " [4.0." +
                    e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() +
                    "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConsumerSearchActivity.this);
            alertDialogBuilder.setTitle(title).setIcon(R.drawable.error);
            alertDialogBuilder.setMessage(msg).setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }

        Logger.end();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed does it ask for
        // confirmation.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConsumerSearchActivity.this);
            alertDialogBuilder.setTitle(R.string.title_confirm).setIcon(R.drawable.left);
            alertDialogBuilder.setMessage(R.string.msg_back).setPositiveButton(android.R.string.ok,
                                                                               new DialogInterface.OnClickListener() {
                                                                                   @Override
                                                                                   public void onClick(DialogInterface dialog,
                                                                                                       int which) {
                                                                                       // OK opens HomeActivity and finishes this screen.
                                                                                       // Cancel leaves everything as it was.
                                                                                       Intent homeIntent = new Intent(ConsumerSearchActivity.this,
                                                                                                                      com.tcs.djb.mr.activity.HomeActivity.class);
                                                                                       ConsumerSearchActivity.this.startActivity(homeIntent);
                                                                                       finish();
                                                                                   }
                                                                               }).setNegativeButton(R.string.cancel,
                                                                                                    new DialogInterface.OnClickListener() {
                                                                                                        @Override
                                                                                                        public void onClick(DialogInterface dialog,
                                                                                                                            int which) {

                                                                                                        }
                                                                                                    }).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Keeps the drawer toggle in step with the new configuration. If setupDrawer failed,
            // the error is logged.
            mDrawerToggle.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            Logger.err(e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Everything up to the button and intent handling shares one try block. A failure skips
        // the remaining setup steps and shows an error dialog instead.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_consumer_search);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            dbTransactionManager = new DbTransactionManager(getApplicationContext());
            dbTransactionManager.open();
            // AppConfig is populated with the same manager that was just opened, before any
            // spinner is filled.
            AppConfig.populate(getApplicationContext(), dbTransactionManager);

            spBillround = (Spinner) findViewById(R.id.consumer_search_BillRound);
            // reopenDb is called before each query and its result is stored back in the field, so
            // onDestroy closes the instance returned last.
            dbTransactionManager = CommonUtil.reopenDb(ConsumerSearchActivity.this,
                                                       dbTransactionManager);

            ArrayAdapter<?> adapter = new ArrayAdapter<>(this,
                                                         R.layout.spinner_layout,
                                                         dbTransactionManager.getOpenBillRound());
            spBillround.setAdapter(adapter);

            // getOpenBillRound is queried a second time for this check. When it is empty, OK sends
            // the user to MrdDownloadActivity and finishes this screen. The dialog does not stop
            // the rest of onCreate.
            if (dbTransactionManager.getOpenBillRound().length == 0) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConsumerSearchActivity.this);
                alertDialogBuilder.setTitle(R.string.title_error).setIcon(R.drawable.warning);
                alertDialogBuilder.setMessage(R.string.msg_no_mrd_for_search).setPositiveButton(android.R.string.ok,
                                                                                                new DialogInterface.OnClickListener() {
                                                                                                    @Override
                                                                                                    public void onClick(DialogInterface dialog,
                                                                                                                        int which) {
                                                                                                        Intent in = new Intent(ConsumerSearchActivity.this,
                                                                                                                               com.tcs.djb.mr.activity.MrdDownloadActivity.class);
                                                                                                        startActivity(in);
                                                                                                        finish();
                                                                                                    }
                                                                                                }).show();

            }

            spMrkey = (Spinner) findViewById(R.id.consumer_search_mrkey);
            spMrkey.setOnItemSelectedListener(this);

            dbTransactionManager = CommonUtil.reopenDb(ConsumerSearchActivity.this,
                                                       dbTransactionManager);
            spMrkeyArray = dbTransactionManager.getDropDown("DROP_DOWN_MRKEY_CONSUMER_DETAILS");
            ArrayAdapter<DropDown> adapterSpMrkey = new ArrayAdapter<DropDown>(this,
                                                                               R.layout.spinner_layout,
                                                                               spMrkeyArray);
            spMrkey.setAdapter(adapterSpMrkey);
            // With exactly two Mrkey entries, index 1 is preselected instead of the Spinner's
            // default index 0.
            if (spMrkeyArray != null && spMrkeyArray.length == 2) {
                spMrkey.setSelection(1);
            }

            etKno = (EditText) findViewById(R.id.consumer_search_kno);
            etName = (EditText) findViewById(R.id.consumer_search_name);
            etAddress = (EditText) findViewById(R.id.consumer_search_address);
            etMtrNum = (EditText) findViewById(R.id.consumer_search_mtr_num);

            spBillingStatus = (Spinner) findViewById(R.id.consumer_search_BillingStatus);
            // The listener only logs selections. gotoSearch reads the values when Search is
            // pressed.
            spBillingStatus.setOnItemSelectedListener(this);

            dbTransactionManager = CommonUtil.reopenDb(ConsumerSearchActivity.this,
                                                       dbTransactionManager);
            spBillingStatusArray = dbTransactionManager.getDropDown("DROP_DOWN_BILLING_STATUS_CONSUMER_DETAILS");
            ArrayAdapter<DropDown> adapterspBillingStatus = new ArrayAdapter<DropDown>(this,
                                                                                       R.layout.spinner_layout,
                                                                                       spBillingStatusArray);
            spBillingStatus.setAdapter(adapterspBillingStatus);

            spOrderBy = (Spinner) findViewById(R.id.consumer_search_orderby);
            spOrderBy.setOnItemSelectedListener(this);

            dbTransactionManager = CommonUtil.reopenDb(ConsumerSearchActivity.this,
                                                       dbTransactionManager);
            orderByArray = dbTransactionManager.getDropDown("DROP_DOWN_ORDER_BY_CONSUMER_DETAILS");
            ArrayAdapter<DropDown> adapterspOrderBy = new ArrayAdapter<DropDown>(this,
                                                                                 R.layout.spinner_layout,
                                                                                 orderByArray);
            spOrderBy.setAdapter(adapterspOrderBy);

            btnSearch = (Button) findViewById(R.id.consumer_search_searchbtn);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoSearch();
                }

            });

            btnBack = (Button) findViewById(R.id.consumer_search_back);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }

            });

            getSupportActionBar().setTitle(getResources().getString(R.string.header_mrd_search));

            // A SEARCH_DETAILS extra, the same key search() uses, skips manual entry. search()
            // then finishes this activity at once.
            searchDetails = (SearchDetails) getIntent().getSerializableExtra("SEARCH_DETAILS");
            if (searchDetails != null) {
                search(searchDetails);
            }

        } catch (Exception e) {
            Logger.err(e);
            String msg = (e.getLocalizedMessage() == null) ?
                    getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            String title = getResources().getString(R.string.title_error) + " [4.0." +
                    e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() +
                    "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConsumerSearchActivity.this);
            alertDialogBuilder.setTitle(title).setIcon(R.drawable.error);
            alertDialogBuilder.setMessage(msg).setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }

        // The drawer setup is in its own try block, so it still runs when the setup above fails.
        try {
            mDrawerList = (ListView) findViewById(R.id.navList);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            // The returned list replaces the field, and the drawer items are given menuHandler.
            mDrawerList = CommonUtil.addDrawerItems(this, menuHandler, mDrawerList);
            setupDrawer();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        } catch (Exception e) {
            Logger.err(e);
        }

    }

    @Override
    protected void onDestroy() {
        // Closes the manager held in the field, which is the one reopenDb returned last.
        dbTransactionManager.close();
        super.onDestroy();
    }

    /**
     * Selection changes are only logged, and the chosen values are read later in gotoSearch.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent,
                               View view,
                               int position,
                               long id) {
        Logger.begin();
        Logger.debug("position>>>" + position + ">>>id>>>>" + id);
        Logger.end();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Logs heap figures before and after CommonUtil.freeMemory, so the effect of freeing memory
     * shows up in the log.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try{
            Logger.debug("onLowMemory is called" + ">>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
                    + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());

            CommonUtil.freeMemory ();

            Logger.debug("After freeMemory" + ">>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
                    + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
        }catch(Exception e){
            Logger.err(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            int id = item.getItemId();
            // The settings item is consumed without doing anything. Other items go to the drawer
            // toggle and then to the superclass.
            if (id == R.id.action_settings) {
                return true;
            }

            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        } catch (Exception e) {
            Logger.err(e);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Logger.begin();
        try {
            // Called after onCreate restores state, so the drawer indicator matches whether the
            // drawer is open.
            mDrawerToggle.syncState();
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    @Override
    protected void onResume() {
        Logger.begin();
        super.onResume();

        try {
            // The static session manager is recreated if it is null, for example after the process
            // was restarted, so validate always has an instance.
            if (LoginActivity.sessionManager == null) {
                Logger.debug("LoginActivity.sessionManager re-initialized !!!");
                LoginActivity.sessionManager = new SessionManager(
                        getApplicationContext());
            }
            // validate signals an invalid session by throwing, and that exception's message
            // becomes the dialog text.
            LoginActivity.sessionManager.validate(getApplicationContext());
        } catch (Exception e) {
            Logger.err(e);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    ConsumerSearchActivity.this);
            alertDialogBuilder.setTitle(R.string.title_session)
                    .setIcon(R.drawable.time_up);

            // The dialog cannot be cancelled, so the user must press OK.
            alertDialogBuilder.setMessage(e.getLocalizedMessage())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Clears the user, cancels auto image upload, marks auto
                                    // billing as stopped, invalidates the session and finishes, in
                                    // that order. If any step throws, the remaining steps are
                                    // skipped.
                                    try {
                                        AppContext.setUser(null);
                                        AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());
                                        Logger.debug ("Disabling Auto Billing On and stopping Auto Image upload");
                                        AppContext.setIsAutoBillingStopped(true);
                                        Logger.debug ("Auto Billing Disabled");
                                        LoginActivity.sessionManager.invalidate();
                                        ConsumerSearchActivity.this.finish();
                                    } catch (Exception e1) {
                                        Logger.err(e1);
                                    }

                                }

                            }).show();
        }
        Logger.end();
    }

    @Override
    public void onTrimMemory(int level) {
        // Runs the same logging and CommonUtil.freeMemory for every trim level.
        super.onTrimMemory(level);
        try{
            Logger.debug("onTrimMemory is called"+">>"+level + ">>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
                    + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());

            CommonUtil.freeMemory ();

            Logger.debug("After freeMemory" + ">>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
                    + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
        }catch(Exception e){
            Logger.err(e);
        }

    }


    /**
     * Sends the SearchDetails as a Serializable extra under SEARCH_DETAILS.
     */
    private void search(SearchDetails searchDetails) {

        Logger.begin();
        try {

            Intent moveToConsmrSearchResultIntent = new Intent(
                    getApplicationContext(),
                    com.tcs.djb.mr.activity.ConsumerSearchResultActivity.class);

            moveToConsmrSearchResultIntent.putExtra("SEARCH_DETAILS",
                    searchDetails);

            startActivity(moveToConsmrSearchResultIntent);
            // Finishing here means Back from the results screen does not return to this activity.
            finish();
        } catch (Exception e) {
            Logger.err(e);
            String msg = (e.getLocalizedMessage() == null) ?
                    getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            String title = getResources().getString(R.string.title_error) + " [4.0." +
                    e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() +
                    "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConsumerSearchActivity.this);
            alertDialogBuilder.setTitle(title).setIcon(R.drawable.error);
            alertDialogBuilder.setMessage(msg).setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
        Logger.end();
    }

    private void setupDrawer() {
        Logger.begin();
        try {
            // Opening or closing the drawer invalidates the options menu so it is rebuilt for the
            // new drawer state.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    R.string.drawer_open, R.string.drawer_close) {
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    ConsumerSearchActivity.this.invalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    ConsumerSearchActivity.this.invalidateOptionsMenu();
                }
            };
            mDrawerToggle.setDrawerIndicatorEnabled(true);

            // Registers the toggle so drawer slides drive the indicator and the open and close
            // callbacks above.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

}
