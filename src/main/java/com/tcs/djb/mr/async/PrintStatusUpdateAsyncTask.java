/*
 * Uploads the print-sync status of locally stored bills, then marks those rows as synced once the
 * service confirms. onPreExecute shows the progress dialog that doInBackground writes its messages
 * into. doInBackground reads the pending bills, joins their ids, calls PrintStatusUpdateService
 * and, when the reply is the success text, updates each row. It keeps the outcome in the msg and
 * isSuccess fields rather than in its return value. onPostExecute then sends that outcome to the
 * handler as message 2 and dismisses the dialog.
 */
package com.tcs.djb.mr.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.net.PrintStatusUpdateService;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.ProgressUtil;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

public class PrintStatusUpdateAsyncTask extends
        AsyncTask<Void, Integer, String> {

    private Context context;
    ProgressUtil progressUtil;
    Handler handler;
    public static final int RET_SUCCESS = 1;
    private static final int RET_FAIL = 0;
    /**
     * Reset to false at the start of each run and set true only when the service reports success;
     * onPostExecute picks RET_SUCCESS or RET_FAIL from it.
     */
    private static boolean isSuccess;
    private String errorTitle;
    /**
     * Outcome text handed to the handler: the service reply, the no-records message or an error
     * description.
     */
    private String msg;
    /**
     * Null until doInBackground reopens it through CommonUtil.reopenDb.
     */
    DbTransactionManager dbTransactionManager;

    public PrintStatusUpdateAsyncTask(Context context, Handler handler, ProgressUtil progressUtil) {
        this.context = context;
        this.handler = handler;
        this.progressUtil = progressUtil;
    }

    @Override
    protected String doInBackground(Void... params) {
        Logger.begin();
        isSuccess = false;
        try {
            progressUtil.addMessage(context.getString(R.string.msg_file_prepare_upload));
            // The database handle is reopened before the pending list is read and again before
            // each row update below.
            dbTransactionManager = CommonUtil.reopenDb(context,
                    dbTransactionManager);
            List<BillingDetails> billingDetailsList = dbTransactionManager.getBillingDetailsListForPrintStatusUpdate(null, null);
            StringBuffer billIds = new StringBuffer();
            String billRnd = "";
            if (billingDetailsList != null && billingDetailsList.size() > 0) {
                // Builds a comma-separated id list, e.g. bills 101, 102 and 103 give
                // "101,102,103"; billRnd keeps only the value from the last bill in the list.
                for (int i = 0; i < billingDetailsList.size(); i++) {
                    if (i != 0) {
                        billIds.append(",");
                    }
                    billIds.append(billingDetailsList.get(i).getBillId());
                    billRnd = billingDetailsList.get(i).getBillRnd();
                }
                publishProgress(new Integer[]{10});
                Logger.debug("billIds>>" + billIds.toString());
                progressUtil.addMessage("No of Bill(s) " + billingDetailsList.size());
                SystemClock.sleep(1000);
                progressUtil.addMessage(context.getString(R.string.msg_syncing));
                publishProgress(new Integer[]{20});
                String SYNC_SUCCESS_CODE = "";
                String config = AppConfig.getConfig("PRINT_STATUS_SYNC_SUCCESS");
                // The success code falls back to "S" when PRINT_STATUS_SYNC_SUCCESS is absent from
                // AppConfig.
                if (config == null)
                    SYNC_SUCCESS_CODE = "S";
                else
                    SYNC_SUCCESS_CODE = config;
                PrintStatusUpdateService uploadService = new PrintStatusUpdateService(context, dbTransactionManager, billIds.toString(), billRnd, SYNC_SUCCESS_CODE);
                // The returned text is both shown in the dialog and used as the outcome message
                // sent to the handler.
                msg = uploadService.call();
                Logger.debug("msg>>" + msg);
                progressUtil.addMessage(msg);
                // Only the service's success reply marks the local rows; a failure leaves them unmarked.
                if (context.getString(R.string.msg_print_status_update_success).equals(msg)) {
                    isSuccess = true;
                    publishProgress(new Integer[]{80});
                    progressUtil.addMessage(context.getString(R.string.msg_acknowledging));
                    long rowsUpdated = 0;
                    // Each bill is flagged "Y" with the current time and written back one at a
                    // time; rowsUpdated sums the returned counts and is only logged. The ids were
                    // already copied into billIds, so clearing them here does not change the
                    // request that was sent.
                    for (int i = 0; i < billingDetailsList.size(); i++) {
                        dbTransactionManager = CommonUtil.reopenDb(context,
                                dbTransactionManager);
                        billingDetailsList.get(i).setPrintSync("Y");
                        billingDetailsList.get(i).setPrintSyncDttm(UtilityForAll.getCurrentDttm());
                        billingDetailsList.get(i).setBillId(null);
                        rowsUpdated = rowsUpdated + dbTransactionManager.updateBillingDetails(billingDetailsList.get(i));
                    }
                    Logger.debug("rowsUpdated>>" + rowsUpdated);
                    progressUtil.addMessage(context.getString(R.string.msg_complete));
                    publishProgress(new Integer[]{100});
                }

            } else {
                // A null or empty list skips the service call, so isSuccess stays false and the
                // caller gets a fail response carrying this message.
                msg = context.getResources().getString(R.string.msg_no_records_to_sync);
            }
        } catch (SocketTimeoutException e) {
            Logger.err(e);
            msg = "Socket timeout please retry";
        } catch (IOException e) {
            Logger.err(e);
            msg = "Connection timeout please retry";
        } catch (WebServiceException e) {
            Logger.err(e);
            // An exception whose message is exactly "true" is reported as the intranet-only
            // message; any other text is passed on unchanged.
            if ("true".equals(e.getLocalizedMessage())) {
                msg = context.getResources().getString(R.string.msg_only_intranet);
            } else {
                msg = e.getLocalizedMessage();
            }
        } catch (Exception e) {
            Logger.err(e);
            msg = e.getLocalizedMessage();
            if (msg == null) {
                msg = e.getMessage();
            }

        }
        Logger.end();
        // The return value is always null; the outcome travels through msg and isSuccess.
        return null;
    }

    /**
     * This function will execute after the doInBackground function is
     * executed.
     */

    @Override
    protected void onPostExecute(String result) {
        Logger.begin();
        try {
            Logger.debug("isSuccess>>" + isSuccess);
            // With no handler the result is dropped, but the dialog is still dismissed in the
            // finally block.
            if (handler != null) {
                if (isSuccess) {
                    // Both outcomes use what = 2; receivers tell them apart by the Response code,
                    // RET_SUCCESS (1) or RET_FAIL (0).
                    handler.obtainMessage(2, new Response(RET_SUCCESS, msg)).sendToTarget();
                } else {
                    handler.obtainMessage(2, new Response(RET_FAIL, msg)).sendToTarget();
                }
            }
        } catch (Exception e) {
            Logger.err(e);
            if (handler != null)
                handler.obtainMessage(2, new Response(RET_FAIL, e.getLocalizedMessage())).sendToTarget();
        } finally {
            if (progressUtil != null && progressUtil.isShowing()) {
                progressUtil.dismiss();
            }
        }
        Logger.end();
    }

    /**
     * The function execute after the execute method is called from main
     * activity and before the doInBackground function is called.
     */
    @Override
    protected void onPreExecute() {
        Logger.begin();
        try {
            // A dialog is created here when none was passed in. doInBackground depends on this,
            // because it calls progressUtil without a null check.
            if (progressUtil == null) {
                progressUtil = new ProgressUtil(context);
            }
            progressUtil.setMessage(context.getResources().getString(R.string.msg_please_wait));
            progressUtil.setCancelable(false);
            progressUtil.show();
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value of each publish is used; this task publishes 10, 20, 80 and 100.
        progressUtil.setProgress(values[0]);
    }
}
