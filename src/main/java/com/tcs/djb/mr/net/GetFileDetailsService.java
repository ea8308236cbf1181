/*
 * Downloads the file-number ranges tagged to this device and user through SOAP getTaggedFileRange,
 * and stores each number of each range as a row in the local database. call checks the db manager
 * and the auth version, derives an auth key, sends a TaggedFileRangeRequest holding only those
 * credentials, and passes the reply to parseResponse. parseResponse either throws for an error
 * child, or reads every child as a min/max/zroCd range, inserts one NewConBookletDetails per
 * number and returns a count message. dbTransactionManager is shared state: it is set only by the
 * two-argument constructor and may be replaced by reopenDb during inserts.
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
import com.tcs.djb.mr.model.ConsumerDetail;
import com.tcs.djb.mr.model.NewConBookletDetails;
import com.tcs.djb.mr.model.NewConFileDetails;
import com.tcs.djb.mr.model.soap.QueryExecutorRequest;
import com.tcs.djb.mr.model.soap.TaggedFileRangeRequest;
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

public class GetFileDetailsService {

	private Context context;
	private DbTransactionManager dbTransactionManager;
	private String configParam;

	public GetFileDetailsService(Context context,
			DbTransactionManager dbTransactionManager) {
		this.context = context;
		this.dbTransactionManager = dbTransactionManager;
	}

	public GetFileDetailsService() {
	}

	public String call() throws IOException, XmlPullParserException {
		Logger.begin();

		// Checked first because the config lookup below and the row inserts in parseResponse both
		// use it.
		if (dbTransactionManager == null) {
			throw new MandatoryFieldMissingException(
					"DbTransactionManager not initialized");
		}
		Auth auth = new AuthGenerator();

		String version = AppConfig.getConfig("AUTH_VERSION", context,
				dbTransactionManager);

		if (UtilityForAll.isEmptyString(version)) {
			throw new MandatoryFieldMissingException(
					"Auth Version Not Available, Please contact administrator.");
		}

		String authKey = auth.getKeyForMRDDownload(AppContext.getDevice(
				context).getId(), AppContext.getUser(context).getAuthKey(),
				"<MRD_DOWNLOAD_SECRET>", version);

		Logger.debug("Version>>" + version
				+ ">>Device ID>>" + AppContext.getDevice(context).getId());

		// Here the third value is the logged-in user's id, where the dropdown request repeats the
		// device id.
		WebServiceUserDetails webServiceUserDetails = new WebServiceUserDetails(
				authKey, AppContext.getDevice(context).getId(),
				AppContext.getUser(context).getId());

		TaggedFileRangeRequest taggedFileRangeRequest = new TaggedFileRangeRequest(
				webServiceUserDetails);

		Logger.debug(">>>>" + taggedFileRangeRequest);

		// creating request parameter
		PropertyInfo pi = new PropertyInfo();
		pi.setName("arg0");
		pi.setValue(taggedFileRangeRequest);
		pi.setType(taggedFileRangeRequest.getClass());

		SoapObject request = new SoapObject(
				"http://taggedFileRange.web.service.rms.djb.tcs.com/",
				"getTaggedFileRange");
		request.addProperty(pi);

		// creating soap envelope
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.setOutputSoapObject(request);
		sse.addMapping("http://taggedFileRange.web.service.rms.djb.tcs.com/",
				QueryExecutorRequest.class.getSimpleName(),
				QueryExecutorRequest.class);

		// An empty config value falls back to the built-in endpoint.
		String soapUrl = AppConfig.getConfig("URL_NEW_CON_FILE_DETAILS");
		if (UtilityForAll.isEmptyString(soapUrl)) {
			soapUrl = "https://mr-services.example/MRWebServices_New/TaggedFileRangeWSService?wsdl";
		}
		Logger.debug("URL>>" + soapUrl);

		// web service call
		HttpTransportSE ht = new HttpTransportSE(soapUrl);
		// Keeps requestDump so the outgoing envelope can be logged after the call.
		ht.debug = true;
		ht.call(
				"http://taggedFileRange.web.service.rms.djb.tcs.com/getTaggedFileRange",
				sse);

		Logger.debug("SOAP Request>>>>" + ht.requestDump);

		// Throw relevant exception
		if (sse.bodyIn instanceof SoapFault) {
			// A fault body is rethrown with only its fault string, before the reply is cast to
			// SoapObject.
			SoapFault soapFault = (SoapFault) sse.bodyIn;
			Exception exception = new Exception(soapFault.faultstring);
			Logger.debug("SoapFault>>" + exception.getMessage());
			throw new WebServiceException(exception);
		}

		// Reading Response
		SoapObject response = (SoapObject) sse.getResponse();
		// Parse response
		String responseString = parseResponse(response);

		Logger.end();
		return responseString;
	}

	/**
	 * Reply children are parsed into ranges first and inserted afterwards, so a parse failure
	 * leaves the database untouched.
	 */
	private String parseResponse(SoapObject response) {

		Logger.begin();

		// If something went wrong throw appropriate exception
		Logger.debug("Response>>>" + response.toString());
		Logger.debug("Property Count>>>" + response.getPropertyCount());

		// An empty reply is treated as no answer and must be retried by the caller.
		if (response.getPropertyCount() < 1) {
			Logger.debug("There was no response from the Server, Please retry");
			throw new WebServiceException(
					"There was no response from the Server, Please retry");
		}

		Logger.debug(response.hasProperty("errorDescription") + "<<<<>>>>"
				+ response.hasProperty("errorDetails"));

		String messageFromServer = null;
		SoapObject soapObject = null;
		String errorFromServer = null;

		// A single-property reply whose child carries errorDescription or errorDetails is an
		// error. Any other reply is read as a list of ranges.
		if (response.getPropertyCount() == 1
				&& response.getProperty(0) instanceof SoapObject
				&& (((SoapObject) response.getProperty(0))
						.hasProperty("errorDescription") || ((SoapObject) response
						.getProperty(0)).hasProperty("errorDetails"))) {
			// The thrown text is errorDescription with a "Server Says:" prefix.
			soapObject = (SoapObject) response.getProperty(0);

			errorFromServer = soapObject
					.getPropertyAsString("errorDescription");

			errorFromServer = "Server Says:\n" + errorFromServer;
			Logger.debug(errorFromServer);
			throw new WebServiceException(errorFromServer);
		}

		List<NewConFileDetails> fileDetailses = new ArrayList<NewConFileDetails>();

		// Every child is cast to SoapObject and its bounds are parsed with Long.parseLong, so a
		// non-numeric max or min throws NumberFormatException here.
		for (int i = 0; i < response.getPropertyCount(); i++) {
			SoapObject soapObjectFileDetails = (SoapObject) response
					.getProperty(i);
			// Constructor order is max, then min, then the zroCd code.
			NewConFileDetails newConFileDetails = new NewConFileDetails(
					Long.parseLong(soapObjectFileDetails
							.getPropertySafelyAsString("max")),
					Long.parseLong(soapObjectFileDetails
							.getPropertySafelyAsString("min")),
					soapObjectFileDetails.getPropertySafelyAsString("zroCd"));
			Logger.debug("newConFileDetails>>" + newConFileDetails);
			fileDetailses.add(newConFileDetails);
		}

		Logger.debug("fileDetailses>>" + fileDetailses);

		// inserting into local db, one row per file number in each range
		if (fileDetailses.size() > 0) {
			for (int i = 0; i < fileDetailses.size(); i++) {

				// Both bounds are inclusive: min 100 and max 102 give three rows, for 100, 101 and
				// 102. A range with min greater than max adds no rows.
				for (long j = fileDetailses.get(i).getMin(); j <= fileDetailses
						.get(i).getMax(); j++) {
					// The manager is reopened before every insert, and the returned instance is
					// stored back in the field so later inserts and calls use it.
					dbTransactionManager = CommonUtil.reopenDb(context,
							dbTransactionManager);
					// The first field is the current time in milliseconds as text; the two nulls
					// leave those booklet fields unset.
					NewConBookletDetails newConBookletDetails = new NewConBookletDetails(
							System.currentTimeMillis() + "", j, null, null,
							fileDetailses.get(i).getZroCd());
					
					Logger.debug("rowsAffected>>"+dbTransactionManager.insertNewConFileDetails(newConBookletDetails));
				}
			}

			// Counts ranges, not rows: two ranges of 50 numbers each still report "No of File
			// series received 2".
			messageFromServer = "No of File series received "
					+ fileDetailses.size();
		}

		Logger.end();
		return messageFromServer;
	}

	// For saving
	private String save(List<ConsumerDetail> consumerDetails) {
		Logger.begin();
		// Sorts by mrkey and then route sequence number, so rows are inserted in that order.
		List<ConsumerDetail> sortedConsumerDetails = SorterUtil
				.sortConsumerDetailListByMrkeyAndRouteSequenceNumber(consumerDetails);
		// A null or empty sorted list throws instead of returning a success message.
		if (sortedConsumerDetails == null || sortedConsumerDetails.size() <= 0) {
			throw new WebServiceException("No records found !");
		}
		String writeUpLastMrkey = "";
		for (int i = 0; i < sortedConsumerDetails.size(); i++) {
			ConsumerDetail writeUpConsumerDetail = sortedConsumerDetails.get(i);
			if (!UtilityForAll.isEmptyString(writeUpConsumerDetail.getMrkey())
					&& !writeUpConsumerDetail.getMrkey().equals(writeUpLastMrkey)) {
				writeUpLastMrkey = writeUpConsumerDetail.getMrkey();
			}
			dbTransactionManager = CommonUtil.reopenDb(context,
					dbTransactionManager);
			// Each consumer is stored with its 1-based position in the sorted list, after the
			// manager is reopened as in parseResponse.
			dbTransactionManager.insertConsumerDetails(writeUpConsumerDetail,
					i + 1);
		}

		Logger.end();
		return "Mrkey(s) downloaded Successfully.";
	}
}
