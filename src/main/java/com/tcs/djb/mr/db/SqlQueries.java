/*
 * Holds the SQL text for the app's local database and builds the filtered queries it runs.
 * Constants cover table creation, drops, fixed selects, and a backup/restore cycle that copies
 * tables to *_BKP tables and back. The static builder methods append clauses to a StringBuffer and
 * return the finished text. Search values from the model objects are passed through escape and
 * embedded in quoted literals, while the ? markers in other queries are left for the caller to
 * bind in order. Most builders catch any exception, log it and still return whatever text was
 * built by then.
 */
package com.tcs.djb.mr.db;

import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.model.NewConBookletDetails;
import com.tcs.djb.mr.model.SearchDetails;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

public class SqlQueries {

	public static final String CREATE_USER_DETAILS = " CREATE TABLE user_details"
			+ "(id TEXT,"
			+ "key TEXT,"
			+ "name TEXT,"
			+ "role TEXT,"
			+ "zroLoc TEXT,"
			+ "fp TEXT,"
			+ "status TEXT,"
			+ "contact_no TEXT,"
			+ "last_updt_on TEXT," + " primary key(id));";

	/**
	 * One row per consumer (kno) per bill round, enforced by the composite key; every join to
	 * consumer_details below matches on this same kno and bill_round pair. print_sync and
	 * image_sync stay null until set, and the sync selects further down pick rows where they are
	 * still null.
	 */
	public static final String CREATE_BILLING_DETAILS = " CREATE TABLE billing_detail"
			+ "(avg_con TEXT, "
			+ "bill_round TEXT, "
			+ "consumer_status INTEGER, "
			+ "kno TEXT, "
			+ "meter_read INTEGER, "
			+ "meter_read_date TEXT, "
			+ "meter_read_rem TEXT, "
			+ "no_of_floors INTEGER, "
			+ "rec_status TEXT, "
			+ "err_msg TEXT, "
			+ "user_id TEXT,"
			+ "billing_mode  TEXT, "
			+ "lat  TEXT, "
			+ "lon  TEXT,"
			+ "save_dttm TEXT, "
			+ "rt_seq INTEGER ,"
			+ "bill_id TEXT, "
			+ "print_count INTEGER, "
			+ "print_dttm TEXT, "
			+ "print_sync TEXT, "
			+ "print_sync_dttm TEXT, "
			+ "print_lat TEXT, "
			+ "print_lon TEXT, "
			+ "image_sync TEXT, "
			+ "image_sync_dttm TEXT ,"
			+ "meter_make TEXT, "
			+ "meter_number TEXT, "
			+ "sa_type_cd TEXT, "
			+ "img_ready_to_sync TEXT, "
			+ "img_read_type TEXT, "
			+ " primary key(kno,bill_round));";

	/**
	 * The first branch joins saved readings to their consumers and counts them per mr_key,
	 * rec_status and consumer_status. The second branch counts consumers with no billing_detail
	 * row at all and labels them 'UN-SERVED' with a blank status. UNION ALL keeps both sets, and
	 * the final ORDER BY sorts the combined rows by mr_key. Example: an mr_key with 5 consumers, 3
	 * of them saved with the same status pair, gives one row counting 3 and one UN-SERVED row
	 * counting 2.
	 */
	public static final String SELECT_BILLING_DETAILS_SUMMARY = "SELECT * FROM "
			+ "(" // SAVED

			+ "SELECT rec_status, a.consumer_status, mr_key "
			+ ", count(*) no_of_records "
			+ " FROM billing_detail a "
			+ ",consumer_details b"
			+ " WHERE a.bill_round = b.bill_round AND a.kno = b.kno "
			+ "GROUP BY mr_key, rec_status,a.consumer_status "
			+ ")"
			+

			" UNION ALL "
			+

			//UN- SERVED

			"SELECT 'UN-SERVED' as rec_status, ' ' as consumer_status,mr_key "
			+ ", count(*) no_of_records "
			+ " FROM consumer_details c"
			+ " WHERE NOT EXISTS "
			+ "(SELECT 1 FROM billing_detail d WHERE c.bill_round = d.bill_round AND c.kno = d.kno ) "
			+

			"GROUP BY mr_key, rec_status, consumer_status "
			+

			"ORDER BY mr_key;";

	/**
	 * Same two-branch count as the summary above, but without mr_key or consumer_status, so it
	 * gives a device-wide total per rec_status plus one UN-SERVED total, sorted by rec_status.
	 */
	public static final String SELECT_BILLING_STATUS_SUMMARY = "SELECT * FROM "
			+ "(" // SAVED

			+ "SELECT rec_status "
			+ ", count(*) no_of_records "
			+ " FROM billing_detail a ,consumer_details b"
			+ " WHERE a.bill_round = b.bill_round AND a.kno = b.kno "
			+ "GROUP BY rec_status "
			+ ")"
			+ " UNION ALL "
			+

			//UN- SERVED

			"SELECT 'UN-SERVED' as rec_status "
			+ ", count(*) no_of_records "
			+ " FROM consumer_details c"
			+ " WHERE NOT EXISTS "
			+ "(SELECT 1 FROM billing_detail d WHERE c.bill_round = d.bill_round AND c.kno = d.kno ) "
			+
			"GROUP BY rec_status "
			+

			"ORDER BY rec_status;";

