/*
 * Lists the records with status BILLED from the local database and prints their bills one after
 * another on a Bluetooth printer. onCreate loads the records and fills a table. The Print button
 * leads through initPrintBills into printBills, which handles the record at index printCount and
 * starts PrintBillAsyncTask with handler. Handler's what 1 branch counts the bill, records its
 * outcome and calls printBills again, so the run is a chain of callbacks rather than a loop. When
 * printCount reaches the record count, a summary dialog lists each bill's outcome. Printer pairing
 * goes through initRemoteDevices and PairAsyncTask, which is given the same handler.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evdetra.api.Printer;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.app.GlobalPool;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.async.PairAsyncTask;
import com.tcs.djb.mr.async.PrintBillAsyncTask;
import com.tcs.djb.mr.bluetooth.BluetoothComm;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.PrinterException;
import com.tcs.djb.mr.model.BillDetails;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.BluetoothDeviceDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.RowDetails;
import com.tcs.djb.mr.model.SearchDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.util.ArrayList;
import java.util.List;

public class GroupPrintingActivity extends AppCompatActivity
{
    /**
     * Set once printCount has passed the last record. gotoBack uses it to skip the leave
     * confirmation, and printBills clears it again while records remain.
     */
    boolean isPrintDone=false;
    /**
     * One label/value row per handled bill, holding the kno and its outcome message. It is
     * recreated at each print run and shown in the summary dialog when the run ends.
     */
    private ArrayList<RowDetails> printStatusList;
    /**
     * Only reset to zero when the progress dialog is built; the dialog's bar is driven by
     * printCount instead.
     */
    int progress;
    int progressBarStatus;
    private int initRemoteDevicesCount;
    private String errorTitle,printerMac;
    private TableLayout tableLayout;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private DbTransactionManager dbTransactionManager;
    private BillingDetails billingDetails;
    private SearchDetails searchDetails;
    private List<BillingDetails> billingDetailsList;
    private Button btnPrint,btnBack;
    private BillDetails billDetails;
    /**
     * isCancelled is set when the user confirms cancelling from the progress dialog. It changes
     * how handler treats the next successful print.
     */
    private boolean isCancelled,isIgnored;
    private Printer printer;
    /**
     * printCount is both the index of the next record printBills will handle and the number
     * already handled. Handler and the cancel path each add one per bill. retVal keeps the last
     * code delivered to menuHandler.
     */
    private int printCount,retVal;
    /**
     * kno and billRound identify the bill currently being printed, so handler can label its
     * outcome and onActivityResult can print it again.
     */
    private String kno,billRound,imagePath;
    /**
     * Receipt rows of the current bill, taken from its BillDetails and passed to
     * PrintBillAsyncTask.
     */
    List<RowDetails> receiptDetailsList=null;
    private GlobalPool mGP;
    private ProgressDialog progressDialog;
    /**
     * Runs on the main thread. msg.obj must be a Response or the cast below fails. what 1 drives
     * the print run. what 2 either offers a Bluetooth retry (code -1) or relaunches this screen.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Response response= (Response)msg.obj;
            String message=response.getMessage();
            int printRespCd=response.getCode();
            switch (msg.what)
            {
                case 1:
                    Logger.debug("Message>>>"+message+">>printRespCd>>"+printRespCd+">>isCancelled>>"+isCancelled);
                    // The bill is counted here whatever its outcome, and this is what moves
                    // printBills to the next record. For example, with 3 records, after the third
                    // message printCount is 3 and printBills shows the summary.
                    printCount++;
                    progressDialog.setProgress(printCount);
                    // kno still holds the bill printBills sent last, so the outcome is recorded
                    // against it.
                    printStatusList.add(new RowDetails(kno,message));
                    // Three outcomes: a success with no cancellation moves straight on; code -999
                    // also moves on whatever the message; anything else, including a success after
                    // cancellation, asks the user before going on.
                    if("Print Success".equals(message) && !isCancelled)
                        printBills();
                    else if(-999 == printRespCd)
                        printBills();
                    else
                    {
                        // Yes continues with the next record. The bill just reported stays counted
                        // and is not printed again.
                        new AlertDialog.Builder(GroupPrintingActivity.this).setTitle(R.string.title_confirm).setIcon(R.drawable.warning)
                                .setMessage(message+"\n"+getResources().getString(R.string.msg_confirm_continue)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                printBills();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Answering No ends the chain here. printBills is not called
                                // again, so the remaining records stay unprinted and no summary is
                                // shown.
                                dialog.dismiss();
                                if(null != progressDialog && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                        }).show();
                    }
                    break;
                case 2:
                    if(-1 == printRespCd)
                    {
                        // The dialog is not cancellable, so the user must pick Retry or Cancel.
                        new AlertDialog.Builder(GroupPrintingActivity.this).setTitle(R.string.title_error).setIcon(R.drawable.error).setCancelable(false).setMessage(getResources().getString(R.string.msg_device_not_paired_printer_retry)).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.dismiss();
                                try
                                {
                                    // Pauses 3 seconds, then starts a fresh GroupPrintingActivity
                                    // and finishes this one, which loads the records from the
                                    // database again.
                                    SystemClock.sleep(3000);
                                    Intent intent=new Intent (getApplicationContext(), GroupPrintingActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                catch (Exception exception)
                                {
                                    Logger.err(exception);
                                }
                            }
                        }).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Refreshes the default Bluetooth adapter, then pairs again
                                // through initRemoteDevices.
                                CommonUtil.refreshBluetooth(BluetoothAdapter.getDefaultAdapter());
                                initRemoteDevices();
                            }
                        }).show();
                    }
                    else
                    {
                        // The relaunch waits 3 seconds without blocking the main thread.
                        postDelayed(() -> {
                            // The activity may have been closed during the wait. Returning here
                            // stops a new instance from being started after that.
                            if (isFinishing()) return;
                            Intent intent=new Intent (getApplicationContext(), GroupPrintingActivity.class);
                            startActivity(intent);
                            finish();
                        }, 3000);
                    }
                    break;
            }
        }
    };
    /**
     * Adds a header row at index 0 of the result table, then one row per record from startIndex up
     * to but not including endIndex, stopping early at the end of the list. For example, with
     * startIndex 0, endIndex 15 and 20 records, records 0 to 14 are shown; with 4 records only 4
     * rows appear.
     */
    private void displayResultList(int startIndex,int endIndex)
    {
        Logger.begin();
        Logger.debug("consumerDetailsList>>"+billingDetailsList);
        try
        {
            tableLayout=(TableLayout)findViewById(R.id.group_printing_tl_search_result);
            // Display width in pixels, used only to size the four header cells.
            int tableWidth=getWindowManager().getDefaultDisplay().getWidth();
            Logger.debug("tableWidth>>"+tableWidth);
            TableRow tableRow=new TableRow(this);
            // This one LayoutParams object with weight 1 is shared by the header cells and by
            // every data cell after the kno column.
            TableRow.LayoutParams layoutParam = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
            layoutParam.weight=1;
            TextView knoHeader=new TextView(this);
            knoHeader.setGravity(Gravity.CENTER);
            knoHeader.setText(getResources().getString(R.string.txt_kno));
            knoHeader.setLayoutParams(new TableRow.LayoutParams(0));
            knoHeader.setPadding(5,1,5,1);
            knoHeader.setWidth(CommonUtil.getPercentageWidth(tableWidth,15,5,5));
            knoHeader.setTextColor(Color.BLUE);
            tableRow.addView(knoHeader,layoutParam);
            TextView dateHeader=new TextView(this);
            dateHeader.setGravity(Gravity.CENTER);
            dateHeader.setText(getResources().getString(R.string.txt_date));
            dateHeader.setLayoutParams(new TableRow.LayoutParams(1));
            dateHeader.setPadding(5,1,5,1);
            dateHeader.setWidth(CommonUtil.getPercentageWidth(tableWidth,15,5,5));
            dateHeader.setTextColor(Color.BLUE);
            tableRow.addView(dateHeader,layoutParam);
            TextView mtrRemarksHeader=new TextView(this);
            mtrRemarksHeader.setGravity(Gravity.CENTER);
            mtrRemarksHeader.setText(getResources().getString(R.string.txt_mtr_read_remarks));
            mtrRemarksHeader.setLayoutParams(new TableRow.LayoutParams(2));
            mtrRemarksHeader.setPadding(5,1,5,1);
            mtrRemarksHeader.setWidth(CommonUtil.getPercentageWidth(tableWidth,15,5,5));
            mtrRemarksHeader.setTextColor(Color.BLUE);
            tableRow.addView(mtrRemarksHeader,layoutParam);
            TextView mtrReadHeader=new TextView(this);
            mtrReadHeader.setGravity(Gravity.CENTER);
            mtrReadHeader.setText(getResources().getString(R.string.txt_mtr_read));
            mtrReadHeader.setLayoutParams(new TableRow.LayoutParams(3));
            mtrReadHeader.setPadding(5,1,5,1);
            mtrReadHeader.setWidth(CommonUtil.getPercentageWidth(tableWidth,15,5,5));
            mtrReadHeader.setTextColor(Color.BLUE);
            tableRow.addView(mtrReadHeader,layoutParam);
            tableRow.setBackground(getResources().getDrawable(R.drawable.table_header));
            // The header takes index 0, so data rows start at 1.
            tableLayout.addView(tableRow,0);
            //Here, we have set the result header row.
            int rowid=1;
            int i=startIndex;
            // Both bounds are checked, so an endIndex past the list size is harmless.
            while(i<endIndex && i<billingDetailsList.size())
            {
                Logger.debug("i>>"+i+">>maxLimit>>"+endIndex+">>billingDetailsList.size()>>"+billingDetailsList.size());
                tableRow=new TableRow(this);
                layoutParam.setMargins(0,1,0,1);
                // Odd and even record indexes get different backgrounds, which stripes the table.
                if(i%2!=0)
                    tableRow.setBackground(getResources().getDrawable(R.drawable.table_odd));
                else
                    tableRow.setBackground(getResources().getDrawable(R.drawable.table_even));
                billingDetails=billingDetailsList.get(i);
                Logger.debug(""+billingDetails);
                TextView txtKno=new TextView(this);
                txtKno.setGravity(Gravity.CENTER);
                txtKno.setText(billingDetails.getKno());
                txtKno.setPadding(5,1,5,1);
                txtKno.setTextColor(Color.BLACK);
                // The kno cell gets its own MATCH_PARENT params instead of the shared weighted
                // ones.
                tableRow.addView(txtKno,new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT));
                TextView txtDate=new TextView(this);
                txtDate.setGravity(Gravity.CENTER);
                txtDate.setText(billingDetails.getMtrRdDt());
                txtDate.setPadding(5,1,5,1);
                txtDate.setTextColor(Color.BLACK);
                tableRow.addView(txtDate,layoutParam);
                TextView txtmtrRdRem=new TextView(this);
                txtmtrRdRem.setGravity(Gravity.CENTER);
                txtmtrRdRem.setText(billingDetails.getMtrRdRem());
                txtmtrRdRem.setPadding(5,1,5,1);
                txtmtrRdRem.setTextColor(Color.BLACK);
                tableRow.addView(txtmtrRdRem,layoutParam);
                TextView txtMtrRd=new TextView(this);
                txtMtrRd.setGravity(Gravity.CENTER);
                txtMtrRd.setText(billingDetails.getMtrRd());
                txtMtrRd.setPadding(5,1,5,1);
                txtMtrRd.setTextColor(Color.BLACK);
                tableRow.addView(txtMtrRd,layoutParam);
                //Setting the text view of all variables.
                tableLayout.addView(tableRow,rowid);
                i=i+1;
                rowid=rowid+1;
            }
        }
        catch (Exception exception)
        {
            Logger.err(exception);
            // Falls back to the generic exception text when the exception carries no message.
            String message=exception.getLocalizedMessage()==null?getResources().getString(R.string.msg_exception):exception.getLocalizedMessage();
            // The title ends with the line numbers of the top four stack frames, which point to
            // where the failure happened.
            errorTitle=getResources().getString(R.string.title_error)+" [6.2."+exception.getStackTrace()[0].getLineNumber()+"<"+exception.getStackTrace()[1].getLineNumber()+"<"+exception.getStackTrace()[2].getLineNumber()+"<"+exception.getStackTrace()[3].getLineNumber()+"]";
            new AlertDialog.Builder(this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {dialog.dismiss();}}).show();
        }
    }
    @Override
    public void onBackPressed()
    {
        // An open drawer is closed first. Only a back press with the drawer shut leaves the
        // screen, through gotoBack.
        if (mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.closeDrawer(Gravity.START);
        else
            gotoBack();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        try
        {
            super.onConfigurationChanged(newConfig);
            // Keeps the drawer toggle in step with the new configuration.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
        catch (Exception exception)
        {
            Logger.err(exception);
        }
    }
    /**
     * Loads the records, builds the table and wires the buttons. The first try block returns early
     * when nothing is found; the second sets up the drawer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.begin();
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_group_printing);
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            dbTransactionManager=new DbTransactionManager(getApplicationContext());
            dbTransactionManager.open();
            // The configuration is loaded from the open database before the search, because the
            // order-by setting below is read from AppConfig.
            AppConfig.populate(getApplicationContext(),dbTransactionManager);
            billingDetailsList=new ArrayList<BillingDetails>();
            searchDetails=new SearchDetails();
            billingDetails=new BillingDetails();
            // Only records with status BILLED are listed and printed.
            searchDetails.setRecStatus("BILLED");
            String orderBy = AppConfig.getConfig("GROUP_PRINTING_ORDER_BY");
            Logger.debug("orderBy>>>"+orderBy);
            // An empty GROUP_PRINTING_ORDER_BY setting falls back to ordering by save_dttm.
            searchDetails.setOrderBy(UtilityForAll.isEmptyString(orderBy)?"save_dttm":orderBy);
            btnPrint=(Button)findViewById(R.id.group_printing_btn_print);
            btnPrint.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The button is disabled before the confirm dialog so it cannot be pressed
                    // twice. No restores it; Yes leaves it disabled, and printBills later relabels
                    // it as done.
                    btnPrint.setText(R.string.msg_send_for_printing);
                    btnPrint.setEnabled(false);
                    btnPrint.setClickable(false);
                    new AlertDialog.Builder(GroupPrintingActivity.this).setTitle(R.string.title_confirm).setIcon(R.drawable.warning).setMessage(R.string.msg_confirm_group_print).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // Clearing the flag makes handler move straight on after each
                            // successful print.
                            isCancelled=false;
                            initPrintBills();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            btnPrint.setText(R.string.btn_print);
                            btnPrint.setEnabled(true);
                            btnPrint.setClickable(true);
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
            btnBack=(Button)findViewById(R.id.group_printing_btn_back);
            btnBack.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {onBackPressed();}});
            getSupportActionBar().setTitle(getResources().getString(R.string.header_group_printing));
            mGP = (GlobalPool)getApplicationContext();
            // The printer is built on the setup instance held statically by LoginActivity and on
            // the output and input streams from BluetoothComm.
            printer=new Printer(LoginActivity.setupInstance,BluetoothComm.getMosOut(),BluetoothComm.getMisIn());
            dbTransactionManager = CommonUtil.reopenDb(getApplicationContext(),dbTransactionManager);
            billingDetailsList=dbTransactionManager.searchGroupPrinting(searchDetails);
            Logger.debug("  "+billingDetailsList);
            // With no records, the only choice returns to HomeActivity. The return also leaves
            // onCreate before the drawer setup further down.
            if(null == billingDetailsList || 0==billingDetailsList.size())
            {
                new AlertDialog.Builder(this).setTitle(R.string.title_error).setIcon(R.drawable.error).setMessage(R.string.msg_no_records).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {try{Intent intent=new Intent (GroupPrintingActivity.this, HomeActivity.class);startActivity(intent);finish();}catch (Exception exception){Logger.err(exception);}}
                }).show();
                Logger.end();
                return;
            }
            Logger.debug("Maximum value>>>>>>>>>"+billingDetailsList.size());
            // Only the first 15 records are shown in the table, but printBills works through the
            // whole list.
            displayResultList(0,15);
        }
        catch (Exception exception)
        {
            Logger.err(exception);
            String message=exception.getLocalizedMessage()==null?getResources().getString(R.string.msg_exception):exception.getLocalizedMessage();
            errorTitle=getResources().getString(R.string.title_error)+" [6.2."+exception.getStackTrace()[0].getLineNumber()+"<"+exception.getStackTrace()[1].getLineNumber()+"<"+exception.getStackTrace()[2].getLineNumber()+"<"+exception.getStackTrace()[3].getLineNumber()+"]";
            // A message containing "Null Parameters" is replaced with the
            // printer-unable-to-connect text, and the Print button is disabled.
            if(message.contains("Null Parameters"))
            {
                message=getResources().getString(R.string.msg_printer_unable_to_connect);
                btnPrint.setEnabled(false);
                btnPrint.setClickable(false);
            }
            new AlertDialog.Builder(this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {dialog.dismiss();}}).show();
        }
        // The drawer is set up in its own try block, so an exception in the block above still lets
        // this part run.
        try
        {
            mDrawerList = (ListView)findViewById(R.id.navList);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // menuHandler is handed to the drawer items; a message with what 1 closes the drawer.
            mDrawerList= CommonUtil.addDrawerItems(GroupPrintingActivity.this,menuHandler,mDrawerList);
            setupDrawer();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        }
        catch (Exception exception)
        {
            Logger.err(exception);
        }
        Logger.end();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes the database opened in onCreate; a failure is only logged.
        try{dbTransactionManager.close();}
        catch (Exception exception){Logger.err(exception);}
    }
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Logs total, max and free heap before and after CommonUtil.freeMemory, so the log shows
        // the effect of the call.
        try {Logger.debug("onLowMemory is called>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());CommonUtil.freeMemory();Logger.debug("After freeMemory>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());} catch (Exception exception) {Logger.err(exception);}
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            // The settings item is consumed without any action. Other items go to the drawer
            // toggle first, then to the superclass.
            if (item.getItemId() == R.id.action_settings) {return true;}
            if (mDrawerToggle.onOptionsItemSelected(item)) {return true;}
        }
        catch (Exception exception){Logger.err(exception);}
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        Logger.begin();
        // Syncs the drawer indicator once the activity state has been restored.
        try {mDrawerToggle.syncState();} catch (Exception exception){Logger.err(exception);}
        Logger.end();
    }
    @Override
    protected void onResume()
    {
        Logger.begin();
        super.onResume();
        try
        {
            // LoginActivity.sessionManager is static and can be null here. A new one is built from
            // the application context before validating.
            if(null==LoginActivity.sessionManager)
            {
                Logger.debug("LoginActivity.sessionManager re-initialized !!!");
                LoginActivity.sessionManager=new SessionManager(getApplicationContext());
            }
            // Any exception from validate shows the session dialog below, with the exception's
            // message.
            LoginActivity.sessionManager.validate(getApplicationContext());
        }
        catch (Exception exception)
        {
            Logger.err(exception);
            new AlertDialog.Builder(GroupPrintingActivity.this).setTitle(R.string.title_session).setIcon(R.drawable.time_up).setMessage(exception.getLocalizedMessage())
                    .setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        // OK logs the user out in this order: clears the user, cancels the
                        // automatic image upload, stops auto billing, invalidates the session,
                        // then closes only this activity.
                        AppContext.setUser(null);
                        AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());
                        Logger.debug("Disabling Auto Billing On and stopping Auto Image upload");
                        AppContext.setIsAutoBillingStopped(true);
                        Logger.debug("Auto Billing Disabled");
                        LoginActivity.sessionManager.invalidate();
                        finish();
                    }
                    catch (Exception exception)
                    {
                        Logger.err(exception);
                    }
                }
            }).show();
        }
        Logger.end();
    }
    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Same memory logging around CommonUtil.freeMemory as onLowMemory, with the trim level
        // added.
        try {Logger.debug("onTrimMemory is called>>" + level + ">>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());CommonUtil.freeMemory();Logger.debug("After freeMemory>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());} catch (Exception exception) {Logger.err(exception);}
    }
    private void gotoBack()
    {

        // Before the run has finished, leaving asks for confirmation. After the summary, it goes
        // to HomeActivity directly.
        if(!isPrintDone)
        {
            new AlertDialog.Builder(this).setTitle(R.string.title_confirm).setIcon(R.drawable.left).setMessage(R.string.msg_back)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            Intent intent = new Intent(GroupPrintingActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();
                }
            }).show();
        }
        else{
            Intent intent = new Intent(GroupPrintingActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds the progress dialog, resets the run state and handles the first record.
     */
    private void initPrintBills()
    {
        /*We will start from first datail*/
        try
        {
                // This is called from a dialog click on the main thread, so runOnUiThread runs the
                // block at once and the progress dialog exists before printBills below.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Logger.begin();
                        progressDialog = new ProgressDialog(GroupPrintingActivity.this);
                        progressDialog.setMessage(getResources().getString(R.string.msg_printing));
                        progressDialog.setCancelable(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setProgress(0);
                        // The bar's maximum is the record count. Handler raises its progress to
                        // printCount after each bill.
                        progressDialog.setMax(billingDetailsList.size());
                        // Cancel hides the bar and asks for confirmation. Cancelling there again
                        // shows the bar and leaves the run untouched.
                        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Logger.debug(" Cancel ");
                                progressDialog.dismiss();
                                new AlertDialog.Builder(GroupPrintingActivity.this).setTitle(R.string.title_confirm).setIcon(R.drawable.warning).setMessage(getResources().getString(R.string.msg_cancel_progress)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Confirming marks the run cancelled, records "Operation
                                        // Cancelled" against the current kno, counts it and calls
                                        // printBills for the next record. From then on, successful
                                        // prints stop in handler's confirm dialog instead of
                                        // moving on.
                                        isCancelled = true;
                                        Logger.debug(" isCancelled>>" + isCancelled);
                                        printStatusList.add(new RowDetails(kno,"Operation Cancelled"));
                                        printCount++;
                                        printBills();
                                        dialog.cancel();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Logger.debug("Resumed>>"+isCancelled);
                                        dialog.cancel();
                                        if(null!=progressDialog && !progressDialog.isShowing())
                                            progressDialog.show();
                                    }
                                }).show();
                            }
                        });
                        progressDialog.show();
                        progressBarStatus = 0;
                        progress = 0;
                        isIgnored = false;
                        Logger.end();
                    }
			    });
            // The status list, flags and counter are reset here, so a second run in the same
            // activity starts again from the first record.
            printStatusList= new ArrayList<RowDetails>();
            isCancelled=isIgnored=false;
            printCount=0;
            // printBills starts at printCount 0; later records are reached through handler.
            printBills();
        }
        catch (Exception exception)
        {
            Logger.err(exception);
        }
    }
    /**
     * Looks up the configured printer and, when it has an address, starts PairAsyncTask with
     * handler and the progress dialog.
     */
    private void initRemoteDevices()
    {
        Logger.begin();
        try
        {
            Logger.debug("Biometric is Bypassed>>false");
            initRemoteDevicesCount++;
            // With no configured printer, the only choice sends the user to HomeActivity, and the
            // method returns without pairing.
            BluetoothDeviceDetails printerDetails = AppContext.getPrinter(dbTransactionManager);
            Logger.debug("printerDetails>>"+printerDetails);
            printerMac=null;
            if(null==printerDetails)
            {
                new AlertDialog.Builder(this).setTitle(R.string.title_confirm).setIcon(R.drawable.warning).setMessage(R.string.msg_confirm).setCancelable(false).setPositiveButton(R.string.btn_setup_printer, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try{Intent intent=new Intent (getApplicationContext(), HomeActivity.class);startActivity(intent);finish();}catch (Exception exception){Logger.err(exception);}
                    }
                }).show();
                return;
            }
            printerMac=printerDetails.getAddress();
            Logger.debug("Address>>"+printerMac);
            // An empty address skips pairing without any message.
            if(!UtilityForAll.isEmptyString(printerMac))
            {
                // A progress dialog is created if none exists yet, since this can run before any
                // print run has built one.
                if(null == progressDialog)
                    progressDialog=new ProgressDialog(this);
                new PairAsyncTask(this,mGP,handler,progressDialog).execute(printerMac);
            }
        }
        catch (Exception exception)
        {
            Logger.err(exception);
            String message=exception.getLocalizedMessage()==null?getResources().getString(R.string.msg_exception):exception.getLocalizedMessage();
            String title=getResources().getString(R.string.title_error)+" [6.2."+exception.getStackTrace()[0].getLineNumber()+"<"+exception.getStackTrace()[1].getLineNumber()+"<"+exception.getStackTrace()[2].getLineNumber()+"<"+exception.getStackTrace()[3].getLineNumber()+"]";
            new AlertDialog.Builder(this).setTitle(title).setIcon(R.drawable.error).setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                        }})
                    .show();
        }
        Logger.end();
    }
    /**
     * When control returns from another activity, prints the current bill again if a printer with
     * an address is configured. Otherwise it offers to pair or to go home.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Logger.begin();
        Logger.debug("AppContext.getPrinter()>>>"+ AppContext.getPrinter(dbTransactionManager));
        super.onActivityResult(requestCode,resultCode,intent);
        if(null!= AppContext.getPrinter(dbTransactionManager) && null!= AppContext.getPrinter(dbTransactionManager).getAddress())
        {
            Logger.debug("Retrying Print Bill>>>");
            try
            {
                // Prints the bill identified by kno and billRound again. printCount is not changed
                // here, so the record is counted when handler receives the result.
                new PrintBillAsyncTask(GroupPrintingActivity.this,dbTransactionManager,handler,kno,billRound,receiptDetailsList,imagePath,printer).execute(0);
            }
            catch (Exception exception)
            {
                Logger.err(exception);
                // If starting the task throws, printBills handles the same record again, since
                // printCount is unchanged.
                printBills();
            }
        }
        else
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_print).setIcon(R.drawable.error).setMessage(getResources().getString(R.string.msg_device_not_paired_printer_retry))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            initRemoteDevices();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent=new Intent(GroupPrintingActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show();
        }
        Logger.end();
    }

    /**
     * Handles the record at index printCount. When all records are counted, it finishes the run.
     * Otherwise it loads the bill, checks the printer connection and starts PrintBillAsyncTask. It
     * does not loop itself; handler calls it again after each result.
     */
    private void printBills()
    {
        Logger.begin();
        try
        {
            // End of run: for example, with 5 records, printCount becomes 5 after the fifth
            // result, so this branch shows the summary instead of reading index 5.
            if(null!=billingDetailsList && printCount>=billingDetailsList.size())
            {
                Logger.debug("Print Complete, printCount>>" + printCount);
                if(null!=progressDialog && progressDialog.isShowing())
                    progressDialog.dismiss();

                isPrintDone=true;
                btnPrint.setText(R.string.btn_printing_done);

                // One line per status row, written as label : value, that is, kno and outcome.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(GroupPrintingActivity.this, android.R.layout.simple_list_item_activated_1);
                for(int i=0;i<printStatusList.size(); i++)
                arrayAdapter.add(printStatusList.get(i).getLabel()+" : "+printStatusList.get(i).getValue());
                new AlertDialog.Builder(GroupPrintingActivity.this).setAdapter(arrayAdapter,null).setTitle(R.string.title_summary).setIcon(R.drawable.success)
                        .setNegativeButton(R.string.ok , new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.refresh, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Refresh restarts the screen, which searches the database again and shows
                        // the records still listed.
                        Intent intent = new Intent(GroupPrintingActivity.this, GroupPrintingActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).show();
                Logger.end();
                return;
            }
            else
                isPrintDone=false;
            // A null or empty list prints nothing and leaves the method without a message.
            if(null!=billingDetailsList && 0<billingDetailsList.size())
            {
                dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
                // Looks up the full bill for the record's kno and bill round.
                billDetails = dbTransactionManager.fetchBillDetails(billingDetailsList.get(printCount).getKno(), billingDetailsList.get(printCount).getBillRnd());
                // When no bill is found, the method returns without counting the record, so the
                // chain does not advance past it.
                if(null==billDetails)
                {
                    Logger.end();
                    return;
                }
                receiptDetailsList = billDetails.getRowDetailsList();
                kno=billingDetailsList.get(printCount).getKno();
                billRound=billingDetailsList.get(printCount).getBillRnd();
                // Printer errors are reported; any other failure while talking to the printer retries printing
                try
                {
                    // Only a response code of 10 lets the print go ahead. Any other code leads to
                    // one re-initialisation of the streams and a second check.
                    int printerRespCd=LoginActivity.setupInstance.iIsDeviceConnected(BluetoothComm.getMosOut(),BluetoothComm.getMisIn());
                    Logger.debug("1.printerRespCd>>"+printerRespCd+">>"+CommonUtil.getPrinterResponse(printerRespCd));
                    if(10 != printerRespCd)
                    {
                        //Re-Initialize the Streams
                        printerRespCd=LoginActivity.setupInstance.iReInitializeStreams(BluetoothComm.getMosOut(),BluetoothComm.getMisIn());
                        Logger.debug("2.printerRespCd>>"+printerRespCd+">>"+CommonUtil.getPrinterResponse(printerRespCd));

                        printerRespCd=LoginActivity.setupInstance.iIsDeviceConnected(BluetoothComm.getMosOut(),BluetoothComm.getMisIn());
                        Logger.debug("3.printerRespCd>>"+printerRespCd+">>"+CommonUtil.getPrinterResponse(printerRespCd));
                    }
                    if(10 == printerRespCd)
                    {
                        // The battery status is only logged.
                        Logger.debug("batteryStatus>>" + printer.iGetBatteryStatus());
                        // handler is passed to the task; its what 1 branch is the one that counts
                        // the bill and continues the run.
                        new PrintBillAsyncTask(GroupPrintingActivity.this, dbTransactionManager, handler, kno, billRound, receiptDetailsList, imagePath, printer).execute(0);
                    }
                    else
                    {
                        // A failed connection check offers Retry, which pairs again through
                        // initRemoteDevices, or Cancel. Neither calls printBills directly.
                        new AlertDialog.Builder(this)
                                .setTitle(errorTitle).setIcon(R.drawable.error).setMessage(getResources().getString(R.string.msg_connect_printer_failed))
                                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        initRemoteDevices();
                                    }
                                })
                                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
                catch (PrinterException printerException)
                {
                    // A PrinterException ends the run: its message is shown and the progress
                    // dialog is dismissed without calling printBills again.
                    String message=printerException.getLocalizedMessage()==null?getResources().getString(R.string.msg_exception):printerException.getLocalizedMessage();
                    errorTitle=getResources().getString(R.string.title_error)+" [6.2."+printerException.getStackTrace()[0].getLineNumber()+"<"+printerException.getStackTrace()[1].getLineNumber()+"<"+printerException.getStackTrace()[2].getLineNumber()+"<"+printerException.getStackTrace()[3].getLineNumber()+"]";
                    new AlertDialog.Builder(this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    dialog.dismiss();
                                }})
                            .show();
                    if(null!=progressDialog && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                catch (Exception exception)
                {
                    Logger.err(exception);
                    // printCount is unchanged, so this handles the same record again.
                    printBills();
                }
            }
        }
        catch (Exception exception)
        {
            Logger.err(exception);
            String message=exception.getLocalizedMessage()==null?getResources().getString(R.string.msg_exception):exception.getLocalizedMessage();
            errorTitle=getResources().getString(R.string.title_error)+" [6.2."+exception.getStackTrace()[0].getLineNumber()+"<"+exception.getStackTrace()[1].getLineNumber()+"<"+exception.getStackTrace()[2].getLineNumber()+"<"+exception.getStackTrace()[3].getLineNumber()+"]";
            new AlertDialog.Builder(this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {dialog.dismiss();}}).show();
        }
        Logger.end();
    }
    /**
     * Creates the drawer toggle, which rebuilds the options menu whenever the drawer opens or
     * closes, and registers it as the drawer's listener.
     */
    private void setupDrawer()
    {
        Logger.begin();
        try
        {
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close)
            {
                public void onDrawerClosed(View view)
                {
                    super.onDrawerClosed(view);
                    invalidateOptionsMenu();
                }
                public void onDrawerOpened(View drawerView)
                {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu();
                }
            };
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }
        catch (Exception exception)
        {
            Logger.err(exception);
        }
        Logger.end();
    }
    /**
     * Receives drawer menu messages. Each Response code is stored in retVal, and what 1 closes the
     * drawer.
     */
    private Handler menuHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Response response= (Response)msg.obj;
            String message=response.getMessage();
            retVal=response.getCode();
            Logger.debug(retVal+">>"+"Message>>"+message);
            switch (msg.what)
            {
                case 1:
                    navClose();
                    break;
            }
        }
        private void navClose()
        {
            try
            {
                // Any failure closing the drawer is only logged.
                mDrawerLayout.closeDrawer(Gravity.START);
            }
            catch (Exception exception) {Logger.err(exception);}
        }
    };
}
