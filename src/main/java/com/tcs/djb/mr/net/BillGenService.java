/*
 * Generates a bill for one consumer's meter reading through a SOAP call and records each attempt
 * and its outcome in the local database. call checks its inputs, stores a new billing request row
 * with the next request number, builds an auth key and request, and sends it. A SOAP fault marks
 * that row FAILED and throws. Any other body goes to parseResponse, which turns the response's
 * label/sequence/value entries into bill rows, saves them, marks the consumer BILLED, and then
 * starts image upload, a JSON post of the rows and a route-sequence update. The request row is
 * shared state: it is inserted before the network call, and every outcome branch updates that same
 * row.
 */
package com.tcs.djb.mr.net;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tcs.djb.auth.Auth;
import com.tcs.djb.auth.AuthGenerator;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.async.RouteSeqUpdateAsyncTask;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.DatabaseException;
import com.tcs.djb.mr.exception.MandatoryFieldMissingException;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.model.BillDetails;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.BillingReqDetails;
import com.tcs.djb.mr.model.ConsumerDetails;
import com.tcs.djb.mr.model.FileDetails;
import com.tcs.djb.mr.model.RowDetails;
import com.tcs.djb.mr.model.SearchDetails;
import com.tcs.djb.mr.model.soap.BillGenerationDetails;
import com.tcs.djb.mr.model.soap.GenerateBillRequest;
import com.tcs.djb.mr.model.soap.WebServiceUserDetails;
import com.tcs.djb.mr.util.Base64FileToString;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.RequestSingleton;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BillGenService {

    Context context;
    /**
     * Starts as "NA". call replaces it with the signal reading taken when the request is built,
     * and each outcome branch appends "<>" plus the reading taken at response time, so a stored
     * value reads start<>end.
     */
    private String signalStrength = "NA";
    /**
     * Number of rows parsed from the last successful response. It is compared with the count of
     * successful inserts to detect a partial save.
     */
    private int totalRows = 0;
    DbTransactionManager dbTransactionManager;
    BillingDetails billingDetails;
    /**
     * Built fresh in each call and then filled in by parseResponse with the outcome, so the same
     * stored request row is updated rather than a new one added.
     */
    BillingReqDetails billingReqDetails;

    /**
     * Leaves every field null, so call on an instance built this way throws
     * MandatoryFieldMissingException at the first check.
     */
    public BillGenService() {
    }

    public BillGenService(Context context, BillingDetails billingDetails, DbTransactionManager dbTransactionManager) {
        this.context = context;
        this.billingDetails = billingDetails;
        this.dbTransactionManager = dbTransactionManager;
    }

    /**
     * Synchronized so that calls on one instance cannot interleave their use of the shared request
     * row and signal string. Returns the BillDetails built by parseResponse. It throws on a
     * missing manager or billing details, no connectivity, a missing auth version, a SOAP fault,
     * or any failure raised while parsing and saving.
     */
    public synchronized BillDetails call() throws Exception {
        Logger.begin();
        BillDetails billDetails = null;
        // Starts the time and data-usage measurement. parseResponse closes it with
        // calculateEndTimeAndDataUsage, but only when it returns normally.
        CommonUtil.calculateStartTimeAndDataUsage();
        if (null == dbTransactionManager) {
            throw new MandatoryFieldMissingException("DbTransactionManager not initialized");
        }
        if (null == billingDetails) {
            throw new MandatoryFieldMissingException("Billing Detail is Not Set.");
        }
        if (!CommonUtil.hasNetConnection(context)) {
            Logger.debug("No Internet !!!!!!!!!!!!!!!!");
            throw new MandatoryFieldMissingException(context.getString(R.string.msg_no_connectivity));
        }
        if (null != billingDetails) {
            Logger.debug("" + billingDetails);
            signalStrength = AppContext.getSignalStrength();
            // Throughout this class the database handle is reopened before each use, and the
            // manager that is returned replaces the field.
            dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
            // The request number is one more than the count of earlier requests stored for this
            // consumer and bill round. For example, two prior requests give reqNo 3, which is
            // written to the request row and also sent to the server in the bill request.
            int reqNo = dbTransactionManager.getBillingReqCount(billingDetails.getKno(), billingDetails.getBillRnd());
            Logger.debug("Initial reqNo>>>" + reqNo);
            billingReqDetails = new BillingReqDetails();
            billingReqDetails.setReqNo(++reqNo);
            billingReqDetails.setKno(billingDetails.getKno());
            billingReqDetails.setBillRnd(billingDetails.getBillRnd());
            billingReqDetails.setReqInitTime("" + new Date());
            billingReqDetails.setSignalStrength(signalStrength);
            billingDetails.setReqNo("" + reqNo);
            billingDetails.setSignal(signalStrength);
            Logger.debug("Final reqNo>>>" + reqNo);
            Logger.debug("AppContext.getDevice()>>" + AppContext.getDevice(context));
            Auth auth = new AuthGenerator();
            String version = AppConfig.getConfig("AUTH_VERSION", context, dbTransactionManager);
            Logger.debug("Version>>" + version + ">>kno>>" + billingDetails.getKno() + ">>billRnd>>" + billingDetails.getBillRnd() + ">>MtrRd>>" + billingDetails.getMtrRd() + ">>id>>" + AppContext.getDevice(context).getId());
            // The key below needs the version, so a missing config value stops the call before
            // anything is stored or sent.
            if (UtilityForAll.isEmptyString(version)) {
                throw new MandatoryFieldMissingException("Auth Version Not Available, Please contact administrator.");
            }
            // The key is derived from the device id, the user's auth key, the consumer number, the
            // bill round, the meter reading, a fixed salt and the auth version, so it is bound to
            // this exact reading.
            String key = auth.getKeyForBillGeneration(AppContext.getDevice(context).getId(), AppContext.getUser(context).getAuthKey(), billingDetails.getKno(), billingDetails.getBillRnd(), billingDetails.getMtrRd(), "AUTH_SALT_PLACEHOLDER", version);
            Logger.debug("Version>>" + version + ">>Device ID>>" + AppContext.getDevice(context).getId());
            BillGenerationDetails bgd = new BillGenerationDetails();
            bgd.setAverageConsumption(billingDetails.getAvgCon());
            bgd.setBillingMode(billingDetails.getMode());
            bgd.setBillRound(billingDetails.getBillRnd());
            bgd.setConsumerStatus(billingDetails.getConsumerStatus());
            bgd.setKno(billingDetails.getKno());
            bgd.setLat(billingDetails.getLat());
            bgd.setLon(billingDetails.getLon());
            // Model and number are copied, trimmed, only when a model is present. The number is
            // trimmed on the same path, so it must be non-null whenever the model is.
            if (billingDetails.getMeterModel() != null) {
                bgd.setMeterModel(billingDetails.getMeterModel().trim());
                bgd.setMeterNumber(billingDetails.getMeterNumber().trim());
            }
            bgd.setMeterRead(billingDetails.getMtrRd());
            bgd.setMeterReadDate(billingDetails.getMtrRdDt());
            bgd.setMeterReadRemark(billingDetails.getMtrRdRem());
            bgd.setNoOfFloors(billingDetails.getNoOfFlr());
            bgd.setReqInitTime("" + new Date());
            bgd.setReqNo(billingDetails.getReqNo());
            bgd.setUserId(AppContext.getUser(context).getId());
            bgd.setSignal(signalStrength);
            bgd.setSaTypeCd(billingDetails.getSaTypeCd());

            WebServiceUserDetails wsud = new WebServiceUserDetails(key, AppContext.getDevice(context).getId());
            GenerateBillRequest generateBillRequest = new GenerateBillRequest(bgd, wsud);
            Logger.debug("generateBillRequest>>" + generateBillRequest);

            // The whole request object is passed as a single parameter named arg0. The mapping
            // added below lets the envelope serialize GenerateBillRequest under the service
            // namespace.
            PropertyInfo pi = new PropertyInfo();
            pi.setName("arg0");
            pi.setValue(generateBillRequest);
            pi.setType(generateBillRequest.getClass());
            SoapObject request = new SoapObject("http://billing.web.service.rms.djb.tcs.com/", "generateBill");
            request.addProperty(pi);
            Logger.debug("SOAP request>>" + request.toString());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.addMapping("http://billing.web.service.rms.djb.tcs.com/", GenerateBillRequest.class.getSimpleName(), GenerateBillRequest.class);
            String URL = "https://mr-services.example/MRWebServices_New/BillingWSService?wsdl";
            Logger.debug("URL>>" + URL);
            // The timeout is 600000 ms, which is ten minutes. Debug is switched on so that
            // requestDump is kept and can be logged after the call.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 600000);
            androidHttpTransport.debug = true;

            // The request row is inserted before the network call, so the attempt is recorded even
            // if the call itself throws. The fault branch and parseResponse later update this same
            // row.
            dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
            long rowsInserted = dbTransactionManager.insertIntoBillingReqDetails(billingReqDetails);
            Logger.debug("rowsInserted>>" + rowsInserted);

            androidHttpTransport.call("http://billing.web.service.rms.djb.tcs.com/generateBill", envelope);
            Object result = envelope.bodyIn;
            // A SOAP fault is recorded with the fault text, FAILED status, mode, response time and
            // the combined signal string, and is then rethrown as a WebServiceException.
            if (result instanceof SoapFault) {
                SoapFault fault = (SoapFault) result;
                Exception ex = new Exception(fault.faultstring);
                Logger.debug("SoapFault>>" + ex.getMessage());
                billingReqDetails.setMsg(ex.getMessage());
                billingReqDetails.setReqStat("FAILED");
                billingReqDetails.setMode(billingDetails.getMode());
                billingReqDetails.setResRecvTime("" + new Date());
                signalStrength += "<>" + AppContext.getSignalStrength();
                billingReqDetails.setSignalStrength(signalStrength);

                dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
                long rowsAffected = dbTransactionManager.updateBillingReqDetails(billingReqDetails);
                Logger.debug("rowsAffected>>>" + rowsAffected);
                throw new WebServiceException(ex);
            } else {
                Logger.debug("SOAP Request>>" + androidHttpTransport.requestDump);
                // Any body that is not a fault is cast to SoapObject. parseResponse records
                // success or failure on the request row itself.
                SoapObject response = (SoapObject) envelope.getResponse();
                Logger.debug("Response>>" + response.toString());
                billDetails = parseResponse(response);
            }
        }
        Logger.end();
        return billDetails;
    }

    /**
     * Counts the billing records the database returns as pending image sync, and gives 0 when that
     * list is null.
     */
    private int getSavedImagesCount() {
        dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
        List<BillingDetails> billingDetailsList = dbTransactionManager.getBillingDetailsListForImageSync();
        if (null != billingDetailsList) {
            return billingDetailsList.size();
        } else {
            return 0;
        }
    }

    /**
     * The branch depends on the number of top-level properties. More than one means a bill made of
     * label/sequence/value entries. Exactly one is read as an errorMessage. Zero means no
     * response. In the last two cases the request row is marked FAILED and a WebServiceException
     * is thrown.
     */
    private BillDetails parseResponse(SoapObject response) throws Exception {
        Logger.begin();
        BillDetails billDetails = null;
        Logger.debug("respPropertyCount() >>" + response.getPropertyCount() + ">>Response >>" + response.toString());
        if (response.getPropertyCount() >= 1) {
            if (response.getPropertyCount() > 1) {
                // The request row is marked SUCCESS and saved before the entries are read. A later
                // mismatch or insert failure therefore overwrites this status in some paths but
                // not in others.
                billingReqDetails.setMsg("SUCCESS");
                billingReqDetails.setReqStat("SUCCESS");
                billingReqDetails.setMode(billingDetails.getMode());
                billingReqDetails.setResRecvTime("" + new Date());
                signalStrength += "<>" + AppContext.getSignalStrength();
                billingReqDetails.setSignalStrength(signalStrength);
                dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
                long rowsAffected = dbTransactionManager.updateBillingReqDetails(billingReqDetails);
                Logger.debug("rowsAffected>>>" + rowsAffected);
                List<RowDetails> rowDetailsList = new ArrayList<RowDetails>();
                String billId = null;
                // Each property must be a SoapObject with label, sequence and value fields. Any
                // exception on an entry is rethrown as a mismatch naming its 1-based position; for
                // example, a bad third entry reports sequence 3.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    SoapObject soapObject = (SoapObject) response.getProperty(i);
                    try {
                        Log.e("lable- ", soapObject.getPropertyAsString("label") + " value - " + soapObject.getPropertyAsString("value"));
                        rowDetailsList.add(new RowDetails(
                                soapObject.getPropertyAsString("label"),
                                soapObject.getPropertyAsString("sequence"),
                                soapObject.getPropertyAsString("value")));
                        // An entry whose label contains "Bill Id" supplies the bill id and
                        // triggers sendData with the consumer number and the reading remark. If
                        // several entries match, sendData runs for each one and the last value
                        // wins.
                        if (null != soapObject.getPropertyAsString("label") && soapObject.getPropertyAsString("label").contains("Bill Id")) {
                            billId = soapObject.getPropertyAsString("value");
                            sendData(billingDetails.getKno(), billId, billingDetails.getMtrRdRem());
                        }
                    } catch (Exception ex) {
                        throw new Exception("Lable value mismatch @ "+(i+1)+" sequence");
                    }
                }

                // The rows are queued for posting before they are stored locally, so the post goes
                // out even if the inserts below fail.
                if(!rowDetailsList.isEmpty()) {
                    postBillingData(billId, rowDetailsList);
                }

                if (rowDetailsList.size() > 0) {
                    totalRows = rowDetailsList.size();
                    billDetails = new BillDetails(billId, billingDetails.getBillRnd(), billingDetails.getKno(), "Bill generated Successfully", rowDetailsList);
                    long rowsSaved = 0;
                    // Each row is inserted separately and counted when the returned row id is
                    // positive. For example, 12 rows with one failed insert give rowsSaved 11,
                    // which marks the request FAILED and throws DatabaseException.
                    for (int position = 0; position < totalRows; position++) {
                        dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
                        long lastInsertedRow = dbTransactionManager.insertIntoBillDetail(billingDetails.getKno(), billingDetails.getBillRnd(), billId, rowDetailsList.get(position));
                        if (0 < lastInsertedRow) {
                            rowsSaved++;
                        }
                    }
                    Logger.debug("rowsSaved>>" + rowsSaved + ">>totalRows>>" + totalRows);
                    if (totalRows != rowsSaved) {
                        String failMsg = context.getString(R.string.msg_exception_insert);
                        billingReqDetails.setMsg(failMsg);
                        billingReqDetails.setReqStat("FAILED");
                        billingReqDetails.setMode(billingDetails.getMode());

                        dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
                        rowsAffected = dbTransactionManager.updateBillingReqDetails(billingReqDetails);
                        Logger.debug("rowsAffected>>>" + rowsAffected);
                        throw new DatabaseException(failMsg);
                    }
                    // The consumer is marked BILLED with the bill id only after every row has been
                    // saved.
                    billingDetails.setStatus("BILLED");
                    billingDetails.setBillId(billId);
                    // Readings whose remark is NOWC are not flagged for image sync. All others are
                    // flagged ready with read type NORMAL, and that read type also becomes part of
                    // the zip file name in uploadImage.
                    if (!billingDetails.getMtrRdRem().equals("NOWC")) {
                        billingDetails.setImageReadyToSync("Y");
                        billingDetails.setImgReadType("NORMAL");
                    }

                    dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
                    long rowsUpdated = dbTransactionManager.updateBillingDetails(billingDetails);
                    Logger.debug("rowsUpdated>>" + rowsUpdated);
                    // The upload runs synchronously here, but uploadImage catches its own
                    // exceptions, so a failed upload does not fail the bill.
                    uploadImage();
                    SearchDetails searchDetails = new SearchDetails();
                    searchDetails.setBillRnd(billingDetails.getBillRnd());
                    searchDetails.setKno(billingDetails.getKno());
                    searchDetails.setMaxLimitForRows(10);
                    searchDetails.setMinLimitForRows(0);
                    // Looks up this consumer by number and bill round, taking at most 10 results.
                    // The first match is handed to an async task that updates the route sequence.
                    List<ConsumerDetails> searchRes = dbTransactionManager.searchConsumer(searchDetails);
                    if (searchRes.size() > 0) {
                        ConsumerDetails consumerDetails = searchRes.get(0);
                        RouteSeqUpdateAsyncTask routeSeqUpdateAsyncTask = new RouteSeqUpdateAsyncTask(context);
                        ConsumerDetails[] spParm = new ConsumerDetails[1];
                        spParm[0] = consumerDetails;
                        routeSeqUpdateAsyncTask.execute(spParm);
                    }

                }
            } else {
                // A single property is taken as the server's rejection, and its errorMessage field
                // is shown to the user after "Server Says:".
                String failMsg = "Server Says:\n" + response.getPropertyAsString("errorMessage");
                billingReqDetails.setMsg(failMsg);
                billingReqDetails.setReqStat("FAILED");
                billingReqDetails.setMode(billingDetails.getMode());
                billingReqDetails.setResRecvTime("" + new Date());
                signalStrength += "<>" + AppContext.getSignalStrength();
                billingReqDetails.setSignalStrength(signalStrength);

                dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
                long rowsAffected = dbTransactionManager.updateBillingReqDetails(billingReqDetails);
                Logger.debug("rowsAffected>>>" + rowsAffected);
                throw new WebServiceException(failMsg);
            }
        } else {
            String failMsg = "There was no response from the Server, Please retry";
            billingReqDetails.setMsg(failMsg);
            billingReqDetails.setReqStat("FAILED");
            billingReqDetails.setMode(billingDetails.getMode());
            billingReqDetails.setResRecvTime("" + new Date());
            signalStrength += "<>" + AppContext.getSignalStrength();
            billingReqDetails.setSignalStrength(signalStrength);

            dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
            long rowsAffected = dbTransactionManager.updateBillingReqDetails(billingReqDetails);
            Logger.debug("rowsAffected>>>" + rowsAffected);
            throw new WebServiceException(failMsg);
        }
        // Reached only on the success path, where it closes the measurement started in call.
        CommonUtil.calculateEndTimeAndDataUsage();
        Logger.debug("billDetails>>>>>>>>>>>>" + billDetails);
        Logger.end();
        return billDetails;
    }

    /**
     * Runs only when the database reports at least one record pending image sync, but it zips and
     * sends the images of the current billingDetails only. A result of "S" marks that record as
     * synced, with a timestamp. Every exception is caught and printed, so the caller never sees an
     * upload failure.
     */
    private void uploadImage() {
        try {
            dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
            List<BillingDetails> billingDetailsList = dbTransactionManager.getBillingDetailsListForImageSync();
            if (null != billingDetailsList && billingDetailsList.size() > 0) {
                String uploadDir = CommonUtil.getStorageDirectory(context) + File.separator + "djb" + File.separator + "upload" + File.separator;
                // The file name combines the consumer number and the image read type. For example,
                // consumer 123 with read type NORMAL gives images.123_NORMAL.zip in the upload
                // directory.
                String fileName = "images." + billingDetails.getKno() + "_" + billingDetails.getImgReadType() + ".zip";
                String filePath = uploadDir + fileName;
                Logger.debug("Copy Initiated @path>>" + filePath);
                boolean isSuccess = CommonUtil.zipImages(billingDetails, filePath, context);
                Logger.debug("Copy Images isSuccess>>" + isSuccess);
                if (isSuccess) {
                    FileDetails fileDetails = new FileDetails();
                    fileDetails.setName(fileName);
                    fileDetails.setExt("zip");
                    // The zip is sent as a Base64 string, together with its size and creation
                    // time, through the file upload SOAP operation.
                    fileDetails.setBase64str(Base64FileToString.convert(filePath));
                    fileDetails.setSize(Base64FileToString.size(filePath));
                    fileDetails.setCreateDate(UtilityForAll.getCurrentDttm());

                    FileUploadService fus = new FileUploadService(context, fileDetails, "mtrImage", "http://fileUpload.web.service.rms.djb.tcs.com/mtrImage");
                    String result = fus.call();
                    if (null != result) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                    if (result.equals("S") & isSuccess) {
                        dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
                        billingDetails.setImageSync("Y");
                        billingDetails.setImageSyncDttm(UtilityForAll.getCurrentDttm());
                        dbTransactionManager.updateBillingDetails(billingDetails);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a bill record into the content provider at a fixed URI, with a fixed board code, the
     * consumer number, the bill id and the given status. Any exception, including a missing
     * provider, is printed and ignored, so bill generation continues.
     */
    public void sendData(String kno, String billId, String status) {
        Uri uri = Uri.parse("content://in.coral.djb.provider/bill");
        ContentValues cv = new ContentValues();
        try {
            cv.put("boardCode", "DJB");
            cv.put("consumerId", kno);
            cv.put("billId", billId);
            cv.put("status", status);
            context.getContentResolver().insert(uri, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a flat JSON object holding bcFlag "B", the bill id, and one key per row label mapped
     * to that row's value. It queues a POST on the shared Volley queue without waiting, and both
     * listeners ignore the outcome. Rows that share a label overwrite each other, so only the last
     * value for each label is sent.
     */
    private void postBillingData(String billId, List<RowDetails> rowDetailsList) {

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("bcFlag", "B");
            jsonBody.put("billId", billId);

            for (RowDetails row : rowDetailsList) {
                jsonBody.put(row.getLabel(), row.getValue());
            }

            String url = "https://bill-info.example/consumer/bill/info";
            JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // Sets an initial timeout of 5000 ms, one retry, and a backoff multiplier of 1, so the
            // retry also waits 5000 ms.
            jsRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));

            RequestSingleton.getInstance(context.getApplicationContext()).addToRequestQueue(jsRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