	/**
	 * Has no primary key, so one kno and bill round can have several rows, one per request attempt
	 * numbered by req_no. The count, list and exclusion queries below all rely on this.
	 */
	public static final String CREATE_BILLING_REQ_DETAIL = " CREATE TABLE billing_req_detail"
			+ "(bill_round TEXT, "
			+ "kno TEXT, "
			+ "req_no INTEGER, "
			+ "signal_strength TEXT, "
			+ "req_init_time TEXT, "
			+ "res_recv_time TEXT, "
			+ "req_staus TEXT, " + "msg TEXT);";

	/**
	 * Keyed by kno alone, so each consumer has at most one plot area row; getPotAreaQuery reads it
	 * back by that key.
	 */
	public static final String CREATE_PLOT_DETAILS = " CREATE TABLE plot_details"
			+ "(plot_details_kno TEXT,"
			+ "plot_details_area TEXT,"
			+ " primary key(plot_details_kno));";

	/**
	 * kno and bill_round are NOT NULL and together form the key, matching billing_detail. Serial
	 * and route numbers are stored as TEXT, which is why searchConsumerQuery sorts them with
	 * CAST(... AS integer), so that "10" comes after "9" rather than before "2". billed_flag is
	 * 'N' unless an insert sets it.
	 */
	public static final String CREATE_CONSUMER_DETAILS = " CREATE TABLE consumer_details"
			+ "(sl_no INTEGER, "
			+ "area_no TEXT, "
			+ "bill_round TEXT NOT NULL, "
			+ "mr_key TEXT, "
			+ "mr_no TEXT, "
			+ "zone_no TEXT, "
			+ "category TEXT, "
			+ "consumer_address TEXT, "
			+ "consumer_status TEXT, "
			+ "consumer_type TEXT, "
			+ "average_consumption TEXT, "
			+ "meter_read TEXT, "
			+ "meter_make TEXT, "
			+ "sa_type TEXT, "
			+ "meter_read_date TEXT, "
			+ "meter_read_status TEXT, "
			+ "no_of_floors TEXT, "
			+ "kno TEXT NOT NULL, " + "last_bill_generation_date TEXT, " + "meter_number TEXT, " + "name TEXT,"
			+ "consumption_per_day TEXT, "
			+ "previous_actual_meter_read TEXT, "
			+ "previous_actual_meter_read_date TEXT, "
			+ "previous_actual_meter_read_status TEXT, "
			+ "previous_average_consumption TEXT, "
			+ "previous_meter_read TEXT, "
			+ "previous_meter_read_date TEXT, "
			+ "previous_meter_read_status TEXT, "
			+ "previous_no_of_floors TEXT, "
			+ "previous_lat TEXT, "
			+ "previous_lon TEXT, "
			+ "route_sequence_number TEXT, "
			+ "wc_no TEXT, "
			+ "billed_flag TEXT DEFAULT ('N'),"
			+ "isSelf TEXT,"
			+ "bill_id TEXT, "
			+ "mobile_no TEXT, "
			+ "email_id TEXT, " + "prof_upd_flag TEXT," + " primary key(kno,bill_round));";

	/**
	 * FILE_NO is the key, and a null FILE_USED_FLAG marks a file as still unused: both
	 * fetchNewConFileDetailsQuery and getDropDownZroLocationForNewConQuery filter on that null by
	 * default.
	 */
	public static final String CREATE_NEW_CON_FILE_DETAILS = " CREATE TABLE NEW_CON_FILE_DETAILS"
			+ "(FILE_NO INTEGER,"
			+ "FILE_ZRO TEXT,"
			+ "FILE_CREATED_ON TEXT,"
			+ "FILE_USED_FLAG TEXT,"
			+ "FILE_USED_ON TEXT,"
			+ " primary key(FILE_NO));";

	public static final String CREATE_DEVICE_DETAILS = "CREATE TABLE device_detail"
			+ "(device_id TEXT,"
			+ "status TEXT,"
			+ "model_no TEXT,"
			+ "imei_no TEXT,"
			+ "sim_no NUMBER,"
			+ "android_version TEXT,"
			+ "made_by TEXT, "
			+ "supplier TEXT, "
			+ "date_of_purchase TEXT, "
			+ "warranty_end_date TEXT, "
			+ "operation_receive_date TEXT, "
			+ "asset_description TEXT, "
			+ "asset_type TEXT, "
			+ "asset_record_type TEXT, "
			+ "last_update_on_date TEXT, "
			+ "last_updated_by TEXT, "
			+ "create_on_date TEXT, " + "created_by Text);";

	/**
	 * Every drop uses IF EXISTS, so a reset can run on a database where some of these tables were
	 * never created without failing part-way.
	 */
	public static final String DROP_BILLING_DETAILS = "DROP TABLE IF EXISTS billing_detail";
	public static final String DROP_DROPDOWN = "DROP TABLE IF EXISTS dropdown";
	public static final String DROP_CONSUMER_DETAILS = "DROP TABLE IF EXISTS consumer_details";
	public static final String DROP_NEW_CON_FILE_DETAILS = "DROP TABLE IF EXISTS NEW_CON_FILE_DETAILS";
	public static final String DROP_DEVICE_DETAILS = "DROP TABLE IF EXISTS device_detail";
	public static final String DROP_USER_DETAILS = "DROP TABLE IF EXISTS user_details";
	public static final String DROP_BILL_DETAILS = "DROP TABLE IF EXISTS bill_details";
	public static final String DROP_BILL_ROUND_DETAILS = "DROP TABLE IF EXISTS bill_round_details";
	public static final String DROP_BILLING_REQ_DETAIL = "DROP TABLE IF EXISTS billing_req_detail";

