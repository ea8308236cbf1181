/*
 * Runs a single file-details download on a background thread behind a spinner dialog and reports
 * the outcome to a handler. doInBackground reopens the database manager, passes it to the service
 * and marks success when the service returns non-null; on an exception it records an error title
 * and message instead. onPostExecute sends a Response with code 1 or 0 under message code 1, then
 * dismisses the dialog and closes the manager.
 */
package com.tcs.djb.mr.async;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.net.GetFileDetailsService;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 *  Async task for get file details data
 *  
 *
 */
public class GetFileDetailsAsyncTask extends AsyncTask<Void, Void, String>{
    
    /** context */
    private Context context;
    
    /** Error title */
    private String errorTitle;
    
    /** message */
    private String msg;
    
    /** Progress dialog */
    ProgressDialog progressDialog ;

    /** Database utilities */
    DbTransactionManager dbTransactionManager;

    /**
     * Success Flag
     */
    private static boolean isSuccess;
    
    /**
     * If null, the outcome is not delivered and only the cleanup in onPostExecute runs.
     */
    Handler handler;
    
    
    /**
     * Constructor 
     * 
     * @param context
     * @param handler
     */
    public GetFileDetailsAsyncTask(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
       
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected String doInBackground(Void... params) {
        Logger.begin();
        try {
            
            // The flag is static and shared by every instance, so it is reset here to keep an
            // earlier run's success from carrying over.
            isSuccess = false;
            // Reopening before the call gives the service an open manager; onPostExecute closes it
            // in its finally block.
            dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
            msg = new GetFileDetailsService(context, dbTransactionManager).call();
            // Only non-null matters here; the returned text is kept in msg but is not parsed, and
            // a success response does not send it.
            if (msg != null) {
                
                    // Flagging success response
                    isSuccess = true;
                }

        } catch (SocketTimeoutException ste) {
            // SocketTimeoutException is an IOException, so this catch must come first to keep its
            // own message.
            Logger.err(ste);
            msg = "Socket timeout please retry";
            // The title appends the line numbers of the top four stack frames, joined by "<",
            // after "[3.1.".
            errorTitle = context.getResources().getString(R.string.title_error) + " [3.1."
                    + ste.getStackTrace()[0].getLineNumber() + "<" + ste.getStackTrace()[1].getLineNumber()
                    + "<" + ste.getStackTrace()[2].getLineNumber() + "<" + ste.getStackTrace()[3].getLineNumber() + "]";

        } catch (IOException io) {
            Logger.err(io);
            msg = "Connection timeout please retry";
            errorTitle = context.getResources().getString(R.string.title_error) + " [3.1."
                    + io.getStackTrace()[0].getLineNumber() + "<" + io.getStackTrace()[1].getLineNumber() + "<"
                    + io.getStackTrace()[2].getLineNumber() + "<" + io.getStackTrace()[3].getLineNumber() + "]";

        } catch (Exception ex) {
            Logger.err(ex);
            // Falls back to getMessage when there is no localized message.
            msg = ex.getLocalizedMessage();
            if (msg == null) {
                msg = ex.getMessage();
            }
            errorTitle = context.getResources().getString(R.string.title_error) + " [3.1."
                    + ex.getStackTrace()[0].getLineNumber() + "<" + ex.getStackTrace()[1].getLineNumber() + "<"
                    + ex.getStackTrace()[2].getLineNumber() + "<" + ex.getStackTrace()[3].getLineNumber() + "]";
        }
        Logger.end();
        return null;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(String result) {
        Logger.begin();

        try {
            Logger.debug("isSuccess>>" + isSuccess);

            // Check response handler
            if (handler != null) {
                // A failure Response carries msg, which holds the catch block's text, or null when
                // the service returned null without throwing.
                if (isSuccess) {

                    Response response = new Response(1, "SUCCESS");
                    // Success and failure both use message code 1, so the receiver tells them
                    // apart only by the Response code.
                    handler.obtainMessage(1, response).sendToTarget();
                } else {
                    Response response = new Response(0, msg);
                    handler.obtainMessage(1, response).sendToTarget();
                }
            }

        } catch (Exception ex) {
            Logger.err(ex);
            String message;
            if (ex.getLocalizedMessage() == null) {
                message = context.getResources().getString(R.string.msg_exception);
            } else {
                message = ex.getLocalizedMessage();
            }
            errorTitle = context.getResources().getString(R.string.title_error) + " [3.1."
                    + ex.getStackTrace()[0].getLineNumber() + "<" + ex.getStackTrace()[1].getLineNumber() + "<"
                    + ex.getStackTrace()[2].getLineNumber() + "<" + ex.getStackTrace()[3].getLineNumber() + "]";
            // Shown only if building or sending the message throws; it uses the exception's
            // localized message or the generic exception resource.
            new AlertDialog.Builder(context).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            
        }

        finally {
            // Runs whether or not reporting succeeded.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (dbTransactionManager != null) {
                dbTransactionManager.close();
            }
            Logger.end();
        }
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        Logger.begin();

        try {
            progressDialog = new ProgressDialog(context);
            // A spinner is used because this task publishes no progress steps.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.msg_please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show(); 

        } catch (Exception ex) {
            Logger.err(ex);
        }
        Logger.end();
    }

    /**
     * No progress is shown for this task.
     */
    protected void onProgressUpdate(Integer... values) {
    }
    
}
