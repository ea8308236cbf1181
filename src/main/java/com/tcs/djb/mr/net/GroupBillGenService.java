/*
 * Sends meter-reading bill generation to a SOAP service and records how each attempt went in the
 * local database. call() first checks that the database manager, billing details and network are
 * present, then takes the next request number for the consumer and bill round, derives an auth
 * key, and builds a GenerateBillRequest. parseResponse() reads a SOAP reply into bill rows, saves
 * them, marks the billing record as billed, uploads the meter images and starts a route-sequence
 * update. The two share billingReqDetails, signalStrength and dbTransactionManager, so call() must
 * run before parseResponse(). Each database step first passes the manager through
 * CommonUtil.reopenDb and keeps the result.
 */
package com.tcs.djb.mr.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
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
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service request sent in context of
 * Bill Generation or Submit Reading
 */
public class GroupBillGenService {

    Context context;
    BillingDetails billingDetails;
    /**
     * Stays "NA" until call() reads the signal. Each parseResponse outcome then appends "<>" and a
     * second reading, so a reading A at request time and B at response time gives "A<>B".
     */
    private String signalStrength = "NA";
    /**
     * Created in call() and only updated by parseResponse(). It is null until call() has got past
     * its checks.
     */
    BillingReqDetails billingReqDetails;
    /**
     * Replaced by the value CommonUtil.reopenDb returns before each database use, so always read
     * it through the field and never through an older local copy.
     */
    DbTransactionManager dbTransactionManager;
    /**
     * Set in parseResponse() to the number of parsed bill rows, which is also the number of
     * inserts expected.
     */
    private int totalRows = 0;

    /**
     * Leaves the context, billing details and database manager null, so call() stops at its first
     * check with MandatoryFieldMissingException.
     */
    public GroupBillGenService() {
    }

    /**
     * Constructor responsible for initialize required objects
     * @param context
     * @param billingDetails
     * @param dbTransactionManager
     */
    public GroupBillGenService(Context context,
                               BillingDetails billingDetails,
                               DbTransactionManager dbTransactionManager) {

        // The references are stored without checks. call() validates them, and the context has to
        // be non-null for the connectivity check and its message.
        this.context = context;
        this.billingDetails = billingDetails;
        this.dbTransactionManager = dbTransactionManager;
    }

    // Builds the bill generation request and logs it as JSON
    public synchronized BillDetails call() throws Exception {

        // The method is synchronized, so two calls on one instance cannot interleave their writes
        // to billingReqDetails, signalStrength and the database manager.
        Logger.begin();

        /** Initialize Start Time and Data Usage */
        CommonUtil.calculateStartTimeAndDataUsage();

        /** Initialization - initialize db object*/
        if (dbTransactionManager == null) {
            // The checks run in this order, so a missing database manager or billing record is
            // reported even when the device is offline.
            throw new MandatoryFieldMissingException("DbTransactionManager not initialized");
        }

        /** Intialization - Initialize BillingDetails */
        if (billingDetails == null) {
            throw new MandatoryFieldMissingException("Billing Detail is Not Set.");
        }

        /** Validation - Check Net Connectivity */
        if (!CommonUtil.hasNetConnection(context)) {
            Logger.debug("No Internet !!!!!!!!!!!!!!!!");
            throw new MandatoryFieldMissingException(context.getString(R.string.msg_no_connectivity));
        }

        /** Validation - Check Billing Details */
        if (billingDetails != null) {
            Logger.debug(billingDetails + "");
        }

        /** Initialization - Initiate Signal Collection at the earliest */
        signalStrength = AppContext.getSignalStrength();

        // reopenDb returns the manager to use from here on, and the field is reassigned to it.
        dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);

        /** Initialization - Initialize Billing Request Details*/
        int reqNo = dbTransactionManager.getBillingReqCount(billingDetails.getKno(), billingDetails.getBillRnd());
        Logger.debug("Initial reqNo>>>" + reqNo);
        billingReqDetails = new BillingReqDetails();
        // The new request number is one more than the stored count for this kno and bill round.
        // With 2 earlier requests, this one is 3.
        reqNo = reqNo + 1;
        billingReqDetails.setReqNo(reqNo);
        billingReqDetails.setKno(billingDetails.getKno());
        billingReqDetails.setBillRnd(billingDetails.getBillRnd());
        // The timestamp is the default Date.toString() text, not a formatted date-time.
        billingReqDetails.setReqInitTime("" + new java.util.Date());
        billingReqDetails.setSignalStrength(signalStrength);
        // The number is also copied as a string onto billingDetails, and the request below reads
        // it back through getReqNo().
        billingDetails.setReqNo("" + reqNo);
        billingDetails.setSignal(signalStrength);
        Logger.debug("Final reqNo>>>" + reqNo);

