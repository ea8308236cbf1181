/*
 * Lets the user submit a new mobile number and/or email for the consumer number (KNO) passed in
 * the launching intent. onCreate loads the stored details for that KNO from the local database and
 * shows the current values. The update button runs validate, which copies the new values into the
 * shared editProfileDetails object, then asks for confirmation and hands that same object to
 * EditProfileAsyncTask together with handler. The handler receives a Response; on success it
 * writes the object back to the local database, otherwise it shows the error. onResume checks the
 * session each time the screen returns and logs the user out if the check throws.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.async.EditProfileAsyncTask;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.InvalidInputException;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.soap.EditProfileDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;
import com.tcs.djb.mr.validator.FieldValidator;

public class EditProfileActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener  {

	private EditText etName;
	private EditText etEmail;
	private EditText etPhoneNo;
	private EditText etKNO;
	private EditText etNewPhoneNo;
	private EditText etNewEmail;
	private Button btnBack;
	private Button btnUpdate;
	/**
	 * Trimmed new phone and email read by the latest validate call.
	 */
	private String PhoneNo;
	private String emailId;
	/**
	 * Taken from the "KNO" intent extra; used for the title, the database lookup and the
	 * confirmation message.
	 */
	String kno;
	/**
	 * Reopened through CommonUtil.reopenDb before each use and closed right after, in both
	 * onCreate and the handler.
	 */
	private DbTransactionManager dbTransactionManager;
	private int retVal;
	private String errorTitle;
	/**
	 * Shared across the flow: loaded in onCreate, filled with the new values by validate, sent by
	 * the async task, then persisted by the handler.
	 */
	private EditProfileDetails editProfileDetails;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_profile);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		
		etEmail = (EditText)findViewById(R.id.update_profile_email);
		etPhoneNo = (EditText)findViewById(R.id.update_profile_phone);		
		etKNO = (EditText)findViewById(R.id.update_profile_kno);
		etName = (EditText)findViewById(R.id.update_profile_name);
		btnBack = (Button) findViewById(R.id.update_profile_back);
		btnUpdate = (Button) findViewById(R.id.update_profile_searchbtn);
		etNewPhoneNo = (EditText)findViewById(R.id.update_profile_new_phone);
		etNewEmail = (EditText)findViewById(R.id.update_profile_new_email);
		kno = getIntent().getStringExtra("KNO");
		getSupportActionBar().setTitle(getResources().getString(R.string.btn_update_profile));
		// Overrides the title just set, appending " KNO:" and the intent value, so a KNO of 123
		// gives the resource text followed by " KNO:123".
		getSupportActionBar().setTitle(getResources().getString(R.string.btn_update_profile)+ " KNO:"+kno);
		// Action bar styling is cosmetic, so a failure here is only logged and the screen still
		// loads.
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.left);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		} catch (Exception e) {
			Logger.err(e);
		}	
		
		
		// get Edit Profile details from local DB
		editProfileDetails = new EditProfileDetails();
		// reopenDb receives the current manager, which is null on first use, and returns one ready
		// for the read.
		dbTransactionManager = CommonUtil.reopenDb(EditProfileActivity.this,dbTransactionManager);
		// Replaces the empty object created above with the stored record for this KNO.
		editProfileDetails = dbTransactionManager.getEditProfileDetails(kno);
		dbTransactionManager.close();
	
		//populate existing values of User
		etKNO.setText(editProfileDetails.getKno());
		etName.setText(editProfileDetails.getName());		
		Logger.debug("phone no>>>>>>>>"+editProfileDetails.getOldMobileNumber()+"email>>>>>>>>"+editProfileDetails.getOldEmail());
	    // A stored value equal to the literal "anyType{}" is shown as an empty field rather than
	    // as text.
	    etPhoneNo.setText("anyType{}".equals(editProfileDetails.getOldMobileNumber()) ? "" : editProfileDetails.getOldMobileNumber());
		etEmail.setText(!"anyType{}".equals(editProfileDetails.getOldEmail()) ? editProfileDetails.getOldEmail() : "");
		// Routed through onBackPressed so the button and the up arrow show the same confirm
		// dialog.
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnUpdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onUpdate();
			}
		});	
	}

	/** User clicked on UPDATE Button */
	private void onUpdate() {
		try{
			// Any exception from validation or the network check skips the confirm dialog and
			// lands in the catch below.
			validate();
			CommonUtil.checkNetConnection(EditProfileActivity.this);
			new Builder(EditProfileActivity.this)
			.setTitle(R.string.title_confirm)
			.setIcon(R.drawable.warning)
			.setMessage(getResources().getString(R.string.msg_confirm_update_profile).replaceAll("XXX", kno))
			.setPositiveButton(R.string.btn_submit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {						
					Logger.debug("editProfileDetails>>>."+String.valueOf(editProfileDetails));
					// By this point validate has already stored the new phone and email in
					// editProfileDetails.
					updateProfile(editProfileDetails);
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {					
				}
			}).show();			
		} catch (Exception e) {
			Logger.err(e);
			// Falls back to the generic resource message when the exception carries no localized
			// text.
			String message = e.getLocalizedMessage() == null ?
					getResources().getString(R.string.msg_exception):
						e.getLocalizedMessage();
					// Appends "[14.0" and the line numbers of the top four stack frames separated
					// by "<", so frames at 181, 106, 98 and 40 give "[14.0181<106<98<40]".
					String errorTitle = getResources().getString(R.string.title_error) +" [14.0"+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
					new Builder(EditProfileActivity.this)
					.setTitle(errorTitle)
					.setIcon(R.drawable.error)
					.setMessage(message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {						
							dialog.dismiss();
						}
					}).show();
		}
	}

	/** Async Task to Submit Update Login Profile Request */
	private void updateProfile(EditProfileDetails editProfileDetails) {
		try {			
			// Runs in the background; its result reaches handler.handleMessage rather than
			// returning here.
			new EditProfileAsyncTask(EditProfileActivity.this,handler,editProfileDetails).execute();			
		} catch (Exception e) {
			Logger.err(e);
			String message = e.getLocalizedMessage() == null ? 
					getResources().getString(R.string.msg_exception):
						e.getLocalizedMessage();
					String errorTitle = getResources().getString(R.string.title_error) +" [14.0"+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";					
					new Builder(EditProfileActivity.this)
					.setTitle(errorTitle)
					.setIcon(R.drawable.error)
					.setMessage(message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {						
							dialog.dismiss();
						}
					}).show();			
		}
	}

	/** Validations for Phone No and Email  */
	private void validate() {
		// Collects every problem found; a non-empty string at the end means the input is rejected.
		String errMsg = "";
		PhoneNo = etNewPhoneNo.getText().toString().trim();  
		emailId = etNewEmail.getText().toString().trim();	
		if(PhoneNo.length() == 0 && emailId.length() == 0)
		errMsg = "Please provide Mobile No or Email Id";
		try {
			// checkMobileNo reports a problem by throwing, while checkEmail below returns a
			// message or null and may also throw; both paths append to errMsg.
			FieldValidator.checkMobileNo("Mobile No", PhoneNo, true);  
		} catch (Exception e) {
			errMsg+=e.getMessage()+"\n";			
		}		
		try {
			String emailError = FieldValidator.checkEmail("Email Id", emailId, 100, true);			
			errMsg+=emailError != null ? emailError+"\n": "";
		} catch (Exception e) {
			errMsg+=e.getMessage()+"\n";
		}		
		Logger.debug("errMsg>>"+errMsg);		
		// The shared object is updated only when no error was collected, so a rejected attempt
		// leaves it unchanged; the landline is always cleared.
		if(!UtilityForAll.isEmptyString(errMsg))
			throw new InvalidInputException(errMsg);
			else
			{
				editProfileDetails.setMobileNumber(PhoneNo);
				editProfileDetails.setEmail(emailId);
				editProfileDetails.setLandLineNumber("");
			}			
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		try {
			// Runtime memory figures are logged before and after CommonUtil.freeMemory so the
			// effect shows in the log.
			Logger.debug("onTrimMemory is called>>"+level+">>totalMemory>>"+Runtime.getRuntime().totalMemory()+">>maxMemory>>"+Runtime.getRuntime().maxMemory()+">>freeMemory>>"+Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>totalMemory>>"+Runtime.getRuntime().totalMemory()+">>maxMemory>>"+Runtime.getRuntime().maxMemory()+">>freeMemory>>"+Runtime.getRuntime().freeMemory());
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar up arrow goes to the same confirm dialog as the back key.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the activity closes only through finish on OK; Cancel leaves it
		// open.
		new Builder(EditProfileActivity.this).setTitle(R.string.title_confirm)
		.setIcon(R.drawable.left)
		.setMessage(R.string.msg_back)
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {							
				finish();
			}
		})
		.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
			}
		})
		.show();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			Logger.debug("onLowMemory is called>>totalMemory>>"+Runtime.getRuntime().totalMemory()+">>maxMemory>>"+Runtime.getRuntime().maxMemory()+">>freeMemory>>"+Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>totalMemory>>"+Runtime.getRuntime().totalMemory()+">>maxMemory>>"+Runtime.getRuntime().maxMemory()+">>freeMemory>>"+Runtime.getRuntime().freeMemory());
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage can build dialogs.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			// The async task is expected to put a Response in msg.obj.
			Response response = (Response) msg.obj;			
			String message = response.getMessage();
			retVal = response.getCode();			
			Logger.debug(retVal + ">>Message>>" + message);
			// Only messages with what equal to 1 are acted on; other values are ignored after
			// logging.
			if (msg.what == 1) {
				// Code 1 means the server accepted the change, so the submitted details are
				// written to the local database; database errors are only logged.
				if (retVal == 1) {
					try {
						dbTransactionManager = CommonUtil.reopenDb(EditProfileActivity.this,dbTransactionManager);
						long rowsAffected = dbTransactionManager.updateEditProfileDetails(editProfileDetails);
						Logger.debug("rowsAffected>>>>>"+rowsAffected);
						if(rowsAffected >0){
							Logger.debug("rowsAffected"+rowsAffected);
						}
						dbTransactionManager.close();

					} catch (Exception e) {
						Logger.err(e);						
					}										
				} else {
					Logger.debug("message>>>>>>>>>>" + message);
					// Uses the line number from the third frame of the current thread's stack
					// trace as the error code suffix.
					errorTitle = getResources().getString(R.string.title_error)+ "[14.0"+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "]";
					new Builder(EditProfileActivity.this)
					.setTitle(errorTitle)
					.setIcon(R.drawable.error)
					.setMessage(message
							+ "\n"
							+ getResources().getString(
									R.string.msg_error_retry))
									.setPositiveButton(R.string.ok,
											new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).show();
				}
			}			
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Selection events are only logged.
		Logger.begin();
		Logger.debug("position>>>"+position+">>>id>>>>"+id);
		Logger.end();		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onResume()
	{
		Logger.begin();
		super.onResume();
		// Guard code 
		try {			
			// The static session manager in LoginActivity is rebuilt from the application context
			// if it is null.
			if(LoginActivity.sessionManager == null){
				Logger.debug("LoginActivity.sessionManager re-initialized !!!");
				LoginActivity.sessionManager = new SessionManager(getApplicationContext());
			}			
			// validate throws when the session is no longer valid, and its message is shown in a
			// dialog that cannot be cancelled.
			LoginActivity.sessionManager.validate(getApplicationContext());
		} catch (Exception e) {
			Logger.err(e);
			new Builder(EditProfileActivity.this)
			.setTitle(R.string.title_session)
			.setIcon(R.drawable.time_up)
			.setMessage(e.getLocalizedMessage())
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// On OK the user is cleared, scheduled image uploads are cancelled, auto
						// billing is marked stopped, the session is invalidated and the screen
						// closes.
						AppContext.setUser(null);
						// Cancel any scheduled job
						AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());
						Logger.debug("Disabling Auto Billing On and stopping Auto Image upload");
						AppContext.setIsAutoBillingStopped(true);
						Logger.debug("Auto Billing Disabled");
						LoginActivity.sessionManager.invalidate();
						finish();
					} catch (Exception e) {
						Logger.err(e);	
					}					
				}
			})
			.show();			
		}
		Logger.end();
	} 		


}
