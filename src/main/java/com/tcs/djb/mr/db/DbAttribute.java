/*
 * Holds the fixed names that address the app's local SQLite-style storage: two database file
 * names, table names, column names for each table, and one integer version number. There are no
 * methods and no mutable state; every member is a public static final constant with a literal
 * value, so a value only works if it matches, character for character, the identifier in the
 * stored schema. Columns are grouped by a name prefix that hints at their table, but nothing in
 * the code links a column constant to a table constant, and several constants in different groups
 * resolve to the same string.
 */
package com.tcs.djb.mr.db;

/**
 * Every member is static, so no instance is ever needed. String and int constants with literal
 * initialisers are compile-time constants, which Java copies into each class that reads them;
 * after changing a value here, recompile every user or it keeps the old literal.
 */
public class DbAttribute {

	/**
	 * Two separate database file names are declared. None of the table constants below says which
	 * of the two files its table lives in.
	 */
	public static final String DB_NAME = "mr.db";
	public static final String MTR_DTL_DB_NAME = "mtr.db";
	public static final String TABLE_CONSUMER_DETAILS = "consumer_details";
	public static final String TABLE_BILL_DETAILS = "bill_details";
	public static final String TABLE_MRD_DETAILS = "mrd_details";
	public static final String TABLE_USER_DETAILS = "user_details";
	
	/**
	 * Locality and new-connection-file columns use upper-case literals while most other groups use
	 * lower case. Keep each literal exactly as written so statements built from these names match
	 * the schema.
	 */
	public static final String TABLE_LOCALITY = "locality";
	public static final String LOCALITY_COLUMN_AREA_CODE = "AREA_CODE";
	public static final String LOCALITY_COLUMN_AREA_DESC = "AREA_DESC";
	public static final String LOCALITY_COLUMN_SUB_AREA_CODE = "SUB_AREA_CODE";
	public static final String LOCALITY_COLUMN_SUB_AREA_NAME = "SUB_AREA_NAME";
	public static final String LOCALITY_COLUMN_PIN_CODE = "PIN_CODE";
	
	/**
	 * This column is declared before its table constant on the next line. Declaration order does
	 * not matter here, because each constant is a literal that does not depend on any other field.
	 */
	public static final String DEVICE_DETAILS_COLUMN_ANDROID_VERSION = "android_version";
	/**
	 * The table literal is singular, "device_detail", although the constant names say DETAILS. Use
	 * the literal, not the constant name, when matching stored tables.
	 */
	public static final String TABLE_DEVICE_DETAILS = "device_detail";
	public static final String DEVICE_DETAILS_COLUMN_ASSET_TYPE = "asset_type";
    public static final String DEVICE_DETAILS_COLUMN_ASSET_DESCRIPTION = "asset_description";
    public static final String DEVICE_DETAILS_COLUMN_MADE_BY = "made_by";
    public static final String DEVICE_DETAILS_COLUMN_SUPPLIER = "supplier";
    public static final String DEVICE_DETAILS_COLUMN_MODEL_NO = "model_no";
    public static final String DEVICE_DETAILS_COLUMN_DATE_OF_PURCHASE = "date_of_purchase";
    public static final String DEVICE_DETAILS_COLUMN_IMEI_NO = "imei_no";
    public static final String DEVICE_DETAILS_COLUMN_DEVICE_ID = "device_id";
    
    
    public static final String DEVICE_DETAILS_COLUMN_CREATE_ON_DATE = "create_on_date";
    public static final String DEVICE_DETAILS_COLUMN_CREATED_BY = "created_by";
    public static final String DEVICE_DETAILS_COLUMN_LAST_UPDATED_ON_DATE = "last_update_on_date";
    public static final String DEVICE_DETAILS_COLUMN_LAST_UPDATED_BY = "last_updated_by";
    /**
     * The literal "status" is also used by the bill round, user and bill print status constants. A
     * statement that joins two of those tables must qualify the column with its table name, or it
     * is ambiguous.
     */
    public static final String DEVICE_DETAILS_COLUMN_STATUS = "status";
    public static final String DEVICE_DETAILS_COLUMN_OPERATION_RECEIVE_DATE = "operation_receive_date";
    public static final String DEVICE_DETAILS_COLUMN_WARRANTY_END_DATE = "warranty_end_date";
    public static final String DEVICE_DETAILS_COLUMN_ASSET_RECORD_TYPE = "asset_record_type";
    public static final String DEVICE_DETAILS_COLUMN_SIM_NO = "sim_no";
    /**
     * The dropdown table has three columns: a key, a value and a cd column. The DROP_DOWN_DETAILS
     * constants further down name a different set of columns (id, type, desc) and are not these.
     */
    public static final String TABLE_DROPDOWN = "dropdown";
    public static final String DROPDOWN_COLUMN_KEY = "dropdown_key";
    public static final String DROPDOWN_COLUMN_VALUE = "dropdown_value";
    public static final String DROPDOWN_COLUMN_CD = "dropdown_cd";
    public static final String TABLE_PLOT_DETAILS = "plot_details";
    public static final String PLOT_DETAILS_AREA = "plot_details_area";
    public static final String PLOT_DETAILS_KNO = "plot_details_kno";
    /**
     * These five columns belong with TABLE_NEW_CON_FILE_DETAILS, which is declared later at its
     * own line. Like the locality columns, they are upper-case literals.
     */
    public static final String NEW_CON_FILE_DETAILS_COLUMN_FILE_NO = "FILE_NO";
    public static final String NEW_CON_FILE_DETAILS_COLUMN_FILE_ZRO = "FILE_ZRO";
    public static final String NEW_CON_FILE_DETAILS_COLUMN_FILE_USED_FLAG = "FILE_USED_FLAG";
    public static final String NEW_CON_FILE_DETAILS_COLUMN_FILE_USED_ON = "FILE_USED_ON";
    public static final String NEW_CON_FILE_DETAILS_COLUMN_FILE_CREATED_ON = "FILE_CREATED_ON";
     
