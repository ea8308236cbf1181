/*
 * Sends a user's edited profile to the profile SOAP service and turns the reply into a status
 * string or a WebServiceException. call first checks that the profile details and the
 * DbTransactionManager were supplied, so only the three-argument constructor yields an instance
 * that can run. It then reads the auth version from configuration and builds an auth key from the
 * device id, the user's stored auth key, a salt and that version. The key, the device id and the
 * profile are wrapped into an EditProfileRequest and sent as the single arg0 parameter of
 * updateProfile. parseResponse then reads the shape of the reply to decide between success text
 * and a thrown error.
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
import com.tcs.djb.mr.model.soap.EditProfileDetails;
import com.tcs.djb.mr.model.soap.EditProfileRequest;
import com.tcs.djb.mr.model.soap.WebServiceUserDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.IOException;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class EditProfileService {

	private EditProfileDetails editProfileDetails;
	/**
	 * Used only to read AUTH_VERSION; call refuses to run while it is null.
	 */
	private DbTransactionManager dbTransactionManager;
	private Context context;


	public EditProfileService(Context context,	EditProfileDetails editProfileDetails,DbTransactionManager dbTransactionManager) {
		super();
		this.editProfileDetails = editProfileDetails;
		this.dbTransactionManager = dbTransactionManager;
		this.context = context;
	}

	/**
	 * Leaves every field null, so call on an instance built here fails its first mandatory check.
	 */
	public EditProfileService() {
		super();
	}

	/**
	 * Returns whatever parseResponse yields. SOAP faults and server-reported errors surface as
	 * WebServiceException, while transport and XML failures propagate as IOException or
	 * XmlPullParserException.
	 */
	public String call() throws IOException, XmlPullParserException {
		Logger.begin();
		CommonUtil.calculateStartTimeAndDataUsage();
		if (editProfileDetails == null) {
			throw new MandatoryFieldMissingException(
					"Profile Details are Mandatory");
		}
		if (dbTransactionManager == null) {
			throw new MandatoryFieldMissingException(
					"DbTransactionManager not initialized");
		}

		Auth auth = new AuthGenerator();
		String version = AppConfig.getConfig("AUTH_VERSION",
				context, dbTransactionManager);
		
		// An empty version aborts before any key is built, because the key derivation takes the
		// version as input.
		if (UtilityForAll.isEmptyString(version)) {
			throw new MandatoryFieldMissingException(
					"Auth Version Not Available, Please contact administrator.");
	
		}
		String authKey = auth.getKeyForEditProfile(
				AppContext.getDevice(context).getId(),
				AppContext.getUser(context).getAuthKey(), "YOUR_AUTH_SALT",
				version);

		
		Logger.debug("Version>>" + version + ">>Device ID>>" +AppContext.getDevice(context).getId());

		WebServiceUserDetails userRequest = new WebServiceUserDetails(authKey,
				AppContext.getDevice(context).getId());
		EditProfileRequest editProfileRequest = new EditProfileRequest(editProfileDetails,userRequest);
		
		PropertyInfo requestInfo = new PropertyInfo();
		requestInfo.setName("arg0");
		requestInfo.setValue(editProfileRequest);
		// Setting the type to the request class lets the envelope serialise the value through the
		// mapping added below.
		requestInfo.setType(editProfileRequest.getClass());

		SoapObject objRequest = new SoapObject(
				"http://profile.web.service.rms.djb.tcs.com/", "updateProfile");
		objRequest.addProperty(requestInfo);

		// 110 is ksoap2's code for SOAP 1.1.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.setOutputSoapObject(objRequest);
		// Maps EditProfileRequest to its simple name in the service namespace, so the envelope
		// writes it as a complex type.
		envelope.addMapping("http://profile.web.service.rms.djb.tcs.com/", EditProfileRequest.class.getSimpleName(),
				EditProfileRequest.class);

		// A configured URL_EDIT_PROFILE wins; the built-in endpoint is used only when that value
		// is empty.
		String url = AppConfig.getConfig("URL_EDIT_PROFILE");
		if(UtilityForAll.isEmptyString(url)){
			url = "https://mr-services.example/MRWebServices_New/EditProfileWSService?wsdl";
		}
		Logger.debug("URL>>" + url);
		HttpTransportSE ht = new HttpTransportSE(url);
		// debug makes the transport keep requestDump, which is logged after the call.
		ht.debug = true;
		ht.call("http://profile.web.service.rms.djb.tcs.com/updateProfile", envelope);
		Logger.debug("SOAP Request>>>>" + ht.requestDump);
		Object obj = envelope.bodyIn;
		// A fault body is rethrown carrying its faultstring, so callers see one exception type for
		// server failures.
		if (obj instanceof SoapFault) {
			SoapFault soapFault = (SoapFault) obj;
			Exception excp = new Exception(soapFault.faultstring);
			Logger.debug("SoapFault>>" + excp.getMessage());
			throw new WebServiceException(excp);
		}

		SoapObject response = (SoapObject) envelope.getResponse();
		
		String status = parseResponse(response);

		Logger.end();
		return status;
	}

	/**
	 * Decides by property count. None means no reply. Exactly one is either an errorMessage or a
	 * profile object carrying status and kno. With more than one, only errorMessage is checked; if
	 * it is empty, status is still null and null is returned.
	 */
	private java.lang.String parseResponse(SoapObject soapObjResponse) {
		Logger.begin();
		Logger.debug("Response>>>"+soapObjResponse.toString());
		Logger.debug("Property Count>>>"+soapObjResponse.getPropertyCount());
		String status = null;
		String serverErrorMessage = null;
		if(soapObjResponse.getPropertyCount() <1 )
		{
			serverErrorMessage = "There was no response from the Server, Please retry";
			Logger.debug(serverErrorMessage);
			throw new WebServiceException(serverErrorMessage);
		}
		
		if(soapObjResponse.getPropertyCount()== 1){
			if(soapObjResponse.hasProperty("errorMessage")){
				serverErrorMessage = "Server Says:\n"+soapObjResponse.getPropertyAsString("errorMessage");
				Logger.debug("errormsg>>>"+serverErrorMessage);
				throw new WebServiceException(serverErrorMessage);
			}
			else{
				
			SoapObject profileObj = (SoapObject)soapObjResponse.getProperty(0);
			status = profileObj.getPropertySafelyAsString("status");
			
			// Success is recognised by the substring sucessfully, spelled as here. For status
			// "Profile updated sucessfully" and kno "12345", the result is "Profile updated
			// sucessfully for kno 12345".
			if(status!=null && status.contains("sucessfully")) {
				status = status + " for kno " + profileObj.getPropertyAsString("kno");
				Logger.debug("errormsg>>>"+status);
			}else{
			
			// errorMessage is absent here, so the status that is not a success is the error.
			String errorMsg = status;
			Logger.debug(errorMsg);
			// A null or empty status does not throw, so it reaches the caller unchanged.
			if (!UtilityForAll.isEmptyString(errorMsg)) {
				serverErrorMessage = "Server Says:\n" + errorMsg;
				throw new WebServiceException(serverErrorMessage);
				}
			}
			}
			
		}
		else{
			
		
			String errorMsg = soapObjResponse.getPropertyAsString("errorMessage");
			Logger.debug(errorMsg);
			if (!UtilityForAll.isEmptyString(errorMsg)) {
				serverErrorMessage = "Server Says:\n" + errorMsg;
				throw new WebServiceException(serverErrorMessage);
			}
		}

		Logger.end();
		return status;
	}

}
