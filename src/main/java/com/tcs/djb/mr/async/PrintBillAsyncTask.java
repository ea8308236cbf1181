/*
 * Prints one bill's rows on a Printer from a background thread, then records the print locally
 * and, when configured, on the server. onPreExecute shows a spinner and looks up billId for kno
 * and billRound. doInBackground formats each RowDetails using four comma-separated configuration
 * lists, adds it to the printer, prints, adds a barcode of billId and feeds paper. A zero status
 * from iStartPrinting triggers updatePrintDetails and then updatePrintStatusToServer.
 * onPostExecute turns the status kept in printRespCd into a text sent to the handler as message 1.
 */
package com.tcs.djb.mr.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evdetra.api.Printer;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.RowDetails;
import com.tcs.djb.mr.net.PrintStatusUpdateService;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.LocationTracker;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.IOException;
import java.util.List;

public class PrintBillAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	/**
	 * Returned for any exception in doInBackground, not only a lost connection, and mapped to the
	 * not-connected message.
	 */
	public static final int DEVICE_NOT_CONNECTED = -100;
	
	/**
	 * Font selectors passed to iPrinterAddData: the loop picks large bold for short bold-listed
	 * rows and large normal otherwise.
	 */
	private byte FONT_LARGE_BOLD = 2;
	private byte FONT_LARGE_NORMAL = 1;
	private byte FONT_SMALL_NORMAL = 3;
	/**
	 * Written by doInBackground and read by onPostExecute in place of the result parameter; both
	 * hold the same value.
	 */
	private int printRespCd;
	
	private Context context;
	private DbTransactionManager dbTransactionManager;
	private Handler handler;
	private List<RowDetails> printRowList;
	private ProgressDialog progressDialog;
	private Printer printer;
	String kno;
	String billRound;
	/**
	 * Set in onPreExecute and possibly refreshed by updatePrintDetails or
	 * updatePrintStatusToServer; printed as the barcode.
	 */
	private String billId;
	private String errorTitle;
	
	@Override
	protected Integer doInBackground(Integer... args) {
		Logger.begin();
		
		try {
			
			 printer.iFlushBuf();

			// Defaults used when configuration has no value; each list is comma-separated and
			// matched against labels with isFoundInDelimitedString.
			String boldTextList = "City Water Utility,"
					+ "Due date,Total Bill(Rs.),"
					+ "AVAIL 100% LPSC REBATE TILL 31/12/2022,PAYABLE AMOUNT UPTO 31/12/2022,"
					+ "AFTER 31/12/2022 LPSC REBATE WILL BE 75%,PAYABLE AMOUNT AFTER 31/12/2022,"
					+ "K No,Message";
			
			// Only this lookup passes context and dbTransactionManager; the value itself is then
			// read with the one-argument getConfig.
			if (!UtilityForAll.isEmptyString(AppConfig.getConfig("PRINT_BOLD_TEXT_LIST", context,dbTransactionManager))) {
				boldTextList = AppConfig
						.getConfig("PRINT_BOLD_TEXT_LIST");
						
			}
			
			String centerTextList = "City Water Utility,(Water Bill),ZRO Location :," +
					"MR Code :";
			if (!UtilityForAll.isEmptyString(AppConfig
					.getConfig("PRINT_CENTER_TEXT_LIST"))) {
				centerTextList = AppConfig
						.getConfig("PRINT_CENTER_TEXT_LIST");
						
			}
		
			String omitLabelList = "ZRO Location :,MR Code :,Area Code :";
			if (!UtilityForAll.isEmptyString(AppConfig
					.getConfig("PRINT_OMIT_LABEL_LIST"))) {
				omitLabelList = AppConfig
						.getConfig("PRINT_OMIT_LABEL_LIST");
						
			}
			
			
			String newLineLabelList = "ZRO Location :,Message :";
			if (!UtilityForAll.isEmptyString(AppConfig
					.getConfig("PRINT_NEW_LINE_TO_BE_PRINTED_BEFORE_LABEL_LIST"))) {
				newLineLabelList = AppConfig
						.getConfig("PRINT_NEW_LINE_TO_BE_PRINTED_BEFORE_LABEL_LIST");
						
			}
			
			
			int totalRecToPrint = printRowList.size();
			
			
			// Rows are added from the last list element to the first.
			for (int i = totalRecToPrint - 1; i >= 0; i--) {

				Logger.debug("Seq::" + printRowList.get(i).getSeq()
						+ "::label::" + printRowList.get(i).getLabel()
						+ "::value::" + printRowList.get(i).getValue());
				
				String label = printRowList.get(i).getLabel();
				boolean labelNonEmpty = !UtilityForAll.isEmptyString(label);
				boolean labelToBeCentered = UtilityForAll
						.isFoundInDelimitedString(centerTextList, ",", label);

				// Bold matching strips colons and trims, so a label "Due date :" matches the entry
				// "Due date"; centering and new-line matching use the label unchanged.
				boolean labelToBeBold = UtilityForAll
						.isFoundInDelimitedString(boldTextList, ",", label
								.replace(":", "").trim());

				
				boolean newLineBeforeLabel = UtilityForAll
						.isFoundInDelimitedString(newLineLabelList, ",", label);
				
				// The flags above were computed from the original label, so an omitted label can
				// still center, bold or start a new line; only its text is dropped.
				if (UtilityForAll.isFoundInDelimitedString(omitLabelList,
						",", label)) {
					label = "";
				}

				String value = printRowList.get(i).getValue();
				boolean valueNonEmpty = !UtilityForAll.isEmptyString(value);

				if (UtilityForAll.isFoundInDelimitedString(
						omitLabelList, ",", label)) {
					value = "";
				}
				
				Logger.debug(i + "::label::" + label + "::value::"	+ value);
			
				// labelNonEmpty reflects the label before omission, and an omitted label is
				// already "", so "MR Code :" with value "123" prints just "123".
				String printData = (labelNonEmpty?label:"")+(valueNonEmpty?value:"");
				
				if(labelNonEmpty){
					// Example: label "K No :" and value "1234" join as "K No :1234" and become "K
					// No:1234"; double spaces are removed outright.
					printData = printData.replaceAll("  ", "").replaceAll(" :", ":").replaceAll(": ", ":");
				}
				
				// A row whose whole text is itself an omit-list entry is not printed.
				if (!UtilityForAll.isFoundInDelimitedString(omitLabelList, ",", printData)) {
					if ("--".equals(printData)) {
						printData = "------------------------";
					}
					
					// Centering pads for a 23-column line: "(Water Bill)" has 12 characters, so
					// (23 - 12) / 2 = 5 spaces are prepended; text of 23 or more characters is
					// left as is.
					if (labelToBeCentered && printData.length() < 23) {
						StringBuffer centerAdjustSpaces = new StringBuffer();
						for (int j = 0; j < (23 - printData.length()) / 2; j++) {
							centerAdjustSpaces.append(" ");
						}
						printData = centerAdjustSpaces + printData;
					}

					if (labelNonEmpty) {
						Logger.debug(i + "::printData Before Wrap>>"
								+ printData);
						// Wrapping at 24 columns runs only for rows that had a label, and after
						// centering, so the padding counts toward the width.
						printData = CommonUtil.wrap(printData, 24);
						Logger.debug(i + "::printData After Wrap>>"
								+ printData);
					}
					
					// The new line is prepended after wrapping, so it does not count toward the
					// wrap width.
					if(newLineBeforeLabel){
						printData = "\n"+printData;
					}
					
					Logger.debug(i + "::printData>>" + printData);
					
					// Bold requires the final text, including padding and any leading new line, to
					// be 50 characters or fewer; longer bold-listed rows use the normal large
					// font.
					if (labelToBeBold && printData.length() <= 50) {
						Logger.debug(i + "::Bold Text>>" + printData);
						printer.iPrinterAddData(FONT_LARGE_BOLD, printData);
					} else {
						printer.iPrinterAddData(FONT_LARGE_NORMAL, printData);
					}

				}
			}
			
	
		 	// The status is taken before the barcode and paper feed, whose own results are not
		 	// checked.
		 	printRespCd = printer.iStartPrinting(1);
		 	
		 	printer.iPrintBarcode((byte) 5, billId);
		 	printer.iPaperFeed();
			
			Logger.debug("Final Loop printRespCd>>" + printRespCd);
			
			// Only a zero status records the print; updatePrintDetails returns true unless it
			// throws, so the server update follows every recorded print.
			if(printRespCd==0){
				if(updatePrintDetails()){
					updatePrintStatusToServer();
				}
			}
			
			

		} catch (Exception e) {
			// Any exception above, including from the database or server steps, becomes
			// DEVICE_NOT_CONNECTED.
			Logger.err(e);
			printRespCd = DEVICE_NOT_CONNECTED;
			return DEVICE_NOT_CONNECTED;
		}
		Logger.end();
		return printRespCd;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Logger.begin();
		
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		// Each known status gets its own text under message what 1; any value not listed falls to
		// the generic failure text.
		if (printRespCd == DEVICE_NOT_CONNECTED) {
			handler.obtainMessage(1,
					new Response(printRespCd,
							"Printer/Biometric Device not connected"))
					.sendToTarget();
		} else if (printRespCd == 0) {
			handler.obtainMessage(1,
					new Response(printRespCd, "Print Success"))
					.sendToTarget();
		} else if (printRespCd == -3){
			handler.obtainMessage(1,
					new Response(printRespCd, "Printer platen is open"))
					.sendToTarget();
		}
		else if (printRespCd == -2){
			handler.obtainMessage(1,
					new Response(printRespCd, "Printer paper is out"))
					.sendToTarget();
		}
		else if (printRespCd == -7){
			handler.obtainMessage(1,
					new Response(printRespCd, "Printer improper voltage"))
					.sendToTarget();
		}
		else if (printRespCd == -1){
			handler.obtainMessage(1,
					new Response(printRespCd, "Printer failed"))
					.sendToTarget();
		}
		else if (printRespCd == -10){
			handler.obtainMessage(1,
					new Response(printRespCd, "Printer param error"))
					.sendToTarget();
		}
		else if (printRespCd == -11){
			handler.obtainMessage(1,
					new Response(printRespCd, "No response from Leopard device"))
					.sendToTarget();
		}
		else if (printRespCd == -51){
			handler.obtainMessage(1,
					new Response(printRespCd, "Library is in demo version"))
					.sendToTarget();
		}
		else if (printRespCd == -53){
			handler.obtainMessage(1,
					new Response(printRespCd, "Connected  device is not license authenticated."))
					.sendToTarget();
		}
		else if (printRespCd == -50){
			handler.obtainMessage(1,
					new Response(printRespCd, "Library not valid"))
					.sendToTarget();
		}
		else if (printRespCd == -9){
			handler.obtainMessage(1,
					new Response(printRespCd, "Bmp file not found"))
					.sendToTarget();
		}
		else {
			handler.obtainMessage(1,
					new Response(printRespCd, "There was a problem, Unable to Print"))
					.sendToTarget();
		}
		super.onPostExecute(result);
		Logger.end();
	}

	@Override
	protected void onPreExecute() {
		Logger.begin();
		// A new dialog is created on every run, since the constructor does not take one.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Printing, Please wait...");
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		
		// The database handle is reopened before each use; with no billing row, billId stays unset
		// until updatePrintDetails finds one.
		dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
		BillingDetails billingDetails = dbTransactionManager.getBillingDetails(kno, billRound);
		
		if(billingDetails!=null){
			billId = billingDetails.getBillId();
		}
		
		super.onPreExecute();
		Logger.end();
	}
	
	/**
	 * The dialog is created later in onPreExecute; kno and billRound key every billing lookup.
	 */
	public PrintBillAsyncTask(Context context,
			DbTransactionManager dbTransactionManager, Handler handler,
			String kno, String billRound, List<RowDetails> printRowList,
			String printSource, Printer printer) {
		super();
		Logger.begin();
		this.context = context;
		this.dbTransactionManager = dbTransactionManager;
		this.handler = handler;
		this.printRowList = printRowList;
		this.printer = printer;
		
		this.kno = kno;
		this.billRound = billRound;
	
		Logger.end();
	}

	/**
	 * Loads the first billing row for kno and billRound, or starts from an empty BillingDetails
	 * when none exists, and writes it back marked as printed. Example: a stored print count of 2
	 * becomes 3. The updated-row count is only logged, and the method returns true whenever it
	 * does not throw.
	 */
	private boolean updatePrintDetails(){
		Logger.begin();
		
		
		dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
		List<BillingDetails> billingDetailsList = dbTransactionManager.getBillingDetailsListForPrintStatusUpdate(kno, billRound);
		
		BillingDetails billingDetails;
		long rowsUpdated;
		if(billingDetailsList!=null&&billingDetailsList.size()>0&&billingDetailsList.get(0)!=null)
		{
			billingDetails = billingDetailsList.get(0);
			billId = billingDetails.getBillId();
			
		}
		else
		{
			billingDetails = new BillingDetails();
		}
		
		Logger.debug(""+billingDetails);
		
		int printCount = billingDetails.getPrintCount();
		Logger.debug("printCount>>"+printCount);
		
		billingDetails.setKno(kno);
		billingDetails.setBillRnd(billRound);
		billingDetails.setStatus("PRINTED");
		billingDetails.setPrintStatus("Y");
		billingDetails.setPrintCount(printCount+1);
		
		billingDetails.setPrintDttm(UtilityForAll.getCurrentDttm());
		// Position comes from LocationTracker's static fields at the time of printing.
		billingDetails.setPrintLat(LocationTracker.lat);
		billingDetails.setPrintLon(LocationTracker.lon);
	
		dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
		rowsUpdated = dbTransactionManager.updateBillingDetails(
				billingDetails);

		Logger.debug("rowsUpdated>>" + rowsUpdated);
		
		Logger.end();
		
		return true;
	}
	
	
	/**
	 * Runs only when AUTO_PRINT_STATUS_SYNC_FLAG is missing or exactly "Y"; any other value skips
	 * the server call and returns false.
	 */
	private boolean updatePrintStatusToServer() {
		Logger.begin();
		String autoPrintStatusSyncFlag = AppConfig.getConfig("AUTO_PRINT_STATUS_SYNC_FLAG");
		if(autoPrintStatusSyncFlag==null){
			autoPrintStatusSyncFlag = "Y";
		}
		Logger.debug("autoPrintStatusSync>>"+autoPrintStatusSyncFlag);
		
		if(!"Y".equals(autoPrintStatusSyncFlag)){
			Logger.end();
			return false;
		}	
		
		boolean printStatusUpdatedToServer = false;
		Logger.debug("billId>>"+billId);
		
		// When billId was never found, the lookup is repeated here; if it is still empty, nothing
		// is sent and false is returned.
		if(UtilityForAll.isEmptyString(billId)){
			dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
			List<BillingDetails> billingDetailsList = dbTransactionManager.getBillingDetailsListForPrintStatusUpdate(kno, billRound);
			
			if(billingDetailsList!=null&&billingDetailsList.size()>0&&billingDetailsList.get(0)!=null)
			{
				BillingDetails billingDetails = billingDetailsList.get(0);
				billId = billingDetails.getBillId();
				Logger.debug("billId fetched>>"+billId);
				
			}
		}
		
		if(!UtilityForAll.isEmptyString(billId)){
			String printStatusSyncSuccess = AppConfig.getConfig("PRINT_STATUS_SYNC_SUCCESS");
			
			// A missing PRINT_STATUS_SYNC_SUCCESS setting defaults to "S", which is passed to the
			// service.
			if(printStatusSyncSuccess==null){
				printStatusSyncSuccess = "S";
			}
		
			try {
			PrintStatusUpdateService service = new PrintStatusUpdateService(context, dbTransactionManager, billId, billRound, printStatusSyncSuccess);
			String msg = service.call();
			Logger.debug("msg>>"+msg);
			
			// True means only that the call returned without throwing; its returned text is
			// logged, not checked, and network or other failures are logged and leave false.
			printStatusUpdatedToServer = true;
			
			} catch (IOException e) {
				Logger.err(e);
	
			} catch (Exception e) {
				Logger.err(e);
			}
		}
		Logger.end();
		return printStatusUpdatedToServer;
	}
	
}