    /**
     * The config table stores named entries as one param column and one value column per row.
     */
    public static final String TABLE_CONFIG_DETAILS = "config_details";
    public static final String CONFIG_DETAILS_COLUMN_PARAM = "config_param";
    public static final String CONFIG_DETAILS_COLUMN_VALUE = "config_value";
    
    public static final String TABLE_NEW_CON_FILE_DETAILS = "NEW_CON_FILE_DETAILS";
	/**
	 * "desc" is an SQL keyword, so any statement that uses this literal as a column identifier
	 * must quote it. The same holds for "key" in the user details group.
	 */
	public static final String DROP_DOWN_DETAILS_COLUMN_ID = "id";
	public static final String DROP_DOWN_DETAILS_COLUMN_TYPE = "type";
	public static final String DROP_DOWN_DETAILS_COLUMN_DESC = "desc";
	
	/**
	 * The table literal is "peripheral_device_details", even though the constant prefix says
	 * BLUETOOTH. Its five columns hold a device's name, address, uuids, type and class as stored
	 * text fields.
	 */
	public static final String TABLE_BLUETOOTH_DEVICE_DETAILS = "peripheral_device_details";
	public static final String BLUETOOTH_DEVICE_DETAILS_COLUMN_NAME = "device_name";
	public static final String BLUETOOTH_DEVICE_DETAILS_COLUMN_ADDR = "device_addr";
	public static final String BLUETOOTH_DEVICE_DETAILS_COLUMN_UUIDS = "device_uuids";
	public static final String BLUETOOTH_DEVICE_DETAILS_COLUMN_TYPE = "device_type";
	public static final String BLUETOOTH_DEVICE_DETAILS_COLUMN_CLASS = "device_class";
	
	/**
	 * Unlike the other columns, this name carries no table prefix. It stands on its own for a
	 * record-count column name, shared across queries rather than tied to one table.
	 */
	public static final String COUNT = "no_of_records";
	
