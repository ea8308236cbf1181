/*
 * Collects one consumer's meter reading from the form, checks it and, once accepted, saves it and
 * starts bill generation. onCreate finds the consumer for the KNO in the passed list, fills the
 * two spinners from database dropdowns and wires the buttons. The save button runs gotoSave, which
 * builds a BillingDetails from the inputs and validates it. saveAndGenerate runs either directly
 * or after the hi-low confirmation; it writes the reading and starts BillGenAsyncTask with
 * handler, and on success handler opens BillDetailsActivity and closes this screen.
 * consumerDetails and billingDetails carry state between these steps, so gotoSave must run before
 * saveAndGenerate.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.async.BillGenAsyncTask;
import com.tcs.djb.mr.db.AppDataBase;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.db.entities.MtrDtlEntity;
import com.tcs.djb.mr.exception.BusinessValidationException;
import com.tcs.djb.mr.fragment.FragmentDatePicker;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.ConsumerDetails;
import com.tcs.djb.mr.model.DropDown;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.SearchDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.LocationTracker;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;
import com.tcs.djb.mr.validator.MeterReadValidator;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Meter reading entry for one consumer: validates and saves the reading, then generates the bill.
 */
public class BillGenActivity extends AppCompatActivity {
	/**
	 * Opened in onCreate, passed through CommonUtil.reopenDb before each save step, and closed in
	 * onDestroy.
	 */
	private DbTransactionManager dbTransactionManager;
	/**
	 * kno and billRound come from the intent; together they also form the photo file name, kno +
	 * billRound + ".bmp".
	 */
	private String kno, billRound, errorTitle;
	/**
	 * The list passed in by the previous screen; it is used to find the consumer and is passed on
	 * unchanged to BillDetailsActivity.
	 */
	private List<ConsumerDetails> consumerDetailsList;
	private SearchDetails searchDetails;
	/**
	 * The entry of consumerDetailsList whose KNO equals kno. If several match, the last one wins;
	 * if none match, it stays null and the consumer text in onCreate fails.
	 */
	private ConsumerDetails consumerDetails;
	/**
	 * Rebuilt by every gotoSave, and read later by saveAndGenerate and the handler's task.
	 */
	private BillingDetails billingDetails;
	/**
	 * Spinner positions index straight into these arrays, so each adapter must show exactly the
	 * array it was built from.
	 */
	private DropDown[] connStatusArray, mtrRdRemArray;
	private Spinner spConnStatus, spMtrRdRem;
	private EditText etMtrRdDt, etMtrRd, etAvgCon, etNoOfFlr, etMtrMake, etMtrNo, etRtSeq;
	private ImageView imageView;
	/**
	 * The same path for every save of this KNO and round; it is set on the billing details even
	 * when no photo was taken.
	 */
	private File fileImage;
	private ProgressDialog progressDialog;

