/*
 * Backs up the app's images and its database file to a target path in the background, showing step
 * messages and a percentage on a ProgressUtil dialog. onPreExecute creates or reuses the dialog
 * and shows it. doInBackground runs the two exports in order and publishes 10, 60 and 100 percent.
 * onPostExecute sends the combined result to the handler as message code 4 and then dismisses the
 * dialog.
 */
package com.tcs.djb.mr.async;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.ProgressUtil;

/**
 * 
 * {@code DeviceBackupAsyncTask} is being used for this class is for creating a service for a Device Backup of MR user
 */
public class DeviceBackupAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final int RET_FAIL = 0; 
	public static final int RET_SUCCESS = 1; 
	
	private Context context;
	private Handler handler;
	private ProgressUtil progressDialog;
	/**
	 * Destination handed unchanged to both CommonUtil export calls.
	 */
	private String targetPath;
	
	private boolean isSuccess = false;
	
	public DeviceBackupAsyncTask(Context context, Handler handler, ProgressUtil progressDialog, String targetPath) {
		this.context = context;
		this.handler = handler;
		this.progressDialog = progressDialog;
		this.targetPath = targetPath;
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
			
			//Backup All Images
			progressDialog.addMessage(context.getString(R.string.msg_backup_images));
			// The progress marks are fixed values: 10 before the image export, 60 after it, 100
			// after the database export.
			publishProgress(10);
			isSuccess = CommonUtil.exportImages(targetPath, context);
			publishProgress(60);
			Logger.debug("exportImages isSuccess>>" +isSuccess );
			
			//Backup DB
			progressDialog.addMessage(context.getString(R.string.msg_backup_db));
			ContextWrapper cw = new ContextWrapper(context);
			// exportDb is called before the && so the database is exported even when the image
			// export failed; e.g. images false and database true leaves isSuccess false. The
			// source file is the "mr.db" path from getDatabasePath.
			isSuccess = CommonUtil.exportDb(targetPath,"AllData",cw.getDatabasePath("mr.db").toString(), context) && isSuccess;
			publishProgress(100);
			progressDialog.addMessage(context.getString(isSuccess ? R.string.msg_backup_success : R.string.msg_backup_fail));
			Logger.debug("backupAllData isSuccess>>" +isSuccess );
			
		}catch(Exception e){
			// Any exception reports failure, even if one of the exports had already completed.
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
		// Runs on the UI thread for each publishProgress value, e.g. 60 once the images are
		// exported.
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
			
			// With a null handler no result is sent, but the finally block still dismisses the
			// dialog.
			if(handler != null){
				if(isSuccess){
					handler.obtainMessage(4, new Response(RET_SUCCESS,context.getResources().getString(R.string.msg_backup_success))).sendToTarget();
				}else{
					handler.obtainMessage(4, new Response(RET_FAIL,context.getResources().getString(R.string.msg_backup_fail))).sendToTarget();
				}
			}

		} catch(Exception e){
			Logger.err(e);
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
			if(progressDialog == null){
				progressDialog = new ProgressUtil(context);
			}
			progressDialog.setMessage(context.getString(R.string.msg_please_wait) +"\n" +context.getString(R.string.msg_creating_backup));
			progressDialog.setCancelable(false);
			// Shown only when not already visible, since the caller may pass a dialog that is on
			// screen.
			if(!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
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
		}
		Logger.end();
	}
}
