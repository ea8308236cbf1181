/*
 * Sends one new-connection entry to the new-connection service while a spinner dialog is shown,
 * and reports the outcome to the caller's handler as message 3. doInBackground stores the service
 * reply in msg and, on any exception, builds an error title from the stack. onPostExecute then
 * posts a Response and, in its finally block, dismisses the spinner and closes the database
 * manager if one is set. saveLocally parses a JSON result set and inserts each row as locality
 * details.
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
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.ResultSetDetails;
import com.tcs.djb.mr.model.soap.NewConnFileEntryDetails;
import com.tcs.djb.mr.net.NewConnectionService;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class NewConnectionAsyncTask extends AsyncTask<Void, Integer, String>
{

	private Context context;
	private String msg;
	private String errorTitle;
	/**
	 * The entry sent to the service, fixed at construction.
	 */
	private NewConnFileEntryDetails newConnFileEntryDetails;

	DbTransactionManager dbTransactionManager;
	ProgressDialog progressDialog;
	Handler handler;
	/**
	 * An instance field, so it starts false for each task and only the S reply sets it.
	 */
	private boolean isSuccess;

	public NewConnectionAsyncTask(Context context, Handler handler,  NewConnFileEntryDetails newConnFileEntryDetails)
	{
		this.context = context;
		this.handler = handler;
		this.newConnFileEntryDetails = newConnFileEntryDetails;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		Logger.begin();

		try
		{
			Logger.debug("newConnFileEntryDetails>>" + newConnFileEntryDetails);
			msg = new NewConnectionService(context, newConnFileEntryDetails,dbTransactionManager).call();

			// Only the reply "S" sets success. Any other reply leaves this task's isSuccess false,
			// and msg keeps the reply text for the failure message.
			if("S".equals(msg))
				isSuccess = true;
		}
		catch (SocketTimeoutException e)
		{
			Logger.err (e);
			msg = "Socket timeout please retry";
			// Builds a title such as <title_error> [13.1120<45<30<12] from the line numbers of the
			// top four stack frames, with the first number joined straight onto the 13.1 prefix;
			// every catch here uses the same pattern.
			errorTitle = context.getResources().getString(R.string.title_error) + " [13.1"
					+ e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
		}
		catch (IOException e)
		{
			Logger.err (e);
			// Here msg is the fixed text " after 600 sec." rather than the exception's own
			// message.
			msg = " after 600 sec.";
			errorTitle = context.getResources().getString(R.string.title_error) + " [13.1"
					+ e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
		}
		
		catch (Exception e)
		{
			Logger.err (e);
			// Falls back to getMessage when there is no localized message, so msg can still end up
			// null.
			msg = e.getLocalizedMessage ();
			if(msg == null)
				msg = e.getMessage ();
			errorTitle = context.getResources().getString(R.string.title_error) + " [13.1"
					+ e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";

		}

		Logger.end();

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
				// what = 3 carries the result; arg 1 = success, 0 = failure
				if(isSuccess)
				{
					handler.obtainMessage(3, new Response(1, "SUCCESS")).sendToTarget ();
				}
				else
					handler.obtainMessage(3, new Response(0, msg)).sendToTarget();
			}
		}
		catch(Exception e)
		{
			Logger.err(e);
			// Uses the generic exception text when the exception has no localized message.
			String message = e.getLocalizedMessage () == null?context.getResources().getString(R.string.msg_exception):e.getLocalizedMessage ();

			errorTitle = context.getResources ().getString (R.string.title_error) + " [13.1"
					+ e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";

			// Instead of a handler message, the failure is shown directly in a dialog whose single
			// OK button only dismisses it.
			new AlertDialog.Builder(context)
			.setTitle(errorTitle)
			.setIcon(R.drawable.error)
			.setMessage(message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss ();
				}
			})
			.show();

		}
		finally
		{
			// Runs on both paths, so the spinner is taken down and the manager, when present, is
			// closed.
			if( progressDialog!= null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			if(dbTransactionManager!= null)
				dbTransactionManager.close ();
		}

		Logger.end ();
	}

	@Override
	protected void onPreExecute ()
	{

		Logger.begin();

		try
		{
			// A new spinner is created for each run; it is not cancelable, so it stays up until
			// onPostExecute dismisses it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getResources().getString(R.string.msg_please_wait));
			progressDialog.setCancelable (false);
			progressDialog.show();
		}
		catch(Exception e)
		{
			Logger.err(e);
		}

		Logger.end();
	}
	/**
	 * Parses json into ResultSetDetails and inserts each row's column details as locality details,
	 * reopening the manager before every insert. A JsonSyntaxException is logged and swallowed
	 * before any row is written; other exceptions propagate to the caller.
	 */
	private void saveLocally(String json)
	{

		try
		{
			Gson gson = new Gson();
			ResultSetDetails resultSetDetails = gson.fromJson (json, ResultSetDetails.class);
			Logger.debug ("resultSetDetails.getRowDetails().size()>>" + resultSetDetails.getRowDetails().size() + ">>resultSetDetails>>"+resultSetDetails);
			for(int i = 0; i < resultSetDetails.getRowDetails().size(); i++)
			{
				dbTransactionManager = CommonUtil.reopenDb (context, dbTransactionManager);
				dbTransactionManager.insertLocalityDetails (resultSetDetails.getRowDetails().get (i).getColDetails ());
			}
		}
		catch (JsonSyntaxException e)
		{
			Logger.err (e);
		}
		
	}

	/**
	 * Left empty; the spinner style shows no progress value.
	 */
	@Override
	protected void onProgressUpdate (Integer... values)
	{
	}
}