	/**
	 * what 3 is the bill generation result; on success the bill is shown.
	 */
	private Handler handler = new Handler() {
		// msg.obj must be a Response, or the cast throws. Any other what value, or a code other
		// than RET_SUCCESS, only logs and leaves the form open for another try.
		public void handleMessage(Message msg) {
			Response response = (Response) msg.obj;
			Logger.debug(response.getCode() + ">>Message>>" + response.getMessage());
			if (msg.what == 3 && response.getCode() == BillGenAsyncTask.RET_SUCCESS) {
				Intent intent = new Intent(BillGenActivity.this, BillDetailsActivity.class);
				intent.putExtra("KNO", kno);
				intent.putExtra("BILL_ROUND", billRound);
				intent.putExtra("CONSUMER_DETAILS_LIST", (Serializable) consumerDetailsList);
				intent.putExtra("SEARCH_DETAILS", searchDetails);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * Joins the ids of a dropdown (slot 0 is "Select") with commas.
	 */
	private static String joinIds(DropDown[] dropDowns, boolean byDesc) {
		// For the ids "", "01", "", "02", empty values are skipped and the result is "01,02". A
		// comma is added only once sb already holds text, so the result has no leading or trailing
		// comma, and it is "" when every value is empty.
		StringBuilder sb = new StringBuilder();
		for (DropDown dropDown : dropDowns) {
			String value = byDesc ? dropDown.getDesc() : dropDown.getId();
			if (!UtilityForAll.isEmptyString(value))
				sb.append(sb.length() > 0 ? "," : "").append(value);
		}
		return sb.toString();
	}

	/**
	 * Trimmed, so a field holding only spaces counts as empty.
	 */
	private static String text(EditText editText) {
		return editText.getText().toString().trim();
	}

	/**
	 * Builds the reading from the inputs, validates it and, after a confirmation on a hi-low
	 * warning, saves it and generates the bill.
	 */
	private void gotoSave() {
		Logger.begin();
		try {
			dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
			billingDetails = new BillingDetails();
			billingDetails.setKno(kno);
			billingDetails.setBillRnd(billRound);
			// Position 0 maps to the array's first entry, so an untouched spinner sends that
			// entry's id.
			billingDetails.setConsumerStatus(connStatusArray[spConnStatus.getSelectedItemPosition()].getId());
			billingDetails.setMtrRdRem(mtrRdRemArray[spMtrRdRem.getSelectedItemPosition()].getId());
			billingDetails.setMtrRdDt(text(etMtrRdDt));
			billingDetails.setMtrRd(text(etMtrRd));
			billingDetails.setAvgCon(text(etAvgCon));
			billingDetails.setNoOfFlr(text(etNoOfFlr));
			billingDetails.setRtSeq(text(etRtSeq));
			// Make and number are set only when a make was typed; saveAndGenerate reads
			// getMeterModel to decide whether to update the meter details.
			if (!UtilityForAll.isEmptyString(text(etMtrMake))) {
				billingDetails.setMeterModel(text(etMtrMake));
				billingDetails.setMeterNumber(text(etMtrNo));
			}
			billingDetails.setSaTypeCd(consumerDetails.getSAType());
			// The coordinates are the ones LocationTracker holds at the moment of saving.
			billingDetails.setLat(LocationTracker.lat);
			billingDetails.setLon(LocationTracker.lon);
			billingDetails.setFile(fileImage);
			billingDetails.setStatus("SAVED");
			billingDetails.setImageReadyToSync("N");
			billingDetails.setImgReadType("NORMAL");
			billingDetails.setMode("Single");
			billingDetails.setMeterReadTypeLookUp(dbTransactionManager.getMeterReadTypeLookUp());
			// The reading-remark codes are joined by id, while the open bill rounds below are
			// joined by description.
			billingDetails.setMeterReadTypeCodeList(joinIds(mtrRdRemArray, false));
			billingDetails.setOpenBillRoundList(joinIds(dbTransactionManager.getOpenBillRound(), true));

			// The hi-low setting and the typed route sequence go onto the consumer before
			// validation because the validators read them from consumerDetails.
			consumerDetails.setHiLowConfig(AppConfig.getConfig("HI_LOW_CHECK"));
			consumerDetails.setRtSeqNo(text(etRtSeq));
			// The checks run in this order: consumer status, field validation, then the hi-low
			// message. Any exception lands in showError and nothing is saved.
			if (!MeterReadValidator.isUpdateAllowed(consumerDetails, billingDetails)) {
				throw new BusinessValidationException(MeterReadValidator.NON_UPDATABLE_CONS_PRE_BILL_STAT_IDS_VALIDATION_MESSAGE);
			}
			billingDetails.validate(this, consumerDetails);
			String hiLowMsg = billingDetails.validateHiLow(consumerDetails, billingDetails, this);
			// An empty hi-low message saves at once. A non-empty one asks first: only Yes saves,
			// and No leaves the form for correction.
			if (UtilityForAll.isEmptyString(hiLowMsg)) {
				saveAndGenerate();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.title_confirm)
						.setIcon(R.drawable.warning)
						.setMessage(hiLowMsg)
						.setPositiveButton(R.string.yes, (dialog, which) -> saveAndGenerate())
						.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss()).show();
			}
		} catch (Exception e) {
			Logger.err(e);
			showError(e);
		}
		Logger.end();
	}

	/**
	 * Stores route sequence and meter make/number on the consumer, saves the reading as SAVED and
	 * starts bill generation.
	 */
	private void saveAndGenerate() {
		Logger.begin();
		try {
			dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
			// The route sequence is written before the reading whether or not it changed.
			dbTransactionManager.updateRouteSeq(consumerDetails);
			if (billingDetails.getMeterModel() != null) {
				consumerDetails.setMtrMake(billingDetails.getMeterModel());
				consumerDetails.setMtrNo(billingDetails.getMeterNumber());
				dbTransactionManager.updateMtrMakeModel(consumerDetails);
				final MtrDtlEntity entity = new MtrDtlEntity();
				entity.setKno(kno);
				entity.setMtrModel(billingDetails.getMeterModel());
				entity.setMtrNumber(billingDetails.getMeterNumber());
				final AppDataBase appDataBase = AppDataBase.getInstance(getApplicationContext());
				// Room refuses the main thread.
				ExecutorService executor = Executors.newSingleThreadExecutor();
				// The row is inserted when the KNO has none and updated otherwise. The task is not
				// awaited, so the billing insert below can run before it ends.
				executor.execute(() -> {
					if (appDataBase.mtrDtlDao().getMtrDtl(kno) == null)
						appDataBase.mtrDtlDao().insertMtrDtl(entity);
					else
						appDataBase.mtrDtlDao().updateMtrDtl(entity);
				});
				// shutdown lets the queued task finish, then frees the thread.
				executor.shutdown();
			}
			// The reading is stored with status SAVED before the bill is generated, so it is kept
			// even if generation fails.
			dbTransactionManager.insertIntoBillingDetail(billingDetails);

			// The dialog cannot be cancelled, so the reader cannot dismiss it while the task runs.
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			new BillGenAsyncTask(this, dbTransactionManager, handler, progressDialog, billingDetails).execute();
		} catch (Exception e) {
			Logger.err(e);
			showError(e);
		}
		Logger.end();
	}

	private void showError(Exception e) {
		// Falls back to the generic text when the exception carries no message.
		String msg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
		errorTitle = getResources().getString(R.string.title_error) + " [5.3." + e.getStackTrace()[0].getLineNumber() + "]";
		new AlertDialog.Builder(this)
				.setTitle(errorTitle)
				.setIcon(R.drawable.error).setMessage(msg)
				.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
	}

	/**
	 * The meter photo goes to the file BillDetailsActivity and the image upload read.
	 */
	private void takePhoto() {
		try {
			// The image directory may not exist yet.
			fileImage.getParentFile().mkdirs();
			Intent cameraIntent = new Intent(getApplicationContext(), CamActivity.class);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage));
			cameraIntent.putExtra("outputFormat", "BMP");
			cameraIntent.putExtra("crop", "true");
			cameraIntent.putExtra("scale", true);
			cameraIntent.putExtra("aspectX", 128);
			cameraIntent.putExtra("aspectY", 128);
			cameraIntent.putExtra("compression", 90);
			// Request code 2 is what onActivityResult matches.
			startActivityForResult(cameraIntent, 2);
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("requestCode>>" + requestCode + ">>resultCode>>" + resultCode);
		if (2 == requestCode && RESULT_OK == resultCode) {
			// Clearing first makes the ImageView reload, because the URI is identical on every
			// retake.
			imageView.setImageURI(null);
			imageView.setImageURI(Uri.fromFile(fileImage));
		}
	}

