/*
 * Collects a new-connection entry for one booklet file at a time, keeps an unsent draft in the
 * activity's private preferences and submits the entry through an async task. onCreate fills the
 * spinners from DbTransactionManager and queues the query code of any list with fewer than two
 * entries. checkLov then starts a download, and the shared handler restarts the activity once
 * asyncTaskCount falls to zero, so onCreate reads the new data again. Choosing a ZRO location
 * shows its first file number and restores a matching draft. Submitting runs saveData, validation
 * and a confirmation, and on success the handler marks that file as used.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.async.GetDropdownAsyncTask;
import com.tcs.djb.mr.async.GetFileDetailsAsyncTask;
import com.tcs.djb.mr.async.NewConnectionAsyncTask;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.DropDown;
import com.tcs.djb.mr.model.NewConBookletDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.soap.NewConnFileEntryDetails;
import com.tcs.djb.mr.util.AnimationUtil;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.util.ArrayList;
import java.util.List;

/**
 * Refreshing is done by starting a new instance and finishing this one. Every field below,
 * including asyncTaskCount, retryCount and the spinner arrays, therefore starts over from onCreate
 * after each download, after a reset, or when Next is pressed.
 */
public class NewConnectionActivity extends AppCompatActivity {

	private DrawerLayout						mDrawerLayout;
	private ListView							mDrawerList;
	private ActionBarDrawerToggle				mDrawerToggle;
	/**
	 * Each DropDown array backs the spinner of the same name through an ArrayAdapter, so the
	 * spinner's selected position indexes straight into the array. saveData and the selection
	 * listeners read getId() at that position, which means an array must not be replaced without
	 * also replacing the adapter.
	 */
	DropDown[]									spPropertyOwnershipArray;
	DropDown[]									spProofOfIdentityArray;
	DropDown[]									spTypeOfApplicationArray;
	DropDown[]									spLocalityArray;
	DropDown[]									spSubLocalityArray;
	/**
	 * Holds the files fetched for the selected ZRO by populateFileNo or forwardFileNo, or all
	 * files after showFiles(null). Element 0 is the file whose number goes into etFileNo and the
	 * one that the submit handler marks as used.
	 */
	private List<NewConBookletDetails>			newConBookletDetailsList;
	/**
	 * Counts retries after a failed what 1 reply. Starting from 0 it allows two further fetches,
	 * so the third failure shows the error and leaves for HomeActivity.
	 */
	private int									retryCount;
	DropDown[]									spFileNoDisplayArray;
	/**
	 * True while populateForm restores a draft and for 2000 ms after it. The locality and
	 * sub-locality loaders check it so that during a restore they neither move focus nor open a
	 * spinner picker.
	 */
	private boolean								hasSavedData;
	/**
	 * Query codes whose local list had fewer than two entries in onCreate. A non-empty list makes
	 * checkLov start GetDropdownAsyncTask with exactly these codes.
	 */
	List<String> queryCodes = null;
	private EditText							etFileNo, etFirstName, etMiddleName, etLastName, etSpouseName, etContact, etEmail,
			etHouseNo, etProofOfIdentity, etIfsc, etRoadNo, etSubLocality1, etSubLocality2, etSubColony, etNameOfBank,
			etNameOfBranch, etBankAccount, etPropertyOwnership, etProofOfResidence, etVillage;
	private AutoCompleteTextView									etPincode;
	private Button								btnSave, btnNext, btnBack, btnReset, btnShowFiles, btnRefreshFiles;
	private NewConnFileEntryDetails				newConnFileEntryDetails;
	private DbTransactionManager				dbTransactionManager;
	private Spinner								spTypeOfApplication, spLocality, spSubLocality, spProofOfIdentity,
			spPropertyOwnership, spProofOfResidence, spZroCd;
	private CheckBox							jjrColony;
	DropDown[] 				spProofOfResidenceArray;
	private DropDown[]							spZroCdArray;
	private LinearLayout						entryForm;
	/**
	 * Saved sub-locality id waiting to be applied whenever populateDropdownSubLocality reloads the
	 * list; it is set and cleared only by populateForm.
	 */
	private String								savedSubLocality;
	/**
	 * pin is only read in a debug log in populateDropdownLocality.
	 */
	String pin;
	/**
	 * Filled from the server's already-used message in handler case 3 and stored with the file
	 * when the user answers yes. Both are reset to empty before each parse, so no earlier value
	 * carries over.
	 */
	String usedBy="", usedOn="";
	/**
	 * Code of the last Response seen by either handler; handler cases 1 and 3 treat 1 as success.
	 */
	private int retVal;
	/**
	 * Number of started async tasks whose reply has not yet been counted. populateDropdown,
	 * populateFileList and submitForm raise it; handler cases 1 (on success only), 2 and 3 lower
	 * it. Work that depends on all replies runs only when it is zero or below.
	 */
	private int								asyncTaskCount	= 0;
	/**
	 * Passed to CommonUtil.addDrawerItems in onCreate. Every message updates retVal, and a message
	 * with what 1 also closes the navigation drawer.
	 */
	private Handler								menuHandler		= new Handler() {
																@Override
																public void handleMessage(Message msg) {
																	// msg.obj is cast to Response without a check, so
																	// every message sent to this handler must carry one.
																	Response res = (Response) msg.obj;
																	String message = res.getMessage();
																	retVal = res.getCode();
																	Logger.debug(retVal + ">>Message>>" + message);
																	if (msg.what == 1) {
																		navClose();
																	}
																}

																private void navClose() {
																	try {
																		mDrawerLayout.closeDrawer(GravityCompat.START);
																	} catch (Exception e) {
																		Logger.err(e);
																	}
																}
															};

