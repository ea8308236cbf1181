/*
 * Restores a backup zip on a background thread. It unzips the zip next to the given path, then
 * walks the extracted folder: each .sqlite3 entry is imported into the app's mr.db, and every
 * other entry is unzipped into the image directory. Progress goes to a horizontal ProgressDialog
 * on a 0–100 scale, and the outcome is kept in isSuccess and message rather than in the task
 * result. onPostExecute sends a Response with message code 6 to the handler and dismisses the
 * dialog. An AsyncTask runs only once, so these fields are written once in doInBackground and read
 * once afterwards.
 */
package com.tcs.djb.mr.async;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.ImportDB;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class DeviceRestoreAsyncTask extends AsyncTask<Void, Integer, String> {

    /**
     * Response codes sent to the handler; onPostExecute chooses between RET_SUCCESS and RET_FAIL.
     */
    public static final int RET_SUCCESS = 1;
    public static final int RET_PARTIAL = 0;
    public static final int RET_FAIL = -1;
    private Handler handler;
    private Context context;
    /**
     * Becomes true only when the database import, every image unzip and the temp-folder deletion
     * all succeed; any exception sets it back to false.
     */
    private boolean isSuccess = false;
    /**
     * Full path of the received backup; only its parent directory is used, as the place to extract
     * into.
     */
    private String path;
    private String message;
    private File file;
    private ProgressDialog progressDialog;

    /**
     * pd may be null, in which case onPreExecute creates the dialog; f is the zip to restore, and
     * pathBlutoothUri must contain a separator.
     */
    public DeviceRestoreAsyncTask(Context con, Handler hand, ProgressDialog pd, String pathBlutoothUri, File f) {
        this.context = con;
        this.file = f;
        this.handler = hand;
        path = pathBlutoothUri;
        progressDialog = pd;
    }

    @Override
    protected String doInBackground(Void... params) {
        Logger.begin();
        try {

            // Keeps everything before the last separator, so "/sdcard/bt/mr.zip" gives
            // "/sdcard/bt"; a path without a separator makes substring throw, and the catch below
            // logs it and leaves message null.
            String fileExtractPath = path.substring(0, path.lastIndexOf(File.separator));
            boolean isSuccessUnzip = CommonUtil.unZip(file, fileExtractPath, context);
            Logger.debug("isSuccessUnzip>>" + isSuccessUnzip + ">>File Name>>" + file.getName());
            StringBuffer sb = new StringBuffer("");
            if (isSuccessUnzip) {
                // Progress starts at 20 once the outer unzip has succeeded.
                int count = 20;
                publishProgress(count);
                boolean isDeviceSpecificSuccess = false;
                boolean isImageSuccess = false;
                boolean isImageFailed = false;
                // The extracted folder is looked up under the file name up to its first dot, so
                // "mr.bak.zip" gives "mr"; a name with no dot makes substring throw into the
                // catch.
                String tempDir = file.getName().substring(0, file.getName().indexOf("."));
                Logger.debug("tempDir>>" + tempDir);
                String tempFilePath = fileExtractPath + File.separator + tempDir;
                Logger.debug("tempFilePath>>" + tempFilePath);
                File tempDirFile = new File(tempFilePath);
                boolean isTempFileDeleted = false;
                // If that folder is missing, no entries are processed, message ends up empty and
                // isSuccess stays false.
                if (tempDirFile.isDirectory()) {
                    String[] children = tempDirFile.list();
                    if (children != null) {
                        for (int i = 0; i < children.length; i++) {
                            File child = new File(tempDirFile, children[i]);
                            if (count < 100) {
                                // Each entry adds its index plus 20 while count is under 100, so
                                // four entries publish 40, 61, 83 and 106, and any later entry
                                // publishes 106 again.
                                count = count + i + 20;
                            }
                            publishProgress(count);
                            if (child.getName().endsWith(".bmp")) {
                                Logger.debug("IMAGE_EXT>>>>>>>.bmp");
                            }
                            // Each import overwrites isDeviceSpecificSuccess, so only the last
                            // .sqlite3 entry decides it.
                            if (child.getName().endsWith(".sqlite3")) {
                                ImportDB importDb = new ImportDB();
                                ContextWrapper ctw = new ContextWrapper(context);
                                // The import target is the path of this app's "mr.db" database
                                // file, resolved through the context.
                                String dbDirPath = ctw.getDatabasePath("mr.db").toString();
                                isDeviceSpecificSuccess = importDb.importIntoDb(child.getAbsolutePath(), child, dbDirPath);
                            } else {
                                // every other entry is a zip of meter images
                                boolean isImageUnzipped = CommonUtil.unZip(
                                        child,
                                        CommonUtil.getImageDir(context), context);
                                // isImageSuccess stays true only while every image zip so far has
                                // unzipped. With results ok, failed, ok it goes true, false,
                                // false, because isImageFailed stays set after the first failure.
                                // If there are no image entries it stays false.
                                isImageSuccess = isImageUnzipped && !isImageFailed;
                                isImageFailed = isImageFailed || !isImageUnzipped;
                                // The path is the image directory string with "mtr_images"
                                // appended directly; .bmp files found there are copied one level
                                // up, into the image directory itself.
                                File imageDir = new File(CommonUtil.getImageDir(context)
                                        + "mtr_images");
                                if (imageDir.isDirectory()) {
                                    if (imageDir.list() != null) {
                                        String[] imageNames = imageDir.list();
                                        if (imageNames != null) {
                                            for (int j = 0; j < imageNames.length; j++) {
                                                if (imageNames[j] != null) {
                                                    File imageFile = new File(imageDir, imageNames[j]);
                                                    if (imageFile.getName().endsWith(".bmp")) {
                                                        // copyFileToDirectory throws an IOException on
                                                        // failure, which ends the whole restore through the
                                                        // outer catch.
                                                        FileUtils.copyFileToDirectory(
                                                                new File(imageDir, imageNames[j]),
                                                                new File(CommonUtil.getImageDir(context)));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The extracted folder is deleted whether or not the import and image steps
                    // worked.
                    isTempFileDeleted = CommonUtil.deleteDir(tempDirFile);
                    // Sets the bar to full no matter how far the per-entry increments got.
                    count = 100;
                    publishProgress(count);
                    if (isDeviceSpecificSuccess && isImageSuccess && isTempFileDeleted) {
                        isSuccess = true;
                        sb.append(context.getResources().getString(R.string.msg_restore_success));
                    } else {
                        if (isDeviceSpecificSuccess) {
                            sb.append(context.getResources().getString(R.string.msg_restore_success_db));
                        } else {
                            sb.append(context.getResources().getString(R.string.msg_restore_fail_db));
                        }
                        if (isImageSuccess) {
                            sb.append("\n");
                            sb.append(context.getResources().getString(R.string.msg_restore_success_images));
                        } else {
                            sb.append("\n");
                            sb.append(context.getResources().getString(R.string.msg_restore_fail_images));
                        }
                        if (isTempFileDeleted) {
                            sb.append("\n");
                            sb.append(context.getResources().getString(R.string.msg_restore_success_delete));
                        } else {
                            sb.append("\n");
                            sb.append(context.getResources().getString(R.string.msg_restore_fail_delete));
                        }
                    }
                }
            } else {
                // A failed outer unzip gives only the general failure text.
                sb.append(context.getResources().getString(R.string.msg_restore_fail));
            }
            message = sb.toString();
        } catch (Exception e) {
            // Any exception reports failure; message stays null because it is assigned only at the
            // end of the try.
            isSuccess = false;
            Logger.err(e);
        }
        Logger.end();
        // The return value is not used; callers get the outcome through the handler message built
        // from the fields.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        Logger.begin();
        try {
            if (handler != null) {
                // Message code 6 carries a Response whose code is RET_SUCCESS or RET_FAIL and
                // whose text is the message built in doInBackground, which may be empty or null.
                if (isSuccess) {
                    handler.obtainMessage(6, new Response(RET_SUCCESS, message)).sendToTarget();
                } else {
                    handler.obtainMessage(6, new Response(RET_FAIL, message)).sendToTarget();
                }
            }
        } catch (Exception e) {
            Logger.err(e);
            String errorMsg = (e.getLocalizedMessage() == null ? context.getResources().getString(R.string.msg_exception)
                    : e.getLocalizedMessage());
            // The title adds "[11.3." and the line numbers of the top four stack frames, separated
            // by "<", after the error title.
            String title = context.getResources().getString(R.string.title_error) + " [11.3." + e.getStackTrace()[0].getLineNumber() + "<"
                    + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(context).setTitle(title).setIcon(R.drawable.error).setMessage(errorMsg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        } finally {
            // Runs after both the normal path and the catch, so the progress dialog is closed even
            // when sending the result fails.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
        Logger.end();
    }

    @Override
    protected void onPreExecute() {
        Logger.begin();
        try {
            // Reuses a dialog the caller passed in; otherwise creates one on this context.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // A max of 100 matches the 20-to-100 scale published from doInBackground.
            progressDialog.setMax(100);
            progressDialog.setMessage(context.getString(R.string.msg_please_wait) + "\n"
                    + context.getString(R.string.msg_restoring));
            // Not cancelable, so the user cannot dismiss it while files are being replaced.
            progressDialog.setCancelable(false);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        } catch (Exception e) {
            Logger.err(e);
            String errorMsg = (e.getLocalizedMessage() == null ? context.getResources().getString(R.string.msg_exception)
                    : e.getLocalizedMessage());
            String title = context.getResources().getString(R.string.title_error) + " [11.3." + e.getStackTrace()[0].getLineNumber() + "<"
                    + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(context).setTitle(title).setIcon(R.drawable.error).setMessage(errorMsg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        }
        Logger.end();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Logger.begin();
        // Runs on the UI thread with the latest count from publishProgress, and needs the
        // progressDialog that onPreExecute set up.
        progressDialog.setProgress(values[0]);
        Logger.end();
    }
}
