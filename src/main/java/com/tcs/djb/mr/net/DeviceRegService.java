/*
 * Registers a device with a SOAP service on behalf of the current user and reports the outcome as
 * a string. callService checks its inputs, builds an auth key as an MD5 of the user's auth key
 * plus a fixed salt, wraps the device details and the user credentials into one request, and sends
 * it. A SOAP fault becomes a WebServiceException. Otherwise parseResponse maps the shape of the
 * response to a result: the isSuccess value when there is one property, "N" for most larger
 * responses, and an exception when there is no property or when the first entry is a two-field
 * error.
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DeviceRegService {

    Context context;

    private DbTransactionManager dbTransactionManager;

    private DeviceDetails deviceDetails;

    private String userId;

    /**
     * Holds the result of the most recent callService, as returned by parseResponse.
     */
    private String isSuccess;

    public DeviceRegService() {
    }

    public DeviceRegService(Context context, DeviceDetails deviceDetails, DbTransactionManager dbTransactionManager) {
        this.context = context;
        this.deviceDetails = deviceDetails;
        this.dbTransactionManager = dbTransactionManager;
    }

    /**
     * Synchronized so that calls on one instance do not interleave. Unlike billing, nothing is
     * written to the database here; the manager is only required to be non-null.
     */
    public synchronized String callService() throws Exception {
        Logger.begin();
        if (null == dbTransactionManager) {
            throw new MandatoryFieldMissingException("DbTransactionManager not initialized");
        }
        if (null == deviceDetails) {
            throw new MandatoryFieldMissingException("Device Detail is Not Set.");
        }
        if (null != deviceDetails) {
            AuthGenerator auth = new AuthGenerator();
            String key = auth.getMD5(AppContext.getUser(context).getAuthKey() + "AUTH_SALT_PLACEHOLDER");
            userId = AppContext.getUser(context).getId();
            Logger.debug("userId>>" + userId + ">>Device ID>>" + AppContext.getDevice(context).getId());

            WebServiceUserDetails wsud = new WebServiceUserDetails(key, null, userId);

            DeviceRegistrationRequest deviceRegistrationRequest = new DeviceRegistrationRequest(deviceDetails, wsud);
            Logger.debug("deviceRegistrationRequest>>" + deviceRegistrationRequest);

            PropertyInfo pi = new PropertyInfo();
            pi.setName("arg0");
            pi.setValue(deviceRegistrationRequest);
            pi.setType(deviceRegistrationRequest.getClass());
            SoapObject request = new SoapObject("http://deviceRegistration.web.service.rms.djb.tcs.com/", "deviceReg");
            request.addProperty(pi);
            Logger.debug("SOAP request>>" + request.toString());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.addMapping("http://deviceRegistration.web.service.rms.djb.tcs.com/", DeviceRegistrationRequest.class.getSimpleName(), DeviceRegistrationRequest.class);

            String URL = "https://mr-services.example/MRWebServices_New/DeviceRegWSService?wsdl";
            Logger.debug("URL>>" + URL);
            // The timeout is 600000 ms, which is ten minutes. Debug keeps requestDump so it can be
            // logged after the call.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 600000);
            androidHttpTransport.debug = true;

            androidHttpTransport.call("http://deviceRegistration.web.service.rms.djb.tcs.com/deviceReg", envelope);
            Object result = envelope.bodyIn;
            if (result instanceof SoapFault) {
                SoapFault fault = (SoapFault) result;
                Exception ex = new Exception(fault.faultstring);
                Logger.debug("SoapFault>>" + ex.getMessage());
                throw new WebServiceException(ex);
            } else {
                Logger.debug("SOAP Request>>" + androidHttpTransport.requestDump);
                SoapObject response = (SoapObject) envelope.getResponse();
                Logger.debug("Response>>" + response.toString());
                isSuccess = parseResponse(response);
            }
        }
        Logger.end();
        return isSuccess;
    }

    /**
     * The result depends on the top-level property count. Zero throws, one returns the isSuccess
     * field, and more than one returns "N" unless the first entry is an error object.
     */
    private String parseResponse(SoapObject response) throws Exception {
        Logger.begin();
        String isSuccess = null;
        Logger.debug("Response >>" + response.toString());
        Logger.debug("respPropertyCount() >>" + response.getPropertyCount());
        if (response.getPropertyCount() < 1) {
            String errorMsg = "There was no response from the Server, Please retry";
            Logger.debug(errorMsg);
            throw new WebServiceException(errorMsg);
        } else if (response.getPropertyCount() == 1) {
            // getPropertySafelyAsString does not throw when isSuccess is absent, so a one-property
            // response without that field still returns rather than failing.
            isSuccess = response.getPropertySafelyAsString("isSuccess");
        } else {
            SoapObject soapObject = null;
            soapObject = (SoapObject) response.getProperty(0);
            Logger.debug("" + soapObject);
            if (null != soapObject) {
                Logger.debug("soapObject.getPropertyCount()>>" + soapObject.getPropertyCount());
                // Only the first entry is inspected. A two-field object there is treated as an
                // error that carries errorDescription. Any other shape falls through to "N"; for
                // example, a first entry with three fields returns "N".
                if (soapObject.getPropertyCount() == 2) {
                    String failMsg = "Server Says:\n" + soapObject.getPropertyAsString("errorDescription");
                    throw new WebServiceException(failMsg);
                }
            }
            isSuccess = "N";
        }
        Logger.end();
        return isSuccess;
    }
}
