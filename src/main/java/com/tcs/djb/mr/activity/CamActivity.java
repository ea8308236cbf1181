/*
 * Runs a capture-then-crop screen: it checks camera and storage permissions, has the system camera
 * write a full-size photo into a temporary file, loads that file downsampled and rotated by its
 * EXIF tag into a zoomable view, and writes the part under the crop window as a JPEG. The caller's
 * intent extras choose the save location ("output") and the JPEG quality ("compression"); without
 * "output" the photo is saved beside the temp file under a timestamp name. Control passes from
 * onCreate to initActivity, takePic, onActivityResult and init, then from the done button to
 * saveAndUploadImage, saveOutput and getCroppedImage, and Return or Cancel ends the activity with
 * a result. Fields carry the state shared by these steps: mFileTemp, mImageUri, mSaveUri,
 * mImagePath, isRetry and awaitingCapture, the last kept across recreation while the camera is
 * open.
 */
package com.tcs.djb.mr.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.crop.Cropper;
import com.tcs.djb.mr.crop.cropoverlay.CropOverlayView;
import com.tcs.djb.mr.crop.cropoverlay.edge.Edge;
import com.tcs.djb.mr.crop.cropoverlay.utils.ImageViewUtil;
import com.tcs.djb.mr.crop.cropoverlay.utils.Utils;
import com.tcs.djb.mr.crop.cropper.CropperView;
import com.tcs.djb.mr.crop.cropper.CropperViewAttacher;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CamActivity extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, Cropper {

    /**
     * Subfolder appended to a storage root, both for the temp photo folder and for the default
     * folder that createDirIfNotExists creates.
     */
    public static final String PHOTO_FILE_PATH = "/camcrop";
    /**
     * Fixed name, so each new capture overwrites the previous temp photo; onActivityResult also
     * replaces this exact substring to derive the default save name.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Request code matched in onActivityResult to recognise the camera's reply.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    /**
     * Request code for the combined camera and storage permission request;
     * onRequestPermissionsResult acts on no other code.
     */
    private static final int REQUEST_PERMISSION_ALL = 1;
    /**
     * Longest side, in pixels, above which getBitmap decodes with a power-of-two sample size.
     */
    private final int IMAGE_MAX_SIZE = 1024;
    private final Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    protected ImageView imgImage;
    String crop;
    boolean scale;
    ProgressDialog dialog;
    Uri output;
    /**
     * outputX and outputY default to the crop window's size from Edge and only feed the scale
     * computation in init.
     */
    int outputX, outputY, aspectX, aspectY;
    private Button btnRetry, btnReturn, btnCropDone, btnCancelActivity;
    private String outputFormat;
    private String outputPath;
    /**
     * Destination of the cropped JPEG: either the caller's output Uri or a timestamped file next
     * to the temp photo.
     */
    private Uri mSaveUri;
    /**
     * Path of the captured temp photo; set in onActivityResult and cleared by Retry and Return,
     * and the done button does nothing while it is null.
     */
    private String mImagePath = null;
    /**
     * Uri of the captured temp photo; getBitmap applies EXIF rotation only when it is asked for
     * this exact Uri.
     */
    private Uri mImageUri = null;
    private RelativeLayout relativeImage;
    private CropperView cropperView;
    private CropOverlayView cropOverlayView;
    private float minScale = 1;
    private ContentResolver mContentResolver;
    /**
     * Timestamp set once in initViews, so every save in one activity instance without an output
     * extra targets the same file name.
     */
    private String currentDateAndTime = "";
    /**
     * True while a Retry capture is in progress: a cancelled camera then returns to the previous
     * result instead of ending the activity, and the Retry button stays visible during cropping.
     */
    private boolean isRetry;
    private File mFileTemp;
    private boolean returnData;
    /**
     * JPEG quality from 0 to 100 passed to Bitmap.compress, taken from the compression extra with
     * a default of 50.
     */
    private int compression;
    private List<String> failedPermissionList = null;
    private List<String> shouldShowRequestPermissionRationaleList;
    /**
     * True from launching the camera until its result arrives; saved in onSaveInstanceState so a
     * recreated activity rebuilds mFileTemp instead of starting a second capture.
     */
    private boolean awaitingCapture;

    /**
     * Reads the EXIF orientation tag of the file at imageUri.getPath() and converts it to
     * clockwise degrees, 90, 180 or 270. The Uri must therefore carry a plain file path, as
     * Uri.parse of a path does; any other tag value, mirrored ones included, or any failure to
     * read the file gives 0.
     */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri) {
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            ExifInterface exif = new ExifInterface(
                    imageUri.getPath());

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /*
     * It creates the root directory if it does not exist
     * */
    public boolean createDirIfNotExists() {
        Logger.begin();
        boolean ret = false;
        File file;

        String state = null;

        // With a caller-supplied output Uri, the parent folder of that path is created, e.g. a
        // path /a/b/photo.jpg yields /a/b.
        if (output != null) {
            outputPath = output.getPath();
            Logger.debug("outputPath>>" + outputPath + "::pathSeparatorChar>>" + File.separator);
            // The path must contain a separator; with none, lastIndexOf returns -1 and substring
            // throws.
            outputPath = outputPath.substring(0, outputPath.lastIndexOf(File.separator));
            Logger.debug(">>outputPath>>" + outputPath);
            file = new File(outputPath);

            if (file.exists()) {
                Logger.debug(">>Dir Already Exists>>" + outputPath);
                ret = true;
            } else {
                if (file.mkdirs()) {
                    Logger.debug("Directory created @" + file.getPath());
                    ret = true;
                } else {
                    Logger.debug("Directory is not created @" + file.getPath());
                }
            }

        } else {
            // Without an output Uri, the camcrop folder goes on external storage when it is
            // mounted, otherwise under the app's private files directory.
            state = Environment.getExternalStorageState();
            Logger.debug(">> ExternalStorage state>>" + state);
            try {
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // Have sd-card
                    file = new File(Environment.getExternalStorageDirectory() + PHOTO_FILE_PATH);
                    Logger.debug("Creating Directory in SD Card>>>>>>>>>>>>" + Environment.getExternalStorageDirectory() + PHOTO_FILE_PATH);
                    // mkdirs returns false both on failure and when the folder already exists, so
                    // exists() is checked afterwards to tell the two cases apart.
                    if (file.mkdirs()) {
                        Logger.debug("Directory created @" + file.getPath());
                        ret = true;
                    } else if (file.exists()) {
                        Logger.debug(">>Dir Already Exists>>" + file.getPath());
                        ret = true;
                    } else {
                        Logger.debug("Directory is not created @" + file.getPath());
                    }
                } else {
                    Logger.debug("Creating Directory in Internal Storage>>>>>>>>>>>>>>>>>>>>>>" + getFilesDir() + PHOTO_FILE_PATH);
                    file = new File(getFilesDir() + PHOTO_FILE_PATH);
                    if (file.mkdirs()) {
                        Logger.debug("Directory created @" + file.getPath());
                        ret = true;
                    } else if (file.exists()) {
                        Logger.debug(">>Dir Already Exists>>" + file.getPath());
                        ret = true;
                    } else {
                        Logger.debug("Directory is not created @" + file.getPath());
                    }
                }
            } catch (Exception e) {
                Logger.err(e);
            }
        }
        Logger.end();
        // True only when the target folder exists on return.
        return ret;
    }

    @Override
    public void createTempFile() {
        Logger.begin();
        File cameraPictureFolder = new File(AppContext.getStorageDirectory() + PHOTO_FILE_PATH);
        if (!cameraPictureFolder.exists()) {
            cameraPictureFolder.mkdirs();
        }
        mFileTemp = new File(cameraPictureFolder, TEMP_PHOTO_FILE_NAME);
        Logger.debug("mFileTemp>>" + mFileTemp.exists());
        Logger.end();
    }

    @Override
    public void findViews() {
        Logger.begin();
        btnReturn = (Button) findViewById(R.id.btnReturn);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        relativeImage = (RelativeLayout) findViewById(R.id.relativeImage);
        cropperView = (CropperView) findViewById(R.id.cropperView);
        cropOverlayView = (CropOverlayView) findViewById(R.id.cropOverlayView);
        imgImage = (ImageView) findViewById(R.id.imgImage);
        btnCropDone = (Button) findViewById(R.id.doneCrop);
        btnCancelActivity = (Button) findViewById(R.id.cancel);
        Logger.end();
    }

    /**
     * Deletes the temp photo and whatever file mSaveUri names, which may be the caller's own
     * output file, then ends the activity with RESULT_CANCELED and an empty intent.
     */
    void finishCancel() {
        Logger.begin();
        try {
            if (mFileTemp != null && mFileTemp.exists()) {
                Logger.debug("mFileTemp isDeleted>>" + mFileTemp.delete());
            }
            if (mSaveUri != null && mSaveUri.getPath() != null) {
                File saveFile = new File(mSaveUri.getPath());
                if (saveFile.exists()) {
                    Logger.debug("mSaveFile isDeleted>>" + saveFile.delete());
                }
            }
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * Returns RESULT_OK with isSuccess, SUCCESS_PATH (the save file path) and output (the save
     * Uri), then removes the temp photo. If mSaveUri is null the extras step throws and is logged,
     * and the activity still finishes with RESULT_OK; the Return button that leads here is only
     * shown after a successful save.
     */
    void finishSuccess() {
        Logger.begin();
        Intent intent = new Intent();

        try {
            intent.putExtra("isSuccess", true);
            intent.putExtra("SUCCESS_PATH", mSaveUri.getPath());
            intent.putExtra("output", mSaveUri);
        } catch (Exception e) {
            Logger.err(e);
        } finally {
            // Cleanup of the temp file runs even when filling the extras failed, and its own
            // errors are ignored.
            try {
                if (mFileTemp.exists()) {
                    Logger.debug("mFileTemp isDeleted>>" + mFileTemp.delete());
                }
            } catch (Exception e) {
            }
        }

        Logger.debug("finishSuccess>>" + intent);
        setResult(RESULT_OK, intent);
        finish();
        Logger.end();
    }

    /**
     * Rotates the decoded bitmap by the temp file's EXIF angle so it appears upright, e.g. a
     * 90-degree tag turns a 1000x750 bitmap into 750x1000. With angle 0 the same bitmap comes
     * back, and on any error the result is null.
     */
    private Bitmap fixOrientationBugOfProcessedBitmap(Bitmap bitmap) {
        Bitmap returnedBitmap = null;

        try {
            Matrix matrix = new Matrix();
            // The EXIF data is read from mFileTemp, not from the bitmap's source, so the rotation
            // only fits the captured photo.
            if (getCameraPhotoOrientation(this, Uri.parse(mFileTemp.getPath())) != 0) {
                matrix.postRotate(getCameraPhotoOrientation(this, Uri.parse(mFileTemp.getPath())));
                returnedBitmap = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            } else {
                returnedBitmap = bitmap;
            }
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
        return returnedBitmap;

    }

    /**
     * Decodes the image at a Uri in two passes through the content resolver: the first reads only
     * its dimensions, and the second decodes pixels with a sample size chosen so the longest side
     * lands near IMAGE_MAX_SIZE. Returns null if either pass fails.
     */
    private Bitmap getBitmap(Uri mImageUri) {
        Logger.begin();

        Bitmap bm = null;
        try {
            InputStream is = mContentResolver.openInputStream(mImageUri);
            BitmapFactory.Options option = new BitmapFactory.Options();
            // A bounds-only decode allocates no pixels and just fills outWidth and outHeight; it
            // consumes the stream, so the stream is reopened for the real decode.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, option);
            // Close the input stream
            is.close();

            int sampleSize = 1;
            if (option.outHeight > IMAGE_MAX_SIZE || option.outWidth > IMAGE_MAX_SIZE) {
                // Sample size is 2 raised to the rounded log base 2 of longest side over 1024. A
                // 4000-pixel side gives 1024/4000 = 0.256, an exponent of about 1.97 rounded to 2,
                // so the sample size is 4 and the side becomes about 1000. A 2500-pixel side gives
                // about 1.29, rounded to 1, sample size 2 and about 1250 pixels, so the result can
                // stay above 1024.
                sampleSize = (int) Math.pow(2d, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(option.outHeight, option.outWidth)) / Math.log(0.5d)));
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            is = mContentResolver.openInputStream(mImageUri);
            Bitmap decoded = BitmapFactory.decodeStream(is, null, opts);

            // Close the input stream
            is.close();

            // Only the captured photo's own Uri gets EXIF rotation; other Uris such as mSaveUri
            // are decoded as stored, since the saved crop was cut from the already upright view.
            bm = mImageUri.equals(this.mImageUri) ? fixOrientationBugOfProcessedBitmap(decoded) : decoded;
        } catch (FileNotFoundException fe) {
            Logger.err(fe);
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
        return bm;
    }

    /**
     * Cuts the crop window out of a snapshot of cropperView. The window's Edge coordinates are
     * made relative to the rectangle ImageViewUtil reports for that snapshot inside the view, then
     * scaled per axis by snapshot size over rectangle size. Returns null on any failure, such as a
     * window that reaches past the bitmap.
     */
    public Bitmap getCroppedImage() {
        Logger.begin();

        float actualImageWidth = 0;
        float actualImageHeight = 0;
        float displayedImageWidth = 0;
        float displayedImageHeight = 0;
        float ratioX = 0;
        float ratioY = 0;
        float cropWindowX = 0;
        float cropWindowY = 0;
        float cropWindowWidth = 0;
        float cropWindowHeight = 0;
        float actualCropX = 0;
        float actualCropY = 0;
        float actualCropWidth = 0;
        float actualCropHeight = 0;
        Bitmap actualImage = null;
        Bitmap croppedImage = null;

        try {
            actualImage = getCurrentDisplayedImage();
            Rect displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(actualImage, cropperView);
            Logger.debug("displayedImageRect>>" + displayedImageRect.toString());

            actualImageWidth = actualImage.getWidth();
            displayedImageWidth = displayedImageRect.width();
            ratioX = actualImageWidth / displayedImageWidth;
            actualImageHeight = actualImage.getHeight();
            displayedImageHeight = displayedImageRect.height();
            ratioY = actualImageHeight / displayedImageHeight;

            // Example: a rectangle with left 30 and width 540 around a 1080-wide bitmap gives
            // ratioX 2, so a left edge at 300 becomes cropWindowX 270 and actualCropX 540, and a
            // 400-wide window covers 800 bitmap pixels.
            cropWindowX = Edge.LEFT.getCoordinate() - displayedImageRect.left;
            cropWindowY = Edge.TOP.getCoordinate() - displayedImageRect.top;
            cropWindowWidth = Edge.getWidth();
            cropWindowHeight = Edge.getHeight();

            actualCropX = cropWindowX * ratioX;
            actualCropY = cropWindowY * ratioY;
            actualCropWidth = cropWindowWidth * ratioX;
            actualCropHeight = cropWindowHeight * ratioY;

            Logger.debug("actualImageWidth>>" + actualImageWidth
                    + "::displayedImageWidth>>" + displayedImageWidth
                    + "::actualImageHeight>>" + actualImageHeight
                    + "::displayedImageHeight>>" + displayedImageHeight
                    + "::cropWindowX>>" + cropWindowX + "::cropWindowY>>" + cropWindowY
                    + "::cropWindowY>>" + cropWindowY + "::cropWindowWidth>>" + cropWindowWidth
                    + "::cropWindowHeight>>" + cropWindowHeight
                    + "::actualCropX>>" + actualCropX + "::actualCropY>>" + actualCropY
                    + "::actualCropWidth>>" + actualCropWidth + "::actualCropHeight>>" + actualCropHeight);

            // Float values are truncated to ints; createBitmap throws if x plus width exceeds the
            // bitmap width, and the catch turns that into a null result.
            croppedImage = Bitmap.createBitmap(actualImage, (int) actualCropX, (int) actualCropY, (int) actualCropWidth, (int) actualCropHeight);

        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
        return croppedImage;
    }

    /**
     * Renders cropperView, as currently zoomed and panned, into a view-sized RGB_565 bitmap, so
     * the crop shows exactly what the user sees, at screen resolution and without alpha.
     */
    private Bitmap getCurrentDisplayedImage() {
        Logger.begin();
        Bitmap result = Bitmap.createBitmap(cropperView.getWidth(), cropperView.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(result);
        cropperView.draw(c);
        Logger.end();
        return result;
    }

    @Override
    public void hideCropping() {
        Logger.begin();
        imgImage.setVisibility(View.VISIBLE);
        cropperView.setVisibility(View.GONE);
        cropOverlayView.setVisibility(View.GONE);
        btnCropDone.setVisibility(View.GONE);
        findViewById(R.id.overlay_circle).setVisibility(View.GONE);
        Logger.end();
    }

    /**
     * Shows the cropping UI and loads the captured photo into cropperView with fixed zoom limits.
     * It needs mImageUri set and the views bound beforehand.
     */
    private void init() {
        Logger.begin();
        Bitmap bitmap = null;
        Drawable d = null;
        int h = 0;
        int w = 0;

        showCropping();

        try {
            bitmap = getBitmap(mImageUri);
            Logger.debug("Bitmap>>" + bitmap);

            d = new BitmapDrawable(getResources(), bitmap);
            h = d.getIntrinsicHeight();
            w = d.getIntrinsicWidth();
            float cropWindowWidth = outputX;
            float cropWindowHeight = outputY;
            Logger.debug(">>h>>" + h + "::w>>" + w + "::cropWindowWidth>>" + cropWindowWidth + "::cropWindowHeight>>" + cropWindowHeight);

            if (h <= w) {
                minScale = (cropWindowHeight + 1.0F) / h;
            } else if (w < h) {
                minScale = (cropWindowWidth + 1.0F) / w;
            }

            // The zoom limits come from this constant: minimum 1.5, medium 9 and maximum 13.5, and
            // the image opens at 1.5.
            minScale = 1.5F;
            Logger.debug("minScale>>" + minScale);
            cropperView.setMaximumScale(9 * minScale);
            cropperView.setMediumScale(6 * minScale);
            cropperView.setMinimumScale(minScale);
            cropperView.setImageDrawable(d);
            cropperView.setScale(minScale);
        } catch (Exception e) {
            Logger.err(e);
        }

        Logger.end();
    }

    /**
     * True below API level M or when permissions is null; otherwise false at the first permission
     * that is not granted, and true when all are granted.
     */
    public boolean hasPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            for (String permission : permissions) {
                Logger.debug("permissions>>" + permission + "::shouldShowRequestPermissionRationale>>" + shouldShowRequestPermissionRationale(permission) + ">>PERMISSION_NOT_GRANTED>>" + (ActivityCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED));
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.debug("Permission Not Granted>>" + permission);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Runs after onCreate and again once all permissions are granted. Without both permissions it
     * requests them and stops; onRequestPermissionsResult calls back here when they are granted,
     * so the setup branch only runs with permissions in place.
     */
    private void initActivity() {
        Logger.begin();

        String[] permissions = {
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (!hasPermissions(permissions)) {
            Logger.debug("Does not have All Permission>>>");

            ActivityCompat.requestPermissions(
                    this,
                    permissions,
                    REQUEST_PERMISSION_ALL
            );

            Logger.debug("Requested Permissions>>>" + REQUEST_CODE_TAKE_PICTURE + "");

        } else {
            Logger.debug("Have All Permission>>>");
            createDirIfNotExists();
            findViews();
            initViews();

            // After recreation while the camera was open, only mFileTemp is rebuilt so the pending
            // onActivityResult can read it; otherwise a fresh capture starts.
            if (awaitingCapture) {
                createTempFile();
            } else {
                takePic();
            }
            Logger.end();
        }
    }

    @Override
    public void initClickListener() {
        Logger.begin();
        btnReturn.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        btnCropDone.setOnClickListener(this);
        btnCancelActivity.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        Logger.begin();

        mContentResolver = getContentResolver();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        currentDateAndTime = simpleDateFormat.format(new Date());

        makeLayoutSquare();
        initClickListener();

        // The cropper asks this for the crop window in view pixels, read from the shared Edge
        // coordinates on every call.
        cropperView.addListener(new CropperViewAttacher.IGetImageBounds() {
            @Override
            public Rect getImageBounds() {
                return new Rect((int) Edge.LEFT.getCoordinate(), (int) Edge.TOP.getCoordinate(), (int) Edge.RIGHT.getCoordinate(), (int) Edge.BOTTOM.getCoordinate());
            }
        });

        Logger.end();
    }

    @Override
    public void makeLayoutSquare() {
        Logger.begin();
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = width;

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width, height);
        relativeImage.setLayoutParams(parms);
        Logger.end();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        Logger.begin();
        super.onActivityResult(requestCode, resultCode, result);
        try {
            Logger.debug(">>requestCode>>" + requestCode + "::resultCode>>" + resultCode + "::result>>" + result);
            Logger.debug("::mFileTemp>>" + mFileTemp.getAbsolutePath() + ">>" + mFileTemp.getPath() + ">>isFile>>" + mFileTemp.isFile() + ">>exists>>" + mFileTemp.exists());
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // Cleared before any branching so a later recreation does not wait for a result
                // that has already arrived.
                awaitingCapture = false;
                if (resultCode == RESULT_OK) {
                    // Without storage permission the photo is not opened; the app logo is shown
                    // and the crop flow stops here.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        hideCropping();
                        imgImage.setVisibility(View.VISIBLE);
                        imgImage.setImageResource(R.mipmap.app_logo);
                        Logger.debug("No SelfPermission>>WRITE_EXTERNAL_STORAGE");
                        return;
                    }
                    mImagePath = mFileTemp.getPath();

                    if (output != null) {
                        mSaveUri = output;
                    } else {
                        // Default save file: the temp photo's folder, with temp_photo.jpg replaced
                        // by the timestamp, giving a name of the form yyyyMMdd_HHmmss.jpg.
                        mSaveUri = Utils.getImageUri(mImagePath.replace(TEMP_PHOTO_FILE_NAME, currentDateAndTime + ".jpg"));
                    }
                    mImageUri = Utils.getImageUri(mImagePath);
                    Logger.debug(">mImagePath>>" + mImagePath + "::mSaveUri>>" + mSaveUri + "::mImageUri>>" + mImageUri);
                    init();
                } else {
                    if (isRetry) {
                        // The Retry flag is cleared so that the next cancelled capture ends the
                        // activity.
                        isRetry = false;
                    }else {
                        finishCancel();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.err(ex);
        }
        Logger.end();
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_confirm)
                .setIcon(R.drawable.warning)
                .setMessage(R.string.msg_back)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finishCancel();
                    }
                })
                .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        Logger.begin();
        int id = v.getId();
        Logger.debug("id>>" + id);
        switch (id) {
            case R.id.btnRetry:
                mImagePath = null;
                isRetry = true;
                onGetImages("action-camera");

                break;

            case R.id.btnReturn:
                mImagePath = null;
                finishSuccess();

                break;

            case R.id.doneCrop:
                // mImagePath is null until a capture succeeds and after Retry or Return, so Done
                // is ignored at those times.
                if (mImagePath != null)
                    saveAndUploadImage();
                break;

            case R.id.cancel:
                finishCancel();
                break;
        }
        Logger.end();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.begin();
        super.onCreate(savedInstanceState);
        awaitingCapture = savedInstanceState != null && savedInstanceState.getBoolean("awaitingCapture");
        try {
            setContentView(R.layout.activity_image_cropper);

            getSupportActionBar().setTitle(getResources().getString(R.string.header_image_capture));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));

            output = (Uri) getIntent().getParcelableExtra("output");
            outputFormat = getIntent().getStringExtra("outputFormat");
            crop = getIntent().getStringExtra("crop");
            scale = getIntent().getBooleanExtra("scale", true);
            //For Edge.getHeight() and Edge.getWidth() According to Device
            outputX = getIntent().getIntExtra("outputX", (int) Edge.getWidth());
            outputY = getIntent().getIntExtra("outputY", (int) Edge.getHeight());

            aspectX = getIntent().getIntExtra("aspectX", 50);
            aspectY = getIntent().getIntExtra("aspectY", 50);
            compression = getIntent().getIntExtra("compression", 50);
            returnData = getIntent().getBooleanExtra("return-data", false);
            Logger.debug("output>>" + output + "::outputFormat>>" + outputFormat + "::crop>>" + crop + "::scale>>" + scale + "::outputX>>" + outputX + "::returnData>>" + returnData);

            initActivity();
        } catch (Exception e) {
            Logger.err(e);
        }
    }

    @Override
    public void onGetImages(String action) {
        Logger.begin();
        createTempFile();
        if (action != null) {
            switch (action) {
                case "action-camera":
                    getIntent().removeExtra("ACTION");
                    takePic();
                    return;
            }
        }
        Logger.end();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Logger.debug("requestCode>>" + requestCode + ">>permissions>>" + permissions + ">>grantResults>>" + grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_ALL:
                try {
                    if (grantResults.length > 0) {
                        // Both lists are reset so results from an earlier round do not carry over
                        // into this one.
                        shouldShowRequestPermissionRationaleList = null;
                        failedPermissionList = null;

                        for (int i = 0; i < permissions.length; i++) {
                            Logger.debug(i + ">>Permission>>" + permissions[i] + ">>>Result Code>>" + grantResults[i]);
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                Logger.debug(i + ">>Failed Permission>>" + permissions[i] + ">>>Result Code>>" + grantResults[i]);

                                if (failedPermissionList == null) {
                                    failedPermissionList = new ArrayList<>();
                                }
                                failedPermissionList.add(permissions[i]);
                            }
                        }
                        Logger.debug("failedPermissionList is not null>>" + (failedPermissionList != null));
                        if (failedPermissionList != null && failedPermissionList.size() > 0) {
                            Logger.debug("failedPermissionList.size()>>>" + failedPermissionList.size());
                            for (int i = 0; i < failedPermissionList.size(); i++) {
                                // Should we show an explanation?
                                Logger.debug("Retry>>" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) + " as SDK_INT>>" + Build.VERSION.SDK_INT + " > M>>" + Build.VERSION_CODES.M);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Logger.debug("shouldShowRequestPermissionRationale>>" + shouldShowRequestPermissionRationale(failedPermissionList.get(i)) + " for " + failedPermissionList.get(i));
                                    // shouldShowRequestPermissionRationale is true only when the
                                    // user denied before without choosing never to be asked again.
                                    if (shouldShowRequestPermissionRationale(failedPermissionList.get(i))) {
                                        // Show an explanation to the user *asynchronously* -- don't block
                                        // this thread waiting for the user's response! After the user
                                        // sees the explanation, try again to request the permission.

                                        if (shouldShowRequestPermissionRationaleList == null) {
                                            shouldShowRequestPermissionRationaleList = new ArrayList<>();
                                        }
                                        shouldShowRequestPermissionRationaleList.add(failedPermissionList.get(i));
                                    }
                                }
                            }
                            Logger.debug("shouldShowRequestPermissionRationaleList is not null>>" + (shouldShowRequestPermissionRationaleList == null ? false : true));
                            if (shouldShowRequestPermissionRationaleList != null && shouldShowRequestPermissionRationaleList.size() > 0) {
                                Logger.debug("shouldShowRequestPermissionRationaleList.size()>>>" + shouldShowRequestPermissionRationaleList.size());
                                new AlertDialog.Builder(this)
                                        .setMessage(getResources().getString(R.string.msg_permission))
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    // Re-requests with the same request code, so the
                                                    // answer comes back through this method again.
                                                    requestPermissions(shouldShowRequestPermissionRationaleList.toArray(new String[shouldShowRequestPermissionRationaleList.size()]), REQUEST_PERMISSION_ALL);
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            } else {
                                // Reached when no denied permission allows a rationale, so asking
                                // again would bring up no system prompt.
                                new AlertDialog.Builder(this)
                                        .setTitle("Error:Permission Missing")
                                        .setIcon(R.drawable.error)
                                        .setMessage("Permissions Denied, You must allow all permissions to continue.")
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                CommonUtil.launchPermissionSettings(CamActivity.this, false);
                                                finishCancel();
                                            }
                                        })
                                        .show();
                            }

                        } else {
                            initActivity();
                        }
                        return;
                    }
                } catch (Exception e) {
                    Logger.err(e);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("awaitingCapture", awaitingCapture);
    }

    /**
     * Saves the crop and, on success, shows the saved file downsampled in imgImage and switches to
     * the Return and Retry buttons; on failure it loads the captured photo into imgImage again.
     */
    private void saveAndUploadImage() {
        Logger.begin();
        boolean saved = saveOutput();
        Logger.debug("saved>>" + saved + "::mImageUri>>" + mImageUri.getPath());
        if (saved) {
            Toast.makeText(this, "Image Saved", Toast.LENGTH_SHORT).show();
            imgImage.setImageBitmap(getBitmap(mSaveUri));
            hideCropping();
            btnReturn.setVisibility(View.VISIBLE);
            btnRetry.setVisibility(View.VISIBLE);
        } else {
            imgImage.setImageBitmap(getBitmap(mImageUri));
        }
        Logger.end();
    }

    /**
     * Writes the cropped bitmap to mSaveUri as JPEG at the compression quality. Returns false when
     * no crop could be made, when mSaveUri is null, or when opening or writing throws an
     * IOException.
     */
    private boolean saveOutput() {
        Logger.begin();
        Bitmap croppedImage = getCroppedImage();
        if (croppedImage == null) {
            return false;
        }
        Logger.debug(">>croppedImage>>" + croppedImage.getHeight() + "X" + croppedImage.getWidth() + "::mSaveUri>>" + mSaveUri);
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                // Opening through the content resolver lets the same code write to the caller's
                // Uri or to the default save Uri.
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, compression, outputStream);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable t) {
                    }
                }
            }
            // The cropped bitmap is not used after it is written, so its pixel memory is released
            // at once.
            croppedImage.recycle();
        } else {
            return false;
        }
        Logger.end();
        return true;
    }

    private void showCameraPreview() {
        Logger.begin();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            createTempFile();
            Logger.debug("mFileTemp>>" + mFileTemp.getAbsolutePath() + ">>" + mFileTemp.getPath() + ">>" + mFileTemp.isFile());
            Uri mImageCaptureUri = FileProvider.getUriForFile(this, "com.tcs.djb.mr.provider", mFileTemp);

            Logger.debug("mImageCaptureUri>>" + mImageCaptureUri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            // Set only after the launch did not throw, so a failed launch leaves the flag false.
            awaitingCapture = true;
        } catch (Exception ex) {
            Logger.err(ex);
        }
        Logger.end();
    }

    @Override
    public void showCropping() {
        Logger.begin();
        imgImage.setVisibility(View.GONE);
        btnCropDone.setVisibility(View.VISIBLE);
        btnReturn.setVisibility(View.GONE);
        if (!isRetry){
            btnRetry.setVisibility(View.GONE);
        }
        cropperView.setVisibility(View.VISIBLE);
        cropOverlayView.setVisibility(View.GONE);
        findViewById(R.id.overlay_circle).setVisibility(View.VISIBLE);
        Logger.end();
    }

    @Override
    public void takePic() {
        Logger.begin();
        showCameraPreview();
        Logger.end();
    }
}