	/**
	 * These bill round columns are declared before TABLE_BILL_ROUND_DETAILS. "bill_round" also
	 * appears as a column in the consumer, current consumer, billing, billing request, bill and
	 * bill print groups.
	 */
	public static final String BILL_ROUND_DETAILS_COLUMN_BILL_ROUND = "bill_round";
	public static final String BILL_ROUND_DETAILS_COLUMN_START_DATE = "start_date";
	public static final String BILL_ROUND_DETAILS_COLUMN_END_DATE = "end_date";
	public static final String BILL_ROUND_DETAILS_COLUMN_STATUS = "status";
	
	public static final String TABLE_BILL_ROUND_DETAILS = "bill_round_details";
	
	/**
	 * "key" is an SQL keyword and must be quoted wherever this literal is used as an identifier.
	 * "id", "status" and "name" also recur as column literals in other groups.
	 */
	public static final String USER_DETAILS_COLUMN_KEY = "key";
	public static final String USER_DETAILS_COLUMN_STATUS = "status";
	public static final String USER_DETAILS_COLUMN_ID = "id";
	public static final String USER_DETAILS_COLUMN_ZRO_LOC = "zroLoc";
	public static final String USER_DETAILS_COLUMN_FP = "fp";
	public static final String USER_DETAILS_COLUMN_LAST_UPDT_ON = "last_updt_on";
	public static final String USER_DETAILS_COLUMN_ROLE = "role";
	public static final String USER_DETAILS_COLUMN_CONTACT_NO = "contact_no";
	public static final String USER_DETAILS_COLUMN_NAME = "name";
	
	/**
	 * Four of these five columns, sl_no, mr_key, kno and bill_round, carry the same literals as
	 * consumer_details columns. Joins between the two tables therefore need table-qualified column
	 * names.
	 */
	public static final String TABLE_CURRENT_CONSUMER_DETAILS = "current_consumer";
	public static final String CURRENT_CONSUMER_DETAILS_SL_NO = "sl_no";
	public static final String CURRENT_CONSUMER_DETAILS_MR_KEY = "mr_key";
	public static final String CURRENT_CONSUMER_DETAILS_KNO = "kno";
	public static final String CURRENT_CONSUMER_DETAILS_LAST_ACCESS = "last_access";
	public static final String CURRENT_CONSUMER_DETAILS_BILL_ROUND = "bill_round";
	
	/**
	 * RECURRENT_TIME maps to the column "frequency" and IS_ENABLE to "is_enabled". Use the literal
	 * values, not the constant names, when reading the stored schema.
	 */
	public static final String TABLE_AUTO_BILLING_DETAILS = "auto_billing_detail";
	public static final String AUTO_BILLING_DETAILS_COLUMN_ORDER_BY = "order_by";
	public static final String AUTO_BILLING_DETAILS_COLUMN_OCCURRENCE = "occurrence";
	public static final String AUTO_BILLING_DETAILS_COLUMN_RECURRENT_TIME = "frequency";
	public static final String AUTO_BILLING_DETAILS_COLUMN_NO_OF_BILLS = "no_of_bills";
	public static final String AUTO_BILLING_DETAILS_COLUMN_NO_OF_ATTEMPTS = "no_of_attempts";
	public static final String AUTO_BILLING_DETAILS_COLUMN_IS_ENABLE = "is_enabled";
	 
