/*
 * Checks a meter-read entry before upload by comparing the current values in BillingDetails with
 * the previous-read history in ConsumerDetails. validateMeterReadUploadFields runs format and
 * mandatory checks through FieldValidator. validateMeterReadUploadAsPerBusinessProcess runs a
 * fixed chain of private rule methods that stops at the first BusinessValidationException.
 * validateHiLow returns warning text instead of throwing; it builds on getConsumptionPerDay, which
 * divides getDiffInRead by getDiffInDays. The instance state set through the setters is shared by
 * these paths: meterReadTypeCodeList must be non-empty before either validate method,
 * openBillRoundList before the field checks, and meterReadTypeLookUp before the business rules,
 * which read its codes without a null check.
 */
package com.tcs.djb.mr.validator;

import android.app.Activity;
import android.content.Context;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.exception.BusinessValidationException;
import com.tcs.djb.mr.exception.InvalidInputException;
import com.tcs.djb.mr.exception.MandatoryFieldMissingException;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.ConsumerDetails;
import com.tcs.djb.mr.model.ConsumerStatusLookup;
import com.tcs.djb.mr.model.MeterReadTypeLookUp;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.text.SimpleDateFormat;
import java.util.Date;

/***
 * This class validate all the Meter Reading record under work.
 * It has methods for validating mandatory fields, Business Validations, Hi Low validations etc
 */
public class MeterReadValidator {

	public static final String CONS_PRE_BILL_STAT_ID_FOR_METER_REPLACEMENT_DATA_ENTRY="30";
	public static final String FIELD_VALIDATION_ERROR = "Field Validation Error";
	public static final String BUSINESS_VALIDATION_ERROR = "Business Validation Error";
	public static final String ACCESS_DENIED_MSG= "Do not have sufficient Privilege.";
	public static final String MSG_MANDATORY_METER_READ_IMAGE = "Meter Read Image is Mandatory";
	/**
	 * Comma-delimited list consulted by isUpdateAllowed; a stored consumer status equal to one
	 * entry blocks the update, so entries must stay separated by commas to be found.
	 */
	public static final String NON_UPDATABLE_CONS_PRE_BILL_STAT_IDS = "65,67,69,70,120,130";
	public static final String NON_UPDATABLE_CONS_PRE_BILL_STAT_IDS_VALIDATION_MESSAGE="Update is not allowed as it is already Updated from other sources";
	/**
	 * Only consumers whose type equals this value exactly, case included, get their meter read
	 * remark checked against meterReadTypeCodeList.
	 */
	public static final String METERED_CONSUMER_SA_TYPE="METERED";
	/**
	 * Compared case-insensitively with the entered connection status; only on a match do the
	 * business rules run and do the remark, read, floor, image and route-sequence checks of
	 * validateMeterReadUploadFields apply.
	 */
	public static final String REGULAR_TYPE_CONSUMER_STATUS_CODE="60";
	/**
	 * For this entered status the meter read date check in validateMeterReadUploadFields is made
	 * mandatory; for every other status it runs with the mandatory flag off.
	 */
	public static final String FLAGGING_OFF_CONSUMER_STATUS_CODE="15";
	public static final String NON_UPDATABLE_CONS_PRE_BILL_STAT_IDS_VALIDATION_MESSAGE_MTR_RPLC="Meter replacement has happend, So, billing is not allowed for this account.";
	public static final String FREEZE_STATUS_ID = "70";
	
	/**
	 * Supplies the regular, provisional, average and no-billing read-type code strings that the
	 * rule methods search with indexOf; they dereference it directly, so it must be set before
	 * validateMeterReadUploadAsPerBusinessProcess runs.
	 */
	MeterReadTypeLookUp meterReadTypeLookUp;
	/**
	 * Comma-separated open bill rounds handed to FieldValidator.checkIfInOpenBillRound; while it
	 * holds the empty default, validateMeterReadUploadFields throws MandatoryFieldMissingException
	 * before any field is checked.
	 */
	String openBillRoundList ="";
	String noImageStatus="";
	
	public MeterReadTypeLookUp getMeterReadTypeLookUp() {
		return meterReadTypeLookUp;
	}
	public void setMeterReadTypeLookUp(MeterReadTypeLookUp meterReadTypeLookUp) {
		this.meterReadTypeLookUp = meterReadTypeLookUp;
	}
	
	
	
	public String getOpenBillRoundList() {
		return openBillRoundList;
	}
	public void setOpenBillRoundList(String openBillRoundList) {
		this.openBillRoundList = openBillRoundList;
	}
	public String getNoImageStatus() {
		return noImageStatus;
	}
	public void setNoImageStatus(String noImageStatus) {
		this.noImageStatus = noImageStatus;
	}
	/**
	 * Valid remark codes handed to FieldValidator.checkMeterReadRemark; while it stays empty, both
	 * validate methods throw MandatoryFieldMissingException before checking anything.
	 */
	String meterReadTypeCodeList="";
	
	public String getMeterReadTypeCodeList() {
		return meterReadTypeCodeList;
	}
	public void setMeterReadTypeCodeList(String meterReadTypeCodeList) {
		this.meterReadTypeCodeList = meterReadTypeCodeList;
	}
	
	/**
	 * Checks whether the MRD code is present in the comma separated list of accessible MRDs.
	 */
	public static boolean hasAccessToMRD(String accessibleMrdList, String mrdCode){
		// A null code returns false before the list is searched; otherwise the code must match one
		// comma-separated entry of accessibleMrdList.
		return mrdCode != null && UtilityForAll.isFoundInDelimitedString(accessibleMrdList, ",", mrdCode);
	}

	/**
	 * Update is not allowed when the consumer status is one of the non updatable status ids.
	 */
	public static boolean isUpdateAllowed(ConsumerDetails consumerDetails, BillingDetails billingDetails){
		// Only the stored consumer status is consulted and billingDetails is not read. A null
		// status means the update is allowed, and a status such as "67" that appears in
		// NON_UPDATABLE_CONS_PRE_BILL_STAT_IDS returns false.
		String consumerStatus = consumerDetails.getConsumerStatus();
		return consumerStatus == null
				|| !UtilityForAll.isFoundInDelimitedString(NON_UPDATABLE_CONS_PRE_BILL_STAT_IDS, ",", consumerStatus);
	}

