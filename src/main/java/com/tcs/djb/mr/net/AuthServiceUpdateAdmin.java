/*
 * Sends one updateMr SOAP request to the user-credential web service for the logged-in user from
 * AppContext, carrying the id, key and first fp entry of a target User, and turns the reply into a
 * User that holds only a status. The constructor stores the target user and a
 * DbTransactionManager. call() checks both, builds and posts the request, and hands any reply that
 * is not a fault to parseResponse. Both methods write the shared userDetails field, so after
 * call() the instance holds the parsed result rather than the user it was built with.
 */
package com.tcs.djb.mr.net;

import android.content.Context;

import com.tcs.djb.auth.AuthGenerator;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.MandatoryFieldMissingException;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.model.User;
import com.tcs.djb.mr.model.soap.UserCredentialRequest;
import com.tcs.djb.mr.model.soap.WebServiceUserDetails;
import com.tcs.djb.mr.util.Logger;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AuthServiceUpdateAdmin {
	/**
	 * Holds the target user until call() parses a reply, then holds the parsed User or null, so a
	 * later call on the same instance sends whatever it holds then.
	 */
	private User userDetails;
	private DbTransactionManager dbTransactionManager;
	private Context context;

	/**
	 * Leaves every field null, so call() on such an instance throws MandatoryFieldMissingException
	 * before any network work.
	 */
	public AuthServiceUpdateAdmin() {

	}

	public AuthServiceUpdateAdmin(Context mContext,
			final User pUserDetails,
			final DbTransactionManager dbTransactionManager) {
		context = mContext;
		this.userDetails = pUserDetails;
		this.dbTransactionManager = dbTransactionManager;
	}

	/**
	 * Synchronized so two threads sharing one instance cannot interleave their reads and writes of
	 * userDetails; SOAP faults and error replies surface as WebServiceException, and transport
	 * exceptions propagate unchanged.
	 */
	public synchronized User call() throws Exception {
		String SOAP_ACTION = "http://userCredential.web.service.rms.djb.tcs.com/updateMr";
		if (dbTransactionManager == null) {
			throw new MandatoryFieldMissingException(
					"DbTransactionManager not initialized");
		}
		if (userDetails == null) {
			throw new MandatoryFieldMissingException(
					"User Detail is Not Set.");
		}
		if (userDetails != null) {
			// The logged-in user's auth key, with a fixed suffix appended, is passed through
			// AuthGenerator.getMD5, and only that result goes into the request, not the key
			// itself.
			String AUTH_KEY = AppContext.getUser(context).getAuthKey() + "<SOAP_PASSWORD>";
			AuthGenerator authgen = new AuthGenerator();
			String md5 = authgen.getMD5(AUTH_KEY);
			Logger.debug("AUTH KEY>>" + userDetails.getId());

			WebServiceUserDetails userDetail = new WebServiceUserDetails();
			// The request id is the logged-in user's, not the target's; the target id and key
			// travel inside the auth key string, e.g. digest D, target id U7 and key K2 give
			// "D~#~U7~#~K2".
			userDetail.setId(AppContext.getUser(context).getId());
			// The admin's hashed key is combined with the target user's id and key
			userDetail.setAuthKey(md5 + "~#~" + userDetails.getId() + "~#~" + userDetails.getKey());
			// Only the first fp entry is sent as hhdID; a null or empty list leaves hhdID unset.
			if (userDetails.getFp() != null && userDetails.getFp().size() > 0) {
				userDetail.setHhdID(userDetails.getFp().get(0));
			}
			UserCredentialRequest updateRequest = new UserCredentialRequest(userDetail);
			Logger.debug(">>>>" + updateRequest);

			// The whole request travels as a single parameter named arg0, and the mapping added
			// below lets the envelope serialise UserCredentialRequest under the service namespace.
			PropertyInfo pi = new PropertyInfo();
			pi.setName("arg0");
			pi.setValue(updateRequest);
			pi.setType(updateRequest.getClass());

			SoapObject request = new SoapObject(
					"http://userCredential.web.service.rms.djb.tcs.com/", "updateMr");
			request.addProperty(pi);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.addMapping(
					"http://userCredential.web.service.rms.djb.tcs.com/",
					UserCredentialRequest.class.getSimpleName(),
					UserCredentialRequest.class);

			Logger.debug("URL>>" + "https://mr-services.example/MRWebServices_New/UserCredentialWSService?wsdl");
			HttpTransportSE httpTransport = new HttpTransportSE("https://mr-services.example/MRWebServices_New/UserCredentialWSService?wsdl");
			httpTransport.debug = false;

			httpTransport.call(SOAP_ACTION, envelope);

			Logger.debug("SOAP Request>>>>" + httpTransport.requestDump);

			Object bodyIn = envelope.bodyIn;
			// A SOAP fault becomes a WebServiceException carrying the fault string; any other body
			// is taken as a normal reply, whose getResponse result must be a SoapObject.
			if (bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) bodyIn;
				Exception ex = new Exception(fault.faultstring);
				Logger.debug("SoapFault>>" + ex.getMessage());
				throw new WebServiceException(ex);
			} else {
				SoapObject response = (SoapObject) envelope.getResponse();
				Logger.debug("SOAP Response>>>" + response.toString());
				userDetails = parseResponse(response);
				
			}
		}
		return userDetails;
	}

	/**
	 * Clears userDetails first, so when the body's first property is null this method, and call(),
	 * return null. An empty body throws WebServiceException. A first child with exactly two
	 * properties is an error reply whose errorDescription is thrown after "Server Says:", and a
	 * child with any other count yields a new User with only its status set.
	 */
	private User parseResponse(SoapObject respSoapObject) throws Exception {
		Logger.begin();
		userDetails = null;
		Logger.debug("Response >>" + respSoapObject.toString());
		Logger.debug("respPropertyCount() >>"
				+ respSoapObject.getPropertyCount());
		if (respSoapObject.getPropertyCount() <1) {
			Logger.debug("There was no response from the Server, Please retry");
			throw new WebServiceException(
					"There was no response from the Server, Please retry");
		} else {
			SoapObject soapObject = (SoapObject) respSoapObject.getProperty(0);
			Logger.debug(soapObject + "");
			if (soapObject != null) {
				Logger.debug("soapObject.getPropertyCount()>>"
						+ soapObject.getPropertyCount());
				if (soapObject.getPropertyCount() == 2) {
					String serverResp = soapObject
							.getPropertyAsString("errorDescription");
					throw new WebServiceException("Server Says:\n" + serverResp);
				} else {
					userDetails = new User();
					userDetails.setStatus(soapObject
							.getPropertySafelyAsString("status"));
				}
			}
		}
		return userDetails;
	}
}