	/**
	 * Forwards configuration changes to the drawer toggle as ActionBarDrawerToggle requires;
	 * errors are only logged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			mDrawerToggle.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * Binds every view, fills each spinner from the local database, wires the listeners and
	 * finally calls checkLov, which may start a download that later restarts this activity. Any
	 * exception stops the rest of the setup and shows an error dialog: views bound before it stay
	 * usable, while later ones stay null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.begin();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_connection);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		try {
			mDrawerList = (ListView) findViewById(R.id.navList);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			// The drawer list is replaced by the one addDrawerItems returns, built with
			// menuHandler passed in, whose what 1 reply closes the drawer.
			mDrawerList = CommonUtil.addDrawerItems(NewConnectionActivity.this, menuHandler, mDrawerList);
			entryForm = (LinearLayout) findViewById(R.id.entry_form);
			etFileNo = (EditText) findViewById(R.id.new_connection_file_no_edit);
			etFirstName = (EditText) findViewById(R.id.new_connection_first_name_edit);
			etMiddleName = (EditText) findViewById(R.id.new_connection_middle_name_edit);
			etLastName = (EditText) findViewById(R.id.new_connection_last_name_edit);
			etSpouseName = (EditText) findViewById(R.id.new_connection_spouse_name_edit);
			etContact = (EditText) findViewById(R.id.new_connection_contact_edit);
			etEmail = (EditText) findViewById(R.id.new_connection_email_edit);
			// Every database call in this class is preceded by reassigning dbTransactionManager
			// from CommonUtil.reopenDb, and the query then uses the instance returned.
			dbTransactionManager = CommonUtil.reopenDb(NewConnectionActivity.this, dbTransactionManager);
			// Pincode suggestions are read from the local database once, at creation. They change
			// only when the activity is restarted.
			@SuppressWarnings({ "unchecked", "rawtypes" })
			ArrayAdapter<String>	adapter		= new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,dbTransactionManager.getPinCodes());
			etPincode = (AutoCompleteTextView) findViewById(R.id.new_connection_pincode_edit);
			etPincode.setAdapter(adapter);
			etHouseNo = (EditText) findViewById(R.id.new_connection_house_no_edit);
			etRoadNo = (EditText) findViewById(R.id.new_connection_road_no_edit);
			etSubLocality1 = (EditText) findViewById(R.id.new_connection_sublocality1_edit);
			etSubLocality2 = (EditText) findViewById(R.id.new_connection_sublocality2_edit);
			etSubColony = (EditText) findViewById(R.id.new_connection_subcolony_edit);
			etVillage = (EditText) findViewById(R.id.new_connection_village_edit);
			jjrColony = (CheckBox) findViewById(R.id.jjrColony);
			etNameOfBank = (EditText) findViewById(R.id.new_connection_name_of_bank_edit);
			etNameOfBranch = (EditText) findViewById(R.id.new_connection_name_of_branch_edit);
			etIfsc = (EditText) findViewById(R.id.new_connection_ifsc_edit);
			etBankAccount = (EditText) findViewById(R.id.new_connection_bank_account_edit);
			etProofOfIdentity = (EditText) findViewById(R.id.new_connection_proof_of_identity_edit);
			etPropertyOwnership = (EditText) findViewById(R.id.new_connection_property_ownership_edit);
			etProofOfResidence = (EditText) findViewById(R.id.new_connection_proof_of_residence_edit);
			spTypeOfApplication = (Spinner) findViewById(R.id.new_connection_type_of_application_spin);
			spLocality = (Spinner) findViewById(R.id.new_connection_locality_spin);
			spSubLocality = (Spinner) findViewById(R.id.new_connection_sublocality_spin);
			spProofOfIdentity = (Spinner) findViewById(R.id.new_connection_proof_of_identity_spin);
			spPropertyOwnership = (Spinner) findViewById(R.id.new_connection_property_ownership_spin);
			spProofOfResidence = (Spinner) findViewById(R.id.new_connection_proof_of_residence_spin);
			spZroCd = (Spinner) findViewById(R.id.spZroCd);
			queryCodes=new ArrayList<String>();

			// When the configuration has no ZRO query code, the literal fallback is used both for
			// the lookup and for the download queue.
			String zroQryCd=AppConfig.getConfig("QUERY_CD_ZRO_LOCATION",getApplicationContext(),dbTransactionManager);
			if(zroQryCd==null)zroQryCd="d500";
			dbTransactionManager=CommonUtil.reopenDb(this, dbTransactionManager);
			// This lookup only decides whether the ZRO code is queued: a null list, or one with
			// fewer than two entries, counts as not yet downloaded. The array is replaced just
			// below.
			spZroCdArray = dbTransactionManager.getDropDown("ZRO_LOCATION", zroQryCd);
			if(spZroCdArray==null||spZroCdArray.length<2)
				queryCodes.add(zroQryCd);

			dbTransactionManager=CommonUtil.reopenDb(this, dbTransactionManager);
			// The spinner and every later index into spZroCdArray use this array, not the one
			// looked up by query code above.
			spZroCdArray = dbTransactionManager.getDropDownZroLocationForNewCon();
			ArrayAdapter<DropDown> zroAdapter = new ArrayAdapter<DropDown>(this, R.layout.spinner_layout, spZroCdArray);
			spZroCd.setAdapter(zroAdapter);
			// Android also reports the first selection once the spinner is laid out, so
			// populateFileNo runs for position 0 without any user action.
			spZroCd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
						long id) {
					populateFileNo(spZroCdArray[position].getId());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});

			// Every text change in the pincode field, including setText from clearForm and
			// populateForm, reloads localities. populateDropdownLocality acts only when the
			// trimmed text has exactly six characters; otherwise it disables both locality
			// spinners.
			etPincode.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Logger.debug(">>"+s);
					populateDropdownLocality();
				}

				@Override
				public void afterTextChanged(Editable s) {
					Logger.debug(">>>>"+s.toString());
				}
			});


			/**
			 * Type Of Application
			 */
			zroQryCd=AppConfig.getConfig("QUERY_CD_TYPE_OF_APPLICATION",getApplicationContext(),dbTransactionManager);
			// The same local variable is reused for each list's query code. For type of
			// application the fallback is an empty string and the lookup goes by list name only,
			// so a short list queues whatever the configuration returned.
			if(zroQryCd==null)zroQryCd="";
			dbTransactionManager=CommonUtil.reopenDb(this, dbTransactionManager);
			spTypeOfApplicationArray = dbTransactionManager.getDropDown("DROP_DOWN_NEW_CONNECTION_TYPE_OF_APPLICATION");
			if(spTypeOfApplicationArray==null||spTypeOfApplicationArray.length<2)
				queryCodes.add(zroQryCd);
			ArrayAdapter<DropDown> typeOfAppAdapter = new ArrayAdapter<DropDown>(this, R.layout.spinner_layout, spTypeOfApplicationArray);
			spTypeOfApplication.setAdapter(typeOfAppAdapter);
			// With exactly two entries, index 1 is selected and index 0 is the position clearForm
			// returns to. The same rule is applied to every list below and in the pincode and
			// locality loaders.
			if (spTypeOfApplicationArray != null && spTypeOfApplicationArray.length == 2) {
				spTypeOfApplication.setSelection(1);
			}