	/*
	* Number of days between the current meter read date and the previous meter read date.
	* Returns -999 when the dates cannot be determined.
	*/

	public static double getDiffInDays(ConsumerDetails consumerDetails, BillingDetails billingDetails, Context context){
		Logger.begin();
		// -999 is the sentinel callers test for; any exception below lands in the empty catch,
		// which leaves this initial value in place.
		double diffInDays = -999;
		try {
			// Dates are parsed as day/month/year text. A value in another layout throws
			// ParseException, and the method then returns -999.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date prevActualMtrRdDt = null;
			Date mtrRdDt = sdf.parse(billingDetails.getMtrRdDt());
			Date previousMeterReadDate =  null;

			if( !UtilityForAll.isEmptyString(consumerDetails.getPrevMtrRdDt()) ) {
				previousMeterReadDate = sdf.parse(consumerDetails.getPrevMtrRdDt());
			}


			if( !UtilityForAll.isEmptyString(consumerDetails.getPrevActualMtrRdDt()) ) {
				prevActualMtrRdDt = sdf.parse(consumerDetails.getPrevActualMtrRdDt());
			}

			Logger.debug("prevActualMtrRdDt>>"+prevActualMtrRdDt+">>previousMeterReadDate>>"+previousMeterReadDate+">>mtrRdDt>>"+mtrRdDt);
			
			// For remarks DEM, NUW, OK, PLUG and PUMP the baseline moves to the previous actual
			// read date when one exists, so the gap reaches back to the last real reading. Other
			// remarks keep the previous read date.
			if( !UtilityForAll.isEmptyString(billingDetails.getMtrRdRem()) && UtilityForAll.isFoundInDelimitedString( "DEM,NUW,OK,PLUG,PUMP", ",", billingDetails.getMtrRdRem())) {
				//use the previous actual read date when it is available, otherwise keep the previous read date
				if(prevActualMtrRdDt == null){
					Logger.debug("Previous Read Date Swapped>> prevActualMtrRdDt>>"+previousMeterReadDate+">>previousMeterReadDate>>"+previousMeterReadDate);
				}else{
					previousMeterReadDate = prevActualMtrRdDt;
				}
			}
			
			
			// If previousMeterReadDate is still null here, the dereference throws and the result
			// stays -999. The millisecond gap is divided by 86,400,000, so 2,592,000,000 ms gives
			// 30.0 days. A current date earlier than the baseline gives a negative value, and
			// parsing in the default time zone can give a fraction across a daylight-saving
			// change.
			long diff = mtrRdDt.getTime() - previousMeterReadDate.getTime();
			diffInDays = diff / (1000.0 * 60 * 60 * 24);
			Logger.debug("diffInDays>>"+diffInDays);
			
			
		}catch(Exception e){
		}
		
		Logger.debug("diffInDays>>"+diffInDays);
		Logger.end();
		return diffInDays;

	}
	/*
	* Difference between the current meter read and the previous actual meter read.
	* Returns -999 when the previous actual read is not available.
	*/

	public static double getDiffInRead(ConsumerDetails consumerDetails, BillingDetails billingDetails, Context context){
		Logger.begin();
		// -999 is returned when the previous actual read is empty or "NA". It is also returned
		// when either value fails to parse, since the subtraction is then skipped.
		double diffRead = -999;
		try {
			double currentMtrRd = -999;
			double prevActualMtrRd  = -999;
			Logger.debug("GetPrevActualMtrRd>>"+consumerDetails.getPrevActualMtrRd()+ ">>Current Meter Read>>"+billingDetails.getMtrRd());
			if( !UtilityForAll.isEmptyString(consumerDetails.getPrevActualMtrRd()) && !"NA".equals(consumerDetails.getPrevActualMtrRd())) {
				currentMtrRd =  Double.parseDouble(billingDetails.getMtrRd());
				prevActualMtrRd =  Double.parseDouble(consumerDetails.getPrevActualMtrRd());
				// Worked case: a current read of "1250" and a previous actual read of "1100" give
				// 150.0.
				diffRead = (currentMtrRd - prevActualMtrRd);

			}
		}catch(Exception e){
			Logger.err(e);
		}
		Logger.debug("diffRead>>"+diffRead);
		
		Logger.end();
		return diffRead;

	}

