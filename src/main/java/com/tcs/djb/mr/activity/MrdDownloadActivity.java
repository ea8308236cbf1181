/*
 * Lets the user enter comma-separated MR keys and then either download those MRDs with
 * MrdDownloadAsyncTask or delete them from the local database. onCreate opens a
 * DbTransactionManager, loads AppConfig, wires the three buttons and the navigation drawer, and
 * lists stored MRD details in a table. Download and reset both validate the text, then compare
 * each entered key exactly with drop-down entries from index 1 onward: download stops if any key
 * is already stored, and reset stops if none is. Every database step first refreshes the shared
 * handle through CommonUtil.reopenDb, and onDestroy closes it. onResume validates the session; on
 * failure it clears the user, stops background work and finishes.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.async.MrdDownloadAsyncTask;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.DropDown;
import com.tcs.djb.mr.model.MrdDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;
import com.tcs.djb.mr.validator.FieldValidator;

import java.util.List;

/**
 * This activity supports for download MRDs
 */
public class MrdDownloadActivity extends AppCompatActivity  {
	/**
	 * Shared database handle, created and opened in onCreate. Each query replaces it with the
	 * result of CommonUtil.reopenDb, and onDestroy closes whichever handle is current.
	 */
	private DbTransactionManager dbTransactionManager;
	
	private EditText			etMrdDwnld;		
	private Button     			btnMrdDwnld;
	private Button     			btnMrdReset;
	private Button     			btnBack;
	private DrawerLayout 		mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

    private ListView 			mDrawerList;

	private Context context;
	/**
	 * Title of the most recent error dialog: the error title string followed by a bracketed "3.0."
	 * trace of stack-frame line numbers.
	 */
	private String  errorTitle;
	private TableLayout tableLayout ;
	/**
	 * Code from the last Response delivered to menuHandler; within this class it is only logged.
	 */
	private int retVal;
	
	/**
	 * Handed to CommonUtil.addDrawerItems. obj is cast to Response before what is checked, so
	 * every message must carry a Response. what 1 closes the drawer; other values are only logged.
	 */
	private Handler menuHandler = new Handler(){
    	public void handleMessage(Message msg){
    		Response response = (Response) msg.obj;
    		String message = response.getMessage();
    		retVal = response.getCode();
			Logger.debug(retVal+">>"+"Message>>"+message);
    		switch (msg.what){
			 case 1:navClose();break;
			}
    	}
    	
		// A failure while closing the drawer is logged and not thrown out of the handler.
		private void navClose() {
			try{
	    		mDrawerLayout.closeDrawer(Gravity.START);
			}catch(Exception e){
	    		Logger.err(e);
	    	}
		}
    };
	
