/*
 * Erases local data in three background steps: stored images, the database and the message store
 * from LoginActivity's message manager. Progress reaches 33, 66 and 100 percent on a ProgressUtil
 * dialog. onPreExecute prepares and shows the dialog. doInBackground combines the three boolean
 * results. onPostExecute sends success or failure to the handler as message code 5 and always
 * dismisses the dialog. An exception in any step marks the whole reset as failed.
 */
package com.tcs.djb.mr.async;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.activity.LoginActivity;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.ProgressUtil;

/**
 * 
 * {@code DeviceResetAsyncTask} is used for resetting the images, the database and the messages
 */
public class DeviceResetAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final int RET_FAIL = 0; 
	public static final int RET_SUCCESS = 1; 
	
	private Context context;
	private Handler handler;
	private ProgressUtil progressDialog;
	
	private boolean isSuccess = false;
	
	public DeviceResetAsyncTask(Context context, Handler handler, ProgressUtil progressDialog) {
		this.context = context;
		this.handler = handler;
		this.progressDialog = progressDialog;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(Void... params) {
		Logger.begin();
		try{
			
			//Reset Image
			isSuccess = CommonUtil.resetImages();
			Logger.debug("Reset Images>>" + isSuccess);
			publishProgress(33);
			
			//Reset Db
			isSuccess &= CommonUtil.resetDb(context,null);
			Logger.debug("Reset Db>>" + isSuccess);
			publishProgress(66);
			
			//Reset Message Db
			isSuccess &= LoginActivity.getMessageManager().deleteAll(context);
			Logger.debug("Reset Message>>" + isSuccess);
			publishProgress(100);
			
		}catch(Exception e){
			// An exception skips the remaining steps, and the result is reported as failure even
			// if earlier steps completed.
			isSuccess = false;
			Logger.err(e);
		}
		Logger.end();
		return null;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		Logger.begin();
		// Updates the dialog on the UI thread with 33, 66 or 100 as each step finishes.
		progressDialog.setProgress(values[0]);
		Logger.end();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		Logger.begin();
		try {
			
			if(handler != null){
				if(isSuccess){
					// Message code 5 carries RET_SUCCESS or RET_FAIL with the matching text; a
					// null handler gets nothing, and the dialog is still dismissed in finally.
					handler.obtainMessage(5, new Response(RET_SUCCESS,context.getResources().getString(R.string.msg_reset_all_data_success))).sendToTarget();
				}else{
					handler.obtainMessage(5, new Response(RET_FAIL,context.getResources().getString(R.string.msg_reset_all_data_fail))).sendToTarget();
				}
			}

		} catch(Exception e){
			Logger.err(e);
			String errorMsg = e.getLocalizedMessage() == null ? context.getResources()
					.getString(R.string.msg_exception) : e.getLocalizedMessage();
					// Title ends with the line numbers of the top four stack frames after "
					// [11.2.".
					String errorTitle = context.getResources().getString(R.string.title_error) + " [11.2." 
							+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"
							+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
					new AlertDialog.Builder(context)
					.setTitle(errorTitle)
					.setIcon(R.drawable.error)
					.setMessage(errorMsg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}finally{
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
		Logger.end();
	}

	@Override
	protected void onPreExecute() {
		Logger.begin();
		try {
			
			// A dialog passed in is reused, otherwise one is created; cancel is disabled and show
			// is skipped when it is already visible.
			if(progressDialog == null){
				progressDialog = new ProgressUtil(context);
			}
			
			progressDialog.setMessage(context.getString(R.string.msg_please_wait) +"\n" +context.getString(R.string.msg_resetting));
			progressDialog.setCancelable(false);
			
			if(!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
			Logger.err(e);
			String errorMsg = e.getLocalizedMessage() == null ? context.getResources()
					.getString(R.string.msg_exception) : e.getLocalizedMessage();
					// Same title format as in onPostExecute, but with the prefix " [9.2" and no
					// dot before the first line number.
					String errorTitle = context.getResources().getString(R.string.title_error) + " [9.2" 
							+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"
							+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
					new AlertDialog.Builder(context)
					.setTitle(errorTitle)
					.setIcon(R.drawable.error)
					.setMessage(errorMsg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}
}
