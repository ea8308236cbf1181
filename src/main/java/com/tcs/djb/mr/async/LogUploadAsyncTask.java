/*
 * Zips the app's logs under the storage directory into a file named with the device id, encodes it
 * as Base64 and sends it with a caller-supplied note to the log upload service. Each step is
 * reported as text and a percentage on a progress view. doInBackground sets msg and isSuccess, and
 * onPostExecute either sends them to the handler as a Response or, when there is no handler,
 * leaves the text on the progress view. If no ProgressUtil is given, onPreExecute creates one.
 */
package com.tcs.djb.mr.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.exception.WebServiceException;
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

public class LogUploadAsyncTask extends AsyncTask<Void, Integer, String>{

	/*
	 * Result Codes
	 */
	public static final int RET_SUCCESS = 1;
	
	/**
	 * Code inside the Response for a failed upload; the message's what field is RET_SUCCESS in
	 * both cases, so receivers must read the Response code.
	 */
	private static final int RET_FAIL = 0;

	/*
	 * Handler
	 */
	Handler handler;	
	
	ProgressUtil progressUtil;
	
	private String msg;
	
	private String extra;
	
	private FileDetails fileDetails;
	
	private boolean isSuccess;
	
	private String errorTitle;
	
	private Context context;

	public LogUploadAsyncTask(Context context,Handler handler, ProgressUtil progressUtil,String extra) {
		this.context = context;
		this.handler = handler;
		this.progressUtil = progressUtil;
		this.extra = extra;
	}

	@Override
	protected String doInBackground(Void... params) {
		Logger.begin();
		try {
			String path = CommonUtil.getStorageDirectory(context) + File.separator
										+ "djb"
										+ File.separator+"upload"+File.separator;
			String fileName = "logs."+CommonUtil.getDeviceId(context)+".zip";
			
			Logger.debug("Copy Initiated @path>>" + path);

			progressUtil.addMessage(context.getString(R.string.msg_file_copy));
			
			// A failure to create the upload folder is ignored; zipLogs then decides success.
			try {
				CommonUtil.checkDir(path);
			} catch (IOException e) {
				/*
				 * Ignore the exception 
				 */
			}
			
			//Create a Zip file for the upload
			isSuccess = CommonUtil.zipLogs(path,fileName,context);
		
			Logger.debug("Copy isSuccess>>" + isSuccess);

			// Progress goes to 10 after zipping and 20 before the upload, then to 90 and 100 only
			// when a reply comes back.
			publishProgress(10);
			
			if (isSuccess) {
				// Reset so that success is reported only when the upload below returns a reply.
				isSuccess = false;
				progressUtil.addMessage(context.getString(R.string.msg_file_prepare_upload));

				fileDetails = new FileDetails();
				fileDetails.setName(fileName);
				fileDetails.setExt("zip");
				fileDetails.setBase64str(Base64FileToString.convert(path
						+ fileName));
				fileDetails.setSize(Base64FileToString.size(path
						+ fileName));
				progressUtil.addMessage("Size "+CommonUtil.getFileSizeStr(fileDetails.getSize()));
				fileDetails.setCreateDate(UtilityForAll.getCurrentDttm());
				Logger.debug("extra>>"+extra);
				fileDetails.setMsg(extra);
				progressUtil.addMessage(context.getString(R.string.msg_file_uploading));

				publishProgress(20);
			
				//Web Service to upload file
				msg = new FileUploadService(context, fileDetails, "log",
												"http://fileUpload.web.service.example/log")
																.call();
				Logger.debug("msg>>" + msg);

				progressUtil.addMessage(msg);
				if (msg != null) {
					isSuccess = true;
					publishProgress(90);
					SystemClock.sleep(2000);
					progressUtil.addMessage(context.getString(R.string.msg_complete));
					publishProgress(100);
				}
			}

		}catch (SocketTimeoutException st) {
			Logger.err(st);
			msg = "Socket timeout please retry";
		} catch (IOException io) {
			Logger.err(io);
			msg = "Connection timeout please retry";
		}catch (WebServiceException ws) {
			Logger.err(ws);
			// A WebServiceException whose message is exactly "true" is shown as the intranet-only
			// message; any other message is passed through.
			if ("true".equals(ws.getLocalizedMessage())) {
				msg = context.getResources().getString(
						R.string.msg_only_intranet);
			} else {
				msg = ws.getLocalizedMessage();
			}
		}catch (Exception e) {
			Logger.err(e);
			msg = e.getLocalizedMessage();
			if (msg == null) {
				msg = e.getMessage();
			}
		}
		Logger.end();
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		Logger.begin();
		try {
			Logger.debug("isSuccess>>" + isSuccess);
			// With a handler, the result goes out as a message and the view closes. Without one, a
			// failure message is added and the view is stopped rather than dismissed, so the user
			// can read it and close it with the OK button.
			if (handler != null) {
				if (isSuccess) {
					handler.obtainMessage(RET_SUCCESS, new Response(RET_SUCCESS,msg)).sendToTarget();
				} else {
					handler.obtainMessage(RET_SUCCESS, new Response(RET_FAIL,msg)).sendToTarget();
				}
				if (progressUtil != null && progressUtil.isShowing()) {
					progressUtil.dismiss();
				}
			} else {
				if(msg!=null && !isSuccess){
					progressUtil.addMessage(msg);
				}
				if (progressUtil != null && progressUtil.isShowing()) {
					progressUtil.stop();
				}
			}
		} catch (Exception e) {
			Logger.err(e);
			if (handler != null) {
				handler.obtainMessage(RET_SUCCESS, new Response(RET_FAIL,e.getLocalizedMessage())).sendToTarget();
			}
			if (progressUtil != null && progressUtil.isShowing()) {
				progressUtil.dismiss();
			}
		}
		Logger.end();
	}

	@Override
	protected void onPreExecute() {
		Logger.begin();
		try {
			if (progressUtil == null) {
				progressUtil = new ProgressUtil(context);
			}
			
			progressUtil.setMessage(context.getResources().getString(
					R.string.msg_please_wait));
			progressUtil.setCancelable(false);
			// This OK button is how the view gets closed when no handler closes it.
			Button button = new Button(context);
			button.setText(context.getString(R.string.ok));
			button.setBackground(context.getResources().getDrawable(R.drawable.layoutbtn));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(progressUtil!=null && progressUtil.isShowing()){
						progressUtil.dismiss();
					}
				}
			});
			progressUtil.addDismissButton(button);
			progressUtil.show();
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Receives the 10, 20, 90 and 100 steps from doInBackground.
		progressUtil.setProgress(progress[0]);
	}

}