	/**
	 * Deletes stored details for the entered key text and reports how many records went. If 3 are
	 * removed, the message reads "Total records Deleted 3". OK restarts this activity and finishes
	 * the current one, so the table is rebuilt from the database.
	 */
	private void deleteMrdDetail(String mrdCd) {
		Logger.begin();
		try{
			dbTransactionManager =  CommonUtil.reopenDb(this, dbTransactionManager);
			long deletedRecords = dbTransactionManager.deleteMrdDetail(mrdCd);
			String msg = "Total records Deleted "+deletedRecords;
			new AlertDialog.Builder(MrdDownloadActivity.this)
			.setTitle(R.string.title_success)
			.setIcon(R.drawable.success).setMessage(msg).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent i = new Intent(MrdDownloadActivity.this, MrdDownloadActivity.class);
							startActivity(i);
							MrdDownloadActivity.this.finish();
						}
					}).show();
		}catch(Exception e){
			Logger.err(e);
			String msg = (e.getLocalizedMessage()==null) ? getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
			// Joins the line numbers of the top four stack frames with "<" so the dialog title
			// shows where the failure came from.
			errorTitle = getResources().getString(R.string.title_error)+" [3.0."+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber() 
			+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
			new AlertDialog.Builder(MrdDownloadActivity.this)				
			.setTitle(errorTitle)
			.setIcon(R.drawable.error).setMessage(msg).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}
	
	/**
	 * Adds one table row per stored MRD. Rows alternate between even and odd backgrounds by index,
	 * and a row whose code matches a drop-down key switches to the done background.
	 */
	private void displayMrdDetails() {
		Logger.begin();
		try{
			dbTransactionManager =  CommonUtil.reopenDb(this, dbTransactionManager);
			List<MrdDetails> mrdDetails = dbTransactionManager.fetchMrdDetails();
			tableLayout = (TableLayout) findViewById(R.id.home_tl_dashboard);
			TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);
			params.span = 1;
			params.weight = (float)1.0;
			
			// The handle is refreshed again before the second query, as every database step in
			// this class does.
			dbTransactionManager =  CommonUtil.reopenDb(this, dbTransactionManager);
			// Entry 0 of this array is never compared here or in downloadMrds or resetMrds,
			// because each loop starts at index 1.
			DropDown[] mrkeyArray = dbTransactionManager.getDropDown("DROP_DOWN_MRKEY_CONSUMER_DETAILS");
			Logger.debug("mrkeyArray>>"+mrkeyArray.length);
			// A null or empty list adds no rows and leaves the table as laid out.
			if(mrdDetails !=null && mrdDetails.size() >0){
				// j always equals index, so each row is inserted at its own list position and the
				// list order is kept.
				for (int index = 0, j = 0; index < mrdDetails.size(); index++, j++) {
					MrdDetails myMrdDetail = mrdDetails.get(index);
					TableRow tableRow = new TableRow(MrdDownloadActivity.this);
					TableRow.LayoutParams tableLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
					Drawable bg = null;
					tableRow.setLayoutParams(tableLayoutParams);
					// Index 0 gets the even background, index 1 the odd, index 2 the even again,
					// and so on.
					if (index % 2 == 0){
						bg = getResources().getDrawable(R.drawable.table_even);
					} else {
						bg = getResources().getDrawable(R.drawable.table_odd);
					}
					tableRow.setBackground(bg);
					// Check if mrd already exists
					for (int mrkeyArrayIndex=1; mrkeyArray.length > 1 && mrkeyArrayIndex<mrkeyArray.length; mrkeyArrayIndex++) {
						// This is an exact match on the code, as is the check of the entered
						// keys.
						if (myMrdDetail.getMrdCd()!=null && myMrdDetail.getMrdCd().equals(mrkeyArray[mrkeyArrayIndex].getId())) { // MRD Exists
							// The done background replaces the alternating one. The loop stops at
							// the first match, so duplicates in the drop-down change nothing.
							bg = getResources().getDrawable(R.drawable.table_done);
							tableRow.setBackground(bg);
							Logger.debug("Present >> "+myMrdDetail.getMrdCd());
							break;
						}
					}
					TextView tvDate = new TextView(MrdDownloadActivity.this);
					StringBuilder  dateTxt = new StringBuilder();
					// Builds five text lines: the key; zone/MR/area with the area code in
					// parentheses; the ZRO location with its code; the demand count; and the
					// active demand count.
					dateTxt.append(getResources().getString(R.string.txt_mrkey)).append(" : ").append(myMrdDetail.getMrdCd()).append("\n");
					dateTxt.append(getResources().getString(R.string.txt_zone)).append("/").append(getResources().getString(R.string.txt_mr)).append("/").append(getResources().getString(R.string.txt_area))
					.append(" :").append(myMrdDetail.getSubZone()).append("/").append(myMrdDetail.getMrNo()).append("/").append(myMrdDetail.getAreaDesc())
					.append("(").append(myMrdDetail.getAreaCd()).append(")").append("\n");
					dateTxt.append(getResources().getString(R.string.txt_zro_loc)).append(" : ").append(myMrdDetail.getZroDesc()).append("(").append(myMrdDetail.getZroCd()).append(")").append("\n");
					dateTxt.append(getResources().getString(R.string.txt_no_demand)).append(" : ").append(myMrdDetail.getNoOfDmnd()).append("\n");
					dateTxt.append(getResources().getString(R.string.txt_no_act_demand)).append(" : ").append(myMrdDetail.getNoOfActDmnd());
					tvDate.setText(dateTxt.toString());
					// The single-int TableRow.LayoutParams constructor sets the column index, so
					// the text goes in column 0.
					tvDate.setLayoutParams(new TableRow.LayoutParams(0));
					tvDate.setPadding(10, 5, 5, 5);
					tvDate.setTextColor(Color.BLACK);
					tableRow.addView(tvDate);
					tableLayout.addView(tableRow, j);
				}
			}
		}catch(Exception e){
			// Any failure leaves the rows added so far in place and is only logged, with no
			// dialog.
			Logger.err(e);
		}
		Logger.end();
	}
	// True when one of the comma-separated entered keys equals the given key exactly.
	private static boolean containsKey(String keys, String key) {
		// A null on either side counts as no match.
		if (keys == null || key == null) return false;
		// Splitting "101, 202" gives "101" and " 202". After trimming, key "202" matches but "20"
		// does not, because the comparison is exact and never a prefix match.
		for (String k : keys.split(",")) {
			if (k.trim().equals(key)) return true;
		}
		return false;
	}
	// Download selected MRDs to your tablet
	private void downloadMrds() {
		Logger.begin();
		try{
			
			// The raw text is kept, spaces included, and this same text is later passed to the
			// download task.
			String mrdCd =  etMrdDwnld.getText().toString();
			// Its return value is not used, so it can affect the flow only by throwing, which
			// lands in the catch below.
			FieldValidator.checkCommaSeparatedNumericValues("MR Keys", mrdCd, 20, false);
			boolean isMrkeyExists = false;
			// Empty input skips the existence check and goes straight on to the connectivity test
			// and the task.
			if (!UtilityForAll.isEmptyString(mrdCd)) {
				dbTransactionManager =  CommonUtil.reopenDb(this, dbTransactionManager);
				DropDown[] mrkeyArray = dbTransactionManager.getDropDown("DROP_DOWN_MRKEY_CONSUMER_DETAILS");
				Logger.debug("mrkeyArray>>"+mrkeyArray.length);
				// With input "101,202" and stored entries {entry 0, "303", "202"}, index 1 misses
				// and index 2 matches, so the whole download is refused.
				for (int mrkeyArrayIndex=1; mrkeyArray.length > 1 && mrkeyArrayIndex<mrkeyArray.length; mrkeyArrayIndex++) {
					// Each entered key is compared exactly with each stored key, so one hit
					// blocks the entire download.
					if (mrdCd!=null && containsKey(mrdCd, mrkeyArray[mrkeyArrayIndex].getId())) { // MRD Exists
						isMrkeyExists = true;
						Logger.debug("mrkeys>>>"+mrdCd+">>"+mrkeyArray[mrkeyArrayIndex].getId());
						break;
					}
				}
			}
			// The refusal returns before any network check. Its OK button only lets the dialog
			// close.
			if (isMrkeyExists) {
				new AlertDialog.Builder(MrdDownloadActivity.this)					
				.setTitle(R.string.title_error)
				.setIcon(R.drawable.error).setMessage(R.string.msg_mrds_already_exists).setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
				Logger.end();
				return;
			}

			
			// Check for connectivity if Connectivity present then proceed.
			if(!CommonUtil.hasNetConnection(this)){
				String msg = getResources().getString(R.string.msg_no_connectivity);
				// This title takes a single line number from the current thread's stack instead of
				// the four-frame trace used in the catch blocks.
				errorTitle = getResources().getString(R.string.title_error)+" [3.0."+(Thread.currentThread().getStackTrace()[2].getLineNumber())+"]";
				new AlertDialog.Builder(MrdDownloadActivity.this)					
				.setTitle(errorTitle)
				.setIcon(R.drawable.error).setMessage(msg).setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
				Logger.end();
				return;
			}else{
				CommonUtil.isMobileDataOn(this);
			}
			// The task runs asynchronously, so this method returns before the download finishes.
			MrdDownloadAsyncTask  mrdDownloadAsyncTask = new MrdDownloadAsyncTask(this, mrdCd);
			mrdDownloadAsyncTask.execute();
			
			
		}catch(Exception e){
			Logger.err(e);
			String msg = (e.getLocalizedMessage()==null) ? getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
			errorTitle = getResources().getString(R.string.title_error)+" [3.0."+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber() 
			+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
			new AlertDialog.Builder(MrdDownloadActivity.this)					
			.setTitle(errorTitle)
			.setIcon(R.drawable.error).setMessage(msg).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}
	
	/**
	 * If the key field has text, the user must confirm before leaving; Cancel keeps them here.
	 * Either way out starts HomeActivity and finishes this activity.
	 */
	private void goBack() {
		Logger.begin();
		if (!UtilityForAll.isEmptyString(etMrdDwnld.getText().toString())) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.title_confirm)
			.setIcon(R.drawable.left)
			.setMessage(R.string.msg_back)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent i = new Intent(MrdDownloadActivity.this, HomeActivity.class);
					startActivity(i);
					MrdDownloadActivity.this.finish();
				}
			}).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
		}else{
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}
		Logger.end();
	}
	@Override
	public void onBackPressed() {
	   Logger.begin();
	   if(mDrawerLayout.isDrawerOpen(Gravity.START)){
		   mDrawerLayout.closeDrawer(Gravity.START);
		   return;
	   }
	   goBack();
	   Logger.end();
	}

	@Override
	 protected void onPostCreate(Bundle savedInstanceState) {
		 super.onPostCreate(savedInstanceState);
		 Logger.begin();
		 try {
			 mDrawerToggle.syncState();
		 } catch (Exception e) {
			 Logger.err(e);
		 }
		 Logger.end();
	 }
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
      // Passes configuration changes to the toggle so the drawer indicator follows orientation and
      // size changes.
      try {
          super.onConfigurationChanged(newConfig);
          mDrawerToggle.onConfigurationChanged(newConfig);
      } catch (Exception e) {
          Logger.err(e);
      }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState){
		Logger.begin();
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mrd_download);
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			dbTransactionManager =  new DbTransactionManager(getApplicationContext());
			dbTransactionManager.open();
			
			// Needs the handle opened just above.
			AppConfig.populate(getApplicationContext(), dbTransactionManager); // Access Application Configuration Parameters
			
			etMrdDwnld		= (EditText)findViewById(R.id.mrd_download_et_mrkey);
			// Download the entered MRDs
			btnMrdDwnld       = (Button)findViewById(R.id.mrd_download_btn_mrd_downld);
			btnMrdDwnld.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					downloadMrds();
				}
			});
			
			// Reset the entered MRDs
			btnMrdReset       = (Button)findViewById(R.id.mrd_download_btn_mrd_reset);
			btnMrdReset.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					resetMrds();
				}
			});
			
			// On click on 'Activity back' venue goes back to main. If text written then there will be a confirmation
			btnBack	        = (Button)findViewById(R.id.mrd_download_btn_back);
			btnBack.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					goBack();
				}
			});
			getSupportActionBar().setTitle(getResources().getString(R.string.header_mrd_download));
			// The table is filled last, after the content view and buttons are in place.
			displayMrdDetails();
		}catch(Exception e){
			Logger.err(e);
			String msg = (e.getLocalizedMessage()==null) ? getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
			errorTitle = getResources().getString(R.string.title_error)+" [3.0."+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber() 
			+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
			new AlertDialog.Builder(MrdDownloadActivity.this)					
			.setTitle(errorTitle)
			.setIcon(R.drawable.error).setMessage(msg).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}
		try{
			mDrawerList = (ListView) findViewById(R.id.navList);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			// The list returned by addDrawerItems replaces the found view. menuHandler receives
			// the drawer's messages, including the close request.
			mDrawerList = CommonUtil.addDrawerItems(this, menuHandler, mDrawerList);
			// mDrawerLayout must be assigned before this call, because the toggle is built on it.
			setupDrawer();	
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		}catch(Exception e){
    		Logger.err(e);
    	}
		Logger.end();
	}

	/**
	 * Creates the toggle that links the action bar home icon to the drawer. Opening or closing the
	 * drawer calls invalidateOptionsMenu so the options menu is rebuilt for the new state.
	 */
	private void setupDrawer(){
		Logger.begin();
		try{
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close)
			{
				// Called when a drawer has settled in a completely closed
				// state
				public void onDrawerClosed(View view)
				{
					super.onDrawerClosed(view);
					invalidateOptionsMenu();
				}
				// Called when a drawer has settled in a completely open
				// state.
				public void onDrawerOpened(View drawerView)
				{
					super.onDrawerOpened(drawerView);
					invalidateOptionsMenu();
				}
			};
			// Set the drawer toggle as the DrawerListener
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			mDrawerLayout.setDrawerListener(mDrawerToggle);
		}catch(Exception e){
    		Logger.err(e);
    	}
		Logger.end();
	}
	
	@Override
	protected void onDestroy(){
		// Closes the current handle, which may be one replaced by reopenDb since onCreate.
		dbTransactionManager.close();
		super.onDestroy();
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onResume(){
		Logger.begin();
		super.onResume();
		try{
			if(LoginActivity.sessionManager==null){
				Logger.debug("LoginActivity.sessionManager re-initialized !!!");
				LoginActivity.sessionManager = new SessionManager(this.getApplicationContext());
			}
			LoginActivity.sessionManager.validate(this.getApplicationContext());
		}catch(Exception e){
			Logger.err(e);
			// The dialog cannot be cancelled, so the user must press OK. OK clears the user,
			// cancels auto image upload, marks auto billing stopped, invalidates the session and
			// finishes this activity.
			new AlertDialog.Builder(this)
			.setTitle(R.string.title_session)
			.setIcon(R.drawable.time_up)
			.setMessage(e.getLocalizedMessage())
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which){
					try{
						AppContext.setUser(null);
						//Cancel Auto Image Upload Scheduler
						AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());
						// Disable Auto Billing facility
						Logger.debug("Disabling Auto Billing On and stopping Auto Image upload");
						AppContext.setIsAutoBillingStopped(true);
						Logger.debug("Auto Billing Disabled");
						
						LoginActivity.sessionManager.invalidate();
						MrdDownloadActivity.this.finish();
					}catch(Exception e){
						Logger.err(e);
					}
				}
			}).show();
		}
		Logger.end();
	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
		try{
			Logger.debug("onLowMemory is called>>totalMemory>>"+Runtime.getRuntime().totalMemory()
					+">>maxMemory>>"+Runtime.getRuntime().maxMemory()
					+">>freeMemory>>"+Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>totalMemory>>"+Runtime.getRuntime().totalMemory()
					+">>maxMemory>>"+Runtime.getRuntime().maxMemory()
					+">>freeMemory>>"+Runtime.getRuntime().freeMemory());
		}catch(Exception e){
			Logger.err(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)	{ 
		try{
	        if (item.getItemId() == R.id.action_settings) {
	            return true;
	        }
	        if (mDrawerToggle.onOptionsItemSelected(item)) {
	            return true;
	        }
        }catch(Exception e){
    		Logger.err(e);
    	}
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		try{
			Logger.debug("onTrimMemory is called>>"+level+">>totalMemory>>"+Runtime.getRuntime().totalMemory()
					+">>maxMemory>>"+Runtime.getRuntime().maxMemory()
					+">>freeMemory>>"+Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>totalMemory>>"+Runtime.getRuntime().totalMemory()
					+">>maxMemory>>"+Runtime.getRuntime().maxMemory()
					+">>freeMemory>>"+Runtime.getRuntime().freeMemory());
		}catch(Exception e){
			Logger.err(e);
		}
	}
	
	// Reset selected MRDs by deleting them from the device
		private void resetMrds() {
			Logger.begin();
			try{
				String  mrkey =  etMrdDwnld.getText().toString();
				FieldValidator.checkCommaSeparatedNumericValues("MR Keys", mrkey, 20, false);
				boolean isMrkeyExists = false;
				if (!UtilityForAll.isEmptyString(mrkey)) {
					dbTransactionManager =  CommonUtil.reopenDb(this, dbTransactionManager);
					DropDown[] mrkeyArray = dbTransactionManager.getDropDown("DROP_DOWN_MRKEY_CONSUMER_DETAILS");
					Logger.debug("mrkeyArray>>"+mrkeyArray.length);
					// Same matching as downloadMrds: entries from index 1 on are compared exactly
					// with each entered key.
					for (int mrkeyArrayIndex=1; mrkeyArray.length > 1 && mrkeyArrayIndex<mrkeyArray.length; mrkeyArrayIndex++) {
						if (mrkey!=null && containsKey(mrkey, mrkeyArray[mrkeyArrayIndex].getId())) { // MRD Exists
							isMrkeyExists = true;
							Logger.debug("mrkeys>>>"+mrkey+">>"+mrkeyArray[mrkeyArrayIndex].getId());
							break;
						}
					}
				}
				Logger.debug("isMrkeyExists>>>"+isMrkeyExists);
				// With no match the method returns before any confirmation is shown.
				if (!isMrkeyExists) {
					new AlertDialog.Builder(MrdDownloadActivity.this)					
					.setTitle(R.string.title_error)
					.setIcon(R.drawable.error).setMessage(R.string.msg_mrds_not_exists).setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();
					Logger.end();
					return;
				}
				// Confirm, then delete the MRDs
				new AlertDialog.Builder(MrdDownloadActivity.this)
				.setTitle(R.string.title_confirm)
				.setIcon(R.drawable.danger)
				.setMessage(R.string.msg_confirm_mrds_reset)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Runs only after the user confirms. The captured key text is the same
						// text that was validated and matched above.
						deleteMrdDetail(mrkey);
					}
				}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();

				Logger.end();
				
				
			}catch(Exception e){
				Logger.err(e);
				String msg = (e.getLocalizedMessage()==null) ? getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
				errorTitle = getResources().getString(R.string.title_error)+" [3.0."+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber() 
				+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
				new AlertDialog.Builder(MrdDownloadActivity.this)					
				.setTitle(errorTitle)
				.setIcon(R.drawable.error).setMessage(msg).setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
			}
			
		}
}
