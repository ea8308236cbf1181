/*
 * Keeps the app's local SQLite data: consumers, saved readings, bill lines, billing request logs,
 * config values, dropdown lists, devices, users and booklet files. Callers read, insert, update
 * and delete these rows, and the backup, restore and reset methods rebuild whole tables. The
 * handle db starts null, and only open() or isOpen() fills it from the static DbHelper, so callers
 * must open before using the data methods. Most methods catch the IllegalStateException of a
 * closed handle, call open() and run themselves again; other failures are mostly logged and
 * returned as 0, null or an empty array. Several writes behave as upserts, either
 * update-then-insert or delete-then-insert.
 */
package com.tcs.djb.mr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.exception.DatabaseException;
import com.tcs.djb.mr.model.AutoBillingSettings;
import com.tcs.djb.mr.model.BillDetails;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.BillingReqDetails;
import com.tcs.djb.mr.model.BluetoothDeviceDetails;
import com.tcs.djb.mr.model.ColDetails;
import com.tcs.djb.mr.model.ConsumerDetail;
import com.tcs.djb.mr.model.ConsumerDetails;
import com.tcs.djb.mr.model.ConsumerStatusLookup;
import com.tcs.djb.mr.model.DeviceDetails;
import com.tcs.djb.mr.model.DropDown;
import com.tcs.djb.mr.model.MeterReadType;
import com.tcs.djb.mr.model.MeterReadTypeLookUp;
import com.tcs.djb.mr.model.MrdDetails;
import com.tcs.djb.mr.model.NewConBookletDetails;
import com.tcs.djb.mr.model.RowDetails;
import com.tcs.djb.mr.model.SearchDetails;
import com.tcs.djb.mr.model.User;
import com.tcs.djb.mr.model.soap.EditProfileDetails;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbTransactionManager {

	/**
	 * Handle on which all SQL in this class runs. It stays null after construction until isOpen()
	 * or open() assigns it from dbHelper, so a data method called first fails on a null reference.
	 */
	private SQLiteDatabase db;

	/**
	 * Static, so every DbTransactionManager shares one helper. The constructor closes whatever
	 * helper the last construction left, and open() fetches a new one from ctx when this is null.
	 */
	private static DbHelper dbHelper;

	// Store context for later use
	private static Context ctx;

	/**
	 * Incremented once for each successful run of createMrdDetailsList on this instance; a failing
	 * statement leaves it unchanged.
	 */
	int insertMrd = 0;

	/**
	 * Only swaps the shared helper; it does not open db, so open() must still be called. An
	 * exception from close or getInstance is logged, the object is still built, and dbHelper keeps
	 * the value it had before the failing call.
	 */
	public DbTransactionManager(Context context) {
		Logger.begin();
		try {
			synchronized (this) {
				// A null context keeps the ctx stored by an earlier construction; if none was ever
				// stored, getInstance receives null.
				if (context != null)
					ctx = context;
				// The helper fetched by an earlier construction is closed before it is replaced.
				// Every other live instance shares this static field, so they are affected too.
				if (dbHelper != null)
					dbHelper.close();
				dbHelper = DbHelper.getInstance(ctx);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}

	/**
	 * Snapshots the four billing tables into _BKP copies for restoreBillingTables to read. The
	 * statements run one by one outside any transaction, so a failure part-way leaves some backups
	 * dropped or not created and returns false. True means all eight statements ran, and a null db
	 * also gives false.
	 */
	public boolean backupBillingData() {
		Logger.begin();
		boolean returnValue = false;
		try {
			// Old backups are dropped first because CREATE TABLE fails when the name already
			// exists.
			db.execSQL("DROP TABLE IF EXISTS current_consumer_BKP");
			db.execSQL("DROP TABLE IF EXISTS billing_detail_BKP");
			db.execSQL("DROP TABLE IF EXISTS bill_details_BKP");
			db.execSQL("DROP TABLE IF EXISTS billing_req_detail_BKP");
			Logger.debug("billing backup table dropped");

			// As with any SQLite CREATE TABLE ... AS SELECT, the copy gets the columns and rows
			// but not the primary key or any other constraint of the source table.
			db.execSQL("  CREATE TABLE current_consumer_BKP"
					+ " AS SELECT * FROM current_consumer;");
			db.execSQL(" CREATE TABLE billing_detail_BKP"
					+ " AS SELECT * FROM billing_detail;");
			db.execSQL(" CREATE TABLE bill_details_BKP"
					+ " AS SELECT * FROM bill_details;");
			db.execSQL(" CREATE TABLE billing_req_detail_BKP"
					+ " AS SELECT * FROM billing_req_detail;");
			Logger.debug("billing table backup created with name _BKP");
			returnValue = true;
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();

		return returnValue;
	}

	/**
	 * Single-table version of backupBillingData for config_details, read back by restoreConfig. It
	 * returns false if either statement throws, including when db is still null.
	 */
	public boolean backupConfigData() {
		Logger.begin();
		boolean returnValue = false;
		try {

			db.execSQL("DROP TABLE IF EXISTS config_details_BKP");
			Logger.debug("config backup table dropped");

			db.execSQL(" CREATE TABLE config_details_BKP"
					+ " AS SELECT * FROM config_details;");

			Logger.debug("config table backup created with name _BKP");

			returnValue = true;
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();

		return returnValue;
	}

	// /---closes the database---
	public void close() {
		// Closes the shared helper without clearing db. The next open() learns through isOpen(),
		// which only asks db.isOpen(), whether that old handle still reports open.
		Logger.begin();

		// Logs the method and class found at index 3 of the current stack trace, to show which
		// caller asked for the close.
		Logger.debug("Called from <<"
				+ Thread.currentThread().getStackTrace()[3].getMethodName()
				+ "<<"
				+ Thread.currentThread().getStackTrace()[3].getClassName());

		dbHelper.close();
		Logger.end();
	}

	/**
	 * Fills mrd_details with one row for each distinct (mr_key, zone_no, mr_no, area_no) in
	 * consumer_details. area_no goes into both area_cd and area_desc, and the consumer count goes
	 * into no_dmnd. For example, three consumers sharing those four values give one row with
	 * no_dmnd 3, because count(kno) counts non-null kno values. Rows already in mrd_details are
	 * not removed first. The result is 1 when the statement ran and 0 when it threw, not a row
	 * count.
	 */
	public int createMrdDetailsList() {
		String query = "insert into mrd_details (mrd_cd,zro_cd,mr_cd,area_cd,area_desc,no_dmnd) "
				+ "select mr_key,zone_no,mr_no,area_no,area_no,"
				+ "count(kno)no_dmnd from consumer_details"
				+ " group by mr_key,zone_no,mr_no,area_no"
				+ " order by mr_key,zone_no,mr_no,area_no;";

		int count = 1;
		try {
			db.execSQL(query);
			insertMrd++;
		} catch (Exception e) {
			count = 0;
			Logger.err(e);
		}
		Logger.debug("" + count);
		Logger.end();
		return count;
	}

	// ---deletes a particular record---
	public long deleteBillDetail(String knoNo, String billRnd, String billId,
			String seq) {
		// Deletes at most one bill_details row, because kno, bill_round, bill_id and seq together
		// form that table's primary key in resetBillingTables. insertIntoBillDetail uses this to
		// clear a clashing line before inserting again. Returns the number of rows removed, and 0
		// on any failure.
		Logger.begin();
		long count = 0;
		try {
			Logger.debug("kno>>" + knoNo + ">>billRnd>>" + billRnd
					+ ">>billId>>" + billId);
			count = db.delete("bill_details",
					" kno=? and bill_round=? and bill_id=? and seq=? ",
					new String[] { knoNo, billRnd, billId, seq });
		} catch (IllegalStateException ise) {
			// Recovery idiom repeated through the class. SQLiteDatabase throws
			// IllegalStateException on a closed handle, so the method calls open() and runs itself
			// again from the top; another IllegalStateException on that run repeats the cycle.
			// Anything open() throws other than SQLException leaves through this catch block,
			// because sibling catch clauses do not cover exceptions raised inside a catch.
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				count = deleteBillDetail(knoNo, billRnd, billId, seq);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("rowsDeleted>>" + count);
		Logger.end();
		return count;
	}

	/**
	 * Removes every bill line of one bill round in a single statement. A null billRound is
	 * rejected by Android's argument binding with IllegalArgumentException, which the generic
	 * catch turns into a result of 0.
	 */
	public long deleteAllBillDetail(String billRound) {
		Logger.begin();
		long count = 0;
		try {
			String tableName = "bill_details";
			String whereCaluse = " bill_round=?";
			String[] whereArgs = new String[] { billRound };

			count = db.delete(tableName, whereCaluse, whereArgs);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				count = deleteAllBillDetail(billRound);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("rowsDeleted>>" + count);
		Logger.end();
		return count;
	}

	// ---deletes a particular record---
	public long deleteBillingDetail(BillingDetails billingDetails) {
		// Deletes the billing_detail row keyed by kno and bill_round. insertIntoBillingDetail
		// calls this first, so saving a reading replaces any earlier row. A null argument ends in
		// the generic catch and returns 0.
		Logger.begin();
		long count = 0;
		try {
			String tableName = "billing_detail";
			String whereCaluse = " kno=? and bill_round=?";
			String[] whereArgs = new String[] { billingDetails.getKno(),
					billingDetails.getBillRnd() };

			count = db.delete(tableName, whereCaluse, whereArgs);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				count = deleteBillingDetail(billingDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return count;
	}

	/**
	 * Clears all billing results of one bill round, with the same return value and null handling
	 * as deleteAllBillDetail.
	 */
	public long deleteAllBillingDetail(String billRound) {
		Logger.begin();
		long count = 0;
		try {
			String tableName = "billing_detail";
			String whereCaluse = " bill_round=?";
			String[] whereArgs = new String[] { billRound };

			count = db.delete(tableName, whereCaluse, whereArgs);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				count = deleteAllBillingDetail(billRound);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return count;
	}

	// ---deletes a particular record---
	public long deleteBluetoothDeviceDetails(
			BluetoothDeviceDetails bluetoothDeviceDetails) {
		// Removes the stored peripheral of one device_type, so insertBluetoothDeviceDetails keeps
		// one row per type. The type becomes text by concatenation, so a null type turns into the
		// text "null" and only matches rows holding that text.
		Logger.begin();
		long count = 0;
		try {
			String tableName = "peripheral_device_details";
			String whereCaluse = " device_type =? ";
			String[] whereArgs = new String[] { ""
					+ bluetoothDeviceDetails.getType() };

			count = db.delete(tableName, whereCaluse, whereArgs);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				count = deleteBluetoothDeviceDetails(bluetoothDeviceDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return count;
	}

	private long deleteDeviceDetails(DeviceDetails deviceDetails) {
		// Empties device_detail whatever the argument holds, so that insertDeviceDetails leaves at
		// most one row. Returns the number of rows removed.
		Logger.begin();
		long count = 0;
		try {
			String tableName = "device_detail";
			count = db.delete(tableName, null, null);
			Logger.debug("rowsDeleted>>" + count);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				count = deleteDeviceDetails(deviceDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return count;
	}

	public long deleteMrdDetail(String mrNo) {
		// Works on consumer_details, not mrd_details: it removes the consumers whose mr_key is in
		// a list. makeValidINParameter turns mrNo into the list text, which is pasted into the
		// WHERE clause instead of being bound, so that text must already be valid SQL.
		Logger.begin();
		long count = 0;
		try {
			String whereCaluse = " mr_key in ("
					+ UtilityForAll.makeValidINParameter(mrNo) + ") ";

			count = db.delete("consumer_details", whereCaluse, null);

		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				count = deleteMrdDetail(mrNo);

			} catch (SQLException e) {

				Logger.err(e);
			}
		} catch (Exception e) {

			Logger.err(e);
		}
		Logger.end();
		return count;
	}

	public long deleteMrdDetails(MrdDetails mrdDetails) {
		// If the argument is null or its mrd code is empty, no WHERE clause is passed and delete
		// removes every row of mrd_details. Otherwise only the rows with that mrd_cd are deleted.
		Logger.begin();
		long count = 0;
		try {
			String whereCaluse = null;
			String[] whereArgs = null;
			if (mrdDetails != null
					&& !UtilityForAll.isEmptyString(mrdDetails.getMrdCd())) {
				whereCaluse = " mrd_cd=? ";
				whereArgs = new String[] { mrdDetails.getMrdCd() };
			}
			count = db.delete("mrd_details", whereCaluse, whereArgs);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				count = deleteMrdDetails(mrdDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return count;
	}

	public long deleteAllMrdDetails() {
		// Empties mrd_details and returns the number of rows removed, or 0 on failure.
		Logger.begin();
		long count = 0;
		try {
			count = db.delete("mrd_details", null, null);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				count = deleteAllMrdDetails();
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return count;
	}

	public long deleteAllConsumerDetails(String billRound) {
		// Drops every consumer of one bill round from consumer_details. A null billRound is
		// rejected at binding and gives 0.
		Logger.begin();
		long count = 0;
		try {
			String tableName = "consumer_details";
			String whereCaluse = " bill_round=?";
			String[] whereArgs = new String[] { billRound };

			count = db.delete(tableName, whereCaluse, whereArgs);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				count = deleteAllConsumerDetails(billRound);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return count;
	}

	public long deleteNewConFileDetails(NewConBookletDetails newConBookletDetails) {
		// Deletes booklet file rows that are not yet marked used. A positive file number narrows
		// this to that one file. A null or non-positive file number, or a null argument, deletes
		// every unused row. Rows with FILE_USED_FLAG set are never touched here.
		Logger.begin();
		long count = 0;
		try {
			String tableName = "NEW_CON_FILE_DETAILS";
			String whereCaluse = " FILE_USED_FLAG is null ";
			String[] whereArgs = null;
			if (newConBookletDetails != null
					&& newConBookletDetails.getFileNo() != null
					&& newConBookletDetails.getFileNo() > 0) {
				whereCaluse += " and FILE_NO = ?";
				whereArgs = new String[] { newConBookletDetails.getFileNo()
						.toString() };
			}
			Logger.debug(whereCaluse + ">>" + whereArgs + ">>"
					+ newConBookletDetails);
			count = db.delete(tableName, whereCaluse, whereArgs);
			Logger.debug("rowsDeleted>>" + count);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				count = deleteNewConFileDetails(newConBookletDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return count;
	}

	// ---deletes a particular record---
	public long deleteUserDetails(User user) {
		// Removes the user row with the given id. This method has no reopen-and-retry step, so a
		// closed handle is only logged and 0 is returned.
		Logger.begin();
		long count = 0;
		try {
			String tableName = "user_details";
			String whereCaluse = " id =? ";
			String[] whereArgs = new String[] { "" + user.getId() };

			count = db.delete(tableName, whereCaluse, whereArgs);
			Logger.debug("rowsDeleted>>" + count);
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return count;
	}

	/**
	 * Reads auto_billing_detail into one settings object; the frequency column fills the recurrent
	 * time. The loop makes a new object for each row and keeps only the last one, so with several
	 * rows the last row read wins. An empty table or a failure gives null.
	 */
	public AutoBillingSettings fetchAutoBilling() {
		Logger.begin();
		Cursor cursor = null;
		AutoBillingSettings autoBillingSettings = null;
		try {
			String query = "SELECT * FROM auto_billing_detail;";
			cursor = db.rawQuery(query, null);
			Logger.debug(query);
			if (cursor != null && cursor.getCount() > 0) {
				Logger.debug("cursor.getCount() >>" + cursor.getCount());
				if (cursor.moveToFirst()) {
					do {
						autoBillingSettings = new AutoBillingSettings();
						autoBillingSettings.setNoOfBills(cursor.getString(cursor
								.getColumnIndex("no_of_bills")));
						autoBillingSettings.setStatus(cursor.getString(cursor
								.getColumnIndex("is_enabled")));
						autoBillingSettings
								.setOccurrence(cursor.getString(cursor
										.getColumnIndex("occurrence")));
						autoBillingSettings.setOrderBy(cursor.getString(cursor
								.getColumnIndex("order_by")));
						autoBillingSettings
								.setRecurrentTime(cursor.getString(cursor
										.getColumnIndex("frequency")));
						autoBillingSettings.setNoOfAttempt(cursor
								.getString(cursor
										.getColumnIndex("no_of_attempts")));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			// close() has its own try because cursor is still null when rawQuery threw. The
			// NullPointerException that follows is swallowed, and the same guard recurs in the
			// other readers.
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.debug("" + autoBillingSettings);
		Logger.end();
		return autoBillingSettings;

	}

	/**
	 * Collects the label and value lines of one bill, in cursor order. SqlQueries builds the SQL
	 * text with kno and the bill round already inside it, so no arguments are bound. Returns null
	 * when there are no lines or when reading fails.
	 */
	public BillDetails fetchBillDetails(String kno, String billRnd) {
		Logger.begin();
		Cursor cursor = null;
		BillDetails billDetails = null;
		List<RowDetails> billDetailsList = new ArrayList<RowDetails>();
		try {
			String query = SqlQueries.searchBillDetailsQuery(kno, billRnd);
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				Logger.debug("cursor.getCount() >>" + cursor.getCount());
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							RowDetails rowDetails = new RowDetails();
							// seq is read as an integer and turned back into text, so a stored seq
							// of 3 becomes "3".
							String seq = "";
							seq = cursor.getInt(cursor
									.getColumnIndex("seq"))
									+ "";
							rowDetails.setSeq(seq);
							String label = "";
							label = cursor.getString(cursor
									.getColumnIndex("label"));
							// The literal text "anyType{}" is removed from label and value, so a
							// cell holding only that text becomes an empty string. A null cell
							// throws NullPointerException here, and the generic catch then returns
							// null for the whole bill.
							rowDetails.setLabel(label.replace("anyType{}",
									""));
							String value = "";
							value = cursor.getString(cursor
									.getColumnIndex("value"));
							rowDetails.setValue(value.replace("anyType{}",
									""));
							billDetailsList.add(rowDetails);
						} while (cursor.moveToNext());
					}
				}
			}

			// A BillDetails is made only when at least one line was read; an empty result stays
			// null rather than becoming an empty bill.
			if (billDetailsList.size() > 0) {
				billDetails = new BillDetails(billRnd, kno);
				billDetails.setRowDetailsList(billDetailsList);
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				billDetails = fetchBillDetails(kno, billRnd);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		return billDetails;
	}

	public List<MrdDetails> fetchMrdDetails() {
		// Loads every mrd_details row. Returns null, not an empty list, when the table is empty. A
		// failure part-way returns the rows read so far, because the list exists before the loop
		// starts.
		Logger.begin();
		Cursor cursor = null;
		List<MrdDetails> mrdDetailsList = null;
		String query = "select * from mrd_details";
		try {
			Logger.debug(query);
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				Logger.debug("cursor.getCount() >>" + cursor.getCount());
				if (cursor.getCount() > 0) {
					mrdDetailsList = new ArrayList<MrdDetails>();
					if (cursor.moveToFirst()) {
						do {
							MrdDetails mrdDetails = new MrdDetails();
							mrdDetails.setAreaCd(cursor.getString(cursor
									.getColumnIndex("area_cd")));
							mrdDetails
									.setAreaDesc(cursor.getString(cursor
											.getColumnIndex("area_desc")));
							mrdDetails.setMrNo(cursor.getString(cursor
									.getColumnIndex("mr_cd")));
							mrdDetails
									.setMrdCd(cursor.getString(cursor
											.getColumnIndex("mrd_cd")));
							mrdDetails.setNoOfActDmnd(cursor.getString(cursor
									.getColumnIndex("no_act_dmnd")));
							mrdDetails.setNoOfDmnd(cursor.getString(cursor
									.getColumnIndex("no_dmnd")));
							mrdDetails
									.setSubZone(cursor.getString(cursor
											.getColumnIndex("subzone_cd")));
							mrdDetails.setZroCd(cursor.getString(cursor
									.getColumnIndex("zro_cd")));
							mrdDetails
									.setZroDesc(cursor.getString(cursor
											.getColumnIndex("zro_loc")));
							mrdDetailsList.add(mrdDetails);
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				mrdDetailsList = fetchMrdDetails();
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.debug("" + mrdDetailsList);
		Logger.end();
		return mrdDetailsList;
	}

	public List<NewConBookletDetails> fetchNewConFileDetails(
			NewConBookletDetails newConBookletDetails) {
		// Lists the booklet file rows chosen by the SQL text that SqlQueries builds from the
		// argument. FILE_NO is read as a long. Returns null when no row matches.
		Logger.begin();
		Cursor cursor = null;
		List<NewConBookletDetails> newConBookletDetailsList = null;
		try {
			String query = SqlQueries.fetchNewConFileDetailsQuery(newConBookletDetails);
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				Logger.debug("cursor.getCount() >>" + cursor.getCount());
				if (cursor.getCount() > 0) {
					newConBookletDetailsList = new ArrayList<NewConBookletDetails>();
					if (cursor.moveToFirst()) {
						do {
							NewConBookletDetails bookletDetails = new NewConBookletDetails();
							bookletDetails.setFileNo(cursor
									.getLong(cursor
											.getColumnIndex("FILE_NO")));
							bookletDetails
									.setZroCd(cursor.getString(cursor
											.getColumnIndex("FILE_ZRO")));
							bookletDetails
									.setCreatedOn(cursor.getString(cursor
											.getColumnIndex("FILE_CREATED_ON")));
							bookletDetails
									.setUsedFlag(cursor.getString(cursor
											.getColumnIndex("FILE_USED_FLAG")));
							bookletDetails
									.setUsedOn(cursor.getString(cursor
											.getColumnIndex("FILE_USED_ON")));
							newConBookletDetailsList
									.add(bookletDetails);
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newConBookletDetailsList = fetchNewConFileDetails(newConBookletDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.debug("" + newConBookletDetailsList);
		Logger.end();
		return newConBookletDetailsList;
	}

	/**
	 * Returns the first row of the billing query for kno and the bill round, with both values
	 * bound as query arguments, or null when there is none.
	 */
	public BillingDetails getBillingDetails(String kno, String billRound) {
		Cursor cursor = null;
		Logger.begin();
		BillingDetails billingDetails = null;
		try {
			String query = SqlQueries.getBillingDetailsQuery();
			Logger.debug("query>>" + query + ">>kno>>" + kno + ">>billRound>>"
					+ billRound);
			cursor = db.rawQuery(query, new String[] { kno, billRound });
			if (cursor != null) {
				Logger.debug("cursor.getCount() >>" + cursor.getCount());
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					billingDetails = new BillingDetails();
					billingDetails.setAvgCon(cursor.getString(cursor
							.getColumnIndex("avg_con")));
					billingDetails.setBillRnd(cursor.getString(cursor
							.getColumnIndex("bill_round")));
					billingDetails.setStatus(cursor.getString(cursor
							.getColumnIndex("rec_status")));
					billingDetails.setConsumerStatus(cursor.getString(cursor
							.getColumnIndex("consumer_status")));
					billingDetails.setKno(cursor.getString(cursor
							.getColumnIndex("kno")));
					billingDetails.setMtrRdDt(cursor.getString(cursor
							.getColumnIndex("meter_read_date")));
					billingDetails.setMtrRdRem(cursor.getString(cursor
							.getColumnIndex("meter_read_rem")));
					billingDetails.setMtrRd(cursor.getString(cursor
							.getColumnIndex("meter_read")));
					billingDetails.setNoOfFlr(cursor.getString(cursor
							.getColumnIndex("no_of_floors")));
					billingDetails.setRtSeq(cursor.getString(cursor
							.getColumnIndex("rt_seq")));
					billingDetails.setDttm(cursor.getString(cursor
							.getColumnIndex("save_dttm")));
					billingDetails.setSaTypeCd(cursor.getString(cursor
							.getColumnIndex("sa_type_cd")));
					billingDetails.setLat(cursor.getString(cursor
							.getColumnIndex("lat")));
					billingDetails.setLon(cursor.getString(cursor
							.getColumnIndex("lon")));
					billingDetails.setBillId(cursor.getString(cursor
							.getColumnIndex("bill_id")));
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				billingDetails = getBillingDetails(kno, billRound);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return billingDetails;
	}

	/**
	 * Lists kno, bill round and img_read_type for the rows the image-sync query picks. Only
	 * IllegalStateException is caught, so any other runtime failure reaches the caller, though
	 * finally still closes the cursor. Returns null when nothing matches.
	 */
	public List<BillingDetails> getBillingDetailsListForImageSync() {
		Cursor cursor = null;
		List<BillingDetails> details = null;
		String query = null;
		try {

			query = SqlQueries.getImageListForSyncQuery();
			cursor = db.rawQuery(query, null);

			if (cursor != null && cursor.getCount() > 0) {
				details = new ArrayList<BillingDetails>();
				if (cursor.moveToFirst()) {
					do {
						BillingDetails printSyncDetails = new BillingDetails();
						printSyncDetails.setKno(cursor.getString(cursor
								.getColumnIndex("kno")));
						printSyncDetails.setBillRnd(cursor.getString(cursor
								.getColumnIndex("bill_round")));
						printSyncDetails
								.setImgReadType(cursor.getString(cursor
										.getColumnIndex("img_read_type")));
						details.add(printSyncDetails);
					} while (cursor.moveToNext());
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				details = getBillingDetailsListForImageSync();
			} catch (SQLException e) {
				Logger.err(e);
			}
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		Logger.end();
		return details;
	}

	/**
	 * Same as getBillingDetailsListForImageSync, but runs the query for all images and does not
	 * read img_read_type.
	 */
	public List<BillingDetails> getBillingDetailsListForAllImageSync() {
		Cursor cursor = null;
		List<BillingDetails> details = null;
		String query = null;
		try {

			query = SqlQueries.getAllImageListForSyncQuery();
			cursor = db.rawQuery(query, null);

			if (cursor != null && cursor.getCount() > 0) {
				details = new ArrayList<BillingDetails>();
				if (cursor.moveToFirst()) {
					do {

						BillingDetails printSyncDetails = new BillingDetails();
						printSyncDetails.setKno(cursor.getString(cursor
								.getColumnIndex("kno")));
						printSyncDetails.setBillRnd(cursor.getString(cursor
								.getColumnIndex("bill_round")));
						details.add(printSyncDetails);
					} while (cursor.moveToNext());
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				details = getBillingDetailsListForAllImageSync();
			} catch (SQLException e) {
				Logger.err(e);
			}
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		Logger.end();
		return details;
	}

	/**
	 * Reads the bill id, print count and print-sync flag for the rows SqlQueries selects by kno
	 * and bill round. print_count is read with getInt, so a NULL column comes back as 0.
	 */
	public List<BillingDetails> getBillingDetailsListForPrintStatusUpdate(
			String kno, String billRnd) {
		Cursor cursor = null;
		List<BillingDetails> details = null;
		String query = null;
		try {

			query = SqlQueries.getBillingDetailsListForPrintStatusUpdateQuery(
					kno, billRnd);
			cursor = db.rawQuery(query, null);

			if (cursor != null && cursor.getCount() > 0) {
				details = new ArrayList<BillingDetails>();
				if (cursor.moveToFirst()) {
					do {

						BillingDetails billingDetails = new BillingDetails();
						billingDetails.setKno(cursor.getString(cursor
								.getColumnIndex("kno")));
						billingDetails.setBillRnd(cursor.getString(cursor
								.getColumnIndex("bill_round")));
						billingDetails.setBillId(cursor.getString(cursor
								.getColumnIndex("bill_id")));
						billingDetails.setPrintCount(cursor.getInt(cursor
								.getColumnIndex("print_count")));
						billingDetails.setPrintSync(cursor.getString(cursor
								.getColumnIndex("print_sync")));
						details.add(billingDetails);
					} while (cursor.moveToNext());
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				details = getBillingDetailsListForPrintStatusUpdate(kno,
						billRnd);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		Logger.end();
		return details;
	}

	/**
	 * Returns the first column of the first row of the count query from SqlQueries. Returns 0 when
	 * there is no row or the read fails.
	 */
	public int getBillingReqCount(String kno, String billRnd) {
		Cursor cursor = null;
		Logger.begin();
		int reqCount = 0;
		try {
			String query = SqlQueries.getBillingReqCountQuery(kno, billRnd);
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				Logger.debug("cursor.getCount() >>" + cursor.getCount());
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					reqCount = cursor.getInt(0);
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				reqCount = getBillingReqCount(kno, billRnd);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.debug("reqCount>>>" + reqCount);
		Logger.end();
		return reqCount;
	}

	/**
	 * Lists the billing request log rows for kno and the bill round. The status column is read as
	 * req_staus, the spelling that resetBillingTables creates and updateBillingReqDetails writes,
	 * so a rename must change all three.
	 */
	public List<BillingReqDetails> getBillingReqDetail(String kno, String billRnd) {
		Cursor cursor = null;
		Logger.begin();
		List<BillingReqDetails> details = null;
		try {
			String query = SqlQueries.getBillingReqDetailsQuery();
			Logger.debug("Query>>>" + query + ">>kno>>" + kno
					+ ">>billRound>>" + billRnd);

			cursor = db.rawQuery(query, new String[] { kno, billRnd });
			if (cursor != null && cursor.getCount() > 0) {
				details = new ArrayList<BillingReqDetails>();
				if (cursor.moveToFirst()) {
					do {
						BillingReqDetails billingReqDetails = new BillingReqDetails();
						billingReqDetails.setReqNo(cursor.getInt(cursor
								.getColumnIndex("req_no")));
						billingReqDetails.setKno(cursor.getString(cursor
								.getColumnIndex("kno")));
						billingReqDetails.setBillRnd(cursor.getString(cursor
								.getColumnIndex("bill_round")));
						billingReqDetails.setReqStat(cursor.getString(cursor
								.getColumnIndex("req_staus")));
						billingReqDetails.setReqInitTime(cursor
								.getString(cursor
										.getColumnIndex("req_init_time")));
						billingReqDetails
								.setResRecvTime(cursor.getString(cursor
										.getColumnIndex("res_recv_time")));
						billingReqDetails.setMsg(cursor.getString(cursor
								.getColumnIndex("msg")));
						billingReqDetails.setSignalStrength(cursor
								.getString(cursor
										.getColumnIndex("signal_strength")));
						Logger.debug(billingReqDetails + "");
						details.add(billingReqDetails);
					} while (cursor.moveToNext());
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				details = getBillingReqDetail(kno, billRnd);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return details;
	}

	/**
	 * Counts records for each billing status. The first SELECT joins billing_detail to
	 * consumer_details and counts each rec_status. The second counts consumers with no billing row
	 * under the label UN-SERVED. For example, three consumers of one round, two saved with status
	 * X, give {X=2, UN-SERVED=1}. When every consumer has a billing row, the second part groups
	 * over no rows and returns none, so the map has no UN-SERVED key. The map is null when both
	 * parts are empty.
	 */
	public Map<String, String> getBillingStatus() {
		Logger.begin();
		Cursor cursor = null;
		Map<String, String> statusMap = null;
		String query = "SELECT * FROM (SELECT rec_status , count(*) no_of_records "
				+ " FROM billing_detail a ,consumer_details b"
				+ " WHERE a.bill_round = b.bill_round AND a.kno = b.kno"
				+ " GROUP BY rec_status ) UNION ALL"
				+ " SELECT 'UN-SERVED' as rec_status , count(*) no_of_records "
				+ " FROM consumer_details c WHERE NOT EXISTS (SELECT 1"
				+ " FROM billing_detail d WHERE c.bill_round = d.bill_round"
				+ " AND c.kno = d.kno ) GROUP BY rec_status ORDER BY rec_status;";
		try {
			cursor = db.rawQuery(query, null);
			Logger.debug("Query>>" + query);
			if (cursor != null && cursor.getCount() > 0) {
				statusMap = new HashMap<String, String>();
				if (cursor.moveToFirst()) {
					do {
						// Counts are read with getString, so they arrive as text such as "2".
						statusMap.put(
								cursor.getString(cursor
										.getColumnIndex("rec_status")),
								cursor.getString(cursor
										.getColumnIndex("no_of_records")));
					} while (cursor.moveToNext());
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				statusMap = getBillingStatus();
			} catch (SQLException e) {
				Logger.err(e);
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return statusMap;
	}

	/**
	 * Does the same counting as getBillingStatus, split by mr_key and consumer status, and packs
	 * each group into MrdDetails: mr_key goes into MrdCd and the count into NoOfDmnd. Unserved
	 * groups carry a consumer_status of one space. Rows come back ordered by mr_key, and the
	 * result is null when there are none.
	 */
	public List<MrdDetails> getBillingSummary() {
		Logger.begin();
		Cursor cursor = null;
		List<MrdDetails> mrdDetailsList = null;
		String query = "SELECT * FROM (SELECT rec_status, a.consumer_status, mr_key ,"
				+ " count(*) no_of_records  FROM billing_detail a ,consumer_details b"
				+ " WHERE a.bill_round = b.bill_round AND a.kno = b.kno"
				+ " GROUP BY mr_key, rec_status,a.consumer_status ) UNION ALL"
				+ " SELECT 'UN-SERVED' as rec_status, ' ' as consumer_status,mr_key ,"
				+ " count(*) no_of_records  FROM consumer_details c WHERE NOT EXISTS"
				+ " (SELECT 1 FROM billing_detail d WHERE c.bill_round = d.bill_round"
				+ " AND c.kno = d.kno ) GROUP BY mr_key, rec_status, consumer_status"
				+ " ORDER BY mr_key;";
		Logger.debug("Query>>" + query);
		try {
			cursor = db.rawQuery(query, null);
			if (cursor != null && cursor.getCount() > 0) {
				mrdDetailsList = new ArrayList<MrdDetails>();
				if (cursor.moveToFirst()) {
					do {
						MrdDetails mrdDetails = new MrdDetails();
						mrdDetails
								.setMrdCd(cursor.getString(cursor
										.getColumnIndex("mr_key")));
						mrdDetails
								.setStatus(cursor.getString(cursor
										.getColumnIndex("rec_status")));
						mrdDetails
								.setConsumerStatus(cursor.getString(cursor
										.getColumnIndex("consumer_status")));
						mrdDetails.setNoOfDmnd(cursor.getString(cursor
								.getColumnIndex("no_of_records")));
						Logger.debug(mrdDetails + "");
						mrdDetailsList.add(mrdDetails);
					} while (cursor.moveToNext());
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				mrdDetailsList = getBillingSummary();
			} catch (SQLException e) {
				Logger.err(e);
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return mrdDetailsList;
	}

	/**
	 * Returns the stored peripheral of one device_type, using only the first matching row. Returns
	 * null when none is stored or the read fails.
	 */
	public BluetoothDeviceDetails getBluetoothDeviceDetails(String type) {
		String query = "";
		BluetoothDeviceDetails bluetoothDeviceDetails = null;
		Cursor cursor = null;
		try {
			query = "Select * from peripheral_device_details where device_type =?;";
			Logger.debug("query>>" + query);
			cursor = db.rawQuery(query, new String[] { type });
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					bluetoothDeviceDetails = new BluetoothDeviceDetails();
					bluetoothDeviceDetails.setAddress(cursor.getString(cursor
							.getColumnIndex("device_addr")));
					bluetoothDeviceDetails.setName(cursor.getString(cursor
							.getColumnIndex("device_name")));
					bluetoothDeviceDetails.setBluetoothClass(cursor
							.getString(cursor
									.getColumnIndex("device_class")));
					bluetoothDeviceDetails.setType(cursor.getString(cursor
							.getColumnIndex("device_type")));
					bluetoothDeviceDetails.setUuid(cursor.getString(cursor
							.getColumnIndex("device_uuids")));

				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				bluetoothDeviceDetails = getBluetoothDeviceDetails(type);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.debug("bluetoothDeviceDetails>>" + bluetoothDeviceDetails);
		return bluetoothDeviceDetails;
	}

	/**
	 * Looks up one config value by name. resetConfig makes config_param the primary key of
	 * config_details, so at most one row is expected. Returns null for an unknown name or on
	 * failure.
	 */
	public String getConfigDetails(String configParam) {
		Logger.begin();
		Logger.debug("configParamName>>" + configParam);
		Cursor cursor = null;
		String value = null;
		String query = "SELECT config_param, config_value "
				+ "from config_details "
				+ "WHERE config_param = ?;";
		try {
			Logger.debug("query>>" + query);
			cursor = db.rawQuery(query, new String[] { configParam });
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					value = cursor.getString(cursor
							.getColumnIndex("config_value"));
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				value = getConfigDetails(configParam);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		return value;
	}

	/**
	 * Loads all config rows into a name-to-value map. Returns null when the table is empty; a
	 * failure part-way returns the pairs read so far.
	 */
	public Map<String, String> getConfigDetails() {
		Cursor cursor = null;
		Map<String, String> configDetails = null;
		Logger.begin();

		String query = "SELECT config_param, config_value "
				+ "from config_details;";
		try {
			Logger.debug("query>>" + query);
			cursor = db.rawQuery(query, null);
			if (cursor != null && cursor.getCount() > 0) {
				configDetails = new HashMap<String, String>();
				if (cursor.moveToFirst()) {
					do {
						configDetails.put(cursor.getString(cursor
								.getColumnIndex("config_param")), cursor.getString(cursor
										.getColumnIndex("config_value")));
					} while (cursor.moveToNext());
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				configDetails = getConfigDetails();
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		return configDetails;
	}

	/**
	 * Counts billing rows for one status. SqlQueries builds the query text from type and countFor,
	 * and status is bound as its only argument, so that text must hold exactly one placeholder.
	 * Only IllegalStateException is caught, so a null status or SQL that fails throws out to the
	 * caller.
	 */
	public int getCountOfBillingDetails(String type, String status,
			String countFor) {
		Logger.begin();
		Cursor cursor = null;
		int noOfRecords = 0;
		try {
			String query = SqlQueries.getCountOfBillingDetailsQuery(type, countFor);
			cursor = db.rawQuery(query, new String[] { status });
			Logger.debug("Query>>" + query + ">>status>>" + status + ">>Type>>"
					+ type + ">>countFor>>" + countFor);

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					noOfRecords = cursor.getInt(cursor
							.getColumnIndex("no_of_records"));
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				noOfRecords = getCountOfBillingDetails(type, status, countFor);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return noOfRecords;
	}

	/**
	 * Fetches the saved resume point for an mr_key and bill round. It does so only when the
	 * search's record status is "From Last Served Record" in any letter case, the same text
	 * getDropDown offers as a billing-status choice. Any other status returns null without
	 * touching the database. A null searchDetails throws NullPointerException before the try.
	 */
	public ConsumerDetails getCurrentConsumerDetails(SearchDetails searchDetails) {
		Cursor cursor = null;
		ConsumerDetails consumerDetails = null;
		String recStatus = searchDetails.getRecStatus();
		if (recStatus != null
				&& searchDetails.getRecStatus().equalsIgnoreCase(
						"From Last Served Record")) {
			try {
				// current_consumer is keyed by (mr_key, bill_round), so this finds at most one
				// row. saveCurrentConsumerDetails is the method that writes it.
				String query = "SELECT * FROM current_consumer"
						+ " WHERE mr_key =? AND bill_round = ?";
				cursor = db.rawQuery(query, new String[] {
						searchDetails.getMrKey(), searchDetails.getBillRnd() });

				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					consumerDetails = new ConsumerDetails();
					consumerDetails.setKno(cursor.getString(cursor
							.getColumnIndex("kno")));
					consumerDetails.setMrKey(cursor.getString(cursor
							.getColumnIndex("mr_key")));
					consumerDetails.setSlno(cursor.getString(cursor
							.getColumnIndex("sl_no")));
					consumerDetails.setBillRnd(cursor.getString(cursor
							.getColumnIndex("bill_round")));
				}
			} catch (IllegalStateException e) {
				try {
					Logger.debug("Reopening DB>>>");
					open();
					Logger.debug("Reopened DB>>>");
					consumerDetails = getCurrentConsumerDetails(searchDetails);
				} catch (SQLException ex) {
					Logger.err(ex);
				}
			} catch (Exception e) {
				Logger.err(e);
			} finally {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return consumerDetails;
	}

	public String getCurrentKno(String kno) {
		Logger.begin();
		String currentKno = null;
		String query = " SELECT bill_round from consumer_details;";
		try {
			Cursor cursor = db.rawQuery(query, null);
			// The inner finally closes the cursor before any exception reaches the outer catch
			// clauses.
			try {
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				currentKno = getCurrentKno(kno);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return currentKno;
	}

	/**
	 * Reads the single device_detail row that insertDeviceDetails keeps. Columns the insert
	 * writes, such as asset_type, asset_record_type and the created and updated fields, are not
	 * copied back here.
	 */
	public DeviceDetails getDeviceDetails() {
		String query = "";
		DeviceDetails deviceDetails = null;
		Cursor cursor = null;
		try {
			query = "Select * from device_detail;";
			Logger.debug("query>>" + query);
			cursor = db.rawQuery(query, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					deviceDetails = new DeviceDetails();
					deviceDetails.setStatus(cursor.getString(cursor
							.getColumnIndex("status")));
					deviceDetails.setDeviceId(cursor.getString(cursor
							.getColumnIndex("device_id")));
					deviceDetails.setImeiNo(cursor.getString(cursor
							.getColumnIndex("imei_no")));
					deviceDetails.setSimNo(cursor.getString(cursor
							.getColumnIndex("sim_no")));
					deviceDetails.setAndroidVersion(cursor.getString(cursor
							.getColumnIndex("android_version")));
					deviceDetails.setModelNo(cursor.getString(cursor
							.getColumnIndex("model_no")));
					deviceDetails.setMadeBy(cursor.getString(cursor
							.getColumnIndex("made_by")));
					deviceDetails.setSupplier(cursor.getString(cursor
							.getColumnIndex("supplier")));
					deviceDetails.setDateOfPurchase(cursor.getString(cursor
							.getColumnIndex("date_of_purchase")));
					deviceDetails.setWarrantyEndDate(cursor.getString(cursor
							.getColumnIndex("warranty_end_date")));
					deviceDetails.setOperationReceiveDate(cursor
							.getString(cursor
									.getColumnIndex("operation_receive_date")));
					deviceDetails.setAssetDescription(cursor.getString(cursor
							.getColumnIndex("asset_description")));
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				deviceDetails = getDeviceDetails();
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.debug("DeviceDetails>>" + deviceDetails);
		return deviceDetails;
	}

	/**
	 * Builds the option list for one named dropdown. Most types are fixed arrays; the
	 * billing-status and mr_key types read the database, meter status reads AppConfig, and
	 * locality passes to getDropDownLocality. An unknown type gives an empty array. The two query
	 * branches catch nothing, so database errors there reach the caller, which is why the method
	 * declares throws Exception.
	 */
	public DropDown[] getDropDown(String type) throws Exception {
		Logger.begin();
		Logger.debug("Dropdown Type>>" + type);
		DropDown[] data = new DropDown[0];
		String query = null;
		Cursor cursor = null;
		if ("DROP_DOWN_ORDER_BY_CONSUMER_DETAILS".equals(type)) {
			// Keys are consumer_details column names, all written by insertConsumerDetails, each
			// paired with a readable label.
			data = new DropDown[4];
			data[0] = new DropDown("route_sequence_number",
					"Service Route Sequence");
			data[1] = new DropDown("name", "Name");
			data[2] = new DropDown("consumer_type", "Consumer Type");
			data[3] = new DropDown("category", "Consumer Category");

		}

		else if ("DROP_DOWN_BILLING_STATUS_CONSUMER_DETAILS".equals(type)) {
			try {
				query = "select DISTINCT rec_status from billing_detail;";
				Logger.debug("query>>>" + query);
				cursor = db.rawQuery(query, null);
				if (cursor != null) {
					Logger.debug("cursor.getCount() >>" + cursor.getCount());
					// Three fixed entries come first, so the array is sized to the row count plus
					// 3. Rows whose rec_status is null are skipped without shrinking the array, so
					// their slots stay null at the end. For example, distinct statuses {X, null}
					// give length 5, with X at index 3 and null at index 4.
					data = new DropDown[cursor.getCount() + 3];

					int i = 3;
					data[0] = new DropDown("NEW", "NEW");
					// The empty key is labelled All. "From Last Served Record" is the text
					// getCurrentConsumerDetails checks for.
					data[1] = new DropDown("", "All");
					data[2] = new DropDown("From Last Served Record",
							"From Last Served Record");

					if (cursor.getCount() > 0) {
						Logger.debug("cursor.getCount()>>>"
								+ cursor.getCount() + ">>getColumnCount>>"
								+ cursor.getColumnCount());
						if (cursor.moveToFirst()) {
							do {
								if (cursor.getString(cursor
										.getColumnIndex("rec_status")) != null) {
									data[i] = new DropDown(
											cursor.getString(cursor
													.getColumnIndex("rec_status")),
											cursor.getString(cursor
													.getColumnIndex("rec_status")));
									i++;
								}
							} while (cursor.moveToNext());
						}
					}
				}
			} finally {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		} else if ("DROP_DOWN_MRKEY_CONSUMER_DETAILS".equals(type)) {
			try {
				query = "select distinct mr_key,mr_no, zone_no, area_no"
						+ " from consumer_details;";
				Logger.debug("query>>>" + query);
				cursor = db.rawQuery(query, null);
				if (cursor != null) {
					Logger.debug("cursor.getCount() >>" + cursor.getCount());
					// There is one extra slot for "Please Select". Each label joins four columns
					// with dashes: key K, zone Z, mr M and area A give "K-Z-M-A". Because DISTINCT
					// covers all four columns, one mr_key can appear in several entries.
					data = new DropDown[cursor.getCount() + 1];
					int i = 1;
					data[0] = new DropDown("", "Please Select");

					if (cursor.getCount() > 0) {
						if (cursor.moveToFirst()) {
							do {
								Logger.debug("MR KEY>>"
										+ cursor.getString(cursor
												.getColumnIndex("mr_key")));
								data[i] = new DropDown(
										cursor.getString(cursor
												.getColumnIndex("mr_key")),
										cursor.getString(cursor
												.getColumnIndex("mr_key"))
												+ "-"
												+ cursor.getString(cursor
														.getColumnIndex("zone_no"))
												+ "-"
												+ cursor.getString(cursor
														.getColumnIndex("mr_no"))
												+ "-"
												+ cursor.getString(cursor
														.getColumnIndex("area_no")));

								i++;

							} while (cursor.moveToNext());
						}
					}
				}
			} finally {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		} else if ("DROP_DOWN_DEVICE_DETAILS_STATUS".equals(type)) {
			data = new DropDown[2];
			data[0] = new DropDown("ACTIVE", "ACTIVE");
			data[1] = new DropDown("INACTIVE", "INACTIVE");
		} else if ("DROP_DOWN_AUTO_BILLING_STATUS".equals(type)) {
			data = new DropDown[2];
			data[0] = new DropDown("Y", "On");
			data[1] = new DropDown("N", "Off");

		} else if ("DROP_DOWN_AUTO_BILLING_NO_OF_BILL_IN_ONE_GO".equals(type)) {
			data = new DropDown[4];
			data[0] = new DropDown("1", "Default(1)");
			data[1] = new DropDown("2", "Set of 2");
			data[2] = new DropDown("5", "Set of 5");
			data[3] = new DropDown("10", "Set of 10");
		} else if ("DROP_DOWN_AUTO_BILLING_INVOKE_TIME".equals(type)) {
			data = new DropDown[2];
			data[0] = new DropDown("When Screen is Off",
					"When Screen is Off");
			data[1] = new DropDown("Whenever Network Available",
					"Whenever Network Available");
		} else if ("DROP_DOWN_AUTO_BILLING_ORDER_BY".equals(type)) {
			data = new DropDown[2];
			// Keys save_dttm and rt_seq are billing_detail column names, and
			// insertIntoBillingDetail writes both.
			data[0] = new DropDown("save_dttm", "Record Saved Time");
			data[1] = new DropDown("rt_seq", "Service Route Sequence");
		} else if ("DROP_DOWN_AUTO_BILLING_RECURRENT_TIME".equals(type)) {
			// Keys are intervals in seconds that match their labels, for example 1800 for 30
			// minute. 300 is listed first, ahead of the shorter intervals.
			data = new DropDown[7];
			data[0] = new DropDown("300", "5 minute");
			data[1] = new DropDown("30", "30 second");
			data[2] = new DropDown("60", "1 minute");
			data[3] = new DropDown("120", "2 minute");
			data[4] = new DropDown("600", "10 minute");
			data[5] = new DropDown("1800", "30 minute");
			data[6] = new DropDown("3600", "1 hour");
		} else if ("DROP_DOWN_AUTO_BILLING_NO_OF_ATTEMPT".equals(type)) {
			data = new DropDown[4];
			data[0] = new DropDown("3", "3");
			data[1] = new DropDown("1", "1");
			data[2] = new DropDown("2", "2");
			data[3] = new DropDown("5", "5");
		} else if ("DROP_DOWN_CONNECTION_STATUS_BILLING_DETAILS".equals(type)) {
			data = new DropDown[6];
			data[0] = new DropDown("", "Select");
			// Status codes from ConsumerStatusLookup become text keys by concatenation with an
			// empty string, and their descriptions become the labels.
			data[1] = new DropDown("" + ConsumerStatusLookup.RECORD_ENTERED.getStatusCode(),
					ConsumerStatusLookup.RECORD_ENTERED.getStatusDescr());
			data[2] = new DropDown("" + ConsumerStatusLookup.DISCONNECTED.getStatusCode(),
					ConsumerStatusLookup.DISCONNECTED.getStatusDescr());
			data[3] = new DropDown("" + ConsumerStatusLookup.METER_INSTALLED.getStatusCode(),
					ConsumerStatusLookup.METER_INSTALLED.getStatusDescr());
			data[4] = new DropDown("" + ConsumerStatusLookup.REOPENING.getStatusCode(),
					ConsumerStatusLookup.REOPENING.getStatusDescr());
			data[5] = new DropDown("" + ConsumerStatusLookup.CAT_CHANGE.getStatusCode(),
					ConsumerStatusLookup.CAT_CHANGE.getStatusDescr());
		} else if ("DROP_DOWN_METER_STATUS_BILLING_DETAILS".equals(type)) {
			// A non-empty METER_STATUS_LIST config replaces the built-in list. It is split on
			// commas without trimming, so "A,B" gives Select, A, B, while "A, B" keeps the space
			// in " B". A value made only of commas splits into no parts, so the method falls
			// through to the built-in list.
			String mtrRemarkList = AppConfig.getConfig("METER_STATUS_LIST");
			Logger.debug("mtrRemarkList @ server>>" + mtrRemarkList);
			String st[] = null;
			DropDown mtrStatDropDown[] = null;
			if (!UtilityForAll.isEmptyString(mtrRemarkList)) {
				st = mtrRemarkList.split(",");
				if (st.length > 0) {
					// one extra slot for the leading "Select" entry
					mtrStatDropDown = new DropDown[st.length + 1];
					mtrStatDropDown[0] = new DropDown("", "Select");
					// j stays one ahead of i, so the config codes fill slots 1 to n after the
					// Select entry.
					for (int i = 0, j = 1; i < st.length; i++, j++) {
						mtrStatDropDown[j] = new DropDown(st[i], st[i]);
					}
					Logger.end();
					return mtrStatDropDown;
				}
			}

			// Built-in meter statuses, used when the config gives none. Each of these codes also
			// belongs to one group in getMeterReadTypeLookUp.
			data = new DropDown[11];
			data[0] = new DropDown("", "Select");
			data[1] = new DropDown("OK", "OK");
			data[2] = new DropDown("MLOC", "MLOC");
			data[3] = new DropDown("STP", "STP");
			data[4] = new DropDown("MTTM", "MTTM");
			data[5] = new DropDown("UNMT", "UNMT");
			data[6] = new DropDown("CUT", "CUT");
			data[7] = new DropDown("NOWC", "NOWC");
			data[8] = new DropDown("NUW", "NUW");
			data[9] = new DropDown("ADF", "ADF");
			data[10] = new DropDown("DUST", "DUST");
		} else if ("DROP_DOWN_NEW_CONNECTION_TYPE_OF_APPLICATION".equals(type)) {
			data = new DropDown[5];
			data[0] = new DropDown("", "Please Select");
			data[1] = new DropDown("PERMCONN", "Water Connection");
			data[2] = new DropDown("SEWCONN", "Sewerage Connection");
			data[3] = new DropDown("WATERSEW",
					"Water and Sewerage Connection");
			data[4] = new DropDown("REGULARIZATION", "Regularization");
		} else if ("DROP_DOWN_NEW_CONNECTION_LOCALITY".equals(type)) {
			// Passes null as the key to getDropDownLocality, which can return null instead of an
			// array when its read is cut short.
			data = getDropDownLocality(null);
		}
		Logger.end();
		return data;
	}

	public DropDown[] getDropDown(String type, String key) {
		// Reads one coded dropdown from the dropdown table, where dropdown_cd equals key; type is
		// only logged. Index 0 is always the method's own "Please Select" entry. Stored values
		// containing "Please" are left out, in any ASCII letter case, as SQLite LIKE compares
		// them. Only IllegalStateException is caught, so a null key, rejected when bound, reaches
		// the caller.
		Logger.begin();
		DropDown[] data = new DropDown[0];
		String query = null;
		Cursor cursor = null;
		Logger.debug("type>>" + type + ">>code>>" + key);

		try {
			query = " SELECT distinct dropdown_cd,dropdown_key,dropdown_value"
					+ " from dropdown where dropdown_value"
					+ " not like '%Please%' and dropdown_cd=? ;";
			Logger.debug("query>>>" + query);
			cursor = db.rawQuery(query, new String[] { key });
			if (cursor != null) {
				Logger.debug("cursor.getCount() >>" + cursor.getCount());
				data = new DropDown[cursor.getCount() + 1];

				int i = 1;
				data[0] = new DropDown("", "Please Select");
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							data[i] = new DropDown(cursor.getString(cursor
									.getColumnIndex("dropdown_key")),
									cursor.getString(cursor
											.getColumnIndex("dropdown_value")));
							i++;
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				data = getDropDown(type, key);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return data;
	}

	public DropDown[] getDropDownLocality(String key) {
		// Builds the locality list from the query text SqlQueries makes for key, with AREA_CODE as
		// key and AREA_DESC as label, after a leading "Please Select". Unlike the sibling readers,
		// data starts as null, so a read cut short can return null rather than an empty array.
		Logger.begin();
		DropDown[] data = null;
		String query = null;
		Cursor cursor = null;
		try {
			query = SqlQueries.getDropDownLocalityQuery(key);
			Logger.debug("query>>>" + query);
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				Logger.debug("cursor.getCount() >>" + cursor.getCount());
				data = new DropDown[cursor.getCount() + 1];

				int i = 1;
				data[0] = new DropDown("", "Please Select");
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							data[i] = new DropDown(cursor.getString(cursor
									.getColumnIndex("AREA_CODE")),
									cursor.getString(cursor
											.getColumnIndex("AREA_DESC")));
							i++;
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				data = getDropDownLocality(key);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return data;
	}

	public DropDown[] getDropDownSubLocality(String locality) {
		// Lists the sub-areas of one AREA_CODE, sorted by name, with "Please Select" first; the
		// LIKE filter leaves out stored names containing "Please".
		Logger.begin();
		DropDown[] data = new DropDown[0];
		String query = null;
		Cursor cursor = null;
		Logger.debug("locality>>" + locality);

		try {
			query = " SELECT distinct SUB_AREA_CODE,SUB_AREA_NAME from locality"
					+ " where SUB_AREA_NAME not like '%Please%' and "
					+ "AREA_CODE=? order by SUB_AREA_NAME";
			Logger.debug("query>>>" + query);
			cursor = db.rawQuery(query, new String[] { locality });
			if (cursor != null) {
				Logger.debug("cursor.getCount() >>" + cursor.getCount());
				data = new DropDown[cursor.getCount() + 1];

				int i = 1;
				data[0] = new DropDown("", "Please Select");
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							data[i] = new DropDown(cursor.getString(cursor
									.getColumnIndex("SUB_AREA_CODE")),
									cursor.getString(cursor
											.getColumnIndex("SUB_AREA_NAME")));
							i++;
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				data = getDropDownSubLocality(locality);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return data;
	}

	public DropDown[] getDropDownZroLocationForNewCon() {
		// Builds the ZRO location list for new connections from the SqlQueries query, which must
		// return dropdown_key and dropdown_value columns. "Please Select" is placed first.
		Logger.begin();
		DropDown[] data = new DropDown[0];
		String query = null;
		Cursor cursor = null;
		try {
			query = SqlQueries.getDropDownZroLocationForNewConQuery();
			Logger.debug("query>>>" + query);
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				Logger.debug("cursor.getCount() >>" + cursor.getCount());
				data = new DropDown[cursor.getCount() + 1];

				int i = 1;
				data[0] = new DropDown("", "Please Select");
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							data[i] = new DropDown(cursor.getString(cursor
									.getColumnIndex("dropdown_key")),
									cursor.getString(cursor
											.getColumnIndex("dropdown_value")));
							i++;
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				data = getDropDownZroLocationForNewCon();
			} catch (SQLException e) {
				Logger.err(e);
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return data;
	}

	public MeterReadTypeLookUp getMeterReadTypeLookUp() {
		// Builds the four meter-read groups from fixed code lists, without touching the database.
		// Each group holds a label and a comma-separated code string. Every code in getDropDown's
		// built-in meter-status list appears in exactly one group: OK and NUW are regular, MLOC,
		// ADF and DUST provisional, STP, MTTM and UNMT average, and CUT and NOWC no-billing.
		MeterReadTypeLookUp meterReadTypeLookUp = new MeterReadTypeLookUp();
		meterReadTypeLookUp
				.setAverageReadType(new MeterReadType("Average Read",
						"BYPS,DFMT,MREV,MTTM,REP,STP,TEST,UNMT"));
		meterReadTypeLookUp.setNoBillingReadType(new MeterReadType(
				"No Billing Read", "CUT,NOWC,NTRC"));
		meterReadTypeLookUp.setProvisionalReadType(new MeterReadType(
				"Provisional Read",
				"ADF,BJAM,DUST,MBUR,MLOC,NRES,NS,PLOC,RDDT,VMMT"));
		meterReadTypeLookUp.setRegularReadType(new MeterReadType(
				"Regular Read", "DEM,NUW,OK,PLUG,PUMP"));

		return meterReadTypeLookUp;
	}

	public List<MrdDetails> getMrdDetailsList(String mrd) {
		// Counts consumers for each (mr_key, zone_no, mr_no, area_no, bill_round), either for the
		// given mr keys or, when mrd is empty, for all of them. Returns an empty list, never null,
		// when nothing matches.
		Cursor cursor = null;
		Logger.begin();
		String query = null;
		List<MrdDetails> mrdDetailsList = new ArrayList<MrdDetails>();
		try {
			if (!UtilityForAll.isEmptyString(mrd)) {
				// The key list replaces the ? by text substitution, because a bound argument
				// stands for a single value and cannot expand into an IN list. The logged text
				// shows the exact SQL that is sent.
				mrd = UtilityForAll.makeValidINParameter(mrd);
				query = "SELECT mr_key ,zone_no ,mr_no ,area_no ,bill_round , "
						+ "count(*) no_of_records  FROM consumer_details "
						+ "WHERE mr_key in(?) GROUP BY mr_key ,zone_no ,mr_no ,"
						+ "area_no ,bill_round ;";
				Logger.debug("Query>>" + query.replace("?", mrd));
				cursor = db.rawQuery(query.replace("?", mrd), null);
			} else {
				query = "SELECT mr_key ,zone_no ,mr_no ,area_no ,bill_round , "
						+ "count(*) no_of_records  FROM consumer_details "
						+ "GROUP BY mr_key ,zone_no ,mr_no ,area_no ,bill_round ;";
				cursor = db.rawQuery(query, null);
			}
			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						MrdDetails mrdDetails = new MrdDetails();
						mrdDetails.setMrdCd(cursor.getString(cursor
								.getColumnIndex("mr_key")));
						mrdDetails.setSubZone(cursor.getString(cursor
								.getColumnIndex("zone_no")));
						mrdDetails.setMrNo(cursor.getString(cursor
								.getColumnIndex("mr_no")));
						mrdDetails.setAreaCd(cursor.getString(cursor
								.getColumnIndex("area_no")));
						mrdDetails.setBillRnd(cursor.getString(cursor
								.getColumnIndex("bill_round")));
						mrdDetails.setNoOfDmnd(cursor.getString(cursor
								.getColumnIndex("no_of_records")));
						mrdDetailsList.add(mrdDetails);
					} while (cursor.moveToNext());
				}
			}

		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				mrdDetailsList = getMrdDetailsList(mrd);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		Logger.end();
		return mrdDetailsList;
	}

	public DropDown[] getOpenBillRound() {
		// Gets the open bill rounds from AppConfig rather than the database: OPEN_BILL_ROUND, then
		// OPEN_BILL_ROUND_BULK, each added when non-empty. If both are set to R1 and R2, the
		// result is two entries with empty keys and labels R1 and R2. A null config value throws
		// at isEmpty; the error is logged and whatever was added before it is kept.
		Logger.begin();
		int i = 0;
		DropDown[] billRoundDetails = null;
		Cursor cursor = null;
		List<String> billRoundDetailsList = new ArrayList<String>();
		try {
			String openBillRound = AppConfig.getConfig("OPEN_BILL_ROUND");
			if (!openBillRound.isEmpty()) {
				billRoundDetailsList.add(openBillRound);
			}

			openBillRound = AppConfig.getConfig("OPEN_BILL_ROUND_BULK");
			if (!openBillRound.isEmpty()) {
				billRoundDetailsList.add(openBillRound);
			}

		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				getOpenBillRound();
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		// The array is sized to the rounds collected, so it is empty, not null, when neither value
		// is set.
		billRoundDetails = new DropDown[billRoundDetailsList.size()];
		for (String billRoundDetail : billRoundDetailsList) {
			billRoundDetails[i] = new DropDown("", billRoundDetail);
			i++;
		}
		Logger.debug("billRoundDetails>>>" + billRoundDetailsList);
		Logger.end();
		return billRoundDetails;
	}

	public String[] getPinCodes() {
		// Returns every PIN_CODE from the SqlQueries query in an array sized exactly to the row
		// count, empty when there are no rows.
		Logger.begin();
		String[] pinCodes = null;
		String query = null;
		Cursor cursor = null;

		try {
			query = SqlQueries.getPinCodesQuery();
			Logger.debug("query>>>" + query);
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				Logger.debug("cursor.getCount() >>" + cursor.getCount());
				pinCodes = new String[cursor.getCount()];

				int i = 0;
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							pinCodes[i] = cursor.getString(cursor
									.getColumnIndex("PIN_CODE"));
							i++;
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				pinCodes = getPinCodes();
			} catch (SQLException e) {
				Logger.err(e);
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return pinCodes;
	}

	public User getUserDetails(String userId) {
		// Loads one user by id through db.query, with the id bound. Returns null when no row
		// matches or the read fails.
		Logger.begin();
		Cursor cursor = null;
		User userDetails = null;
		try {
			cursor = db.query("user_details", null, "id = ? ",
					new String[] { userId }, null, null, null);
			if (cursor != null) {
				Logger.debug("row count>>" + cursor.getCount());
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					userDetails = new User();
					userDetails.setId(cursor.getString(cursor
							.getColumnIndex("id")));
					userDetails.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					userDetails.setKey(cursor.getString(cursor
							.getColumnIndex("key")));
					userDetails.setRole(cursor.getString(cursor
							.getColumnIndex("role")));
					userDetails.setLstUpdtOn(cursor.getString(cursor
							.getColumnIndex("last_updt_on")));
					userDetails.setStatus(cursor.getString(cursor
							.getColumnIndex("status")));
					userDetails.setZroLoc(cursor.getString(cursor
							.getColumnIndex("zroLoc")));
					userDetails.setContactNo(cursor.getString(cursor
							.getColumnIndex("contact_no")));
					// fp holds the toString() text written by insertUserDetails and
					// updateUserDetails. The brackets are stripped and the rest is split on
					// ", " as toString() joins it, so a stored "[]" reads back as a single empty string.
					String fpText = cursor.getString(cursor
							.getColumnIndex("fp"));
					if (fpText != null) {
						userDetails.setFp(Arrays.asList(fpText.replace("[",
								"").replace("]", "").split(", ")));
					}
				}
				Logger.debug("userDetails  in db>>>" + userDetails);
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				userDetails = getUserDetails(userId);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return userDetails;
	}

	public long insertBluetoothDeviceDetails(
			BluetoothDeviceDetails bluetoothDeviceDetails) {
		// Create a new row of values to insert.
		long newRowId = 0;
		// Replaces the stored peripheral of this type by deleting, then inserting, as two separate
		// statements; if the insert fails, the old row is already gone. Returns the new row id, or
		// -1 when SQLiteDatabase.insert reports failure.
		try {
			/*
			 * Delete if any entry already exists
			 */
			deleteBluetoothDeviceDetails(bluetoothDeviceDetails);
			ContentValues values = new ContentValues();
			values.put("device_addr", bluetoothDeviceDetails.getAddress());
			values.put("device_class",
					bluetoothDeviceDetails.getBluetoothClass());
			values.put("device_name", bluetoothDeviceDetails.getName());
			values.put("device_type", bluetoothDeviceDetails.getType());
			values.put("device_uuids", bluetoothDeviceDetails.getUuid());
			newRowId = db.insert("peripheral_device_details", null,
					values);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newRowId = insertBluetoothDeviceDetails(bluetoothDeviceDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("rowInserted>>" + newRowId);
		return newRowId;
	}

	public long insertConfigDetails(String configParamName,
			String configParamValue) {
		// Create a new row of values to insert.
		long newRowId = 0;
		// Upserts a config value: updateConfigDetails runs first, and a new row is inserted only
		// when no row changed. The result is therefore either the update count (1 for an existing
		// name) or the new row id, which is -1 if the insert failed. An SQLiteException during the
		// insert falls back to one more update attempt.
		try {
			Logger.begin();
			Logger.debug("configParamName>>" + configParamName
					+ ">>configParamValue>>" + configParamValue);
			newRowId = updateConfigDetails(configParamName, configParamValue);
			if (newRowId > 0)
				return newRowId;
			ContentValues values = new ContentValues();
			values.put("config_param", configParamName);
			values.put("config_value", configParamValue);
			newRowId = db.insert("config_details", null, values);
			Logger.debug("rowInserted" + newRowId);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newRowId = insertConfigDetails(configParamName,
						configParamValue);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (SQLiteException e) {
			newRowId = updateConfigDetails(configParamName, configParamValue);
		}

		return newRowId;
	}

	public long insertPlotDetails(String kno, String plotArea) {
		// Create a new row of values to insert.
		long newRowId = 0;
		// Uses the same update-then-insert upsert as insertConfigDetails, keyed by
		// plot_details_kno in plot_details.
		try {
			Logger.begin();
			Logger.debug("kno>>" + kno + ">>plotArea>>" + plotArea);
			newRowId = updatePlotDetails(kno, plotArea);
			if (newRowId > 0)
				return newRowId;
			ContentValues values = new ContentValues();
			values.put("plot_details_kno", kno);
			values.put("plot_details_area", plotArea);
			newRowId = db.insert("plot_details", null, values);
			Logger.debug("rowInserted" + newRowId);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newRowId = insertPlotDetails(kno, plotArea);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (SQLiteException e) {
			newRowId = updatePlotDetails(kno, plotArea);
		}

		return newRowId;
	}

	public String getPLotDetails(String kno) {
		// Returns the stored plot area for kno from the first row of the SqlQueries query, with
		// kno bound, or null.
		Logger.begin();
		Cursor cursor = null;
		String plotArea = null;
		try {
			String query = SqlQueries.getPotAreaQuery();
			Logger.debug("query>>" + query + ">>kno>>" + kno);
			cursor = db.rawQuery(query, new String[] { kno });
			if (cursor != null) {
				Logger.debug("cursor.getCount() >>" + cursor.getCount());
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					plotArea = cursor.getString(cursor
							.getColumnIndex("plot_details_area"));
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				plotArea = getPLotDetails(kno);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return plotArea;
	}

	public long insertConsumerDetails(ConsumerDetail consumerDetail, int seqNo) {

		// Inserts one consumer row built from the downloaded detail and stores seqNo as sl_no. The
		// ContentValues are built outside the try, so a null consumerDetail or null
		// previous-reading details throws NullPointerException to the caller. Only
		// IllegalStateException is handled; a failed insert shows up as -1 from
		// SQLiteDatabase.insert.
		Logger.begin();
		Log.e("KNO",
				" before insertion - " + consumerDetail.getKno()
						+ " bill round- " + consumerDetail.getBillRound());
		long newRowId = 0;
		ContentValues values = new ContentValues();

		values.put("sl_no", seqNo);
		values.put("route_sequence_number",
				consumerDetail.getRouteSequenceNumber());
		values.put("bill_round", consumerDetail.getBillRound());
		values.put("zone_no", consumerDetail.getZone());
		values.put("mr_key", consumerDetail.getMrkey());
		values.put("mr_no", consumerDetail.getMrNo());
		values.put("area_no", consumerDetail.getAreaNo());
		values.put("category", consumerDetail.getCategory());
		values.put("isSelf", consumerDetail.getIsSelf());
		values.put("consumer_address", consumerDetail.getConsumerAddress());
		values.put("consumer_status", consumerDetail.getConsumerStatus());
		values.put("consumer_type", consumerDetail.getConsumerType());
		values.put("kno", consumerDetail.getKno());
		values.put("wc_no", consumerDetail.getWcno());
		values.put("name", consumerDetail.getName());
		values.put("meter_number", consumerDetail.getMeterNumber());
		values.put("meter_make", consumerDetail.getMeterMake());
		values.put("sa_type", consumerDetail.getSAType());
		values.put("mobile_no",
				consumerDetail.getXmobileNoofConsumer());
		values.put("email_id", consumerDetail.getZemailofConsumer());
		values.put("previous_average_consumption",
				consumerDetail.getPreviousMeterReadDetails()
						.getPreviousAverageConsumption());
		values.put("previous_meter_read",
				consumerDetail.getPreviousMeterReadDetails()
						.getPreviousMeterRead());
		values.put("previous_meter_read_date",
				consumerDetail.getPreviousMeterReadDetails()
						.getPreviousMeterReadDate());
		values.put("previous_meter_read_status",
				consumerDetail.getPreviousMeterReadDetails()
						.getPreviousMeterReadStatus());
		values.put("previous_no_of_floors",
				consumerDetail.getPreviousMeterReadDetails()
						.getPreviousNoOfFloors());
		values.put("previous_actual_meter_read",
				consumerDetail.getPreviousMeterReadDetails()
						.getPreviousActualMeterRead());
		values.put("previous_actual_meter_read_date",
				consumerDetail.getPreviousMeterReadDetails()
						.getPreviousActualMeterReadDate());
		values.put("previous_actual_meter_read_status",
				consumerDetail.getPreviousMeterReadDetails()
						.getPreviousActualMeterReadStatus());

		try {
			newRowId = db.insert("consumer_details", null, values);

		} catch (IllegalStateException ise) {
			Log.e("insertion- ", "inside first catch");
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newRowId = insertConsumerDetails(consumerDetail, seqNo);
			} catch (SQLException e) {
				Logger.err(e);
				Log.e("insertion- ", "inside second catch");
				newRowId = 0;
			}
		}
		Logger.end();
		return newRowId;
	}

	public long insertDeviceDetails(DeviceDetails deviceDetails) {
		// Create a new row of values to insert.
		long newRowId = 0;
		// Keeps device_detail to one row by emptying it before the new details are inserted.
		// deleteDeviceDetails swallows its own errors, so the insert runs even when clearing
		// failed.
		try {
			/*
			 * Delete if any entry already exists
			 */
			deleteDeviceDetails(deviceDetails);
			/*
			 * Store device details
			 */
			ContentValues values = new ContentValues();
			values.put("device_id", deviceDetails.getDeviceId());
			values.put("status", deviceDetails.getStatus());
			values.put("model_no", deviceDetails.getModelNo());
			values.put("imei_no", deviceDetails.getImeiNo());
			values.put("sim_no", deviceDetails.getSimNo());
			values.put("android_version",
					deviceDetails.getAndroidVersion());
			values.put("made_by", deviceDetails.getMadeBy());
			values.put("supplier", deviceDetails.getSupplier());
			values.put("date_of_purchase", deviceDetails.getDateOfPurchase());
			values.put("warranty_end_date", deviceDetails.getWarrantyEndDate());
			values.put("operation_receive_date",
					deviceDetails.getOperationReceiveDate());
			values.put("asset_description",
					deviceDetails.getAssetDescription());
			values.put("asset_type", deviceDetails.getAssetType());
			values.put("asset_record_type",
					deviceDetails.getAssetRecordType());
			values.put("last_update_on_date",
					deviceDetails.getLastUpdateOnDate());
			values.put("last_updated_by",
					deviceDetails.getLastUpdatedBy());
			values.put("create_on_date",
					deviceDetails.getCreateOnDate());
			values.put("created_by", deviceDetails.getCreatedBy());

			newRowId = db.insert("device_detail", null, values);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newRowId = insertDeviceDetails(deviceDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("rowInserted>>" + newRowId);
		return newRowId;
	}

	public long insertDropdownDetails(String code, String key, String val) {
		// Create a new row of values to insert.
		long newRowId = 0;
		// Inserts a dropdown entry. When insert returns a negative id, it instead updates the
		// value of the row with the same code and key. The result is a row id after an insert, or
		// an update count after the fallback.
		Logger.begin();
		try {
			Logger.debug("code>>" + code + ">>key>>" + key + ">>val>>" + val);
			ContentValues values = new ContentValues();
			values.put("dropdown_cd", code);
			values.put("dropdown_key", key);
			values.put("dropdown_value", val);

			newRowId = db.insert("dropdown", null, values);
			if (newRowId < 0)
				newRowId = updateDropdownDetails(code, key, val);
			Logger.debug("rowInserted>>" + newRowId);

		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newRowId = insertDropdownDetails(code, key, val);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (SQLiteException e) {
			newRowId = updateDropdownDetails(code, key, val);
		}
		return newRowId;
	}

	public long insertIntoBillDetail(String kno, String billRnd,
			String billId, RowDetails rowDetails) {
		// Create a new row of values to insert.
		Logger.begin();
		long newRowId = 0;

		try {
			Logger.debug("kno>>" + kno + ">>billRnd>>" + billRnd + ">>billId>>"
					+ billId + ">>Seq>>" + rowDetails.getSeq()
					+ ">>Label>>" + rowDetails.getLabel() + ">>Value>>"
					+ rowDetails.getValue());
			ContentValues values = new ContentValues();
			values.put("kno", kno);
			values.put("bill_round", billRnd);
			values.put("bill_id", billId);
			values.put("seq", rowDetails.getSeq());
			values.put("label", rowDetails.getLabel());
			values.put("value", rowDetails.getValue());
			try {
				newRowId = db.insert("bill_details", null, values);
			} catch (SQLiteException e) {
				Logger.debug(e.getMessage() + ">>row exists, going to delete all details for >>kno>>" + kno
						+ ">>billRnd>>" + billRnd + ">>billId>>" + billId + ">>Seq>>" + rowDetails.getSeq());
				if(deleteBillDetail(kno, billRnd, billId, rowDetails.getSeq()) > 0) {
					newRowId = insertIntoBillDetail(kno, billRnd, billId, rowDetails);
					Logger.debug("rowInserted after delete>>" + newRowId);
				} else {
					newRowId = 0;
				}
			}
			// insert usually reports a failure by returning -1 rather than throwing, so the same
			// delete-and-retry runs for that case as well.
			if(newRowId < 0) {
				if(deleteBillDetail(kno, billRnd, billId, rowDetails.getSeq()) > 0) {
					newRowId = insertIntoBillDetail(kno, billRnd, billId, rowDetails);
					Logger.debug("rowInserted after delete>>" + newRowId);
				}
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newRowId = insertIntoBillDetail(kno, billRnd, billId,
						rowDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("rowInserted>>" + newRowId);
		Logger.end();
		return newRowId;
	}

	public long insertIntoBillingDetail(BillingDetails billingDetials) {
		// Create a new row of values to insert.
		Logger.begin();
		long newRowId = 0;

		try {
			long rowsDeleted = deleteBillingDetail(billingDetials);
			Logger.debug("rowsDeleted>>>" + rowsDeleted);
			ContentValues values = new ContentValues();

			values.put("avg_con",
					billingDetials.getAvgCon());
			values.put("kno", billingDetials.getKno());
			values.put("meter_read", billingDetials.getMtrRd());
			values.put("meter_read_date",
					billingDetials.getMtrRdDt());
			values.put("meter_read_rem",
					billingDetials.getMtrRdRem());
			values.put("consumer_status",
					billingDetials.getConsumerStatus());
			values.put("rec_status", billingDetials.getStatus());
			values.put("no_of_floors",
					billingDetials.getNoOfFlr());
			values.put("bill_round", billingDetials.getBillRnd());
			values.put("billing_mode", billingDetials.getMode());
			values.put("rt_seq",
					billingDetials.getRtSeq());
			values.put("meter_make",
					billingDetials.getMeterModel());
			values.put("meter_number",
					billingDetials.getMeterNumber());
			values.put("sa_type_cd", billingDetials.getSaTypeCd());
			values.put("img_ready_to_sync",
					billingDetials.getImageReadyToSync());
			values.put("img_read_type", billingDetials.getImgReadType());
			values.put("lat", billingDetials.getLat());
			values.put("lon", billingDetials.getLon());

			// The save time uses local time in yyyy-MM-dd HH:mm:ss.SSS, with every field
			// zero-padded from year down to milliseconds. Its text order therefore matches time
			// order, which suits the save_dttm ordering that getDropDown offers.
			String savDttm = (new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS")).format(new Date());

			values.put("save_dttm", savDttm);

			newRowId = db.insert("billing_detail", null, values);

		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newRowId = insertIntoBillingDetail(billingDetials);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			// Any other failure is rethrown as DatabaseException. Its message is "CDB", a line
			// number taken from the current thread's stack trace, a dash, and the original
			// message.
			throw new DatabaseException("CDB"
					+ Thread.currentThread().getStackTrace()[1].getLineNumber()
					+ "-" + e.getLocalizedMessage());
		}
		Logger.debug("rowInserted>>" + newRowId);
		Logger.end();
		return newRowId;
	}

	public long insertIntoBillingReqDetails(BillingReqDetails billingReqDetails) {
		// Create a new row of values to insert.
		Logger.begin();
		long newRowId = 0;
		ContentValues values = new ContentValues();
		values.put("bill_round", billingReqDetails.getBillRnd());
		values.put("kno", billingReqDetails.getKno());
		values.put("req_no", billingReqDetails.getReqNo());
		values.put("req_init_time", billingReqDetails.getReqInitTime());
		values.put("signal_strength", billingReqDetails.getSignalStrength());
		try {
			newRowId = db.insert("billing_req_detail", null, values);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newRowId = insertIntoBillingReqDetails(billingReqDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		}
		Logger.debug("rowInserted>>" + newRowId);
		Logger.end();
		return newRowId;
	}

	public long insertIntoMrdDetails(MrdDetails mrdDetails) {

		// Create a new row of values to insert.
		Logger.begin();
		long newRowId = 0;
		try {
			Logger.debug("mrdDetails>>" + mrdDetails);
			if (mrdDetails != null) {
				ContentValues values = new ContentValues();

				values.put("area_cd", mrdDetails.getAreaCd());
				values.put("area_desc", mrdDetails.getAreaDesc());
				values.put("mrd_cd", mrdDetails.getMrdCd());
				values.put("mr_cd", mrdDetails.getMrNo());
				values.put("no_act_dmnd",
						mrdDetails.getNoOfActDmnd());
				values.put("no_dmnd",
						mrdDetails.getNoOfDmnd());
				values.put("subzone_cd",
						mrdDetails.getSubZone());
				values.put("zro_cd", mrdDetails.getZroCd());
				values.put("zro_loc", mrdDetails.getZroDesc());

				newRowId = db.insert("mrd_details", null, values);
				Logger.debug("mrd_details");
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newRowId = insertIntoMrdDetails(mrdDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("rowInserted>>" + newRowId);
		Logger.end();
		return newRowId;
	}

	public long insertLocalityDetails(List<ColDetails> colDetails) {

		// Create a new row of values to insert.
		Logger.begin();
		long newRowId = 0;
		try {
			Logger.debug("colDetails>>" + colDetails);

			ContentValues values = new ContentValues();
			for (int i = 0; colDetails != null && i < colDetails.size(); i++) {
				values.put(colDetails.get(i).getKey(), colDetails.get(i)
						.getVal());
			}

			newRowId = db.insert("locality", null, values);
			Logger.debug("rowInserted" + newRowId);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newRowId = insertLocalityDetails(colDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (SQLiteException e) {
			Logger.err(e);
		}
		return newRowId;
	}

	/**
	 * Adds a booklet file after deleteNewConFileDetails clears unused rows. With a positive file
	 * number, only that file's unused row is cleared; with a null or non-positive one, every
	 * unused booklet row is deleted first. A null argument still clears every unused row and then
	 * throws NullPointerException to the caller. newRowId briefly holds the delete count until the
	 * insert result replaces it.
	 */
	public long insertNewConFileDetails(
			NewConBookletDetails newConBookletDetails) {
		// Create a new row of values to insert.
		Logger.begin();
		long newRowId = 0;

		try {
			Logger.debug("newConBookletDetails>>" + newConBookletDetails);

			newRowId = deleteNewConFileDetails(newConBookletDetails);

			ContentValues values = new ContentValues();
			values.put("FILE_NO", newConBookletDetails.getFileNo());
			values.put("FILE_ZRO", newConBookletDetails.getZroCd());
			values.put("FILE_CREATED_ON",
					newConBookletDetails.getCreatedOn());
			values.put("FILE_USED_FLAG",
					newConBookletDetails.getUsedFlag());
			values.put("FILE_USED_ON",
					newConBookletDetails.getUsedOn());

			newRowId = db.insert("NEW_CON_FILE_DETAILS", null, values);
			Logger.debug("rowInserted>>" + newRowId);

		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newRowId = insertNewConFileDetails(newConBookletDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (SQLiteException e) {
			Logger.debug("File no already there in Used status");
		}
		return newRowId;
	}

	public long insertUserDetails(User userDetails) {
		// Create a new row of values to insert.
		long newRowId = 0;
		// Inserts a user row. fp is stored as the list's toString text: a list of a and b becomes
		// "[a, b]", which getUserDetails splits back, and an empty list is stored as "[]".
		// contact_no is set only when it is non-empty.
		try {
			ContentValues values = new ContentValues();
			values.put("id", userDetails.getId());
			values.put("key", userDetails.getKey());
			values.put("status", userDetails.getStatus());
			values.put("name", userDetails.getName());
			values.put("last_updt_on", userDetails.getLstUpdtOn());
			values.put("role", userDetails.getRole());
			values.put("zroLoc", userDetails.getZroLoc());
			if (userDetails.getFp() != null) {
				values.put("fp", userDetails.getFp().toString());
			}
			if (!UtilityForAll.isEmptyString(userDetails.getContactNo())) {
				values.put("contact_no", userDetails.getContactNo());
			}
			newRowId = db.insert("user_details", null, values);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newRowId = insertUserDetails(userDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("rowInserted>>" + newRowId);
		return newRowId;
	}

	public boolean isOpen() throws SQLException {
		// Reports whether db is usable. As a side effect, it opens the database through the helper
		// when db is still null. Every failure, including a null helper, gives false instead of an
		// exception.
		Logger.begin();
		boolean result = false;
		try {
			if (db == null) {
				try {
					db = dbHelper.getWritableDatabase();
					Logger.debug("db re initiated !!");
				} catch (Exception e) {
					Logger.err(e);
				}
			}
			if (db != null) {
				result = db.isOpen();
			}
		} catch (Exception e) {
		}
		Logger.end();
		return result;
	}

	// ---opens the database---
	public void open() throws SQLException {
		// Makes sure db is open. isOpen() may already have opened it, and then nothing more
		// happens. Otherwise a missing helper is fetched again from the stored ctx, and the helper
		// is asked for a writable database. With neither a helper nor a ctx, the
		// NullPointerException reaches the caller, as does any failure of getWritableDatabase.
		Logger.begin();
		if (!isOpen()) {
			if (dbHelper == null) {
				if (ctx != null) {
					dbHelper = DbHelper.getInstance(ctx);
				}
			}
			db = dbHelper.getWritableDatabase();
			Logger.debug("Reopen Success");
		}
		Logger.end();
	}

	public boolean resetAllTables() {
		// Hands the whole reset to DbHelper.resetDb with the current handle, and returns true
		// unless that throws.
		Logger.begin();
		dbHelper.resetDb(db);
		Logger.end();
		return true;
	}

	public boolean resetBillingTables() {
		// Drops the four billing tables and recreates them empty with their keys: current_consumer
		// by (mr_key, bill_round), billing_detail by (kno, bill_round), bill_details by (kno,
		// bill_round, bill_id, seq), and billing_req_detail with no key. There is no try, so a
		// failing statement throws to the caller after the earlier drops have already run.
		Logger.begin();

		db.execSQL("DROP TABLE IF EXISTS current_consumer");
		db.execSQL("DROP TABLE IF EXISTS billing_detail");
		db.execSQL("DROP TABLE IF EXISTS bill_details");
		db.execSQL("DROP TABLE IF EXISTS billing_req_detail");
		Logger.debug("all table deleted");

		db.execSQL("  CREATE TABLE current_consumer( "
				+ "mr_key TEXT NOT NULL, "
				+ "bill_round TEXT NOT NULL, "
				+ "kno TEXT NOT NULL, "
				+ "sl_no INTEGER, "
				+ "last_access TEXT,"
				+ "primary key(mr_key,bill_round));");

		db.execSQL(" CREATE TABLE billing_detail("
				+ "avg_con TEXT, "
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
				+ "img_read_type TEXT,  "
				+ "primary key(kno,bill_round));");

		db.execSQL(" CREATE TABLE bill_details("
				+ "kno TEXT, "
				+ "bill_round TEXT, "
				+ "bill_id TEXT, "
				+ "seq INTEGER, "
				+ "label TEXT, "
				+ "value TEXT, "
				+ "primary key(kno,bill_round,bill_id,seq));");

		db.execSQL(" CREATE TABLE billing_req_detail("
				+ "bill_round TEXT, "
				+ "kno TEXT, "
				+ "req_no INTEGER, "
				+ "signal_strength TEXT, "
				+ "req_init_time TEXT, "
				+ "res_recv_time TEXT, "
				+ "req_staus TEXT, "
				+ "msg TEXT" + ");");

		Logger.debug("all table created");
		Logger.end();
		return true;
	}

	public boolean resetConfig() {
		// Recreates config_details empty, keyed by config_param, which is why getConfigDetails can
		// expect one row per name. Errors reach the caller.
		Logger.begin();

		db.execSQL("DROP TABLE IF EXISTS config_details");

		db.execSQL(" CREATE TABLE config_details("
				+ "config_param TEXT,config_value TEXT, "
				+ "primary key(config_param));");

		Logger.end();
		return true;
	}

	/**
	 * Replaces the four billing tables with the copies made by backupBillingData. The statements
	 * run in one transaction, so a failed restore leaves the live tables as they were.
	 */
	public boolean restoreBillingTables() {
		Logger.begin();

		boolean returnValue = false;

		// Exceptions are caught inside the try, so endTransaction in finally always runs. It
		// commits only if setTransactionSuccessful was reached and otherwise rolls everything
		// back.
		db.beginTransaction();
		try {

			// Without a prior backupBillingData, the CREATE statements fail, the drops are rolled
			// back, and false is returned.
			db.execSQL("DROP TABLE IF EXISTS current_consumer");
			db.execSQL("DROP TABLE IF EXISTS billing_detail");
			db.execSQL("DROP TABLE IF EXISTS bill_details");
			db.execSQL("DROP TABLE IF EXISTS billing_req_detail");

			Logger.debug("billing backup table dropped");

			// The restored tables are made by CREATE TABLE ... AS SELECT, so they come back
			// without the primary keys that resetBillingTables defines.
			db.execSQL("  CREATE TABLE current_consumer"
					+ " AS SELECT * FROM current_consumer_BKP;");
			db.execSQL(" CREATE TABLE billing_detail"
					+ " AS SELECT * FROM billing_detail_BKP;");
			db.execSQL(" CREATE TABLE bill_details"
					+ " AS SELECT * FROM bill_details_BKP;");
			db.execSQL(" CREATE TABLE billing_req_detail"
					+ " AS SELECT * FROM billing_req_detail_BKP;");

			Logger.debug("billing table backup created with name _BKP");

			db.setTransactionSuccessful();
			returnValue = true;
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			db.endTransaction();
		}
		Logger.end();
		return returnValue;
	}

	public boolean restoreConfig() {
		// Rebuilds config_details from config_details_BKP. Unlike restoreBillingTables, this runs
		// without a transaction. If the backup table is missing, the drop has already happened, so
		// the method returns false and no config_details table is left.
		Logger.begin();

		boolean returnValue = false;

		try {

			db.execSQL("DROP TABLE IF EXISTS config_details");

			Logger.debug("config table dropped");

			db.execSQL(" CREATE TABLE config_details"
					+ " AS SELECT * FROM config_details_BKP;");

			Logger.debug("config table restored from backup created with name _BKP");

			returnValue = true;

		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return returnValue;
	}

	public long saveCurrentConsumerDetails(ConsumerDetails consumerDetails) {
		// Records the current consumer for an mr_key and bill round. updateCurrentConsumerDetails
		// runs first, and a row is inserted only when it changed none; last_access gets the
		// Date.toString text. Returns the update count or the new row id. Any other exception
		// triggers one more update attempt.
		Logger.begin();
		Logger.debug("CurrentConsumerDetails>>" + consumerDetails);
		// Create a new row of values to insert.
		long newRowId = 0;
		try {
			newRowId = updateCurrentConsumerDetails(consumerDetails);
			if (newRowId < 1) {
				ContentValues values = new ContentValues();
				values.put("mr_key", consumerDetails.getMrKey());
				values.put("bill_round", consumerDetails.getBillRnd());
				values.put("kno", consumerDetails.getKno());
				values.put("sl_no", consumerDetails.getSlno());
				values.put("last_access", (new Date()) + "");
				newRowId = db.insert("current_consumer", null, values);
				Logger.debug("rowsInserted>>>" + newRowId);
			}
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				newRowId = saveCurrentConsumerDetails(consumerDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			newRowId = updateCurrentConsumerDetails(consumerDetails);
		}
		Logger.end();
		return newRowId;
	}

	public List<BillingDetails> searchBillingDetails(SearchDetails searchDetails) {
		Cursor cursor = null;
		// Runs the search text from SqlQueries and maps each row to BillingDetails. Returns null
		// when nothing matches. Every exception is only logged, so a failure part-way returns the
		// rows read so far.
		Logger.begin();
		List<BillingDetails> billingDetailsList = null;
		String query = null;
		try {
			query = SqlQueries.searchBillingDetailsQuery(searchDetails);
			Logger.debug("Query>>" + query);
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				Logger.debug("cursor.getCount()>>" + cursor.getCount());
				if (cursor.getCount() > 0) {
					billingDetailsList = new ArrayList<BillingDetails>();
					if (cursor.moveToFirst()) {
						do {
							BillingDetails billingDetails = new BillingDetails();
							billingDetails.setBillRnd(cursor.getString(cursor
									.getColumnIndex("bill_round")));
							billingDetails.setKno(cursor.getString(cursor
									.getColumnIndex("kno")));
							billingDetails.setConsumerStatus(cursor
									.getString(cursor
											.getColumnIndex("consumer_status")));
							billingDetails.setMtrRdDt(cursor.getString(cursor
									.getColumnIndex("meter_read_date")));
							billingDetails.setMtrRdRem(cursor.getString(cursor
									.getColumnIndex("meter_read_rem")));
							billingDetails.setMtrRd(cursor.getString(cursor
									.getColumnIndex("meter_read")));
							billingDetails.setNoOfFlr(cursor.getString(cursor
									.getColumnIndex("no_of_floors")));
							billingDetails.setStatus(cursor.getString(cursor
									.getColumnIndex("rec_status")));
							billingDetails.setAvgCon(cursor.getString(cursor
									.getColumnIndex("avg_con")));
							billingDetails.setLat(cursor.getString(cursor
									.getColumnIndex("lat")));
							billingDetails.setLon(cursor.getString(cursor
									.getColumnIndex("lon")));
							billingDetailsList.add(billingDetails);
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return billingDetailsList;
	}

	public List<BillingDetails> searchGroupPrinting(SearchDetails searchDetails) {
		Cursor cursor = null;
		// Same as searchBillingDetails, but for the group print query and without lat and lon.
		Logger.begin();
		List<BillingDetails> billingDetailsList = null;
		String query = null;
		try {
			query = SqlQueries.searchGroupPrintQuery(searchDetails);
			Logger.debug("Query>>" + query);
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				Logger.debug("cursor.getCount()>>" + cursor.getCount());
				if (cursor.getCount() > 0) {
					billingDetailsList = new ArrayList<BillingDetails>();
					if (cursor.moveToFirst()) {
						do {
							BillingDetails billingDetails = new BillingDetails();
							billingDetails.setBillRnd(cursor.getString(cursor
									.getColumnIndex("bill_round")));
							billingDetails.setKno(cursor.getString(cursor
									.getColumnIndex("kno")));
							billingDetails.setConsumerStatus(cursor
									.getString(cursor
											.getColumnIndex("consumer_status")));
							billingDetails.setMtrRdDt(cursor.getString(cursor
									.getColumnIndex("meter_read_date")));
							billingDetails.setMtrRdRem(cursor.getString(cursor
									.getColumnIndex("meter_read_rem")));
							billingDetails.setMtrRd(cursor.getString(cursor
									.getColumnIndex("meter_read")));
							billingDetails.setNoOfFlr(cursor.getString(cursor
									.getColumnIndex("no_of_floors")));
							billingDetails.setStatus(cursor.getString(cursor
									.getColumnIndex("rec_status")));
							billingDetails.setAvgCon(cursor.getString(cursor
									.getColumnIndex("avg_con")));

							billingDetailsList.add(billingDetails);
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return billingDetailsList;
	}

	public long getRecordCount() {
		// Counts every consumer_details row through DatabaseUtils.queryNumEntries. There is no
		// reopen step, so a closed or null handle throws to the caller.
		return DatabaseUtils.queryNumEntries(db, "consumer_details");
	}

	public List<String> getSavedRouteSeqList() {
		// Lists the route_sequence_number values from the SqlQueries query. It always returns a
		// list, which is empty when there are no rows or the query fails.
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		
		try {
			cursor = db.rawQuery(SqlQueries.getRouteSeqQuery(), null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						/* Processing of result set */
						list.add(cursor.getString(cursor
								.getColumnIndex("route_sequence_number")));

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		return list;
	}
	
	public List<ConsumerDetails> searchConsumer(SearchDetails searchDetails) {
		Cursor cursor = null;
		// Maps consumer rows from the search text in SqlQueries. It starts at the row offset
		// getMinLimitForRows and reads to the end of the cursor. With 10 rows and an offset of 4,
		// rows 4 to 9 give six entries. An offset at or past the row count makes moveToPosition
		// fail, and the list stays empty. Failures are only logged, so a partial list can be
		// returned.
		Logger.begin();
		List<ConsumerDetails> consumerDetailsList = new ArrayList<ConsumerDetails>();
		try {
			cursor = db.rawQuery(SqlQueries.searchConsumerQuery(searchDetails),
					null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToPosition(searchDetails.getMinLimitForRows())) {
					do {
						ConsumerDetails consumerDetailsTemp = new ConsumerDetails();
						consumerDetailsTemp.setSlno(cursor.getString(cursor
								.getColumnIndex("sl_no")));
						consumerDetailsTemp.setMrKey(cursor.getString(cursor
								.getColumnIndex("mr_key")));
						consumerDetailsTemp.setMrNo(cursor.getString(cursor
								.getColumnIndex("mr_no")));
						consumerDetailsTemp.setArea(cursor.getString(cursor
								.getColumnIndex("area_no")));
						consumerDetailsTemp.setBillRnd(cursor.getString(cursor
								.getColumnIndex("bill_round")));
						consumerDetailsTemp.setZone(cursor.getString(cursor
								.getColumnIndex("zone_no")));
						consumerDetailsTemp.setCategory(cursor.getString(cursor
								.getColumnIndex("category")));
						consumerDetailsTemp
								.setAddress(cursor.getString(cursor
										.getColumnIndex("consumer_address")));
						consumerDetailsTemp
								.setConsumerStatus(cursor.getString(cursor
										.getColumnIndex("consumer_status")));
						consumerDetailsTemp.setType(cursor.getString(cursor
								.getColumnIndex("consumer_type")));
						consumerDetailsTemp.setKno(cursor.getString(cursor
								.getColumnIndex("kno")));
						consumerDetailsTemp.setIsSelf(cursor.getString(cursor
								.getColumnIndex("isSelf")));
						consumerDetailsTemp.setName(cursor.getString(cursor
								.getColumnIndex("name")));
						consumerDetailsTemp
								.setPrevActualMtrRd(cursor.getString(cursor
										.getColumnIndex("previous_actual_meter_read")));
						consumerDetailsTemp
								.setPrevActualMtrRdDt(cursor
										.getString(cursor
												.getColumnIndex("previous_actual_meter_read_date")));
						consumerDetailsTemp
								.setPrevActualMtrRdStat(cursor
										.getString(cursor
												.getColumnIndex("previous_actual_meter_read_status")));
						consumerDetailsTemp.setPrevAvgCons(cursor.getString(cursor
								.getColumnIndex("previous_average_consumption")));
						consumerDetailsTemp.setPrevMtrRd(cursor.getString(cursor
								.getColumnIndex("previous_meter_read")));
						consumerDetailsTemp.setPrevMtrRdDt(cursor.getString(cursor
								.getColumnIndex("previous_meter_read_date")));
						consumerDetailsTemp
								.setPrevMtrRdStat(cursor.getString(cursor
										.getColumnIndex("previous_meter_read_status")));
						consumerDetailsTemp.setPrevNoOfFlr(cursor.getString(cursor
								.getColumnIndex("previous_no_of_floors")));
						consumerDetailsTemp.setLat(cursor.getString(cursor
								.getColumnIndex("previous_lat")));
						consumerDetailsTemp.setLon(cursor.getString(cursor
								.getColumnIndex("previous_lon")));
						consumerDetailsTemp.setRtSeqNo(cursor.getString(cursor
								.getColumnIndex("route_sequence_number")));

						consumerDetailsTemp.setWcNo(cursor.getString(cursor
								.getColumnIndex("wc_no")));
						consumerDetailsTemp.setMobNo(cursor.getString(cursor
								.getColumnIndex("mobile_no")));
						consumerDetailsTemp.setEmail(cursor.getString(cursor
								.getColumnIndex("email_id")));
						// rec_status fills the billed flag, and previous_lat and previous_lon fill
						// lat and lon. insertConsumerDetails writes none of these three columns.
						consumerDetailsTemp.setBilledFlag(cursor.getString(cursor
								.getColumnIndex("rec_status")));
						
						consumerDetailsTemp.setMtrMake(cursor.getString(cursor
								.getColumnIndex("meter_make")));
						consumerDetailsTemp.setMtrNo(cursor.getString(cursor
								.getColumnIndex("meter_number")));
						consumerDetailsTemp.setSAType(cursor.getString(cursor
								.getColumnIndex("sa_type")));

						consumerDetailsList.add(consumerDetailsTemp);
					} while (cursor.moveToNext());

				}
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return consumerDetailsList;
	}

	public long updateBillingDetails(BillingDetails billingDetials) {
		// Updates only the billing_detail fields that have non-empty values, in the row keyed by
		// bill round and kno. For example, an object with only a status and a bill id changes
		// rec_status and bill_id and leaves the print and image fields alone. A print count of 0
		// is skipped, so this method cannot set print_count back to 0. With nothing to write, no
		// statement runs and 0 is returned.
		Logger.begin();
		Logger.debug(billingDetials + "");
		long rowsUpdated = 0;
		// Create a new row of values to update
		ContentValues values = new ContentValues();
		if (!UtilityForAll.isEmptyString(billingDetials.getStatus()))
			values.put("rec_status", billingDetials.getStatus());
		if (!UtilityForAll.isEmptyString(billingDetials.getMsg()))
			values.put("err_msg", billingDetials.getMsg());
		if (!UtilityForAll.isEmptyString(billingDetials.getBillId()))
			values.put("bill_id", billingDetials.getBillId());
		if (!UtilityForAll.isEmptyString(billingDetials.getPrintDttm()))
			values.put("print_dttm", billingDetials.getPrintDttm());
		if (!UtilityForAll.isEmptyString(billingDetials.getPrintLat()))
			values.put("print_lat", billingDetials.getPrintLat());
		if (!UtilityForAll.isEmptyString(billingDetials.getPrintLon()))
			values.put("print_lon", billingDetials.getPrintLon());
		if (billingDetials.getPrintCount() != 0)
			values.put("print_count", billingDetials.getPrintCount());
		if (!UtilityForAll.isEmptyString(billingDetials.getPrintSync()))
			values.put("print_sync", billingDetials.getPrintSync());
		if (!UtilityForAll.isEmptyString(billingDetials.getPrintSyncDttm()))
			values.put("print_sync_dttm", billingDetials
					.getPrintSyncDttm());
		if (!UtilityForAll.isEmptyString(billingDetials.getImageSync()))
			values.put("image_sync", billingDetials.getImageSync());
		if (!UtilityForAll.isEmptyString(billingDetials.getImageReadyToSync()))
			values.put("img_ready_to_sync", billingDetials
					.getImageReadyToSync());
		if (!UtilityForAll.isEmptyString(billingDetials.getImageSyncDttm()))
			values.put("image_sync_dttm", billingDetials.getImageSyncDttm());
		if (values.size() > 0) {
			try {
				rowsUpdated = db.update("billing_detail", values,
						"bill_round = ? and kno = ? ", new String[] {
								billingDetials.getBillRnd(),
								billingDetials.getKno() });
			} catch (IllegalStateException ise) {
				try {
					Logger.debug("Reopening DB>>>");
					open();
					Logger.debug("Reopened DB>>>");
					rowsUpdated = updateBillingDetails(billingDetials);
				} catch (SQLException e) {
					Logger.err(e);
				}
			}
		}
		Logger.end();
		return rowsUpdated;
	}

	public long updateBillingReqDetails(BillingReqDetails billingReqDetails) {
		// Completes the request log row found by bill round, kno and req_no. req_staus is written
		// as mode, a bar, then status: mode M and status S give "M|S", and a null mode gives
		// "null|S". res_recv_time and msg are always written, even when null; signal_strength only
		// when non-empty.
		Logger.begin();
		long rowsUpdated = 0;
		// Create a new row of values to update
		ContentValues values = new ContentValues();
		values.put("res_recv_time",
				billingReqDetails.getResRecvTime());
		values.put("req_staus", billingReqDetails.getMode() + "|"
				+ billingReqDetails.getReqStat());
		values.put("msg", billingReqDetails.getMsg());
		if (!UtilityForAll.isEmptyString(billingReqDetails.getSignalStrength()))
			values.put("signal_strength", billingReqDetails
					.getSignalStrength());

		try {
			rowsUpdated = db.update("billing_req_detail", values,
					"bill_round = ? and kno = ? and req_no = ?", new String[] {
							billingReqDetails.getBillRnd(),
							billingReqDetails.getKno(),
							"" + billingReqDetails.getReqNo() });
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				rowsUpdated = updateBillingReqDetails(billingReqDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		}
		Logger.end();
		return rowsUpdated;
	}

	private long updateConfigDetails(String configParamName,
			String configParamValue) {
		// Sets the value of an existing config name and returns the number of rows changed; a
		// result of 0 makes insertConfigDetails insert instead.
		Logger.begin();
		long rowsUpdated = 0;
		// Create a new row of values to update
		try {
			ContentValues values = new ContentValues();
			values.put("config_value", configParamValue);
			rowsUpdated = db.update("config_details", values,
					"config_param = ? ", new String[] { configParamName });
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				rowsUpdated = updateConfigDetails(configParamName,
						configParamValue);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("rowsUpdated>>>" + rowsUpdated);
		Logger.end();
		return rowsUpdated;
	}
	
	private long updatePlotDetails(String kno,
			String plotArea) {
		// Same as updateConfigDetails, for plot_details; 0 changed rows makes insertPlotDetails
		// insert.
		Logger.begin();
		long rowsUpdated = 0;
		// Create a new row of values to update
		try {
			ContentValues values = new ContentValues();
			values.put("plot_details_area", plotArea);
			rowsUpdated = db.update("plot_details", values,
					"plot_details_kno = ? ", new String[] { kno });
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				rowsUpdated = updatePlotDetails(kno,
						plotArea);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("rowsUpdated>>>" + rowsUpdated);
		Logger.end();
		return rowsUpdated;
	}

	public long updateCurrentConsumerDetails(ConsumerDetails consumerDetails) {
		// Create a new row of values to update
		long rowsUpdated = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("kno", consumerDetails.getKno());
			values.put("sl_no", consumerDetails.getSlno());
			rowsUpdated = db.update("current_consumer", values,
					"bill_round = ? and mr_key = ? ",
					new String[] { consumerDetails.getBillRnd(),
							consumerDetails.getMrKey() });
			Logger.debug("rowsUpdated>>" + rowsUpdated);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				rowsUpdated = updateCurrentConsumerDetails(consumerDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		return rowsUpdated;
	}

	private long updateDropdownDetails(String code, String key, String val) {
		// Fallback for insertDropdownDetails: rewrites the value of the row matching code and key,
		// and returns the number of rows changed.
		Logger.begin();
		long rowsUpdated = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("dropdown_value", val);
			rowsUpdated = db.update("dropdown", values,
					"dropdown_cd = ? and dropdown_key = ? ",
					new String[] { code, key });

		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				rowsUpdated = updateDropdownDetails(code, key, val);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("rowsUpdated>>>" + rowsUpdated);
		Logger.end();
		return rowsUpdated;
	}

	public long updateNewConFileDetails(NewConBookletDetails newConBookletDetails) {
		// Create a new row of values to update
		Logger.begin();
		long rowsUpdated = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("FILE_USED_ON",
					newConBookletDetails.getUsedOn());
			values.put("FILE_USED_FLAG",
					newConBookletDetails.getUsedFlag());
			rowsUpdated = db.update("NEW_CON_FILE_DETAILS", values,
					"FILE_NO = ? ", new String[] { newConBookletDetails
							.getFileNo().toString() });
			Logger.debug("rowsUpdated>>" + rowsUpdated);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				rowsUpdated = updateNewConFileDetails(newConBookletDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		return rowsUpdated;
	}

	/*
	 * Update user details
	 */
	public long updateUserDetails(User userDetails) {
		// Updates a user by id. last_updt_on is always set to the current time from UtilityForAll,
		// so the update is never empty; other columns change only when given non-empty values. fp
		// is written only for a non-empty list, unlike insertUserDetails, which stores "[]" for an
		// empty one.
		Logger.begin();

		// Create a new row of values to update
		ContentValues values = new ContentValues();
		values.put("last_updt_on", UtilityForAll.getCurrentDttm());
		if (!UtilityForAll.isEmptyString(userDetails.getKey())) {
			values.put("key", userDetails.getKey());
		}
		if (!UtilityForAll.isEmptyString(userDetails.getStatus())) {
			values.put("status", userDetails.getStatus());
		}
		if (!UtilityForAll.isEmptyString(userDetails.getName())) {
			values.put("name", userDetails.getName());
		}
		if (!UtilityForAll.isEmptyString(userDetails.getZroLoc())) {
			values.put("zroLoc", userDetails.getZroLoc());
		}
		if (!UtilityForAll.isEmptyString(userDetails.getRole())) {
			values.put("role", userDetails.getRole());
		}
		if (userDetails.getFp() != null && userDetails.getFp().size() > 0) {
			values.put("fp", userDetails.getFp().toString());
		}
		if (!UtilityForAll.isEmptyString(userDetails.getContactNo())) {
			values.put("contact_no", userDetails.getContactNo());
		}
		long rowsUpdated = 0;
		try {
			rowsUpdated = db.update("user_details", values,
					"id = ? ", new String[] { userDetails.getId() });
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				rowsUpdated = updateUserDetails(userDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		}
		Logger.debug("rowsUpdated>>>" + rowsUpdated);
		Logger.end();
		return rowsUpdated;
	}

	public long updatePrintStatus(String kno) {
		return 0;  
	}
	
	public long updateEditProfileDetails(EditProfileDetails editProfileDetails) {
		// Changes a consumer's email and mobile number in consumer_details when they are
		// non-empty. If both are empty, the ContentValues stay empty and Android's update rejects
		// them with IllegalArgumentException, which is logged, and 0 is returned.
		Logger.begin();
		long rowsUpdated = 0;
		try {
			ContentValues values = new ContentValues();
			if (!"".equals(editProfileDetails.getEmail())
					&& editProfileDetails.getEmail() != null
					&& editProfileDetails.getEmail().length() != 0) {
				values.put("email_id", editProfileDetails.getEmail());
			}
			if (!"".equals(editProfileDetails.getMobileNumber())
					&& editProfileDetails.getMobileNumber() != null
					&& editProfileDetails.getMobileNumber().length() != 0) {
				values.put("mobile_no",
						editProfileDetails.getMobileNumber());
			}
			rowsUpdated = db.update("consumer_details", values,
					"kno = ? ", new String[] { editProfileDetails
							.getKno().toString() });
			Logger.debug("rowsUpdated>>" + rowsUpdated);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				rowsUpdated = updateEditProfileDetails(editProfileDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		return rowsUpdated;
	}

	public long updateMtrMakeModel(ConsumerDetails consumerDetails) {
		// Follows the same pattern as updateEditProfileDetails for meter make and number, matched
		// by kno. If neither is given, the empty update fails and 0 is returned.
		Logger.begin();
		long rowsUpdated = 0;
		try {
			ContentValues values = new ContentValues();
			if (!"".equals(consumerDetails.getMtrMake())
					&& consumerDetails.getMtrMake() != null
					&& consumerDetails.getMtrMake().length() != 0) {
				values.put("meter_make", consumerDetails.getMtrMake());
			}
			if (!"".equals(consumerDetails.getMtrNo())
					&& consumerDetails.getMtrNo() != null
					&& consumerDetails.getMtrNo().length() != 0) {
				values.put("meter_number", consumerDetails.getMtrNo());
			}
			rowsUpdated = db.update("consumer_details", values,
					"kno = ? ",
					new String[] { consumerDetails.getKno() });
			Logger.debug("rowsUpdated>>" + rowsUpdated);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				rowsUpdated = updateMtrMakeModel(consumerDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		return rowsUpdated;
	}
	
	public long updateRouteSeq(ConsumerDetails consumerDetails) {
		// Sets route_sequence_number for one kno unless the new value is the text "0". A value of
		// "0" leaves the values empty, so update throws IllegalArgumentException and 0 is
		// returned. A null value is not "0", so it is written and the column is cleared to NULL.
		Logger.begin();
		long rowsUpdated = 0;
		try {
			ContentValues values = new ContentValues();
			if (!"0".equals(consumerDetails.getRtSeqNo())) {
				values.put("route_sequence_number",
						consumerDetails.getRtSeqNo());
			}
			rowsUpdated = db.update("consumer_details", values,
					"kno = ? ",
					new String[] { consumerDetails.getKno() });
			Logger.debug("rowsUpdated>>" + rowsUpdated);
		} catch (IllegalStateException ise) {
			try {
				Logger.debug("Reopening DB>>>");
				open();
				Logger.debug("Reopened DB>>>");
				rowsUpdated = updateRouteSeq(consumerDetails);
			} catch (SQLException e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		return rowsUpdated;
	}

	public EditProfileDetails getEditProfileDetails(String kNo) {
		// Reads kno, name, mobile number and email of one consumer into EditProfileDetails as the
		// old values, from the first row of the SqlQueries query built around kNo. Returns null
		// when there is no row or on failure.
		Cursor cursor = null;
		Logger.begin();
		EditProfileDetails editProfileDetails = null;
		try {
			cursor = db.rawQuery(SqlQueries.getEditProfileDetailsQuery(kNo), null);
			if (cursor != null) {
				Logger.debug("row count>>" + cursor.getCount());
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					editProfileDetails = new EditProfileDetails();
					editProfileDetails.setKno(cursor.getString(cursor
							.getColumnIndex("kno")));
					editProfileDetails.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					editProfileDetails.setOldMobileNumber(cursor
							.getString(cursor
									.getColumnIndex("mobile_no")));
					editProfileDetails.setOldEmail(cursor.getString(cursor
							.getColumnIndex("email_id")));
				}
				while (cursor.moveToNext()) {
				}
			}
		} catch (Exception e) {
			Logger.err(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		Logger.end();
		return editProfileDetails;
	}

}
