/*
 * Static helpers shared by the app's screens: dialogs and toasts, the navigation drawer and its
 * screen switching, network and Bluetooth checks, bitmap decoding and scaling, and file work such
 * as creating and deleting folders, AES-encrypted zip archives, exports and resets. A drawer tap
 * flows from addDrawerItems to gotoSelectedMenu, which calls a goto helper or the backup, about,
 * logging or logout action, then posts message 1 with a Response to the caller's Handler. Database
 * helpers all go through reopenDb, which creates or reopens a DbTransactionManager before the
 * reset, backup or restore call. The static time and traffic fields are shared state, so
 * calculateStartTimeAndDataUsage must run before calculateEndTimeAndDataUsage, which turns the
 * stored baselines into deltas. Many methods log exceptions and return false, null or a default
 * instead of throwing.
 */
package com.tcs.djb.mr.util;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.activity.ConsumerSearchActivity;
import com.tcs.djb.mr.activity.DeviceSyncActivity;
import com.tcs.djb.mr.activity.GroupBillingActivity;
import com.tcs.djb.mr.activity.GroupPrintingActivity;
import com.tcs.djb.mr.activity.HomeActivity;
import com.tcs.djb.mr.activity.LoginActivity;
import com.tcs.djb.mr.activity.MrdDownloadActivity;
import com.tcs.djb.mr.activity.NewConnectionActivity;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.async.DeviceBackupAsyncTask;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.db.ExportDb;
import com.tcs.djb.mr.fragment.HelpWindow;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.DropDown;
import com.tcs.djb.mr.model.MeterReadTypeLookUp;
import com.tcs.djb.mr.model.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;

/**
 * Holds no state apart from its public static fields; every method is static except
 * getNetConnectionType and toGreyScale, which need an instance.
 */
public class CommonUtil {

	/**
	 * Labels returned by getNetConnectionType for Wi-Fi and mobile networks.
	 */
	private static final String TYPE_MOBILE = "MOBILE";
	private static final String TYPE_WIFI = "WIFI";
	/**
	 * Shared by the timing pair: calculateStartTimeAndDataUsage stores the start clock and the
	 * device's total sent and received byte counts here, and calculateEndTimeAndDataUsage replaces
	 * the two byte fields with the difference, so between the calls they hold baselines and
	 * afterwards they hold usage. Being static, all callers share one measurement at a time.
	 */
	public static long startTime = 0L, elapsedTime = 0L,
			transmittedDataUsage = 0L, downloadDataUsage = 0L;
	public static boolean isInProgress = false;

