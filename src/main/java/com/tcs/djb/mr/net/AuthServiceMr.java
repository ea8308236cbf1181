/*
 * Runs the mrValidate SOAP login for a meter reader. call() signs the request with an MD5 of the
 * user's key plus a salt, sends it, and turns a SOAP fault into a WebServiceException; otherwise
 * it passes the body to parseResponse. parseResponse rejects empty or error replies, collects
 * config pairs and bill round entries, fills the meter make table when it is empty, and builds a
 * new User. It then stores the config, deleting the previous round's data when an open round
 * changes. Finally it returns null unless ALLOWED_VERSIONS lists 5.4; otherwise it enqueues
 * periodic upload and location workers and returns the user, which also replaces the userDetails
 * field.
 */
package com.tcs.djb.mr.net;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.tcs.djb.auth.AuthGenerator;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.db.AppDataBase;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.db.entities.MtrMakeEntity;
import com.tcs.djb.mr.exception.MandatoryFieldMissingException;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.model.ConfigDetails;
import com.tcs.djb.mr.model.User;
import com.tcs.djb.mr.model.soap.UserCredentialRequest;
import com.tcs.djb.mr.model.soap.WebServiceUserDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AuthServiceMr {
	private Context context;
	/**
	 * Input user whose id and key sign the request; call() replaces it with the parsed result,
	 * which may be null.
	 */
	private User userDetails;
	/**
	 * Can be replaced by CommonUtil.reopenDb during config storage; the version lookup afterwards
	 * uses whichever instance is current.
	 */
	private DbTransactionManager dbTransactionManager;

	public AuthServiceMr() {
		super();
	}

	public AuthServiceMr(Context context, User userDetails, DbTransactionManager dbTransactionManager) {
		super();
		this.context = context;
		this.userDetails = userDetails;
		this.dbTransactionManager = dbTransactionManager;
	}

	/**
	 * Synchronized on the instance. context must be an Activity whenever the version check fails,
	 * because parseResponse casts it to show an error dialog.
	 */
	public synchronized User call() throws Exception {
		if(dbTransactionManager==null) {
			throw new MandatoryFieldMissingException("DbTransactionManager not initialized");
		}
		if(userDetails==null) {
			throw new MandatoryFieldMissingException("User Detail is Not Set.");
		}
		if(this.userDetails!=null) {
			
			AuthGenerator authGen = new AuthGenerator();
			String authTemp = this.userDetails.getKey() + "<AUTH_APP_SALT>";
			// The digest covers the user's stored key followed by a fixed salt.
			String authKey = authGen.getMD5(authTemp);
			
			WebServiceUserDetails userDetailsWebService = new WebServiceUserDetails();
			userDetailsWebService.setId(this.userDetails.getId());
			userDetailsWebService.setAuthKey(authKey);
			
			UserCredentialRequest request = new UserCredentialRequest(userDetailsWebService);
			Logger.debug(">>>>"+request);

			// Create the PropertyInfo Object Instance
			PropertyInfo pi = new PropertyInfo();
			pi.setName("arg0");
			pi.setValue(request);// If complex , use the complex DataType Object as request Object
			pi.setType(request.getClass());

			// Create Request Object
			SoapObject userDetailsRequest = new SoapObject("http://usercredential.service.example/", "mrValidate");
			userDetailsRequest.addProperty(pi);

			// Create Envelope of SOAP_VERSION 1.1
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			/* Set Output SOAP Object */
			envelope.setOutputSoapObject(userDetailsRequest);
			// Registers the request class under the service namespace so ksoap2 can serialize it
			// as a complex type.
			envelope.addMapping("http://usercredential.service.example/", UserCredentialRequest.class.getSimpleName(), UserCredentialRequest.class);
			// Create the Transport Object by passing the URL for the Web Service
			Logger.debug("URL>>"+"https://mr-services.example/MRWebServices_New/UserCredentialWSService?wsdl");
			HttpTransportSE androidHttpTransport = new HttpTransportSE("https://mr-services.example/MRWebServices_New/UserCredentialWSService?wsdl");
			androidHttpTransport.debug = true;
			/* Invoking Web Service with the namespace + Method name and
			SOAP Envelope object */
			androidHttpTransport.call("http://usercredential.service.example/mrValidate", envelope);

			// bodyIn is a SoapFault when the server answered with a fault, otherwise the response
			// body.
			Object soapResponseObject = envelope.bodyIn;
			
			if(soapResponseObject instanceof SoapFault){
				SoapFault soapFault = (SoapFault) soapResponseObject;
				Exception soapFaultEx = new Exception(soapFault.faultstring);
				Logger.debug("SoapFault>>"+soapFaultEx.getMessage());
				WebServiceException wse = new WebServiceException(soapFaultEx);
				throw wse;
			} else{
				// The cast expects the result element to be a complex object.
				SoapObject soapResponse = (SoapObject) envelope.getResponse();
				Logger.debug("SOAP Response>>>"+soapResponse.toString());
				this.userDetails = parseResponse(soapResponse);
			}
		}
		return this.userDetails;
	}

	private User parseResponse(SoapObject respObj) throws Exception {
		Logger.begin();
		// Cleared first so that a reply without userDetails, or a rejected version, leaves null.
		userDetails = null;
		Logger.debug("Response >>" + respObj.toString());
		Logger.debug("respPropertyCount() >>" + respObj.getPropertyCount());
		if(respObj.getPropertyCount()<1) {
			String errDesc = "There was no response from the Server, Please retry";
			Logger.debug(errDesc);
			WebServiceException wse = new WebServiceException(errDesc);
			throw wse;
		}

		String errDesc = null;
		try {
			// A top-level errorDescription is read only when the reply has more than one property;
			// a nested errorDetails/errorDescription, when present, overrides it.
			if(respObj.getPropertyCount()>1 && respObj.toString().contains("errorDescription")) {
				errDesc = respObj.getPropertySafelyAsString("errorDescription");	
			} else{
				errDesc = null;
			}
			if(respObj.toString().contains("errorDetails")) {
				SoapObject soapObjectErrorDetails = (SoapObject) respObj.getPropertySafely("errorDetails");
				Logger.debug("soapObjectErrorDetails>>"+soapObjectErrorDetails);
				if(soapObjectErrorDetails!=null) {
					errDesc = soapObjectErrorDetails.getPropertySafelyAsString("errorDescription");
				}
			}
			
		} catch (Exception e) {
			Logger.err(e);
		}
		// Any non-empty description stops parsing before config, meter makes or user data are
		// touched.
		if(!UtilityForAll.isEmptyString(errDesc)) {
			WebServiceException wse = new WebServiceException("Server Says:\n"+errDesc);
			throw wse;
		}

		List<ConfigDetails> configDetailsList=null;
		MtrMakeEntity mtrMakeDetail=null;
		List<MtrMakeEntity> mtrMakeDetailList;

		try {
			if(respObj.toString().contains("configDetails")) {
				configDetailsList = new ArrayList<ConfigDetails>();
				// Starts at index 1, so the first top-level property is never read as a config
				// pair. Pairs with an empty key or value are dropped.
				for(int configDetailsCount=1;configDetailsCount<respObj.getPropertyCount();configDetailsCount++) {
					SoapObject soapObjectConfigDetails = (SoapObject) respObj.getProperty(configDetailsCount);
					Logger.debug("soapObjectConfigDetails>>"+soapObjectConfigDetails);
					if(soapObjectConfigDetails!=null) {
						ConfigDetails cd = new ConfigDetails();
						cd.setKey(soapObjectConfigDetails.getPropertySafelyAsString("key"));
						cd.setValue(soapObjectConfigDetails.getPropertySafelyAsString("value"));
						// contains() also drops OPEN_BILL_ROUND_BULK and the
						// OPEN_BILL_ROUND_START_DATE/END_DATE keys, but not keys starting
						// OPEN_BULK_BILL_ROUND.
						if(!UtilityForAll.isEmptyString(cd.getKey()) && !UtilityForAll.isEmptyString(cd.getValue())) {
							// Bill round entries are taken from billRoundDetails below
							if(!cd.getKey().contains("OPEN_BILL_ROUND")) {
								configDetailsList.add(cd);
							}
						}
					}
				}
			} else{
				// An empty list rather than null, so bill round entries can still be added below.
				configDetailsList = new ArrayList<ConfigDetails>();
			}
			SoapObject soapObjectBillRound = (SoapObject) respObj.getPropertySafely("billRoundDetails");
			// Each bill round adds three pairs. A billWinFlg of N maps to OPEN_BILL_ROUND plus its
			// start and end dates; any other flag maps to the bulk keys. For example, one N round
			// and one Y round add six pairs. When several rounds share a flag, their pairs follow
			// one another and the later ones are inserted last.
			for (int billRoundD=0;soapObjectBillRound!=null && billRoundD<soapObjectBillRound.getPropertyCount();billRoundD++)
			{
				SoapObject soapObjectBillRoundDetails = (SoapObject) soapObjectBillRound.getProperty(billRoundD);
				if(soapObjectBillRoundDetails.getPropertySafelyAsString("billWinFlg").equals("N")) {
					ConfigDetails cd = new ConfigDetails();
					cd.setKey("OPEN_BILL_ROUND");
					cd.setValue(soapObjectBillRoundDetails.getPropertySafelyAsString("billRound"));
					configDetailsList.add(cd);
					ConfigDetails cdStartDate = new ConfigDetails();
					cdStartDate.setKey("OPEN_BILL_ROUND_START_DATE");
					cdStartDate.setValue(soapObjectBillRoundDetails.getPropertySafelyAsString("startDate"));
					configDetailsList.add(cdStartDate);
					ConfigDetails cdEndDate = new ConfigDetails();
					cdEndDate.setKey("OPEN_BILL_ROUND_END_DATE");
					cdEndDate.setValue(soapObjectBillRoundDetails.getPropertySafelyAsString("endDate"));
					configDetailsList.add(cdEndDate);
				} else {
					ConfigDetails cd = new ConfigDetails();
					cd.setKey("OPEN_BILL_ROUND_BULK");
					cd.setValue(soapObjectBillRoundDetails.getPropertySafelyAsString("billRound"));
					configDetailsList.add(cd);
					ConfigDetails cdStartDate = new ConfigDetails();
					cdStartDate.setKey("OPEN_BULK_BILL_ROUND_START_DATE");
					cdStartDate.setValue(soapObjectBillRoundDetails.getPropertySafelyAsString("startDate"));
					configDetailsList.add(cdStartDate);
					ConfigDetails cdEndDate = new ConfigDetails();
					cdEndDate.setKey("OPEN_BULK_BILL_ROUND_END_DATE");
					cdEndDate.setValue(soapObjectBillRoundDetails.getPropertySafelyAsString("endDate"));
					configDetailsList.add(cdEndDate);
				}

			}


			// Meter makes are loaded only when the local table is null or empty, so a filled table
			// is never refreshed from the reply.
			if((AppDataBase.getInstance(context).mtrMakeDao().getMtrMakeList()==null)||
					(AppDataBase.getInstance(context).mtrMakeDao().getMtrMakeList().size()==0)) {

				SoapObject soapObjectMeterModel = (SoapObject) respObj.getPropertySafely("meterMakeAndModel");
				mtrMakeDetailList = new ArrayList<MtrMakeEntity>();
				// A placeholder with model code dummy is added first, so it heads the stored list
				// ahead of the server's entries.
				mtrMakeDetail = new MtrMakeEntity();
				mtrMakeDetail.setMtrModel("Select meter make");
				mtrMakeDetail.setMtrModelCode("dummy");
				mtrMakeDetailList.add(mtrMakeDetail);


				for(int mtrModelCount=0;mtrModelCount<soapObjectMeterModel.getPropertyCount();mtrModelCount++) {
					SoapObject soapObjectMtrModel = (SoapObject) soapObjectMeterModel.getProperty(mtrModelCount);
					mtrMakeDetail = new MtrMakeEntity();
					mtrMakeDetail.setMtrModel(soapObjectMtrModel.getPropertySafely("key").toString());
					mtrMakeDetail.setMtrModelCode(soapObjectMtrModel.getPropertySafely("value").toString());
					mtrMakeDetailList.add(mtrMakeDetail);
				}
				// Deleting before inserting leaves the table holding exactly the placeholder plus
				// the server's entries.
				AppDataBase.getInstance(context).mtrMakeDao().deleteMtrMakeDtl();
				AppDataBase.getInstance(context).mtrMakeDao().insertDetails(mtrMakeDetailList);
			}
		} catch (Exception e) {
			// The config, bill round and meter make steps share this catch. A failure is only
			// logged, and any pairs already added stay in the list and are still stored below.
			Logger.err(e);
		}
		Logger.debug("configDetailsList>>"+configDetailsList);
		try {
			if(respObj.toString().contains("userDetails")) {
				SoapObject soapObjectUserDetails = (SoapObject) respObj.getPropertySafely("userDetails");
				Logger.debug("soapObjectUserDetails>>"+soapObjectUserDetails);
				if(soapObjectUserDetails!=null) {
					userDetails = new User();
					userDetails.setId(soapObjectUserDetails.getPropertySafelyAsString("id"));
					List<String> fp = new ArrayList<String>();
					fp.add(soapObjectUserDetails.getPropertySafelyAsString("mtrRdrBiometric"));
					userDetails.setFp(fp);
					userDetails.setStatus(soapObjectUserDetails.getPropertySafelyAsString("password"));
					userDetails.setZroLoc(soapObjectUserDetails.getPropertySafelyAsString("userAddrs"));
					userDetails.setName(soapObjectUserDetails.getPropertySafelyAsString("userName"));
					// Role and device id are read as plain fields, and this reply sets no key on
					// the returned user.
					userDetails.setRole(soapObjectUserDetails.getPropertySafelyAsString("userRole"));
					userDetails.setDevId(soapObjectUserDetails.getPropertySafelyAsString("devId"));
				}
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("userDetails>>"+userDetails);

		try {
			if(configDetailsList!=null && configDetailsList.size()>0) {
				long rowsAffected = 0;
				for(int a=0;a<configDetailsList.size();a++) {
					// A changed bill round clears the data stored for the previous round
					if("OPEN_BILL_ROUND".equals(configDetailsList.get(a).getKey())
						&&AppConfig.getConfig("OPEN_BILL_ROUND")!=null
						&&!AppConfig.getConfig("OPEN_BILL_ROUND").equals(configDetailsList.get(a).getValue())) {
						// The cleanup runs only when a round is already stored and differs from
						// the new value. The deletes use the old round id before the new value is
						// inserted below. For example, a stored round 202 and a reply of 203
						// remove round 202's billing, bill and consumer rows and images, then
						// store 203.
						dbTransactionManager.deleteAllMrdDetails();
						dbTransactionManager.deleteAllBillingDetail(AppConfig.getConfig("OPEN_BILL_ROUND"));
						dbTransactionManager.deleteAllBillDetail(AppConfig.getConfig("OPEN_BILL_ROUND"));
						dbTransactionManager.deleteAllConsumerDetails(AppConfig.getConfig("OPEN_BILL_ROUND"));
						AppDataBase.getInstance(context).mtrDtlDao().deleteMtrDtl();
						CommonUtil.deleteImages(context, AppConfig.getConfig("OPEN_BILL_ROUND"));
					}
					if("OPEN_BILL_ROUND_BULK".equals(configDetailsList.get(a).getKey())
							&&AppConfig.getConfig("OPEN_BILL_ROUND_BULK")!=null
							&&!AppConfig.getConfig("OPEN_BILL_ROUND_BULK").equals(configDetailsList.get(a).getValue())) {
						// The same cleanup for the bulk round, keyed on OPEN_BILL_ROUND_BULK.
						dbTransactionManager.deleteAllMrdDetails();
						dbTransactionManager.deleteAllBillingDetail(AppConfig.getConfig("OPEN_BILL_ROUND_BULK"));
						dbTransactionManager.deleteAllBillDetail(AppConfig.getConfig("OPEN_BILL_ROUND_BULK"));
						dbTransactionManager.deleteAllConsumerDetails(AppConfig.getConfig("OPEN_BILL_ROUND_BULK"));
						AppDataBase.getInstance(context).mtrDtlDao().deleteMtrDtl();
						CommonUtil.deleteImages(context, AppConfig.getConfig("OPEN_BILL_ROUND_BULK"));
					}
					// Reopened before each insert, and the returned manager is kept in the field.
					dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
					Log.e("key", configDetailsList.get(a).getKey());
					rowsAffected = dbTransactionManager.insertConfigDetails(
								configDetailsList.get(a).getKey(), configDetailsList.get(a).getValue());
				}
				// Only the count from the last insert is logged.
				Logger.debug("rowsAffected>>"+rowsAffected);
			}
		} catch (Exception e) {
			Logger.err(e);
			// A DB failure is rethrown, so call() fails before the version check and worker
			// scheduling.
			throw e;
		}

		// Only versions listed in ALLOWED_VERSIONS may continue
		String[] version = AppConfig.getConfig("ALLOWED_VERSIONS",context,dbTransactionManager).split(",");
		// Each comma-separated entry is compared exactly, so "5.3,5.4" matches while "5.3, 5.4"
		// does not, because of the leading space.
		boolean versionpresent = false;
		for(int i=0;i<version.length;i++){
			if(("5.4").equals(version[i]))
				versionpresent = true;
		}
		if(!versionpresent){
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CommonUtil.showErr(context
							, "You are using older version of app, please update from play store."
							,"Update App");
				}
			});
			// Null reaches call(), which stores and returns it, even though config has already
			// been saved and old round data deleted.
			return null;
		}

		//WorkManager
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.setRequiresBatteryNotLow(true)
				.build();
		Constraints locationConstraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.NOT_REQUIRED)
				.setRequiresBatteryNotLow(true)
				.build();

		// Uploads run every 5 minutes, only with a network connection and battery not low. Failed
		// runs retry with linear backoff starting at 10000 ms, that is, 10 seconds.
		PeriodicWorkRequest uploadWorkRequest =
				new PeriodicWorkRequest
						.Builder(MtrDtlUploadWorker.class,5, TimeUnit.MINUTES)
						.setConstraints(constraints)
						.setBackoffCriteria(BackoffPolicy.LINEAR,10000,TimeUnit.MILLISECONDS)
						.build();
		// Location updates run every 10 minutes and need no network, but still require battery not
		// low.
		PeriodicWorkRequest locationWorkRequest =
				new PeriodicWorkRequest
						.Builder(UpdateLocationWorker.class,10, TimeUnit.MINUTES)
						.setConstraints(locationConstraints)
						.setBackoffCriteria(BackoffPolicy.LINEAR,10000,TimeUnit.MILLISECONDS)
						.build();
		// KEEP leaves an already enqueued worker with the same unique name in place, so repeated
		// logins do not reset its schedule.
		WorkManager
				.getInstance(context)
				.enqueueUniquePeriodicWork("meter_upload_worker", ExistingPeriodicWorkPolicy.KEEP,uploadWorkRequest);
		WorkManager
				.getInstance(context)
				.enqueueUniquePeriodicWork("location_worker", ExistingPeriodicWorkPolicy.KEEP,locationWorkRequest);

		return userDetails;
	}
}