	/**
	 * The billing_detail table has the largest column set here after consumer details. It mixes
	 * read values, positions, timestamps, print and image sync flags, and copied consumer fields.
	 */
	public static final String TABLE_BILLING_DETAILS = "billing_detail";
	public static final String BILLING_DETAILS_COLUMN_METER_READ_DATE = "meter_read_date";
	public static final String BILLING_DETAILS_COLUMN_METER_READ_REMARK = "meter_read_rem";
    public static final String BILLING_DETAILS_COLUMN_PRINT_LAT = "print_lat";
    public static final String BILLING_DETAILS_COLUMN_PRINT_LON = "print_lon";
    public static final String BILLING_DETAILS_COLUMN_BILL_ID = "bill_id";
    public static final String BILLING_DETAILS_COLUMN_KNO = "kno";
    public static final String BILLING_DETAILS_COLUMN_METER_READ = "meter_read";
    public static final String BILLING_DETAILS_COLUMN_LAT = "lat";
    public static final String BILLING_DETAILS_COLUMN_LON = "lon";
    /**
     * Both MODE and CONNECTION_TYPE (declared below) resolve to "billing_mode", so writing a value
     * through either constant affects the same single column.
     */
    public static final String BILLING_DETAILS_COLUMN_MODE = "billing_mode";
    public static final String BILLING_DETAILS_COLUMN_USER_ID = "user_id";
    public static final String BILLING_DETAILS_COLUMN_SAVE_DTTM = "save_dttm";
    public static final String BILLING_DETAILS_COLUMN_PRINT_DTTM = "print_dttm";
    public static final String BILLING_DETAILS_COLUMN_PRINT_COUNT = "print_count";
    public static final String BILLING_DETAILS_COLUMN_RECORD_STATUS = "rec_status";
    public static final String BILLING_DETAILS_COLUMN_PRINT_SYNC = "print_sync";
    public static final String BILLING_DETAILS_COLUMN_PRINT_SYNC_DTTM = "print_sync_dttm";
    public static final String BILLING_DETAILS_COLUMN_CONNECTION_TYPE = "billing_mode";
    /**
     * CONNECTION_STATUS maps to "consumer_status", the same literal as
     * CONSUMER_DETAILS_COLUMN_CONSUMER_STATUS. CURRENT_AVERAGE maps to "avg_con", which differs
     * from the consumer table's "average_consumption".
     */
    public static final String BILLING_DETAILS_COLUMN_CONNECTION_STATUS = "consumer_status";
    public static final String BILLING_DETAILS_COLUMN_CURRENT_AVERAGE = "avg_con";
    public static final String BILLING_DETAILS_COLUMN_BILL_ROUND = "bill_round";
    public static final String BILLING_DETAILS_COLUMN_ROUTE_SEQUENCE_NUMBER = "rt_seq";
    public static final String BILLING_DETAILS_COLUMN_NO_OF_FLOORS = "no_of_floors";
    public static final String BILLING_DETAILS_COLUMN_SA_TYPE_CD = "sa_type_cd";
    public static final String BILLING_DETAILS_COLUMN_METER_NUMBER = "meter_number";
    public static final String BILLING_DETAILS_COLUMN_METER_MAKE = "meter_make";
    public static final String BILLING_DETAILS_COLUMN_ERR_MSG = "err_msg";
    public static final String BILLING_DETAILS_COLUMN_IMAGE_SYNC = "image_sync";
    public static final String BILLING_DETAILS_COLUMN_IMAGE_SYNC_DTTM = "image_sync_dttm";
    /**
     * These two image columns drop the COLUMN_ part of the prefix but are billing_detail columns
     * like the rest of this group.
     */
    public static final String BILLING_DETAILS_IMG_READ_TYPE = "img_read_type";
    public static final String BILLING_DETAILS_IMG_READY_TO_SYNC = "img_ready_to_sync";
      
    
    public static final String TABLE_BILLING_REQ_DETAIL = "billing_req_detail";
    public static final String BILLING_REQ_DETAIL_COLUMN_REQ_NO = "req_no";
    public static final String BILLING_REQ_DETAIL_COLUMN_KNO = "kno";
    public static final String BILLING_REQ_DETAIL_COLUMN_BILL_ROUND = "bill_round";
    /**
     * The stored column identifier is exactly "req_staus". Any statement or cursor lookup built
     * from this constant depends on that spelling, so the value must stay in step with the
     * existing table.
     */
    public static final String BILLING_REQ_DETAIL_COLUMN_REQ_STATUS = "req_staus";
    public static final String BILLING_REQ_DETAIL_COLUMN_SIGNAL_STRENGTH = "signal_strength";
    public static final String BILLING_REQ_DETAIL_COLUMN_REQ_INIT_TIME = "req_init_time";
    public static final String BILLING_REQ_DETAIL_COLUMN_RES_RECV_TIME = "res_recv_time";
    public static final String BILLING_REQ_DETAIL_COLUMN_MSG = "msg";
    
