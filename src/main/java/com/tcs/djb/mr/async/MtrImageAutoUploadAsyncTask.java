/*
 * Uploads meter images waiting to be synced, one zip per billing row, with no UI. doInBackground
 * loads the rows from getBillingDetailsListForImageSync and zips each row's images. It sends each
 * zip base64-encoded through FileUploadService. When the reply is "S", it marks the row
 * image-synced with the current time and writes the row back. onPreExecute and onPostExecute only
 * log, so msg and isSuccess are set but never shown.
 */
package com.tcs.djb.mr.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.FileDetails;
import com.tcs.djb.mr.net.FileUploadService;
import com.tcs.djb.mr.util.Base64FileToString;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

public class MtrImageAutoUploadAsyncTask extends AsyncTask<Void, Integer, String> 
{
	/**
	 * Holds the last service reply, the no-images text or an error text.
	 */
	private String msg;
	/**
	 * Overwritten for each row, so after the loop it reflects only the last row processed.
	 */
	private static boolean isSuccess;
	DbTransactionManager dbTransactionManager;
	private FileDetails fileDetails;
	private Context context;

	public MtrImageAutoUploadAsyncTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		Logger.begin();
		try 
		{
			dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
			
			final List<BillingDetails> billingDetailsListForImage = dbTransactionManager.getBillingDetailsListForImageSync();

			if(null != billingDetailsListForImage && billingDetailsListForImage.size() > 0)
			{
				// One try covers the whole loop, so an exception on any row skips every later row
				// in this run.
				for(int i = 0; i < billingDetailsListForImage.size(); i++)
				{
					// Zips are written to <storage>/djb/upload/, where the upload removes them.
					String path = CommonUtil.getStorageDirectory(context) + File.separator + "djb" + File.separator + "upload"	+ File.separator;
					// Built from the row's kno and image read type; kno 1234 with type R gives
					// "images.1234_R.zip".
					String zipName = "images" + "." + billingDetailsListForImage.get(i).getKno() + "_" + billingDetailsListForImage.get(i).getImgReadType() + ".zip";
					String pathToZip = path + zipName;
					Logger.debug("Copy Initiated @path>>" + pathToZip);
					
					// If zipping fails, the row is skipped with no upload and no database change.
					isSuccess = CommonUtil.zipImages(billingDetailsListForImage.get(i), pathToZip, context);

					Logger.debug("Copy Images isSuccess>>" + isSuccess);

					if (isSuccess)
					{
						fileDetails = new FileDetails();

						fileDetails.setName(zipName);
						fileDetails.setExt("zip");
						// The whole zip is read into one base64 string and sent with its size and
						// creation time.
						fileDetails.setBase64str(Base64FileToString.convert(pathToZip));
						fileDetails.setSize(Base64FileToString.size(pathToZip));
						fileDetails.setCreateDate(UtilityForAll.getCurrentDttm());

						final FileUploadService fileUpload = new FileUploadService(context, fileDetails, "mtrImage", "http://fileUpload.web.service.example/mtrImage");

						msg = fileUpload.call();
						Logger.debug("msg>>" + msg);

						boolean isFileUploaded = (msg != null);

						// Only the reply "S" counts as uploaded; any other reply, including null,
						// leaves the row unchanged.
						if (isFileUploaded && msg.equals("S")) 
						{
							isSuccess = true;
							// The manager is reopened before each update, and the returned one
							// replaces the field.
							dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);

							// Setting imageSync to "Y" and stamping the time records the row as
							// synced once updateBillingDetails writes it.
							billingDetailsListForImage.get(i).setImageSync("Y");
							billingDetailsListForImage.get(i).setImageSyncDttm(UtilityForAll.getCurrentDttm());

							final long rowsUpdated = dbTransactionManager.updateBillingDetails(billingDetailsListForImage.get(i));
							Logger.debug("rowsUpdated>>" + rowsUpdated);
						}
					}
				}
			}
			else
				msg = context.getResources().getString(R.string.msg_no_image_to_upload);
		} 
		catch (SocketTimeoutException e) 
		{
			Logger.err(e);

			msg = "Socket timeout please retry";
		}
		catch (IOException e) 
		{
			Logger.err(e);
			msg = "Connection timeout please retry";
		}
		catch (WebServiceException e) 
		{
			Logger.err(e);
			
			// A message of exactly "true" becomes the msg_only_intranet text; any other message is
			// kept as it is.
			if ("true".equals(e.getLocalizedMessage()))
				msg = context.getResources().getString(R.string.msg_only_intranet);
			else
				msg = e.getLocalizedMessage();
		}
		catch (Exception e) 
		{
			Logger.err(e);
			msg = e.getLocalizedMessage();

			if ( msg == null )
				msg = e.getMessage();
		}

		Logger.end();
		return null;
	}

	@Override
	protected void onPreExecute()
	{
		Logger.begin();
		
		Logger.end();
	}

	@Override
	protected void onPostExecute(final String result)
	{

		Logger.begin();
		
		Logger.end();
	}

	/**
	 * Empty; doInBackground never calls publishProgress.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) 
	{

	}
}
