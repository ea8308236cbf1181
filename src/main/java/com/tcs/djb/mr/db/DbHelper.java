/*
 * Creates and rebuilds the SQLite schema of the local database file mr.db through one shared
 * SQLiteOpenHelper. getInstance hands out a single helper per process. Android calls onCreate when
 * the database is first opened with no stored version, and calls onUpgrade when the stored version
 * is below 2. onCreate runs one CREATE TABLE per table inside a single try, so the first failing
 * statement stops all later ones and the error is only logged. resetDb drops each of the same
 * sixteen tables and calls onCreate again to rebuild them empty.
 */
package com.tcs.djb.mr.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tcs.djb.mr.util.Logger;

public class DbHelper extends SQLiteOpenHelper {
	/**
	 * Set lazily by getInstance and never cleared, so the helper and its application context live
	 * for the rest of the process.
	 */
	private static DbHelper dbInstance = null;

	private DbHelper(Context context) {
		// Version 2 is what makes onUpgrade run on databases stored at a lower version. The null
		// CursorFactory means the default cursors are used.
		super(context, "mr.db", null, 2);
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two helpers
	 * on the same file. Once the instance exists, the context passed on later calls is ignored.
	 */
	public static synchronized DbHelper getInstance(Context context) {
		if (null == dbInstance) {
			// Make sure that the application context only is used. This is
			// needed because a static DbHelper might otherwise keep a
			// reference to an activity of UI context, instead of the
			// application context.
			dbInstance = new DbHelper(context.getApplicationContext());
		}
		return dbInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		try {
			// This table has no primary key, so nothing stops the same bill_round from being
			// inserted twice.
			sqLiteDatabase
					.execSQL(" CREATE TABLE bill_round_details(bill_round TEXT,start_date TEXT,end_date TEXT,status INTEGER);");
			Logger.debug("BILL_ROUND_DETAILS Tables Created");

			// The logged text is a separate copy of the DDL run below; editing one does not change
			// the other.
			Logger.debug("CREATE_MRD_DETAILS" + ">>>>"
					+ " CREATE TABLE mrd_details(area_cd TEXT,area_desc TEXT,mr_cd TEXT,mrd_cd TEXT,no_act_dmnd TEXT,no_dmnd TEXT,subzone_cd TEXT,zro_cd TEXT,zro_loc TEXT, primary key(mrd_cd));");
			sqLiteDatabase.execSQL(" CREATE TABLE mrd_details(area_cd TEXT,area_desc TEXT,mr_cd TEXT,mrd_cd TEXT,no_act_dmnd TEXT,no_dmnd TEXT,subzone_cd TEXT,zro_cd TEXT,zro_loc TEXT, primary key(mrd_cd));");
			Logger.debug("MRD_DETAILS Tables Created");

			Logger.debug("CREATE_CONSUMER_DETAILS" + ">>>>"
					+ " CREATE TABLE consumer_details(sl_no INTEGER, area_no TEXT, bill_round TEXT NOT NULL, mr_key TEXT, mr_no TEXT, zone_no TEXT, category TEXT, consumer_address TEXT, consumer_status TEXT, consumer_type TEXT, average_consumption TEXT, meter_read TEXT, meter_make TEXT, sa_type TEXT, meter_read_date TEXT, meter_read_status TEXT, no_of_floors TEXT, kno TEXT NOT NULL, last_bill_generation_date TEXT, meter_number TEXT, name TEXT,consumption_per_day TEXT, previous_actual_meter_read TEXT, previous_actual_meter_read_date TEXT, previous_actual_meter_read_status TEXT, previous_average_consumption TEXT, previous_meter_read TEXT, previous_meter_read_date TEXT, previous_meter_read_status TEXT, previous_no_of_floors TEXT, previous_lat TEXT, previous_lon TEXT, route_sequence_number TEXT, wc_no TEXT, billed_flag TEXT DEFAULT ('N'),isSelf TEXT,bill_id TEXT, mobile_no TEXT, email_id TEXT, prof_upd_flag TEXT, primary key(kno,bill_round));");
			// Keyed on (kno, bill_round), so each consumer has at most one row per bill round.
			// billed_flag becomes 'N' when an insert leaves it out.
			sqLiteDatabase.execSQL(" CREATE TABLE consumer_details(sl_no INTEGER, area_no TEXT, bill_round TEXT NOT NULL, mr_key TEXT, mr_no TEXT, zone_no TEXT, category TEXT, consumer_address TEXT, consumer_status TEXT, consumer_type TEXT, average_consumption TEXT, meter_read TEXT, meter_make TEXT, sa_type TEXT, meter_read_date TEXT, meter_read_status TEXT, no_of_floors TEXT, kno TEXT NOT NULL, last_bill_generation_date TEXT, meter_number TEXT, name TEXT,consumption_per_day TEXT, previous_actual_meter_read TEXT, previous_actual_meter_read_date TEXT, previous_actual_meter_read_status TEXT, previous_average_consumption TEXT, previous_meter_read TEXT, previous_meter_read_date TEXT, previous_meter_read_status TEXT, previous_no_of_floors TEXT, previous_lat TEXT, previous_lon TEXT, route_sequence_number TEXT, wc_no TEXT, billed_flag TEXT DEFAULT ('N'),isSelf TEXT,bill_id TEXT, mobile_no TEXT, email_id TEXT, prof_upd_flag TEXT, primary key(kno,bill_round));");
			Logger.debug("CONSUMER_DETAILS Tables Created");

			Logger.debug("CREATE_CURRENT_CONSUMER_DETAILS" + ">>>>"
					+ "  CREATE TABLE current_consumer( mr_key TEXT NOT NULL, bill_round TEXT NOT NULL, kno TEXT NOT NULL, sl_no INTEGER, last_access TEXT,primary key(mr_key,bill_round));");
			// Only one row is allowed per (mr_key, bill_round) pair, holding a kno, sl_no and
			// last_access. A second insert for the same pair fails on the key.
			sqLiteDatabase
					.execSQL("  CREATE TABLE current_consumer( mr_key TEXT NOT NULL, bill_round TEXT NOT NULL, kno TEXT NOT NULL, sl_no INTEGER, last_access TEXT,primary key(mr_key,bill_round));");
			Logger.debug("CURRENT_CONSUMER_DETAILS Tables Created");

			Logger.debug("CREATE_USER_DETAILS" + ">>>>"
					+ " CREATE TABLE user_details(id TEXT,key TEXT,name TEXT,role TEXT,zroLoc TEXT,fp TEXT,status TEXT,contact_no TEXT,last_updt_on TEXT, primary key(id));");
			sqLiteDatabase.execSQL(" CREATE TABLE user_details(id TEXT,key TEXT,name TEXT,role TEXT,zroLoc TEXT,fp TEXT,status TEXT,contact_no TEXT,last_updt_on TEXT, primary key(id));");

			sqLiteDatabase
					.execSQL("  CREATE TABLE auto_billing_detail( no_of_bills INTEGER DEFAULT 0,occurrence TEXT,is_enabled TEXT DEFAULT 'Y',order_by TEXT frequency INTEGER,no_of_attempts INTEGER);");
			Logger.debug("AUTO_BILLING_DETAILS Tables Created");

			sqLiteDatabase.execSQL("CREATE TABLE device_detail(device_id TEXT,status TEXT,model_no TEXT,imei_no TEXT,sim_no NUMBER,android_version TEXT,made_by TEXT, supplier TEXT, date_of_purchase TEXT, warranty_end_date TEXT, operation_receive_date TEXT, asset_description TEXT, asset_type TEXT, asset_record_type TEXT, last_update_on_date TEXT, last_updated_by TEXT, create_on_date TEXT, created_by Text);");
			Logger.debug("DEVICE_DETAILS Tables Created");

			sqLiteDatabase
					.execSQL(" CREATE TABLE plot_details(plot_details_kno TEXT,plot_details_area TEXT, primary key(plot_details_kno));");
			Logger.debug("PLOT_DETAILS Tables Created");

			// Uses the same (kno, bill_round) key as consumer_details, so each consumer row per
			// round can match at most one billing row.
			sqLiteDatabase.execSQL(" CREATE TABLE billing_detail(avg_con TEXT, bill_round TEXT, consumer_status INTEGER, kno TEXT, meter_read INTEGER, meter_read_date TEXT, meter_read_rem TEXT, no_of_floors INTEGER, rec_status TEXT, err_msg TEXT, user_id TEXT,billing_mode  TEXT, lat  TEXT, lon  TEXT,save_dttm TEXT, rt_seq INTEGER ,bill_id TEXT, print_count INTEGER, print_dttm TEXT, print_sync TEXT, print_sync_dttm TEXT, print_lat TEXT, print_lon TEXT, image_sync TEXT, image_sync_dttm TEXT ,meter_make TEXT, meter_number TEXT, sa_type_cd TEXT, img_ready_to_sync TEXT, img_read_type TEXT,  primary key(kno,bill_round));");
			Logger.debug("BILLING_DETAILS Table Created");

			// Each bill is stored as label/value rows. Because seq is part of the key, rows stay
			// ordered and the same label can appear more than once for one bill_id.
			sqLiteDatabase.execSQL(" CREATE TABLE bill_details(kno TEXT, bill_round TEXT, bill_id TEXT, seq INTEGER, label TEXT, value TEXT, primary key(kno,bill_round,bill_id,seq));");
			Logger.debug("BILL_DETAILS Table Created");

			// This table has no key, so each request attempt becomes its own row and repeated rows
			// are kept.
			sqLiteDatabase.execSQL(" CREATE TABLE billing_req_detail(bill_round TEXT, kno TEXT, req_no INTEGER, signal_strength TEXT, req_init_time TEXT, res_recv_time TEXT, req_staus TEXT, msg TEXT);");
			Logger.debug("BILLING_REQ_DETAIL Table Created");

			sqLiteDatabase.execSQL(" CREATE TABLE peripheral_device_details(device_addr TEXT,device_class TEXT,device_name TEXT,device_type TEXT,device_uuids TEXT);");
			Logger.debug("BLUETOOTH_DEVICE_DETAILS Table Created");

			sqLiteDatabase.execSQL(" CREATE TABLE config_details(config_param TEXT,config_value TEXT, primary key(config_param));");
			Logger.debug("CONFIG_DETAILS Table Created");
			
			// This table and the two after it use the same statements that onUpgrade runs. As a
			// result, fresh installs and databases upgraded to version 2 end up with the same
			// tables.
			sqLiteDatabase.execSQL(" CREATE TABLE NEW_CON_FILE_DETAILS(FILE_NO INTEGER,FILE_ZRO TEXT,FILE_CREATED_ON TEXT,FILE_USED_FLAG TEXT,FILE_USED_ON TEXT, primary key(FILE_NO));");
			Logger.debug("NEW_CON_FILE_DETAILS Table Created");
			
			sqLiteDatabase.execSQL(" CREATE TABLE dropdown(dropdown_cd TEXT,dropdown_key TEXT,dropdown_value TEXT, primary key(dropdown_cd,dropdown_key));");
			Logger.debug("CREATE_DROPDOWN Table Created");
			
			sqLiteDatabase.execSQL(" CREATE TABLE locality(AREA_CODE TEXT,AREA_DESC TEXT,SUB_AREA_CODE TEXT,SUB_AREA_NAME TEXT,PIN_CODE TEXT);");
			Logger.debug("CREATE_LOCALITY Table Created");

			Logger.debug("All Tables Created");

		} catch (SQLException e) {
			// Because the error is caught here, onCreate returns normally. SQLiteOpenHelper
			// therefore still records version 2 even if only some tables were created, and later
			// opens will not call onCreate again.
			Logger.err(e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion) {
		try {
			// oldVersion is only logged; the same three statements run for any jump in version.
			Logger.debug("oldVersion>>" + oldVersion + ">>newVersion>>"
					+ newVersion);
			// There is no IF NOT EXISTS here. If this table already exists the statement throws,
			// and the dropdown and locality statements are skipped too.
			sqLiteDatabase.execSQL(" CREATE TABLE NEW_CON_FILE_DETAILS(FILE_NO INTEGER,FILE_ZRO TEXT,FILE_CREATED_ON TEXT,FILE_USED_FLAG TEXT,FILE_USED_ON TEXT, primary key(FILE_NO));");
			Logger.debug("NEW_CON_FILE_DETAILS Table Created");
			
			sqLiteDatabase.execSQL(" CREATE TABLE dropdown(dropdown_cd TEXT,dropdown_key TEXT,dropdown_value TEXT, primary key(dropdown_cd,dropdown_key));");
			Logger.debug("CREATE_DROPDOWN Table Created");
			
			sqLiteDatabase.execSQL(" CREATE TABLE locality(AREA_CODE TEXT,AREA_DESC TEXT,SUB_AREA_CODE TEXT,SUB_AREA_NAME TEXT,PIN_CODE TEXT);");
			Logger.debug("CREATE_LOCALITY Table Created");

			Logger.debug("Database Upgraded");
		} catch (SQLException e) {
			// As in onCreate, catching the error lets the upgrade finish normally, so the new
			// version is still stored.
			Logger.err(e);
		}

	}

	/**
	 * The caller supplies an open, writable database. The stored version number is left unchanged,
	 * because only tables are dropped and recreated.
	 */
	public void resetDb(SQLiteDatabase sqLiteDatabase) {
		try {

			// IF EXISTS stops a missing table, such as one never created by a partial onCreate,
			// from aborting the remaining drops.
			sqLiteDatabase
					.execSQL("DROP TABLE IF EXISTS "
							+ "auto_billing_detail");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "billing_detail");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "bill_details");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "billing_req_detail");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "bill_round_details");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "peripheral_device_details");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "config_details");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "consumer_details");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "current_consumer");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "device_detail");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "dropdown");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "locality");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "mrd_details");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "NEW_CON_FILE_DETAILS");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "plot_details");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "user_details");
			
			Logger.debug("All Table Dropped !!!!!!!!!!!!!!1");
			// Recreates all sixteen tables empty. onCreate catches its own SQLException, so the
			// catch below only sees failures from the drops.
			this.onCreate(sqLiteDatabase);

		} catch (SQLException e) {
			Logger.err(e);
		}
	}

}
