/*
 * Fetches the list of MR keys tagged to the logged-in user from a SOAP service and mirrors it into
 * the local MRD details table. call() builds an auth key from the user's stored key, sends the
 * request over SOAP 1.1, turns a SoapFault into WebServiceException, and passes the reply to
 * parseResponse(). When at least one key with a non-empty mrKey arrives, parseResponse() deletes
 * the stored details, inserts the received ones, and then removes details for drop-down keys that
 * were not received.
 */
package com.tcs.djb.mr.net;

import android.content.Context;

import com.tcs.djb.auth.AuthGenerator;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.MandatoryFieldMissingException;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.model.DropDown;
import com.tcs.djb.mr.model.MrdDetails;
import com.tcs.djb.mr.model.soap.WebServiceUserDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * To call the web service to get Mrd Details 
 */
public class MrdDetailsService {
    private Context context;
    /**
     * Reassigned by CommonUtil.reopenDb before each database step in parseResponse.
     */
    private DbTransactionManager dbTransactionManager;

    public MrdDetailsService(Context context, DbTransactionManager dbTransactionManager) {
        this.context = context;
        this.dbTransactionManager = dbTransactionManager;
    }

    /**
     * Leaves both fields null, so call() throws MandatoryFieldMissingException straight away.
     */
    public MrdDetailsService() {

    }

    public String call() throws IOException, XmlPullParserException {

        Logger.begin();

        String response = null;

        // This is the only precondition checked. A null context fails later, when the user is read
        // from AppContext.
        if (dbTransactionManager == null) {
            throw new MandatoryFieldMissingException("DbTransactionManager not initialized");
        }

        AuthGenerator authGenerator = new AuthGenerator();
        // The key passed to getMD5 is the user's stored auth key with a fixed suffix appended.
        String authKey = authGenerator.getMD5(AppContext.getUser(context)
                .getAuthKey() + "AUTH_SALT_PLACEHOLDER");

        Logger.debug("Device Details>>" + AppContext.getDevice(context)
                + ">>User Details>>" + AppContext.getUser(context));

        // The device slot is left null and only the auth key and user id identify the caller.
        WebServiceUserDetails wsUserDetails = new WebServiceUserDetails(authKey, null,
                AppContext.getUser(context).getId());

        PropertyInfo methodProperty = new PropertyInfo();
        // The operation's single argument is sent under the name "arg0".
        methodProperty.setName("arg0");
        methodProperty.setValue(wsUserDetails);
        methodProperty.setType(wsUserDetails.getClass());

        SoapObject goListRequest = new SoapObject("http://taggedmrkeylist.ws.example/", "getTaggedMrdList");
        goListRequest.addProperty(methodProperty);

        //Now create the actual envelope that we're sending...
        //use version 1.1!
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.setOutputSoapObject(goListRequest);

        // The mapping ties WebServiceUserDetails to this namespace, so the envelope can serialize
        // the argument object.
        envelope.addMapping("http://taggedmrkeylist.ws.example/",
                "WebServiceUserDetails", WebServiceUserDetails.class);

        String url = AppConfig
                .getConfig("URL_GET_TAGGED_MRD_LIST", context, dbTransactionManager);

        // A configured URL takes precedence. The built-in address is used only when the config
        // value is empty.
        if (UtilityForAll.isEmptyString(url)) {
            url = "https://mrservices.example/MRWebServices_New/MrdListWSService?wsdl";

        }

        Logger.debug("URL>>" + url);
        // The timeout is 600000 ms, which is ten minutes.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(url,
                600000);

