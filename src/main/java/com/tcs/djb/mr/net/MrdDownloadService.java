/*
 * Downloads consumer records for the meter-reading keys in mrKeys from a SOAP service and stores
 * them locally. call checks its inputs, builds an auth key from the configured version, device and
 * user, posts a MeterReadByMRDRequest and passes a non-fault reply to parseResponse. parseResponse
 * clears the plot detail table and validates the reply. It then walks each key block into
 * ConsumerDetail objects while writing plot areas, saves the collected list through save, and
 * stores any configParam as the HI_LOW_CHECK setting before reloading AppConfig. The database
 * manager field is reassigned by reopenDb throughout, so each step uses whatever manager that call
 * last returned.
 */
package com.tcs.djb.mr.net;

import android.content.Context;

import com.tcs.djb.auth.Auth;
import com.tcs.djb.auth.AuthGenerator;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.db.AppDataBase;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.MandatoryFieldMissingException;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.model.ConsumerDetail;
import com.tcs.djb.mr.model.CurrentMeterReadDetails;
import com.tcs.djb.mr.model.PreviousMeterReadDetails;
import com.tcs.djb.mr.model.soap.MeterReadByMRDRequest;
import com.tcs.djb.mr.model.soap.WebServiceUserDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.SorterUtil;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MrdDownloadService {
	/**
	 * Filled from the reply inside parseResponse and read again at the end of that method.
	 */
	private String configParam;
	private Context context;

	/**
	 * Keys to download. They must be non-empty, or call throws right after the start-time hook.
	 */
	private String mrKeys;
	private DbTransactionManager dbTransactionManager;

	public MrdDownloadService(Context context, String mrKeys, DbTransactionManager dbTransactionManager) {
		super();
		this.context = context;
		this.mrKeys = mrKeys;
		this.dbTransactionManager = dbTransactionManager;
	}

	public MrdDownloadService() {

	}

	/**
	 * Returns a two-element array: index 0 holds the save message and index 1 an errorType from
	 * the reply, and either may be null. The start-time hook runs before validation, while the
	 * matching end hook runs only at the end of a successful parseResponse.
	 */
	public String[] call() throws IOException, XmlPullParserException {
		Logger.begin();
		CommonUtil.calculateStartTimeAndDataUsage();
		if (UtilityForAll.isEmptyString(this.mrKeys)) {
			throw new MandatoryFieldMissingException("Mrkey Is Mandatory");
		}

		if (this.dbTransactionManager == null) {
			throw new MandatoryFieldMissingException("DbTransactionManager not initialized");
		}

		Auth auth = new AuthGenerator();
		final String VERSION = AppConfig.getConfig("AUTH_VERSION", this.context, this.dbTransactionManager);
		if (UtilityForAll.isEmptyString(VERSION)) {
			throw new MandatoryFieldMissingException("Auth Version Not Available, Please contact administrator.");
		}

		// Only this fixed value goes into the auth key, while this.mrKeys is sent in the request
		// body.
		String mrkey = "S#00124130620";
		String AUTH_KEY = auth.getKeyForMRDDownload(AppContext.getDevice(context).getId(),
				AppContext.getUser(context).getAuthKey(), mrkey, VERSION);
		Logger.debug("Version>>" + VERSION + ">>" + "Device ID>>"
				+ AppContext.getDevice(context).getId());

		WebServiceUserDetails webServiceUserDetails = new WebServiceUserDetails(AUTH_KEY,
				AppContext.getDevice(context).getId());
		// The request carries the user details and the mrKeys string as given, inside a single
		// arg0 parameter.
		MeterReadByMRDRequest downloadRequest = new MeterReadByMRDRequest(webServiceUserDetails, this.mrKeys);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("arg0");
		pi.setValue(downloadRequest);
		pi.setType(downloadRequest.getClass());

		SoapObject soapObject = new SoapObject("http://meterreadByMRD.web.service.rms.djb.tcs.com/",
				"meterReadDownloadByMRD");
		soapObject.addProperty(pi);

		// create envelope
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		soapEnvelope.addMapping("http://meterreadByMRD.web.service.rms.djb.tcs.com/",
				MeterReadByMRDRequest.class.getSimpleName(), MeterReadByMRDRequest.class);

		String URL_METER_READ_DOWNLOAD = AppConfig.getConfig("URL_METER_READ_DOWNLOAD");
		// A configured URL takes priority, and the built-in endpoint is used only when the config
		// value is empty.
		if (UtilityForAll.isEmptyString(URL_METER_READ_DOWNLOAD)) {
			URL_METER_READ_DOWNLOAD = "https://meterread.example/MRWebServices_New/MeterReadByMRDWSService?wsdl";
		}
		String URL = URL_METER_READ_DOWNLOAD;
		Logger.debug("URL>>" + URL);

		// new connection
		HttpTransportSE httpTransport = new HttpTransportSE(URL, 600000);
		// The transport above waits up to 600000 ms, which is ten minutes. debug keeps requestDump
		// available for the log line after the call.
		httpTransport.debug = true;
		String soapAction = "http://meterreadByMRD.web.service.rms.djb.tcs.com/" + "meterReadDownloadByMRD";
		// invoke the web service
		httpTransport.call(soapAction, soapEnvelope);
		Logger.debug("SOAP Request>>>>" + httpTransport.requestDump);
		// get the response
		Object result = soapEnvelope.bodyIn;
		// A SOAP fault in bodyIn is rethrown with its faultstring as the message.
		if (result instanceof SoapFault) {
			SoapFault fault = (SoapFault) result;
			Exception ex = new Exception(fault.faultstring);
			Logger.debug("SoapFault>>" + ex.getMessage());
			throw new WebServiceException(ex);
		} else {
			SoapObject soapResponse = (SoapObject) soapEnvelope.getResponse();
			String[] downloadResult = parseResponse(soapResponse);
			Logger.end();
			return downloadResult;
		}
	}

	private String[] parseResponse(SoapObject response) {
		Logger.begin();
		List<ConsumerDetail> consumerDetailList;
		String dataDownloaded[] = new String[2];
		// The plot table is emptied before the reply is checked, so an error reply still leaves it
		// empty. The loop below refills it with one row per consumer.
		AppDataBase.getInstance(context).plotDtlDao().deletePlotDtl();
		Logger.debug("Property Count>>>" + response.getPropertyCount());
		// No properties means no reply. Exactly one is cast to an error object whose
		// errorDescription is thrown. Two or more continue, with key blocks read from index 1
		// onward, so property 0 is never parsed as a block.
		if (response.getPropertyCount() < 1) {
			Logger.debug("There was no response from the Server, Please retry");
			throw new WebServiceException("There was no response from the Server, Please retry");
		} else if (response.getPropertyCount() == 1) {
			SoapObject errorObject = (SoapObject) response.getProperty(0);
			String errorDetails = errorObject.getPropertyAsString("errorDescription");
			errorDetails = "Server Says:\n" + errorDetails;
			Logger.debug(errorDetails);
			throw new WebServiceException(errorDetails);
		}

		// Created once, outside the key loop, so consumers from earlier key blocks stay in the
		// list while later blocks are read.
		consumerDetailList = new ArrayList<>();

		configParam = response.getPropertyAsString("configParam");

		Logger.debug("configParam>>>" + configParam);

		for (int n = 1; n < response.getPropertyCount(); n++) {
			SoapObject mrkeyObject = (SoapObject) response.getProperty(n);
			// Within a key block the first two and last three properties are skipped. With 10
			// properties, i runs from 2 to 6 and gives five consumer objects, and a block of five
			// or fewer properties yields none.
			for (int i = 2; i < mrkeyObject.getPropertyCount() - 3; i++) {

				SoapObject consumerObject = (SoapObject) mrkeyObject.getProperty(i);
				SoapObject currReading = (SoapObject) consumerObject.getProperty("currentMeterReadDetails");
				SoapObject prevReading = (SoapObject) consumerObject.getProperty("previousMeterReadDetails");

				ConsumerDetail detail = new ConsumerDetail();

				String category = consumerObject.getPropertySafelyAsString("category");

				String isSelf = "N";

				// A category of the form "<category>*<isSelf>" carries the self-reading flag
				if (category != null && category.contains("*")) {

					// For "A*Y" this gives category A and isSelf Y. For "A*" the star is the last
					// character, so isSelf stays N and the category becomes A.
					if (category.length() != category.indexOf('*') + 1)
						isSelf = category.substring(category.indexOf('*') + 1);

					category = category.substring(0, category.indexOf('*'));
				}
				detail.setCategory(category);
				detail.setIsSelf(isSelf);
				detail.setConsumerAddress(consumerObject.getPropertySafelyAsString("consumerAddress"));
				// currReading supplies only meter status, meter model and plot area.
				detail.setConsumerStatus(currReading.getPropertySafelyAsString("meterStatus"));
				detail.setConsumerType(consumerObject.getPropertySafelyAsString("consumerType"));
				detail.setName(consumerObject.getPropertySafelyAsString("name"));

				detail.setMeterNumber(consumerObject.getPropertySafelyAsString("meterNumber"));
				detail.setKno(consumerObject.getPropertySafelyAsString("kno"));
				detail.setRouteSequenceNumber(consumerObject.getPropertySafelyAsString("routeSequenceNumber"));
				detail.setWcno(consumerObject.getPropertySafelyAsString("wcno"));
				detail.setMeterMake(currReading.getPropertySafelyAsString("meterModel"));
				detail.setXmobileNoofConsumer(consumerObject.getPropertyAsString("xmobileNoofConsumer"));
				detail.setZemailofConsumer(consumerObject.getPropertyAsString("zemailofConsumer"));
				// These fields come from the enclosing key block, so every consumer in it shares
				// the same bill round, key, zone, MR number and area.
				detail.setBillRound(mrkeyObject.getPropertyAsString("billRound"));
				detail.setMrkey(mrkeyObject.getPropertyAsString("mrKey"));
				detail.setZone(mrkeyObject.getPropertyAsString("zoneNo"));
				detail.setMrNo(mrkeyObject.getPropertyAsString("mrNo"));
				detail.setAreaNo(mrkeyObject.getPropertyAsString("areaNo"));
				// SAType is filled from the same consumerType field used for the consumer type.
				detail.setSAType(consumerObject.getPropertySafelyAsString("consumerType"));

				// The plot area is written right away, per consumer and keyed by KNO, before save
				// runs and whether or not it later succeeds.
				dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
				dbTransactionManager.insertPlotDetails(detail.getKno(),
						currReading.getPropertySafelyAsString("plotArea"));

				// The current reading details start empty, and only the previous details are taken
				// from the reply.
				CurrentMeterReadDetails currentMeterReadDetails = new CurrentMeterReadDetails();

				PreviousMeterReadDetails previousMeterReadDetails = populatePreviousMeterReadDetails(prevReading);

				detail.setCurrentMeterReadDetails(currentMeterReadDetails);
				detail.setPreviousMeterReadDetails(previousMeterReadDetails);

				consumerDetailList.add(detail);
			}

			// After each key block, a non-empty list is saved and its message goes into index 0.
			// Otherwise index 1 takes this block's errorType.
			if (consumerDetailList.size() > 0) {
				dataDownloaded[0] = save(consumerDetailList);
			} else {
				dataDownloaded[1] = mrkeyObject.getPropertyAsString("errorType");
			}
		}

		Logger.debug("configParam>>" + configParam);

		// An empty configParam leaves stored config untouched. Otherwise it is stored under
		// HI_LOW_CHECK and, if at least one row was inserted, AppConfig reloads from the database
		// so the new value is visible.
		if (!UtilityForAll.isEmptyString(configParam)) {

			dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);

			long rowsInsert = dbTransactionManager.insertConfigDetails("HI_LOW_CHECK", configParam);

			Logger.debug("rowsInsert>>" + rowsInsert);

			if (rowsInsert > 0) {
				AppConfig.populate(context, dbTransactionManager);
				Logger.debug("Refreshed >>AppConfig.getConfigMapSize>>" + AppConfig.getConfigMapSize());
			}

		}

		// Closes the timing started in call, and runs only when parsing gets this far without
		// throwing.
		CommonUtil.calculateEndTimeAndDataUsage();

		Logger.end();
		return dataDownloaded;

	}

	/**
	 * Sorts by mrkey and then route sequence number, and inserts each consumer with a 1-based
	 * position, so the first sorted record gets 1 and the third gets 3. A null or empty sorted
	 * list throws "No records found !". On success it returns a fixed message.
	 */
	private String save(List<ConsumerDetail> consumerDetailList) {
		Logger.begin();
		List<ConsumerDetail> sortedList = SorterUtil.sortConsumerDetailListByMrkeyAndRouteSequenceNumber(
				consumerDetailList);
		if (null != sortedList && sortedList.size() > 0) {
			int i = 0;
			String mrkey = "";
			for (ConsumerDetail detail : sortedList) {
				if (!UtilityForAll.isEmptyString(detail.getMrkey()) && !detail.getMrkey().equals(mrkey)) {
					mrkey = detail.getMrkey();
				}
				// The manager is refreshed before every insert, and the field keeps the returned
				// instance for the next one.
				dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
				dbTransactionManager.insertConsumerDetails(detail, ++i);
			}
		} else {
			throw new WebServiceException("No records found !");
		}
		Logger.end();
		return "Mrkey(s) downloaded Successfully.";
	}

	/**
	 * Copies nine previous-reading fields by name using the Safely reads and passes each value on
	 * as a string unchanged.
	 */
	private PreviousMeterReadDetails populatePreviousMeterReadDetails(SoapObject prvMeterRead) {
		PreviousMeterReadDetails previousMeterReadDetails = new PreviousMeterReadDetails();

		previousMeterReadDetails.setPreviousAverageConsumption(prvMeterRead
				.getPropertySafelyAsString("previousAverageConsumption"));
		previousMeterReadDetails.setPreviousMeterRead(prvMeterRead.getPropertySafelyAsString("previousMeterRead"));
		previousMeterReadDetails.setPreviousMeterReadDate((prvMeterRead
				.getPropertySafelyAsString("previousMeterReadDate")));

		previousMeterReadDetails.setPreviousMeterReadStatus((prvMeterRead
				.getPropertySafelyAsString("previousMeterReadStatus")));
		previousMeterReadDetails.setPreviousNoOfFloors((prvMeterRead
				.getPropertySafelyAsString("previousNoOfFloors")));

		previousMeterReadDetails.setPreviousActualMeterRead((prvMeterRead
				.getPropertySafelyAsString("previousActualMeterRead")));
		previousMeterReadDetails.setPreviousActualMeterReadDate((prvMeterRead
				.getPropertySafelyAsString("previousActualMeterReadDate")));
		previousMeterReadDetails.setPreviousActualMeterReadStatus((prvMeterRead
				.getPropertySafelyAsString("previousActualMeterReadStatus")));

		previousMeterReadDetails.setConsumptionPerDay((prvMeterRead
				.getPropertySafelyAsString("consumptionPerDay")));

		return previousMeterReadDetails;
	}

}
