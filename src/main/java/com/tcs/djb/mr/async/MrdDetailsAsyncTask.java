package com.tcs.djb.mr.async;

import android.content.Context;
import android.os.AsyncTask;

import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.net.MrdDetailsService;
import com.tcs.djb.mr.util.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Fetches MRD details through MrdDetailsService; the outcome is only logged.
 */
public class MrdDetailsAsyncTask extends AsyncTask<Void, Void, String>{
	
	private String msg;
	
	private static boolean isSuccess;

	private Context context;
	
	DbTransactionManager dbTransactionManager;

	public MrdDetailsAsyncTask(Context context,
			DbTransactionManager dbTransactionManager) {
		this.context = context;
		this.dbTransactionManager = dbTransactionManager;
	}

	/*
	 * This method is invoked on the UI thread before the task is executed.
	 * 
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		Logger.begin();

		Logger.end();
	}

	/*
	 * This method is invoked on the background thread immediately after
	 * onPreExecute()
	 */
	@Override
	protected String doInBackground(Void... params) {
		Logger.begin();
		isSuccess = false;
		try {
			
			msg = new MrdDetailsService(context, dbTransactionManager).call();

			// Only a non-null reply sets isSuccess; each run starts with it false.
			if(msg != null) isSuccess=true;

		} catch (SocketTimeoutException st) {
			Logger.err(st);
			msg = "Socket timeout please retry";
		} catch (IOException io) {
			Logger.err(io);
			msg = "Connection timeout please retry";
		} catch (WebServiceException wse) {
			Logger.err(wse);
			msg = "Connection timeout please retry";
		} catch (Exception e) {
			Logger.err(e);
			msg = e.getLocalizedMessage();
			if (msg == null) {
				msg = e.getMessage();
			}
		}
		Logger.end();
		// msg is not passed on; onPostExecute only logs isSuccess.
		return null;
	}

	/*
	 * This method is invoked on the UI thread after doInBackground()
	 * has finished.
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		Logger.begin();
		try {

			Logger.debug("isSuccess>>" + isSuccess);

		} catch (Exception e) {
		}
		Logger.end();
	}

	protected void onProgressUpdate(Integer... progress) {
	}

}
