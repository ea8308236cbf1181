/*
 * Presents three reset actions (all device data, billing data, settings), each behind a
 * confirmation dialog that offers a plain delete, a backup-first "safe delete", or cancel. The
 * full device reset runs in the background as two chained tasks. backupAndReset starts
 * DeviceBackupAsyncTask with a date-stamped path, and its result reaches handler as what 4. On
 * success handler starts DeviceResetAsyncTask, whose result arrives as what 5 and is shown to the
 * user. Billing and settings resets run directly on the UI thread through dbTransactionManager and
 * CommonUtil, which is opened in onCreate, shared by all actions and closed in onDestroy.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.async.DeviceBackupAsyncTask;
import com.tcs.djb.mr.async.DeviceResetAsyncTask;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.ProgressUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This Activity is used for Device Reset Operation.
 */
public class DeviceResetActivity extends AppCompatActivity {

	private static String imgPath;
	private static File backupImg;
	private Button resetDevice;
	private Button resetSettings;
	private Button resetBillingData;
	/**
	 * Opened in onCreate and used by every reset action; the billing paths replace it with the
	 * instance returned by CommonUtil.reopenDb, and onDestroy closes whichever instance is
	 * current.
	 */
	private DbTransactionManager dbTransactionManager;
	/**
	 * Overwritten by each message reaching handler with the Response code; in both handled cases a
	 * code of 1 means the task succeeded.
	 */
	private int retVal;
	/**
	 * Created in onCreate and handed to both async tasks; handler dismisses it only when a
	 * backup/reset chain ends, so it stays up across the backup and the reset that follows it.
	 */
	private ProgressUtil progressUtil;
	/**
	 * Set just before a full reset starts and read only in handler's reset-failure branch, to
	 * decide whether the failure message also reports a successful backup.
	 */
	private String resetType;	// (BACKUP_AND_RESET : ALL_DATA)
	/**
	 * Static target path for the full-data backup, rebuilt on every backupAndReset call.
	 */
	static String path;
	/**
	 * Holds the title of the most recent exception dialog built by any catch block.
	 */
	private String errorTitle;


	/**
	 * This handler is used to handle responses from the Device Backup/Reset Async Tasks
	 * 
	 * 1. what == 4 - device backup finished; on success the device reset is started
	 * 
	 * 2. what == 5 - device reset finished; the result is shown to the user
	 */
	Handler handler = new Handler(){
		// Every message sent here must carry a Response in obj; the cast and getMessage run before
		// the switch for any what value.
		@Override
		public void handleMessage(Message msg) {
			Response response = (Response) msg.obj;
			String message = response.getMessage();
			// Updated before the switch, so it holds the latest code even for what values the
			// switch ignores.
			retVal = response.getCode();
			Logger.debug(retVal+">>Message>>"+message);

			switch(msg.what){
			
				case 4:
					retVal = response.getCode();
					Logger.debug(retVal+">>Message>>"+message);
					// Backup succeeded (code 1): the reset is chained with the same handler and
					// progress dialog, so its own result comes back here as what 5 and the
					// progress stays visible between the two tasks.
					if(1 == retVal){
						new DeviceResetAsyncTask(DeviceResetActivity.this, handler, progressUtil).execute();
					}else{
						AlertDialog alertDialog = new AlertDialog.Builder(DeviceResetActivity.this).
								setTitle(R.string.title_error).
								setIcon(R.drawable.error).
								setMessage(getResources().getString(R.string.msg_backup_fail)).
								setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
						// Backup failed, so no reset is started and the chain ends here; the
						// progress dialog must be closed because nothing else will close it.
						if(progressUtil.isShowing()){
							progressUtil.dismiss();
						}
					}
					break;
					
				case 5:
					retVal = response.getCode();
					Logger.debug(retVal+">>Message>>"+message);
					// Reset returned code 1; the same success message is shown whether or not a
					// backup ran first.
					if(1 == retVal){
						AlertDialog alertDialog = new AlertDialog.Builder(DeviceResetActivity.this).
								setTitle(R.string.title_success).
								setIcon(R.drawable.success).
								setMessage(getResources().getString(R.string.msg_reset_all_data_success)).
								setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					}else{
						// Reaching what 5 in BACKUP_AND_RESET mode means the backup already
						// returned 1, so the failure text adds a line saying the backup succeeded;
						// in ALL_DATA mode only the reset-failure text is shown.
						StringBuffer resetFailMsg = new StringBuffer(getResources().getString(R.string.msg_reset_fail));
						if("BACKUP_AND_RESET".equals(resetType)){
							resetFailMsg.append("\n");
							resetFailMsg.append(getResources().getString(R.string.msg_backup_success));
						}
						AlertDialog alertDialog = new AlertDialog.Builder(DeviceResetActivity.this).
								setTitle(R.string.title_alert).
								setIcon(R.drawable.warning).
								setMessage(resetFailMsg.toString()).
								setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					}
					
					// The reset is the last step of either chain, so the progress is dismissed
					// after both success and failure.
					if(progressUtil.isShowing()){
						progressUtil.dismiss();
					}
					break;
					
				// Other what values are only logged above and otherwise ignored.
				default:
					break;
			}
		}
	};	

// ========================= Activity Methods Begin ===========================	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Logger.begin();

