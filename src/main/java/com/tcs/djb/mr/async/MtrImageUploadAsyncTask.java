/*
 * Zips and uploads the images of every billing record that the database returns as pending image
 * sync, and marks each accepted record as synced. onPreExecute shows a non-cancelable wait dialog.
 * doInBackground works through the records and leaves its outcome in the isSuccess flag and the
 * msg text. onPostExecute turns these into a Response sent as message 1 to the caller's handler,
 * then dismisses the dialog. A record is marked synced only after its zip is built and the upload
 * service replies S.
 */
package com.tcs.djb.mr.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.FileDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.net.FileUploadService;
import com.tcs.djb.mr.util.Base64FileToString;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.ProgressUtil;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

public class MtrImageUploadAsyncTask extends AsyncTask<Void, Integer, String>
{

	public static final int RET_SUCCESS = 1;
	private static final int RET_FAIL = 0;

	/**
	 * Static, so every instance of this task shares one flag; each step of doInBackground
	 * overwrites it, and onPostExecute reads whatever value was written last.
	 */
	private static boolean isSuccess;
	
	private Context context;
	private FileDetails fileDetails;
	/**
	 * Holds the reply from the upload service or the error text for a failure Response; on success
	 * onPostExecute sends a fixed message instead.
	 */
	private String msg;
	private String errorTitle;

	DbTransactionManager dbTransactionManager;
	ProgressUtil progressUtil;
	Handler handler;

	/**
	 * progressUtil may be null, in which case onPreExecute creates one.
	 */
	public MtrImageUploadAsyncTask(Context context, Handler handler, ProgressUtil progressUtil)
	{
		this.context = context;
		this.handler = handler;
		this.progressUtil = progressUtil;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		Logger.begin();
		
		try
		{
			// reopenDb receives the current manager and its return value replaces it, here and
			// again before each update.
			dbTransactionManager = CommonUtil.reopenDb (context, dbTransactionManager);
			List<BillingDetails>billingDetailsList = dbTransactionManager.getBillingDetailsListForImageSync ();
			// A null or empty list counts as success; msg gets the no-image text, but
			// onPostExecute then sends its fixed success text.
			if(billingDetailsList != null && billingDetailsList.size () > 0)
			{
				for(int i = 0; i < billingDetailsList.size (); i++)
				{
					String destinationDirectory = CommonUtil.getStorageDirectory (context)  + File.separator + "djb" + File.separator + "upload"+File.separator;
					// For a record with kno 1001 and read type A this gives images.1001_A.zip
					// under <storage>/djb/upload/.
					String fileName = "images." + billingDetailsList.get (i).getKno () + "_" + billingDetailsList.get (i).getImgReadType () + ".zip";
					String destinationPath = destinationDirectory + fileName;
					
					Logger.debug ("Copy Initiated @path>>" + destinationPath);
					
					// If zipping fails, the record gets no upload and no database change.
					isSuccess = CommonUtil.zipImages (billingDetailsList.get (i), destinationPath, context);
					
					Logger.debug ("Copy Images isSuccess>>" + isSuccess);
					
					if(isSuccess)
					{
						fileDetails = new FileDetails ();
						fileDetails.setName (fileName);
						fileDetails.setExt ("zip");
						// The zip is sent as a Base64 string along with its size and creation
						// time.
						fileDetails.setBase64str (Base64FileToString.convert (destinationPath));
						fileDetails.setSize (Base64FileToString.size (destinationPath));
						fileDetails.setCreateDate (UtilityForAll.getCurrentDttm ());
						
						FileUploadService fileUploadService = new FileUploadService (context, fileDetails, "mtrImage", "http://fileupload.service.example/mtrImage");
						msg = fileUploadService.call ();
						
						Logger.debug ("msg>>" + msg);
						
						// Only the reply S marks the record; any other reply leaves it unchanged
						// in the database.
						if( (msg!= null) && msg.equals ("S"))
						{
							isSuccess = true;
							dbTransactionManager = CommonUtil.reopenDb (context, dbTransactionManager);
							billingDetailsList.get (i).setImageSync ("Y");
							billingDetailsList.get (i).setImageSyncDttm (UtilityForAll.getCurrentDttm ());
							// Writes the Y flag and the sync time back through the reopened
							// manager.
							long rowsUpdated = dbTransactionManager.updateBillingDetails (billingDetailsList.get (i));
							Logger.debug ("rowsUpdated>>" + rowsUpdated);
						}
					}
				}
			}
			else
			{
				isSuccess =  true;
				msg =  context.getResources ().getString (R.string.msg_no_image_to_upload);	
			}
			
		}
		catch (SocketTimeoutException e)
		{
			isSuccess = false;
			Logger.err (e);
			msg= "Socket timeout please retry";

		}
		
		catch (IOException e)
		{
			isSuccess = false;
			Logger.err (e);
			msg= "I/O File path error"; 
		}
		catch (WebServiceException e)
		{
			isSuccess = false;
			Logger.err (e);
			// A WebServiceException whose message is exactly "true" is replaced by the
			// intranet-only text; otherwise its own message is shown.
			if(("true").equals (e.getLocalizedMessage ()))
				msg = context.getResources().getString(R.string.msg_only_intranet);
			else
				msg = e.getLocalizedMessage ();
		} 
		
		catch (Exception e)
		{
			isSuccess = false;
			Logger.err (e);
			msg = e.getLocalizedMessage ();
			if(msg == null)
				msg = e.getMessage ();
		}
		
		Logger.end();
		
		// The return value is always null; the outcome travels through isSuccess and msg.
		return null;
	}

	@Override
	protected void onPostExecute(String result)
	{
		Logger.begin ();
		
		try
		{
			Logger.debug ("isSuccess>>" + isSuccess);
			
			if(handler != null)
			{
				if(isSuccess)
				{
					handler.obtainMessage(1, new Response(RET_SUCCESS, "File uploaded successfully")).sendToTarget ();
				}
				else
				{
					handler.obtainMessage(1, new Response(RET_FAIL, msg)).sendToTarget();
				}
			}
		}
		catch(Exception e)
		{
			Logger.err(e);
			if(handler != null)
				handler.obtainMessage(1, new Response(RET_FAIL, e.getLocalizedMessage ())).sendToTarget();
		}
		finally
		{
			// The finally block dismisses the dialog even if posting the Response threw.
			if( progressUtil!= null && progressUtil.isShowing())
				progressUtil.dismiss();
		}
		
		Logger.end ();
	}

	@Override
	protected void onPreExecute ()
	{

		Logger.begin();

		try
		{
			if(progressUtil == null)
				progressUtil = new ProgressUtil(context);

			progressUtil.setMessage(context.getResources().getString(R.string.msg_please_wait));
			progressUtil.setCancelable (false);
			progressUtil.show();
		}
		catch(Exception e)
		{
			Logger.err(e);
		}

		Logger.end();
	}

	@Override
	protected void onProgressUpdate (Integer... values)
	{
		
		// Shows the first reported value as the dialog's progress.
		progressUtil.setProgress (values[0]);
	}
}
