/*
 * Sends one SOAP retrieveResultSet request that carries a query code and credentials derived from
 * the device, and returns the message text from the server's reply. call checks the query code and
 * the auth version read from the local config. It then derives an auth key from the device id, the
 * user's auth key and that version, wraps the key in a QueryExecutorRequest and posts it. The
 * reply goes to parseResponse, which turns error and non-"Y" replies into WebServiceException. The
 * no-argument constructor sets no fields.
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
import com.tcs.djb.mr.model.soap.QueryExecutorRequest;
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

public class GetDropdownService {

	private Context context;
	private String queryCode;
	private DbTransactionManager dbTransactionManager;

	public GetDropdownService(Context context, String queryCode,DbTransactionManager dbTransactionManager) {
		this.context = context;
		this.queryCode = queryCode;
		this.dbTransactionManager =dbTransactionManager;
	}
	public GetDropdownService() {
		
	}

	public String call() throws IOException, XmlPullParserException {
		Logger.begin();

		// Checked before any config read or network work, so a missing code costs no round trip.
		if (UtilityForAll.isEmptyString(queryCode)) {
			throw new MandatoryFieldMissingException("Query Code Is Mandatory");
		}
		Auth auth = new AuthGenerator();

		String version = AppConfig.getConfig("AUTH_VERSION", context,
				dbTransactionManager);

		// The version feeds the key derivation below, so an empty value stops the call before any
		// request is built.
		if (UtilityForAll.isEmptyString(version)) {
			throw new MandatoryFieldMissingException(
					"Auth Version Not Available, Please contact administrator.");
		}

		String authKey = auth.getKeyForMRDDownload(AppContext.getDevice(
				context).getId(), AppContext.getUser(context).getAuthKey(),
				"<MRD_DOWNLOAD_SECRET>", version);

		Logger.debug("Version>>" + version
				+ ">>Device ID>>" + AppContext.getDevice(context).getId());

		// the device id is sent as both device id and user id
		WebServiceUserDetails webServiceUserDetails = new WebServiceUserDetails(
				authKey, AppContext.getDevice(context).getId(),
				AppContext.getDevice(context).getId());

		QueryExecutorRequest queryExecutorRequest = new QueryExecutorRequest(
				queryCode, webServiceUserDetails);

		Logger.debug(">>>>" + queryExecutorRequest);

		// creating request parameter
		PropertyInfo pi = new PropertyInfo();
		// The request object travels as the single parameter named "arg0" inside the
		// retrieveResultSet element.
		pi.setName("arg0");
		pi.setValue(queryExecutorRequest);
		pi.setType(queryExecutorRequest.getClass());

		SoapObject request = new SoapObject(
				"http://queryExecutor.web.service.rms.djb.tcs.com/",
				"retrieveResultSet");
		request.addProperty(pi);

		// creating soap envelope
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.setOutputSoapObject(request);
		// Lets the envelope serialise QueryExecutorRequest under the service namespace, using the
		// class's simple name as the element type.
		sse.addMapping("http://queryExecutor.web.service.rms.djb.tcs.com/",
				QueryExecutorRequest.class.getSimpleName(),
				QueryExecutorRequest.class);

		// Unlike the auth-version lookup, this one takes only a key; an empty result falls back to
		// the built-in endpoint.
		String soapUrl = AppConfig.getConfig("URL_GET_DROPDOWN");
		if (UtilityForAll.isEmptyString(soapUrl)) {
			soapUrl = "https://mr-services.example/MRWebServices_New/QueryExecutorWSService?wsdl";
		}
		Logger.debug("URL>>" + soapUrl);

		// web service call
		HttpTransportSE ht = new HttpTransportSE(soapUrl);
		// With debug on, the transport keeps requestDump, which is logged right after the call.
		ht.debug = true;
		ht.call(
				"http://queryExecutor.web.service.rms.djb.tcs.com/retrieveResultSet",
				sse);

		Logger.debug("SOAP Request>>>>" + ht.requestDump);

		// Throw relevant exception
		if (sse.bodyIn instanceof SoapFault) {
			// A fault body is rethrown with only its fault string, so the cast to SoapObject below
			// is reached only for a normal body.
			SoapFault soapFault = (SoapFault) sse.bodyIn;
			Exception exception = new Exception(soapFault.faultstring);
			Logger.debug("SoapFault>>" + exception.getMessage());
			throw new WebServiceException(exception);
		}

		// Reading Response
		SoapObject response = (SoapObject) sse.getResponse();

		String descriptionsFromServer = parseResponse(response);

		Logger.end();
		return descriptionsFromServer;
	}

	/**
	 * Expects exactly one child object. No children throws a retry message. One child with
	 * errorDescription throws that text prefixed by "Server Says:". Otherwise its status must be
	 * "Y", and its message is returned. For example, status "N" throws "Server returned
	 * unsuccessful status: N". With two or more children no branch runs and null is returned.
	 */
	private String parseResponse(SoapObject response) {

		Logger.begin();

		// If something went wrong throw appropriate exception
		Logger.debug("Response>>>" + response.toString());
		Logger.debug("Property Count>>>" + response.getPropertyCount());

		if (response.getPropertyCount() < 1) {
			Logger.debug("There was no response from the Server, Please retry");
			throw new WebServiceException(
					"There was no response from the Server, Please retry");
		}

		SoapObject soapObject = null;
		String status = null;
		String messageFromServer = null;
		String errorFromServer = null;
		
		if (response.getPropertyCount() == 1) {
			soapObject = (SoapObject) response.getProperty(0);
			Logger.debug("soapObject>>" + soapObject);
			if (soapObject.hasProperty("errorDescription")) {
				errorFromServer = soapObject
						.getPropertySafelyAsString("errorDescription");
				errorFromServer = "Server Says:\n" + errorFromServer;
				Logger.debug(errorFromServer);
				throw new WebServiceException(errorFromServer);
			}
			
			// A missing status comes back as a non-"Y" value, so it ends in the
			// unsuccessful-status exception.
			status = soapObject.getPropertySafelyAsString("status");

			if ("Y".equals(status)) {
				messageFromServer = soapObject.getPropertySafelyAsString("message");
				Logger.debug("status>>" + status + ">>message>>"
						+ messageFromServer);
			} else {
				throw new WebServiceException(
						"Server returned unsuccessful status: " + status);
			}
		}
		Logger.end();
		return messageFromServer;
	}
}