			/**
			 * Locality
			 */
			zroQryCd=AppConfig.getConfig("QUERY_CD_TYPE_OF_LOCALITY",getApplicationContext(),dbTransactionManager);
			if(zroQryCd==null)zroQryCd="d400";
			dbTransactionManager=CommonUtil.reopenDb(this, dbTransactionManager);
			// Without a pincode, the lookup is made with null. The spinner is disabled below until
			// a six-character pincode reloads it with matching entries.
			spLocalityArray = dbTransactionManager.getDropDownLocality(null);
			if(spLocalityArray==null||spLocalityArray.length<2)
				queryCodes.add(zroQryCd);
			ArrayAdapter<DropDown> localityAdapter = new ArrayAdapter<DropDown>(this, R.layout.spinner_layout, spLocalityArray);
			spLocality.setAdapter(localityAdapter);
			if (spLocalityArray != null && spLocalityArray.length == 2) {
				spLocality.setSelection(1);
			}
			// Choosing a locality reloads the sub-locality list for that locality's id.
			spLocality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
						long id) {
					populateDropdownSubLocality(spLocalityArray[position].getId());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
			spLocality.setEnabled(false);

			/**
			 * Sub Locality
			 */
			if (spLocalityArray != null && spLocality.getSelectedItemPosition() > 0) {
				// Sub-localities are loaded here only when a locality is already selected. That
				// happens when the locality list had exactly two entries; otherwise the list waits
				// for the locality listener.
				dbTransactionManager=CommonUtil.reopenDb(this, dbTransactionManager);
				spSubLocalityArray = dbTransactionManager.getDropDownSubLocality(spLocalityArray[spLocality.getSelectedItemPosition()].getId());
				ArrayAdapter<DropDown> subLocalityAdapter = new ArrayAdapter<DropDown>(this, R.layout.spinner_layout, spSubLocalityArray);
				spSubLocality.setAdapter(subLocalityAdapter);
				if (spSubLocalityArray != null && spSubLocalityArray.length == 2) {
					spSubLocality.setSelection(1);
				}
			}

			/**
			 * Proof Of Identity
			 */
			zroQryCd=AppConfig.getConfig("QUERY_CD_PROOF_OF_IDENTITY",getApplicationContext(),dbTransactionManager);
			if(zroQryCd==null)zroQryCd="d100";
			dbTransactionManager=CommonUtil.reopenDb(this, dbTransactionManager);
			spProofOfIdentityArray = dbTransactionManager.getDropDown("DROP_DOWN_NEW_CONNECTION_PROOF_OF_IDENTITY",zroQryCd);
			if(spProofOfIdentityArray==null||spProofOfIdentityArray.length<2)
				queryCodes.add(zroQryCd);
			ArrayAdapter<DropDown> identityAdapter = new ArrayAdapter<DropDown>(this, R.layout.spinner_layout, spProofOfIdentityArray);
			spProofOfIdentity.setAdapter(identityAdapter);
			if (spProofOfIdentityArray != null && spProofOfIdentityArray.length == 2) {
				spProofOfIdentity.setSelection(1);
			}

			/**
			 * Property Ownership
			 */
			zroQryCd=AppConfig.getConfig("QUERY_CD_PROPERTY_OWNERSHIP",getApplicationContext(),dbTransactionManager);
			if(zroQryCd==null)zroQryCd="d300";
			dbTransactionManager=CommonUtil.reopenDb(this, dbTransactionManager);
			spPropertyOwnershipArray = dbTransactionManager.getDropDown("DROP_DOWN_NEW_CONNECTION_PROPERTY_OWNERSHIP",zroQryCd);
			if(spPropertyOwnershipArray==null||spPropertyOwnershipArray.length<2)
				queryCodes.add(zroQryCd);
			ArrayAdapter<DropDown> ownershipAdapter = new ArrayAdapter<DropDown>(this, R.layout.spinner_layout, spPropertyOwnershipArray);
			spPropertyOwnership.setAdapter(ownershipAdapter);
			if (spPropertyOwnershipArray != null && spPropertyOwnershipArray.length == 2) {
				spPropertyOwnership.setSelection(1);
			}

			/**
			 * Proof Of Residence
			 */
			zroQryCd=AppConfig.getConfig("QUERY_CD_PROOF_OF_RESIDENCE",getApplicationContext(),dbTransactionManager);
			if(zroQryCd==null)zroQryCd="d200";
			dbTransactionManager=CommonUtil.reopenDb(this, dbTransactionManager);
			spProofOfResidenceArray = dbTransactionManager.getDropDown("DROP_DOWN_NEW_CONNECTION_PROOF_OF_RESIDENCE",zroQryCd);
			if(spProofOfResidenceArray==null||spProofOfResidenceArray.length<2)
				queryCodes.add(zroQryCd);
			ArrayAdapter<DropDown> residenceAdapter = new ArrayAdapter<DropDown>(this, R.layout.spinner_layout, spProofOfResidenceArray);
			spProofOfResidence.setAdapter(residenceAdapter);
			if (spProofOfResidenceArray != null && spProofOfResidenceArray.length == 2) {
				spProofOfResidence.setSelection(1);
			}

			// Shows every stored file in a dialog, from which the used files can also be listed.
			btnShowFiles = (Button) findViewById(R.id.btnShowFiles);
			btnShowFiles.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFiles(null);
				}
			});

			// Asks for confirmation, then deletes the stored files and fetches them again.
			btnRefreshFiles = (Button) findViewById(R.id.btnRefreshFiles);
			btnRefreshFiles.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoRefreshFiles();
				}
			});
			
			// Next restarts the activity, so the form is rebuilt for the ZRO's current first file.
			// The button is shown in place of Save after a submit reply.
			btnNext = (Button) findViewById(R.id.new_connection_next);
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshActivity();
				}
			});

			// Save stores the draft, validates it and asks before submitting. The keyboard is
			// hidden after gotoSave returns, whatever its outcome.
			btnSave = (Button) findViewById(R.id.new_connection_save);
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoSave();
					CommonUtil.hideKeyboard(getApplicationContext(), v);
				}
			});
			
			btnBack = (Button) findViewById(R.id.new_connection_back);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			// Reset asks twice, here and in gotoClear, before the draft is deleted and the
			// activity is restarted.
			btnReset = (Button) findViewById(R.id.new_connection_reset);
			btnReset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(NewConnectionActivity.this).setTitle(R.string.title_confirm).setIcon(R.drawable.warning)
						.setMessage(R.string.msg_confirm_reset)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                    gotoClear();
			                }
			            })
						.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
				}
			});
			
			// checkLov runs only after every list has been looked up, so queryCodes holds all
			// missing codes and a single download fetches them together.
			checkLov();
			setupDrawer();
			getSupportActionBar().setTitle(getResources().getString(R.string.header_quick_new_conn));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		} catch (Exception e) {
			Logger.err(e);
			// When the exception has no message, a generic text is shown. The title adds the line
			// numbers of the top four stack frames after a fixed prefix, and every catch in this
			// class uses the same format.
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}

	/**
	 * Inflates the menu that carries the save action handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_new_conn, menu);
		return true;
	}

	/**
	 * Logs runtime memory before and after CommonUtil.freeMemory; onTrimMemory does the same and
	 * also logs the trim level.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			Logger.debug("onLowMemory is called>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
					+ Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory()
					+ ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * The save item stores a local draft only, without validation or submission. Other items go to
	 * the drawer toggle, which handles the home button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();

			if (id == R.id.action_settings) {
				return true;
			}
			if (id == R.id.action_save) {
				saveData();
				return true;
			}
			if (mDrawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Syncs the drawer indicator once the restored state has been applied, as
	 * ActionBarDrawerToggle requires.
	 */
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

	/**
	 * Checks the session on every resume, recreating the shared SessionManager if it is null. If
	 * validation throws, a dialog that cannot be cancelled ends the session.
	 */
	@Override
	protected void onResume() {
		Logger.begin();
		super.onResume();
		try {
			if (LoginActivity.sessionManager == null) {
				Logger.debug("LoginActivity.sessionManager re-initialized !!!");
				LoginActivity.sessionManager = new SessionManager(getApplicationContext());
			}
			LoginActivity.sessionManager.validate(getApplicationContext());
		} catch (Exception e) {
			Logger.err(e);
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(R.string.title_session).setIcon(R.drawable.time_up)
					.setMessage(e.getLocalizedMessage()).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The draft is saved before the user is cleared, so checkSavedData
								// can restore it later when the same file number is shown.
								saveData();
								// After that, the user is cleared, automatic image upload is
								// cancelled, automatic billing is flagged as stopped and the
								// session is invalidated, and then this activity finishes.
								AppContext.setUser(null);
								AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());
								
								
								Logger.debug("Disabling Auto Billing On and stopping Auto Image upload");
								AppContext.setIsAutoBillingStopped(true);
								
								Logger.debug("Auto Billing Disabled");
								LoginActivity.sessionManager.invalidate();
								finish();
							} catch (Exception e1) {
								Logger.err(e1);
							}
						}
					}).show();
		}
		
		Logger.end();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		try {
			Logger.debug("onTrimMemory is called>>" + level + ">>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
					+ Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory()
					+ ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * An open drawer is closed first. Otherwise, leaving requires confirmation and goes to
	 * HomeActivity, finishing this activity; the draft is not saved on this path.
	 */
	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
			return;
		}
		new AlertDialog.Builder(NewConnectionActivity.this).setTitle(R.string.title_confirm).setIcon(R.drawable.left)
				.setMessage(R.string.msg_back)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(NewConnectionActivity.this, HomeActivity.class);
						startActivity(intent);
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Starts at most one download per call. A started populateDropdown raises asyncTaskCount
	 * before the file-list check runs, so the file list is fetched only after the recreated activity calls
	 * this again with the counter back at zero.
	 */
	private void checkLov() {
		if (queryCodes.size() > 0) {
			if (asyncTaskCount <= 0) {
				populateDropdown();
			}
		}
		// At this point spZroCdArray is the array from getDropDownZroLocationForNewCon, so the
		// file list is fetched when that list has fewer than two entries.
		if (spZroCdArray == null || spZroCdArray.length < 2) {
			if (asyncTaskCount <= 0)
				populateFileList();
		}
	}

	/**
	 * Called after a file number is placed in etFileNo. It restores the stored draft only when the
	 * draft's file number matches the field text exactly. Otherwise it clears the form and leaves
	 * the stored draft in place.
	 */
	private void checkSavedData() {
		Logger.begin();
		try {
			NewConnFileEntryDetails savedData = getSavedData();
			if (savedData != null) {
				if (etFileNo.getText().toString().equals(savedData.getFileNumber())) {
					populateForm(savedData);
				} else {
					clearForm();
				}
			} else {
				Logger.debug("No Local Data Found !!");
				clearForm();
			}
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}

	/**
	 * Empties every entry field and returns each spinner to index 0. Neither etFileNo nor the ZRO
	 * spinner is touched. Emptying the pincode makes its watcher disable the locality spinners.
	 */
	private void clearForm() {
		Logger.begin();
		try {
			etPincode.setText("");
			etBankAccount.setText("");
			etNameOfBranch.setText("");
			etNameOfBank.setText("");
			etContact.setText("");
			etEmail.setText("");
			etSpouseName.setText("");
			etFirstName.setText("");
			etHouseNo.setText("");
			spProofOfIdentity.setSelection(0);
			etProofOfIdentity.setText("");
			etIfsc.setText("");
			jjrColony.setChecked(false);
			etLastName.setText("");
			spLocality.setSelection(0);
			spSubLocality.setSelection(0);
			etMiddleName.setText("");
			spPropertyOwnership.setSelection(0);
			etPropertyOwnership.setText("");
			spProofOfResidence.setSelection(0);
			etProofOfResidence.setText("");
			etRoadNo.setText("");
			etSubColony.setText("");
			etSubLocality1.setText("");
			etSubLocality2.setText("");
			spTypeOfApplication.setSelection(0);
			etVillage.setText("");
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}

	/**
	 * Used after a submit reply. It re-reads the files of the given ZRO into
	 * newConBookletDetailsList and shows the first file number. Unlike populateFileNo, it neither
	 * opens the form nor restores a draft. With no files or an empty code, it hides the form and
	 * empties the file number.
	 */
	private void forwardFileNo(String zroCd) {
		Logger.begin();
		try {
			Logger.debug("zroCd>>>>>"+zroCd);
			if(UtilityForAll.isEmptyString(zroCd)==false) {
				NewConBookletDetails newConBookletDetails = new NewConBookletDetails();
				newConBookletDetails.setZroCd(zroCd);
				dbTransactionManager = CommonUtil.reopenDb(NewConnectionActivity.this, dbTransactionManager);
				newConBookletDetailsList = dbTransactionManager.fetchNewConFileDetails(newConBookletDetails);
				if (newConBookletDetailsList != null && newConBookletDetailsList.size()>0) {
					etFileNo.setText(""+newConBookletDetailsList.get(0).getFileNo());
				} else {
					if (entryForm.getVisibility() == View.VISIBLE) {
						AnimationUtil.slideUp(this, entryForm);
					}
					etFileNo.setText("");
				}
			} else {
				if (entryForm.getVisibility() == View.VISIBLE) {
					AnimationUtil.slideUp(this, entryForm);
				}
				etFileNo.setText("");
			}
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}

	/**
	 * Reads the single stored draft as JSON from this activity's private preferences. It returns
	 * null when nothing is stored, or when reading fails after the error has been shown.
	 */
	private NewConnFileEntryDetails getSavedData() {
		NewConnFileEntryDetails savedData = null;
		try {

			SharedPreferences savedValues = getPreferences(Context.MODE_PRIVATE);
			savedValues.edit();
			// The key is shared with saveLocally and removeLocalData, and the empty default means
			// no draft is stored.
			String json = savedValues.getString("newConnFileEntryDetails", "");
			if (!UtilityForAll.isEmptyString(json)) {
				savedData = new Gson().fromJson(json, NewConnFileEntryDetails.class);
			}
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		return savedData;
	}

	/**
	 * Second confirmation for reset: on clear, the stored draft is deleted and the activity
	 * restarts, so all fields come back empty or auto-selected.
	 */
	private void gotoClear() {
		Logger.begin();
		try {
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(R.string.title_confirm).setIcon(R.drawable.warning)
					.setMessage(R.string.msg_confirm)
					.setPositiveButton(R.string.btn_clear, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeLocalData();
							refreshActivity();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			CommonUtil.displayError(NewConnectionActivity.this, title, errMsg);
		}
		Logger.end();
	}

	/**
	 * If CommonUtil.checkNetConnection throws, its message is shown and no confirmation appears.
	 * Otherwise, the reload runs only after the user confirms.
	 */
	private void gotoRefreshFiles() {
		try {
			CommonUtil.checkNetConnection(NewConnectionActivity.this);
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(R.string.title_confirm).setIcon(R.drawable.warning)
					.setMessage(R.string.msg_confirm)
					.setPositiveButton(R.string.reload, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							refreshFiles();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}

	}

	/**
	 * Saves the draft first, so it is kept even when validation fails. validate, and then the
	 * network check, may throw; either one shows its message through the catch and stops before
	 * the confirmation.
	 */
	private void gotoSave() {
		try {
			saveData();
			newConnFileEntryDetails.validate();
			CommonUtil.checkNetConnection(NewConnectionActivity.this);
			// The file number replaces each XXX in the confirmation text, and submitForm receives
			// the same object that was just validated.
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(R.string.title_confirm).setIcon(R.drawable.warning)
					.setMessage(getResources().getString(R.string.msg_confirm_new_conn_file_submit).replaceAll("XXX", newConnFileEntryDetails.getFileNumber()))
					.setPositiveButton(R.string.btn_submit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							submitForm(newConnFileEntryDetails);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * LOV call
	 */
	private void populateDropdown() {
		try {
			// The counter is raised after the network check, so it counts only a started task.
			CommonUtil.checkNetConnection(NewConnectionActivity.this);
			asyncTaskCount++;
			// queryCodes is copied into an array when the task is created, so codes added
			// afterwards do not reach this download.
			new GetDropdownAsyncTask(NewConnectionActivity.this, handler, queryCodes.toArray(new String[]{})).execute();
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * Loads localities for a complete pincode. For example, "12345" resets and disables both
	 * locality spinners. "123456" with a two-entry result enables the spinner and selects index 1.
	 * With more entries it opens the picker unless a draft is being restored. With one entry or
	 * none, it marks the pincode field invalid.
	 */
	private void populateDropdownLocality() {
		Logger.begin();
		try {
			Logger.debug("hasSavedData>>"+hasSavedData+">>pin>>>"+pin+">>text>>"+etPincode.getText().toString());
			if(etPincode.getText().toString().trim().length()==6) {
				dbTransactionManager = CommonUtil.reopenDb(NewConnectionActivity.this, dbTransactionManager);
				spLocalityArray = dbTransactionManager.getDropDownLocality(etPincode.getText().toString().trim());
				if (spLocalityArray != null && spLocalityArray.length>1) {
					ArrayAdapter<DropDown> adapter = new ArrayAdapter<DropDown>(this, R.layout.spinner_layout, spLocalityArray);
					spLocality.setAdapter(adapter);
					spLocality.setEnabled(true);
					if (spLocalityArray != null) {
						if (spLocalityArray.length == 2) {
							spLocality.setSelection(1);
						} else if (spLocalityArray.length > 2) {
							// Outside a restore, focus moves to the house number and the locality
							// picker opens, so a choice is asked for at once. The keyboard is
							// hidden in both cases.
							if(hasSavedData==false) {
								etHouseNo.requestFocus();
								spLocality.performClick();
							}
							CommonUtil.hideKeyboard(getApplicationContext(), etPincode);
						}
					}
				} else {
					// A six-character pincode with no more than one locality entry is flagged
					// invalid, and both spinners are reset and disabled.
					etPincode.setError(getResources().getString(R.string.msg_invalid_field));
					spLocality.setEnabled(false);
					spLocality.setSelection(0);
					spSubLocality.setSelection(0);
					spSubLocality.setEnabled(false);
				}
			} else {
				spLocality.setEnabled(false);
				spLocality.setSelection(0);
				spSubLocality.setSelection(0);
				spSubLocality.setEnabled(false);
			}
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}

	/**
	 * An empty id falls back to the locality spinner's display text. A pending savedSubLocality is
	 * applied on every reload until the restore is done.
	 */
	private void populateDropdownSubLocality(String subLocality) {
		Logger.begin();
		try {
			Logger.debug("hasSavedData>>>"+hasSavedData+">>locality>>>"+subLocality+">>>"+spLocality.getSelectedItem().toString());
			if(UtilityForAll.isEmptyString(subLocality)) subLocality=spLocality.getSelectedItem().toString();
			if(UtilityForAll.isEmptyString(subLocality)==false) {
				dbTransactionManager = CommonUtil.reopenDb(NewConnectionActivity.this, dbTransactionManager);
				// The list returned here replaces spSubLocalityArray, which saveData indexes by
				// the spinner's position; the argument is a locality id from the listener or from
				// the draft.
				spSubLocalityArray = dbTransactionManager.getDropDownSubLocality(subLocality);
				ArrayAdapter<DropDown> adapter = new ArrayAdapter<DropDown>(this, R.layout.spinner_layout, spSubLocalityArray);
				spSubLocality.setAdapter(adapter);
				if (spSubLocalityArray != null) {
					if (spSubLocalityArray.length == 2) {
						spSubLocality.setSelection(1);
					} else if (spSubLocalityArray.length > 2) {
						// With several entries and no restore running, the spinner is enabled and
						// opened. During a restore it is left in its current state.
						if(hasSavedData==false) {
							spSubLocality.setEnabled(true);
							spSubLocality.performClick();
						}
					}
				}
				// A pending saved value wins over the auto-selection above, because it is applied
				// last.
				if(!UtilityForAll.isEmptyString(savedSubLocality)) {
					spSubLocality.setSelection(CommonUtil.getSpinnerIndex(spSubLocalityArray, savedSubLocality));
				}
			} else {
				// With neither an id nor display text, the sub-locality is reset and disabled.
				spSubLocality.setSelection(0);
				spSubLocality.setEnabled(false);
			}
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}

	/**
	 * File List
	 */
	private void populateFileList() {
		try {
			// The counter is raised after the network check, so it counts only a started task.
			CommonUtil.checkNetConnection(NewConnectionActivity.this);
			asyncTaskCount++;
			new GetFileDetailsAsyncTask(NewConnectionActivity.this, handler).execute();
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * Runs when a ZRO is chosen. It reads that ZRO's files into newConBookletDetailsList, shows
	 * the first file number, slides the form down if it is hidden, and then restores or clears the
	 * draft. The order matters because checkSavedData compares against etFileNo. With no files, or
	 * an empty code, the form slides up and the file number is emptied.
	 */
	private void populateFileNo(String zroCd) {
		Logger.begin();
		try {
			if(UtilityForAll.isEmptyString(zroCd)==false) {
				NewConBookletDetails newConBookletDetails = new NewConBookletDetails();
				newConBookletDetails.setZroCd(zroCd);
				dbTransactionManager = CommonUtil.reopenDb(NewConnectionActivity.this, dbTransactionManager);
				newConBookletDetailsList = dbTransactionManager.fetchNewConFileDetails(newConBookletDetails);
				if (newConBookletDetailsList != null && newConBookletDetailsList.size()>0) {
					etFileNo.setText(""+newConBookletDetailsList.get(0).getFileNo());
					if(entryForm.getVisibility()!=View.VISIBLE) {
						AnimationUtil.slideDown(this, entryForm);
					}
					Logger.debug("FileNo>>"+newConBookletDetailsList.get(0).getFileNo());
					checkSavedData();
				} else {
					if (entryForm.getVisibility() == View.VISIBLE) {
						AnimationUtil.slideUp(this, entryForm);
					}
					etFileNo.setText("");
				}
			} else {
				if (entryForm.getVisibility() == View.VISIBLE) {
					AnimationUtil.slideUp(this, entryForm);
				}
				etFileNo.setText("");
			}
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}

	private void populateForm(NewConnFileEntryDetails savedData) {
		Logger.begin();
		// Cleared first, so that a null draft or a failure leaves restore mode off; it is turned
		// on only once a draft is present.
		hasSavedData=false;
		try {
			Logger.debug("savedData>>"+savedData);
			savedSubLocality=null;
			if (savedData != null) {
				hasSavedData=true;
				// setText fires the pincode watcher, so populateDropdownLocality runs from it and
				// then again directly below. Both runs see hasSavedData as true and skip moving
				// focus and opening the picker.
				etPincode.setText(savedData.getPinCode());
				populateDropdownLocality();
				populateDropdownSubLocality(savedData.getLocality());
				// Set after the direct sublocality load, so the value is applied by the reload
				// that the locality listener runs after the locality selection further down, and by
				// any reload that follows during the restore.
				savedSubLocality=savedData.getSubLocality();
				etBankAccount.setText(savedData.getBankAcctNo());
				etNameOfBranch.setText(savedData.getBankBranch());
				etNameOfBank.setText(savedData.getBankName());
				etContact.setText(savedData.getContactNo());
				etEmail.setText(savedData.getEmailId());
				etSpouseName.setText(savedData.getFatherOrHusName());
				etFirstName.setText(savedData.getFirstName());
				etHouseNo.setText(savedData.getHouseNo());
				// Spinner positions are found from stored ids with CommonUtil.getSpinnerIndex
				// against the arrays loaded at this moment, so the locality lookup uses the
				// pincode-filtered list built above.
				spProofOfIdentity.setSelection(CommonUtil.getSpinnerIndex(spProofOfIdentityArray, savedData.getIdentityProofDoc()));
				etProofOfIdentity.setText(savedData.getIdentityProofVal());
				etIfsc.setText(savedData.getIfscCode());
				jjrColony.setChecked("Y".equals(savedData.getJjrColony()) ? true : false);
				etLastName.setText(savedData.getLastName());
				spLocality.setSelection(CommonUtil.getSpinnerIndex(spLocalityArray, savedData.getLocality()));
				spSubLocality.setSelection(CommonUtil.getSpinnerIndex(spSubLocalityArray, savedData.getSubLocality()));
				etMiddleName.setText(savedData.getMiddleName());
				spPropertyOwnership.setSelection(CommonUtil.getSpinnerIndex(spPropertyOwnershipArray, savedData.getPropOwnershipDoc()));
				etPropertyOwnership.setText(savedData.getPropOwnershipDocVal());
				spProofOfResidence.setSelection(CommonUtil.getSpinnerIndex(spProofOfResidenceArray, savedData.getResidenceProofDoc()));
				etProofOfResidence.setText(savedData.getResidenceProofVal());
				etRoadNo.setText(savedData.getRoadNo());
				etSubColony.setText(savedData.getSubColony());
				etSubLocality1.setText(savedData.getSubLocality1());
				etSubLocality2.setText(savedData.getSubLocality2());
				spTypeOfApplication.setSelection(CommonUtil.getSpinnerIndex(spTypeOfApplicationArray, savedData.getTypeOfApplication()));
				etVillage.setText(savedData.getVillage());
			}
			// hasSavedData stays true for 2000 ms, so listener-driven reloads that follow the
			// restore do not move focus or pop open spinners. It is then cleared, with
			// savedSubLocality.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hasSavedData=false;
					savedSubLocality=null;
				}
			}, 2000);
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			// On failure, restore mode ends at once, since the delayed reset may not have been
			// posted.
			hasSavedData=false;
		}
		Logger.end();
	}

	/**
	 * Starts a fresh instance of this activity and finishes this one. This is how new downloads, a
	 * cleared draft or the next file reach the screen, because onCreate reads everything again.
	 */
	private void refreshActivity() {
		try {
			final Intent intent = new Intent(NewConnectionActivity.this, NewConnectionActivity.class);
			startActivity(intent);
			this.finish();
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * All stored file details are deleted before the fetch starts. populateFileList raises the
	 * counter, and a successful reply restarts the activity with the new list.
	 */
	private void refreshFiles() {
		try {
			dbTransactionManager=CommonUtil.reopenDb(getApplicationContext(),dbTransactionManager);
			dbTransactionManager.deleteNewConFileDetails(null);
			populateFileList();
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * Deletes the stored draft. commit writes synchronously, so a restart that follows does not
	 * read the old value.
	 */
	private void removeLocalData() {
		Logger.begin();
		try {
			SharedPreferences savedValues = getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = savedValues.edit();
			editor.remove("newConnFileEntryDetails");
			editor.commit();
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}

	/**
	 * Builds a new entry from every field and spinner, trims it and stores it as the draft. The
	 * built object stays in newConnFileEntryDetails, where gotoSave validates and submits it. If a
	 * spinner array other than the sub-locality one is null, the resulting exception shows an
	 * error and nothing is stored.
	 */
	private void saveData() {
		Logger.begin();
		try {
			newConnFileEntryDetails = new NewConnFileEntryDetails();
			newConnFileEntryDetails.setBankAcctNo(etBankAccount.getText().toString());
			newConnFileEntryDetails.setBankBranch(etNameOfBranch.getText().toString());
			newConnFileEntryDetails.setBankName(etNameOfBank.getText().toString());
			newConnFileEntryDetails.setContactNo(etContact.getText().toString());
			newConnFileEntryDetails.setEmailId(etEmail.getText().toString());
			newConnFileEntryDetails.setFatherOrHusName(etSpouseName.getText().toString());
			newConnFileEntryDetails.setFileNumber(etFileNo.getText().toString());
			newConnFileEntryDetails.setFirstName(etFirstName.getText().toString());
			newConnFileEntryDetails.setGenSrc("smartBilling P.8");
			newConnFileEntryDetails.setHouseNo(etHouseNo.getText().toString());
			newConnFileEntryDetails.setIdentityProofDoc((spProofOfIdentityArray[spProofOfIdentity.getSelectedItemPosition()]).getId());
			newConnFileEntryDetails.setIdentityProofVal(etProofOfIdentity.getText().toString());
			newConnFileEntryDetails.setIfscCode(etIfsc.getText().toString());
			newConnFileEntryDetails.setJjrColony(jjrColony.isChecked() ? "Y" : "N");
			newConnFileEntryDetails.setLastName(etLastName.getText().toString());
			newConnFileEntryDetails.setLocality((spLocalityArray[spLocality.getSelectedItemPosition()]).getId());
			newConnFileEntryDetails.setMiddleName(etMiddleName.getText().toString());
			newConnFileEntryDetails.setPinCode(etPincode.getText().toString());
			newConnFileEntryDetails.setPropOwnershipDoc((spPropertyOwnershipArray[spPropertyOwnership.getSelectedItemPosition()]).getId());
			newConnFileEntryDetails.setPropOwnershipDocVal(etPropertyOwnership.getText().toString());
			newConnFileEntryDetails.setResidenceProofDoc((spProofOfResidenceArray[spProofOfResidence.getSelectedItemPosition()]).getId());
			newConnFileEntryDetails.setResidenceProofVal(etProofOfResidence.getText().toString());
			newConnFileEntryDetails.setRoadNo(etRoadNo.getText().toString());
			newConnFileEntryDetails.setSubColony(etSubColony.getText().toString());
			// Only the sub-locality array is null-checked, because it is set only after a locality
			// has been loaded; a null array stores an empty id.
			newConnFileEntryDetails.setSubLocality(spSubLocalityArray!=null?(spSubLocalityArray[spSubLocality.getSelectedItemPosition()]).getId():"");
			newConnFileEntryDetails.setSubLocality1(etSubLocality1.getText().toString());
			newConnFileEntryDetails.setSubLocality2(etSubLocality2.getText().toString());
			newConnFileEntryDetails.setTypeOfApplication((spTypeOfApplicationArray[spTypeOfApplication.getSelectedItemPosition()]).getId());
			newConnFileEntryDetails.setVillage(etVillage.getText().toString());
			// The ZRO comes from the spinner, not from the booklet list, so it is the location
			// shown when Save is pressed.
			newConnFileEntryDetails.setZroLocation((spZroCdArray[spZroCd.getSelectedItemPosition()]).getId());
			Logger.debug("newConnFileEntryDetails>>"+newConnFileEntryDetails);
			// trim is applied before the draft is written, so the stored JSON reflects its result.
			newConnFileEntryDetails.trim();
			saveLocally(newConnFileEntryDetails);
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}

	/**
	 * Writes the entry as JSON under one key, so a later save replaces the earlier draft whatever
	 * its file number. Without a file number nothing is written and no toast is shown.
	 */
	private void saveLocally(NewConnFileEntryDetails newConnFileEntryDetails) {
		Logger.begin();
		if (newConnFileEntryDetails != null) {
			try {
				if(!UtilityForAll.isEmptyString(newConnFileEntryDetails.getFileNumber())) {
					SharedPreferences savedValues = getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = savedValues.edit();
					editor.putString("newConnFileEntryDetails", new Gson().toJson(newConnFileEntryDetails));
					editor.commit();
					CommonUtil.showToast(NewConnectionActivity.this, getResources().getString(R.string.msg_save_success));
				}
			} catch (Exception e) {
				Logger.err(e);
				String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
				String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
						+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
				new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
						.setIcon(R.drawable.error).setMessage(errMsg)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}
		Logger.end();
	}

	/**
	 * Builds the drawer toggle, turns on its indicator and registers it as the drawer listener.
	 * onPostCreate syncs its state, and onOptionsItemSelected passes menu items to it.
	 */
	private void setupDrawer() {
		Logger.begin();
		try {
			(mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

				/** Called when a drawer has settled in a completely closed state. */
				@Override
				public void onDrawerClosed(View view) {
					super.onDrawerClosed(view);
					// The options menu is rebuilt whenever the drawer settles closed, and likewise
					// when it settles open.
					invalidateOptionsMenu();
				}

				/** Called when a drawer has settled in a completely open state. */
				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					invalidateOptionsMenu();
				}
			}).setDrawerIndicatorEnabled(true);
			mDrawerLayout.setDrawerListener(mDrawerToggle);
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}

	/**
	 * Shows stored files in a scrollable table dialog. With null, all files are listed, along with
	 * a Used button that reopens this dialog with "Y". With "Y", only the used list is shown, with
	 * used-flag and used-on columns added. An empty result shows a no-records error instead of a
	 * table.
	 */
	private void showFiles(final String usedFlag) {
		Logger.begin();
		try {
			List<NewConBookletDetails> newConBookletDetailsList = null;
			if ("Y".equals(usedFlag)) {
				dbTransactionManager=CommonUtil.reopenDb(NewConnectionActivity.this, dbTransactionManager);
				newConBookletDetailsList = dbTransactionManager.fetchNewConFileDetails(new NewConBookletDetails(null, null, "Y",null,null));
			} else {
				dbTransactionManager=CommonUtil.reopenDb(NewConnectionActivity.this, dbTransactionManager);
				newConBookletDetailsList = dbTransactionManager.fetchNewConFileDetails(null);
				// Only the all-files view replaces the field. The submit handler refetches the
				// selected ZRO's files before marking the first as used.
				this.newConBookletDetailsList = newConBookletDetailsList;
			}
			if (newConBookletDetailsList != null && newConBookletDetailsList.size()>0) {
				// The header row is inserted at index 0 and each data row at its running count, so
				// rows keep the list order.
				TableLayout table = new TableLayout(this);
				TableRow tableRow = new TableRow(this);
				TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				params.column = 4;
				TextView textView = new TextView(this);
				textView.setGravity(Gravity.CENTER);
				textView.setText(getResources().getString(R.string.txt_slno));
				TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
				cellParams.column = 0;
				textView.setLayoutParams(cellParams);
				textView.setPadding(5, 1, 5, 1);
				textView.setTextColor(Color.BLUE);
				tableRow.addView(textView, params);
				textView = new TextView(this);
				textView.setGravity(Gravity.LEFT);
				textView.setText(getResources().getString(R.string.txt_file_no));
				cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
				cellParams.column = 1;
				textView.setLayoutParams(cellParams);
				textView.setPadding(5, 1, 5, 1);
				textView.setTextColor(Color.BLUE);
				tableRow.addView(textView, params);
				if ("Y".equals(usedFlag)) {
					textView = new TextView(this);
					textView.setGravity(Gravity.CENTER);
					textView.setText(getResources().getString(R.string.txt_used_flag));
					cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
					cellParams.column = 1;
					textView.setLayoutParams(cellParams);
					textView.setPadding(5, 1, 5, 1);
					textView.setTextColor(Color.BLUE);
					tableRow.addView(textView, params);
					textView = new TextView(this);
					textView.setGravity(Gravity.LEFT);
					textView.setText(getResources().getString(R.string.txt_used_on));
					cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
					cellParams.column = 1;
					textView.setLayoutParams(cellParams);
					textView.setPadding(5, 1, 5, 1);
					textView.setTextColor(Color.BLUE);
					tableRow.addView(textView, params);
				}
				textView = new TextView(this);
				textView.setGravity(Gravity.LEFT);
				textView.setText(getResources().getString(R.string.txt_zro_loc));
				cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
				cellParams.column = 2;
				textView.setLayoutParams(cellParams);
				textView.setPadding(5, 1, 5, 1);
				textView.setTextColor(Color.BLUE);
				tableRow.addView(textView, params);
				tableRow.setBackground(getResources().getDrawable(R.drawable.table_header));
				table.addView(tableRow, 0);
				for (int index = 0, rowCount = 0; index < newConBookletDetailsList.size(); index++) {
					tableRow = new TableRow(this);
					rowCount++;
					// The first data row has count 1 and takes the odd background, the second
					// takes the even one, and so on.
					if (rowCount % 2 == 0) {
						tableRow.setBackground(getResources().getDrawable(R.drawable.table_even));
					} else {
						tableRow.setBackground(getResources().getDrawable(R.drawable.table_odd));
					}
					textView = new TextView(this);
					textView.setGravity(Gravity.CENTER);
					// The serial number is the list position plus one, so the first file shows as
					// 1.
					textView.setText((index + 1) + "");
					textView.setPadding(5, 1, 15, 1);
					textView.setTextColor(Color.BLACK);
					tableRow.addView(textView, params);
					textView = new TextView(this);
					textView.setGravity(Gravity.LEFT);
					textView.setText(newConBookletDetailsList.get(index).getFileNo() + "");
					textView.setPadding(5, 1, 15, 1);
					textView.setTextColor(Color.BLACK);
					tableRow.addView(textView, params);
					if ("Y".equals(usedFlag)) {
						textView = new TextView(this);
						textView.setGravity(Gravity.CENTER);
						textView.setText(newConBookletDetailsList.get(index).getUsedFlag());
						textView.setPadding(5, 1, 15, 1);
						textView.setTextColor(Color.BLACK);
						tableRow.addView(textView, params);
						textView = new TextView(this);
						textView.setGravity(Gravity.LEFT);
						textView.setText(newConBookletDetailsList.get(index).getUsedOn());
						textView.setPadding(5, 1, 15, 1);
						textView.setTextColor(Color.BLACK);
						tableRow.addView(textView, params);
					}
					textView = new TextView(this);
					textView.setGravity(Gravity.LEFT);
					// The ZRO column shows the description of the matching spZroCdArray entry,
					// found with CommonUtil.getSpinnerIndex, followed by the code in brackets.
					textView.setText(spZroCdArray[CommonUtil.getSpinnerIndex(spZroCdArray,newConBookletDetailsList.get(index).getZroCd())].getDesc()+"("+newConBookletDetailsList.get(index).getZroCd()+")");
					textView.setPadding(5, 1, 15, 1);
					textView.setTextColor(Color.BLACK);
					tableRow.addView(textView, params);
					table.addView(tableRow, rowCount);
				}
				ScrollView scrollView = new ScrollView(this);
				LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT);
				scrollView.setLayoutParams(layoutParams);
				scrollView.addView(table);
				TextView title = new TextView(this);
				if (!"Y".equals(usedFlag)) {
					title.setText(getResources().getString(R.string.txt_file_details));
					title.setBackground(getResources().getDrawable(R.drawable.alert_header));
					new AlertDialog.Builder(NewConnectionActivity.this).setView(scrollView).setCustomTitle(title)
							.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setPositiveButton(R.string.btn_used, new DialogInterface.OnClickListener() {
								// The Used button closes this dialog and opens the used-files view
								// in its place.
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									showFiles("Y");
								}
							}).show();
				} else {
					title.setText(getResources().getString(R.string.txt_file_details_used));
					title.setBackground(getResources().getDrawable(R.drawable.alert_header));
					new AlertDialog.Builder(NewConnectionActivity.this).setView(scrollView).setCustomTitle(title)
							.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			} else {
				CommonUtil.displayError(this, getResources().getString(R.string.title_error), getResources().getString(R.string.msg_no_records));
			}
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}

	/**
	 * Raises the counter and starts the submit task with handler. The network was already checked
	 * in gotoSave before the confirmation, not here.
	 */
	private void submitForm(NewConnFileEntryDetails newConnFileEntryDetails) {
		try {
			asyncTaskCount++;
			new NewConnectionAsyncTask(NewConnectionActivity.this, handler, newConnFileEntryDetails).execute();
		} catch (Exception e) {
			Logger.err(e);
			String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			String title = getResources().getString(R.string.title_error) + " [13.0"+ e.getStackTrace()[0].getLineNumber()
					+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(NewConnectionActivity.this).setTitle(title)
					.setIcon(R.drawable.error).setMessage(errMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * Receives the async task replies. Case 1 retries the file-detail fetch on failure, case 2
	 * balances populateDropdown's count, and case 3 completes a submit by marking the file used or
	 * offering to do so.
	 */
	Handler	handler	= new Handler() {

						@SuppressWarnings({ "deprecation", "unused" })
						@Override
						public void handleMessage(Message msg) {
							Response res = (Response) msg.obj;
							String message = res.getMessage();
							retVal = res.getCode();
							Logger.debug(retVal + ">>Message>>" + message);
							switch (msg.what) {
								case 1:
									// On success the counter drops, and the activity restarts when
									// no task is left. A failure leaves the counter unchanged,
									// because the retry continues under the count already
									// outstanding.
									if (retVal == 1) {
										asyncTaskCount--;
										Logger.debug("asyncTaskCount>>" + asyncTaskCount);
										if (asyncTaskCount <= 0) {
											refreshActivity();
										}
									} else {
										// Trace: at retryCount 0 and then 1, each failure starts
										// another fetch and adds one; at 2, the error is shown and
										// OK leaves for HomeActivity.
										if (retryCount > 1) {
											// A reply without message text shows the no-records
											// and no-file texts joined by a line break.
											if (message == null)
												message = getResources().getString(R.string.msg_no_records) + "\n" + getResources().getString(R.string.msg_no_new_conn_file);
											new AlertDialog.Builder(NewConnectionActivity.this)
													   .setTitle(getResources().getString(R.string.title_error))
													   .setIcon(R.drawable.error).setMessage(message)
													   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															Intent intent = new Intent(NewConnectionActivity.this, HomeActivity.class);
															startActivity(intent);
															finish();
														}
													}).show();
										} else {
											retryCount++;
											new GetFileDetailsAsyncTask(NewConnectionActivity.this, handler).execute();
										}
									}
									break;
								case 2:
									// Like what 1 and 3, this balances the counter that
									// populateDropdown raised, then restarts once it is zero.
									asyncTaskCount--;
									Logger.debug("asyncTaskCount>>" + asyncTaskCount);
									if (asyncTaskCount <= 0) {
										refreshActivity();
									}
									break;
								case 3:
									asyncTaskCount--;
									Logger.debug("asyncTaskCount>>" + asyncTaskCount);
									if (asyncTaskCount <= 0) {
										try {
											// forwardFileNo runs first and reloads
											// newConBookletDetailsList for the ZRO selected now.
											// get(0) below is therefore the first file of that
											// fresh list, and etFileNo shows its number.
											forwardFileNo(spZroCdArray[spZroCd.getSelectedItemPosition()].getId());
											if (retVal == 1) {
												// On success, Save is replaced by Next, the first
												// file is marked used with the current time, and the
												// stored draft is deleted before the success dialog
												// appears.
												btnSave.setVisibility(View.GONE);
												btnNext.setVisibility(View.VISIBLE);
												NewConBookletDetails newConBookletDetails = newConBookletDetailsList.get(0);
												newConBookletDetails.setUsedFlag("Y");
												newConBookletDetails.setUsedOn(UtilityForAll.getCurrentDttm());
												dbTransactionManager=CommonUtil.reopenDb(NewConnectionActivity.this,dbTransactionManager);
												long rowsAffected = dbTransactionManager.updateNewConFileDetails(newConBookletDetails);
												Logger.debug("rowsAffected>>>>"+rowsAffected);
												removeLocalData();
												new AlertDialog.Builder(NewConnectionActivity.this)
														.setTitle(getResources().getString(R.string.title_success))
														.setIcon(R.drawable.success).setMessage(getResources().getString(R.string.msg_submit_success))
														.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
															}
														}).show();
											} else {
												// The already-used text comes from configuration,
												// with a fixed English fallback, and the server
												// message is matched against it with contains.
												String fileUsedMsg = AppConfig.getConfig("NEW_CON_FILE_ALREADY_USED_MSG");
												if(UtilityForAll.isEmptyString(fileUsedMsg))fileUsedMsg="File No already exists in the system";
												Logger.debug("Server Msg>>>"+message+">>fileUsedMsg>>"+fileUsedMsg);
												if (message!=null&&message.contains(fileUsedMsg)) {
													usedBy="";
													usedOn="";
													try {
														// Parses the user and date out of the message; 9 and
														// 10 are the lengths of "User ID :" and "and Date
														// :". For example, "... User ID : U7 and Date : T9"
														// gives usedBy " U7 " and usedOn " T9". A parse
														// failure is ignored, which leaves both empty.
														if(message.contains("User ID :")&&message.contains("and Date :"))usedBy=message.substring(message.indexOf("User ID :")+9, message.indexOf("and Date :"));
														if(message.contains("and Date :"))usedOn=message.substring(message.indexOf("and Date :")+10);
													} catch (Exception e) {
													}
													// The question text is appended. Yes marks the file
													// used locally, with usedOn and usedBy trimmed and
													// joined by a slash, giving "T9/U7" for the example
													// above.
													message+="\n"+getResources().getString(R.string.msg_no_new_conn_file_inc);
													new AlertDialog.Builder(NewConnectionActivity.this)
															.setTitle(getResources().getString(R.string.title_error))
															.setIcon(R.drawable.error).setMessage(message)
															.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	try {
																		NewConBookletDetails newConBookletDetails = newConBookletDetailsList.get(0);
																		newConBookletDetails.setUsedFlag("Y");
																		newConBookletDetails.setUsedOn(usedOn.trim()+"/"+usedBy.trim());
																		dbTransactionManager=CommonUtil.reopenDb(NewConnectionActivity.this,dbTransactionManager);
																		long rowsAffected = dbTransactionManager.updateNewConFileDetails(newConBookletDetails);
																		Logger.debug("rowsAffected>>>>"+rowsAffected);
																		// The file number is refreshed for the ZRO only when
																		// a row was updated; any failure is only logged.
																		if(rowsAffected>0) {
																			forwardFileNo(newConBookletDetails.getZroCd());
																		}
																	} catch (Exception e) {
																		Logger.err(e);
																	}
																}
															}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																	// No leaves the file unmarked and offers Next in
																	// place of Save.
																	btnSave.setVisibility(View.GONE);
																	btnNext.setVisibility(View.VISIBLE);
																}
															}).show();
												} else {
													// Any other failure shows the server message as it
													// is, and Save stays visible.
													new AlertDialog.Builder(NewConnectionActivity.this)
															.setTitle(getResources().getString(R.string.title_error))
															.setIcon(R.drawable.error).setMessage(message)
															.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																}
															}).show();
												}
											}

										} catch (Resources.NotFoundException e) {
											// Only a missing resource is caught here, and its
											// error is shown through CommonUtil.displayError.
											Logger.err(e);
											String errMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception)
													: e.getLocalizedMessage();
											String title = getResources().getString(R.string.title_error) + " [13.0" + e.getStackTrace()[0].getLineNumber()
													+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<"
													+ e.getStackTrace()[3].getLineNumber() + "]";
											CommonUtil.displayError(NewConnectionActivity.this, title, errMsg);
										}
									}
									break;
							}
						}
					};

}