        /** Initialization - Auth Key generation*/
        Logger.debug("AppContext.getDevice()>>" + AppContext.getDevice(context));

        Auth auth = new AuthGenerator();

        String version = AppConfig.getConfig("AUTH_VERSION", context, dbTransactionManager);
        Logger.debug("Version>>" + version + ">>kno>>" + billingDetails.getKno() + ">>billRnd>>"
                + billingDetails.getBillRnd() + ">>MtrRd>>" + billingDetails.getMtrRd() + ">>id>>"
                + AppContext.getDevice(context).getId());
        // An empty configured version stops the call before any key is derived or any request is
        // built.
        if (UtilityForAll.isEmptyString(version)) {
            throw new MandatoryFieldMissingException("Auth Version Not Available, Please contact administrator.");
        }

        // The key is computed from the device id, the user's stored auth key, the consumer kno,
        // the bill round, the meter reading, a fixed salt and the configured version.
        String authKey = auth.getKeyForBillGeneration(AppContext.getDevice(context).getId(), AppContext
                .getUser(context).getAuthKey(), billingDetails.getKno(), billingDetails.getBillRnd(),
                billingDetails.getMtrRd(), "AUTH_SALT_PLACEHOLDER", version);

        Logger.debug("Version>>" + version + ">>Device ID>>"
                + AppContext.getDevice(context).getId());

        /** Request - Generate Request*/
        BillGenerationDetails billGenerationDetails = new BillGenerationDetails();

        billGenerationDetails.setAverageConsumption(billingDetails.getAvgCon());
        billGenerationDetails.setBillingMode(billingDetails.getMode());
        billGenerationDetails.setBillRound(billingDetails.getBillRnd());
        billGenerationDetails.setConsumerStatus(billingDetails.getConsumerStatus());
        billGenerationDetails.setKno(billingDetails.getKno());
        billGenerationDetails.setLat(billingDetails.getLat());
        billGenerationDetails.setLon(billingDetails.getLon());
        // The meter number is copied only together with the model. When the model is null, both
        // stay unset on the request.
        if (billingDetails.getMeterModel() != null) {
            billGenerationDetails.setMeterModel(billingDetails.getMeterModel().trim());
            billGenerationDetails.setMeterNumber(billingDetails.getMeterNumber().trim());
        }
        billGenerationDetails.setMeterRead(billingDetails.getMtrRd());
        billGenerationDetails.setMeterReadDate(billingDetails.getMtrRdDt());
        billGenerationDetails.setMeterReadRemark(billingDetails.getMtrRdRem());
        billGenerationDetails.setNoOfFloors(billingDetails.getNoOfFlr());
        // This timestamp is taken when the request is built, separately from the init time stored
        // on billingReqDetails.
        billGenerationDetails.setReqInitTime("" + new java.util.Date());
        billGenerationDetails.setReqNo(billingDetails.getReqNo());
        billGenerationDetails.setUserId(AppContext.getUser(context).getId());
        billGenerationDetails.setSignal(signalStrength);
        billGenerationDetails.setSaTypeCd(billingDetails.getSaTypeCd());

        // It uses the same device id that went into the auth key, paired with that key.
        WebServiceUserDetails webServiceUserDetails = new WebServiceUserDetails(authKey, AppContext.getDevice(context)
                .getId());

        GenerateBillRequest generateBillRequest = new GenerateBillRequest(billGenerationDetails, webServiceUserDetails);

        Logger.debug("generateBillRequest>>" + generateBillRequest);
        // Gson serializes the request's fields, including the auth key, into the logged JSON.
        String json = new Gson().toJson(generateBillRequest);
        Log.i("json", json);

        Logger.end();