	/**
	 * Stores a bill as labelled lines, one row per seq. The key includes seq, so the same seq
	 * cannot appear twice for one bill, and searchBillDetailsQuery returns the lines highest seq
	 * first.
	 */
	public static final String CREATE_BILL_DETAILS = " CREATE TABLE bill_details"
			+ "(kno TEXT, "
			+ "bill_round TEXT, "
			+ "bill_id TEXT, "
			+ "seq INTEGER, "
			+ "label TEXT, "
			+ "value TEXT,"
			+ " primary key(kno,bill_round,bill_id,seq));";
	public static final String CREATE_BILL_ROUND_DETAILS = " CREATE TABLE bill_round_details"
			+ "(bill_round TEXT,"
			+ "start_date TEXT,"
			+ "end_date TEXT,"
			+ "status INTEGER);";

	// Mrd Table
	public static final String CREATE_MRD_DETAILS = " CREATE TABLE mrd_details"
			+ "(area_cd TEXT,"
			+ "area_desc TEXT,"
			+ "mr_cd TEXT,"
			+ "mrd_cd TEXT,"
			+ "no_act_dmnd TEXT,"
			+ "no_dmnd TEXT,"
			+ "subzone_cd TEXT,"
			+ "zro_cd TEXT,"
			+ "zro_loc TEXT,"
			+ " primary key(mrd_cd));";

	/**
	 * Collapses consumer rows into one row per combination of mr_key, zone, mr_no, area and bill
	 * round, with the number of consumers in each.
	 */
	public static final String SELECT_MRD_DETAILS = "SELECT mr_key ,zone_no ,mr_no ,area_no ,bill_round , count(*) no_of_records "
			+ " FROM consumer_details"
			+ " GROUP BY mr_key ,zone_no ,mr_no ,area_no ,bill_round ;";

	/**
	 * The single ? binds one value, so each execution matches exactly one mr_key; several keys
	 * need several executions or a query with more markers.
	 */
	public static final String SELECT_MRD_DETAILS_BY_MRKEYS = "SELECT mr_key ,zone_no ,mr_no ,area_no ,bill_round , count(*) no_of_records "
			+ " FROM consumer_details WHERE mr_key in(?)"
			+ " GROUP BY mr_key ,zone_no ,mr_no ,area_no ,bill_round ;";

	/**
	 * The key on mr_key and bill_round means only one current consumer (kno and sl_no) can be held
	 * per route and round; writing another requires replacing the row.
	 */
	public static final String CREATE_CURRENT_CONSUMER_DETAILS = "  CREATE TABLE current_consumer"
			+ "( mr_key TEXT NOT NULL, "
			+ "bill_round TEXT NOT NULL, "
			+ "kno TEXT NOT NULL, "
			+ "sl_no INTEGER, " + "last_access TEXT," + "primary key(mr_key,bill_round));";

	/**
	 * Bind mr_key first and bill_round second, in the order the markers appear.
	 */
	public static final String SELECT_CURRENT_CONSUMER_DETAILS = "SELECT * FROM current_consumer "
			+ "WHERE mr_key =? "
			+ "AND bill_round = ?";

	/**
	 * Has no key, so the same area can appear on many rows (one per sub-area or pin code); the
	 * selects below use distinct to collapse them.
	 */
	public static final String CREATE_LOCALITY = " CREATE TABLE locality"
			+ "(AREA_CODE TEXT,"
			+ "AREA_DESC TEXT,"
			+ "SUB_AREA_CODE TEXT,"
			+ "SUB_AREA_NAME TEXT,"
			+ "PIN_CODE TEXT" + ");";

	/**
	 * distinct returns each area once even though locality repeats it per sub-area, and any row
	 * whose description contains 'Please' is left out.
	 */
	public static final String SELECT_AREA_DETAILS = " SELECT distinct AREA_CODE,AREA_DESC from locality where AREA_DESC not like '%Please%' order by AREA_DESC";

	/**
	 * Same as the area list, but restricted to the single AREA_CODE bound to ?.
	 */
	public static final String SELECT_SUB_AREA_DETAILS = " SELECT distinct SUB_AREA_CODE,SUB_AREA_NAME from locality where SUB_AREA_NAME not like '%Please%' and AREA_CODE=? order by SUB_AREA_NAME";

	/**
	 * config_param is the key, so each parameter holds one value; AppConfig lookups in the
	 * builders below read values by such names.
	 */
	public static final String CREATE_CONFIG_DETAILS = " CREATE TABLE config_details"
			+ "(config_param TEXT,"
			+ "config_value TEXT, "
			+ "primary key(config_param)" + ");";

	/**
	 * Each consumer group becomes one mrd_details row, with area_no written into both area_cd and
	 * area_desc and no_dmnd set to the consumer count. Because mrd_cd is the key, the insert
	 * succeeds only if each mr_key maps to a single zone_no, mr_no and area_no group.
	 */
	public static final String INSERT_MRD_DETAILS = "insert into mrd_details (mrd_cd,zro_cd,mr_cd,area_cd,area_desc,no_dmnd) select mr_key,zone_no,mr_no,area_no,area_no,count(kno)no_dmnd from consumer_details "
			+ "group by mr_key,zone_no,mr_no,area_no "
			+ "order by mr_key,zone_no,mr_no,area_no;";

	public static final String INSERT_QUERY_BILLING_DETAILS = "insert into bill_round_details values('2015-06','02/04/2015','02/10/2015',10);";

