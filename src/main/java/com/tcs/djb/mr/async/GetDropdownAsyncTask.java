/*
 * Downloads lookup data for each given query code on a background thread and stores the rows in
 * the local database, with a horizontal progress bar that advances once per code. onPreExecute
 * sizes the bar to the number of codes. doInBackground calls the service for each code, reads the
 * "QueryDetails" JSON and sends code "d400" to locality storage and every other code to dropdown
 * storage. onPostExecute then shows an error dialog if an error title was recorded, or otherwise
 * messages the handler. The save helpers reopen the shared database manager field, and
 * onPostExecute closes it.
 */
package com.tcs.djb.mr.async;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.QueryDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.ResultSetDetails;
import com.tcs.djb.mr.net.GetDropdownService;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Async task for get dropdown data
 *  
 *
 */
public class GetDropdownAsyncTask extends AsyncTask<Void, Integer, String>{
    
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
     * Receives the completion message when no error title was recorded; if null, nothing is sent.
     */
    Handler handler;
    
    /**
     * Codes are fetched in array order; the array length is the progress maximum.
     */
    private String [] queryCodes;
    
    /**
     * Constructor 
     * 
     * @param context
     * @param handler
     * @param queryCodes
     */
    public GetDropdownAsyncTask(Context context, Handler handler, String...queryCodes) {
        super();
        this.context = context;
        this.handler = handler;
        // A call with no codes stores a zero-length array, so the loop does nothing and the
        // progress maximum is 0.
        this.queryCodes = queryCodes;
       
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected String doInBackground(Void... params) {
        Logger.begin();
        try {
            Logger.debug("queryCodes.length>>"+queryCodes.length+">>>"+queryCodes);
            
           
            // Each code has its own try, so a JSONException on one code is logged and the loop
            // goes on; any other exception jumps to the outer catches and stops the remaining
            // codes.
            for(int i=0;i<queryCodes.length;i++){
                try {
                Logger.debug(i+">>queryCodes>>"+queryCodes[i]);
                // Empty codes make no request but still advance the progress bar.
                if(!UtilityForAll.isEmptyString(queryCodes[i])){
                    msg = new GetDropdownService(context,queryCodes[i], dbTransactionManager).call();
                  
                    if (msg != null) {

                    	// The response must be a JSON object whose "QueryDetails" member is a
                    	// string of further JSON; if the member is missing, getString throws a
                    	// JSONException that the inner catch handles.
                    	JSONObject jsonObject = new JSONObject(msg);
                    	String queryDetailsJsonstring = jsonObject.getString("QueryDetails");
                        
                        // Parsing string to objects
                    	QueryDetails queryDetails = new Gson().fromJson(queryDetailsJsonstring, QueryDetails.class);
                        System.out.println("queryDetails>>"+queryDetails.getMsg());
                        // Locality rows keep their whole column list, while other codes store only
                        // the first two columns of each row.
                        if("d400".equals(queryCodes[i])){
                        	saveLocalityDetails(queryDetails.getMsg());
                        }else{
                        	saveDropdownDetails(queryCodes[i], queryDetails.getMsg());
                        }
                        
                        // Flagging success response
                        isSuccess = true;
                    }
                }
                // Sits inside the inner try, so a code whose parsing throws a JSONException gets
                // no progress update.
                publishProgress(i + 1);
                } catch (JSONException e) {
                    Logger.err(e);
                    
                }
            }

        } catch (SocketTimeoutException ste) {
            // This catch must stay ahead of the IOException catch, because SocketTimeoutException
            // is a subclass and would otherwise get the connection message.
            Logger.err(ste);
            msg = "Socket timeout please retry";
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
            // Falls back to getMessage when there is no localized message, which may still leave
            // msg null.
            msg = ex.getLocalizedMessage();
            if (msg == null) {
                msg = ex.getMessage();
            }
            errorTitle = context.getResources().getString(R.string.title_error) + " [3.1."
                    + ex.getStackTrace()[0].getLineNumber() + "<" + ex.getStackTrace()[1].getLineNumber() + "<"
                    + ex.getStackTrace()[2].getLineNumber() + "<" + ex.getStackTrace()[3].getLineNumber() + "]";
        }
        Logger.end();
        // The result is unused; the outcome reaches onPostExecute only through the errorTitle and
        // msg fields.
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

            // Show a recorded error, otherwise check response handler
            if (errorTitle != null) {
                new AlertDialog.Builder(context).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(msg)
                        .setPositiveButton(R.string.ok, null).show();
            } else if (handler != null) {
                Logger.debug("Sending Response to handler>>");
                // Reported as success when no error was recorded
                Response response = new Response(1, "SUCCESS");
                // Message code 2 tells this task's result apart from the file-details task, which
                // uses 1.
                handler.obtainMessage(2, response).sendToTarget();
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
            new AlertDialog.Builder(context).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                           
                        }
                    }).show();
            
        }

        finally {
            // Runs after either branch, dismissing the dialog and closing the manager that the
            // save helpers reopened.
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
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(context.getResources().getString(R.string.msg_please_wait));
            // With the maximum equal to the code count, progress i+1 fills the bar after the last
            // code.
            progressDialog.setMax(queryCodes.length);
            // The dialog cannot be cancelled, so the user cannot dismiss it while the loop runs.
            progressDialog.setCancelable(false);
            progressDialog.show(); 

        } catch (Exception ex) {
            Logger.err(ex);
        }
        Logger.end();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the number of codes handled so far.
        progressDialog.setProgress(values[0]);
    }
    
    /**
     * Parses the result set and, for each row, inserts the query code with column 1's value and
     * then column 0's value, so a row with columns [A, B] is stored as (code, B, A). Each row
     * therefore needs at least two columns. A JsonSyntaxException is logged and ends the method,
     * and rows already inserted stay stored.
     */
    private void saveDropdownDetails(String queryCode, String queryDetailsString) {
		Logger.begin();
		try {
			ResultSetDetails resultSetDetails = new Gson().fromJson(queryDetailsString, ResultSetDetails.class);
			// Parsing string to objects
			Logger.debug("resultSetDetails.getRowDetails().size()>>"
					+ resultSetDetails.getRowDetails().size() + ">>resultSetDetails>>" + resultSetDetails);
			for (int i = 0; i < resultSetDetails.getRowDetails().size(); i++) {
				// The manager is reopened before every insert, so an insert does not depend on the
				// state left by the previous row.
				dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);	
				Logger.debug(resultSetDetails.getRowDetails().get(i).getColDetails().size()+">>"+resultSetDetails.getRowDetails().get(i).getColDetails().get(0).getVal()+">>"+resultSetDetails.getRowDetails().get(i).getColDetails().get(1).getVal());
				// This loop only logs every key and value of the row.
				for(int colCount=0;colCount<resultSetDetails.getRowDetails().get(i).getColDetails().size();colCount++){
					Logger.debug(i+">>"+colCount +">>"+resultSetDetails.getRowDetails().get(i).getColDetails().get(colCount).getKey()+"<>"+resultSetDetails.getRowDetails().get(i).getColDetails().get(colCount).getVal());
				}
				dbTransactionManager.insertDropdownDetails(queryCode, resultSetDetails.getRowDetails().get(i).getColDetails().get(1).getVal(), resultSetDetails.getRowDetails().get(i).getColDetails().get(0).getVal());
			}
		} catch (JsonSyntaxException e) {
			Logger.err(e);
		}
		Logger.end();
	}
    
    /**
     * Like saveDropdownDetails, but each row's complete column list goes to the locality insert,
     * and this method has no begin or end logging.
     */
    private void saveLocalityDetails(String queryDetailsString) {
		try {
			ResultSetDetails resultSetDetails = new Gson().fromJson(queryDetailsString, ResultSetDetails.class);
			// Parsing string to objects
			Logger.debug("resultSetDetails.getRowDetails().size()>>"
					+ resultSetDetails.getRowDetails().size() + ">>resultSetDetails>>" + resultSetDetails);
			for (int i = 0; i < resultSetDetails.getRowDetails().size(); i++) {
				dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);	
				 dbTransactionManager.insertLocalityDetails(resultSetDetails.getRowDetails().get(i).getColDetails());
			}
		} catch (JsonSyntaxException e) {
			Logger.err(e);
		}
	}
}
