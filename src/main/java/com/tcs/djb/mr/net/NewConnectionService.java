/*
 * Submits a new-connection file entry to a SOAP web service and returns the status flag the server
 * sends back. call() checks the entry details and builds an auth key from the configured auth
 * version and the current device and user. It wraps the details and the key into one request,
 * sends it with ksoap2 over HTTP, and hands the reply to parseResponse, which turns
 * server-reported errors into WebServiceException. The config lookups and AppContext calls need
 * the Context given to the three-argument constructor.
 */
package com.tcs.djb.mr.net;

import android.content.Context;

import com.tcs.djb.auth.Auth;
import com.tcs.djb.auth.AuthGenerator;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.MandatoryFieldMissingException;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.model.soap.NewConnFileEntryDetails;
import com.tcs.djb.mr.model.soap.NewConnFileEntryRequest;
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

public class NewConnectionService {
	
	private Context context;
	/**
	 * The entry to submit; call() refuses to run while it is null.
	 */
	private NewConnFileEntryDetails newConnFileEntryDetails;
	private DbTransactionManager dbTransactionManager;
	
	public NewConnectionService(Context context,NewConnFileEntryDetails newConnFileEntryDetails,DbTransactionManager dbTransactionManager) {
		super();
		this.context = context;
		this.newConnFileEntryDetails = newConnFileEntryDetails;
		this.dbTransactionManager = dbTransactionManager;
	}
	
	/**
	 * Leaves every field null, so call() on an instance made this way throws
	 * MandatoryFieldMissingException at its first check.
	 */
	public NewConnectionService() {
		super();
	}
	
	public String call() throws IOException, XmlPullParserException {
		Logger.begin();
		
		if(newConnFileEntryDetails==null) {
			throw new MandatoryFieldMissingException("New Connection File Entry Details Is Mandatory");
		}
		
		Auth auth = new AuthGenerator();
		// The auth version is read with the Context and DbTransactionManager, and no key can be
		// built without it, so the call stops before any network work.
		String authVersion = AppConfig.getConfig("AUTH_VERSION", context, dbTransactionManager);
		if(UtilityForAll.isEmptyString(authVersion)) {
			throw new MandatoryFieldMissingException("Auth Version Not Available, Please contact administrator.");
		}
		// AuthGenerator derives the key from the device id, the user's stored auth key, the
		// service password and the auth version; the same device and user ids go into the user
		// details beside it.
		String authKey = auth.getKeyForMRDDownload(AppContext.getDevice(context).getId(),AppContext.getUser(context).getAuthKey(), "<web-service-password>", authVersion);
		Logger.debug("Version>>"+authVersion+">>Device ID>>"+AppContext.getDevice(context).getId());
		WebServiceUserDetails webServiceUserDetails = new WebServiceUserDetails(authKey, AppContext.getDevice(context).getId(), AppContext.getUser(context).getId());
		
		NewConnFileEntryRequest newConnFileEntryRequest = new NewConnFileEntryRequest(newConnFileEntryDetails,webServiceUserDetails);
		Logger.debug(">>>>"+newConnFileEntryRequest);
		
		// The whole request object is sent as a single parameter named arg0, typed by its own
		// class so ksoap2 serializes it as that complex type.
		PropertyInfo pInfo = new PropertyInfo();
		pInfo.setName("arg0");
		pInfo.setValue(newConnFileEntryRequest);
		pInfo.setType(newConnFileEntryRequest.getClass());
		
		SoapObject request = new SoapObject("http://newConnFileEntry.web.service.rms.djb.tcs.com/", "saveFileEntryDetails");
		request.addProperty(pInfo);
		/* Create the Envelope. */
		SoapSerializationEnvelope sSE = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sSE.setOutputSoapObject(request);
		
		// Registers the request class under its simple name in the service namespace, so the
		// serializer can write it as a typed element.
		sSE.addMapping("http://newConnFileEntry.web.service.rms.djb.tcs.com/", NewConnFileEntryRequest.class.getSimpleName(), NewConnFileEntryRequest.class);
		
		// Unlike the auth version, the URL uses the one-argument lookup; an empty value falls back
		// to the built-in endpoint.
		String urlNewConnection = AppConfig.getConfig("URL_NEW_CONNECTION");
		if(UtilityForAll.isEmptyString(urlNewConnection)) {
			urlNewConnection = "https://water-board.example/MRWebServices_New/NewConnFileEntryWSService?wsdl";
		}
		Logger.debug("URL>>"+urlNewConnection);
		HttpTransportSE httpTransport = new HttpTransportSE(urlNewConnection);
		// With debug on, the transport keeps requestDump, which is logged after the call.
		httpTransport.debug = true;
		
		String response = null;
			httpTransport.call("http://newConnFileEntry.web.service.rms.djb.tcs.com/saveFileEntryDetails",sSE);
			Logger.debug("SOAP Request>>>>"+httpTransport.requestDump);
			Object soapResponse = sSE.bodyIn;
			// A SOAP fault arrives in bodyIn instead of a response object; its fault string is
			// wrapped and rethrown as WebServiceException.
			if(soapResponse instanceof SoapFault){
				Exception e = new Exception(((SoapFault) soapResponse).faultstring);
				Logger.debug("SoapFault>>"+e.getMessage());
				throw new WebServiceException(e);
			}else {
				SoapObject responseSObj = (SoapObject) sSE.getResponse();
				response = parseResponse(responseSObj);
			}
		
			Logger.end();
			return response;
	}

	/**
	 * Returns the statusFlag property of the reply. A reply with no properties is an error. A flag
	 * other than S, in any case, becomes an exception only when errorDetails with an
	 * errorDescription is present; otherwise the flag itself is returned, e.g. F with no
	 * errorDetails yields F.
	 */
	private String parseResponse(SoapObject response) {
		Logger.begin();
		
		SoapObject errorDetailsSObj = null;
		String statusFlag = null;
		Logger.debug("Response>>>"+response.toString());
		Logger.debug("Property Count>>>"+response.getPropertyCount());
		
		if(response.getPropertyCount()<1) {
			String message = "There was no response from the Server, Please retry";
			Logger.debug(message);
			throw new WebServiceException(message);
		}
		
		if(response.getPropertyCount()>=1) {
			statusFlag = response.getPropertySafelyAsString("statusFlag");
			Logger.debug("statusFlag>>"+statusFlag);
			if(!"S".equalsIgnoreCase(statusFlag)) {
				// errorDetails is read only if present, and is cast to SoapObject as a nested
				// structure.
				errorDetailsSObj = response.hasProperty("errorDetails") ? (SoapObject) response.getProperty("errorDetails") : null;
				if(errorDetailsSObj!=null && errorDetailsSObj.hasProperty("errorDescription")) {
					String errorDescription = errorDetailsSObj.getPropertySafelyAsString("errorDescription");
					String message = "Server Says:\n"+errorDescription;
					Logger.debug(message);
					throw new WebServiceException(message);
				}
			}
		}
		
		Logger.end();
		
		return statusFlag;
	}
	
}