	/**
	 * Builds the about text from the msg_about_app resource by replacing the APP_NAME, APP_VERSION
	 * and ALLOWED_VERSION placeholders with the fixed app name, the installed versionName and the
	 * ALLOWED_VERSIONS config value, then shows it in a dialog that must be closed with OK. Every
	 * exception is logged, so a missing package or config value shows no dialog rather than
	 * crashing.
	 */
	public static void aboutApp(final Context context) {
		Logger.begin();
		String appName = "";
		try {
			appName += "smartBilling" + " ";
		} catch (Exception e) {
			Logger.err(e);
		}
		try {
			// Flag 0 asks only for the basic package fields; versionName is the version text
			// declared in the manifest.
			String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			Logger.debug("appName>>" + appName + "appVersion>>" + appVersion);
			String ALLOWED_VERSIONS = AppConfig.getConfig("ALLOWED_VERSIONS");
			// A missing config value becomes the empty string so the replaceAll and contains calls
			// below never receive null.
			if (UtilityForAll.isEmptyString(ALLOWED_VERSIONS)) {
				ALLOWED_VERSIONS = "";
			}
			String msg = context.getResources().getString(
					R.string.msg_about_app);
			// replaceAll reads the placeholder as a regular expression and treats $ and backslash
			// in the replacement as special, so a replacement containing them is not inserted
			// literally.
			msg = msg.replaceAll("APP_NAME", appName);
			msg = msg.replaceAll("APP_VERSION", appVersion);
			msg = msg.replaceAll("ALLOWED_VERSION", ALLOWED_VERSIONS);
			if (ALLOWED_VERSIONS.contains("")) {
				new AlertDialog.Builder(context)
						.setTitle(R.string.title_about_app)
						.setIcon(R.drawable.about).setMessage(msg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int arg) {
								dialogInterface.dismiss();
							}
						}).show();
			} else if (UtilityForAll.isFoundInDelimitedString(ALLOWED_VERSIONS,
					",", "")) {
				Logger.debug("indexOf(appVersion)>>"
						+ ALLOWED_VERSIONS.indexOf("") + ">>length>>"
						+ ALLOWED_VERSIONS.length());
				if (ALLOWED_VERSIONS.indexOf("") + "".length() != ALLOWED_VERSIONS
						.length()) {
					msg += "\n\n"
							+ context
									.getResources()
									.getString(
											R.string.msg_about_app_version_updated);
					new AlertDialog.Builder(context)
							.setTitle(R.string.title_about_app)
							.setIcon(R.drawable.warning)
							.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton(R.string.ok,
									new OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int arg) {
											dialogInterface.dismiss();
										}
									}).show();
				}

			} else {
				// The expiry branch appends the expired-version text and uses the error icon; its
				// OK button clears the user, cancels automatic image upload and marks auto billing
				// stopped, as logout does, then finishes the screen, so context must be an
				// Activity.
				msg += "\n\n"
						+ context
								.getResources()
								.getString(R.string.msg_about_app_version_exp);
				new AlertDialog.Builder((Activity) context)
						.setTitle(R.string.title_about_app)
						.setIcon(R.drawable.error)
						.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int arg) {
								try {
									AppContext.setUser(null);
									AutoImageUploadScheduler
											.cancelAutoImageUpload(context);
									Logger.debug("Disabling Auto Billing On and stopping Auto Image upload");
									AppContext.setIsAutoBillingStopped(true);
									Logger.debug("Auto Billing Disabled");
									((Activity) context).finish();
								} catch (Exception e) {
									Logger.err(e);
								}
							}
						}).show();
			}

		} catch (RuntimeException re) {
			Logger.err(re);
		} catch (Exception e) {
			Logger.err(e);
		}

		Logger.end();
	}

	/**
	 * Fills the drawer list with thirteen labels whose order sets the positions the four-argument
	 * gotoSelectedMenu switches on: 0 Home through 10 About, 11 the logging toggle and 12 Logout.
	 * The caller's simple class name is captured once so each tap can tell whether the chosen
	 * screen is already showing. Errors are logged and the same list view is returned, possibly
	 * without an adapter.
	 */
	public static ListView addDrawerItems(final Context context,
			final Handler handler, ListView mDrawerListView) {
		Logger.begin();
		try {
			// The goto helpers compare this with literal class names such as HomeActivity, so
			// renaming a screen class changes how navigation behaves.
			final String callingActivity = context.getClass().getSimpleName();
			Logger.debug("Calling Activity>>" + callingActivity);
			List<String> listDataHeaderNames = new ArrayList<>();
			listDataHeaderNames.add(context.getResources().getString(
					R.string.btn_home));
			listDataHeaderNames.add(context.getResources().getString(
					R.string.btn_search_consumer));
			listDataHeaderNames.add(context.getResources().getString(
					R.string.btn_mrd_dwnld));
			listDataHeaderNames.add(context.getResources().getString(
					R.string.btn_mrd_entry));
			listDataHeaderNames.add(context.getResources().getString(
					R.string.btn_group_billing));
			listDataHeaderNames.add(context.getResources().getString(
					R.string.btn_group_printing));
			listDataHeaderNames.add(context.getResources().getString(
					R.string.btn_device_sync));
			listDataHeaderNames.add(context.getResources().getString(
					R.string.btn_quick_new_conn));
			listDataHeaderNames.add(context.getResources().getString(
					R.string.btn_backup));
			listDataHeaderNames.add(context.getResources().getString(
					R.string.btn_raise_concern));
			listDataHeaderNames.add(context.getResources().getString(
					R.string.btn_about_app));

			// The label names the action a tap performs, stop when file logging is on and start
			// when it is off; it is read once here, so the text does not follow toggleDebug until
			// the list is rebuilt.
			if (Logger.hasToWriteToFile()) {
				listDataHeaderNames.add(context.getResources().getString(
						R.string.stop_logging));
			} else {
				listDataHeaderNames.add(context.getResources().getString(
						R.string.start_logging));
			}
			listDataHeaderNames.add(context.getResources().getString(
					R.string.logout));

			// Adapter used with the list view ...
			mDrawerListView.setAdapter(new ArrayAdapter(context,
					R.layout.nav_list_item, listDataHeaderNames));

			mDrawerListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					Logger.debug("position>>" + position);
					gotoSelectedMenu(context, handler, position, callingActivity);
				}
			});
		} catch (Exception e) {
			Logger.err(e);
		}

		Logger.end();
		return mDrawerListView;
	}

	/**
	 * Ensures an open manager through reopenDb and asks it to back up config data; a manager
	 * created inside reopenDb is used only for this call and is not handed back to the caller.
	 */
	public static boolean backupConfig(Context context,
			DbTransactionManager dbTransactionManager) {
		Logger.begin();
		dbTransactionManager = CommonUtil.reopenDb(context,
				dbTransactionManager);
		boolean result = dbTransactionManager.backupConfigData();
		Logger.end();
		return result;
	}

	/**
	 * Builds the target path <external
	 * storage>/djb/backup/<yyyy-MM-dd>/AllData/AllDatabackup.sqlite3, hands it to
	 * DeviceBackupAsyncTask and returns at once; the backup runs asynchronously, so this method
	 * reports nothing about its outcome. The drawer calls it with a null progressUtil.
	 */
	public static void backupDevice(Context context, Handler deviceSyncHandler,ProgressUtil progressUtil) throws Exception {
		Logger.begin();
		String backupDir = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "djb" + File.separator
				+ "backup";
		// SimpleDateFormat uses the default locale and time zone, so every backup made on the same
		// local day goes into the same folder.
		String backupDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String dBPath = backupDir+ File.separator +backupDate+ File.separator + "AllData"+ File.separator + "AllDatabackup.sqlite3";

		Logger.debug("Backup Images Initiated @path>>"+dBPath);
		new DeviceBackupAsyncTask(context, deviceSyncHandler,progressUtil, dBPath).execute();
		boolean isSuccess=false;
		Logger.debug("isSuccess>>>" + isSuccess);
		Logger.end();
	}

	/**
	 * Must follow calculateStartTimeAndDataUsage: elapsedTime becomes the wall-clock gap in
	 * milliseconds and the byte fields change from stored totals into bytes moved since the start,
	 * e.g. a received total going from 5,000,000 to 5,300,000 leaves downloadDataUsage at 300,000.
	 * A second call without a new start subtracts a delta from a total and gives a meaningless
	 * figure.
	 */
	public static void calculateEndTimeAndDataUsage() {
		elapsedTime = System.currentTimeMillis() - startTime;
		// Integer division drops the remainder, so 1,999 ms is logged as 1 second.
		Logger.debug("Time taken to download, in seconds >>>>>>>>>" + (elapsedTime / 1000));
		transmittedDataUsage = TrafficStats.getTotalTxBytes()- transmittedDataUsage;
		downloadDataUsage = TrafficStats.getTotalRxBytes() - downloadDataUsage;
		Logger.debug("transmittedDataUsage in Bytes >>>" + transmittedDataUsage);
		Logger.debug("downloadDataUsage in Bytes >>>" + downloadDataUsage);
	}

	/**
	 * Returns the largest power of two that, dividing half of each side, still leaves both above
	 * the request, or 1 when the image already fits; pOptions must come from a bounds-only decode
	 * so outWidth and outHeight are set. Example: 4000x3000 against 800x600 gives halves 2000 and
	 * 1500; at 2 both pass (1000 above 800, 750 above 600), at 4 the height gives 375 and stops,
	 * so 4 is returned and the image decodes at 1000x750.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options pOptions,
			int reqWidth, int reqHeight) {
		Logger.begin();
		int inSampleSize = 1;
		try {
			// Raw height and width of image
			final int height = pOptions.outHeight;
			final int width = pOptions.outWidth;
			if (height > reqHeight || width > reqWidth) {
				final int halfHeight = height / 2;
				final int halfWidth = width / 2;
				// Calculate the largest inSampleSize value that is a power of 2
				// and keeps both height and width larger than the requested
				// height and width.
				while ((halfHeight / inSampleSize) > reqHeight
						&& (halfWidth / inSampleSize) > reqWidth) {
					inSampleSize *= 2;
				}
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return inSampleSize;
	}

	/**
	 * Records the current clock and the device-wide sent and received byte totals as baselines;
	 * the totals count traffic of all apps, not only this one.
	 */
	public static void calculateStartTimeAndDataUsage() {
		startTime = System.currentTimeMillis();
		transmittedDataUsage = TrafficStats.getTotalTxBytes();
		downloadDataUsage = TrafficStats.getTotalRxBytes();
	}

	/**
	 * Returns true only when the path did not exist and mkdirs created it with any missing
	 * parents; an existing path, file or folder alike, returns false, so false does not mean the
	 * folder is missing.
	 */
	public static boolean checkDir(String pathName) throws IOException {
		Logger.begin();
		File file = new File(pathName);
		Logger.debug("path passed>>"+pathName +">>File Path>>"+file.getPath());
		boolean isDirExists = false;
		if (!file.exists()) {
			isDirExists = file.mkdirs();
			Logger.debug("New Directory Created>>"+isDirExists);
		} else {
			isDirExists = false;
			Logger.debug("Directory Exists");
		}
		Logger.end();
		return isDirExists;
	}

	/**
	 * Throws an IOException carrying the hint_nw_conn text when no active network is connected, so
	 * a caller can abort a network step with one call.
	 */
	public static void checkNetConnection(Context pContext) throws Exception {
		if (!CommonUtil.hasNetConnection(pContext)) {
			throw new IOException(pContext.getResources().getString(
					R.string.hint_nw_conn));
		}
	}

	/**
	 * Joins absDirPath to AppContext's storage directory as plain text, so it should begin with a
	 * separator. An existing path returns at once; otherwise mkdir creates only the last level, so
	 * the parent must already exist, and null comes back when creation fails.
	 */
	public static String createDirIfNotExists(String absDirPath) {
		File dirFile = new File(AppContext.getStorageDirectory() + absDirPath);
		if (dirFile.exists()) {
			return dirFile.getPath();
		} else if (dirFile.isDirectory()) {
			if (dirFile.mkdir()) {
				return dirFile.getPath();
			}
		} else if (dirFile.isFile()) {
			String dir = absDirPath.substring(0,
					absDirPath.lastIndexOf(File.separator));
			dirFile = new File(AppContext.getStorageDirectory() + dir);
			if (dirFile.exists()) {
				return dirFile.getPath();
			} else if (dirFile.mkdir()) {
				return dirFile.getPath();
			}
		}
		if (dirFile.mkdir()) {
			return dirFile.getPath();
		}
		return null;
	}

	/**
	 * Decodes the whole file at full size and draws it through a scale matrix into a new bitmap of
	 * exactly scaledWidth by scaledHeight, stretching when aspect ratios differ: a 400x300 source
	 * scaled to 200x200 gives sx 0.5 and sy about 0.667. useBilenear turns on bitmap filtering for
	 * smoother scaling. An undecodable file leaves unscaledBitmap null and the width read throws.
	 */
	public static Bitmap createScaledBitmap(String filePath, int scaledWidth,
			int scaledHeight, boolean useBilenear) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap unscaledBitmap = BitmapFactory.decodeFile(filePath, options);

		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inDither = true;
		options2.inScaled = false;
		options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options2.inPurgeable = true;

		Matrix scaleMatrix = new Matrix();
		float sx = (float) scaledWidth / unscaledBitmap.getWidth();
		float sy = (float) scaledHeight / unscaledBitmap.getHeight();
		scaleMatrix.setScale(sx, sy);

		Bitmap scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight,
				unscaledBitmap.getConfig());
		Canvas canvas = new Canvas(scaledBitmap);
		Paint paint = new Paint();
		paint.setFilterBitmap(useBilenear);
		canvas.drawBitmap(unscaledBitmap, scaleMatrix, paint);
		return scaledBitmap;
	}

	/**
	 * Adds folderToZip and its contents to an AES-256 encrypted archive in its parent folder named
	 * zipFileName, a dot, the upper-cased device id and .zip, e.g. /a/b/data with name backup
	 * gives /a/b/backup.<id>.zip. The password is the zip_password string resource, which unZip
	 * also uses. Failures are logged and false returned rather than thrown.
	 */
	@SuppressWarnings("deprecation")
	public static boolean createZip(String zipFileName, String folderToZip,
			Context context) throws Exception {
		Logger.begin();
		boolean isSuccess = false;
		try {
			Logger.debug("path>>>>>>>" + folderToZip + ">>fileName>>" + zipFileName);
			// folderToZip must contain a separator; lastIndexOf returning -1 makes substring
			// throw, which is caught below.
			ZipFile zipFile = new ZipFile(folderToZip.substring(0,
					folderToZip.lastIndexOf(File.separator))
					+ File.separator
					+ zipFileName
					+ "." + CommonUtil.getDeviceId(context) + ".zip");
			Logger.debug("zipFile path>>>>>>>" + zipFile.getFile().getPath()
					+ ">> zipFile fileName>>" + zipFile.getFile().getName());
			ZipParameters parameters = new ZipParameters();

			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); 
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			parameters.setPassword(context.getString(R.string.zip_password));
			 					
			zipFile.addFolder(folderToZip, parameters);
			isSuccess = true;
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return isSuccess;
	}
	
	/**
	 * Adds the files directly inside folderToZip to an archive named after the parent path itself,
	 * so /a/b/data gives /a/b.<id>.zip beside b rather than inside it. A missing folder makes
	 * listFiles return null and Arrays.asList throw, which is logged and gives false.
	 */
	public static boolean createZip(String folderToZip,Context context) throws Exception {
		Logger.begin();
		boolean isSuccess = false;
		try {
			Logger.debug("path>>>>>>>" + folderToZip );
			File folder=new File(folderToZip);
			File[] files = folder.listFiles();
			ZipFile zipFile = new ZipFile(folderToZip.substring(0,
					folderToZip.lastIndexOf(File.separator))
					+ "." + CommonUtil.getDeviceId(context) + ".zip");
			ZipParameters parameters = new ZipParameters();

			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); 
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			parameters.setPassword(context.getString(R.string.zip_password));
			 

			zipFile.addFiles(new ArrayList<File>(Arrays.asList(files)), parameters);
			isSuccess = true;
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return isSuccess;
	}

	/**
	 * Starts the system crop action on imgUri with request code 5, asking for 200x150 output
	 * returned as data in the result intent, which the caller's onActivityResult must handle. True
	 * only means the intent was sent; with no activity for the action, startActivityForResult
	 * throws ActivityNotFoundException, which is not caught here.
	 */
	public static boolean cropImage(Activity currentActivity,Uri imgUri) {
		Logger.begin();
		boolean result = false;
		// call the standard crop action intent (the user device may not
		// support it)
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		// indicate image type and Uri
		cropIntent.setDataAndType(imgUri, "image/*");
		// set crop properties
		cropIntent.putExtra("crop", "true");
		// indicate aspect of desired crop
		cropIntent.putExtra("aspectX", 0);
		cropIntent.putExtra("aspectY", 0);
		// indicate output X and Y
		cropIntent.putExtra("outputX", 200);
		cropIntent.putExtra("outputY", 150);
		// retrieve data on return
		cropIntent.putExtra("return-data", true);
		// start the activity - we handle returning in onActivityResult

		if (currentActivity != null) {
			Logger.debug("Crop Activity started Successfully");
			currentActivity.startActivityForResult(cropIntent, 5);
			result = true;
		}
		Logger.end();
		return result;
	}

	/**
	 * Same as the two-argument cropImage but with the intent action chosen by the caller; the
	 * extras and request code 5 are identical.
	 */
	public static boolean cropImage(Activity currentActivity, String action, Uri imgUri) {
		Logger.begin();
		boolean result = false;
		// call the standard crop action intent (the user device may not
		// support it)
		Intent cropIntent = new Intent(action);
		// indicate image type and Uri
		cropIntent.setDataAndType(imgUri, "image/*");
		// set crop properties
		cropIntent.putExtra("crop", "true");
		// indicate aspect of desired crop
		cropIntent.putExtra("aspectX", 0);
		cropIntent.putExtra("aspectY", 0);
		// indicate output X and Y
		cropIntent.putExtra("outputX", 200);
		cropIntent.putExtra("outputY", 150);
		// retrieve data on return
		cropIntent.putExtra("return-data", true);
		// start the activity - we handle returning in onActivityResult

		if (currentActivity != null) {
			Logger.debug("Crop Activity started Successfully");
			currentActivity.startActivityForResult(cropIntent, 5);
			result = true;
		}
		Logger.end();
		return result;
	}
	
	/**
	 * Decodes in two passes: the bounds-only pass fills in the image size without allocating
	 * pixels, calculateInSampleSize picks the power-of-two divisor, and the second pass decodes
	 * the reduced bitmap. Null comes back when the file cannot be decoded or an exception occurs.
	 */
	public static Bitmap decodeSampledBitmapFromFilePath(String imgPath,
			int reqWidth, int reqHeight) {
		Bitmap bitmap;
		Logger.begin();
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, options);

			// Calculate inSampleSize for the requested dimensions
			int inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			// Decode bitmap with inSampleSize set
			Logger.debug("inSampleSize>>" + inSampleSize);
			options.inSampleSize = inSampleSize;
			// Must be cleared, or the second decode would again return only bounds and no bitmap.
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imgPath, options);
		} catch (Exception e) {
			bitmap = null;
			e.printStackTrace();
		}
		Logger.end();
		return bitmap;
	}

	/**
	 * Deletes a file or folder tree depth-first, children first because File.delete refuses a
	 * non-empty folder. It stops at the first child that cannot be deleted and returns false,
	 * leaving the rest in place; true means the given path itself was removed.
	 */
	public static boolean deleteDir(File dir) {
		Logger.begin();
		Logger.debug("dir.getName()>>>"+dir.getName());

		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					boolean success = CommonUtil.deleteDir(new File(dir,children[i]));
					if (!success) {
						return false;
					}
				}
			}
		}
		Logger.end();
		return dir.delete();
	}

	/**
	 * Shows an error dialog whose OK button only closes it and whose neutral button opens the
	 * concern window through raiseConcern.
	 */
	public static void displayError(final Context context, String title,
			final String msg) {
		Logger.begin();
		try {

			new AlertDialog.Builder(context)
					.setTitle(title)
					.setIcon(R.drawable.error)
					.setMessage(msg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Nothing to do here
								}
							})
					.setNeutralButton(R.string.btn_raise_concern,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									raiseConcern(context);
								}
							}).show();
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}

	/**
	 * Copies the database at exportDBPath to absimageExportDir through ExportDb.copyFromDb, zips
	 * the copy's parent folder into the folder above it and deletes that parent folder:
	 * /x/export/dev/db.sqlite zips /x/export/dev into /x/export/<zipFileName>.<id>.zip and removes
	 * /x/export/dev. A missing source or a copy size of 0 returns false; the zip result is only
	 * logged. Synchronized on the class with the other export and zip helpers.
	 */
	public static synchronized boolean exportDb(String absimageExportDir,String zipFileName, String exportDBPath,
			Context context) {
		Logger.begin();
		boolean isSuccess = false;
		try {
			File destFile = null;
			Logger.debug("exportPath>>" + absimageExportDir+">>exportFileName>>"+zipFileName);
			File exportDirFile =new File(absimageExportDir);
			if(!exportDirFile.exists()){
				// Creates the parent folders and also an empty file at absimageExportDir itself,
				// not a folder.
				CommonUtil.mkdirs(absimageExportDir);
			}
			File srcFile = new File(exportDBPath);
			if (!srcFile.exists()) {
				Logger.debug("No file exist");
				isSuccess = false;
				Logger.end();
				return isSuccess;
			}

			Logger.debug("currentDb.exists()>>>>>" + srcFile.exists());
			destFile = new File(absimageExportDir);
			long size = ExportDb.copyFromDb(srcFile, destFile);
			Logger.debug("Backup file created successfully of size>>" + size);
			if (size > 0) {
				isSuccess = true;
				String folderToZip = destFile.getPath().substring(0,absimageExportDir.lastIndexOf(File.separator));

				boolean isZipCreated = CommonUtil.createZip(zipFileName, folderToZip,context);
				Logger.debug("isZipCreated>>" +isZipCreated);
				boolean isDeviceIdDirDeleted=CommonUtil.deleteDir(new File(absimageExportDir.substring(0,absimageExportDir.lastIndexOf(File.separator))));
				Logger.debug("Temp Files Deleted>>" +isDeviceIdDirDeleted);
				isSuccess=true;
				
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return isSuccess;
	}

	/**
	 * Copies the private image folder to <parent of exportDir>/mtr_images, zips the copy into
	 * mtr_images.<id>.zip beside it and deletes the copy; exportDir /x/out/file gives
	 * /x/out/mtr_images.<id>.zip. A missing image folder counts as success with nothing written,
	 * and the zip result is only logged, so true means no exception occurred.
	 */
	public static synchronized boolean exportImages(String exportDir, Context context) {
		Logger.begin();
		boolean isSuccess = false;
		try {
			File srcDir = null, destDir = null;
			String imgPath = getImageDir(context);
			srcDir = new File(imgPath);
			// A device with no image folder yet has no images to export.
			if (!srcDir.exists()) {
				isSuccess = true;
				Logger.end();
				return isSuccess;
			} 
				String path = exportDir.substring(0, exportDir.lastIndexOf(File.separator));
				Logger.debug("imgPath>>" + path);
				destDir =new File(path + "/mtr_images");
				// Creates the destination and copies the whole tree, keeping file dates.
				FileUtils.copyDirectory(srcDir, destDir);
				boolean isZipCreated=false;
				if (srcDir.isDirectory()) {
					isZipCreated = CommonUtil.createZip(destDir.getName(), destDir.getPath(),context);
					Logger.debug("Zip created >>" + isZipCreated);
				}

				boolean isDeleteDir = CommonUtil.deleteDir(new File(destDir.getPath()));
				Logger.debug("isDelete>>>" + isDeleteDir);
				isSuccess=true;
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return isSuccess;
	}

	/**
	 * Returns true as soon as a file named binaryName exists in any of the listed system and data
	 * folders; only existence is checked, not whether the file can run.
	 */
	public static boolean findBinary(String binaryName) {
		boolean found = false;
		try {
			String[] places = { "/sbin/", "/system/bin/", "/system/xbin/",
					"/data/local/xbin/", "/data/local/bin/",
					"/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };

			for (String where : places) {
				if (new File(where + binaryName).exists()) {
					found = true;
					break;
				}
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		return found;
	}

	/**
	 * Requests finalization and a garbage collection; both are hints the runtime may act on or
	 * ignore.
	 */
	public static void freeMemory() {
		Logger.begin();
		try {
			System.runFinalization();
			System.gc();
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}

	public static String getAndroidVersion() {
		Logger.begin();
		StringBuffer buffer = new StringBuffer();
		buffer.append(android.os.Build.VERSION.RELEASE);
		Logger.end();
		return buffer.toString();
	}

	/**
	 * Returns the device's BluetoothClass in string form, or null when the device is null or
	 * reading its class fails; the error is logged.
	 */
	public static String getBluetoothClass(BluetoothDevice device) {
		Logger.begin();
		String bluetoothClass = null;
		try {
			BluetoothClass btClass = device.getBluetoothClass();
			Logger.debug("Name>>>"
					+ device.getName()
					+ ">>BluetoothClass>>DeviceClass>>"
					+ btClass.getDeviceClass()
					+ ">>MajorDeviceClass>>"
					+ btClass.getMajorDeviceClass());
			if (btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL) {
				btClass.getDeviceClass();
			}
			bluetoothClass = "" + btClass;
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("bluetoothClass>>>>>>>>>>>>>>>>" + bluetoothClass);
		Logger.end();
		return bluetoothClass;
	}

	/**
	 * Returns the ANDROID_ID secure setting in upper case; the createZip helpers put it into
	 * archive names so exports from different devices get different names.
	 */
	public static String getDeviceId(Context context) {
		Logger.begin();
		String deviceId = Secure.getString(context.getContentResolver(),
				Secure.ANDROID_ID).toUpperCase();
		Logger.end();
		return deviceId;
	}

	/**
	 * Picks the largest 1024-based unit the size reaches and formats two decimals in the default
	 * locale: 1536 gives 1.50 KB and 1,572,864 gives 1.50 MB. Sizes under 1024 return the fixed
	 * text Undetermined Bytes, and a null argument throws when unboxed.
	 */
	public static String getFileSizeStr(Long imageSize) {
		Logger.debug("Size in >>" + imageSize + " Bytes");
		if (imageSize >= (1073741824L)) {
			return String.format("%.2f", (imageSize / (double) 1073741824L))
					+ " GB";
		}
		if (imageSize >= (1048576L)) {
			return String.format("%.2f", (imageSize / (double) 1048576L))
					+ " MB";
		}
		if (imageSize >= (1024L)) {
			return String.format("%.2f", (imageSize / (double) 1024L))
					+ " KB";
		} else {
			return "Undetermined" + " Bytes";
		}
	}

	/**
	 * Builds <app files dir>/djb/mtr_images/; exportImages and zipImages read images from this
	 * folder.
	 */
	public static String getImageDir(
			Context context) {
		// Ends with a separator so callers can append a file name directly. This root is
		// app-private storage, unlike the external root used by saveImage.
		return getStorageDirectory(context) + File.separator
				+ "djb/mtr_images" + File.separator;
	}

	/**
	 * Returns the MAC text from the Wi-Fi connection info; it declares Exception, so callers must
	 * handle a missing Wi-Fi service or connection info.
	 */
	public static String getMacId(Context context) throws Exception {
		WifiManager wifiMan = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		return wifiInf.getMacAddress();
	}

	/**
	 * Returns the description of the first read-type group, checked in the order average,
	 * no-billing, provisional, regular, whose code text contains readCode, or the empty string
	 * when none does or either input is empty. contains is a substring test, so readCode matches
	 * if it appears anywhere in a group's code text, and a code present in two groups gets the
	 * earlier group's description.
	 */
	public static String getMeterReadType(String readCode,
			MeterReadTypeLookUp meterReadTypeLookUp) {
		String desc = "";
		if (meterReadTypeLookUp != null && !(UtilityForAll.isEmptyString(readCode))) {
			if (meterReadTypeLookUp.getAverageReadType() != null)
				if (meterReadTypeLookUp.getAverageReadType().getReadTypeCode()
						.contains(readCode)) {
					return meterReadTypeLookUp.getAverageReadType()
							.getReadTypeDesc();
				}
			if (meterReadTypeLookUp.getNoBillingReadType() != null)
				if (meterReadTypeLookUp.getNoBillingReadType().getReadTypeCode()
						.contains(readCode))
					return meterReadTypeLookUp.getNoBillingReadType()
							.getReadTypeDesc();
			if (meterReadTypeLookUp.getProvisionalReadType() != null)
				if (meterReadTypeLookUp.getProvisionalReadType().getReadTypeCode()
						.contains(readCode))
					return meterReadTypeLookUp.getProvisionalReadType()
							.getReadTypeDesc();
			if (meterReadTypeLookUp.getRegularReadType() != null)
				if (meterReadTypeLookUp.getRegularReadType().getReadTypeCode()
						.contains(readCode))
					return meterReadTypeLookUp.getRegularReadType()
							.getReadTypeDesc();
		}
		return desc;
	}

	/**
	 * Returns the active network, or null when there is none or the lookup fails; failures are
	 * logged, not thrown.
	 */
	public static NetworkInfo getNetworkInfo(Context context) throws Exception {
		ConnectivityManager cm=null;
		NetworkInfo networkInfo = null;
		try {
			 cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = cm.getActiveNetworkInfo();
		} catch (Exception ex) {
			Logger.err(ex);
		}

		return networkInfo;
	}

	/**
	 * @return width as percentage p of w, less both margins
	 */
	public static int getPercentageWidth(int w, int p, int leftMargin, int rightMargin) {
		// Multiplication comes before integer division: w 1080 at 50 percent with margins 20 and
		// 20 gives 54000/100 = 540, less 40, so 500; a very large w times p overflows int.
		int width = (w * p / 100) - leftMargin - rightMargin;
		Logger.debug("width>>"+width);
		return width;
	}

	/**
	 * Lists the permissions the manifest requests; from API 23 it keeps only those for which
	 * shouldShowRequestPermissionRationale is false, which covers ones not yet asked about,
	 * already granted or denied with do-not-ask-again. There the context must be an Activity or
	 * the cast fails and is logged. Returns null instead of an empty array when nothing is kept.
	 */
	public static String[] getPermissions(Context context) {
		List<String> requestedPermissions = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (packageInfo.requestedPermissions != null) {
				requestedPermissions = new ArrayList<>();

				for (String permission : packageInfo.requestedPermissions) {
					Logger.debug("requestedPermissions>>>" + permission);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
							|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
							&& !(((Activity) context).shouldShowRequestPermissionRationale(permission)))) {
						requestedPermissions.add(permission);
					}
				}
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		if (requestedPermissions != null && requestedPermissions.size() > 0) {
			Logger.debug("requestedPermissions.size()>>" + requestedPermissions
					.size());
			return requestedPermissions.toArray(new String[requestedPermissions
					.size()]);
		}
		return null;
	}

	/**
	 * Retrieves the value corresponding to given key from the given
	 * properties file
	 * 
	 * @param key
	 *            key of the value to be fetched
	 */
	public static String getProperties(final Context context,
			final String fileName, final String key) {
		Logger.begin();

		// The file is read with openFileInput from app-private storage, so external media state
		// is only logged.
		if (!hasWritableExternalMedia()) {
			Logger.debug("No Writable external media found");
		}
		Properties properties = null;
		InputStreamReader isr = null;
		FileInputStream fis = null;
		String value = null;
		try {
			try {
				fis = context.openFileInput(fileName);
				isr = new InputStreamReader(fis);
				// The buffer is sized from available(), the byte count of the private file, and
				// filled by one read; the text is then turned back into bytes because
				// Properties.load takes a stream.
				char[] inputBuffer = new char[fis.available()];
				isr.read(inputBuffer);
				String fileContent = new String(inputBuffer);
				properties = new Properties();
				properties.load(new ByteArrayInputStream(fileContent.getBytes()));
				// A missing key, missing file or read error all give null.
				value = properties.getProperty(key);
			} finally {
				if (fis != null) {
					fis.close();
				}
				if (isr != null) {
					isr.close();
				}
			}
		} catch (java.io.IOException e) {
			Logger.err(e);
		}
		Logger.end();
		return value;
	}

	/**
	 * Returns the first position whose item text equals str ignoring case, or 0 when none does, so
	 * an unknown value selects the first entry.
	 */
	public static int getSpinnerIndex(Spinner spinner, String str) {
		int index = 0;
		for (int i = 0; i < spinner.getCount(); i++) {
			if ((spinner.getItemAtPosition(i).toString()).equalsIgnoreCase(str)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Same rule as the Spinner version but compares DropDown ids; no match returns 0.
	 */
	public static int getSpinnerIndex(DropDown[] dropDown, String id) {
		int index = 0;
		for (int i = 0; i < dropDown.length; i++) {
			Logger.debug("dropDown[" + i + "]>>" + dropDown[i] + ">>value>>"
					+ id);
			if (dropDown[i].getId().equalsIgnoreCase(id)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns the app's private files folder, the root used by getImageDir, deleteImages and
	 * zipImages.
	 */
	public static String getStorageDirectory(Context context) {
		return context.getFilesDir().getPath();
	}

	/**
	 * Opens this app's details page in system settings, where permissions can be granted by hand;
	 * FLAG_ACTIVITY_NEW_TASK starts it in its own task, and the caller is finished when
	 * isFinishingActivity is true.
	 */
	public static void launchPermissionSettings(Activity activity, boolean isFinishingActivity) {
		Logger.begin();
		try {
			Logger.debug("launching Permission Settings");
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
			intent.setData(uri);

			activity.startActivity(intent);
			if (isFinishingActivity) {
				activity.finish();
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}



	/**
	 * Does nothing when already on consumer search; from Home it switches at once and finishes
	 * Home; from any other screen it asks first, and Yes starts the screen and finishes the
	 * current one. The context must be an Activity for finish.
	 */
	private static void gotoConsumerSearchActivity(final Context context,
			final String callingActivity) {
		try {
			if ("ConsumerSearchActivity".equals(callingActivity)) {

			} else if ("HomeActivity".equals(callingActivity)) {
				context.startActivity(new Intent(context,ConsumerSearchActivity.class));
				((Activity) context).finish();
			} else {
				new AlertDialog.Builder(context)
						.setTitle(R.string.title_confirm)
						.setIcon(R.drawable.warning)
						.setMessage(R.string.msg_confirm_nav_change)
						.setPositiveButton(R.string.yes,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											Intent intent = new Intent(context,
													ConsumerSearchActivity.class);
											context.startActivity(intent);
											((Activity) context).finish();
										} catch (Exception e) {
											Logger.err(e);
										}
									}
								}).setNegativeButton(R.string.no, new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										// Nothing to do
									}
								}).show();
			}
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * Same three-way rule as gotoConsumerSearchActivity, for the device sync screen.
	 */
	private static void gotoDeviceSyncActivity(final Context context,
			final String callingActivity) {
		try {
			if ("DeviceSyncActivity".equals(callingActivity)) {

			} else if ("HomeActivity".equals(callingActivity)) {
				context.startActivity(new Intent(context,DeviceSyncActivity.class));
				((Activity) context).finish();
			} else {
				new AlertDialog.Builder(context)
						.setTitle(R.string.title_confirm)
						.setIcon(R.drawable.warning)
						.setMessage(R.string.msg_confirm_nav_change)
						.setPositiveButton(R.string.yes,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											Intent intent = new Intent(context,
													DeviceSyncActivity.class);
											context.startActivity(intent);
											((Activity) context).finish();
										} catch (Exception e) {
											Logger.err(e);
										}
									}
								})
						.setNegativeButton(R.string.no,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										// Nothing to do
									}
								}).show();
			}
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * Same three-way rule as gotoConsumerSearchActivity, for the group billing screen.
	 */
	private static void gotoGroupBillingActivity(final Context context,
			final String callingActivity) {
		try {
			if ("GroupBillingActivity".equals(callingActivity)) {

			} else if ("HomeActivity".equals(callingActivity)) {
				context.startActivity(new Intent(context,GroupBillingActivity.class));
				((Activity) context).finish();
			} else {
				new AlertDialog.Builder(context)
						.setTitle(R.string.title_confirm)
						.setIcon(R.drawable.warning)
						.setMessage(R.string.msg_confirm_nav_change)
						.setPositiveButton(R.string.yes,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											Intent intent = new Intent(context,
													GroupBillingActivity.class);
											context.startActivity(intent);
											((Activity) context).finish();
										} catch (Exception e) {
											Logger.err(e);
										}
									}
								})
						.setNegativeButton(R.string.no,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										// Nothing to do
									}
								}).show();
			}
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * Same three-way rule as gotoConsumerSearchActivity, for the group printing screen.
	 */
	private static void gotoGroupPrintingActivity(final Context context,
			final String callingActivity) {
		try {
			if ("GroupPrintingActivity".equals(callingActivity)) {

			} else if ("HomeActivity".equals(callingActivity)) {
				context.startActivity(new Intent(context,GroupPrintingActivity.class));
				((Activity) context).finish();
			} else {
				new AlertDialog.Builder(context)
						.setTitle(R.string.title_confirm)
						.setIcon(R.drawable.warning)
						.setMessage(R.string.msg_confirm_nav_change)
						.setPositiveButton(R.string.yes,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											Intent intent = new Intent(context,
													GroupPrintingActivity.class);
											context.startActivity(intent);
											((Activity) context).finish();
										} catch (Exception e) {
											Logger.err(e);
										}
									}
								})
						.setNegativeButton(R.string.no,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										// Nothing to do
									}
								}).show();
			}
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * Does nothing when already on Home; from any other screen a confirmation dialog is shown, and
	 * Yes starts Home and finishes the caller.
	 */
	private static void gotoHomeActivity(final Context context,final String callingActivity) {
		try {
			if ("HomeActivity".equals(callingActivity)) {

			} else if ("HomeActivity".equals(callingActivity)) {
				context.startActivity(new Intent(context,HomeActivity.class));
				((Activity) context).finish();
			} else {
				new AlertDialog.Builder(context)
						.setTitle(R.string.title_confirm)
						.setIcon(R.drawable.warning)
						.setMessage(R.string.msg_confirm_nav_change)
						.setPositiveButton(R.string.yes,new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										try {
											Intent intent = new Intent(context,HomeActivity.class);
											context.startActivity(intent);
											((Activity) context).finish();
										} catch (Exception e) {
											Logger.err(e);
										}
									}})
						.setNegativeButton(R.string.no,new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										// Nothing to do
									}
								}).show();
			}
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * Same three-way rule as gotoConsumerSearchActivity, for the MRD download screen.
	 */
	private static void gotoMrdDownloadActivity(final Context context,
			final String callingActivity) {
		try {
			if ("MrdDownloadActivity".equals(callingActivity)) {

			} else if ("HomeActivity".equals(callingActivity)) {
				context.startActivity(new Intent(context,MrdDownloadActivity.class));
				((Activity) context).finish();
			} else {
				new AlertDialog.Builder(context)
						.setTitle(R.string.title_confirm)
						.setIcon(R.drawable.warning)
						.setMessage(R.string.msg_confirm_nav_change)
						.setPositiveButton(R.string.yes,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											Intent intent = new Intent(context,
													MrdDownloadActivity.class);
											context.startActivity(intent);
											((Activity) context).finish();
										} catch (Exception e) {
											Logger.err(e);
										}
									}
								})
						.setNegativeButton(R.string.no,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										// Nothing to do
									}
								}).show();
			}
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * Same three-way rule as gotoConsumerSearchActivity, for the new connection screen.
	 */
	private static void gotoNewConnectionActivity(final Context context,
			final String callingActivity) {
		try {
			if ("NewConnectionActivity".equals(callingActivity)) {

			} else if ("HomeActivity".equals(callingActivity)) {
				context.startActivity(new Intent(context,NewConnectionActivity.class));
				((Activity) context).finish();
			} else {
				new AlertDialog.Builder(context)
						.setTitle(R.string.title_confirm)
						.setIcon(R.drawable.warning)
						.setMessage(R.string.msg_confirm_nav_change)
						.setPositiveButton(R.string.yes,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											Intent intent = new Intent(context,
													NewConnectionActivity.class);
											context.startActivity(intent);
											((Activity) context).finish();
										} catch (Exception e) {
											Logger.err(e);
										}
									}
								}).setNegativeButton(R.string.no,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										// Nothing to do
									}
								}).show();
			}
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * Alternative position map: 0 consumer search, 1 MRD download, 2 MRD entry, 3 to 6 group
	 * billing, group printing, device sync and new connection, 12 raise concern and 13 logout,
	 * while 7, 9, 10 and 11 only post the close message. Its numbering differs from the labels
	 * built by addDrawerItems, which go through the four-argument overload.
	 */
	private static void gotoSelectedMenu(Context context, Handler handler,int position, String callingActivity,boolean isDrawer) {
		Logger.begin();
		switch (position) {
		case 0:
			gotoConsumerSearchActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
		case 1:
			// MRD Download
			gotoMrdDownloadActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
		case 2:
			// MRD Entry
			gotoConsumerSearchActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
		case 3:
			// Group Billing
			gotoGroupBillingActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
		case 4:
			// Group Printing
			gotoGroupPrintingActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
		case 5:
			// Device Sync
			gotoDeviceSyncActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
		case 6:
			// New Consumer
			gotoNewConnectionActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;

		case 7:
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
		case 9:
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
		case 10:
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;

		case 11:
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;

		case 12:
			// Raise An Issue
			raiseConcern(context);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;

		case 13:
			// Logout
			try {
				logout(context);
			} catch (Exception e) {
				Logger.err(e);
			}
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;

		default:
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
		}
		Logger.end();
		
	}

	/**
	 * Runs the action for a drawer position, then posts what=1 with a Response holding the
	 * position and Close to the caller's handler, for every position including unknown ones; a
	 * null handler skips the message. The goto helpers may only show a dialog, so the message goes
	 * out before the user has answered it.
	 */
	private static void gotoSelectedMenu(final Context context,
			final Handler handler, int position, final String callingActivity) {
		Logger.begin();
		// Positions must match the label order built in addDrawerItems.
		switch (position) {
		case 0:
			// Home
			gotoHomeActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
		case 1:
			// Consumer Search
			gotoConsumerSearchActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
			
		case 2:
			// MRD Download
			gotoMrdDownloadActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
			
		case 3:
			// MRD Entry
			gotoConsumerSearchActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
		case 4:
			// Group Billing
			gotoGroupBillingActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
		case 5:
			// Group Printing
			gotoGroupPrintingActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;

		case 6:
			// Device Sync
			gotoDeviceSyncActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;

		case 7:
			// New Consumer
			gotoNewConnectionActivity(context, callingActivity);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;

		case 8:
			// Backup
			try {
				// Passes the drawer's handler as the sync handler and no progress helper.
				backupDevice(context, handler, null);
			} catch (Exception e) {
				Logger.err(e);
			}
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;

		case 9:
			// Raise Concern
			raiseConcern(context);
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;

		case 10:
			// About App
			try {
				aboutApp(context);
			} catch (Exception e) {
				Logger.err(e);
			}
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();

			break;

		case 11:
			// Debug On/Off
			try {
				toggleDebug(context, callingActivity);
			} catch (Exception e) {
				Logger.err(e);
			}
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;

		case 12:
			// Logout
			try {
				logout(context);
			} catch (Exception e) {
				Logger.err(e);
			}
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;

		default:
			if (handler != null)
				handler.obtainMessage(1,
						new Response(position, "Close")).sendToTarget();
			break;
		}
		Logger.end();
	}

	/**
	 * True only when an active network exists and reports connected; a network still connecting
	 * counts as not connected.
	 */
	public static boolean hasNetConnection(Context pContext) throws Exception {
		NetworkInfo ni = CommonUtil.getNetworkInfo(pContext);
		if ((ni != null) && ni.isConnected()) {
			return true;
		}

		return false;
	}

	/**
	 * True only when external storage is mounted and removable, so built-in emulated storage
	 * reports false even when it is writable.
	 */
	public static boolean hasWritableExternalMedia() {
		Logger.begin();
		boolean result = false;
		try {
			Boolean isSDPresent = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			Boolean isSDRemovable = Environment.isExternalStorageRemovable();
			if (isSDRemovable && isSDPresent) {
				result = true;
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.debug("hasWritableExternalMedia>>" + result);
		Logger.end();
		return result;
	}

	/**
	 * Hides the soft keyboard for the window holding view; HIDE_NOT_ALWAYS leaves it up if it was
	 * shown with SHOW_FORCED.
	 */
	public static void hideKeyboard(final Context context, final View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * True when the mobile network is connected or connecting; on a device without a mobile
	 * network the info is null, the call throws and false is returned after logging.
	 */
	public static boolean isMobileDataOn(Context context) {
		try {
			// get Connectivity Manager object to check connection
			ConnectivityManager connec = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Check for network connections
			if (connec.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
				// if connected with mobile
				return true;
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		return false;
	}

	/**
	 * @return isRooted
	 */
	public static boolean isRooted() {
		return findBinary("su");
	}

	/**
	 * @param obj1
	 * @param obj2
	 * @return true/false
	 */
	public static boolean isSame(Object obj1, Object obj2) {
		// Compares toString forms rather than equals, so two objects that print the same count as
		// the same; either argument null gives false.
		boolean result = false;
		if (obj1 != null && obj2 != null) {
			Logger.debug("\n" + obj1.toString() + "\n" + obj2.toString());
			result = obj1.toString().equals(obj2.toString());
		}
		return result;
	}

	/**
	 * Both branches read isScreenOn; from API 23 the log also records whether the device is in
	 * idle mode.
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Logger.debug("isScreenOn>>" + powerManager.isScreenOn()
					+ ">>isDeviceIdleMode>>" + powerManager.isDeviceIdleMode());
			isScreenOn = powerManager.isScreenOn();
		} else {
			Logger.debug("isScreenOn>>" + powerManager.isScreenOn());
			isScreenOn = powerManager.isScreenOn();
		}
		return isScreenOn;
	}

	/**
	 * Asks before changing file logging: when it is on, the positive button turns it off, and when
	 * off, turns it on; the negative button only closes the dialog.
	 */
	private static void toggleDebug(Context context, final String callingActivity) {
		if (Logger.hasToWriteToFile()) {
			// Display confirmation dialog
			new AlertDialog.Builder(context)
					.setTitle(R.string.title_info)
					.setIcon(R.drawable.info)
					.setMessage(
							context.getResources().getString(
									R.string.msg_logging_disable))
					.setPositiveButton(R.string.stop_logging,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Logger.setHasToWriteToFile(false);
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} else {
			// Display confirmation dialog
			new AlertDialog.Builder(context)
					.setTitle(R.string.title_alert)
					.setIcon(R.drawable.warning)
					.setMessage(
							context.getResources().getString(
									R.string.msg_logging_enable))
					.setPositiveButton(R.string.start_logging,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Logger.setHasToWriteToFile(true);
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Only logs which network is up, testing Wi-Fi before mobile; a device lacking one of the
	 * radios gives null info, and the resulting exception is logged.
	 */
	public static void isWifiOn(Context context) {
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mMobile = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (mWifi.isConnectedOrConnecting()) {
				// connected to WiFi
				Logger.debug("WIFI");
			} else if (mMobile.isConnectedOrConnecting()) {
				// connected to Mobile data.
				Logger.debug("MOBILE");
			} else {
				// no connection.
				Logger.debug("NO NETWORK");
			}
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * Asks for confirmation, then clears the current user, cancels scheduled automatic image
	 * upload through the application context, marks auto billing stopped and finishes the calling
	 * screen, which must be an Activity. Cancel only closes the dialog.
	 */
	public static void logout(final Context context) {
		Logger.begin();
		try {
			new AlertDialog.Builder(context)
					.setTitle(R.string.title_confirm)
					.setIcon(R.drawable.warning)
					.setMessage(R.string.msg_logout_confirmation)
					.setPositiveButton(R.string.ok, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppContext.setUser(null);
							AutoImageUploadScheduler
									.cancelAutoImageUpload(context.getApplicationContext());
							Logger.debug("Disabling Auto Billing On and stopping Auto Image upload");
							AppContext.setIsAutoBillingStopped(true);
							Logger.debug("Auto Billing Disabled");
							((Activity) context).finish();
						}
					})
					.setNegativeButton(R.string.cancel, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// Nothing to do
						}
					}).show();
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}

	/**
	 * Creates every missing parent folder and then an empty file at filePath, returning whether it
	 * exists afterwards. FileWriter truncates, so an existing file at that path is emptied; a path
	 * with no parent makes getParentFile null and throws.
	 */
	public static boolean mkdirs(String filePath) throws IOException {
		Logger.begin();
		boolean isSuccess = false;
		File outputFile = new File(filePath);
		outputFile.getParentFile().mkdirs();
		FileWriter fileWriter = new FileWriter(outputFile);
		fileWriter.flush();
		fileWriter.close();
		isSuccess = outputFile.exists();
		Logger.debug("isSuccess>>" + isSuccess);
		Logger.end();
		return isSuccess;

	}

	/**
	 * Requests Bluetooth off only when it is on, then blocks the calling thread for 3 seconds
	 * before returning; the result is that of disable, and false when Bluetooth was already off,
	 * so call it off the UI thread.
	 */
	public static boolean offBluetooth(BluetoothAdapter bluetoothAdapter) {
		boolean isDisabled = false;
		try {
			if (bluetoothAdapter.isEnabled()) {
				isDisabled = bluetoothAdapter.disable();
				Logger.debug("Going to sleep for 3 sec after Bluetooth isDisabled>>"+isDisabled);
				SystemClock.sleep(3000);
				Logger.debug("Awake after 3 sec after Bluetooth isDisabled>>"+isDisabled);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		return isDisabled;
	}

	/**
	 * Mirror of offBluetooth: requests Bluetooth on only when it is off, blocks 3 seconds, and
	 * returns false when it was already on.
	 */
	public static boolean onBluetooth(BluetoothAdapter bluetoothAdapter) {
		Logger.begin();
		boolean isEnabled = false;
		try {
			if (!bluetoothAdapter.isEnabled()) {
				isEnabled = bluetoothAdapter.enable();
				Logger.debug("Going to sleep for 3 sec after Bluetooth isEnabled>>"+isEnabled);
				SystemClock.sleep(3000);
				Logger.debug("Awake after 3 sec after Bluetooth isEnabled>>"+isEnabled);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
		return isEnabled;
	}

	/**
	 * Creating a HelpWindow with the context is all this does; errors are logged.
	 */
	public static void raiseConcern(Context context) {
		Logger.begin();
		try {
			new HelpWindow(context);
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}

	/**
	 * Turns an enabled adapter off and back on with a 3 second wait after each step, blocking
	 * about 6 seconds; an adapter that is off is left off and false is returned. Only the result
	 * of enable is returned.
	 */
	public static boolean refreshBluetooth(BluetoothAdapter bluetoothAdapter) {
		boolean isOFFComplete = false, isONComplete = false;
		try {
			if (bluetoothAdapter.isEnabled()) {
				// Disbaling Bluetooth
				isOFFComplete = bluetoothAdapter.disable();
				Logger.debug("Going to sleep for 3 sec after Bluetooth Disable>>"+isOFFComplete);
				SystemClock.sleep(3000);
				Logger.debug("Awake after 3 sec after Bluetooth Disable>>"+isOFFComplete);
				// Enabling Bluetooth
				isONComplete = bluetoothAdapter.enable();
				Logger.debug("Going to sleep for 3 sec after Bluetooth isEnabled>>"+isONComplete);
				SystemClock.sleep(3000);
				Logger.debug("Awake after 3 sec after Bluetooth isEnabled>>"+isONComplete);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		return isONComplete;
	}

	/**
	 * Creates a manager from the activity's application context when none is passed, then opens it
	 * if closed. A null manager with a null activity reaches isOpen and throws
	 * NullPointerException, which is not caught; only SQLException is logged. Both overloads
	 * synchronize on the class, so they never run at the same time.
	 */
	public static synchronized DbTransactionManager reopenDb(Activity appActivity,DbTransactionManager dbTransactionManager) {
		try {
			if (dbTransactionManager == null && appActivity != null) {
				dbTransactionManager = new DbTransactionManager(
						appActivity.getApplicationContext());
			}
			Logger.debug("dbTransactionManager>>" + dbTransactionManager);
			if (!dbTransactionManager.isOpen()) {
				dbTransactionManager.open();
				Logger.debug("Database reopened.");
			}
		} catch (SQLException sqle) {
			Logger.err(sqle);
		}
		return dbTransactionManager;
	}

	/**
	 * Context form of reopenDb with the same rules.
	 */
	public static synchronized DbTransactionManager reopenDb(Context appContext,DbTransactionManager dbTransactionManager) {
		try {
			if (dbTransactionManager == null && appContext != null) {
				dbTransactionManager = new DbTransactionManager(appContext.getApplicationContext());
			}
			Logger.debug("dbTransactionManager>>" + dbTransactionManager);
			if (!dbTransactionManager.isOpen()) {
				dbTransactionManager.open();
				Logger.debug("Database reopened.");
			}
		} catch (SQLException sqle) {
			Logger.err(sqle);
		}
		return dbTransactionManager;
	}
	
	public static void closeDb(DbTransactionManager dbTransactionManager) {
		if (dbTransactionManager != null) {
			dbTransactionManager.close();
		}
	}

	/**
	 * Deletes images, then database tables, then messages, in that order; only the message
	 * deletion result is returned, the other two are logged.
	 */
	public static boolean resetAllData(Context context,
			DbTransactionManager dbTransactionManager) throws Exception {
		Logger.begin();
		boolean result = false;
		boolean isResetImages = CommonUtil.resetImages();
		Logger.debug("Reset Images>>" + isResetImages);
		boolean isResetDB = CommonUtil
				.resetDb(context, dbTransactionManager);
		Logger.debug("Reset Db>>" + isResetDB);

		result = LoginActivity.getMessageManager().deleteAll(context);
		Logger.debug("Reset Message>>" + result);
		Logger.end();
		return result;
	}

	/**
	 * Ensures an open manager through reopenDb and resets config data; a manager created there
	 * stays local to this call.
	 */
	public static boolean resetConfig(Context context,DbTransactionManager dbTransactionManager) {
		Logger.begin();
		dbTransactionManager = CommonUtil.reopenDb(context,dbTransactionManager);
		boolean isSuccess = dbTransactionManager.resetConfig();
		Logger.debug("Reset Db>>>" + isSuccess);
		Logger.end();
		return isSuccess;
	}

	public static boolean resetDb(final Context context,DbTransactionManager dbTransactionManager) {
		Logger.begin();
		dbTransactionManager = CommonUtil.reopenDb(context,
				dbTransactionManager);
		boolean isSuccess = dbTransactionManager.resetAllTables();
		Logger.debug("isSuccess>>>" + isSuccess);
		Logger.end();
		return isSuccess;
	}

	/**
	 * Deletes each entry directly inside the image folder; a subfolder goes only if empty, and
	 * failed deletes are ignored, so the result is always true.
	 */
	public static boolean resetImages() {
		Logger.begin();
		// File collapses the doubled separator, so this names <storage>/djb/mtr_images.
		File imageDir = new File(AppContext.getStorageDirectory() + File.separator + "djb" + File.separator + "/mtr_images");
		boolean isImageDir = imageDir.isDirectory();
		Logger.debug("inside directory>>>" + isImageDir);
		if (isImageDir) {
			Logger.debug("inside directory>>>" + imageDir.getName());
			String[] children = imageDir.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					new File(imageDir, children[i]).delete();
				}
			}
		}
		boolean	isSuccess = true;
		Logger.debug("isSuccess>>>" + isSuccess);
		Logger.end();
		return isSuccess;
	}

	/**
	 * Ensures an open manager through reopenDb and restores the billing tables.
	 */
	public static boolean restoreBillingTables(Context context,DbTransactionManager dbTransactionManager) {
		Logger.begin();
		dbTransactionManager = CommonUtil.reopenDb(context,dbTransactionManager);
		boolean isSuccess = dbTransactionManager.restoreBillingTables();
		Logger.debug("Restore Billing Tables>>>" + isSuccess);
		Logger.end();
		return isSuccess;
	}

	/**
	 * Ensures an open manager through reopenDb and restores config data.
	 */
	public static boolean restoreConfig(Context context,DbTransactionManager dbTransactionManager) {
		Logger.begin();
		dbTransactionManager = CommonUtil.reopenDb(context,dbTransactionManager);
		boolean isSuccess = dbTransactionManager.restoreConfig();
		Logger.debug("Restore Config>>>" + isSuccess);
		Logger.end();
		return isSuccess;
	}

	/**
	 * Writes bitmap as JPEG at quality 0 to 100 to <external storage><picName>/<imageName>, so
	 * picName must begin with a separator; missing folders are made and an existing file is
	 * deleted first. Write errors are swallowed, and the return is the file size in megabytes:
	 * 524,288 bytes is 512 KB and gives 0.5, while a file never written gives 0.
	 */
	public static double saveImage(Bitmap bitmap, String picName, String imageName,int quality) {
		Logger.begin();
		FileOutputStream out =null;
		String fullPath = Environment.getExternalStorageDirectory().toString()
				+ picName;
		File imgDir = new File(fullPath);
		if (!imgDir.exists()) {
			boolean isDirCreated = imgDir.mkdirs();
			Logger.debug("imgDir.mkdirs()>>" + isDirCreated);
		}
		File img = new File(imgDir, imageName);
		if (img.exists()) {
			boolean isDeleted = img.delete();
			Logger.debug("img.delete()>>" + isDeleted);
		}
		try {
			try {
				out = new FileOutputStream(img);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				} finally {
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				// write failures are ignored; the stream is closed below
			} finally {
				if(out != null){
				out.flush();
				out.close();
				}
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		double bytes = img.length(), kilobytes = (bytes / 1024), megabytes = (kilobytes / 1024);
		Logger.debug("Size: " + megabytes + " KB");
		return megabytes;
	}

	/**
	 * The one-element array lets the Runnable hand the dialog back. The returned value is set only
	 * if the block has already run, which runOnUiThread does at once when called on the UI thread;
	 * from another thread it may still be null. context must be an Activity.
	 */
	public static AlertDialog showAlert(final Context context,final Builder builder) {
		final AlertDialog[] alertDialog = new AlertDialog[1];
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alertDialog[0] = builder.create();
				alertDialog[0].show();
			}
		});
		return alertDialog[0];
	}

	/**
	 * Error dialog with a single OK button that closes it; unlike displayError it offers no
	 * concern button.
	 */
	public static void showErr(Context context, String msg, String title) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setIcon(R.drawable.error)
				.setMessage(msg)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Nothing to do here
							}
						}).show();
	}

	/**
	 * Success dialog whose OK button dismisses it.
	 */
	public static void showSuccess(Context context, String msg, String title) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setIcon(R.drawable.success)
				.setMessage(msg)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Shows a full-screen translucent dialog built from overlay_view, closed by a tap anywhere on
	 * overlayLayout. v, when given, is added inside the layout and must not already have a parent,
	 * or addView throws and the error is logged.
	 */
	public static void showOverLay(final Context context, final View v) {
        try {
			final Dialog dialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.overlay_view);
			LinearLayout mainLayout = (LinearLayout) dialog.findViewById(R.id.overlayLayout);
			mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			if (v != null) {
				mainLayout.addView(v);
			}
			dialog.show();
		} catch (Exception e) {
			Logger.err(e);
		}

	}

	/**
	 * Warning dialog whose Continue and Cancel buttons call the matching callbacks with the
	 * dialog; closing it is left to the callbacks.
	 */
	public static void showAlertDialog(Activity activity, String title, String message, final DialogResponseInterface dialogInterface) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setIcon(R.drawable.warning)
				.setMessage(message)
				.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialogInterface.onPositiveClick(dialog);
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialogInterface.onNegativeClick(dialog);
							}
						}).show();
	}

	/**
	 * Shows a long toast on the UI thread of the given activity context.
	 */
	public static void showToast(final Context context, final String msg) {
		try {
			// A context that is not an Activity fails this cast, which is logged, and no toast
			// appears.
			Activity activity = ((Activity) context);
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * Shows the toast on the calling thread, which must have a Looper such as the UI thread;
	 * length is a Toast duration constant.
	 */
	public static void showToast(Context context, String msg, int length) {
		try {
			Toast.makeText(context, msg, length).show();
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * Plays the splash animation on the given view.
	 */
	public static void splash(final Context context, final View v) {
		AnimatorSet set = null;
		try {
			// The animator resource must be an AnimatorSet, or the cast fails and is logged with
			// no animation.
			set = (AnimatorSet) AnimatorInflater.loadAnimator(context,
					R.animator.object_animator);
			set.setTarget(v);
			set.start();
		} catch (Exception e) {
			Logger.err(e);
		}

	}

	/**
	 * Extracts the password protected zip file to the given path.
	 */
	public static boolean unZip(File zipFile, String destinationPath,Context context) throws Exception {
		Logger.begin();
		try {
			Logger.debug("zipFileName>>>" + zipFile + ">>Extraction Path>>"+ destinationPath);
			ZipFile zFile = new ZipFile(zipFile);
			// Uses the same zip_password resource as the createZip helpers; archives from
			// zipImages and zipLogs use other password resources.
			zFile.setPassword(context.getString(R.string.zip_password));

			if (zFile.isEncrypted()) {
				Logger.debug("inside isEncrypted");
			}

			// Writes every entry under destinationPath; only ZipException is caught, so other
			// exceptions reach the caller.
			zFile.extractAll(destinationPath);
			Logger.end();
			return true;
		}catch (ZipException e) {
			Logger.err(e);
		}
		Logger.end();
		return false;
	}

	/**
	 * Pads each wrapped line with spaces up to maxWidth.
	 */
	public static String wrap(String str, int maxWidth) {
		StringBuffer out = new StringBuffer("");
		try {
			// A string of at most maxWidth is returned unchanged, without padding.
			if (str.length() <= maxWidth) {
				// short string, doesn't need wrapping
				Logger.debug("No Wrapping");
				out.append(str);
			} else {
				Logger.debug("Start Wrapping");
				List<String> chunks = new ArrayList<String>();
				// Each match is the longest run of one to maxWidth characters ending at whitespace
				// or the end, falling back to a hard cut of maxWidth when no such break exists, so
				// a word longer than maxWidth is split; DOTALL lets newlines count as characters.
				Pattern p = Pattern.compile(
						"(.{1," + maxWidth + "}(?:\\s|$))|(.{0,"
								+ maxWidth + "})",
						Pattern.DOTALL);
				Matcher m = p.matcher(str);
				// find also yields an empty match at the end of the text, which is why the loop
				// below stops one chunk short. With maxWidth 6, hello world foo gives chunks hello
				// plus space, world plus space, foo and an empty one, and the output is hello
				// world foo padded to 18 characters.
				while (m.find()) {
					chunks.add(m.group());
				}
				Logger.debug("matchList>>" + chunks);
				for (int i = 0; i < chunks.size() - 1; i++) {
					StringBuffer padding = new StringBuffer();
					int length = chunks.get(i).length();
					for (int j = length; j < maxWidth; j++) {
						padding.append(" ");
					}
					out.append(chunks.get(i));
					out.append(padding);
				}
			}
			Logger.debug("outputStr>>" + out.toString());
		} catch (Exception e) {
			Logger.err(e);
			// On error the original text is appended after whatever was already built.
			out.append(str);
		}
		return out.toString();
	}
	
	/**
	 * Puts the single image <image dir><kno><billRnd>.bmp into an AES-256 zip at imgZipPath,
	 * protected by the zip_password_image resource. It returns false before any zip is made when
	 * the image is missing; zip and IO errors are thrown, not logged.
	 */
	public static synchronized boolean zipImages(BillingDetails billingDetails, String imgZipPath, Context context) throws ZipException, IOException {
		boolean isSuccess = false;
		Logger.begin();
		String imgPath = getImageDir(context);
		Logger.debug("path>>>>>>>" + imgZipPath	+ ">>imageDir>>" + imgPath);
		CommonUtil.checkDir(CommonUtil	.getStorageDirectory(context)	+ File.separator + "djb"	+ File.separator	+ "upload" + File.separator);
		// checkDir makes every missing folder along imgZipPath, including one at the zip path
		// itself; the delete below removes that empty folder, or an older zip, before the new
		// archive is made.
		CommonUtil.checkDir(imgZipPath);
		int numberOfFiles = 0;
		ArrayList<File> listFiles = new ArrayList<File>();
		// The name joins getKno() and getBillRnd() with no separator, the same pattern
		// deleteImages matches on its suffix.
		File file = new File(imgPath + billingDetails.getKno()+ billingDetails.getBillRnd() + ".bmp");
		if (file.exists()) {
			listFiles.add(file);
			numberOfFiles++;
		} else {
			return false;
		}
		Logger.debug("No of Files Added>>"+numberOfFiles);

		try {
			File existingFile=new File(imgZipPath);
			if(existingFile.exists()){
				boolean isDeleted=existingFile.delete();
				Logger.debug("Existing File delete Success>>"+isDeleted);
			}
		} catch (Exception e) {
		}
		ZipFile zipFile = new ZipFile(imgZipPath);
		Logger.debug("Zip Initiated>>");

		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
		parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256); // AES Strength 3 = 256 Bits.
		parameters	.setPassword(context.getString(R.string.zip_password_image));
		Logger.debug("Zip parameters Set>>");
		zipFile.addFile(file, parameters);
		isSuccess=true;
		Logger.end();
		return isSuccess;
	}

	/**
	 * Packs application.log from the logs folder into logZipPath plus zipFileName, replacing an
	 * older archive and encrypting with the zip_password_log resource. logZipPath must end with a
	 * separator because the parts are joined as text. Any failure is logged and rethrown as a
	 * RuntimeException with the msg_exception text, so a normal return is always true.
	 */
	public static synchronized boolean zipLogs(String logZipPath, String zipFileName, Context context) {
		Logger.begin();
		try {
			String logPath = AppContext.getStorageDirectory() + File.separator+ "djb" + File.separator+ "/logs" + File.separator;
			Logger.debug("path>>>>>>>" + logZipPath	+ ">>name>>" + zipFileName	+ ">>logPath>>" + logPath);
			ArrayList<File> listFiles = new ArrayList<File>();
			listFiles.add(new File(logPath + "application.log"));

			try {
				File existingFile = new File(logZipPath + zipFileName);
				if (existingFile.exists()) {
					boolean isDeleted = existingFile.delete();
					Logger.debug("Existing File delete Success>>" + isDeleted);
				}
			} catch (Exception e) {
			}

			ZipFile zipFile = new ZipFile(logZipPath + zipFileName);
			ZipParameters parameters = new ZipParameters();
			parameters
					.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters
					.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			parameters
					.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256); // AES Strength 3 = 256 Bits.
			parameters.setPassword(context
					.getString(R.string.zip_password_log));
			zipFile.addFiles(listFiles, parameters);
		} catch (Exception e) {
			Logger.err(e);
			throw new RuntimeException(context.getResources().getString(
					R.string.msg_exception));
		}
		Logger.end();
		return true;
	}

	/**
	 * Classifies the active network as WIFI or MOBILE, or NA when there is none, it is of another
	 * type, or the lookup fails.
	 */
	private String getNetConnectionType(Context context) {
		String res = "NA";
		try {
			NetworkInfo networkInfo = getNetworkInfo(context);
			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					res = TYPE_WIFI;
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					res = TYPE_MOBILE;
				}
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		return res;
	}

	/**
	 * Draws the bitmap through a saturation-0 colour matrix onto a new ARGB_8888 bitmap of the
	 * same size, giving a grey copy and leaving the input unchanged.
	 */
	public Bitmap toGreyScale(Bitmap bitmap) {
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		Bitmap mGreyBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas mGreyCanvas = new Canvas(mGreyBitmap);
		Paint mPaint = new Paint();
		ColorMatrix mColorMatrix = new ColorMatrix();
		mColorMatrix.setSaturation(0);
		ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(
				mColorMatrix);
		mPaint.setColorFilter(mColorFilter);
		mGreyCanvas.drawBitmap(bitmap, 0, 0, mPaint);
		return mGreyBitmap;
	}

	/**
	 * Images are named kno + bill round + ".bmp", so only names ending in billRound and ".bmp"
	 * are deleted. A missing image directory deletes nothing.
	 */
	public static void deleteImages(Context context, String billRound) {
		// File collapses the doubled separator, so this is the folder getImageDir returns, without
		// its trailing separator.
		String imgPathStr = getStorageDirectory(context) + File.separator
				+ "djb" + File.separator + "/mtr_images";
		File imgPath = new File(imgPathStr);
		File[] files = imgPath.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.getName().endsWith(billRound + ".bmp")) {
				f.delete();
			}
		}

	}
	
	/**
	 * Maps a print or device status code to display text; 0 and 10 are the success codes, the
	 * listed negative codes describe failures, and any unlisted code such as -6 returns null.
	 */
	public static String getPrinterResponse(int response) {
		String desc = null;
		switch (response) {
		case -100:
			desc = "Printer/Biometric Device not connected";
			break;
		case -11:
			desc = "No response from Leopard device";
			break;
		case -2:
			desc = "Printer is out of Paper";
			break;
		case -1:
			desc = "Operation failed";
			break;
		case 0:
			desc = "Print Success";
			break;
		case 10:
			desc = "Printer Setup Success";
			break;
		case -3:
			desc = "Printer platen is open";
			break;
		case -4:
			desc = "Printer head temperature is high";
			break;
		case -5:
			desc = "Printer head temperature is low";
			break;
		case -7:
			desc = "Printer improper voltage";
			break;
		case -8:
			desc = "No data to Print";
			break;
		case -9:
			desc = "Bitmap image file not found";
			break;
		case -10:
			desc = "Printer param error";
			break;
		case -50:
			desc = "Library not valid";
			break;
		case -51:
			desc = "Library is in demo version";
			break;
		case -52:
			desc = "Printer not active";
			break;
		case -53:
			desc = "Connected  device is not license authenticated.";
			break;
		}
		return desc;

	}	
}
