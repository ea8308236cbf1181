/*
 * Uploads a file described by FileDetails to the file-upload SOAP service and, on success, deletes
 * the local copy. call validates the details and derives an auth key from the device id, the
 * user's auth key, a salt and the configured auth version. It then sends a FileUploadRequest as
 * arg0 of the operation named by soapMethod, with soapAction as the action. The envelope registers
 * Base64 marshalling, and the transport waits up to ten minutes. parseResponse unpacks a JSON
 * message nested in the reply, returns the file's upload status and ends the timing that call
 * starts.
 */
package com.tcs.djb.mr.net;

import android.content.Context;

import com.google.gson.Gson;
import com.tcs.djb.auth.Auth;
import com.tcs.djb.auth.AuthGenerator;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.exception.MandatoryFieldMissingException;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.model.FileDetails;
import com.tcs.djb.mr.model.soap.FileUploadRequest;
import com.tcs.djb.mr.model.soap.WebServiceUserDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FileUploadService {

	private Context context;
	private FileDetails fileDetails;
	/**
	 * Name of the remote operation; it also serves as the namespace of the request type mapping.
	 */
	private String soapMethod;
	/**
	 * SOAPAction value passed to the transport. Both values come from the caller, so one class can
	 * target different upload operations.
	 */
	private String soapAction;

	public FileUploadService(Context context, FileDetails fileDetails,
			String soapMethod, String soapAction) {
		super();
		this.context = context;
		this.fileDetails = fileDetails;
		this.soapMethod = soapMethod;
		this.soapAction = soapAction;
	}

	/**
	 * Leaves fileDetails null, so call throws MandatoryFieldMissingException on an instance built
	 * here.
	 */
	public FileUploadService() {
	}

	public String call() throws IOException, XmlPullParserException {

		Logger.begin();
		CommonUtil.calculateStartTimeAndDataUsage();
		String msg = null;
		if (fileDetails == null) {
			throw new MandatoryFieldMissingException("File Details Is Mandatory");
		}
		// Validation runs before any auth or network work, so invalid details fail locally.
		fileDetails.validate();
		Logger.debug("fileDetails>>" + fileDetails);
		Auth auth = new AuthGenerator();
		String version = AppConfig.getConfig("AUTH_VERSION", context,
				null);

		if (UtilityForAll.isEmptyString(version)) {
			throw new MandatoryFieldMissingException(
					"Auth Version Not Available, Please contact administrator.");

		}

		String authKey = auth.getKeyForMRDDownload(AppContext.getDevice(context)
				.getId(), AppContext.getUser(context).getAuthKey(),
				"YOUR_AUTH_SALT", version);
		
		Logger.debug("Version>>" + version
				+ ">>Device ID>>"
				+ AppContext.getDevice(context).getId());

		WebServiceUserDetails userRequest = new WebServiceUserDetails(authKey,
				AppContext.getDevice(context).getId());
		FileUploadRequest fileUploadRequest = new FileUploadRequest(fileDetails,
				userRequest);

		Logger.debug("fileUploadRequest>>" + fileUploadRequest);
		PropertyInfo requestInfo = new PropertyInfo();
		requestInfo.setName("arg0");
		requestInfo.setValue(fileUploadRequest);
		requestInfo.setType(fileUploadRequest.getClass());
		SoapObject objRequest = new SoapObject(
				"http://fileUpload.web.service.rms.djb.tcs.com/", soapMethod);
		objRequest.addProperty(requestInfo);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);

		// Registers Base64 marshalling so byte[] values inside the request are serialised as
		// base64 text.
		new MarshalBase64().register(envelope);
		envelope.encodingStyle = SoapSerializationEnvelope.ENC;
		envelope.bodyOut = objRequest;
		envelope.setOutputSoapObject(objRequest);
		// Dropping id/root adornments and using implicit types keeps extra attributes and xsi:type
		// markers out of the XML.
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		// The mapping namespace is soapMethod, not the service namespace used for the operation
		// element.
		envelope.addMapping(soapMethod, FileUploadRequest.class
				.getSimpleName(), FileUploadRequest.class);

		String url = AppConfig.getConfig("URL_FILE_UPLOAD");
		if (UtilityForAll.isEmptyString(url)) {
			url = "https://mr-services.example/MRWebServices_New/FileUploadWSService?wsdl";
		}
		Logger.debug("URL>>" + url + ">>soapMethod>>" + soapMethod
				+ ">>soapAction>>" + soapAction);
		// The 600000 ms timeout gives large uploads ten minutes.
		HttpTransportSE ht = new HttpTransportSE(url,
				600000);
		ht.debug = true;
		ht.call(soapAction, envelope);
		Logger.debug("SOAP Request>>>>" + ht.requestDump);
		Object obj = envelope.bodyIn;
		if (obj instanceof SoapFault) {
			SoapFault soapFault = (SoapFault) obj;
			Exception excp = new Exception(soapFault.faultstring);
			Logger.debug("SoapFault>>" + excp.getMessage());
			throw new WebServiceException(excp);
		}

		SoapObject response = (SoapObject) envelope.getResponse();

		msg = parseResponse(response);

		Logger.end();
		return msg;
	}

	/**
	 * Expects one top-level property holding a body with errorDescription, status and message.
	 * When status contains Y, message is JSON whose FileDetails entry carries the upload status.
	 * Only status S returns normally, with the value "S"; every other path in the one-property
	 * case throws. With more than one property, only errorDescription is checked, and null is
	 * returned if it is empty.
	 */
	private java.lang.String parseResponse(SoapObject soapObjResponse) {
		Logger.begin();
		Logger.debug("Property Count>>>"+soapObjResponse.getPropertyCount()+"Response>>>"+soapObjResponse.toString());
		
		// An empty reply throws before timing is closed.
		if (soapObjResponse.getPropertyCount() < 1) {
			String serverErrorMessage = "There was no response from the Server, Please retry";
			Logger.debug(serverErrorMessage);
			throw new WebServiceException(serverErrorMessage);
		}
		String msg = null;

		if (soapObjResponse.getPropertyCount() == 1) {
			SoapObject sBodyResponse = (SoapObject) soapObjResponse
					.getProperty(0);
			String errorDesc = sBodyResponse
					.getPropertySafelyAsString("errorDescription");
			Logger.debug(errorDesc);
			if (!UtilityForAll.isEmptyString(errorDesc)) {
				throw new WebServiceException("Server Says:\n" + errorDesc);
			}
			String message = sBodyResponse.getPropertySafelyAsString("message");
			String status = sBodyResponse.getPropertySafelyAsString("status");

			if(status!=null && status.contains("Y")) {
				try {
					JSONObject jobj = new JSONObject(message);
					// FileDetails is read as text and then reparsed, so it may arrive either as a
					// nested object or as a JSON string. For example,
					// {"FileDetails":"{\"status\":\"S\",\"size\":2048}"} gives msg "S".
					String fileDetailsJson = jobj.getString("FileDetails");
					// The returned value is the upload status of the file
					msg = new JSONObject(jobj.getString("FileDetails")).getString("status");
					if(msg.equals("S"))
					{
						// Gson maps the same FileDetails JSON onto the model to read its msg and
						// size.
						FileDetails object = (new Gson()).fromJson(fileDetailsJson, FileDetails.class);
						if(object != null)
						{
							StringBuffer appendMsg = new StringBuffer().append(object.getMsg());
							if(0 != object.getSize()) {
								appendMsg.append("\n").append("Size "+ CommonUtil.getFileSizeStr(object.getSize()));
							}
							// The local copy is removed only after the server confirms S.
							// deleteQuietly ignores a file that is already gone, so a repeated
							// success does not throw.
							File file = new File(CommonUtil.getStorageDirectory(context)
									+ File.separator + "djb"
									+ File.separator + "upload"
									+ File.separator
									+ fileDetails.getName());
							FileUtils.deleteQuietly(file);
						}
					}

					else
					{
						throw new WebServiceException("Upload image failed");
					}
				} catch (JSONException e) {
					// Malformed JSON, or a missing FileDetails or status key, ends here as a
					// WebServiceException.
					throw new WebServiceException("Server Says:\n" + e.getLocalizedMessage());
				}
			}
			else{
				// A status without Y is an error whose text is taken from message.
				String errorMsg = sBodyResponse.getPropertySafelyAsString("message");
				throw new WebServiceException("Server Says:\n" + errorMsg);
			}
		} else {
			SoapObject sBodyResponse = (SoapObject) soapObjResponse
					.getProperty(0);
			String errorDesc = sBodyResponse
					.getPropertySafelyAsString("errorDescription");
			Logger.debug(errorDesc);
			if (!UtilityForAll.isEmptyString(errorDesc)) {
				throw new WebServiceException("Server Says:\n" + errorDesc);
			}
		}
		// End timing runs only when no exception was thrown.
		CommonUtil.calculateEndTimeAndDataUsage();
		Logger.end();
		return msg;
	}

}