	/**
	 * One row per distinct mr_key with its mr_no, zone and area, for the route selector.
	 */
	public static final String SELECT_MRKEY_DROPDOWN_DETAILS = "select distinct mr_key,mr_no, zone_no, area_no from consumer_details;";

	/**
	 * dropdown_cd is bound to ?, so each call returns one list, omitting any value containing
	 * 'Please'.
	 */
	public static final String SELECT_DROPDOWN_DETAILS = " SELECT distinct dropdown_cd,dropdown_key,dropdown_value from dropdown where dropdown_value not like '%Please%' and dropdown_cd=? ;";

	/**
	 * A dropdown entry is unique per list code and key together, so the same key may reappear in
	 * different lists.
	 */
	public static final String CREATE_DROPDOWN = " CREATE TABLE dropdown"
			+ "(dropdown_cd TEXT,"
			+ "dropdown_key TEXT,"
			+ "dropdown_value TEXT, "
			+ "primary key(dropdown_cd,dropdown_key)" + ");";

	public static final String DROP_LOCALITY = "DROP TABLE IF EXISTS locality";

	public static final String DROP_CONFIG_DETAILS = "DROP TABLE IF EXISTS config_details";

	public static final String SELECT_CONFIG_DETAILS = "SELECT config_param, config_value from config_details;";

	public static final String SELECT_MRD_DETAILS_LIST = "select * from mrd_details";

	public static final String DROP_MRD_DETAILS = "DROP TABLE IF EXISTS mrd_details";

	/**
	 * No distinct is applied, so the same bill round comes back once for every consumer row that
	 * carries it.
	 */
	public static final String SELECT_OPEN_BILL_ROUND_DETAILS = " SELECT bill_round from consumer_details;";

	/**
	 * Has no key; a row inserted without values gets 0 bills and is_enabled 'Y' from the defaults.
	 */
	public static final String CREATE_AUTO_BILLING_DETAILS = "  CREATE TABLE auto_billing_detail"
			+ "( no_of_bills INTEGER DEFAULT 0,"
			+ "occurrence TEXT,"
			+ "is_enabled TEXT DEFAULT 'Y',"
			+ "order_by TEXT,"
			+ "frequency INTEGER,"
			+ "no_of_attempts INTEGER);";

	public static final String SELECT_AUTO_BILLING_DETAILS = "SELECT * FROM auto_billing_detail;";

	public static final String DROP_AUTO_BILLING_DETAILS = "DROP TABLE IF EXISTS auto_billing_detail";

	/**
	 * Lists each record status present in billing_detail once, for the status filter.
	 */
	public static final String SELECT_STATUS_DROPDOWN_DETAILS = "select DISTINCT rec_status from billing_detail;";

	public static final String DROP_CURRENT_CONSUMER_DETAILS = "DROP TABLE IF EXISTS current_consumer";

	public static final String CREATE_BLUETOOTH_DEVICE_DETAILS = " CREATE TABLE peripheral_device_details"
			+ "(device_addr TEXT,"
			+ "device_class TEXT,"
			+ "device_name TEXT,"
			+ "device_type TEXT,"
			+ "device_uuids TEXT"
			+ ");";

	public static final String DROP_BLUETOOTH_DEVICE_DETAILS = "DROP TABLE IF EXISTS peripheral_device_details";

	/**
	 * Creating the Backup of Tables
	 */

	public static final String CREATE_CONFIG_DETAILS_BKP = " CREATE TABLE config_details_BKP AS SELECT * FROM config_details;";

	/**
	 * CREATE TABLE ... AS SELECT copies columns and rows but not the primary key or defaults, and
	 * it fails if the _BKP table already exists, so any old backup must be dropped before these
	 * run.
	 */
	public static final String CREATE_BILL_DETAILS_BKP = " CREATE TABLE bill_details_BKP AS SELECT * FROM bill_details;";

	public static final String CREATE_BILLING_DETAILS_BKP = " CREATE TABLE billing_detail_BKP AS SELECT * FROM billing_detail;";

	public static final String CREATE_CURRENT_CONSUMER_DETAILS_BKP = "  CREATE TABLE current_consumer_BKP AS SELECT * FROM current_consumer;";

	public static final String CREATE_BILLING_REQ_DETAIL_BKP = " CREATE TABLE billing_req_detail_BKP AS SELECT * FROM billing_req_detail;";

	/**
	 * Recreating the tables from the Backup tables
	 */

	public static final String CREATE_BILLING_DETAILS_FROM_BKP = " CREATE TABLE billing_detail AS SELECT * FROM billing_detail_BKP;";

	/**
	 * Each original table must be dropped before its restore runs, since CREATE TABLE fails on an
	 * existing name. The restored table has no primary key, so duplicate key rows are not rejected
	 * afterwards until the table is created again from its full definition.
	 */
	public static final String CREATE_BILL_DETAILS_FROM_BKP = " CREATE TABLE bill_details AS SELECT * FROM bill_details_BKP;";

	public static final String CREATE_CONFIG_DETAILS_FROM_BKP = " CREATE TABLE config_details AS SELECT * FROM config_details_BKP;";

	public static final String CREATE_CURRENT_CONSUMER_DETAILS_FROM_BKP = "  CREATE TABLE current_consumer AS SELECT * FROM current_consumer_BKP;";

	public static final String CREATE_BILLING_REQ_FROM_BKP = " CREATE TABLE billing_req_detail AS SELECT * FROM billing_req_detail_BKP;";