    /**
     * Consumer details is the widest group. Several previous_ and current-value pairs sit side by
     * side, for example previous_meter_read with meter_read and previous_no_of_floors with
     * no_of_floors.
     */
    public static final String CONSUMER_DETAILS_COLUMN_MR_KEY = "mr_key";
    public static final String CONSUMER_DETAILS_COLUMN_KNO = "kno";
    public static final String CONSUMER_DETAILS_COLUMN_SL_NO = "sl_no";
    public static final String CONSUMER_DETAILS_COLUMN_MR_NO = "mr_no";
    public static final String CONSUMER_DETAILS_COLUMN_ROUTE_SEQUENCE_NUMBER = "route_sequence_number";
    public static final String CONSUMER_DETAILS_COLUMN_NAME = "name";
    public static final String CONSUMER_DETAILS_COLUMN_METER_READ_STATUS = "meter_read_status";
    public static final String CONSUMER_DETAILS_COLUMN_CONSUMER_ADDRESS = "consumer_address";
    public static final String CONSUMER_DETAILS_COLUMN_WC_NO = "wc_no";
    public static final String CONSUMER_DETAILS_COLUMN_ZONE_NO = "zone_no";
    public static final String CONSUMER_DETAILS_COLUMN_CONSUMER_TYPE = "consumer_type";
    public static final String CONSUMER_DETAILS_COLUMN_CONSUMER_STATUS = "consumer_status";
    public static final String CONSUMER_DETAILS_COLUMN_METER_NUMBER = "meter_number";
    public static final String CONSUMER_DETAILS_COLUMN_PREVIOUS_METER_READ_STATUS = "previous_meter_read_status";
    public static final String CONSUMER_DETAILS_COLUMN_PREVIOUS_METER_READ_DATE = "previous_meter_read_date";
    public static final String CONSUMER_DETAILS_COLUMN_PREVIOUS_METER_READ = "previous_meter_read";
    public static final String CONSUMER_DETAILS_COLUMN_PREVIOUS_AVERAGE_CONSUMPTION = "previous_average_consumption";
    public static final String CONSUMER_DETAILS_COLUMN_AVERAGE_CONSUMPTION = "average_consumption";
    public static final String CONSUMER_DETAILS_COLUMN_PREVIOUS_LAT = "previous_lat";
    public static final String CONSUMER_DETAILS_COLUMN_PREVIOUS_LON = "previous_lon";
    public static final String CONSUMER_DETAILS_COLUMN_PREVIOUS_NO_OF_FLOORS = "previous_no_of_floors";
    public static final String CONSUMER_DETAILS_COLUMN_NO_OF_FLOORS = "no_of_floors";
    public static final String CONSUMER_DETAILS_COLUMN_MOBILE_NO = "mobile_no";
    public static final String CONSUMER_DETAILS_COLUMN_EMAIL_ID = "email_id";
    /**
     * LAT and LON resolve to "previous_lat" and "previous_lon", the same literals as PREVIOUS_LAT
     * and PREVIOUS_LON above. Both pairs of constants therefore address the same two columns.
     */
    public static final String CONSUMER_DETAILS_COLUMN_LAT = "previous_lat";
    public static final String CONSUMER_DETAILS_COLUMN_LON = "previous_lon";
    public static final String CONSUMER_DETAILS_COLUMN_BILLED_FLAG = "billed_flag";
    public static final String CONSUMER_DETAILS_COLUMN_AREA_NO = "area_no";
    public static final String CONSUMER_DETAILS_COLUMN_CATEGORY = "category";
    public static final String CONSUMER_DETAILS_COLUMN_BILL_ID = "bill_id";
    public static final String CONSUMER_DETAILS_COLUMN_PREVIOUS_ACTUAL_METER_READ_DATE = "previous_actual_meter_read_date";
    public static final String CONSUMER_DETAILS_COLUMN_PREVIOUS_ACTUAL_METER_READ = "previous_actual_meter_read";
    public static final String CONSUMER_DETAILS_COLUMN_PREVIOUS_ACTUAL_METER_READ_STATUS = "previous_actual_meter_read_status";
    /**
     * "isSelf" is camel-case, unlike the snake-case columns around it; the literal must be used
     * exactly as written.
     */
    public static final String CONSUMER_DETAILS_COLUMN_IS_SELF = "isSelf";
    public static final String CONSUMER_DETAILS_COLUMN_BILL_ROUND = "bill_round";
    public static final String CONSUMER_DETAILS_COLUMN_LAST_BILL_GENERATION_DATE = "last_bill_generation_date";
    public static final String CONSUMER_DETAILS_COLUMN_SA_TYPE = "sa_type";
    public static final String CONSUMER_DETAILS_COLUMN_METER_MAKE = "meter_make";
    public static final String CONSUMER_DETAILS_COLUMN_METER_READ_DATE = "meter_read_date";
    public static final String CONSUMER_DETAILS_COLUMN_METER_READ = "meter_read";
    public static final String CONSUMER_DETAILS_COLUMN_CONSUMPTION_PER_DAY = "consumption_per_day";
    public static final String CONSUMER_DETAILS_COLUMN_PROF_UPD_FLAG = "prof_upd_flag";
    
    
    /**
     * Bill details rows are keyed by kno, bill_round and bill_id, and hold seq, label and value
     * columns.
     */
    public static final String BILL_DETAILS_COLUMN_KNO = "kno";
    public static final String BILL_DETAILS_COLUMN_BILL_ROUND = "bill_round";
    public static final String BILL_DETAILS_COLUMN_BILL_ID = "bill_id";
    public static final String BILL_DETAILS_COLUMN_SEQ = "seq";
    public static final String BILL_DETAILS_COLUMN_LABEL = "label";
    public static final String BILL_DETAILS_COLUMN_VALUE = "value";
    
