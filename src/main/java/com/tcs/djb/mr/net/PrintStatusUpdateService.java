/*
 * Reports a bill's print status to a SOAP web service and turns the reply into a message for the
 * user. call() builds a two-stage MD5 auth key from the device, the user and the service password.
 * It packs that key with the bill id, bill round id and print status into one request, sends it
 * with ksoap2 and passes the reply to parseResponse. parseResponse first looks for an error
 * structure, then compares the result field with the configured success flag and picks a success
 * or failure string from the app resources. Both methods rely on the Context and
 * DbTransactionManager given to the five-argument constructor.
 */
package com.tcs.djb.mr.net;

import android.content.Context;

import com.tcs.djb.auth.Auth;
import com.tcs.djb.auth.AuthGenerator;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.MandatoryFieldMissingException;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.model.soap.PrintStatusSynchRequest;
import com.tcs.djb.mr.model.soap.WebServiceUserDetails;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class PrintStatusUpdateService {
	
	private Context context;
	private DbTransactionManager dbTransactionManager;
	private String billId;
	private String billRoundId;
	private String printStatus;
	
	
	public PrintStatusUpdateService(Context context, DbTransactionManager dbTransactionManager, String billId,
			String billRoundId, String printStatus) {
		super();
		this.context = context;
		this.dbTransactionManager = dbTransactionManager;
		this.billId = billId;
		this.billRoundId = billRoundId;
		this.printStatus = printStatus;
	}

	/**
	 * Leaves every field null, so call() on such an instance throws MandatoryFieldMissingException
	 * at its first check.
	 */
	public PrintStatusUpdateService() {
		super();
	}

	public String call() throws IOException, XmlPullParserException {
		Logger.begin();
		
		if(dbTransactionManager==null) {
			throw new MandatoryFieldMissingException("DbTransactionManager not initialized");
		}
		
		Auth auth = new AuthGenerator();
		// First stage: MD5 of the device id, the user auth key and the service password, joined in
		// that order.
		String authKeyStr = auth.getMD5(AppContext.getDevice(context).getId()+AppContext.getUser(context).getAuthKey()+"<web-service-password>");
		// The second stage hashes the first digest with the user auth key, the device id, the
		// value from getDjbDateFormat and the password, so changing any part or its order changes
		// the key.
		String authKey = auth.getMD5(authKeyStr+AppContext.getUser(context).getAuthKey()+AppContext.getDevice(context).getId()+auth.getDjbDateFormat()+"<web-service-password>");
		Logger.debug("Device Details>>"+AppContext.getDevice(context)+">>User Details>>"+AppContext.getUser(context));
		// This form of user details takes a fourth fixed argument that the new-connection call
		// does not send.
		WebServiceUserDetails webServiceUserDetails = new WebServiceUserDetails(authKey, AppContext.getDevice(context).getId(), AppContext.getUser(context).getId(), "smartBillingP.8");
		PrintStatusSynchRequest printStatusSynchRequest = new PrintStatusSynchRequest();
		printStatusSynchRequest.setBillId(this.billId);
		printStatusSynchRequest.setBillRoundId(this.billRoundId);
		printStatusSynchRequest.setPrintStatus(this.printStatus);
		printStatusSynchRequest.setWebServiceUserDetails(webServiceUserDetails);
		Logger.debug(""+printStatusSynchRequest);
		
		PropertyInfo pInfo = new PropertyInfo();
		pInfo.setName("arg0");
		pInfo.setValue(printStatusSynchRequest);
		pInfo.setType(printStatusSynchRequest.getClass());
		
		SoapObject request = new SoapObject("http://printStatusUpdate.web.service.rms.djb.tcs.com/", "updateStatusPrint");
		request.addProperty(pInfo);
		/* Create the Envelope. */
		SoapSerializationEnvelope sSE = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sSE.setOutputSoapObject(request);
		
		sSE.addMapping("http://printStatusUpdate.web.service.rms.djb.tcs.com/", PrintStatusSynchRequest.class.getSimpleName(), PrintStatusSynchRequest.class);
		
		// The URL lookup uses the Context and DbTransactionManager; an empty value falls back to
		// the built-in endpoint.
		String urlSyncPrintStatus = AppConfig.getConfig("URL_SYNC_PRINT_STATUS", context, dbTransactionManager);
		if(UtilityForAll.isEmptyString(urlSyncPrintStatus)) {
			urlSyncPrintStatus = "https://water-board.example/MRWebServices_New/PrintStatusUpdateWSService?wsdl";
		}
		Logger.debug("URL>>"+urlSyncPrintStatus);
		HttpTransportSE httpTransport = new HttpTransportSE(urlSyncPrintStatus);
		httpTransport.debug = true;
		
		String response = null;
		SoapObject responseSObj = null;
		
		httpTransport.call("http://printStatusUpdate.web.service.rms.djb.tcs.com/updateStatusPrint",sSE);
		Logger.debug("SOAP Request>>>>"+httpTransport.requestDump);
		Object soapResponse = sSE.bodyIn;
		// A SOAP fault comes back in bodyIn; its fault string is wrapped and rethrown as
		// WebServiceException.
		if(soapResponse instanceof SoapFault){
			Exception e = new Exception(((SoapFault) soapResponse).faultstring);
			Logger.debug("SoapFault>>"+e.getMessage());
			throw new WebServiceException(e);
		}else {
			responseSObj = (SoapObject) sSE.getResponse();
			Logger.debug("SOAP Response>>>"+responseSObj.toString());
			response = parseResponse(responseSObj);
		}
			
		Logger.end();
		
		return response;
	}

	/**
	 * Returns the message to show, or null when reading the result fields fails. An empty reply or
	 * a server-side error is logged and thrown as WebServiceException.
	 */
	private String parseResponse(SoapObject response) {
		Logger.begin();
		
		String responseMessage = null;
		
		try {
			Logger.debug("Property Count>>>"+response.getPropertyCount()+">>Response>>>"+response.toString());
			if(response.getPropertyCount()<1) {
				String message = "There was no response from the Server, Please retry";
				Logger.debug(message);
				throw new WebServiceException(message);
			}
			
			String errorMessage = null;
			// If the first property is a nested object with errorDescription, that text becomes
			// the error; for a normal reply the cast or lookup throws, and errorMessage stays
			// null.
			try {
				// This will fail in case of a normal response
				SoapObject errorDetails = (SoapObject) response.getProperty(0); 
				errorMessage = "Server Says:\n"+errorDetails.getPropertyAsString("errorDescription");
			}catch (Exception e) {
				errorMessage = null;
			}
			
			if(!UtilityForAll.isEmptyString(errorMessage)) {
				throw new WebServiceException(errorMessage);
			}
			
			// Failures inside this block are only logged, which leaves responseMessage null for
			// the caller.
			try {
				String remarks = response.getPropertySafelyAsString("remarks");
				String result = response.getPropertySafelyAsString("result");
				String statusSuccess = AppConfig.getConfig("PRINT_STATUS_SYNC_SUCCESS");
				
				if(statusSuccess == null) {
					// Fall back to the default success flag
					statusSuccess = "S";
				}
				Logger.debug("result>>"+result+">>remarks>>"+remarks+">>statusSuccess>>"+statusSuccess);
				// The comparison is exact and case-sensitive. With the default flag S, a result of
				// S gives the success text, and anything else, e.g. s or F, gives the failure text
				// followed by the remarks.
				if(statusSuccess.equals(result)) {
					responseMessage = context.getString(R.string.msg_print_status_update_success);
				}else {
					responseMessage = context.getString(R.string.msg_print_status_update_fail)+"\n"+remarks;
				}
			}catch (Exception e) {
				Logger.err(e);
			}
		}catch (WebServiceException e) {
			Logger.err(e);
			throw e;
		}
		
		Logger.end();
		
		return responseMessage;
	}

}