	/**
	 * These are the Backup TABLE Deleting Query
	 */
	public static final String DROP_BILLING_DETAILS_BKP = "DROP TABLE IF EXISTS billing_detail_BKP";

	/**
	 * These remove the backup copies; run them only after the restore from the backups has been
	 * done.
	 */
	public static final String DROP_BILL_DETAILS_BKP = "DROP TABLE IF EXISTS bill_details_BKP";

	public static final String DROP_CONFIG_DETAILS_BKP = "DROP TABLE IF EXISTS config_details_BKP";

	public static final String DROP_CURRENT_CONSUMER_DETAILS_BKP = "DROP TABLE IF EXISTS current_consumer_BKP";

	public static final String DROP_BILLING_REQ_DETAIL_BKP = "DROP TABLE IF EXISTS billing_req_detail_BKP";

	//--------------------SqlQuery--------------------//

	public static final String SELECT_CONFIG_DETAILS_BY_PARAM = "SELECT config_param, config_value from config_details WHERE config_param = ?;";

	static int index;

	/**
	 * Doubles single quotes so a value can be placed inside a quoted SQL literal.
	 * A null value is returned unchanged.
	 */
	private static String escape(String value) {
		// Example: O'Brien becomes O''Brien, so the literal 'O''Brien' reads back as O'Brien.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * With no search object it returns only unused files. With one, a non-empty used flag selects
	 * files having that flag, and an empty one falls back to unused files. File number and zone
	 * are added only when set, the number only if above zero. Example: flag Y, file 12, zone Z1
	 * gives WHERE 1=1 and FILE_USED_FLAG='Y' and FILE_NO='12' and FILE_ZRO='Z1' ORDER BY
	 * FILE_NO,FILE_USED_FLAG.
	 */
	public static String fetchNewConFileDetailsQuery(NewConBookletDetails searchDetails) {
		StringBuffer querySb = new StringBuffer();
		try {
			querySb.append("SELECT");
			querySb.append(" *");
			querySb.append(" FROM NEW_CON_FILE_DETAILS");
			// 1=1 lets every optional filter start with " and" whether or not an earlier filter
			// was added.
			querySb.append(" WHERE 1=1");
			if (searchDetails == null) {
				querySb.append(" and FILE_USED_FLAG is null");
			} else {
				if (!UtilityForAll.isEmptyString(searchDetails.getUsedFlag())) {
					querySb.append(" and FILE_USED_FLAG='" + escape(searchDetails.getUsedFlag()) + "'");
				} else {
					querySb.append(" and FILE_USED_FLAG is null");
				}

				if (searchDetails.getFileNo() != null && searchDetails.getFileNo() > 0L) {
					querySb.append(" and FILE_NO='" + searchDetails.getFileNo() + "'");
				}

				if (!UtilityForAll.isEmptyString(searchDetails.getZroCd())) {
					querySb.append(" and FILE_ZRO='" + escape(searchDetails.getZroCd()) + "'");
				}
			}
			querySb.append(" ORDER BY FILE_NO,FILE_USED_FLAG ;");
			Logger.debug("Query>>" + querySb.toString() + ">>" + searchDetails);
		} catch (Exception e) {
			Logger.err(e);
		}
		return querySb.toString();
	}

	/**
	 * Picks rows printed at least once whose print status has not been synced yet, optionally
	 * narrowed to one kno and bill round. The row cap comes from the PRINT_STATUS_SYNC_MAX_COUNT
	 * setting, or 1000 when it is absent. The setting is concatenated as text, so it must hold a
	 * plain number for the LIMIT to parse.
	 */
	public static String getBillingDetailsListForPrintStatusUpdateQuery(String kno, String billRound) {
		StringBuffer querySb = new StringBuffer();
		try {
			querySb.append("select kno,bill_round,bill_id,print_count,print_sync from billing_detail");
			querySb.append(" where 1=1");
			querySb.append(" and print_sync is null");
			querySb.append(" and print_count > 0 ");

			if (!UtilityForAll.isEmptyString(kno)) {
				querySb.append(" and kno='" + escape(kno) + "'");
			}

			if (!UtilityForAll.isEmptyString(billRound)) {
				querySb.append(" and bill_round='" + escape(billRound) + "'");
			}

			querySb.append(" LIMIT "
					+ ((AppConfig.getConfig("PRINT_STATUS_SYNC_MAX_COUNT") != null) ? AppConfig
							.getConfig("PRINT_STATUS_SYNC_MAX_COUNT") : 1000));

			querySb.append(";");
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("querySb>>>>>>" + querySb);
		return querySb.toString();

	}

	/**
	 * Bind kno first and bill_round second.
	 */
	public static String getBillingDetailsQuery() {
		StringBuffer querySb = new StringBuffer();
		try {
			querySb.append("Select * from billing_detail");
			querySb.append(" where kno=?");
			querySb.append(" and bill_round=?");
			querySb.append(" ;");
		} catch (Exception e) {
			Logger.err(e);
		}
		return querySb.toString();
	}

	/**
	 * The single marker binds the consumer kno.
	 */
	public static String getPotAreaQuery() {
		StringBuffer querySb = new StringBuffer();
		try {
			querySb.append("Select * from plot_details");
			querySb.append(" where plot_details_kno=?");
			querySb.append(" ;");
		} catch (Exception e) {
			Logger.err(e);
		}
		return querySb.toString();
	}

	/**
	 * Both values are always added. A null argument turns into the text null inside the quotes, so
	 * it matches only a row stored with that literal text.
	 */
	public static String getBillingReqCountQuery(String kno, String billRound) {
		StringBuffer querySb = new StringBuffer();
		querySb.append("Select count(*) from billing_req_detail");
		querySb.append(" where kno='" + escape(kno) + "'");
		querySb.append(" and bill_round='" + escape(billRound) + "'");

		querySb.append(";");
		Logger.debug("querySb>>>>>>" + querySb);
		return querySb.toString();
	}

	/**
	 * Returns every attempt for one kno and bill round, oldest req_no first; bind kno then
	 * bill_round.
	 */
	public static String getBillingReqDetailsQuery() {
		StringBuffer querySb = new StringBuffer();
		try {
			querySb.append("select * from billing_req_detail where kno=?");
			querySb.append(" and bill_round=? ");
			querySb.append(" order by req_no asc;");
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("querySb>>>>>>" + querySb);
		return querySb.toString();
	}

	/**
	 * Counts saved readings for one consumer status, with rec_status bound to ?. In
	 * SAVED_BUT_NOT_BILLED_YET mode, any kno with an attempt numbered above 1 and below the
	 * GROUP_BILLING_NO_OF_ATTEMPT setting (3 when unset) is excluded. Example: with the default,
	 * only kno values with a req_no 2 row drop out; with a setting of 5, attempts 2 to 4 exclude
	 * them. The exclusion matches on kno alone, so attempts from any bill round count.
	 */
	public static String getCountOfBillingDetailsQuery(String consumerStatus, String mode) {
		StringBuffer querySb = new StringBuffer();
		try {
			querySb.append("SELECT count(*) no_of_records FROM billing_detail a, consumer_details b");
			querySb.append(" WHERE a.bill_round = b.bill_round AND a.kno = b.kno ");
			querySb.append(" AND a.consumer_status='" + escape(consumerStatus) + "'");
			querySb.append(" AND a.rec_status=?");

			if ("SAVED_BUT_NOT_BILLED_YET".equals(mode)) {
				querySb.append(" and a.kno not in (Select kno from billing_req_detail where req_no > 1 AND req_no < "
						+ (UtilityForAll.isEmptyString(AppConfig
								.getConfig("GROUP_BILLING_NO_OF_ATTEMPT")) ? 3 : AppConfig
								.getConfig("GROUP_BILLING_NO_OF_ATTEMPT")) + " )");
			}

		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("querySb>>>>>>" + querySb);
		return querySb.toString();
	}

	/**
	 * Without a pin code this lists every area. With one, it lists only the areas that carry that
	 * PIN_CODE in locality.
	 */
	public static String getDropDownLocalityQuery(String pincode) {
		StringBuffer querySb = new StringBuffer();
		querySb.append(" SELECT distinct AREA_CODE,AREA_DESC from locality");
		querySb.append(" where AREA_DESC not like '%Please%'");
		if (!UtilityForAll.isEmptyString(pincode)) {
			querySb.append(" and PIN_CODE='" + escape(pincode) + "'");
		}
		querySb.append(" order by AREA_DESC;");
		return querySb.toString();
	}

	/**
	 * Lists only the zones that still have at least one unused new-connection file, matching the
	 * dropdown key to FILE_ZRO. distinct gives one row per zone even when it has many files. Here
	 * the 'Please' filter drops only values starting with that word.
	 */
	public static String getDropDownZroLocationForNewConQuery() {
		StringBuffer querySb = new StringBuffer();
		try {
			querySb.append(" SELECT distinct a.dropdown_key,a.dropdown_value FROM dropdown a, NEW_CON_FILE_DETAILS b");
			querySb.append(" WHERE a.dropdown_key= b.FILE_ZRO");
			querySb.append(" AND a.dropdown_value not like 'Please%' ");
			querySb.append(" AND b.FILE_USED_FLAG is null ");
			querySb.append(" ORDER BY dropdown_value;");
			Logger.debug("Query>>" + querySb.toString());
		} catch (Exception e) {
			Logger.err(e);
		}
		return querySb.toString();
	}

	public static boolean hasToInsert = false;

	/**
	 * Selects readings whose image is marked ready with 'Y' and has not been synced yet;
	 * img_read_type comes back with each key pair.
	 */
	public static String getImageListForSyncQuery() {
		StringBuffer querySb = new StringBuffer();
		try {
			querySb.append("select kno,bill_round,img_read_type from billing_detail");
			querySb.append(" where image_sync is null");
			querySb.append(" and img_ready_to_sync = 'Y'");
			querySb.append(";");
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("querySb>>>>>>" + querySb);
		return querySb.toString();
	}

	/**
	 * Returns the key pair of every billing row, with no sync or readiness filter.
	 */
	public static String getAllImageListForSyncQuery() {
		StringBuffer querySb = new StringBuffer();
		try {
			querySb.append("select kno,bill_round from billing_detail");
			querySb.append(";");
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("querySb>>>>>>" + querySb);
		return querySb.toString();
	}

	/**
	 * Each pin code appears once, in ascending order.
	 */
	public static String getPinCodesQuery() {
		StringBuffer querySb = new StringBuffer();
		try {
			querySb.append("SELECT distinct PIN_CODE FROM locality a ");

			querySb.append(" ORDER BY PIN_CODE ;");
		} catch (Exception e) {
			Logger.err(e);
		}
		return querySb.toString();
	}

	/**
	 * Both filters are optional; with neither set, every stored bill line is returned. Lines come
	 * back highest seq first.
	 */
	public static String searchBillDetailsQuery(String kno, String billRound) {
		StringBuffer querySb = new StringBuffer();
		try {
			Logger.debug("Selecting>>bill_details");
			querySb.append("SELECT * FROM bill_details a ");

			querySb.append(" WHERE 1=1");

			if (!UtilityForAll.isEmptyString(kno)) {
				querySb.append(" and a.kno='" + escape(kno) + "'");
			}
			if (!UtilityForAll.isEmptyString(billRound)) {
				querySb.append(" and a.bill_round='" + escape(billRound) + "'");
			}
			querySb.append(" ORDER BY seq DESC ;");
			Logger.debug("Query>>" + querySb.toString());
		} catch (Exception e) {
			Logger.err(e);
		}
		return querySb.toString();
	}

	/**
	 * An order-by text containing mr_key switches on three linked pieces: the c.mr_key column, the
	 * consumer_details table and the kno and bill_round join. All three must change together, or
	 * the query either lacks the column or pairs every billing row with every consumer. Only rows
	 * with img_ready_to_sync 'N' are returned. A non-empty mode drops any kno with an attempt
	 * above the retry count; for example, retry count 2 excludes a kno that has a req_no 3 row.
	 * The order-by text is appended as given, and a null search object leaves only the SELECT
	 * prefix.
	 */
	public static String searchBillingDetailsQuery(SearchDetails searchDetails) {
		StringBuffer querySb = new StringBuffer();
		try {
			Logger.debug("searchDetails>>" + searchDetails);
			querySb.append("SELECT b.* ");

			if (!UtilityForAll.isEmptyString(searchDetails.getOrderBy())
					&& searchDetails.getOrderBy().contains("mr_key")) {
				querySb.append(",c.mr_key ");
			}

			querySb.append(" from billing_detail b ");

			if (!UtilityForAll.isEmptyString(searchDetails.getOrderBy())
					&& searchDetails.getOrderBy().contains("mr_key")) {
				querySb.append(", consumer_details c ");
			}

			querySb.append(" where 1=1 ");
			querySb.append(" and b.img_ready_to_sync= 'N'");
			if (!UtilityForAll.isEmptyString(searchDetails.getOrderBy())
					&& searchDetails.getOrderBy().contains("mr_key")) {
				querySb.append(" and b.kno=c.kno ");
				querySb.append(" and b.bill_round=c.bill_round ");
			}
			if (!UtilityForAll.isEmptyString(searchDetails.getRecStatus())) {
				querySb.append(" and b.rec_status= '" + escape(searchDetails.getRecStatus()) + "'");
			}
			if (!UtilityForAll.isEmptyString(searchDetails.getStatus())) {
				querySb.append(" and b.consumer_status ='" + escape(searchDetails.getStatus()) + "'");
			}
			if (!UtilityForAll.isEmptyString(searchDetails.getMode())) {
				querySb.append(" and b.kno not in (Select kno from billing_req_detail where req_no > "
						+ searchDetails.getRetryCount() + ")");
			}
			if (!UtilityForAll.isEmptyString(searchDetails.getOrderBy())) {
				querySb.append(" ORDER BY " + searchDetails.getOrderBy() + " ");
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		return querySb.toString();
	}

	/**
	 * Builds the same query as searchBillingDetailsQuery but without the img_ready_to_sync filter,
	 * so readings are listed whatever their image state. The same three mr_key pieces must stay in
	 * step.
	 */
	public static String searchGroupPrintQuery(SearchDetails searchDetails) {
		StringBuffer querySb = new StringBuffer();
		try {
			Logger.debug("searchDetails>>" + searchDetails);
			querySb.append("SELECT b.* ");

			if (!UtilityForAll.isEmptyString(searchDetails.getOrderBy())
					&& searchDetails.getOrderBy().contains("mr_key")) {
				querySb.append(",c.mr_key ");
			}

			querySb.append(" from billing_detail b ");

			if (!UtilityForAll.isEmptyString(searchDetails.getOrderBy())
					&& searchDetails.getOrderBy().contains("mr_key")) {
				querySb.append(", consumer_details c ");
			}

			querySb.append(" where 1=1 ");

			if (!UtilityForAll.isEmptyString(searchDetails.getOrderBy())
					&& searchDetails.getOrderBy().contains("mr_key")) {
				querySb.append(" and b.kno=c.kno ");
				querySb.append(" and b.bill_round=c.bill_round ");
			}
			if (!UtilityForAll.isEmptyString(searchDetails.getRecStatus())) {
				querySb.append(" and b.rec_status= '" + escape(searchDetails.getRecStatus()) + "'");
			}
			if (!UtilityForAll.isEmptyString(searchDetails.getStatus())) {
				querySb.append(" and b.consumer_status ='" + escape(searchDetails.getStatus()) + "'");
			}
			if (!UtilityForAll.isEmptyString(searchDetails.getMode())) {
				querySb.append(" and b.kno not in (Select kno from billing_req_detail where req_no > "
						+ searchDetails.getRetryCount() + ")");
			}
			if (!UtilityForAll.isEmptyString(searchDetails.getOrderBy())) {
				querySb.append(" ORDER BY " + searchDetails.getOrderBy() + " ");
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		return querySb.toString();
	}

	/**
	 * The left outer join keeps consumers that have no billing row yet, with their b columns null.
	 * A rec_status of NEW therefore selects unsaved consumers through b.rec_status is null. "From
	 * Last Served Record" adds no status filter and forces serial-number order. kno and meter
	 * number match by prefix, while name and address match anywhere. Example: round R, key M,
	 * status NEW, no order, limit 50 gives WHERE a.bill_round='R' and a.mr_key='M' and
	 * b.rec_status is null ORDER BY CAST (sl_no AS integer) LIMIT 50. A null search object returns
	 * an empty string.
	 */
	public static String searchConsumerQuery(SearchDetails searchDetails) {
		StringBuffer querySb = new StringBuffer();
		try {
			Logger.debug("searchDetails>>" + searchDetails);
			if (searchDetails != null) {
				querySb.append("SELECT a.*," +
						"b.kno bill_kno,"
						+ "b.bill_round bill_BillRound,"
						+ "b.rec_status, "
						+ "b.meter_read_rem , "
						+ "b.meter_read , "
						+ "b.meter_read_date , "
						+ "a.previous_meter_read_status "
						+ " FROM consumer_details a LEFT OUTER JOIN billing_detail b ON "
						+ "a.kno=b.kno and a.bill_round=b.bill_round  ");
				// The bill round filter is always added, so a null round becomes the text null and
				// matches no ordinary row.
				querySb.append(" WHERE a.bill_round='" + escape(searchDetails.getBillRnd()) + "'");
				if (!UtilityForAll.isEmptyString(searchDetails.getMrKey())) {
					querySb.append(" and a.mr_key='" + escape(searchDetails.getMrKey()) + "'");
				}

				if (!UtilityForAll.isEmptyString(searchDetails.getAddress())) {
					querySb.append(" and lower(a.consumer_address) like '%" + escape(searchDetails.getAddress()) + "%'");
				}

				if (!UtilityForAll.isEmptyString(searchDetails.getKno())) {
					querySb.append(" and a.kno like '" + escape(searchDetails.getKno()) + "%'");
				}

				if (!UtilityForAll.isEmptyString(searchDetails.getMtrNum())) {
					querySb.append(" and a.meter_number like '" + escape(searchDetails.getMtrNum()) + "%'");
				}

				if (!UtilityForAll.isEmptyString(searchDetails.getName())) {
					querySb.append(" and lower(a.name) like '%" + escape(searchDetails.getName().toLowerCase()) + "%'");
				}

				if (!UtilityForAll.isEmptyString(searchDetails.getRecStatus())
						&& !"NEW".equals(searchDetails.getRecStatus())
						&& !"From Last Served Record"
								.equals(searchDetails.getRecStatus())) {
					Logger.debug(">>>>>>>>>>1");
					querySb.append(" and b.rec_status= '" + escape(searchDetails.getRecStatus()) + "'");
				} else if ("NEW".equals(searchDetails.getRecStatus())) {
					querySb.append(" and b.rec_status is null ");
				}
				if (!UtilityForAll.isEmptyString(searchDetails.getStatus())) {
					Logger.debug(searchDetails.getStatus());
					querySb.append(" and a.consumer_status ='" + escape(searchDetails.getStatus()) + "'");
				}

				if (!UtilityForAll.isEmptyString(searchDetails.getSlNo())) {
					querySb.append(" and a.sl_no = '" + escape(searchDetails.getSlNo()) + "' ");
				}

				if (!UtilityForAll.isEmptyString(searchDetails.getOrderBy())
						&& !"From Last Served Record".equals(searchDetails.getRecStatus())) {
					// route_sequence_number is stored as TEXT, so it is cast for numeric order;
					// any other order-by text is appended as given.
					if ("route_sequence_number".equals(searchDetails.getOrderBy())) {
						querySb.append(" ORDER BY CAST (" + searchDetails.getOrderBy() + " AS integer)");
					} else {
						querySb.append(" ORDER BY " + searchDetails.getOrderBy());
					}
				} else {
					querySb.append(" ORDER BY CAST (sl_no AS integer)");
				}

				querySb.append(" LIMIT " + searchDetails.getMaxLimitForRows() + "; ");
			}
			Logger.debug(">>>>>>" + querySb.toString());
		} catch (Exception e) {
			Logger.err(e);
		}
		return querySb.toString();
	}

	/**
	 * The kno filter is optional; with an empty kno, name, mobile and email are returned for every
	 * consumer row.
	 */
	public static String getEditProfileDetailsQuery(String kno) {
		StringBuffer querySb = new StringBuffer();
		try {
			Logger.debug("Selecting>>bill_details");
			querySb.append("SELECT a.kno,a.name,a.mobile_no,a.email_id FROM consumer_details a ");

			querySb.append(" WHERE 1=1");

			if (!UtilityForAll.isEmptyString(kno)) {
				querySb.append(" and a.kno='" + escape(kno) + "'");
			}
			Logger.debug("Query>>" + querySb.toString());
		} catch (Exception e) {
			Logger.err(e);
		}
		return querySb.toString();
	}

	/**
	 * Returns the route sequence of every consumer whose route sequence number is not 0.
	 */
	public static String getRouteSeqQuery() {
		StringBuffer querySb = new StringBuffer();
		try {
			querySb.append("SELECT a.route_sequence_number FROM consumer_details a ");
			querySb.append(" WHERE route_sequence_number<>0");
			Logger.debug("Query>>" + querySb);
		} catch (Exception e) {
			Logger.err(e);
		}
		return querySb.toString();
	}

}