    /**
     * Bill print columns share the kno, bill_round, bill_id, print_count, lat, lon and status
     * literals with other groups. Qualify them by table in any statement that touches more than
     * one table.
     */
    public static final String BILL_PRINT_DETAILS_COLUMN_KNO = "kno";
    public static final String BILL_PRINT_DETAILS_COLUMN_BILL_ROUND = "bill_round";
    public static final String BILL_PRINT_DETAILS_COLUMN_PRINT_COUNT = "print_count";
    public static final String BILL_PRINT_DETAILS_COLUMN_BILL_ID = "bill_id";
    public static final String BILL_PRINT_DETAILS_COLUMN_CREATED_ON = "created_on";
    public static final String BILL_PRINT_DETAILS_COLUMN_LAST_UPD_ON = "last_upd_on";
    public static final String BILL_PRINT_DETAILS_COLUMN_LAT = "lat";
    public static final String BILL_PRINT_DETAILS_COLUMN_LON = "lon";
    public static final String BILL_PRINT_DETAILS_COLUMN_STATUS = "status";
    
    /**
     * Several constant names differ from their literals: MRD maps to "mrd_cd", SUB_ZONE to
     * "subzone_cd", MR_NO to "mr_cd", and the ZRO_LOC pair to "zro_cd" and "zro_loc".
     */
    public static final String MRD_DETAILS_COLUMN_MRD = "mrd_cd";
    public static final String MRD_DETAILS_COLUMN_AREA_CD = "area_cd";
    public static final String MRD_DETAILS_COLUMN_SUB_ZONE = "subzone_cd";
    public static final String MRD_DETAILS_COLUMN_NO_OF_DEMAND = "no_dmnd";
    public static final String MRD_DETAILS_COLUMN_NO_OF_ACT_DEMAND = "no_act_dmnd";
    public static final String MRD_DETAILS_COLUMN_AREA_DESC = "area_desc";
    public static final String MRD_DETAILS_COLUMN_MR_NO = "mr_cd";
    public static final String MRD_DETAILS_COLUMN_ZRO_LOC_CD = "zro_cd";
    public static final String MRD_DETAILS_COLUMN_ZRO_LOC_DESC = "zro_loc";
    
    /**
     * This is the only constant that is not a String. It holds the schema version as a plain int,
     * set to 2.
     */
    public static final int DB_VERSION = 2;

}
