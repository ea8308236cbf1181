/*
 * Fetches the server's stored details for a device from the device-registration SOAP service.
 * callService requires a DbTransactionManager and a DeviceDetails, both set through the
 * three-argument constructor. It authenticates with the MD5 of the user's auth key plus a salt,
 * together with the user id instead of a device id, and sends a DeviceRegistrationRequest as arg0
 * of getDetails. parseResponse copies each usable device entry into a fresh DeviceDetails. The
 * result replaces the deviceDetails field, so the request object and the returned object live in
 * that one field.
 */
package com.tcs.djb.mr.net;

import android.content.Context;

import com.tcs.djb.auth.AuthGenerator;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.MandatoryFieldMissingException;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.model.DeviceDetails;
import com.tcs.djb.mr.model.soap.DeviceRegistrationRequest;
import com.tcs.djb.mr.model.soap.WebServiceUserDetails;
import com.tcs.djb.mr.util.Logger;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetDeviceDetailService {


	private DbTransactionManager dbTransactionManager;
	Context context;
	private DeviceDetails deviceDetails;
	/**
	 * Set from the logged-in user inside callService and read only there.
	 */
	private String userId;
	
	public GetDeviceDetailService() {
		super();
	}

	public GetDeviceDetailService(Context context, DeviceDetails deviceDetail,DbTransactionManager dbTransactionManager) {
		this.context = context;
		this.dbTransactionManager = dbTransactionManager;
		this.deviceDetails = deviceDetail;
	}

	/**
	 * synchronized so concurrent calls on one instance do not interleave their writes to
	 * deviceDetails and userId.
	 */
	public synchronized DeviceDetails callService() throws Exception {

		Logger.begin();

		if (dbTransactionManager == null) {
			throw new MandatoryFieldMissingException(
					"DbTransactionManager not initialized");
		}

		if (deviceDetails == null) {
			throw new MandatoryFieldMissingException(
					"Device Detail is Not Set.");
		} else {

			if (deviceDetails != null) {
				AuthGenerator auth = new AuthGenerator();
				// Auth key is the MD5 of the user's auth key followed by the shared salt
				String authKey = auth.getMD5(AppContext.getUser(context)
						.getAuthKey() + "YOUR_AUTH_SALT");
				userId = AppContext.getUser(context).getId();
				Logger.debug("userId>>"+userId + ">>Device ID>>"
				+ AppContext.getDevice(context).getId());
				// The device-id slot is null; the request identifies the caller by userId and the
				// MD5 key.
				WebServiceUserDetails userRequest = new WebServiceUserDetails(
						authKey,null,userId);
				DeviceRegistrationRequest deviceRegistrationRequest = new DeviceRegistrationRequest(
						deviceDetails,userRequest);
				Logger.debug("deviceRegistrationRequest>>" + deviceRegistrationRequest);

				PropertyInfo requestInfo = new PropertyInfo();
				requestInfo.setName("arg0");
				requestInfo.setValue(deviceRegistrationRequest);
				requestInfo.setType(deviceRegistrationRequest.getClass());

				SoapObject objRequest = new SoapObject(
						"http://deviceRegistration.web.service.rms.djb.tcs.com/", "getDetails");
				objRequest.addProperty(requestInfo);
				Logger.debug("SOAP request>>"+objRequest.toString());
				// 110 selects SOAP 1.1 in ksoap2.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
				envelope.setOutputSoapObject(objRequest);
				envelope.addMapping("http://deviceRegistration.web.service.rms.djb.tcs.com/",
						DeviceRegistrationRequest.class.getSimpleName(),
						DeviceRegistrationRequest.class);

				// Unlike the other two services, this endpoint is fixed in code and not read from
				// configuration.
				String url = "https://mr-services.example/MRWebServices_New/DeviceRegWSService?wsdl";
				Logger.debug("URL>>" + url);
				// 600000 ms gives a ten-minute timeout.
				HttpTransportSE ht = new HttpTransportSE(url, 600000);
				ht.debug = true;
				// The action sent is deviceReg, while the operation element is getDetails.
				ht.call("http://deviceRegistration.web.service.rms.djb.tcs.com/deviceReg", envelope);
				Object obj = envelope.bodyIn;
				if (obj instanceof SoapFault) {
					SoapFault soapFault = (SoapFault) obj;
					Exception excp = new Exception(soapFault.faultstring);
					Logger.debug("SoapFault>>" + excp.getMessage());
					throw new WebServiceException(excp);
				}

				Logger.debug("SOAP Request>>" + ht.requestDump);
				SoapObject response = (SoapObject) envelope.getResponse();
				Logger.debug("Response>>" + response.toString());
				// The parsed result overwrites the request details, so a later call on the same
				// instance sends the server's copy.
				deviceDetails = parseResponse(response);

			}
		}
		Logger.end();
		return deviceDetails;
	}

	/**
	 * Walks every top-level property as a device object. An entry counts only if androidVersion is
	 * present and does not render as anyType{...}, which ksoap2 prints for empty complex values.
	 * Each qualifying entry replaces deviceDetails, so the last one wins. If none qualifies, the
	 * DeviceDetails passed into the request is returned unchanged.
	 */
	private DeviceDetails parseResponse(SoapObject soapObjResponse)	throws Exception {
		Logger.begin();
		String serverErrorMessage = null;
		Logger.debug("Response >>" + soapObjResponse.toString());
		Logger.debug("respPropertyCount() >>" + soapObjResponse.getPropertyCount());
		// An empty reply is reported as a server error.
		if(soapObjResponse.getPropertyCount() <1 )
		{
			serverErrorMessage = "Server Says:\n" + soapObjResponse.getPropertySafelyAsString("errorMessage");
			Logger.debug(serverErrorMessage);
			throw new WebServiceException(serverErrorMessage);
		}
		Logger.debug("inside for else.......");

		for (int i = 0; i < soapObjResponse.getPropertyCount(); i++) {
			Logger.debug("inside for loop.......");
			// Every property is cast to SoapObject, so a primitive entry would raise
			// ClassCastException.
			SoapObject deviceObject = (SoapObject) soapObjResponse.getProperty(i);

			Logger.debug("deviceObject>>>"+deviceObject);

			if (deviceObject != null && deviceObject.getPropertySafelyAsString("androidVersion") != null 	&& !deviceObject.getPropertySafelyAsString("androidVersion").contains("anyType{")) {
				// A new object per entry means fields not set below stay at their defaults rather
				// than keeping values from the request.
				deviceDetails = new DeviceDetails();
				deviceDetails.setDeviceId(deviceObject.getPropertySafelyAsString("deviceId"));
				Logger.debug("deviceId>>>>>>"+deviceDetails.getDeviceId());
				
				deviceDetails.setStatus(deviceObject.getPropertySafelyAsString("status"));
				deviceDetails.setImeiNo(deviceObject.getPropertySafelyAsString("imeiNo"));
				deviceDetails.setAndroidVersion(deviceObject.getPropertySafelyAsString("androidVersion"));
				deviceDetails.setSimNo(deviceObject.getPropertySafelyAsString("simNo"));
				deviceDetails.setModelNo(deviceObject.getPropertySafelyAsString("modelNo"));
				deviceDetails.setMadeBy(deviceObject.getPropertySafelyAsString("madeBy"));
				deviceDetails.setSupplier(deviceObject.getPropertySafelyAsString("supplier"));
				deviceDetails.setDateOfPurchase(deviceObject.getPropertySafelyAsString("dateOfPurchase"));
				deviceDetails.setWarrantyEndDate(deviceObject.getPropertySafelyAsString("warrantyEndDate"));
				deviceDetails.setOperationReceiveDate(deviceObject.getPropertySafelyAsString("operationReceiveDate"));
				deviceDetails.setAssetDescription(deviceObject.getPropertySafelyAsString("assetDescription"));
			}
		}
		Logger.debug("deviceDetails>>>>>>>"+deviceDetails);
		Logger.end();
		return deviceDetails;
	}

}
