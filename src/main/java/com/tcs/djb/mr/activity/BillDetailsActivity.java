/*
 * Shows one consumer's bill for a KNO and bill round as a two-column label/value table, with the
 * stored meter image when the file exists, and lets the user print it over Bluetooth, download it
 * again, or go back. onCreate reads the intent extras, loads the bill rows and billing status from
 * the local database, posts consumer and bill data as JSON on the shared Volley queue, and wires
 * the buttons. Pairing, bill download and printing run as background tasks that report back
 * through the single handler, keyed by message what. The print button text saved at each press
 * decides between first print and reprint, and it is put back whenever a print attempt stops
 * early. The database manager opened in onCreate is shared by every step and closed in onDestroy.
 */
package com.tcs.djb.mr.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.evdetra.api.Printer;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.app.GlobalPool;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.async.BillGenAsyncTask;
import com.tcs.djb.mr.async.PairAsyncTask;
import com.tcs.djb.mr.async.PrintBillAsyncTask;
import com.tcs.djb.mr.bluetooth.BluetoothComm;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.MandatoryFieldMissingException;
import com.tcs.djb.mr.model.BillDetails;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.BluetoothDeviceDetails;
import com.tcs.djb.mr.model.ConsumerDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.RowDetails;
import com.tcs.djb.mr.model.SearchDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.RequestSingleton;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MR Activity class has been responsible to display Bill Receipt details
 *
 */
public class BillDetailsActivity extends AppCompatActivity {