        // Debug mode keeps requestDump filled so the raw request can be logged after the call.
        androidHttpTransport.debug = true;
        androidHttpTransport.call("http://taggedmrkeylist.ws.example/getTaggedMrdList", envelope);
        Logger.debug("SOAP Request>>>>" + androidHttpTransport.requestDump);
        // A fault body is turned into WebServiceException carrying the fault string. Otherwise the
        // response is cast to SoapObject and parsed.
        if (envelope.bodyIn instanceof SoapFault) {
            SoapFault sf = (SoapFault) envelope.bodyIn;

            Exception exp = new Exception(sf.faultstring);
            Logger.debug("SoapFault>>" + exp.getMessage());
            throw new WebServiceException(exp);
        } else {
            SoapObject respo = (SoapObject) envelope.getResponse();

            Logger.debug("SOAP Response>>>" + respo.toString());

            response = parseResponse(respo);

        }
        Logger.end();
        return response;

    }

    /**
     * Each property of the reply is one tagged key record, whose fields are read with
     * getPropertySafelyAsString.
     */
    private String parseResponse(SoapObject resp) {
        Logger.begin();
        try {
            String errorMsg = null;
            Logger.debug("Response>>>" + resp.toString());

            Logger.debug("Property Count>>>" + resp.getPropertyCount());

            /* Success */
            if (resp.getPropertyCount() >= 1) {

                List<MrdDetails> mrdDetailsList = new ArrayList<MrdDetails>();
                MrdDetails mrdDetails = null;

                try {

                    for (int i = 0; i < resp.getPropertyCount(); i++) {
                        SoapObject parent = (SoapObject) resp.getProperty(i);
                        mrdDetails = new MrdDetails();
                        mrdDetails.setAreaCd(parent.getPropertySafelyAsString("area"));
                        mrdDetails.setAreaDesc(parent.getPropertySafelyAsString("areaDesc"));
                        mrdDetails.setMrdCd(parent.getPropertySafelyAsString("mrKey"));
                        mrdDetails.setMrNo(parent.getPropertySafelyAsString("mrNo"));
                        mrdDetails.setNoOfActDmnd(parent.getPropertySafelyAsString("totActDemand"));
                        mrdDetails.setNoOfDmnd(parent.getPropertySafelyAsString("totDemand"));
                        mrdDetails.setSubZone(parent.getPropertySafelyAsString("zone"));
                        mrdDetails.setZroCd(parent.getPropertySafelyAsString("zroLoc"));
                        mrdDetails.setZroDesc(parent.getPropertySafelyAsString("zroDesc"));
                        Logger.debug("mrdDetails>>" + mrdDetails);

                        // Records without an mrKey are dropped and never reach the database.
                        if (!UtilityForAll.isEmptyString(mrdDetails.getMrdCd())) {
                            mrdDetailsList.add(mrdDetails);
                        }

                    }

                    // The stored table is cleared only when at least one valid key arrived, so an
                    // empty or all-blank reply leaves the existing rows in place.
                    if (mrdDetailsList.size() > 0) {
                        dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
                        long rowsDeleted = dbTransactionManager.deleteMrdDetails(null);
                        Logger.debug("rowsDeleted>>" + rowsDeleted);

                        for (int i = 0; i < mrdDetailsList.size(); i++) {
                            dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
                            // The insert result is not checked, and a failed row is not reported.
                            dbTransactionManager.insertIntoMrdDetails(mrdDetailsList.get(i));
                        }

                        // Index 0 of the drop-down is skipped by the loop below; matching and
                        // deletion both use the text before the first "-", so "K1-Area" gives
                        // "K1".
                        DropDown[] mrKeys = dbTransactionManager
                                .getDropDown("DROP_DOWN_MRKEY_CONSUMER_DETAILS");

                        // Remove details of MR keys that are no longer in the tagged list
                        for (int i = 1; i < mrKeys.length; i++) {
                            // isStillTagged becomes true when the drop-down entry still matches a
                            // received key.
                            boolean isStillTagged = false;
                            for (int j = 0; j < mrdDetailsList.size(); j++) {
                                // The loop keeps going after a match. A single match is enough for
                                // the key to count as still tagged.
                                if (mrKeys[i].getDesc().split("-")[0].equals(mrdDetailsList.get(j).getMrdCd())) {
                                    isStillTagged = true;
                                }
                            }

                            if (!isStillTagged) {
                                String mrkTag = mrKeys[i].getDesc().split("-")[0];
                                // Only keys missing from the received list are deleted, using the
                                // same prefix used for matching.
                                dbTransactionManager.deleteMrdDetail(mrkTag);
                            }

                        }
                    }

                } catch (Exception e) {
                    // Any failure while parsing or saving is logged here and not rethrown, so the
                    // method still ends normally. Rows deleted or inserted before the failure stay
                    // as they are.
                    Logger.err(e);
                }
            }/* Failed */
            else {
                // Zero properties means an empty reply. It is reported as WebServiceException,
                // which is logged and rethrown to the caller of call().
                errorMsg = "There was no response from the Server, Please retry";
                Logger.debug(errorMsg);
                // This exception is caught just below, logged and rethrown to the caller.
                throw new WebServiceException(errorMsg);
            }
        } catch (WebServiceException e) {
            Logger.err(e);
            throw e;
        }
        Logger.end();
        return null;
    }
}
