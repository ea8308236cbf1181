/*
 * Sends one SOAP 1.1 acknowledgement for a meter-reading download and reports whether the server
 * accepted it. The constructor stores the request details and the database manager. call checks
 * both, reads the auth version from configuration through that manager, and builds an auth key and
 * device identity. It wraps these with the details into the request object, posts it, and hands a
 * non-fault reply to parseResponse, which returns the string "Success" or throws a
 * WebServiceException. The no-argument constructor leaves both fields null, so call on such an
 * instance fails at its first check.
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
import com.tcs.djb.mr.model.soap.MrdAckRequestDetails;
import com.tcs.djb.mr.model.soap.MrdDownloadAckRequest;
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

public class MrdDownloadAckService {

	Context context;
	private MrdAckRequestDetails mrdAckRequestDetails;
	private DbTransactionManager dbTransactionManager;

	public MrdDownloadAckService(Context context,
			MrdAckRequestDetails mrdAckRequestDetails,
			DbTransactionManager dbTransactionManager) {
		super();
		this.context = context;
		this.mrdAckRequestDetails = mrdAckRequestDetails;
		this.dbTransactionManager = dbTransactionManager;
	}

	public MrdDownloadAckService() {
	}

	/**
	 * This is a blocking HTTP call. It returns "Success" or throws MandatoryFieldMissingException,
	 * WebServiceException, or the declared IOException and XmlPullParserException from the
	 * transport and the parser.
	 */
	public String call() throws IOException, XmlPullParserException {
		Logger.begin();
		if (this.mrdAckRequestDetails == null) {
			throw new MandatoryFieldMissingException(
					"Mrd Ack Request Details Is Mandatory");
		}

		if (this.dbTransactionManager == null) {
			throw new MandatoryFieldMissingException(
					"DbTransactionManager not initialized");
		}

		Auth auth = new AuthGenerator();
		// The version is fetched before the key because getKeyForMRDDownload takes it as input. An
		// empty value stops the call before any network work.
		final String VERSION = AppConfig.getConfig("AUTH_VERSION", this.context,
				this.dbTransactionManager);
		if (UtilityForAll.isEmptyString(VERSION)) {
			throw new MandatoryFieldMissingException(
					"Auth Version Not Available, Please contact administrator.");
		}

		String mrkey = "S#00124130620";
		// The key combines the device id, the user's auth key, the fixed mrkey above and the
		// version. The same device id is sent again beside the key in WebServiceUserDetails.
		String AUTH_KEY = auth.getKeyForMRDDownload(AppContext
				.getDevice(context).getId(), AppContext.getUser(context)
				.getAuthKey(), mrkey, VERSION);
		Logger.debug("Version>>" + VERSION + ">>" + "Device ID>>"
				+ AppContext.getDevice(context).getId());

		WebServiceUserDetails webServiceUserDetails = new WebServiceUserDetails(
				AUTH_KEY, AppContext.getDevice(context).getId());
		MrdDownloadAckRequest mrdDownloadAckRequest = new MrdDownloadAckRequest(
				this.mrdAckRequestDetails, webServiceUserDetails);
		Logger.debug(">>>>" + mrdDownloadAckRequest);

		// The whole request travels as a single parameter named arg0 inside the
		// acknowledgeMRDDownload element.
		PropertyInfo pi = new PropertyInfo();
		pi.setName("arg0");
		pi.setValue(mrdDownloadAckRequest);
		pi.setType(mrdDownloadAckRequest.getClass());

		SoapObject soapObject = new SoapObject(
				"http://mrdDwnldAcknowledge.web.service.rms.djb.tcs.com/",
				"acknowledgeMRDDownload");
		soapObject.addProperty(pi);

		// create envelope
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		// Mapping the namespace and simple class name to MrdDownloadAckRequest lets the envelope
		// serialize the request object under that type name.
		soapEnvelope.addMapping(
				"http://mrdDwnldAcknowledge.web.service.rms.djb.tcs.com/",
				MrdDownloadAckRequest.class.getSimpleName(),
				MrdDownloadAckRequest.class);

		String URL_METER_READ_DOWNLOAD_ACK = AppConfig
				.getConfig("URL_METER_READ_DOWNLOAD_ACK");
		// A configured URL takes priority, and the built-in endpoint is used only when the config
		// value is empty.
		if (UtilityForAll.isEmptyString(URL_METER_READ_DOWNLOAD_ACK)) {
			URL_METER_READ_DOWNLOAD_ACK = "https://meterread.example/MRWebServices_New/MrdDwnldAckWSService?wsdl";
		}
		String URL = URL_METER_READ_DOWNLOAD_ACK;
		Logger.debug("URL>>" + URL);

		// new connection
		HttpTransportSE httpTransport = new HttpTransportSE(URL);
		// debug must be on for requestDump to be filled, which the log line after the call reads.
		httpTransport.debug = true;
		String soapAction = "http://mrdDwnldAcknowledge.web.service.rms.djb.tcs.com/"
				+ "acknowledgeMRDDownload";
		// invoke the web service
		httpTransport.call(soapAction, soapEnvelope);
		Logger.debug("SOAP Request>>>>" + httpTransport.requestDump);
		// get the response
		Object result = soapEnvelope.bodyIn;
		// A SOAP fault arrives in bodyIn and is rethrown with its faultstring as the message.
		if (result instanceof SoapFault) {
			SoapFault fault = (SoapFault) result;
			Exception ex = new Exception(fault.faultstring);
			Logger.debug("SoapFault>>" + ex.getMessage());
			throw new WebServiceException(ex);
		} else {
			SoapObject soapResponse = (SoapObject) soapEnvelope.getResponse();
			Logger.debug("SOAP Response>>>" + soapResponse.toString());
			String isSuccess;
			isSuccess = parseResponse(soapResponse);
			Logger.end();
			return isSuccess;
		}

	}

	private String parseResponse(SoapObject response) {
		Logger.begin();
		Logger.debug("Response>>>" + response.toString());
		Logger.debug("Property Count>>>" + response.getPropertyCount());
		// Zero properties means an empty reply. Exactly one is read as an error that carries
		// errorMessage. Two or more count as success without reading their content, so a reply
		// holding only errorMessage throws and one with two fields returns Success.
		if (response.getPropertyCount() < 1) {
			Logger.debug("There was no response from the Server, Please retry");
			throw new WebServiceException(
					"There was no response from the Server, Please retry");
		} else if (response.getPropertyCount() <= 1) {
			String errorDetails = response.getPropertyAsString("errorMessage");
			errorDetails = "Server Says:\n" + errorDetails;
			Logger.debug(errorDetails);
			throw new WebServiceException(errorDetails);
		}

		Logger.end();
		return "Success";
	}
}