        return null;
    }

    /**
     * Counts the billing records that the database lists as waiting for image sync. A null list
     * counts as 0.
     */
    private int getSavedImagesCount() {
        int savedImagesCount = 0;
        dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);

        List<BillingDetails> list = dbTransactionManager.getBillingDetailsListForImageSync();
        if (list != null) {
            savedImagesCount = list.size();
        }
        return savedImagesCount;
    }

    /**
     * To parse Response of Soap Request One by One and Save in Bill_Detials Table
     * @param respn
     */
    private BillDetails parseResponse(SoapObject respn) throws Exception {

        Logger.begin();

        // This stays null unless the success branch builds a result. Every other branch throws
        // instead of returning.
        BillDetails billDetails = null;

        Logger.debug("respPropertyCount() >>" + respn.getPropertyCount() + ">>Response >>" + respn.toString());

        // The property count decides the outcome. Zero means there was no reply, exactly one means
        // an error carried in "errorMessage", and more than one means success with one bill row
        // per property.
        if (respn.getPropertyCount() >= 1) {
            // if successful
            if (respn.getPropertyCount() > 1) {

                // Bill Gen Details
                billingReqDetails.setMsg("SUCCESS");
                // SUCCESS is written before the rows are saved. If an insert fails later, this
                // status is overwritten with FAILED.
                billingReqDetails.setReqStat("SUCCESS");
                billingReqDetails.setMode(billingDetails.getMode());
                billingReqDetails.setResRecvTime("" + new java.util.Date());
                // The response-time signal reading is appended, so the stored value covers both
                // ends of the exchange.
                signalStrength = signalStrength + "<>" + AppContext.getSignalStrength();
                billingReqDetails.setSignalStrength(signalStrength);
                dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
                
                long rowsAffected = dbTransactionManager.updateBillingReqDetails(billingReqDetails);
                Logger.debug("rowsAffected>>>" + rowsAffected);

                // Bill Details
                List<RowDetails> rowDetailsList = new ArrayList<RowDetails>();
                RowDetails rowDetails = null;
                String billID = null;

                // Each property must be a SoapObject with label, sequence and value. A failure
                // reading them is rethrown with a 1-based position, so a failure at i = 2 reports
                // "@ 3 sequence". A failed cast on the line below is outside the try and is not
                // rewrapped.
                for (int i = 0; i < respn.getPropertyCount(); i++) {
                    SoapObject parent = (SoapObject) respn.getProperty(i);
                    try {
                        Log.e("lable- ", parent.getPropertyAsString("label") + " value - "
                                + parent.getPropertyAsString("value"));
                        rowDetails = new RowDetails(
                                parent.getPropertyAsString("label"), parent.getPropertyAsString("sequence"),
                                parent.getPropertyAsString("value"));
                        rowDetailsList.add(rowDetails);

                        if(parent.getPropertyAsString("label")!=null)
                        {
                            // The bill id comes from a row whose label contains "Bill Id". A later
                            // matching row overwrites it, and if no row matches it stays null.
                            if (parent.getPropertyAsString("label").contains("Bill Id")) {
                                billID = parent.getPropertyAsString("value");
                            }
                        }
                    } catch (Exception e) {
                        throw new Exception("Lable value mismatch @ " + (i + 1) + " sequence");
                    }
                }

                if (rowDetailsList.size() > 0) {

                    totalRows = rowDetailsList.size();
                    billDetails = new BillDetails(billID, billingDetails.getBillRnd(),
                            billingDetails.getKno(), "Bill generated Successfully", rowDetailsList);

                    // Only inserts that return a positive row id are counted. For example, 12 rows
                    // with 11 successful inserts fails the check below.
                    long rowsSaved = 0;
                    for (int i = 0; i < totalRows; i++) {
                        dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
                        long insertedRow = dbTransactionManager.insertIntoBillDetail(billingDetails.getKno(),
                                billingDetails.getBillRnd(), billID, rowDetailsList.get(i));

                        if (insertedRow > 0)
                            ++rowsSaved;
                    }

                    Logger.debug("rowsSaved>>" + rowsSaved + ">>totalRows>>" + totalRows);

                    // On a count mismatch the request is stored as FAILED with the localized
                    // insert message and DatabaseException is thrown. billingDetails is then never
                    // marked BILLED and no images are uploaded.
                    if (totalRows != rowsSaved) {
                        String msg = context.getString(R.string.msg_exception_insert);
                        billingReqDetails.setMsg(msg);
                        billingReqDetails.setReqStat("FAILED");
                        billingReqDetails.setMode(billingDetails.getMode());
                        
                        dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
                        
                        rowsAffected = dbTransactionManager.updateBillingReqDetails(billingReqDetails);
                        Logger.debug("rowsAffected>>>" + rowsAffected);
                        throw new DatabaseException(msg);
                    }

                    // Status and bill id are set here in memory and persisted by
                    // updateBillingDetails a few lines below.
                    billingDetails.setStatus("BILLED");
                    billingDetails.setBillId(billID);

                    // getMtrRdRem() must be non-null here. With the "NOWC" remark, the record is
                    // not flagged for image sync.
                    if (!(billingDetails.getMtrRdRem().equals("NOWC"))) {
                        billingDetails.setImageReadyToSync("Y");
                        billingDetails.setImgReadType("NORMAL");
                    }
                    dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
                    long rowsUpdated = dbTransactionManager.updateBillingDetails(billingDetails);

                    Logger.debug("rowsUpdated>>" + rowsUpdated);

                    //Uploading Images
                    uploadImage();

                    // The consumer is looked up by kno and bill round within rows 0 to 10. The
                    // first match is handed to RouteSeqUpdateAsyncTask to run in the background.
                    SearchDetails searchDetails = new SearchDetails();
                    searchDetails.setBillRnd(billingDetails.getBillRnd());
                    searchDetails.setKno(billingDetails.getKno());
                    searchDetails.setMaxLimitForRows(10);
                    searchDetails.setMinLimitForRows(0);

                    // The list is used without a null check, so searchConsumer has to return a
                    // list.
                    List<ConsumerDetails> consumerDetailsList = dbTransactionManager.searchConsumer(searchDetails);
                    if (consumerDetailsList.size() > 0) {
                        new RouteSeqUpdateAsyncTask(context).execute(consumerDetailsList.get(0));
                    }
                }
            } else {

                // With a single property the server's errorMessage is stored with a "Server Says:"
                // line prefix, and the same text goes into the thrown WebServiceException.
                String errorMsg = "Server Says:\n" + respn.getPropertyAsString("errorMessage");
                billingReqDetails.setMsg(errorMsg);
                billingReqDetails.setReqStat("FAILED");
                billingReqDetails.setMode(billingDetails.getMode());
                billingReqDetails.setResRecvTime("" + new java.util.Date());
                signalStrength = signalStrength + "<>" + AppContext.getSignalStrength();
                billingReqDetails.setSignalStrength(signalStrength);
                
                dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);

                long rowsAffected = dbTransactionManager.updateBillingReqDetails(billingReqDetails);
                Logger.debug("rowsAffected>>>" + rowsAffected);
                throw new WebServiceException(errorMsg);
            }
        }
        else {
            // With zero properties the request is stored as FAILED with a retry message before
            // WebServiceException is thrown.
            billingReqDetails.setMsg("There was no response from the Server, Please retry");
            billingReqDetails.setReqStat("FAILED");
            billingReqDetails.setMode(billingDetails.getMode());
            billingReqDetails.setResRecvTime("" + new java.util.Date());
            signalStrength = signalStrength + "<>" + AppContext.getSignalStrength();
            billingReqDetails.setSignalStrength(signalStrength);
            
            dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);

            long rowsAffected = dbTransactionManager.updateBillingReqDetails(billingReqDetails);
            Logger.debug("rowsAffected>>>" + rowsAffected);
            throw new WebServiceException("There was no response from the Server, Please retry");
        }

        // Only the success branch reaches this point, so end time and data usage are recorded only
        // for a successful bill.
        CommonUtil.calculateEndTimeAndDataUsage();

        Logger.debug("billDetails>>>>>>>>>>>>" + billDetails);

        Logger.end();

        return billDetails;
    }

    /**
     * Runs only when at least one record is waiting for image sync. It zips the current consumer's
     * images into <storage>/djb/upload/images.<kno>_<imgReadType>.zip. A kno K with type NORMAL
     * gives "images.K_NORMAL.zip". Exceptions are printed and not propagated, so the billing
     * result stands whatever happens here.
     */
    private void uploadImage() {

        try {

            dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
            List<BillingDetails> list = dbTransactionManager.getBillingDetailsListForImageSync();

            if (list != null && list.size() > 0) {
                String path = CommonUtil.getStorageDirectory(context) + File.separator + "djb"
                        + File.separator + "upload"
                        + File.separator;

                String imageName = "images." + billingDetails.getKno() + "_"
                        + billingDetails.getImgReadType() + ".zip";
                path = path + imageName;
                Logger.debug("Copy Initiated @path>>" + path);
                boolean isSuccess = CommonUtil.zipImages(billingDetails, path, context);
                Logger.debug("Copy Images isSuccess>>" + isSuccess);

                if (isSuccess) {
                    FileDetails fileDetails = new FileDetails();
                    fileDetails.setName(imageName);
                    fileDetails.setExt("zip");

                    // The whole zip is read into one Base64 string, and its size is sent alongside
                    // it.
                    String encodedString = Base64FileToString.convert(path);
                    fileDetails.setBase64str(encodedString);
                    fileDetails.setSize(Base64FileToString.size(path));
                    fileDetails.setCreateDate(UtilityForAll.getCurrentDttm());

                    FileUploadService service = new FileUploadService(context, fileDetails,
                            "mtrImage", "http://fileupload.ws.example/mtrImage");

                    String status = service.call();

                    // A null status counts as failure. Only the exact status "S" marks the record
                    // as synced.
                    isSuccess = (status != null);

                    if (isSuccess && status.equals("S")) {

                        dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);

                        // The sync flag and time are set on billingDetails and persisted with the
                        // reopened manager.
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
}
