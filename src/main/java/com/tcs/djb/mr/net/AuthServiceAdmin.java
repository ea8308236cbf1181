/*
 * Sends a userValidate SOAP request built from the stored user's id and an MD5 digest of the
 * user's key plus a salt, then turns the reply into a new User and saves any config key/value
 * pairs it carries. call() checks that the DB manager and user are set, builds and sends the
 * envelope, and either raises a WebServiceException for a SOAP fault or passes the response body
 * to parseResponse. parseResponse replaces the shared userDetails field, so after a successful
 * call the field holds the parsed user, or null when the reply had no userDetails element. The
 * service token in the reply is Base64-decoded and split into role and key.
 */
package com.tcs.djb.mr.net;

import android.content.Context;

import com.tcs.djb.auth.AuthGenerator;
import com.tcs.djb.mr.db.DbTransactionManager;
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

import org.apache.commons.codec.binary.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AuthServiceAdmin {
	private Context context;
	/**
	 * Input user whose id and key sign the request; call() overwrites it with the user parsed from
	 * the reply.
	 */
	private User userDetails;
	/**
	 * Can be replaced by the instance that CommonUtil.reopenDb returns while config entries are
	 * stored.
	 */
	private DbTransactionManager dbTransactionManager;

	public AuthServiceAdmin() {
		super();
	}

	public AuthServiceAdmin(Context context, User userDetails, DbTransactionManager dbTransactionManager) {
		super();
		this.context = context;
		this.userDetails = userDetails;
		this.dbTransactionManager = dbTransactionManager;
	}

	/**
	 * Synchronized on the instance, so two calls on one object cannot interleave while reading and
	 * overwriting userDetails. A missing DB manager or user fails with
	 * MandatoryFieldMissingException before any network work.
	 */
	public synchronized User call() throws Exception {
		Logger.begin();
		if(dbTransactionManager==null) {
			throw new MandatoryFieldMissingException("DbTransactionManager not initialized");
		}
		if(userDetails==null) {
			throw new MandatoryFieldMissingException("User Detail is Not Set.");
		}
		if(this.userDetails!=null) {
			
			AuthGenerator authGen = new AuthGenerator();
			String authTemp = this.userDetails.getKey() + "<AUTH_APP_SALT>";
			// The digest covers the user's stored key followed by a fixed salt, so it changes
			// whenever that key changes.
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
			SoapObject userDetailsRequest = new SoapObject("http://usercredential.service.example/", "userValidate");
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
			// With debug set, the transport keeps dumps of the raw request and response.
			androidHttpTransport.debug = true;
			/* Invoking Web Service with the namespace + Method name and
			SOAP Envelope object */
			androidHttpTransport.call("http://usercredential.service.example/userValidate", envelope);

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
				// The cast expects the result element to be a complex object rather than a
				// primitive.
				SoapObject soapResponse = (SoapObject) envelope.getResponse();
				Logger.debug("SOAP Response>>>"+soapResponse.toString());
				this.userDetails = parseResponse(soapResponse);
			}
		}
		Logger.end();
		return this.userDetails;
	}

	/**
	 * Runs four steps in order: reject an empty reply, reject a reply carrying an error
	 * description, extract config pairs and the user, then write the config pairs to the DB. Only
	 * the first, second and last steps can throw; failures during extraction are logged and
	 * parsing goes on.
	 */
	private User parseResponse(SoapObject respObj) throws Exception {
		Logger.begin();
		// Cleared first so that a reply without userDetails yields null rather than the request
		// user.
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
		// Any non-empty description stops parsing before config or user data is touched.
		if(!UtilityForAll.isEmptyString(errDesc)) {
			WebServiceException wse = new WebServiceException("Server Says:\n"+errDesc);
			throw wse;
		}

		// Entries collected before a parse error are kept
		List<ConfigDetails> configDetailsList = null;
		try {
			// The test runs on the reply's text form, so the word may appear anywhere in the tree.
			// Every top-level property is then read as a key/value pair, and pairs with an empty
			// key or value are dropped.
			if(respObj.toString().contains("configDetails")) {
				configDetailsList = new ArrayList<ConfigDetails>();
				for(int configDetailsCount=0;configDetailsCount<respObj.getPropertyCount();configDetailsCount++) {
					SoapObject soapObjectConfigDetails = (SoapObject) respObj.getProperty(configDetailsCount);
					Logger.debug("soapObjectConfigDetails>>"+soapObjectConfigDetails);
					if(soapObjectConfigDetails!=null) {
						ConfigDetails cd = new ConfigDetails();
						cd.setKey(soapObjectConfigDetails.getPropertySafelyAsString("key"));
						cd.setValue(soapObjectConfigDetails.getPropertySafelyAsString("value"));
						if(!UtilityForAll.isEmptyString(cd.getKey()) && !UtilityForAll.isEmptyString(cd.getValue())) {
							configDetailsList.add(cd);
						}
					}
				}
			} else{
				configDetailsList = null;
			}
		} catch (Exception e) {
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
					String serviceToken = soapObjectUserDetails.getPropertySafelyAsString("serviceToken");
					if(serviceToken!=null) {
						//Decode service token
						serviceToken = new String(Base64.decodeBase64(serviceToken.getBytes()));
					}
					String key = null;
					String role = null;
					// Decoded token has the form "role:key"
					if(serviceToken!=null && serviceToken.contains(":")) {
						// Splitting at the first colon, a decoded token "admin:ab:c" gives role
						// "admin" and key "ab:c". Without a colon, both stay null.
						key = serviceToken.substring(serviceToken.indexOf(':')+1);
						role = serviceToken.substring(0, serviceToken.indexOf(':'));
						Logger.debug("userRole>>"+role);
					}
					userDetails.setRole(role);
					userDetails.setKey(key);
				}
			}
		} catch (Exception e) {
			Logger.err(e);
		}

		try {
			if(configDetailsList!=null && configDetailsList.size()>0) {
				// Only the count from the last insert is kept and logged.
				long rowsAffected = 0;
				for(int a=0;a<configDetailsList.size();a++) {
					// Reopened before each insert, and the returned manager is kept in the field.
					dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
					rowsAffected = dbTransactionManager.insertConfigDetails(
								configDetailsList.get(a).getKey(), configDetailsList.get(a).getValue());
				}
				Logger.debug("rowsAffected>>"+rowsAffected);
			}
		} catch (Exception e) {
			Logger.err(e);
			// A DB failure is rethrown, so call() fails instead of returning a user whose config
			// was not saved.
			throw e;
		}
		Logger.end();
		return userDetails;
	}
}