	/*
	* Consumption per day since the previous read. Returns -999 when it cannot be calculated.
	*/
	public double getConsumptionPerDay(ConsumerDetails consumerDetails, BillingDetails billingDetails, Context context){
		Logger.begin();
		double currentConsumptionPerDay = -999;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date mtrRdDt = sdf.parse(billingDetails.getMtrRdDt());
			// The previous actual read date is parsed here only for the log line. An empty or
			// malformed value still throws and leaves the result at -999, even though
			// getDiffInDays on its own could fall back to the previous read date.
			Logger.debug("prevActualMtrRdDt>>"+sdf.parse(consumerDetails.getPrevActualMtrRdDt())+">>mtrRdDt>>"+mtrRdDt);
			double diffInDays = getDiffInDays(consumerDetails, billingDetails, context);
			Logger.debug("diffInDays>>"+diffInDays);
			double diffRead = getDiffInRead(consumerDetails, billingDetails, context);
			Logger.debug("diffRead>>"+diffRead);
			// Per-day consumption is the read difference over the day gap, so 150 units across 30
			// days gives 5.0. Division of doubles does not throw, so this line itself never
			// reaches the catch.
			currentConsumptionPerDay = diffRead / diffInDays;
		}catch(Exception e){
		}
		Logger.debug("currentConsumptionPerDay>>"+currentConsumptionPerDay);
		Logger.end();
		return currentConsumptionPerDay;
	}

	/**
	 * Hi Low check of the current consumption against the previous average consumption.
	 * The limits x, y and z are read from the Hi Low configuration of the consumer.
	 * Returns the warning message, or an empty string if there is nothing to warn about.
	 */
	public String validateHiLow(ConsumerDetails consumerDetails, BillingDetails billingDetails, Context context){
		Logger.begin();
		// An empty string means no warning; every early return below yields "" when a needed input
		// is absent.
		String message = "";
		Logger.debug(consumerDetails + "\n" + billingDetails);
		double x = -999;
		double y = -999;
		double z = -999;
		// The config is a ';'-separated list of name=value pieces such as "x=2;y=10;z=200". Each
		// piece containing the letter x, y or z sets that limit from the text after its first '='.
		// A piece whose value does not parse is skipped by the catch, which leaves that limit at
		// -999.
		if(!UtilityForAll.isEmptyString(consumerDetails.getHiLowConfig())){
			String[] hiLowConfig = consumerDetails.getHiLowConfig().split(";");
			for(int i = 0; i < hiLowConfig.length; i++){
				try {
					String config = hiLowConfig[i];
					if(config.contains("x")){
						x = Double.parseDouble(config.substring(config.indexOf('=') + 1));
					}
					if(config.contains("y")){
						y = Double.parseDouble(config.substring(config.indexOf('=') + 1));
					}
					if(config.contains("z")){
						z = Double.parseDouble(config.substring(config.indexOf('=') + 1));
					}
				}catch(NumberFormatException e){
				}
			}
			Logger.debug("x>>"+x+">>y>>"+y+">>z>>"+z);
			// A config that is present but yields none of the three limits gives nothing to
			// compare with, so no warning is returned. With no config at all the method carries
			// on, but z stays -999 and both category branches then fail.
			if(x == -999 && y == -999 && z == -999){
				Logger.end();
				return "";
			}
		}
		double lastAvgCons = -999;
		try {
			// The previous average must parse as a number; a non-numeric value leaves -999, and
			// the method returns "" just below.
			lastAvgCons = Double.parseDouble(consumerDetails.getPrevAvgCons());
		}catch(NumberFormatException e){
		}
		Logger.debug("lastAvgCons>>"+lastAvgCons);
		if(lastAvgCons == -999){
			Logger.end();
			return "";
		}
		try {
			double currentConsumptionPerDay = getConsumptionPerDay(consumerDetails, billingDetails, context);
			Logger.debug("currentConsumptionPerDay>>"+currentConsumptionPerDay);
			try {
				// An average of 0 is replaced by 1, here and in the thresholds below, so the
				// percentage and the x multiplier never work from a zero base.
				Logger.debug("Percentage High>>"+((currentConsumptionPerDay - lastAvgCons) * 100.0 / (0.0 == lastAvgCons ? 1.0 : lastAvgCons)));
			}catch(Exception e){
			}
			// -999 is the sentinel from getConsumptionPerDay for a consumption that could not be
			// computed, so no comparison is made.
			if(currentConsumptionPerDay == -999){
				Logger.end();
				return "";
			}
			// Default text used when no Context is given or the resource lookup fails; XXX is the
			// placeholder that is replaced with z.
			String hiLowMessage = "Please recheck the Meter Read Entered. Consumption is higher than XXX  of Previous Consumption.";
			if(UtilityForAll.isFoundInDelimitedString("CAT I,CAT IA", ",", consumerDetails.getCategory())
					&& currentConsumptionPerDay > y
					&& currentConsumptionPerDay > (0.0 == lastAvgCons ? 1.0 : lastAvgCons) * x
					&& z != -999){
				if(context != null){
					try {
						hiLowMessage = context.getResources().getString(R.string.msg_hi_low_check_category_cat_i);
					}catch(Exception e){
					}
				}
				message = hiLowMessage.replaceAll("XXX", z + "% ");
			}else if(UtilityForAll.isFoundInDelimitedString("CAT II,CAT IIA", ",", consumerDetails.getCategory())
					&& currentConsumptionPerDay > x * (0.0 == lastAvgCons ? 1.0 : lastAvgCons)
					&& z != -999){
				// CAT II and CAT IIA skip the y floor and warn on x times the average alone, so
				// with x=2 and an average of 8 any per-day figure above 16 warns. Both branches
				// load the same string resource.
				if(context != null){
					try {
						hiLowMessage = context.getResources().getString(R.string.msg_hi_low_check_category_cat_i);
					}catch(Exception e){
					}
				}
				message = hiLowMessage.replaceAll("XXX", z + "% ");
			}
		}catch(Exception e){
			// Any other failure is logged, and the message built so far is returned, which is ""
			// unless a branch had already set it.
			Logger.err(e);
		}
		Logger.debug("message>>"+message);
		Logger.end();
		return message;
	}

	/**
	 *   1.	Current Meter Read Date should be greater than Previous Meter Read Date.
	 */
	private static void validatePointNo01(ConsumerDetails consumerDetails,BillingDetails billingDetails)throws BusinessValidationException{
		//Meter Read Date Validations
		int returnVal = -999;
		// compareDates returns 1 only for a later date, so the check below rejects both earlier
		// and equal dates. A read on the same day as the previous read therefore fails.
		returnVal =  UtilityForAll.compareDates(billingDetails.getMtrRdDt(), consumerDetails.getPrevMtrRdDt());//-1 for lesser date , 0 for same date and 1 for higher date
		if(returnVal < 1 ) {
			throw new BusinessValidationException("Current Meter Reading Date "+billingDetails.getMtrRdDt()+" should be greater than Previous Meter Read Date "+consumerDetails.getPrevMtrRdDt());
		}
		
	}
	
	/**
	 *   Current reading should be a valid non negative number for remark OK and PUMP.
	 */
	private static void validatePointNo05(ConsumerDetails consumerDetails, BillingDetails billingDetails) throws BusinessValidationException {
		String mtrRdRem =  null;
		String mtrRd =  null;

		mtrRdRem = billingDetails.getMtrRdRem();
		mtrRd = billingDetails.getMtrRd();



		try {
			// Short-circuit evaluation means only OK and PUMP remarks reach the parse. For those
			// remarks "-5" fails the sign test and "abc" fails parsing, and both raise the same
			// message.
			if(
					(
							"OK".equalsIgnoreCase(mtrRdRem)
							||	"PUMP".equalsIgnoreCase(mtrRdRem)
					)
					&&  Double.parseDouble(mtrRd.trim()) < 0
					) {
				throw new BusinessValidationException("Current Meter Reading field is mandatory for Regular Read Remark OK and PUMP.");
			}
		}catch(NumberFormatException e){
			throw new BusinessValidationException("Current Meter Reading field is mandatory for Regular Read Remark OK and PUMP.");
		}
	}
	/*
	 *  If Previous Read type is ('Regular') and Current Remark IN('OK', 'PUMP'),
	 *  current reading is compared with previous reading. No error is raised at present.
	 */
	private void validatePointNo09(ConsumerDetails consumerDetails, BillingDetails billingDetails) throws BusinessValidationException {
		String mtrRdRem = null;
		String prevMtrRdStat = null;
		String mtrRd = null;
		String prevMtrRd = null;


		mtrRdRem = billingDetails.getMtrRdRem();
		prevMtrRdStat = consumerDetails.getPrevMtrRdStat();
		mtrRd = billingDetails.getMtrRd();
		prevMtrRd = consumerDetails.getPrevMtrRd();


		if( 
				   ! UtilityForAll.isEmptyString(prevMtrRdStat) && !"NA".equalsIgnoreCase(prevMtrRdStat.trim())
				&& !UtilityForAll.isEmptyString(meterReadTypeLookUp.getRegularReadType().getReadTypeCode())
				&& meterReadTypeLookUp.getRegularReadType().getReadTypeCode().indexOf(prevMtrRdStat.trim()) > -1
				&& ! UtilityForAll.isEmptyString( mtrRdRem )  
				&& ("OK".equalsIgnoreCase(mtrRdRem.trim() ) || "PUMP".equalsIgnoreCase(mtrRdRem.trim()))
				&& !UtilityForAll.isEmptyString(prevMtrRd) && !"".equalsIgnoreCase(prevMtrRd.trim())&& !"NA".equalsIgnoreCase(prevMtrRd.trim()) 
				&& ! UtilityForAll.isEmptyString(mtrRd)    && !"".equalsIgnoreCase(mtrRd.trim())
				){

			try {
				if(Double.parseDouble(mtrRd.trim()) < Double.parseDouble(prevMtrRd.trim())) {

				}
			}catch(NumberFormatException e){

			}
		}

	}

	/**
	 *  If Previous Read type is ('Provision') and Current Remark IN('OK', 'PUMP').
	 *  No error is raised at present.
	 */
	private void validatePointNo10(ConsumerDetails consumerDetails, BillingDetails billingDetails) throws BusinessValidationException {
		String mtrRdRem = null;
		String mtrRd = null;
		String prevActualMtrRd = null;
		String prevMtrRdStat = null;

		mtrRdRem = billingDetails.getMtrRdRem();
		prevMtrRdStat = consumerDetails.getPrevMtrRdStat();
		mtrRd = billingDetails.getMtrRd();
		prevActualMtrRd = consumerDetails.getPrevActualMtrRd();

		if( 
				   ! UtilityForAll.isEmptyString(prevMtrRdStat) && !"NA".equalsIgnoreCase(prevMtrRdStat.trim())
				&& !UtilityForAll.isEmptyString(meterReadTypeLookUp.getProvisionalReadType().getReadTypeCode())
				&& meterReadTypeLookUp.getProvisionalReadType().getReadTypeCode().indexOf(prevMtrRdStat.trim()) > -1
				&& ! UtilityForAll.isEmptyString( mtrRdRem ) 
				&& 
				(
					"OK".equalsIgnoreCase(mtrRdRem.trim() ) 
					|| "PUMP".equalsIgnoreCase(mtrRdRem.trim() ) 
				)
				){

		}

	}
	/*
	 *  If Previous Read type is ('Average') and Current Remark IN('NUW', 'PLUG', 'DEM').
	 *  No error is raised at present.
	 */
	private void validatePointNo11(ConsumerDetails consumerDetails, BillingDetails billingDetails) throws BusinessValidationException {
		String mtrRdRem = null;
		String mtrRd = null;
		String prevMtrRd = null;
		String prevMtrRdStat = null;


		mtrRdRem = billingDetails.getMtrRdRem();
		prevMtrRdStat = consumerDetails.getPrevMtrRdStat();
		mtrRd = billingDetails.getMtrRd();
		prevMtrRd = consumerDetails.getPrevMtrRd();
		if( 
				   ! UtilityForAll.isEmptyString(prevMtrRdStat) && !"NA".equalsIgnoreCase(prevMtrRdStat.trim())
				&& !UtilityForAll.isEmptyString(meterReadTypeLookUp.getAverageReadType().getReadTypeCode())
				&& meterReadTypeLookUp.getAverageReadType().getReadTypeCode().indexOf(prevMtrRdStat.trim()) > -1
				&& ! UtilityForAll.isEmptyString( mtrRdRem ) 
				&& 
				(
					"NUW".equalsIgnoreCase(mtrRdRem.trim())
					|| "PLUG".equalsIgnoreCase(mtrRdRem.trim() ) 
					|| "DEM".equalsIgnoreCase(mtrRdRem.trim())
					)
				){

		}

	}
	/*
	 *  If Previous Read type is ('Regular') and Current Remark IN('NUW', 'PLUG', 'DEM').
	 *  No error is raised at present.
	 */
	private void validatePointNo12(ConsumerDetails consumerDetails, BillingDetails billingDetails) throws BusinessValidationException {
		String mtrRdRem = null;
		String mtrRd = null;
		String prevMtrRd = null;
		String prevMtrRdStat = null;


		mtrRdRem = billingDetails.getMtrRdRem();
		prevMtrRdStat = consumerDetails.getPrevMtrRdStat();
		mtrRd = billingDetails.getMtrRd();
		prevMtrRd = consumerDetails.getPrevMtrRd();
		if( 
				   ! UtilityForAll.isEmptyString(prevMtrRdStat) && !"NA".equalsIgnoreCase(prevMtrRdStat.trim())
				&& !UtilityForAll.isEmptyString(meterReadTypeLookUp.getRegularReadType().getReadTypeCode())
				&& meterReadTypeLookUp.getRegularReadType().getReadTypeCode().indexOf(prevMtrRdStat.trim()) > -1
				&& ! UtilityForAll.isEmptyString( mtrRdRem ) 
				&& 
				(
					"NUW".equalsIgnoreCase(mtrRdRem.trim())
					|| "PLUG".equalsIgnoreCase(mtrRdRem.trim() ) 
					|| "DEM".equalsIgnoreCase(mtrRdRem.trim())
					)
				){

		}
	}
	/*
	 *   If Previous Read type is ('Provision') and Current Remark IN('NUW', 'PLUG', 'DEM').
	 *   No error is raised at present.
	 */
	private void validatePointNo13(ConsumerDetails consumerDetails, BillingDetails billingDetails) throws BusinessValidationException {
		String mtrRdRem = null;
		String mtrRd = null;
		String prevActualMtrRd = null;
		String prevMtrRdStat = null;


		mtrRdRem = billingDetails.getMtrRdRem();
		prevMtrRdStat = consumerDetails.getPrevMtrRdStat();
		mtrRd = billingDetails.getMtrRd();
		prevActualMtrRd = consumerDetails.getPrevActualMtrRd();
		if( 
				   ! UtilityForAll.isEmptyString(prevMtrRdStat) && !"NA".equalsIgnoreCase(prevMtrRdStat.trim())
				&& !UtilityForAll.isEmptyString(meterReadTypeLookUp.getProvisionalReadType().getReadTypeCode())
				&& meterReadTypeLookUp.getProvisionalReadType().getReadTypeCode().indexOf(prevMtrRdStat.trim()) > -1
				&& ! UtilityForAll.isEmptyString( mtrRdRem ) 
				&& 
				(
					   "NUW".equalsIgnoreCase(mtrRdRem.trim())
					|| "PLUG".equalsIgnoreCase(mtrRdRem.trim() ) 
					|| "DEM".equalsIgnoreCase(mtrRdRem.trim() )
					)
				)

		{ }
	}	
	/*
	 * If Previous Read type is ('Average') and Current Read type is ('Provision').
	 * No error is raised at present.
	 */
	private void validatePointNo14(ConsumerDetails consumerDetails, BillingDetails billingDetails) throws BusinessValidationException {
		String mtrRdRem = null;
		String prevMtrRdStat = null;


		mtrRdRem = billingDetails.getMtrRdRem();
		prevMtrRdStat = consumerDetails.getPrevMtrRdStat();
		if( 
				   ! UtilityForAll.isEmptyString(prevMtrRdStat) && !"NA".equalsIgnoreCase(prevMtrRdStat.trim())
				&& !UtilityForAll.isEmptyString(meterReadTypeLookUp.getAverageReadType().getReadTypeCode())
				&& meterReadTypeLookUp.getAverageReadType().getReadTypeCode().indexOf(prevMtrRdStat.trim()) > -1
				&& ! UtilityForAll.isEmptyString( mtrRdRem ) 
				&& ! UtilityForAll.isEmptyString( meterReadTypeLookUp.getProvisionalReadType().getReadTypeCode() )
				&& meterReadTypeLookUp.getProvisionalReadType().getReadTypeCode().indexOf(mtrRdRem.trim()) > -1
				)
		{

		}
	}
	/*
	 * If Current Consumer Read type in ('No Billing')
	 * and Previous Pending Consumer Int Read type ('Regular')
	 * OR Previous Pending Consumer Int Read type ('Provision')
	 * OR Previous Pending Consumer Int Read type ('Average')
	 * Then Current Status should be in ('Disconnected')
	 */
	private void validatePointNo192021(ConsumerDetails consumerDetails, BillingDetails billingDetails) throws BusinessValidationException {

		String consumerStatus = null;
		String mtrRdRem = null;
		String prevMtrRdStat = null;

		// The disconnected code is compared with the entered status from billingDetails, not with
		// the stored status in consumerDetails.
		consumerStatus = billingDetails.getConsumerStatus();
		mtrRdRem = billingDetails.getMtrRdRem();
		prevMtrRdStat = consumerDetails.getPrevMtrRdStat();


		// Throws when all of these hold: the current remark is a no-billing code, the previous
		// read status is a regular, provisional or average code, and the entered status is
		// non-empty but differs from DISCONNECTED. Membership is an indexOf search on the lookup's
		// code string, so a value matches when it appears anywhere inside that string. An empty
		// entered status passes.
		if( ! UtilityForAll.isEmptyString(mtrRdRem) && !UtilityForAll.isEmptyString(meterReadTypeLookUp.getNoBillingReadType().getReadTypeCode()) && meterReadTypeLookUp.getNoBillingReadType().getReadTypeCode().indexOf(mtrRdRem.trim()) > -1
				&& ! UtilityForAll.isEmptyString( prevMtrRdStat ) && !"NA".equalsIgnoreCase(prevMtrRdStat.trim())
				&& 
				(
				   (!UtilityForAll.isEmptyString(meterReadTypeLookUp.getRegularReadType().getReadTypeCode()) && meterReadTypeLookUp.getRegularReadType().getReadTypeCode().indexOf(prevMtrRdStat.trim()) > -1)
				||  (!UtilityForAll.isEmptyString(meterReadTypeLookUp.getProvisionalReadType().getReadTypeCode()) && meterReadTypeLookUp.getProvisionalReadType().getReadTypeCode().indexOf(prevMtrRdStat.trim()) > -1) 
				||	(!UtilityForAll.isEmptyString(meterReadTypeLookUp.getAverageReadType().getReadTypeCode()) && meterReadTypeLookUp.getAverageReadType().getReadTypeCode().indexOf(prevMtrRdStat.trim()) > -1) 
				)
				&&	
				(
						!UtilityForAll.isEmptyString(consumerStatus) && !Integer.toString(
																							ConsumerStatusLookup.DISCONNECTED.getStatusCode()).equalsIgnoreCase(consumerStatus.trim()
																					   )
				))
		{
			throw new BusinessValidationException("This seems to be a disconnection case as Read Type Changed from "+prevMtrRdStat +" to "+ mtrRdRem +", So, Connection Status Should be equal to "+ConsumerStatusLookup.DISCONNECTED.getStatusDescr());
		}


	}
	/*
	 * 	22.	If Read type in ('Regular')
	 *   22.1.	and Previous Pending Consumer Int Read type ('No Billing')
	 *   22.2.	Then Current Status should be in ('Re-opening')
	 *   23.	If Current Consumer Read type in ('Provision')
	 *   23.1.	and Previous Pending Consumer Int Read type ('No Billing')
	 *   23.2.	Current Consumer Status should be ('Reopening')
	 *   24.	If Current Consumer Read type in ('Average')
	 *   24.1	and Previous Pending Consumer Int Read type ('No Billing')
	 *   24.2.	Then Current Status should be in ('Re-opening')
	 */
	private void validatePointNo222324(ConsumerDetails consumerDetails, BillingDetails billingDetails) throws BusinessValidationException {

		String consumerStatus = null;
		String mtrRdRem = null;
		String prevMtrRdStat = null;

		consumerStatus = billingDetails.getConsumerStatus();
		mtrRdRem = billingDetails.getMtrRdRem();
		prevMtrRdStat = consumerDetails.getPrevMtrRdStat();

		// The three checks share one shape: the previous status is a no-billing code, and the
		// entered status is non-empty and not REOPENING. They differ only in whether the current
		// remark is a regular, provisional or average code. The first match throws, so a remark
		// found in several code strings reports the regular-case message.
		if( ! UtilityForAll.isEmptyString(mtrRdRem) && !"".equalsIgnoreCase(mtrRdRem.trim()) 
				&& !UtilityForAll.isEmptyString(meterReadTypeLookUp.getRegularReadType().getReadTypeCode())
				&& meterReadTypeLookUp.getRegularReadType().getReadTypeCode().indexOf(mtrRdRem.trim()) > -1
				&& ! UtilityForAll.isEmptyString( prevMtrRdStat ) 
				&& !"NA".equalsIgnoreCase(prevMtrRdStat.trim())
				&& !UtilityForAll.isEmptyString(meterReadTypeLookUp.getNoBillingReadType().getReadTypeCode())
				&& meterReadTypeLookUp.getNoBillingReadType().getReadTypeCode().indexOf(prevMtrRdStat.trim()) > -1
				&& 
				!UtilityForAll.isEmptyString(consumerStatus)
				&& !Integer.toString(ConsumerStatusLookup.REOPENING.getStatusCode()).equalsIgnoreCase(consumerStatus.trim())
				)
		{
			throw new BusinessValidationException("This seems to be a re-opening case as Read Type Changed from "+prevMtrRdStat +" to "+ mtrRdRem +", So, Connection Status Should be equal to "+ConsumerStatusLookup.REOPENING.getStatusDescr());
		}

		if( ! UtilityForAll.isEmptyString(mtrRdRem) 
				&& !UtilityForAll.isEmptyString(meterReadTypeLookUp.getProvisionalReadType().getReadTypeCode())
				&& meterReadTypeLookUp.getProvisionalReadType().getReadTypeCode().indexOf(mtrRdRem.trim()) > -1
				&& ! UtilityForAll.isEmptyString( prevMtrRdStat ) 
				&& !"NA".equalsIgnoreCase(prevMtrRdStat.trim())

				&& !UtilityForAll.isEmptyString(meterReadTypeLookUp.getNoBillingReadType().getReadTypeCode())
				&& meterReadTypeLookUp.getNoBillingReadType().getReadTypeCode().indexOf(prevMtrRdStat.trim()) > -1
				&& 
				!UtilityForAll.isEmptyString(consumerStatus)
				&& !Integer.toString(ConsumerStatusLookup.REOPENING.getStatusCode()).equalsIgnoreCase(consumerStatus.trim())
				)
		{
			throw new BusinessValidationException("This seems to be a Re-opening case as Change in Remark Code from "+prevMtrRdStat +" to "+ mtrRdRem +",So, Connection Status Should be equal to "+ConsumerStatusLookup.REOPENING.getStatusDescr());
		}

		if(  !UtilityForAll.isEmptyString(mtrRdRem)
				&& 
				(
						!UtilityForAll.isEmptyString(meterReadTypeLookUp.getAverageReadType().getReadTypeCode())
						&& meterReadTypeLookUp.getAverageReadType().getReadTypeCode().indexOf(mtrRdRem.trim()) > -1)
				&& ! UtilityForAll.isEmptyString( prevMtrRdStat ) 
				&& !"NA".equalsIgnoreCase(prevMtrRdStat.trim())

				&& !UtilityForAll.isEmptyString(meterReadTypeLookUp.getNoBillingReadType().getReadTypeCode())
				&& meterReadTypeLookUp.getNoBillingReadType().getReadTypeCode().indexOf(prevMtrRdStat.trim()) > -1
				&& 
				(
						!UtilityForAll.isEmptyString(consumerStatus)
						&& 
						!Integer.toString(ConsumerStatusLookup.REOPENING.getStatusCode()).equalsIgnoreCase(consumerStatus.trim())
				)
				)
		{
			throw new BusinessValidationException("\nThis seems to be a Re-opening case as Change in Remark Code from "+ prevMtrRdStat +" to "+ mtrRdRem +", So, Connection Status Should be equal to "+ConsumerStatusLookup.REOPENING.getStatusDescr());
		}
	}

	/*
	 * 25.	If Current Consumer Read type in ('Average', 'Provision')
	 * and Consumer Category is ('CAT IA')
	 * and neither previous nor new Average Consumption is available
	 * then New Average Consumption Field should be filled
	 */
	private void validatePointNo25(ConsumerDetails consumerDetails, BillingDetails billingDetails) throws BusinessValidationException {
		String mtrRdRem = null;
		String avgCon = null;
		String category = null;
		String prevAvgCons = null;

		mtrRdRem = billingDetails.getMtrRdRem();
		avgCon = billingDetails.getAvgCon();
		category = consumerDetails.getCategory();
		prevAvgCons=consumerDetails.getPrevAvgCons();

		// Throws for a CAT IA consumer with a provisional or average remark when neither the
		// previous nor the new average is usable. Only null, "", "NA" and "0", compared exactly,
		// count as missing, so "0.0" counts as present. Example: a prevAvgCons of "0" with an
		// avgCon of "" throws, while an avgCon of "12" passes.
		if(! UtilityForAll.isEmptyString(mtrRdRem) 
				&&
				(
					meterReadTypeLookUp.getProvisionalReadType().getReadTypeCode()!=null 
						&& meterReadTypeLookUp.getProvisionalReadType().getReadTypeCode().indexOf(mtrRdRem.trim()) > -1
				||
					!UtilityForAll.isEmptyString(meterReadTypeLookUp.getAverageReadType().getReadTypeCode())
						&& meterReadTypeLookUp.getAverageReadType().getReadTypeCode().indexOf(mtrRdRem.trim()) > -1
				)			
				&& !UtilityForAll.isEmptyString(category) 
				&& !"NA".equalsIgnoreCase(category)
				&& "CAT IA".equalsIgnoreCase(category.trim())
				&& 
				(
					prevAvgCons == null || "".equalsIgnoreCase(prevAvgCons) || "NA".equalsIgnoreCase(prevAvgCons) || "0".equalsIgnoreCase(prevAvgCons)
				) 
				&&  (
						avgCon == null || "".equalsIgnoreCase(avgCon) || "NA".equalsIgnoreCase(avgCon) || "0".equalsIgnoreCase(avgCon)
					)
				)
		{
			throw new BusinessValidationException("New Average Consumption is mandatory as this is Non Domestic Consumer("+category+").");
		}
	}

	public void validateMeterReadUploadAsPerBusinessProcess(  Activity activity, ConsumerDetails consumerDetails, 
			BillingDetails billingDetails) throws BusinessValidationException, MandatoryFieldMissingException
	{




		if(UtilityForAll.isEmptyString(meterReadTypeCodeList)){ 
			throw new MandatoryFieldMissingException("Error in codding, Valid Meter Read Type Code List is not set with values, Contact Developer... ");
		}

		// Only the regular status code runs the rules; any other entered status returns without
		// business checks.
		if(REGULAR_TYPE_CONSUMER_STATUS_CODE.equalsIgnoreCase(billingDetails.getConsumerStatus())){


			// The rules run in this order and each throws on failure, so the caller sees only the
			// first broken rule. The activity argument is passed on only to validatePointNo0708.
			validatePointNo01(consumerDetails, billingDetails);
			validatePointNo04(consumerDetails, billingDetails);
			validatePointNo05(consumerDetails, billingDetails);
			validatePointNo0708(activity, consumerDetails, billingDetails);
			
			validatePointNo09(consumerDetails, billingDetails);
			validatePointNo10(consumerDetails, billingDetails);
			validatePointNo11(consumerDetails, billingDetails);
			validatePointNo12(consumerDetails, billingDetails);
			validatePointNo13(consumerDetails, billingDetails);
			validatePointNo14(consumerDetails, billingDetails);
			validatePointNo192021(consumerDetails, billingDetails);
			validatePointNo222324(consumerDetails, billingDetails);
			validatePointNo25(consumerDetails, billingDetails);

		}
		

	}
	/***
	 * This method checks whether the required fields are entered correctly or not
	 * @param consumerDetails
	 * @param billingDetails
	 * @throws MandatoryFieldMissingException
	 * @throws InvalidInputException
	 */
	public void validateMeterReadUploadFields(ConsumerDetails consumerDetails, BillingDetails billingDetails) throws MandatoryFieldMissingException,InvalidInputException
	{
		Logger.debug(""+consumerDetails);
		int maxNoOfFloors = 0;
		// Both configuration lists are checked before any field, so no field check runs against
		// missing configuration.
		if(UtilityForAll.isEmptyString(meterReadTypeCodeList)){ 
			throw new MandatoryFieldMissingException("Error in codding, Valid Meter Read Type Code List is not set with values, Contact Developer... ");
		}

		if(UtilityForAll.isEmptyString(this.openBillRoundList)){ 
			throw new MandatoryFieldMissingException("Error in codding, Open Bill Round List is not set with values, Contact Developer... ");
		}

		// The boolean in these calls is the checkMandatory flag named in the inline comments; KNO
		// is checked as numeric with 10 passed alongside.
		FieldValidator.checkIfInOpenBillRound("Bill Round",billingDetails.getBillRnd(), false /*checkMandatory*/, this.openBillRoundList);
		FieldValidator.checkNumeric("KNO",billingDetails.getKno(), 10, false);
		FieldValidator.checkConsumerStatus("Connection Status", billingDetails.getConsumerStatus(), false/*checkMandatory*/);

		// The entered status selects the mandatory flag for the date check: flagging off requires
		// a date, and any other status leaves it optional.
		if(!MeterReadValidator.FLAGGING_OFF_CONSUMER_STATUS_CODE.equalsIgnoreCase(billingDetails.getConsumerStatus())){
			FieldValidator.checkFutureDate("Meter Read Date",billingDetails.getMtrRdDt(), false/*checkMandatory*/);
		}else{
			FieldValidator.checkFutureDate("Meter Read Date",billingDetails.getMtrRdDt(), true/*checkMandatory*/);
		}





		if(MeterReadValidator.REGULAR_TYPE_CONSUMER_STATUS_CODE.equalsIgnoreCase(billingDetails.getConsumerStatus())){

			// The remark list check is limited to metered consumers, but the STP/MTTM test just
			// below calls equals on the remark for every consumer with the regular status.
			if(METERED_CONSUMER_SA_TYPE.equals(consumerDetails.getType())){//meter reading remark will be checked only for metered consumer
				FieldValidator.checkMeterReadRemark("Meter Read Remark",billingDetails.getMtrRdRem(), false/*checkMandatory*/,this.meterReadTypeCodeList);
			}

			//current meter read is not mandatory for remark STP and MTTM
			if(billingDetails.getMtrRdRem().equals("STP") || billingDetails.getMtrRdRem().equals("MTTM"))
				FieldValidator.checkMeterRead("Meter Read",billingDetails.getMtrRd(), 10, false);
			else
				FieldValidator.checkMeterRead("Meter Read",billingDetails.getMtrRd(), 10, true);
			// Average consumption and floor count are passed with the checkMandatory flag set to
			// true.
			FieldValidator.checkNumeric("Average Consumption",billingDetails.getAvgCon(), 10, true);
			FieldValidator.checkNumeric("No Of Floors",billingDetails.getNoOfFlr(), 3, true);
			if(!UtilityForAll.isEmptyString(billingDetails.getNoOfFlr())){
    			try{
    				// A floor count that fails to parse leaves maxNoOfFloors at 0 and passes the
    				// limit. "22" fails, and the error is raised as MandatoryFieldMissingException
    				// even though it is a range error.
    				maxNoOfFloors = Integer.parseInt(billingDetails.getNoOfFlr());
    			}catch(NumberFormatException e){
    				
    			}
    			if(maxNoOfFloors > 21)
    				throw new MandatoryFieldMissingException("No Of Floors should not be more than 21");
    		}
			
			// An image is required for every remark except NOWC. A non-null file of length 0 fails
			// at the first check, and a null file fails at the second.
			if(!billingDetails.getMtrRdRem().equals("NOWC")) {
				if(billingDetails.getFile()!=null){
					Logger.debug("getFile().length()>>>>>>>>>"+billingDetails.getFile().length());
					if( billingDetails.getFile().length() <= 0){
						throw new MandatoryFieldMissingException(MeterReadValidator.MSG_MANDATORY_METER_READ_IMAGE);
					}
				}
				if((billingDetails.getFile()==null ||(billingDetails.getFile()!=null && billingDetails.getFile().getAbsolutePath() == null))){
					throw new MandatoryFieldMissingException(MeterReadValidator.MSG_MANDATORY_METER_READ_IMAGE);
				}
			}
			
			//Validation for Route Sequence Id
			if(consumerDetails.getRtSeqNo().equals("0"))
				throw new MandatoryFieldMissingException("Please update route sequence first");					
		}

	}
	/**
	 *  This method validates for various combo cases between Consumer Status and Meter Read Remark
	 */
	private void validatePointNo0708(Activity activity, ConsumerDetails consumerDetails, BillingDetails billingDetails) throws BusinessValidationException {
		String consumerStatus = null;
		String mtrRd = null;
		String mtrRdRem = null;
		String prevMtrRdStat = null;
		String prevActualMtrRd = null;
		try {
			consumerStatus = billingDetails.getConsumerStatus();
			mtrRd = billingDetails.getMtrRd();
			mtrRdRem = billingDetails.getMtrRdRem();
			prevMtrRdStat = consumerDetails.getPrevMtrRdStat();
			prevActualMtrRd = consumerDetails.getPrevActualMtrRd();
			// The two cases are exclusive. The first applies when the remark repeats the previous
			// read status and is OK or PUMP; only the else-if can throw, so an unchanged OK or
			// PUMP remark never raises an error here.
			if(
					!UtilityForAll.isEmptyString(mtrRdRem)
					&&	mtrRdRem.equalsIgnoreCase(prevMtrRdStat)
					&&  (
							"OK".equalsIgnoreCase(mtrRdRem)
							||	"PUMP".equalsIgnoreCase(mtrRdRem)


					)
					){ 
				// A read that fails to parse throws NumberFormatException, which the catch at the
				// end of the method absorbs, so the method returns normally.
				if((!UtilityForAll.isEmptyString(prevActualMtrRd))
						&&   (!"NA".equalsIgnoreCase(prevActualMtrRd.trim()))
						&&   (!"".equalsIgnoreCase(prevActualMtrRd))
						&&   Double.parseDouble(mtrRd.trim()) < Double.parseDouble(prevActualMtrRd.trim())
						&&   (consumerStatus != null)

						) {

					if(Integer.toString(ConsumerStatusLookup.METER_INSTALLED.getStatusCode()).equalsIgnoreCase(consumerStatus.trim())){
					}


				}

			}else if( 
					! UtilityForAll.isEmptyString(mtrRdRem)
					&& 
					(
						"OK".equalsIgnoreCase(mtrRdRem.trim()) 
						|| "PUMP".equalsIgnoreCase(mtrRdRem.trim()) 
					)
					&& !UtilityForAll.isEmptyString(prevMtrRdStat) 
					&& !"NA".equalsIgnoreCase(prevMtrRdStat.trim())
					&& !UtilityForAll.isEmptyString(meterReadTypeLookUp.getAverageReadType().getReadTypeCode())
					&& meterReadTypeLookUp.getAverageReadType().getReadTypeCode()
					.indexOf(prevMtrRdStat.trim()) > -1
					&& ! UtilityForAll.isEmptyString( consumerStatus )
					&& !Integer.toString(ConsumerStatusLookup.REOPENING.getStatusCode())
					.equalsIgnoreCase(consumerStatus.trim())
					){
				// Reached for OK or PUMP when the previous read status is an average code, found
				// by indexOf, and the entered status is non-empty and not REOPENING. This
				// exception is not a NumberFormatException, so it passes through the catch to the
				// caller.
				throw new BusinessValidationException(
						"This seems to be a Meter Replacement case as Change in Remark Code from "
								+prevMtrRdStat 
								+" to "+ mtrRdRem +
								", So, Connection Status Should be equal to "+
								ConsumerStatusLookup.REOPENING.getStatusDescr() 
								);
			}

		} catch(NumberFormatException e) {

		}


	}

	/**
	 *   Point no. 04; currently performs no checks.
	 */
	private void validatePointNo04(ConsumerDetails consumerDetails, BillingDetails billingDetails) throws BusinessValidationException {

	}




}
