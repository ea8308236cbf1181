/*
 * Shows one page of consumer search results as a table and sends each consumer on to billing or
 * bill printing. onCreate loads the list either by running the SearchDetails query through
 * DbTransactionManager or from a list passed in the intent. It then picks one of three paths: a
 * no-records dialog, a single-record shortcut, or the full table built by displaySearchResult.
 * Paging shifts the min and max row limits on SearchDetails in steps of ten and restarts this same
 * activity through searchMore, so each page is a fresh instance that queries again. The current
 * list, KNO and bill round live in static fields, and each row's click handler finds its consumer
 * through the position stored in the action view's id.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BillingReqDetails;
import com.tcs.djb.mr.model.ConsumerDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.SearchDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Screen that lists consumer search results, with Previous/Next paging, a Back confirmation, a
 * navigation drawer and a session check on every resume.
 */
public class ConsumerSearchResultActivity extends AppCompatActivity {

    /**
     * Paging buttons. Their enabled state is set in onCreate, displaySearchResult and gotoPrev,
     * and a disabled button is also made non-clickable.
     */
    Button btnPrev,btnNext;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    /**
     * Query parameters and row window for the current page. It is null when the activity was
     * started with a ready-made CONSUMER_DETAILS_LIST instead.
     */
    private SearchDetails searchDetails;
    /**
     * Static, so every instance of this activity in the process shares it. It is overwritten
     * whenever a row is opened for billing or printing.
     */
    private static String kno;
    /**
     * Static. onCreate sets it from the first record, row clicks overwrite it, and the KNO detail
     * dialogs use it as the bill round in their database query.
     */
    private static String billRound;
    /**
     * Static list behind the table on screen. Click handlers read it at click time, so it must
     * still hold the page that produced the rows.
     */
    private static List<ConsumerDetails> consumerDetailsList;
    /**
     * Static scratch reference to the consumer whose rows displaySearchResult is building at that
     * moment.
     */
    private static ConsumerDetails consumerDetails;
    /**
     * Table inflated from the layout. displaySearchResult appends three rows per consumer to it.
     */
    TableLayout tableLayout;
    /**
     * Opened in onCreate and kept open for the lookups in this screen. The KNO detail methods swap
     * in whatever CommonUtil.reopenDb returns.
     */
    DbTransactionManager dbTransactionManager = null;
    /**
     * Child index of the most recent separator row added to the table.
     */
    int index = 0;
    /**
     * 1-based number of the first row on this page, e.g. a min limit of 20 gives 21. It stays 0
     * until displaySearchResult runs.
     */
    private int startIndex;
    /**
     * Response code from the last message the drawer handler received.
     */
    private int retVal;
    /**
     * Handler passed to CommonUtil.addDrawerItems. Each message must carry a Response in obj, or
     * the cast throws.
     */
    private Handler menuHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            Response response = (Response)msg.obj;
            String errMsg = response.getMessage();
            retVal = response.getCode();
            Logger.debug(retVal + ">>Message>>" + errMsg);

