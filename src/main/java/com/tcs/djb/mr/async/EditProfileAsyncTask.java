/*
 * Sends the edited profile details to the server through EditProfileService on a background thread
 * while a non-cancelable spinner is shown. doInBackground reopens the database connection, runs
 * the call and records the outcome in isSuccess, msg and errorTitle. onPostExecute then posts a
 * Response with message code 1 to the handler, shows a success dialog that closes the activity,
 * and closes the database connection in every case. onPreExecute also sets AppContext's
 * auto-billing-stopped flag before the background work starts.
 */
package com.tcs.djb.mr.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.soap.EditProfileDetails;
import com.tcs.djb.mr.net.EditProfileService;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class EditProfileAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * Set by reopenDb in doInBackground and closed in the finally block of onPostExecute.
     */
    DbTransactionManager dbTransactionManager;
    private EditProfileDetails editProfileDetails;
    private Context context;
    ProgressDialog progressDialog;
    private boolean isSuccess;
    /**
     * Holds the service's reply on success or an error text on failure; it becomes the success
     * dialog's message or the text of the failure Response.
     */
    private String msg;
    Handler handler;
    private String errorTitle;

    public EditProfileAsyncTask(Context context, Handler handler, EditProfileDetails editProfileDetails) {
        this.context = context;
        this.editProfileDetails = editProfileDetails;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        Logger.begin();
        try {
            AppContext.setIsAutoBillingStopped(true);
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.msg_please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    @Override
    protected String doInBackground(Void... params) {
        Logger.begin();
        // clear the result before the call
        isSuccess = false;
        try {
            // reopenDb receives the current field value, which is null on the first run, and its
            // return value replaces it so the same manager can be closed later.
            dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
            msg = new EditProfileService(context, editProfileDetails, dbTransactionManager).call();
            // Success means only that the service returned a non-null string; a null return leaves
            // isSuccess false and msg null, so the failure Response carries no text.
            if (msg != null) {
                isSuccess = true;
            }
        } catch (SocketTimeoutException ex) {
            Logger.err(ex);
            msg = "Socket timeout please retry";
            // The title is the error title followed by "[14.1" and the line numbers of the top
            // four stack frames, with no separator after "14.1": frames at 120, 45, 30 and 12 give
            // "[14.1120<45<30<12]".
            errorTitle = context.getResources().getString(R.string.title_error) + " [14.1" + ex.getStackTrace()[0].getLineNumber()
                    + "<" + ex.getStackTrace()[1].getLineNumber() + "<" + ex.getStackTrace()[2].getLineNumber() + "<"
                    + ex.getStackTrace()[3].getLineNumber() + "]";
        } catch (IOException ex) {
            Logger.err(ex);
            msg = "Connection timeout please retry";
            errorTitle = context.getResources().getString(R.string.title_error) + " [14.1" + ex.getStackTrace()[0].getLineNumber()
                    + "<" + ex.getStackTrace()[1].getLineNumber() + "<" + ex.getStackTrace()[2].getLineNumber() + "<"
                    + ex.getStackTrace()[3].getLineNumber() + "]";
        } catch (WebServiceException ex) {
            Logger.err(ex);
            // A WebServiceException whose message is exactly "true" is shown as the intranet-only
            // notice instead of its raw text.
            if ("true".equals(ex.getLocalizedMessage())) {
                msg = context.getResources().getString(R.string.msg_only_intranet);
            } else {
                msg = ex.getLocalizedMessage();
            }
            errorTitle = context.getResources().getString(R.string.title_error) + " [14.1" + ex.getStackTrace()[0].getLineNumber() + "<"
                    + ex.getStackTrace()[1].getLineNumber() + "<" + ex.getStackTrace()[2].getLineNumber() + "<"
                    + ex.getStackTrace()[3].getLineNumber() + "]";
        } catch (Exception ex) {
            Logger.err(ex);
            // Falls back to getMessage when there is no localized message; both may be null.
            msg = (ex.getLocalizedMessage() == null ? ex.getMessage() : ex.getLocalizedMessage());
            errorTitle = context.getResources().getString(R.string.title_error) + " [14.1" + ex.getStackTrace()[0].getLineNumber() + "<"
                    + ex.getStackTrace()[1].getLineNumber() + "<" + ex.getStackTrace()[2].getLineNumber() + "<"
                    + ex.getStackTrace()[3].getLineNumber() + "]";
        }
        Logger.end();
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        Logger.begin();
        try {
            Logger.debug("isSuccess>>" + isSuccess);
            // Without a handler, neither a Response nor the success dialog is produced, but the
            // spinner is still dismissed.
            if (handler != null) {
                if (isSuccess) {
                    handler.obtainMessage(1,
                            new Response(1, "SUCCESS")).sendToTarget();

                    // The dialog is not cancelable and its OK button finishes the activity, so
                    // context must be an Activity here.
                    AlertDialog.Builder ad = new AlertDialog.Builder(context);
                    ad.setMessage(msg).setTitle(R.string.title_success)
                            .setIcon(R.drawable.success)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((Activity) context).finish();
                        }
                    }).show();
                } else {
                    // Response code 0 marks failure and carries msg, as set by the catch blocks in
                    // doInBackground.
                    handler.obtainMessage(1,
                            new Response(0, msg)).sendToTarget();
                }
            }
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        } catch (Exception e) {
            Logger.err(e);
            String errorMsg = (e.getLocalizedMessage() == null ? context.getResources().getString(R.string.msg_exception)
                    : e.getLocalizedMessage());
            errorTitle = context.getResources().getString(R.string.title_error) + " [14.1" + e.getStackTrace()[0].getLineNumber() + "<"
                    + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            // If posting the result or showing the dialog throws, an error dialog built from that
            // exception is shown instead.
            new AlertDialog.Builder(context).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(errorMsg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();

        } finally {
            // This closes the connection opened in doInBackground, if one was opened.
            if (dbTransactionManager != null) {
                dbTransactionManager.close();
            }
        }
        Logger.end();

    }

    protected void onProgressUpdate(Integer... values) {
    }
}