		// All setup runs in one try; an exception skips the remaining steps (listeners, progress
		// dialog) and shows an error dialog instead of closing the activity.
		try{
			super.onCreate(savedInstanceState);

			// set the layout
			setContentView(R.layout.activity_device_reset);

			// The database must be open before AppConfig.populate, which reads through this
			// manager.
			dbTransactionManager = new DbTransactionManager(getApplicationContext());
			dbTransactionManager.open();
			AppConfig.populate(getApplicationContext(), dbTransactionManager);

			resetDevice = (Button) findViewById(R.id.btn_reset_device_details);
			resetBillingData = (Button) findViewById(R.id.btn_reset_device_billing_data);
			resetSettings = (Button) findViewById(R.id.btn_reset_device_settings);

			// Listeners - onclick
			resetDevice.setOnClickListener(new View.OnClickListener() {

				// Delete resets everything without a backup (gotoResetAllData); safe delete backs
				// up first (backupAndReset); cancel only closes the dialog.
				public void onClick(View view) {
					AlertDialog alertDialog = new AlertDialog.Builder(DeviceResetActivity.this).
							setTitle(R.string.title_confirm).
							setIcon(R.drawable.warning).
							setMessage(getResources().getString(R.string.msg_confirm_reset_all_data_image)).
							setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									gotoResetAllData();
								}
							}).
							setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).
							setNeutralButton(R.string.safe_delete, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									backupAndReset();				
								}
							}).
							show();
				}
			});

			resetBillingData.setOnClickListener(new View.OnClickListener() {

				// Delete clears billing data directly; safe delete runs the billing backup and
				// resets only if it returns true.
				public void onClick(View view) {
					AlertDialog alertDialog = new AlertDialog.Builder(DeviceResetActivity.this).
							setTitle(R.string.title_confirm).
							setIcon(R.drawable.warning).
							setMessage(getResources().getString(R.string.msg_confirm_reset_billing_data)).
							setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									resetBillingData();
								}
							}).
							setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).
							setNeutralButton(R.string.safe_delete, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									backupAndResetBillingData();				
								}
							}).
							show();
				}
			});

			resetSettings.setOnClickListener(new View.OnClickListener() {

				// Delete resets settings directly; safe delete backs the settings up first and
				// resets only if the backup succeeds.
				public void onClick(View view) {
					AlertDialog alertDialog = new AlertDialog.Builder(DeviceResetActivity.this).
							setTitle(R.string.title_confirm).
							setIcon(R.drawable.warning).
							setMessage(getResources().getString(R.string.msg_confirm_reset_settings)).
							setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									gotoResetConfig();
								}
							}).
							setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).
							setNeutralButton(R.string.safe_delete, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									backupAndResetConfig();				
								}
							}).
							show();
				}
			});

			// Initialize the Progress Dialog
			progressUtil = new ProgressUtil(this);
			// Non-cancelable, so the user cannot close it while the async tasks run; handler
			// closes it when a chain ends.
			progressUtil.setCancelable(false);
			// The dismiss listener only logs the message code it receives.
			progressUtil.setOnDismissListener(new Handler(){
				@Override
				public void handleMessage(Message msg) {
					Logger.debug("msg.what>>>"+msg.what);
				}
			});
		}catch (Exception e) {
			// Falls back to the generic exception text when the exception carries no localized
			// message.
			String errMsg = e.getLocalizedMessage()==null?getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
			// The title is the error title followed by a bracketed tag holding the source line
			// numbers of the four innermost stack frames joined by "<"; every catch block below
			// builds its title the same way.
			errorTitle = getResources().getString(R.string.title_error)+" [9.1."+e.getStackTrace()[0].getLineNumber()+"<"+
					e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
			AlertDialog alertDialog = new AlertDialog.Builder(this).
					setTitle(errorTitle).
					setIcon(R.drawable.error).
					setMessage(errMsg).
					setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}

		/**
		 *  Set the action bar title and background
		 */
		try{
			// Kept in its own try, so the action bar title and background are set even when the
			// setup above failed; only a missing resource is caught and logged.
			getSupportActionBar().setTitle(getResources().getString(R.string.header_reset_device));
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.attention));
		}catch (Resources.NotFoundException e) {
			Logger.err(e);
		}
		Logger.end();
	}

	@Override
	protected void onDestroy() {
		// Guarded because the setup in onCreate can fail before the manager is created.
		if(dbTransactionManager != null){
			dbTransactionManager.close();
		}
		super.onDestroy();
	}	

	/**
	* This method is called by system (Android Framework)
	*  when the system (OS) detects a low memory condition inside the device.
	*/
	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Exceptions are logged and swallowed so the memory callback never throws into the
		// framework.
		try{
			Logger.debug("onLowMemory is called>>totalMemory>>"+ 
					Runtime.getRuntime().totalMemory()+
					">>maxMemory>>"+Runtime.getRuntime().maxMemory()+
					">>freeMemory>>"+Runtime.getRuntime().freeMemory());		
			// Called between two identical memory snapshots so the log shows what freeing memory
			// recovered.
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>totalMemory>>"+Runtime.getRuntime().totalMemory()+
					">>maxMemory>>"+Runtime.getRuntime().maxMemory()+
					">>freeMemory>>"+Runtime.getRuntime().freeMemory());
		}catch (Exception e) {
			Logger.err(e);
		}
	}
	
	/**
	 * This method will be called when the present activity PAUSED
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * This method is called when the present activity RESUMED
	 */
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	/**
	 * This method is called when the present activity going to STOP
	 */
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	/**
	* This method is called by system when system detects that your app RAM consumption is
	* high. It logs the memory state and frees memory.
	* 
	* @param level the trim memory level
	*/
	@Override
	public void onTrimMemory(int level) {

		super.onTrimMemory(level);
		try{
			Logger.debug("onTrimMemory is called>>"+level+">>totalMemory>>"+ 
					Runtime.getRuntime().totalMemory()+
					">>maxMemory>>"+Runtime.getRuntime().maxMemory()+
					">>freeMemory>>"+Runtime.getRuntime().freeMemory());
			// Same logging and freeing as onLowMemory; the trim level is only written to the log.
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>totalMemory>>"+
					Runtime.getRuntime().totalMemory()+
					">>maxMemory>>"+Runtime.getRuntime().maxMemory()+
					">>freeMemory>>"+Runtime.getRuntime().freeMemory());
		}catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * This method calls on onBackPressed event.
	 * It displays the Alert dialog to ensure that user really want to move back.
	 */
	@Override
	public void onBackPressed(){
		Logger.begin();
		// Leaving is confirmed first; OK opens the admin home screen and finishes this activity,
		// while cancel leaves the user on this screen.
		new AlertDialog.Builder(this).
		setTitle(R.string.title_confirm).
		setIcon(R.drawable.left).
		setMessage(R.string.msg_back).
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 
				Intent homeIntent = new Intent (DeviceResetActivity.this,AdminHomeActivity.class);										
				startActivity(homeIntent);
				finish();
			}
		}).
		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
		Logger.end();
	}

	// ========================= Activity Methods End =============================	
	
	/**
	 * This method do the following:
	 * - backup data , delete image and reset the Database 
	 *  
	 */
	private void backupAndReset(){
		Logger.begin();
		try{
			// Set before the task starts, so a later reset failure in handler can report that the
			// backup had succeeded.
			resetType = "BACKUP_AND_RESET";
			// Backups go under the external storage root in djb/backup, then a folder named by the
			// current day, then AllData, ending in AllDatabackup.sqlite3, so runs on the same day
			// reuse the same path.
			path = Environment.getExternalStorageDirectory().toString() 
					+ File.separator + "djb" + File.separator + "backup";
			// SimpleDateFormat uses the device's default time zone, so the folder name follows the
			// local calendar day.
			String mCurrentDateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			path = path + File.separator + mCurrentDateString+ File.separator + "AllData";
			//set absolute file path
			path += File.separator + "AllDatabackup.sqlite3";
			Logger.debug("Backup Images Initiated @path>>"+path);
			
			// Only starts the backup; the method returns at once and the outcome arrives later in
			// handler as what 4.
			new DeviceBackupAsyncTask(this, 
					handler, progressUtil, path).execute();
			
		}catch (Exception e) {
			String errMsg = e.getLocalizedMessage()==null?getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
			errorTitle = getResources().getString(R.string.title_error)+" [9.1."+e.getStackTrace()[0].getLineNumber()+"<"+
					e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
			AlertDialog alertDialog = new AlertDialog.Builder(this).
					setTitle(errorTitle).
					setIcon(R.drawable.error).
					setMessage(errMsg).
					setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		// This flag is a local fixed at false and says nothing about the backup; the real outcome
		// is only known in handler.
		boolean isSuccess = false;
		Logger.debug("isSuccess>>>"+isSuccess);
		Logger.end();
	}

/**
 * Runs synchronously on the UI thread: the billing data is reset only if the backup returns true,
 * and resetBillingData shows its own result dialog, so its return value is only logged here.
 */
private void backupAndResetBillingData(){
	Logger.begin();
	try{
		boolean backupStatus = backupBillingData();
		Logger.debug("backupBillingData()>>"+backupStatus);
		if(backupStatus){
			Logger.debug("resetBillingData()>>"+resetBillingData());
		}else{
			// The backup failed, so nothing is deleted; the user sees the billing-reset failure
			// message.
			AlertDialog alertDialog = new AlertDialog.Builder(this).
					setTitle(R.string.title_error).
					setIcon(R.drawable.error).
					setMessage(getResources().getString(R.string.msg_reset_billing_data_fail)).
					setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}catch (Exception e) {
		String errMsg = e.getLocalizedMessage()==null?getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
		errorTitle = getResources().getString(R.string.title_error)+" [9.1."+e.getStackTrace()[0].getLineNumber()+"<"+
				e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
		AlertDialog alertDialog = new AlertDialog.Builder(this).
				setTitle(errorTitle).
				setIcon(R.drawable.error).
				setMessage(errMsg).
				setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	Logger.end();
	
}
	/**
	 * The settings are reset only if backupConfig returns true; a failed backup and a failed reset
	 * show the same failure message, and a failed backup skips the reset.
	 */
	private void backupAndResetConfig(){
		Logger.begin();
		try{
			if(CommonUtil.backupConfig(this, dbTransactionManager)){
				if(CommonUtil.resetConfig(this, dbTransactionManager)){
					AlertDialog alertDialog = new AlertDialog.Builder(this).
							setTitle(R.string.title_success).
							setIcon(R.drawable.success).
							setMessage(getResources().getString(R.string.msg_reset_config_success)).
							setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}else{
					AlertDialog alertDialog = new AlertDialog.Builder(this).
							setTitle(R.string.title_error).
							setIcon(R.drawable.error).
							setMessage(getResources().getString(R.string.msg_reset_config_fail)).
							setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
			}else{
				AlertDialog alertDialog = new AlertDialog.Builder(this).
						setTitle(R.string.title_error).
						setIcon(R.drawable.error).
						setMessage(getResources().getString(R.string.msg_reset_config_fail)).
						setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}catch (Exception e) {
			String errMsg = e.getLocalizedMessage()==null?getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
			errorTitle = getResources().getString(R.string.title_error)+" [9.1."+e.getStackTrace()[0].getLineNumber()+"<"+
					e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
			AlertDialog alertDialog = new AlertDialog.Builder(this).
					setTitle(errorTitle).
					setIcon(R.drawable.error).
					setMessage(errMsg).
					setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}

	/**
	 * This method do the following:
	 * - Backup the billing data
	 * 
	 * @return isSuccess(boolean)
	 */
	private boolean backupBillingData(){
		// Returns true only if the billing backup reports success; an exception shows an error
		// dialog and the method returns false, which stops the reset in backupAndResetBillingData.
		Logger.begin();
		boolean isSuccess = false;
		try{
			// The field is replaced with the reopened manager, so later calls and onDestroy use
			// the new instance.
			dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
			isSuccess = dbTransactionManager.backupBillingData();
		}catch (Exception e) {
			String errMsg = e.getLocalizedMessage()==null?getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
			errorTitle = getResources().getString(R.string.title_error)+" [9.1."+e.getStackTrace()[0].getLineNumber()+"<"+
					e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
			AlertDialog alertDialog = new AlertDialog.Builder(this).
					setTitle(errorTitle).
					setIcon(R.drawable.error).
					setMessage(errMsg).
					setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
		return isSuccess;
	}

	/**
	 * This method do the following:
	 * - starts the device reset task; its result is handled in {@link #handler}.
	 */
	private void gotoResetAllData(){
		// Marks the run as ALL_DATA so a reset failure shows no backup line, then starts only the
		// reset task; its result reaches handler as what 5.
		Logger.begin();
		try{
			resetType = "ALL_DATA";
			new DeviceResetAsyncTask(DeviceResetActivity.this, handler, progressUtil).execute();
		}catch (Exception e) {
			String errMsg = e.getLocalizedMessage()==null?getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
			errorTitle = getResources().getString(R.string.title_error)+" [9.1."+e.getStackTrace()[0].getLineNumber()+"<"+
					e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
			AlertDialog alertDialog = new AlertDialog.Builder(this).
					setTitle(errorTitle).
					setIcon(R.drawable.error).
					setMessage(errMsg).
					setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}

	/**
	 * This method resets the settings through CommonUtil.resetConfig
	 *  
	 * Finally Showing the Alert Dialog with appropriate messages
	 * 
	 * @return boolean (isSuccess)
	 */
	private boolean gotoResetConfig() {
		// Uses the current manager as is, without the reopen the billing paths do; the click
		// listener ignores the returned flag.
		Logger.begin();
		boolean isSuccess = false;
		try{
			isSuccess = CommonUtil.resetConfig(this, dbTransactionManager);
			Logger.debug("Reset Db>>>"+isSuccess);
			if(isSuccess){
				AlertDialog alertDialog = new AlertDialog.Builder(this).
						setTitle(R.string.title_success).
						setIcon(R.drawable.success).
						setMessage(getResources().getString(R.string.msg_reset_config_success)).
						setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							// The empty listener is enough here, because an AlertDialog closes
							// itself when one of its buttons is clicked.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
			}else{
				AlertDialog alertDialog = new AlertDialog.Builder(this).
						setTitle(R.string.title_error).
						setIcon(R.drawable.error).
						setMessage(getResources().getString(R.string.msg_reset_config_fail)).
						setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
			}
		}catch (Exception e) {
			String errMsg = e.getLocalizedMessage()==null?getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
			errorTitle = getResources().getString(R.string.title_error)+" [9.1."+e.getStackTrace()[0].getLineNumber()+"<"+
					e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
			AlertDialog alertDialog = new AlertDialog.Builder(this).
					setTitle(errorTitle).
					setIcon(R.drawable.error).
					setMessage(errMsg).
					setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
		return isSuccess;
		
	}
	
	/**
	 * This method do the following:
	 * - reset Device Images and reset the Billing Tables
	 * 
	 * Finally Showing the Alert Dialog with appropriate messages
	 * 
	 * @return boolean (isSuccess)
	 */
	private boolean resetBillingData() {
		// Clears images first, then the billing tables, and returns the table-reset result; the
		// images result is only logged. For example, images false and tables true still gives true
		// and the success dialog.
		Logger.begin();
		boolean isSuccess = false;
		try{
			isSuccess = CommonUtil.resetImages();
			Logger.debug("Reset Images>>"+isSuccess);
			// Reopened just before the tables are reset, and stored in the field so later actions
			// use the same instance.
			dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
			isSuccess = dbTransactionManager.resetBillingTables();
			Logger.debug("Reset Db>>"+isSuccess);
			if(isSuccess){
				AlertDialog alertDialog = new AlertDialog.Builder(this).
						setTitle(R.string.title_success).
						setIcon(R.drawable.success).
						setMessage(getResources().getString(R.string.msg_reset_billing_data_success)).
						setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
			}else{
				AlertDialog alertDialog = new AlertDialog.Builder(this).
						setTitle(R.string.title_error).
						setIcon(R.drawable.error).
						setMessage(getResources().getString(R.string.msg_reset_billing_data_fail)).
						setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
			}
		}catch (Exception e) {
			// An exception during either step shows the shared error dialog and returns false, or
			// the images result if the table reset never ran.
			String errMsg = e.getLocalizedMessage()==null?getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
			errorTitle = getResources().getString(R.string.title_error)+" [9.1."+e.getStackTrace()[0].getLineNumber()+"<"+
					e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
			AlertDialog alertDialog = new AlertDialog.Builder(this).
					setTitle(errorTitle).
					setIcon(R.drawable.error).
					setMessage(errMsg).
					setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
		return isSuccess;
	}

}