    String billId = null;
    /**
     * kno and billRound together key every bill lookup, the image file name, the print task and
     * the extras passed back to the search screen.
     */
    String kno = null;
    String billRound = null;
    TableLayout tableLayout;
    RowDetails rowDetails;
    /**
     * Label/value rows of the current bill, shared by the table drawing and both print paths; it
     * is replaced when a download reloads the bill.
     */
    List<RowDetails> receiptDetailsList;
    private String errorTitle = null;
    private BillingDetails billingDetails;
    private List<ConsumerDetails> consumerDetailsList;
    private String lineRepeatsAfter;
    private Button btnPrint, btnBack, btnBillDownload;
    /**
     * Built in onCreate from the current Bluetooth streams; if that fails it stays null, and
     * printBill and rePrint try to build it again once the printer answers as connected.
     */
    Printer printer;
    private String imagePath;
    private ImageView imageView;
    /**
     * Application object cast in onCreate; its bluetoothComm is cleared before each new pairing
     * attempt.
     */
    private GlobalPool mGP = null;
    /**
     * Smallest row count treated as a complete bill, from BILL_RECEIPT_ROW_SIZE with a default of
     * 48. A non-numeric setting leaves it at 0, so no row count counts as short.
     */
    private int estimatedReceiptDetailsListSize;
    private DbTransactionManager dbTransactionManager;
    /**
     * Stays 0 when the bill or its row list is null, so a missing bill is treated as short against
     * the threshold (0 < 48 with the default) and the download button is shown.
     */
    private int receiptDetailsListSize;
    final Context context = this;
    private File fileImage = null;
    private ProgressDialog progressDialog;
    private BillDetails billDetails;
    private String toastMsg;
    private String printerMac;
    /**
     * Last result code carried by a handler message; each case reads it to decide whether to act.
     */
    private int respCd;
    private SearchDetails searchDetails;
    private Bitmap bitMap;
    /**
     * Button text captured just before the print button is disabled; printBill compares it with
     * the reprint label, and every early exit restores it.
     */
    private CharSequence printButtonText;
    /**
     * Set once the user accepts the low-battery warning, so the 10–29% warning is not shown again
     * for the rest of this screen's life.
     */
    private boolean isIgnored;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message sent here must carry a Response in obj; the code and message are read
            // before the switch for all cases.
            Response response = (Response) msg.obj;
            String message = response.getMessage();
            respCd = response.getCode();
            Logger.debug(respCd + ">>Message>>" + message);
            switch (msg.what) {
                // Print completed
                case 1:
                    // After a print the label becomes the reprint text, so the next press captures
                    // it and printBill asks for reprint confirmation.
                    btnPrint.setText(R.string.btn_reprint);
                    btnPrint.setEnabled(true);
                    btnPrint.setClickable(true);
                    // The spinner may have been shown by the task; it is closed only if still
                    // visible.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new AlertDialog.Builder(context).setTitle(R.string.title_print).setIcon(R.drawable.print).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    break;
                // Printer pairing result
                case 2:
                    // Only code -1 gets a dialog; any other pairing result leaves the screen as it
                    // is.
                    if (respCd == -1) {
                        new AlertDialog.Builder(BillDetailsActivity.this).setTitle(R.string.title_error).setIcon(R.drawable.error).setCancelable(false).setMessage(getResources().getString(R.string.msg_device_not_paired_printer_retry)).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dgInterface, int which) {
                                dgInterface.dismiss();
                            }
                        }).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dgInterface, int which) {
                                // Retry resets the Bluetooth adapter and starts pairing again,
                                // whose result comes back to this same case.
                                CommonUtil.refreshBluetooth(BluetoothAdapter.getDefaultAdapter());
                                initRemoteDevices();
                            }
                        }).show();
                    }
                    break;
                // Bill download result
                case 3:
                    // Only code 1 reloads the bill; any other download result leaves the table and
                    // button unchanged.
                    if (respCd == 1) {
                        // Reopened before reading, as the other bill reads in this class are,
                        // because the download task has been using the same manager.
                        dbTransactionManager = CommonUtil.reopenDb(BillDetailsActivity.this, dbTransactionManager);
                        billDetails = dbTransactionManager.fetchBillDetails(kno, billRound);
                        if (billDetails != null) {
                            receiptDetailsList = billDetails.getRowDetailsList();

                            if (receiptDetailsList != null) {
                                receiptDetailsListSize = receiptDetailsList.size();
                                Logger.debug("receiptDetailsListSize>>" + receiptDetailsListSize);
                            }
                            // Example with the default threshold 48: a reload giving 50 rows hides
                            // the download button and redraws the table; 40 rows keeps the button
                            // and shows the incomplete-download notice. If the new row list is
                            // null, the old size is compared.
                            if (receiptDetailsListSize >= estimatedReceiptDetailsListSize) {
                                btnBillDownload.setVisibility(View.GONE);
                                displaySearchResult();
                            } else {
                                new AlertDialog.Builder(BillDetailsActivity.this).setTitle(R.string.title_info).setIcon(R.drawable.warning).setCancelable(false).setMessage(getResources().getString(R.string.msg_confirm_bill_download_error)).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dgInterface, int which) {
                                        dgInterface.dismiss();
                                    }
                                }).show();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Setting generated bill in UI using Table Layout.
     */
    private void displaySearchResult() {
        Logger.begin();
        try {
            // Clearing first lets a redraw after download replace the rows instead of adding a
            // second copy.
            tableLayout = findViewById(R.id.linearMain);
            tableLayout.removeAllViews();

            Logger.debug("receiptDetailsList>>" + receiptDetailsList);

            // Called only after billDetails was found; a null row list would throw here and end in
            // the error dialog below.
            for (int i = 0; i < receiptDetailsList.size(); i++) {
                TableRow tableRow = new TableRow(this);
                TableRow.LayoutParams fillParent = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT);

                tableRow.setLayoutParams(fillParent);

                rowDetails = receiptDetailsList.get(i);

                // Rows with a null entry or an empty label or value are skipped, so blank lines in
                // the bill are not drawn.
                if (rowDetails != null && !(UtilityForAll.isEmptyString(rowDetails.getLabel())) && !(UtilityForAll.isEmptyString(rowDetails.getValue()))) {
                    TextView text = new TextView(this);
                    text.setText(rowDetails.getLabel());
                    text.setLayoutParams(new TableRow.LayoutParams(0));
                    // Both columns get the same width, computed from the current display width by
                    // CommonUtil.getPercentageWidth.
                    int width = CommonUtil.getPercentageWidth(getWindowManager().getDefaultDisplay().getWidth(), 50, 5, 5);
                    text.setWidth(width);
                    text.setPadding(1, 1, 1, 3);
                    text.setTextColor(Color.parseColor("#000000"));
                    tableRow.addView(text);

                    text = new TextView(this);
                    text.setLayoutParams(new TableRow.LayoutParams(1));
                    text.setText(rowDetails.getValue());
                    text.setWidth(width);
                    text.setPadding(1, 1, 1, 3);
                    text.setTextColor(Color.parseColor("#000000"));
                    tableRow.addView(text);

                    // Inserting at index 0 puts each new row on top, so the table shows the list
                    // in reverse: rows A, B, C appear as C, B, A.
                    tableLayout.addView(tableRow, 0);
                }
            }

            /**
             * Show the stored image for this bill, if present
             */
            fetchImage();

            // fetchImage leaves fileImage null if building the path threw; a missing image only
            // logs and the table stays as drawn.
            if (fileImage != null && fileImage.exists()) {
                Logger.debug("Output exist in " + fileImage);
                bitMap = BitmapFactory.decodeFile(fileImage.getAbsolutePath());
                imageView.setImageBitmap(bitMap);
                Logger.debug("bitMap >> " + bitMap.getWidth() + " x " + bitMap.getHeight());
            } else {
                Logger.debug("Output does not exist in " + fileImage);
            }

        } catch (Exception e) {
            Logger.err(e);
            // Falls back to the generic exception text when the exception carries no message.
            String msg = (e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage());
            // The title adds the line numbers of the top four stack frames, e.g. frames at 120,
            // 45, 30 and 12 give "[5.2.120<45<30<12]"; the other catch blocks build the same tag.
            errorTitle = getResources().getString(R.string.title_error) + " [5.2." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";

            new AlertDialog.Builder(this)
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

    /**
     * Builds the path of the stored image for this bill
     */
    private void fetchImage() {
        try {
            // The file name joins kno and billRound with no separator, e.g. kno "1234" and round
            // "R1" give "1234R1.bmp" in the image folder under the storage directory; imagePath is
            // also handed to the print tasks.
            imagePath = CommonUtil.getStorageDirectory(context) + File.separator + "djb/mtr_images" + File.separator + kno + billRound + ".bmp";
            fileImage = new File(imagePath);
            Logger.debug("This is image directory " + fileImage);
        } catch (Exception e) {
            Logger.err(e);
        }
    }

    /**
     * Returns the print button text for the given bill status
     * @param status Bill Status
     * @return text for button
     */
    private String getButtonText(String status) {
        Logger.begin();
        String text = null;
        // Putting the constant first keeps a null status from throwing.
        if ("BILLED".equals(status)) {
            text = getResources().getString(R.string.btn_print);
        } else if ("PRINTED".equals(status)) {
            text = getResources().getString(R.string.btn_reprint);
        }
        Logger.debug("Button Text>>" + text);
        Logger.end();
        return text;
    }

    /**
     * Redirecting the request to the screen from which Bill has been initiated.
     */
    private void gotoBack() {
        Logger.debug("searchDetails>>"+searchDetails);
        // With search details from the intent, the user confirms and a new ConsumerSearchActivity
        // starts with the same KNO, round, consumer list and search details plus REFRESH_SEARCH
        // "Y"; without them the screen returns result code 52 to its caller and closes.
        if (searchDetails != null) {
            new AlertDialog.Builder(this).setTitle(R.string.title_confirm).setIcon(R.drawable.left).setMessage(R.string.msg_back).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(BillDetailsActivity.this, ConsumerSearchActivity.class);
                    intent.putExtra("KNO", kno); // KNO
                    intent.putExtra("BILL_ROUND", billRound); // BILL_ROUND
                    intent.putExtra("CONSUMER_DETAILS_LIST", (Serializable) consumerDetailsList);
                    intent.putExtra("SEARCH_DETAILS", searchDetails);
                    intent.putExtra("REFRESH_SEARCH", "Y");
                    startActivity(intent);
                    // This screen is finished after starting the search screen, so back from there
                    // does not return here.
                    BillDetailsActivity.this.finish();
                }
            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            }).show();
        } else {
            Logger.debug("Set Activity Result");
            setResult(52);
            finish();
        }
    }

    /**
     * Request the server to generate bill again and download as well.
     */
    private void gotoDownloadBill() {
        Logger.begin();
        try {
            // Throwing here sends the no-network case into the shared catch, which shows the
            // connectivity text as the dialog message.
            if (!CommonUtil.hasNetConnection(BillDetailsActivity.this)) {
                throw new MandatoryFieldMissingException(this.context.getString(R.string.msg_no_connectivity));
            }

            // A dialog that is already showing is reused; otherwise a fresh non-cancelable spinner
            // is made for the task.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            // The mode is set on the shared billingDetails loaded in onCreate before it is handed
            // to the task, which reports back through handler case 3.
            billingDetails.setMode("Download");
            new BillGenAsyncTask(this, dbTransactionManager, handler, progressDialog, billingDetails).execute();
        } catch (Exception e) {
            Logger.err(e);
            String msg = (e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage());
            String title = getResources().getString(R.string.title_error) + " [5.2." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";

            new AlertDialog.Builder(this)
                    .setTitle(title)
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

    /**
     * Initiating Remote Bluetooth Devices and initiating Connecting task
     */
    private void initRemoteDevices() {
        Logger.begin();
        try {
            // The printer address comes from the stored device details; null details and an empty
            // address both lead to the setup prompt.
            BluetoothDeviceDetails printerDetails = AppContext.getPrinter(dbTransactionManager);
            Logger.debug("printerDetails>>" + printerDetails);
            printerMac = null;
            if (printerDetails != null) {
                printerMac = printerDetails.getAddress();
            }
            Logger.debug("Address>>" + printerMac);

            // Blue Tooth Address OF Printer
            if (UtilityForAll.isEmptyString(printerMac)) {
                // Not cancelable and with one button, so the user can only go to printer setup;
                // its result arrives in onActivityResult with request code 10.
                new AlertDialog.Builder(BillDetailsActivity.this).setTitle(R.string.title_confirm).setIcon(R.drawable.warning).setMessage(R.string.msg_confirm).setCancelable(false).setPositiveButton(R.string.btn_setup_printer, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), PrinterSetupActivity.class);
                        startActivityForResult(intent, 10);
                    }
                }).show();
                return;
            } else {
                // The old connection is cleared and bluetoothComm reset so PairAsyncTask starts a
                // fresh connection; its result comes back in handler case 2.
                BluetoothComm.clearConn();
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }
                mGP.bluetoothComm = null;
                // Connecting to Remote Bluetooth Device
                new PairAsyncTask(this, mGP, handler, progressDialog).execute(printerMac);
            }
        } catch (Exception e) {
            Logger.err(e);
            String msg = (e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage());
            String title = getResources().getString(R.string.title_error) + " [5.2." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";

            new AlertDialog.Builder(this)
                    .setTitle(title)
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

    /**
     * Handles the result returned by the printer setup screen
     * @param requestCode request code
     * @param resultCode result code
     * @param data Intent object
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.begin();
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // requestCode is only logged; any result code of 100 offers printing and every other
            // code is handled as a failed setup.
            Logger.debug("requestCode>>>" + requestCode + ">>resultCode>>" + resultCode);
            // Closes a spinner that may still be showing from an earlier pairing or download.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (resultCode == 100) {

                new AlertDialog.Builder(this).setTitle(R.string.title_print).setIcon(R.drawable.warning).setMessage(getResources().getString(R.string.msg_print_continue)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // printBill reads printButtonText, which still holds the text from the
                        // last press, so a reprint label still leads to reprint confirmation.
                        printBill();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining restores the label saved at the last press and re-enables the
                        // button.
                        btnPrint.setText(printButtonText);
                        btnPrint.setEnabled(true);
                        btnPrint.setClickable(true);
                    }
                }).show();
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.title_print).setIcon(R.drawable.error).setMessage(getResources().getString(R.string.msg_print_failed)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                // After a failed setup the label is reset to the first-print text whatever it held
                // before.
                btnPrint.setText(R.string.btn_print);
                btnPrint.setEnabled(true);
                btnPrint.setClickable(true);
            }
        } catch (Exception e) {
            Logger.err(e);
            String msg = (e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage());
            errorTitle = getResources().getString(R.string.title_error) + " [5.2." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";

            new AlertDialog.Builder(this)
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

    /**
     * Controlling Back button
     */
    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation and navigation as the back button and
        // the home arrow.
        gotoBack();
    }

    /**
     * Original Life cycle starter of Activity. Setting the Data from Intent and initiating the UI.
     * @param savedInstanceState Instance of Saved State
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.begin();
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_bill_details);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Made here so later tasks can reuse it; the other methods build a new one only when
            // this one is missing or already showing.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            // The database is opened before AppConfig.populate because the config reads that
            // follow go through it.
            dbTransactionManager = new DbTransactionManager(getApplicationContext());
            dbTransactionManager.open();
            AppConfig.populate(getApplicationContext(), dbTransactionManager);

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            mFirebaseAnalytics.logEvent("BillDetailsActivity_opened", new Bundle());

            imageView = findViewById(R.id.bill_details_imageView);

            lineRepeatsAfter = AppConfig.getConfig("LINE_REPEATS_AFTER", this, dbTransactionManager);
            // An empty config value falls back to the fixed label text.
            if (UtilityForAll.isEmptyString(lineRepeatsAfter)) {
                lineRepeatsAfter = "Bill with LPSC(Rs.) :";
            }

            kno = getIntent().getStringExtra("KNO");
            billRound = getIntent().getStringExtra("BILL_ROUND");
            // The consumer list extra must be present: the loop below walks it, and a null list
            // would throw into the outer catch, skipping the rest of the setup.
            consumerDetailsList = (ArrayList<ConsumerDetails>) getIntent().getSerializableExtra("CONSUMER_DETAILS_LIST");
            searchDetails = (SearchDetails) getIntent().getSerializableExtra("SEARCH_DETAILS");
            Logger.debug(">>billId>>" + billId + ">>>kno>>" + kno + ">>billRound>>" + billRound+">>searchDetails>>"+searchDetails);

            dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
            billDetails = dbTransactionManager.fetchBillDetails(kno, billRound);

            // Each consumer is posted as its own request, before the bill itself.
            for (ConsumerDetails consumerDetails : consumerDetailsList) {
                postConsumerData(consumerDetails);
            }

            // Posted even when no bill was found; Gson turns a null object into the text "null".
            postBillingData(billDetails);

            // The table is drawn only when a bill exists for this KNO and round.
            if (billDetails != null) {
                receiptDetailsList = billDetails.getRowDetailsList();

                if (receiptDetailsList != null) {
                    receiptDetailsListSize = receiptDetailsList.size();
                    Logger.debug("receiptDetailsListSize>>" + receiptDetailsListSize);
                }

                displaySearchResult();
            }
            getSupportActionBar().setTitle(getResources().getString(R.string.header_bill_details)+" KNO:"+kno);
            btnPrint = findViewById(R.id.bill_details_btn_print_bill);
            btnPrint.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Logger.debug("On Click");
                    // Saved before the label changes; printBill uses it to pick between first
                    // print and reprint.
                    printButtonText = btnPrint.getText();
                    Logger.debug("Setting Text");
                    btnPrint.setText(R.string.msg_send_for_printing);
                    Logger.debug("Set Text");
                    // Disabled until a print result, a dialog choice or an early exit turns it
                    // back on, so repeated taps cannot start parallel prints.
                    btnPrint.setEnabled(false);
                    btnPrint.setClickable(false);
                    Logger.debug("Button Disabled");
                    printBill();
                    Logger.debug("printBill initiated");
                }
            });

            dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
            // Status from billingDetails picks the button label, and the same object is later
            // reused for the download request.
            billingDetails = dbTransactionManager.getBillingDetails(kno, billRound);
            if (billingDetails != null) {
                btnPrint.setText(getButtonText(billingDetails.getStatus()));
            }

            btnBack = findViewById(R.id.bill_details_btn_back);
            btnBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gotoBack();
                }
            });

            // The application class must be GlobalPool for this cast to hold.
            mGP = (GlobalPool) getApplicationContext();
            try {
                // A failure here only warns; the screen carries on with a null printer, and
                // printBill tries to build it again.
                printer = new Printer(LoginActivity.setupInstance, BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
            } catch (Exception ex) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_alert)
                        .setIcon(R.drawable.warning)
                        .setMessage(getResources().getString(R.string.msg_connect_printer_failed))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }

            btnBillDownload = findViewById(R.id.bill_details_btn_download_bill);
            btnBillDownload.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new AlertDialog.Builder(BillDetailsActivity.this).setTitle(R.string.title_confirm).setIcon(R.drawable.download_data).setMessage(R.string.msg_confirm_bill_download).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            gotoDownloadBill();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });

            // Read with the shorter getConfig form, after populate has loaded the settings.
            String receiptRowSize = AppConfig.getConfig("BILL_RECEIPT_ROW_SIZE");
            estimatedReceiptDetailsListSize = 0;
            if (UtilityForAll.isEmptyString(receiptRowSize)) {
                estimatedReceiptDetailsListSize = 48;
            } else {
                try {
                    // A non-numeric setting is logged and leaves the threshold at 0.
                    estimatedReceiptDetailsListSize = Integer.parseInt(receiptRowSize);
                    Logger.debug(">>estimatedReceiptDetailsListSize @sever>>" + estimatedReceiptDetailsListSize);
                } catch (Exception e) {
                    Logger.err(e);
                }
            }

            String knoList = AppConfig.getConfig("KNO_LIST_FOR_REFRESH_BILL");
            Logger.debug("receiptDetailsListSize>>" + receiptDetailsListSize + ">>estimatedReceiptDetailsListSize>>" + estimatedReceiptDetailsListSize);

            // The download button is shown when the bill is short of rows or the KNO appears in
            // the comma-separated KNO_LIST_FOR_REFRESH_BILL, e.g. 30 rows against 48 shows it,
            // while 48 rows shows it only for a listed KNO.
            if (receiptDetailsListSize < estimatedReceiptDetailsListSize || (UtilityForAll.isFoundInCommaSeparatedString(knoList, kno))) {
                btnBillDownload.setVisibility(View.VISIBLE);
            }

            try {
                // Styling failures are caught on their own so they do not stop the screen or raise
                // the error dialog.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.left);
                getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
            } catch (Exception e) {
                Logger.err(e);
            }

        } catch (Exception e) {
            Logger.err(e);
            String msg = (e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage());
            errorTitle = getResources().getString(R.string.title_error) + " [5.2." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";

            new AlertDialog.Builder(this)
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

    /**
     * Closes the database connection
     */
    @Override
    protected void onDestroy() {
        // Closes the manager opened in onCreate and shared by the handler and the background
        // tasks.
        dbTransactionManager.close();
        super.onDestroy();
    }

    /**
     * Frees memory when the system runs low on memory
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // Memory figures are logged before and after CommonUtil.freeMemory so their effect can
            // be compared in the log.
            Logger.debug("onLowMemory is called"
                    + ">>totalMemory>>" + Runtime.getRuntime().totalMemory()
                    + ">>maxMemory>>" + Runtime.getRuntime().maxMemory()
                    + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
            CommonUtil.freeMemory();
            Logger.debug("After freeMemory"
                    + ">>totalMemory>>" + Runtime.getRuntime().totalMemory()
                    + ">>maxMemory>>" + Runtime.getRuntime().maxMemory()
                    + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
        } catch (Exception e) {
            Logger.err(e);
        }
    }

    /**
     * Back button click Handler
     * @param item Menu Item
     * @return Boolean value
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home arrow leads to the same back flow as the back key.
            case android.R.id.home:
                gotoBack();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Validates the session and logs the user out when it is no longer valid
     */
    @Override
    protected void onResume() {
        Logger.begin();
        super.onResume();
        try {
            // The static session manager is rebuilt from the application context whenever the
            // field is null.
            if (LoginActivity.sessionManager == null) {
                Logger.debug("LoginActivity.sessionManager re-initialized !!!");
                LoginActivity.sessionManager = new SessionManager(getApplicationContext());
            }
            // Any exception from validate is treated as an ended session and shown in the session
            // dialog below.
            LoginActivity.sessionManager.validate(getApplicationContext());
        } catch (Exception e) {
            Logger.err(e);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_session)
                    .setIcon(R.drawable.time_up)
                    .setMessage(e.getLocalizedMessage())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // OK clears the user, cancels automatic image upload, flags auto
                                // billing as stopped, invalidates the session and closes this
                                // screen, in that order.
                                AppContext.setUser(null);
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
                    }).show();
        }
        Logger.end();
    }

    /**
     * Frees memory when the system asks to trim memory
     * @param level memory level
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            Logger.debug("onTrimMemory is called>>" + level
                    + ">>totalMemory>>" + Runtime.getRuntime().totalMemory()
                    + ">>maxMemory>>" + Runtime.getRuntime().maxMemory()
                    + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
            CommonUtil.freeMemory();
            Logger.debug("After freeMemory"
                    + ">>totalMemory>>" + Runtime.getRuntime().totalMemory()
                    + ">>maxMemory>>" + Runtime.getRuntime().maxMemory()
                    + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
        } catch (Exception e) {
            Logger.err(e);
        }
    }

    /**
     * Initiation of the Bill printing. Checks the printer connection and the battery of the
     * printer before printing.
     */
    private void printBill() {
        Logger.begin();
        try {

            // The reprint confirmation is chosen by the text the button had before the press
            // (the click listener has already changed it to the sending text).
            if (getResources().getString(R.string.btn_reprint).equals(printButtonText)) {

                // OK goes to rePrint, which checks the connection but skips the battery checks;
                // Cancel restores the saved label and re-enables the button.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_print)
                        .setIcon(R.drawable.warning)
                        .setMessage(getResources().getString(R.string.msg_confirm_reprint))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                rePrint();
                            }
                        })
                        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                btnPrint.setText(printButtonText);
                                btnPrint.setEnabled(true);
                                btnPrint.setClickable(true);
                                dialog.cancel();
                            }
                        })
                        .show();
            } else {

                // 10 means the printer is connected
                int respCd = LoginActivity.setupInstance.iIsDeviceConnected(BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
                // The first check's code is logged with its text from
                // CommonUtil.getPrinterResponse.
                Logger.debug("1.printerRespCd>>" + respCd + ">>" + CommonUtil.getPrinterResponse(respCd));
                // When not connected, the streams are reinitialised once and connection is checked
                // again; only that second check decides.
                if (10 != respCd) {
                    respCd = LoginActivity.setupInstance.iReInitializeStreams(BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
                    Logger.debug("2.printerRespCd>>" + respCd + ">>" + CommonUtil.getPrinterResponse(respCd));

                    respCd = LoginActivity.setupInstance.iIsDeviceConnected(BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
                    Logger.debug("3.printerRespCd>>" + respCd + ">>" + CommonUtil.getPrinterResponse(respCd));
                }

                if (10 == respCd) {
                    // The printer is rebuilt from the current streams when onCreate could not make
                    // it.
                    if (printer == null) {
                        try {
                            Logger.debug("Printer is null, so re initiating.....");
                            printer = new Printer(LoginActivity.setupInstance, BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
                            Logger.debug("Printer re initiated !!!!");
                        } catch (Exception ex) {
                            Logger.err(ex);
                        }
                    }

                    // Still null after the rebuild means the printer object could not be made;
                    // this path returns without touching the button.
                    if (printer == null) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.title_error)
                                .setIcon(R.drawable.error)
                                .setMessage(getResources().getString(R.string.msg_connect_printer_failed_restart_required))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return;
                    } else {
                        /**
                         * Checking battery status of the printer, whether it is low or not ?
                         */
                        int batteryStatus = printer.iGetBatteryStatus();
                        Logger.debug("batteryStatus>>" + batteryStatus);
                        // Only a positive battery reading is shown as a toast; zero or negative
                        // skips both battery checks and goes straight to printing.
                        if (batteryStatus > 0) {
                            CommonUtil.showToast(context, "Printer Charge is " + batteryStatus + "%");
                        }

                        // A reading of 1–9% blocks printing, e.g. 7 puts "7% " in place of XXX in
                        // the alert and restores the button.
                        if (batteryStatus > 0 && batteryStatus < 10) {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.title_error)
                                    .setIcon(R.drawable.error)
                                    .setMessage(context.getResources().getString(R.string.msg_printer_low_battery_alert).replaceAll("XXX", batteryStatus + "% "))
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                            btnPrint.setText(printButtonText);
                            btnPrint.setEnabled(true);
                            btnPrint.setClickable(true);
                            Logger.end();
                            return;
                        }

                        // A reading of 10–29% asks first unless already accepted, e.g. 25 asks;
                        // Yes sets isIgnored and prints, No restores the button.
                        if (!isIgnored && batteryStatus > 0 && batteryStatus < 30) {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.title_error)
                                    .setIcon(R.drawable.error)
                                    .setMessage(context.getResources().getString(R.string.msg_printer_low_battery_warning).replaceAll("XXX", batteryStatus + "% "))
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            isIgnored = true;
                                            new PrintBillAsyncTask(context, dbTransactionManager, handler, kno, billRound, receiptDetailsList, imagePath, printer).execute(0);
                                        }
                                    })
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            btnPrint.setText(printButtonText);
                                            btnPrint.setEnabled(true);
                                            btnPrint.setClickable(true);
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            // Reached for 30% and above, for zero or negative readings, or once
                            // the warning was accepted; the task reports back through handler case
                            // 1.
                            new PrintBillAsyncTask(context, dbTransactionManager, handler, kno, billRound, receiptDetailsList, imagePath, printer).execute(0);
                        }

                    }
                } else {
                    // This title carries no stack line numbers since no exception was thrown.
                    errorTitle = getResources().getString(R.string.title_error) + " [5.2.]";
                    new AlertDialog.Builder(this)
                            .setTitle(errorTitle)
                            .setIcon(R.drawable.error)
                            .setMessage(getResources().getString(R.string.msg_connect_printer_failed))
                            .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Retry starts pairing again from the stored printer address.
                                    initRemoteDevices();
                                }
                            })
                            .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // The button is restored right away while the dialog is still open.
                    btnPrint.setText(printButtonText);
                    btnPrint.setEnabled(true);
                    btnPrint.setClickable(true);
                }
            }
        } catch (Exception e) {
            Logger.err(e);
            String msg = (e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage());
            errorTitle = getResources().getString(R.string.title_error) + " [5.2." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";

            new AlertDialog.Builder(this)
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

    /**
     * Calling printing task again
     */
    private void rePrint() {
        Logger.begin();
        try {

            // Runs the same connect, reinitialise and recheck sequence as printBill, then prints
            // without any battery check.
            int respCd = LoginActivity.setupInstance.iIsDeviceConnected(BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
            Logger.debug("1.printerRespCd>>" + respCd + ">>" + CommonUtil.getPrinterResponse(respCd));
            if (10 != respCd) {
                respCd = LoginActivity.setupInstance.iReInitializeStreams(BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
                Logger.debug("2.printerRespCd>>" + respCd + ">>" + CommonUtil.getPrinterResponse(respCd));

                respCd = LoginActivity.setupInstance.iIsDeviceConnected(BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
                Logger.debug("3.printerRespCd>>" + respCd + ">>" + CommonUtil.getPrinterResponse(respCd));
            }

            if (10 == respCd) {
                if (printer == null) {
                    try {
                        // A failure to rebuild is only logged; the print task then gets whatever
                        // printer value remains.
                        printer = new Printer(LoginActivity.setupInstance, BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
                    } catch (Exception ex) {
                        Logger.err(ex);
                    }
                }
                new PrintBillAsyncTask(context, dbTransactionManager, handler, kno, billRound, receiptDetailsList, imagePath, printer).execute(0);
            } else {
                // The title is errorTitle as last set by an earlier error on this screen.
                new AlertDialog.Builder(this)
                        .setTitle(errorTitle)
                        .setIcon(R.drawable.error)
                        .setMessage(getResources().getString(R.string.msg_connect_printer_failed))
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                initRemoteDevices();
                            }
                        })
                        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                // The saved label is restored so the user can try again after dismissing the
                // dialog.
                btnPrint.setText(printButtonText);
                btnPrint.setEnabled(true);
                btnPrint.setClickable(true);
            }
        } catch (Exception e) {
            Logger.err(e);
            String msg = (e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception)
                    : e.getLocalizedMessage());
            errorTitle = getResources().getString(R.string.title_error) + " [5.2."
                    + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<"
                    + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";

            new AlertDialog.Builder(this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        Logger.end();
    }

    /**
     * Sends the bill as JSON with bcFlag "B" and the Gson text of billDetails as a string value,
     * not a nested object. Both listeners are empty, so the reply or an error has no effect on
     * this screen.
     */
    private void postBillingData(BillDetails billDetails) {

        Bundle bundle = new Bundle();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        // An analytics event is logged with an empty bundle before each bill post.
        mFirebaseAnalytics.logEvent("post_bill", bundle);

        JSONObject billJsonParams = new JSONObject();
        try {
            billJsonParams.put("bcFlag", "B");
            billJsonParams.put("billDetails", new Gson().toJson(billDetails));
            JsonObjectRequest billRequest = new JsonObjectRequest(Request.Method.POST, "https://billing.example/consumer/bill/info", billJsonParams,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            // Each try times out after 5000 ms, with one retry and the default backoff multiplier.
            billRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the shared request queue and sent in the background; this method returns
            // before any reply.
            RequestSingleton.getInstance(this).addToRequestQueue(billRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
        }
    }

    /**
     * Sends one consumer as a flat JSON object with bcFlag "C", one key per field; as with the
     * bill post, the reply is ignored.
     */
    private void postConsumerData(ConsumerDetails consumerDetails) {

        Bundle bundle = new Bundle();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        mFirebaseAnalytics.logEvent("post_consumer", bundle);
        JSONObject consumerParams = new JSONObject();
        try {
            consumerParams.put("bcFlag", "C");
            // JSONObject.put with a null value removes the key, so fields that are null on the
            // consumer are left out of the request.
            consumerParams.put("address", consumerDetails.getAddress());
            consumerParams.put("area", consumerDetails.getArea());
            consumerParams.put("billId", consumerDetails.getBillId());
            consumerParams.put("billRnd", consumerDetails.getBillRnd());
            consumerParams.put("billedFlag", consumerDetails.getBilledFlag());
            consumerParams.put("category", consumerDetails.getCategory());
            consumerParams.put("consumerStatus", consumerDetails.getConsumerStatus());
            consumerParams.put("email", consumerDetails.getEmail());
            consumerParams.put("hiLowConfig", consumerDetails.getHiLowConfig());
            consumerParams.put("isSelf", consumerDetails.getIsSelf());
            consumerParams.put("kno", consumerDetails.getKno());
            consumerParams.put("lastBillGenerationDate", consumerDetails.getLastBillGenerationDate());
            consumerParams.put("lat", consumerDetails.getLat());
            consumerParams.put("lon", consumerDetails.getLon());
            consumerParams.put("mobNo", consumerDetails.getMobNo());
            consumerParams.put("mrKey", consumerDetails.getMrKey());
            consumerParams.put("mrNo", consumerDetails.getMrNo());
            consumerParams.put("mtrNo", consumerDetails.getMtrNo());
            consumerParams.put("mtrMake", consumerDetails.getMtrMake());
            consumerParams.put("name", consumerDetails.getName());
            consumerParams.put("prevActualMtrRd", consumerDetails.getPrevActualMtrRd());
            consumerParams.put("prevActualMtrRdDt", consumerDetails.getPrevActualMtrRdDt());
            consumerParams.put("prevActualMtrRdStat", consumerDetails.getPrevActualMtrRdStat());
            consumerParams.put("prevAvgCons", consumerDetails.getPrevAvgCons());
            consumerParams.put("prevMtrRd", consumerDetails.getPrevMtrRd());
            consumerParams.put("prevMtrRdDt", consumerDetails.getPrevMtrRdDt());
            consumerParams.put("prevMtrRdStat", consumerDetails.getPrevMtrRdStat());
            consumerParams.put("prevNoOfFlr", consumerDetails.getPrevNoOfFlr());
            consumerParams.put("profUpdFlag", consumerDetails.getProfUpdFlag());
            consumerParams.put("rtSeqNo", consumerDetails.getRtSeqNo());
            consumerParams.put("slno", consumerDetails.getSlno());
            consumerParams.put("type", consumerDetails.getType());
            consumerParams.put("wcNo", consumerDetails.getWcNo());
            consumerParams.put("zone", consumerDetails.getZone());
            // This key is written as "SAType", unlike the camelCase keys above it.
            consumerParams.put("SAType", consumerDetails.getSAType());
            JsonObjectRequest consumerRequest = new JsonObjectRequest(Request.Method.POST, "https://billing.example/consumer/bill/info", consumerParams,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            // Same timeout and retry settings as the bill request.
            consumerRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestSingleton.getInstance(this).addToRequestQueue(consumerRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
        }
    }

}