            // Only message code 1 closes the drawer. Any other code is just logged.
            if (msg.what == 1){
                navClose();
            }
        }

        private void navClose(){
            // The drawer layout can be null here when onCreate returned before the drawer was set
            // up, so the call is wrapped and any failure is only logged.
            try {
                mDrawerLayout.closeDrawer(Gravity.START);
            } catch (Exception e) {
                Logger.err(e);
            }
        }
    };
    /**
     * Opens billing for the consumer at position pos. It passes the whole list and the search
     * details along, so the next screen has the same context.
     */
    private void displayConsumerDetails(int pos) {
        Logger.begin();
        try{
            int index = pos;
            Logger.debug("index>>"+index);

            // An empty list cannot be opened, so the user gets an error dialog whose OK goes back
            // to the search screen.
            if (consumerDetailsList.size() > 0) {
                // Stores the chosen consumer's KNO and bill round in the static fields before
                // building the intent. A pos outside the list throws here, and the catch below
                // logs it.
                kno = consumerDetailsList.get(index).getKno();
                billRound = consumerDetailsList.get(index).getBillRnd();
                Logger.debug("kno>>>>" + kno + ">>billRound>>" + billRound);

                Intent intent = new Intent(getApplicationContext(), BillGenActivity.class);
                intent.putExtra("KNO", kno);// sending kno and bill round here for getting
                intent.putExtra("BILL_ROUND", billRound);
                // The cast succeeds only if the concrete list class is Serializable, as ArrayList
                // is. Otherwise the ClassCastException is logged and nothing opens.
                intent.putExtra("CONSUMER_DETAILS_LIST", (Serializable) consumerDetailsList);
                intent.putExtra("SEARCH_DETAILS", searchDetails);

                startActivity(intent);
                // Finishing removes this screen from the back stack, so the target screen does not
                // return here.
                finish();
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.title_error).setIcon(R.drawable.error).setMessage(R.string.msg_no_records_as_per_search).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ConsumerSearchResultActivity.this, ConsumerSearchActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).show();
            }
        }catch(Exception e){
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * Print-side version of displayConsumerDetails. It opens BillDetailsActivity and adds STATUS,
     * which is the action label such as Print or Reprint.
     */
    private void displayConsumerPrintDetails(int pos, String status) {
        Logger.begin();
        try{
            if (consumerDetailsList.size() > 0) {
                int index = pos;
                Logger.debug("index>>"+index);
                kno = consumerDetailsList.get(index).getKno();
                billRound = consumerDetailsList.get(index).getBillRnd();
                Logger.debug("kno>>>>" + kno + ">>billRound>>" + billRound);
                Intent intent = new Intent(getApplicationContext(), BillDetailsActivity.class);

                intent.putExtra("KNO", kno);// sending kno and bill round here for getting
                // The receiving screen gets the visible button label, not the raw billed flag.
                intent.putExtra("STATUS", status);// To know print or reprint button was clicked
                intent.putExtra("BILL_ROUND", billRound);
                intent.putExtra("CONSUMER_DETAILS_LIST", (Serializable) consumerDetailsList);
                intent.putExtra("SEARCH_DETAILS", searchDetails);

                startActivity(intent);
                finish();
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.title_error).setIcon(R.drawable.error).setMessage(R.string.msg_no_records_as_per_search).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(ConsumerSearchResultActivity.this, ConsumerSearchActivity.class);
                        startActivity(intent);
                        finish();

                    }

                }).show();

            }
        }catch(Exception e){
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * Builds the result table. Each consumer gets a details row, an action row with a clickable
     * label, and a one-pixel separator row.
     */
    private void displaySearchResult() {
        Logger.begin();
        Logger.debug("consumerDetailsList>>" + consumerDetailsList);
        // An exception anywhere in the loop, such as a date that does not parse, lands in the
        // outer catch. Rows already added stay on screen and the remaining consumers are not
        // drawn.
        try {

            tableLayout = (TableLayout) findViewById(R.id.tableLayoutForSearchResult);

            Display defaultDisplay = getWindowManager().getDefaultDisplay();

            // provisional reads are highlighted in red
            int colorSecond_status = getResources().getColor(R.color.red);

            for (int i = 0; i < consumerDetailsList.size(); i++) {
                TableRow detailsRow = new TableRow(this);
                detailsRow.setTag(i);
                // Computed only for the first record: the page's min limit plus one, or 1 when
                // there are no search details. With a min limit of 10 it becomes 11.
                if (i == 0)
                    startIndex = (searchDetails != null ? searchDetails.getMinLimitForRows() : 0) + i + 1;
                // Zebra striping: even positions get table_even and odd positions get table_odd.
                // The red and yellow highlights below replace this background.
                if (i % 2 != 0) {
                    detailsRow.setBackground(getResources().getDrawable(R.drawable.table_odd));
                    detailsRow.invalidate();
                } else {

                    detailsRow.setBackground(getResources().getDrawable(R.drawable.table_even));
                    detailsRow.invalidate();
                }
                consumerDetails = consumerDetailsList.get(i);
                Logger.debug(consumerDetails + "");
                TextView row_search_result;

                row_search_result = new TextView(this);

                int displayWidth;
                displayWidth = defaultDisplay.getWidth();

                // Text width is derived from the display width through CommonUtil, so the row
                // follows the screen size.
                int textView_width = CommonUtil.getPercentageWidth(displayWidth, 100, 5, 5);

                String consumerStatus = "Active";
                String consStatusCode = consumerDetails.getConsumerStatus();

                // Status code "20" is shown as Active. Any other value is shown as Non Active.
                if (consStatusCode.equals("20")) {
                    consumerStatus = "Active";
                } else {
                    consumerStatus = "Non Active";
                }

                row_search_result.setText((getResources().getString(R.string.txt_kno)) + " : " + consumerDetails.getKno() + "\n" +
                        getResources().getString(R.string.txt_name) + " : " + consumerDetails.getName() + "\n" +
                        getResources().getString(R.string.txt_address) + " : " + consumerDetails.getAddress() + "\n" +
                        getResources().getString(R.string.txt_service_agrmnt_status) + " : " + consumerStatus);
                row_search_result.setTextSize(17);
                row_search_result.setWidth(textView_width);

                detailsRow.addView(row_search_result);

                String prevRdType = consumerDetails.getPrevMtrRdStat();
                // Looks up the provisional read type code again for each consumer. The test below
                // is a substring check, so it matches whenever the previous read status appears
                // inside that code.
                String provisionalReadTypeCode = dbTransactionManager.getMeterReadTypeLookUp().getProvisionalReadType().getReadTypeCode();

                if ( provisionalReadTypeCode.contains(prevRdType) ) {

                    detailsRow.setBackgroundColor(colorSecond_status);
                }

                // consumers not read for more than 90 days are highlighted in yellow
                if(!consumerDetails.getPrevMtrRdDt().equals("NA")) {
                    // The previous read date is compared only when it is not the NA placeholder.
                    String prevRdDt = consumerDetails.getPrevMtrRdDt();
                    DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                    // Expects dd/MM/yyyy, e.g. 05/01/2024. Text in any other form throws
                    // ParseException and ends the loop through the outer catch.
                    Date prevReadDate = df.parse(prevRdDt);
                    Date currentDate = Calendar.getInstance().getTime();
                    long diff = currentDate.getTime() - prevReadDate.getTime();
                    // DAYS.convert truncates. For example, 90 days and 23 hours gives 90, which is
                    // not highlighted, while 91 days gives 91, which is.
                    long difference = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                    // Applied after the red provisional check, so a consumer that is both
                    // provisional and overdue ends up yellow.
                    if (difference > 90L) {
                        detailsRow.setBackgroundColor(getResources().getColor(R.color.yellow));
                    }
                }

                tableLayout.addView(detailsRow);

                //for action purpose
                TableRow actionRow = new TableRow(this);
                if (i == 0)
                    startIndex = (searchDetails != null ? searchDetails.getMinLimitForRows() : 0) + i + 1;
                // The action row uses the same stripe as its details row, so the two read as one
                // entry.
                if (i % 2 != 0) {
                    actionRow.setBackground(getResources().getDrawable(R.drawable.table_odd));
                    actionRow.invalidate();
                } else {

                    actionRow.setBackground(getResources().getDrawable(R.drawable.table_even));
                    actionRow.invalidate();
                }

                final TextView linkAction;
                linkAction = new TextView(this);
                linkAction.setGravity(Gravity.RIGHT);
                linkAction.setWidth(CommonUtil.getPercentageWidth(displayWidth, 100, 5, 5));
                linkAction.setTextSize(17);
                // The label comes from the billed flag: BILLED gives Print, PRINTED gives Reprint,
                // and anything else gives Goto Billing.
                final String btnActionText = getButtonText(consumerDetails.getBilledFlag());
                // SAVED consumers get their own link colour. All other flags share the default
                // colour.
                if("SAVED".equals(consumerDetails.getBilledFlag())){
                    linkAction.setTextColor(Color.parseColor("#b30086"));
                }
                else{
                    linkAction.setTextColor(Color.parseColor("#0000ff"));
                }

                linkAction.setText(btnActionText);

                // The view id holds the consumer's position in the list. The click handler reads
                // it back to find the record.
                linkAction.setId(i);
                linkAction.setClickable(true);
                linkAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the record from the static list at click time, using the position
                        // stored in the id.
                        ConsumerDetails consumerDetail = consumerDetailsList.get(linkAction.getId());
                        String status=consumerDetail.getBilledFlag();
                        Logger.debug("status>>>" + status);

                        // A null or SAVED flag goes to billing. PRINTED or BILLED, in any letter
                        // case, goes to the print screen. Every other flag also goes to billing.
                        if(status!=null&&!"SAVED".equalsIgnoreCase(status)) {

                            if("PRINTED".equalsIgnoreCase(status)
                                    ||"BILLED".equalsIgnoreCase(status)){

                                // Passes the label computed when the row was built as the print
                                // status.
                                displayConsumerPrintDetails(linkAction.getId(),btnActionText);
                            } else {
                                displayConsumerDetails(linkAction.getId());
                            }
                        }else {
                            displayConsumerDetails(linkAction.getId());
                        }
                    }

                });

                actionRow.addView(linkAction);

                // Repeats the provisional and overdue checks on the action row, so both rows of a
                // consumer share one highlight.
                if ( provisionalReadTypeCode.contains(prevRdType) ) {

                    actionRow.setBackgroundColor(colorSecond_status);
                }

                // consumers not read for more than 90 days are highlighted in yellow
                if(!consumerDetails.getPrevMtrRdDt().equals("NA")) {
                    String prevRdDt = consumerDetails.getPrevMtrRdDt();
                    DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                    Date prevReadDate = df.parse(prevRdDt);
                    Date currentDate = Calendar.getInstance().getTime();
                    long diff = currentDate.getTime() - prevReadDate.getTime();
                    long difference = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                    if (difference > 90L) {
                        actionRow.setBackgroundColor(getResources().getColor(R.color.yellow));
                    }
                }

                tableLayout.addView(actionRow);
                //**************************************************************************//
                //For Next row
                TableRow row = new TableRow(this);
                View line1;
                line1 = new View(this);
                // A full-width row one pixel high, acting as a divider between consumers.
                line1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                line1.setBackgroundColor(Color.rgb(51, 51, 51));
                row.addView(line1);
                tableLayout.addView(row);

                index = tableLayout.indexOfChild(row);
                // Pages hold ten rows, so fewer than ten means this is the last page and Next is
                // turned off. With exactly ten rows on the last page Next stays on, the next page
                // comes back empty, and noRecordFound offers Back.
                if (consumerDetailsList.size() < 10) {
                    btnNext.setEnabled(false);
                    btnNext.setClickable(false);
                }

                // A startIndex of 1 means the first page, where Previous has nothing to go back
                // to.
                if (startIndex == 1){
                    btnPrev.setEnabled(false);
                    btnPrev.setClickable(false);
                }

            }
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * Maps a billed flag to its action label. The comparison is exact, so null or any unlisted
     * value falls through to Goto Billing.
     */
    private String getButtonText(String status){
        if("BILLED".equals(status))
            return "Print";
        else if("PRINTED".equals(status))
            return "Reprint";
        else
            return "Goto Billing";
    }

    /**
     * Confirms leaving the screen. OK returns to the search screen, No just closes the dialog, and
     * Home opens HomeActivity. OK and Home both finish this screen.
     */
    private void gotoBack(){
        new AlertDialog.Builder(this).setTitle(R.string.title_confirm).setMessage(
                R.string.msg_back).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        Intent intent = new Intent(ConsumerSearchResultActivity.this, ConsumerSearchActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }).setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                }).setNeutralButton(R.string.home,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        Intent intent = new Intent(ConsumerSearchResultActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).show();

    }

    /**
     * Wraps knoDetailsListView so any exception is only logged.
     */
    private void gotoKnoDetails(String kno){
        Logger.begin();
        try{
            knoDetailsListView(kno);//Get the records of BillingReqDetails.
        }catch(Exception e){
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * Moves the row window forward by ten and reloads. For example, min 0 and max 10 become min 10
     * and max 20. The order matters, because min must read the old max before max changes.
     */
    private void gotoNext() {
        try {
            // Throws NullPointerException when searchDetails is null, which is the case for a list
            // passed in the intent. The catch turns that into an error dialog.
            searchDetails.setMinLimitForRows(searchDetails.getMaxLimitForRows());
            searchDetails.setMaxLimitForRows(searchDetails.getMaxLimitForRows() + 10);

            searchMore();
        } catch (Exception e) {
            Logger.err(e);

            String exceptionMessage = null;
            if (e.getLocalizedMessage() == null)
                exceptionMessage = getResources().getString(R.string.msg_exception);
            else
                exceptionMessage = e.getLocalizedMessage();

            // Builds a reference from a fixed prefix and the line numbers of the top four stack
            // frames. It is appended to the dialog title so the error can be found in the logs.
            String exceptionTraceId = " [4.1." + e.getStackTrace()[0].getLineNumber()
                    + "<" + e.getStackTrace()[1].getLineNumber()
                    + "<" + e.getStackTrace()[2].getLineNumber()
                    + "<" + e.getStackTrace()[3].getLineNumber() + "]";

            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.title_error) + exceptionTraceId).setIcon(R.drawable.error).setMessage(exceptionMessage).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //Nothing to do here.
                }

            }).show();
        }
    }

    /**
     * Moves the row window back by ten and reloads, unless this is already the first page.
     */
    private void gotoPrev() {
        try{
            // Stops at the first page by either test. When called from noRecordFound, startIndex
            // is still 0, so only the min-limit test applies there.
            if ( searchDetails.getMinLimitForRows() <= 0 || startIndex == 1 ) {
                Context context = this;
                CharSequence text = "No Previous Details Available";
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
                btnPrev.setEnabled(false);
                btnPrev.setClickable(false);
                return;
            }

            // Example: min 20 and max 30 become max 20 and min 10. Max is set first, while min
            // still holds its old value.
            searchDetails.setMaxLimitForRows(searchDetails.getMinLimitForRows());
            searchDetails.setMinLimitForRows(searchDetails.getMinLimitForRows() - 10);

            searchMore();
        } catch (Exception e) {
            Logger.err(e);

            String exceptionMessage = null;
            if (e.getLocalizedMessage() == null)
                exceptionMessage = getResources().getString(R.string.msg_exception);
            else
                exceptionMessage = e.getLocalizedMessage();

            String exceptionTraceId = " [4.1." + e.getStackTrace()[0].getLineNumber()
                    + "<" + e.getStackTrace()[1].getLineNumber()
                    + "<" + e.getStackTrace()[2].getLineNumber()
                    + "<" + e.getStackTrace()[3].getLineNumber() + "]";

            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.title_error) + exceptionTraceId).setIcon(R.drawable.error).setMessage(exceptionMessage).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //Nothing to do here.
                }

            }).show();
        }
    }

    /**
     * Handles a search that returned exactly one consumer on the first page.
     */
    private void gotoSearchResultForSingleRecords(){
        Logger.begin();
        try{
            // For the last-served-record search the single consumer goes straight to billing. Any
            // other search asks the user first.
            if(searchDetails!=null&&"From Last Served Record".equals(searchDetails.getRecStatus())){
                Intent intent = new Intent(getApplicationContext(), BillGenActivity.class);

                intent.putExtra("KNO", consumerDetailsList.get(0).getKno());
                intent.putExtra("BILL_ROUND", consumerDetailsList.get(0).getBillRnd());
                intent.putExtra("CONSUMER_DETAILS_LIST", (Serializable) consumerDetailsList);
                intent.putExtra("SEARCH_DETAILS", searchDetails);

                startActivity(intent);
                finish();
            }
            else{
                // The dialog cannot be cancelled, so the user must pick either the details view or
                // the list view.
                new AlertDialog.Builder(this).setTitle(R.string.title_confirm).setIcon(R.drawable.info).setMessage(R.string.msg_only_one_record_found).setPositiveButton(R.string.btn_goto_details_view,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(getApplicationContext(), BillGenActivity.class);

                                intent.putExtra("KNO", consumerDetailsList.get(0).getKno());
                                intent.putExtra("BILL_ROUND", consumerDetailsList.get(0).getBillRnd());
                                intent.putExtra("CONSUMER_DETAILS_LIST", (Serializable) consumerDetailsList);
                                intent.putExtra("SEARCH_DETAILS", searchDetails);

                                startActivity(intent);
                                finish();
                            }

                        }).setNegativeButton(R.string.btn_goto_list_view, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The list view draws the single record as a normal one-row table.
                        displaySearchResult();
                    }
                }).setCancelable(false).show();

            }

        } catch (Exception e) {
            Logger.err(e);

            String exceptionMessage = null;
            if (e.getLocalizedMessage() == null)
                exceptionMessage = getResources().getString(R.string.msg_exception);
            else
                exceptionMessage = e.getLocalizedMessage();

            String exceptionTraceId = " [4.1." + e.getStackTrace()[0].getLineNumber()
                    + "<" + e.getStackTrace()[1].getLineNumber()
                    + "<" + e.getStackTrace()[2].getLineNumber()
                    + "<" + e.getStackTrace()[3].getLineNumber() + "]";

            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.title_error) + exceptionTraceId).setIcon(R.drawable.error).setMessage(exceptionMessage).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //Nothing to do here.
                }

            }).show();
        }
        Logger.end();
    }

    /**
     * Shows the billing request history for a KNO and the static billRound as a list dialog, one
     * multi-line item per request.
     */
    private void knoDetailsListView(String kno){
        Logger.begin();
        try{
            Logger.debug("KNO>>>"+kno+">>billRound>>"+billRound);
            // Uses the manager returned by reopenDb and replaces the field with it, so later calls
            // use the same instance.
            dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
            List<BillingReqDetails> billingReqDetailList = dbTransactionManager
                    .getBillingReqDetail(kno, billRound);

            // When there are no requests, or the result is null, nothing is shown.
            if(billingReqDetailList!=null&&billingReqDetailList.size()>0){
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                        this,android.R.layout.simple_list_item_activated_1);
                for(int index=0;index< billingReqDetailList.size();index++){
                    arrayAdapter.add(getResources().getString(R.string.txt_slno)+" : " + billingReqDetailList.get(index).getReqNo()
                            +"\n"+getResources().getString(R.string.txt_status) + " : "+ billingReqDetailList.get(index).getReqStat()
                            +"\n"+getResources().getString(R.string.txt_req_init) + " : "+ billingReqDetailList.get(index).getReqInitTime()
                            +"\n"+getResources().getString(R.string.txt_resp_rcv) + " : "+ billingReqDetailList.get(index).getResRecvTime()
                            +"\n"+getResources().getString(R.string.txt_signal) + " : "+ billingReqDetailList.get(index).getSignalStrength()
                            +"\n"+getResources().getString(R.string.txt_remarks) + " : "+ billingReqDetailList.get(index).getMsg()
                    );
                }
                // The title shows the KNO and bill round that were queried. The only button closes
                // the dialog.
                new AlertDialog.Builder(this)
                        .setAdapter(arrayAdapter, null)
                        .setTitle(getResources().getString(R.string.title_req_summary)
                                +" KNO:"+kno+" Bill Round:"+billRound)
                        .setIcon(R.drawable.info)
                        .setNegativeButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                }).show();
            }
        }catch (Exception e) {
            Logger.err(e);
        }

        Logger.end();
    }

    /**
     * Shows the same billing request history as knoDetailsTableView, but as a scrollable
     * six-column table inside a dialog: serial number, status, request time, response time,
     * remarks and signal.
     */
    private void knoDetailsTableView(String kno){
        Logger.begin();
        try{
            Logger.debug("KNO>>>"+kno+">>billRound>>"+billRound);
            dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
            List<BillingReqDetails> billingReqDetailList = dbTransactionManager
                    .getBillingReqDetail(kno, billRound);

            int rowId=0;
            if(billingReqDetailList!=null&&billingReqDetailList.size()>0){

                ScrollView parentScrollView = new ScrollView(this);
                final TableLayout tableLayout = new TableLayout(this);

                TableRow tblRow = new TableRow(this);
                // One weighted params object is reused for every cell, so the cells share the row
                // width evenly.
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                params.weight=1;//inner column will fill entire cell
                params.column=7;

                TextView textView = new TextView(this);
                textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
                textView.setText(getResources().getString(R.string.txt_slno));
                textView.setLayoutParams(new TableRow.LayoutParams(0));
                textView.setPadding(5, 1, 5, 1);
                textView.setTextColor(Color.BLUE);
                tblRow.addView(textView,params);

                textView = new TextView(this);
                textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
                textView.setText(getResources().getString(R.string.txt_status));
                textView.setLayoutParams(new TableRow.LayoutParams(1));
                textView.setPadding(5, 1, 5, 1);
                textView.setTextColor(Color.BLUE);
                tblRow.addView(textView,params);

                textView = new TextView(this);
                textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
                textView.setText(getResources().getString(R.string.txt_req_init));
                textView.setLayoutParams(new TableRow.LayoutParams(2));
                textView.setPadding(5, 1, 5, 1);
                textView.setTextColor(Color.BLUE);
                tblRow.addView(textView,params);

                textView = new TextView(this);
                textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
                textView.setText(getResources().getString(R.string.txt_resp_rcv));
                textView.setLayoutParams(new TableRow.LayoutParams(3));
                textView.setPadding(5, 1, 5, 1);
                textView.setTextColor(Color.BLUE);
                tblRow.addView(textView,params);

                textView = new TextView(this);
                textView.setGravity(Gravity.LEFT);
                textView.setText(getResources().getString(R.string.txt_remarks));
                textView.setLayoutParams(new TableRow.LayoutParams(4));
                textView.setPadding(5, 1, 5, 1);
                textView.setTextColor(Color.BLUE);
                tblRow.addView(textView,params);

                textView = new TextView(this);
                textView.setGravity(Gravity.RIGHT);
                textView.setText(getResources().getString(R.string.txt_signal));
                textView.setLayoutParams(new TableRow.LayoutParams(5));
                textView.setPadding(5, 1, 5, 1);
                textView.setTextColor(Color.BLUE);
                tblRow.addView(textView, params);

                tblRow.setBackground(getResources().getDrawable(R.drawable.table_header));
                // The header goes at index 0. rowId then counts up, so n requests leave it at n +
                // 1, which the final log shows.
                tableLayout.addView(tblRow,rowId++);
                int rowCount=0;

                for(int index=0;index< billingReqDetailList.size();index++){

                    tblRow = new TableRow(this);
                    rowCount++;
                    // rowCount starts at 1 for the first data row, so that row is odd and gets
                    // table_odd.
                    if (rowCount%2==0){
                        tblRow.setBackground(getResources().getDrawable(R.drawable.table_even));
                    }
                    else{
                        tblRow.setBackground(getResources().getDrawable(R.drawable.table_odd));
                    }
                    textView = new TextView(this);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
                    textView.setText(""+ billingReqDetailList.get(index).getReqNo());
                    textView.setPadding(5, 1, 5, 1);
                    textView.setTextColor(Color.BLACK);
                    tblRow.addView(textView,params);

                    textView = new TextView(this);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
                    textView.setText(billingReqDetailList.get(index).getReqStat());
                    textView.setPadding(5, 1, 5, 1);
                    textView.setTextColor(Color.BLACK);
                    tblRow.addView(textView,params);

                    textView = new TextView(this);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
                    textView.setText(billingReqDetailList.get(index).getReqInitTime());
                    textView.setPadding(5, 1, 5, 1);
                    textView.setTextColor(Color.BLACK);
                    tblRow.addView(textView,params);

                    textView = new TextView(this);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
                    textView.setText(billingReqDetailList.get(index).getResRecvTime());
                    textView.setPadding(5, 1, 5, 1);
                    textView.setTextColor(Color.BLACK);
                    tblRow.addView(textView,params);

                    textView = new TextView(this);
                    textView.setText(billingReqDetailList.get(index).getMsg());
                    textView.setPadding(5, 1, 5, 1);
                    textView.setGravity(Gravity.LEFT);
                    textView.setTextColor(Color.BLACK);
                    tblRow.addView(textView,params);

                    textView = new TextView(this);
                    textView.setText(billingReqDetailList.get(index).getSignalStrength());
                    textView.setPadding(5, 1, 5, 1);
                    textView.setGravity(Gravity.RIGHT);
                    textView.setTextColor(Color.BLACK);
                    tblRow.addView(textView, params);

                    tableLayout.addView(tblRow, rowId++);

                }
                // The table sits inside a ScrollView so long histories can scroll within the
                // dialog.
                parentScrollView.addView(tableLayout);
                Logger.debug("Final rowId>>" + rowId);

                // A TextView with the alert header background is used as a custom dialog title.
                textView = new TextView(this);
                textView.setText(getResources().getString(R.string.txt_dashboard_mrd_header));
                textView.setBackground(getResources().getDrawable(R.drawable.alert_header));

                new AlertDialog.Builder(this)
                        .setView(parentScrollView)
                        .setCustomTitle(textView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }

        }catch (Exception e) {
            Logger.err(e);
        }

        Logger.end();
    }

    /**
     * Reacts to an empty result. The message is the same either way, but the way out depends on
     * whether this is the first page.
     */
    private void noRecordFound(){
        Logger.begin();
        try{
            // First page, or no search details: OK goes back to the search screen.
            if(searchDetails == null || searchDetails.getMinLimitForRows()==0){

                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_error).setIcon(R.drawable.info)
                        .setMessage(R.string.msg_no_records_as_per_search).
                        setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        Intent intent = new Intent(getApplicationContext(), ConsumerSearchActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();
                return;
            }
            // A later page came back empty. Back steps one page back through gotoPrev, e.g. min 20
            // goes to min 10; Home leaves the search.
            if(searchDetails!=null&&searchDetails.getMinLimitForRows()>0){
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_error).setIcon(R.drawable.error)
                        .setMessage(R.string.msg_no_records_as_per_search).
                        setPositiveButton(R.string.back,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        gotoPrev();
                                    }
                                }).setNegativeButton(R.string.home,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
                return;
            }
        } catch (Exception e) {
            Logger.err(e);

            String exceptionMessage= null;
            if (e.getLocalizedMessage() == null)
                exceptionMessage= getResources().getString(R.string.msg_exception);
            else
                exceptionMessage= e.getLocalizedMessage();

            String exceptionTraceId = " [4.1." + e.getStackTrace()[0].getLineNumber()
                    + "<" + e.getStackTrace()[1].getLineNumber()
                    + "<" + e.getStackTrace()[2].getLineNumber()
                    + "<" + e.getStackTrace()[3].getLineNumber() +  "]";

            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.title_error)
                            + exceptionTraceId)
                    .setIcon(R.drawable.error)
                    .setMessage(exceptionMessage)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    //Nothing to do here.
                                }
                            }).show();

        }
        Logger.end();
    }

    /**
     * An open drawer is closed first. Otherwise the leave confirmation appears. With no drawer
     * layout, nothing happens.
     */
    public void onBackPressed(){
        // Null when onCreate returned early for empty or single-record results, because the drawer
        // block was never reached.
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                gotoBack();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try{
            // Keeps the drawer toggle's icon state in step with the new configuration. A missing
            // toggle is only logged.
            super.onConfigurationChanged(newConfig);

            // Pass any configuration change to the drawer toggls
            mDrawerToggle.onConfigurationChanged(newConfig);
        }catch(Exception e){
            Logger.err(e);
        }
    }

    /**
     * Loads the results, wires the buttons, picks a display path, then sets up the drawer. The
     * empty and single-record paths return early and skip the drawer block.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.begin();

        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_consumer_search_result);

            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);

            btnNext = (Button) findViewById(R.id.button_next);
            btnPrev = (Button) findViewById(R.id.button_previous);
            // Opened before any lookup. AppConfig.populate reads configuration through this same
            // manager.
            dbTransactionManager = new DbTransactionManager(getApplicationContext());
            dbTransactionManager.open();
            AppConfig.populate(getApplicationContext(), dbTransactionManager);

            searchDetails = (SearchDetails) getIntent().getSerializableExtra("SEARCH_DETAILS");

            if(searchDetails!=null){

                // For the last-served-record search, the KNO of the consumer the database reports
                // as current is written into the search details before the search runs. A missing
                // or empty KNO leaves them unchanged.
                if ("From Last Served Record".equals(searchDetails.getRecStatus())) {
                    ConsumerDetails consDetail = dbTransactionManager
                            .getCurrentConsumerDetails(searchDetails);

                    if(consDetail!=null&&!UtilityForAll.isEmptyString(consDetail.getKno())){
                        searchDetails.setKno(consDetail.getKno());
                    }
                }
                // A search-driven start always queries again, which is how each page loaded
                // through searchMore gets its rows.
                consumerDetailsList = dbTransactionManager.searchConsumer(searchDetails);
            }else{
                // Without search details the activity shows a list passed in by another screen.
                // Paging then has no row window to move.
                consumerDetailsList = (ArrayList<ConsumerDetails>)getIntent()
                        .getSerializableExtra("CONSUMER_DETAILS_LIST");
            }
            Logger.debug("consumerDetailsList>>"+consumerDetailsList
                    +"\n"+searchDetails
            );
            btnPrev.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoPrev();
                }
            });
            btnNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoNext();
                }
            });

            Button btnBack = (Button) findViewById(R.id.consumer_search_result_back);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoBack();
                }
            });

            getSupportActionBar().setTitle(getResources().getString(R.string.header_mrd_search_result));

            // Null and empty results both turn off paging and show noRecordFound.
            if(consumerDetailsList==null||consumerDetailsList.size()<=0){

                btnNext.setEnabled(false);
                btnNext.setClickable(false);
                btnPrev.setEnabled(false);
                btnPrev.setClickable(false);
                noRecordFound();
                return;
            }
            // Seeds the static bill round from the first record. The KNO detail dialogs use it
            // until a row click replaces it.
            billRound = consumerDetailsList.get(0).getBillRnd();

            // The single-record shortcut applies only on the first page. One leftover record on a
            // later page is still drawn as a table, so Previous stays reachable.
            if(consumerDetailsList.size() == 1 && (searchDetails == null || searchDetails.getMinLimitForRows()==0)) {
                gotoSearchResultForSingleRecords();
                btnNext.setEnabled(false);
                btnNext.setClickable(false);
                btnPrev.setEnabled(false);
                btnPrev.setClickable(false);
                return;
            } else { /// if more more than one records are found
                displaySearchResult();
            }

        } catch (RuntimeException e) {
            Logger.err(e);

            String exceptionMessage= null;
            if (e.getLocalizedMessage() == null)
                exceptionMessage= getResources().getString(R.string.msg_exception);
            else
                exceptionMessage= e.getLocalizedMessage();

            String exceptionTraceId = " [4.1." + e.getStackTrace()[0].getLineNumber()
                    + "<" + e.getStackTrace()[1].getLineNumber()
                    + "<" + e.getStackTrace()[2].getLineNumber()
                    + "<" + e.getStackTrace()[3].getLineNumber() +  "]";

            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.title_error)
                            + exceptionTraceId)
                    .setIcon(R.drawable.error)
                    .setMessage(exceptionMessage)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    //Nothing to do here.
                                }
                            }).show();

        } catch (Exception e) {
            Logger.err(e);

            String exceptionMessage= null;
            if (e.getLocalizedMessage() == null)
                exceptionMessage= getResources().getString(R.string.msg_exception);
            else
                exceptionMessage= e.getLocalizedMessage();

            String exceptionTraceId = " [4.1." + e.getStackTrace()[0].getLineNumber()
                    + "<" + e.getStackTrace()[1].getLineNumber()
                    + "<" + e.getStackTrace()[2].getLineNumber()
                    + "<" + e.getStackTrace()[3].getLineNumber() +  "]";

            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.title_error)
                            + exceptionTraceId)
                    .setIcon(R.drawable.error)
                    .setMessage(exceptionMessage)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    //Nothing to do here.
                                }
                            }).show();
        }
        // Runs only when onCreate did not return early. Setup failures are logged and leave the
        // drawer fields as they are.
        try{
            //Menu handlers
            mDrawerList = (ListView) findViewById(R.id.navList);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The drawer list gets the menu handler, and the list returned by CommonUtil replaces
            // the one found in the layout.
            mDrawerList = CommonUtil.addDrawerItems(ConsumerSearchResultActivity.this,
                    menuHandler, mDrawerList);
            setupDrawer();

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        }catch(Exception e){
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * Logs runtime memory figures before and after CommonUtil.freeMemory, so the effect can be
     * seen in the logs.
     */
    @Override
    public void onLowMemory(){
        super.onLowMemory();
        try{
            Logger.debug("onLowMemory is called>>totalMemory>>"
                    +Runtime.getRuntime().totalMemory()
                    +">>maxMemory>>"+Runtime.getRuntime().maxMemory()
                    +">>freeMemory>>"+Runtime.getRuntime().freeMemory());

            CommonUtil.freeMemory();

            Logger.debug("After freeMemory>>totalMemory>>"
                    +Runtime.getRuntime().totalMemory()
                    +">>maxMemory>>"+Runtime.getRuntime().maxMemory()
                    +">>freeMemory>>"+Runtime.getRuntime().freeMemory());
        }catch (Exception e){
            Logger.err(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try{
            // Activate the navigation drawer toggle
            if (item.getItemId() == R.id.action_settings) {
                return true;
            }
            // Lets the drawer toggle handle the home icon, which opens or closes the drawer.
            // Anything else goes to the superclass.
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }

        }catch(Exception e){
            Logger.err(e);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Logger.begin();

        try{
            // Syncs the toggle indicator with the drawer's state after the activity is restored. A
            // missing toggle is only logged.
            mDrawerToggle.syncState();
        }catch(Exception e){
            Logger.err(e);
        }

        Logger.end();
    }

    /**
     * Checks the session each time the screen comes to the front and recreates the shared session
     * manager if it has been cleared.
     */
    @Override
    protected void onResume() {

        Logger.begin();
        super.onResume();
        try {
            if (LoginActivity.sessionManager == null) {
                Logger.debug("LoginActivity.sessionManager re-initialized !!!");
                LoginActivity.sessionManager = new SessionManager(getApplicationContext());
            }
            // A failed validation arrives as an exception. Its message appears in a dialog that
            // cannot be cancelled and that leads to logout.
            LoginActivity.sessionManager.validate(getApplicationContext());
        } catch (Exception e) {
            Logger.err(e);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_session)
                    .setIcon(R.drawable.time_up)
                    .setMessage(e.getLocalizedMessage())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    try {
                                        // Logout steps: clear the user, cancel the scheduled image
                                        // upload, mark auto billing stopped, invalidate the
                                        // session, then close this screen.
                                        AppContext.setUser(null);

                                        AutoImageUploadScheduler
                                                .cancelAutoImageUpload(getApplicationContext());

                                        Logger.debug("Disabling Auto Billing On and stopping Auto Image upload");
                                        AppContext.setIsAutoBillingStopped(true);
                                        Logger.debug("Auto Billing Disabled");
                                        LoginActivity.sessionManager.invalidate();

                                        ConsumerSearchResultActivity.this.finish();
                                    } catch (Exception e) {
                                        Logger.err(e);
                                    }
                                }
                            }).show();
        }

        Logger.end();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try{
            Logger.debug("onTrimMemory is called>>"+level
                    +">>totalMemory>>"+Runtime.getRuntime().totalMemory()
                    +">>maxMemory>>"+Runtime.getRuntime().maxMemory()
                    +">>freeMemory>>"+Runtime.getRuntime().freeMemory());
            CommonUtil.freeMemory();
            Logger.debug("After freeMemory>>totalMemory>>"
                    +Runtime.getRuntime().totalMemory()
                    +">>maxMemory>>"+Runtime.getRuntime().maxMemory()
                    +">>freeMemory>>"+Runtime.getRuntime().freeMemory());
        }catch (Exception e){
            Logger.err(e);
        }
    }

    /**
     * Reloads by starting a new instance of this activity with the updated search details and
     * finishing this one. The new instance runs the query in onCreate.
     */
    private void searchMore(){
        try {

            // Clears the static list so the finished page's records are not kept alongside the new
            // instance.
            consumerDetailsList = null;

            Intent intent = new Intent(getApplicationContext(), ConsumerSearchResultActivity.class);

            // Only the search details go into the intent, so the new instance takes the search
            // branch in onCreate, not the passed-list branch.
            intent.putExtra("SEARCH_DETAILS", searchDetails);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Logger.err(e);

            String exceptionMessage= null;
            if (e.getLocalizedMessage() == null)
                exceptionMessage= getResources().getString(R.string.msg_exception);
            else
                exceptionMessage= e.getLocalizedMessage();

            String exceptionTraceId = " [4.1." + e.getStackTrace()[0].getLineNumber()
                    + "<" + e.getStackTrace()[1].getLineNumber()
                    + "<" + e.getStackTrace()[2].getLineNumber()
                    + "<" + e.getStackTrace()[3].getLineNumber() +  "]";

            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.title_error)
                            + exceptionTraceId)
                    .setIcon(R.drawable.error)
                    .setMessage(exceptionMessage)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    //Nothing to do here.
                                }
                            }).show();
        }
    }

    /**
     * Creates the drawer toggle, turns on its indicator and registers it as the drawer listener.
     * It needs mDrawerLayout to be set first.
     */
    private void setupDrawer(){
        Logger.begin();

        try{
            // Activate the navigation drawer toggle
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open,
                    R.string.drawer_close){

                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // Rebuilds the options menu each time the drawer settles open or closed, so
                    // menu items can follow the drawer state.
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }

            };

            mDrawerToggle.setDrawerIndicatorEnabled(true);
            // Without this registration the toggle would not see drawer slides, and its indicator
            // would not follow the drawer.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }catch(Exception e){
            Logger.err(e);
        }
        Logger.end();
    }
}