	@Override
	public void onBackPressed() {
		// Yes returns to ConsumerSearchActivity with the original search details and closes this
		// screen; No stays on the form.
		new AlertDialog.Builder(this).setTitle(R.string.title_confirm).setIcon(R.drawable.left).setMessage(R.string.msg_back)
				.setPositiveButton(R.string.yes, (dialog, which) -> {
					Intent intent = new Intent(BillGenActivity.this, ConsumerSearchActivity.class);
					intent.putExtra("SEARCH_DETAILS", searchDetails);
					startActivity(intent);
					finish();
				}).setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss()).show();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		Logger.begin();
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_bill_gen);
			dbTransactionManager = new DbTransactionManager(getApplicationContext());
			dbTransactionManager.open();
			AppConfig.populate(getApplicationContext(), dbTransactionManager);
			getSupportActionBar().setTitle(getResources().getString(R.string.header_bill_gen));
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));

			kno = getIntent().getStringExtra("KNO");
			billRound = getIntent().getStringExtra("BILL_ROUND");
			consumerDetailsList = (List<ConsumerDetails>) getIntent().getSerializableExtra("CONSUMER_DETAILS_LIST");
			searchDetails = (SearchDetails) getIntent().getSerializableExtra("SEARCH_DETAILS");
			// Picks the consumer for kno; this assumes the list and kno were both passed in.
			for (ConsumerDetails details : consumerDetailsList) {
				if (kno.equals(details.getKno()))
					consumerDetails = details;
			}
			((TextView) findViewById(R.id.bill_gen_tv_consumer)).setText(
					getResources().getString(R.string.txt_kno) + " : " + kno + "\n"
					+ getResources().getString(R.string.txt_name) + " : " + consumerDetails.getName() + "\n"
					+ getResources().getString(R.string.txt_address) + " : " + consumerDetails.getAddress() + "\n"
					+ getResources().getString(R.string.txt_prev_read) + " : " + consumerDetails.getPrevMtrRd()
					+ " (" + consumerDetails.getPrevMtrRdStat() + ") " + consumerDetails.getPrevMtrRdDt());
			dbTransactionManager.saveCurrentConsumerDetails(consumerDetails);

			spConnStatus = (Spinner) findViewById(R.id.bill_gen_sp_conn_status);
			connStatusArray = dbTransactionManager.getDropDown("DROP_DOWN_CONNECTION_STATUS_BILLING_DETAILS");
			spConnStatus.setAdapter(new ArrayAdapter<DropDown>(this, R.layout.spinner_layout, connStatusArray));
			spMtrRdRem = (Spinner) findViewById(R.id.bill_gen_sp_mtr_rd_rem);
			mtrRdRemArray = dbTransactionManager.getDropDown("DROP_DOWN_METER_STATUS_BILLING_DETAILS");
			spMtrRdRem.setAdapter(new ArrayAdapter<DropDown>(this, R.layout.spinner_layout, mtrRdRemArray));

			etMtrRdDt = (EditText) findViewById(R.id.bill_gen_et_mtr_rd_dt);
			etMtrRdDt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The picker writes the date into etMtrRdDt as dd/MM/yyyy and opens on today.
					new FragmentDatePicker(etMtrRdDt, "dd/MM/yyyy", System.currentTimeMillis())
							.show(getSupportFragmentManager(), "datePicker");
				}
			});
			etMtrRd = (EditText) findViewById(R.id.bill_gen_et_mtr_rd);
			etAvgCon = (EditText) findViewById(R.id.bill_gen_et_avg_con);
			etNoOfFlr = (EditText) findViewById(R.id.bill_gen_et_no_of_flr);
			etMtrMake = (EditText) findViewById(R.id.bill_gen_et_mtr_make);
			// Make, number and route sequence are prefilled from the consumer, so saving unchanged
			// values still sends them.
			etMtrMake.setText(consumerDetails.getMtrMake());
			etMtrNo = (EditText) findViewById(R.id.bill_gen_et_mtr_no);
			etMtrNo.setText(consumerDetails.getMtrNo());
			etRtSeq = (EditText) findViewById(R.id.bill_gen_et_rt_seq);
			etRtSeq.setText(consumerDetails.getRtSeqNo());
			imageView = (ImageView) findViewById(R.id.bill_gen_iv_image);
			fileImage = new File(CommonUtil.getImageDir(this) + kno + billRound + ".bmp");

			((Button) findViewById(R.id.bill_gen_btn_photo)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					takePhoto();
				}
			});
			((Button) findViewById(R.id.bill_gen_btn_edit_profile)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(BillGenActivity.this, EditProfileActivity.class).putExtra("KNO", kno));
				}
			});
			((Button) findViewById(R.id.bill_gen_btn_save)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gotoSave();
				}
			});
			((Button) findViewById(R.id.bill_gen_btn_back)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} catch (Exception e) {
			Logger.err(e);
			showError(e);
		}
		Logger.end();
	}

	@Override
	protected void onDestroy() {
		// dbTransactionManager is assumed to be set, which holds once onCreate got past creating
		// it.
		dbTransactionManager.close();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Logger.begin();
		super.onResume();
		try {
			// A missing shared session manager is created first, so validate always has one.
			if (LoginActivity.sessionManager == null) {
				LoginActivity.sessionManager = new SessionManager(this.getApplicationContext());
			}
			// When validate throws, a dialog that cannot be cancelled appears; its OK clears the
			// user, cancels image upload, stops auto billing, invalidates the session and closes
			// this screen.
			LoginActivity.sessionManager.validate(this.getApplicationContext());
		} catch (Exception e) {
			Logger.err(e);
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_session)
					.setIcon(R.drawable.time_up)
					.setMessage(e.getLocalizedMessage())
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								AppContext.setUser(null);
								AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());
								AppContext.setIsAutoBillingStopped(true);
								LoginActivity.sessionManager.invalidate();
								BillGenActivity.this.finish();
							} catch (Exception e) {
								Logger.err(e);
							}
						}
					}).show();
		}
		Logger.end();
	}
}
