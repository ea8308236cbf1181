/*
 * Lets the user browse device directories in a list and pick a file, returning its path to the
 * activity that launched the picker. onCreate reads the start directory (FILE_PATH, else
 * "/storage"), the accepted suffixes (FILE_EXT) and the hidden-file flag, then builds the header
 * and an adapter over the shared filesAvailable list. onResume and each navigation step call
 * refreshFilesList, which refills that list from the current directory through
 * ExtensionFilenameFilter, sorts it with FileComparator and notifies the adapter. Tapping a
 * directory descends into it, while Back or the header button climbs one path segment until the
 * start directory is reached. Tapping a file passes its path to finishWithResult. Exceptions are
 * logged and shown in a dialog whose title carries stack line numbers.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilePickerActivity extends ListActivity {

    /**
     * Start directory used when the launching intent has no usable FILE_PATH extra.
     */
    private static final String DEFAULT_INITIAL_DIRECTORY_STORAGE = "/storage";
    /**
     * Start directory used only if building the start File throws.
     */
    private static final String DEFAULT_INITIAL_DIRECTORY_ROOT = "/";
    /**
     * Intent extra key for a boolean; when the extra is absent, showHiddenFiles stays false.
     */
    private static final String SHOW_HIDDEN_FILES = "SHOW_HIDDEN_FILES";
    /**
     * Key used both to read the start directory from the launching intent and to return the chosen
     * file's path in the result intent.
     */
    public static final String FILE_PATH = "init_path";

    /**
     * Intent extra key for a string ArrayList of suffixes. Each entry is matched with endsWith, so
     * "pdf" matches both "a.pdf" and "apdf".
     */
    public static final String FILE_EXT = "ext";
    /**
     * Result code sent with the chosen path. Leaving through the confirmation dialog sets no
     * result in this class.
     */
    public static final int RESULT_CODE_SUCCESS = 1;
    protected FilePickerListAdapter adapter;
    /**
     * Directory currently listed; onListItemClick and onBackPressed replace it, and
     * refreshFilesList reads it.
     */
    protected File directory;
    protected boolean showHiddenFiles = false;
    /**
     * Stays null when the caller sends no FILE_EXT, which makes the filter accept every file.
     */
    protected String[] acceptedFileExtensions;
    /**
     * This same list instance is handed to the adapter, so refreshFilesList must clear and refill
     * it in place. A new list would not be seen by the adapter.
     */
    protected ArrayList<File> filesAvailable;
    /**
     * Static, so it counts creations across instances. It is reset to 0 when the picker finishes
     * through a file choice, through the confirmation dialog, or through the duplicate check in
     * onCreate.
     */
    private static int onCreateCount = 0;
    private String errorTitle;
    private TextView tvPath;
    /**
     * Rewritten in onCreate to directory.getPath(), so it can be compared string-for-string with
     * later directory.getPath() values.
     */
    private String initialFilePath;
    /**
     * Null until a file is tapped; set back to null when the user leaves through the confirmation
     * dialog.
     */
    private String filePath;
    private Button btnUp;

    /**
     * Puts filePath under FILE_PATH with RESULT_CODE_SUCCESS, then finishes the activity.
     */
    private void finishWithResult() {
        Logger.begin();
        try {
            Logger.debug("filePath>>" + filePath + ">>getParent()>>" + getParent());
            // When this activity is hosted inside a parent activity, the result is set on the
            // parent instead of on this one.
            if (this.getParent() == null) {
                Intent intent = new Intent();
                intent.putExtra(FILE_PATH, filePath);
                setResult(RESULT_CODE_SUCCESS, intent);
            } else if (this.getParent() != null) {
                Intent intent = new Intent();
                intent.putExtra(FILE_PATH, filePath);
                this.getParent().setResult(RESULT_CODE_SUCCESS, intent);
            }
            this.finish();
            // Resetting the static counter keeps the next launch from being closed by the
            // duplicate check in onCreate.
            onCreateCount = 0;
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * Runs pending finalizers, then requests a collection; both are only hints to the runtime, so
     * free memory may not change. Called from onLowMemory and onTrimMemory.
     */
    public void freeMemory() {
        Logger.begin();
        try {
            System.runFinalization();
            System.gc();
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    @Override
    public void onBackPressed() {
        // Also run by the header button. It does not call super, so Back never closes the activity
        // directly: it either moves up a level or shows the confirmation dialog.
        Logger.begin();
        try {
            Logger.debug("filePath>>" + filePath + ">>initialFilePath>>" + initialFilePath + ">>directory>>" + directory);
            if (directory != null) {
                Logger.debug("directory.getPath>>" + directory.getPath());
                // Back climbs one level until the path string equals the starting directory's path
                // exactly. At that point it asks before leaving instead. The comparison is on the
                // raw string, not on the file.
                if (directory.getPath() != null && !directory.getPath().equals(initialFilePath)) {
                    int lastIndexOfSlash = directory.getPath().lastIndexOf('/');
                    // Drops the last path segment. Starting at "/storage" and standing in
                    // "/storage/emulated/0", lastIndexOf gives 17, so the result is
                    // "/storage/emulated". The next press gives "/storage", which matches the
                    // start path, so the press after that shows the dialog.
                    String newFilePath = directory.getPath().substring(0, lastIndexOfSlash);
                    Logger.debug("directory.getPath()>>" + directory.getPath() + "newFilePath>>" + newFilePath);
                    directory = new File(newFilePath);
                    if (tvPath != null) {
                        tvPath.setText(directory.getPath());
                    }
                    // Reloads the entries and also switches the header button icon once the start
                    // directory is reached again.
                    refreshFilesList();
                } else {
                    new AlertDialog.Builder(FilePickerActivity.this)
                            .setTitle(R.string.title_confirm).setIcon(R.drawable.back)
                            .setMessage(R.string.msg_confirm)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaves the picker without setting a result here, so the caller
                            // receives no chosen path.
                            filePath = null;
                            finish();
                            // Resetting the counter lets the next launch pass the check in
                            // onCreate.
                            onCreateCount = 0;
                        }
                    }).show();
                }
            }
        } catch (Exception e) {
            Logger.err(e);
            // Falls back to a generic message when the exception carries no localized text.
            String errorMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            errorTitle = getResources().getString(R.string.title_error) + " [11.0" + e.getStackTrace()[0].getLineNumber() + "<"
                    + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(FilePickerActivity.this).setTitle(errorTitle).setIcon(R.drawable.error)
                    .setMessage(errorMsg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
        Logger.end();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.ListActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the views and reads the intent extras; the list itself is filled later by
        // refreshFilesList in onResume.
        Logger.begin();
        super.onCreate(savedInstanceState);
        try {
            // A second concurrent creation closes this instance
            if (savedInstanceState == null) {
                // Only fresh launches are counted. A recreation that brings saved state leaves the
                // count unchanged, so it is not mistaken for a second launch.
                onCreateCount++;
            }
            Logger.debug("onCreateCount>>" + onCreateCount);
            // A second fresh creation before the counter was reset finishes this new instance.
            // Resetting to 0 lets a later launch open normally.
            if (onCreateCount > 1) {
                onCreateCount = 0;
                finish();
                Logger.debug("After Finish onCreateCount>>" + onCreateCount);
                Logger.end();
                return;
            }

            // The empty view has to be attached to the view hierarchy before the ListView can show
            // it when the adapter has no entries.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.empty_view, null);
            // Adds the empty view to the ListView's parent
            ((ViewGroup) getListView().getParent()).addView(v);
            // Sets the ListView's empty view to the empty view
            getListView().setEmptyView(v);

            ListView list = getListView();
            LayoutInflater li = getLayoutInflater();
            View headerView = li.inflate(R.layout.header, list, false);
            // Passing false for isSelectable keeps header clicks away from onListItemClick. The
            // header still shifts list positions by one, which is why onListItemClick reads items
            // through listView.getItemAtPosition.
            list.addHeaderView(headerView, null, false);


            tvPath = (TextView) headerView.findViewById(R.id.tv_header);
            btnUp = (Button) headerView.findViewById(R.id.file_picker_btn_back);
            if (btnUp != null) {
                btnUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The header button shares the same climb-or-confirm logic as the Back
                        // key.
                        FilePickerActivity.this.onBackPressed();
                    }
                });
            }


            // Get initial directory from intent
            initialFilePath = this.getIntent().getStringExtra(FILE_PATH);
            Logger.debug("initialFilePath>>" + initialFilePath);
            // If building the start File throws, the root directory is used instead.
            try {
                if (!UtilityForAll.isEmptyString(initialFilePath)) {
                    this.directory = new File(initialFilePath);
                } else {
                    this.directory = new File(DEFAULT_INITIAL_DIRECTORY_STORAGE);
                }

            } catch (Exception e) {
                this.directory = new File(DEFAULT_INITIAL_DIRECTORY_ROOT);
            }
            // Stores the path as File reports it, so the string comparisons in onBackPressed and
            // refreshFilesList match the start directory exactly.
            initialFilePath = directory.getPath();
            if (tvPath != null && directory != null) {
                tvPath.setText(directory.getPath());
            }
            // The list starts empty; onResume fills it through refreshFilesList.
            filesAvailable = new ArrayList<File>();
            this.adapter = new FilePickerListAdapter(this, filesAvailable);
            this.setListAdapter(this.adapter);

            /* Check whether intent has extra field to show or hide hidden files */
            if (getIntent().hasExtra(SHOW_HIDDEN_FILES)) {
                // getBooleanExtra defaults to false if the extra holds a non-boolean value.
                showHiddenFiles = getIntent().getBooleanExtra(SHOW_HIDDEN_FILES, false);
            }

            /* Get accepted file extensions */
            if (this.getIntent().hasExtra(FILE_EXT)) {
                ArrayList<String> acceptedFileExtensionsList = this.getIntent().getStringArrayListExtra(FILE_EXT);
                Logger.debug("ACCEPTED_FILE_EXTENSIONS>>" + this.getIntent().getStringArrayListExtra(FILE_EXT));
                // Copied into an array for ExtensionFilenameFilter, which accepts every file when
                // the array is empty.
                acceptedFileExtensions = acceptedFileExtensionsList.toArray(new String[acceptedFileExtensionsList.size()]);
            }
        } catch (Exception e) {
            Logger.err(e);
            String errorMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            errorTitle = getResources().getString(R.string.title_error) + " [11.0" + e.getStackTrace()[0].getLineNumber() + "<"
                    + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(FilePickerActivity.this).setTitle(errorTitle).setIcon(R.drawable.error)
                    .setMessage(errorMsg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }

        Logger.end();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        Logger.begin();
        try {
            // getItemAtPosition accounts for the header row and returns the matching adapter item.
            File selectedItem = (File) listView.getItemAtPosition(position);

            // An entry that is not a regular file, including one removed since listing, takes the
            // directory branch. listFiles then returns null for it, and the list shows empty.
            if (selectedItem.isFile()) {
                // The user has chosen a file, pass it to the calling activity
                this.filePath = selectedItem.getPath();

                // And finish with the result
                finishWithResult();
            } else {
                // The user has selected a directory, navigate to it
                directory = selectedItem;
                if (tvPath != null) {
                    tvPath.setText(selectedItem.getPath());
                }
                // Reloads entries for the new directory and switches the header button to the up
                // icon.
                refreshFilesList();
            }
        } catch (Exception e) {
            Logger.err(e);
            String errorMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            errorTitle = getResources().getString(R.string.title_error) + " [11.0" + e.getStackTrace()[0].getLineNumber() + "<"
                    + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(FilePickerActivity.this).setTitle(errorTitle).setIcon(R.drawable.error)
                    .setMessage(errorMsg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
        // Super is called after handling, even when the activity has just been finished.
        super.onListItemClick(listView, view, position, id);
        Logger.end();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            Logger.debug("onLowMemory is called>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
            // The memory figures logged before and after show what the collection request
            // achieved.
            freeMemory();
            Logger.debug("After freeMemory>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
        } catch (Exception e) {
            Logger.err(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        Logger.begin();
        // Rereads the directory on every resume, so files added while the picker was in the
        // background appear. The reload runs before super.onResume.
        this.refreshFilesList();
        super.onResume();
        Logger.end();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            Logger.debug("onTrimMemory is called>>" + level + ">>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
            freeMemory();
            Logger.debug("After freeMemory>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
        } catch (Exception e) {
            Logger.err(e);
        }
    }

    /**
     * Updates the list view to the current directory.
     */
    protected void refreshFilesList() {
        // Sets the header button icon, rebuilds filesAvailable from the current directory, then
        // tells the adapter to redraw.
        Logger.begin();
        try {
            Logger.debug("filePath>>" + filePath + ">>initialFilePath>>" + initialFilePath);
            if (directory != null) {
                Logger.debug(">>directory.getPath>>" + directory.getPath());
            }
            // Shows the up icon below the start directory and the back icon at it, matching what
            // onBackPressed will do on the next press.
            if (directory != null && directory.getPath() != null && !directory.getPath().equals(initialFilePath)
                    && btnUp != null) {
                btnUp.setBackground(getResources().getDrawable(R.drawable.file_up));
            } else {
                btnUp.setBackground(getResources().getDrawable(R.drawable.file_back));
            }

            // Clear the files and update the list view
            filesAvailable.clear();

            /** Using FilenameFilter */
            ExtensionFilenameFilter filenameFilter = new ExtensionFilenameFilter(acceptedFileExtensions);
            // listFiles returns null when the path is not a directory or cannot be read; the
            // filter is applied to each name.
            File[] initialFilesAvailable = directory.listFiles(filenameFilter);
            if (initialFilesAvailable != null && initialFilesAvailable.length > 0) {
                for (File file : initialFilesAvailable) {
                    // Hidden entries are kept only when the caller asked for them.
                    if (!file.isHidden() || this.showHiddenFiles) {
                        this.filesAvailable.add(file);
                    }
                }
                // Directories first, then names in case-insensitive order.
                Collections.sort(filesAvailable, new FileComparator());
            }

            // Needed because the adapter holds the same list object and is not otherwise told that
            // it changed.
            this.adapter.notifyDataSetChanged();

        } catch (Exception e) {
            Logger.err(e);
            String errorMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            errorTitle = getResources().getString(R.string.title_error) + " [11.0" + e.getStackTrace()[0].getLineNumber() + "<"
                    + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(FilePickerActivity.this).setTitle(errorTitle).setIcon(R.drawable.error)
                    .setMessage(errorMsg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
        Logger.end();
    }

    private class FilePickerListAdapter extends ArrayAdapter<File> {

        /**
         * Same list as filesAvailable, so reads here see each refill made by refreshFilesList.
         */
        private List<File> mObjects;

        /**
         * Constructor
         *
         * @param context Context
         * @param objects <File> - The objects to represent in the ListView.
         */
        public FilePickerListAdapter(Context context, List<File> objects) {
            // The layout and text1 id passed to super are not used for drawing, because getView
            // inflates the row and fills its own views.
            super(context, R.layout.list_item, android.R.id.text1, objects);
            Logger.begin();
            Logger.debug("inside FilePickerListAdapter...");
            this.mObjects = objects;
            Logger.end();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.ArrayAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.begin();
            Logger.debug("inside getView...");
            View view = convertView;
            try {
                // Reuses a recycled row when the list offers one, and inflates a new row only
                // otherwise.
                if (view == null) {
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = vi.inflate(R.layout.list_item, parent, false);
                }

                // Position here is the adapter position, already adjusted for the header row.
                File currentFile = this.mObjects.get(position);

                ImageView fileImage = (ImageView) view.findViewById(R.id.file_picker_image);
                TextView textView = (TextView) view.findViewById(R.id.file_picker_text);
                textView.setSingleLine(true);
                textView.setText(currentFile.getName());

                // Regular files get an icon by extension: "zip" is matched exactly, "bmp" ignoring
                // case, and JPEG or PNG through the MIME lookup. Image files show their own
                // content through setImageURI; any other file gets the generic icon, and anything
                // else gets the folder icon.
                if (currentFile.isFile()) {
                    Uri selectedUri = Uri.fromFile(currentFile);
                    // The extension is taken from the file URI string; an empty result skips the
                    // MIME lookup and leads to the generic icon.
                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(selectedUri.toString());
                    if (fileExtension != null && fileExtension.equals("zip")) {
                        fileImage.setImageResource(R.drawable.zip);
                    } else if (fileExtension != null && fileExtension.equalsIgnoreCase("bmp")) {
                        Logger.debug("selectedUri>>>>" + selectedUri);
                        fileImage.setImageURI(selectedUri);
                    } else {
                        String mimeType = null;
                        if (fileExtension != null && fileExtension.length() != 0) {
                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                            Logger.debug("mimeType::::" + mimeType);
                        }
                        if (mimeType != null && (mimeType.equals("image/jpeg") || mimeType.equals("image/png"))) {
                            Logger.debug("selectedUri>>>>" + selectedUri);
                            fileImage.setImageURI(selectedUri);
                        } else {
                            fileImage.setImageResource(R.drawable.file);
                        }
                    }

                } else {
                    fileImage.setImageResource(R.drawable.folder);
                }
            } catch (Exception e) {
                Logger.err(e);
                String errorMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
                errorTitle = getResources().getString(R.string.title_error) + " [11.0" + e.getStackTrace()[0].getLineNumber() + "<"
                        + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
                new AlertDialog.Builder(FilePickerActivity.this).setTitle(errorTitle).setIcon(R.drawable.error)
                        .setMessage(errorMsg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
            Logger.end();
            return view;
        }
    }

    /**
     * Orders entries with directories before files, then by name ignoring case. A folder "Z", a
     * file "b" and a file "A.txt" sort as "Z", "A.txt", "b". Each call also checks the file system
     * through isDirectory and isFile.
     */
    private static class FileComparator implements Comparator<File>, Serializable {

        /**
         * Compares File system object
         *
         * @param f1 <File> - FileSystem object 1
         * @param f2 <File> - FileSystem object 2
         * @return <int> - Number, lower than zero if f1 is less than f2, greater than zero if f1 is
         * greater than f2 and zero if they are supposed to be equal.
         */
        public int compare(File f1, File f2) {
            Logger.begin();
            // The same object compares equal without any file system calls.
            if (f1 == f2) {
                return 0;
            }

            if (f1.isDirectory() && f2.isFile()) {
                return -1; // Show directories above files
            }

            if (f1.isFile() && f2.isDirectory()) {
                return 1; // Show files below directories
            }
            // Reached when both entries are of the same kind, for example two directories or two
            // files.
            Logger.end();
            // Sort files alphabetically by name, ignoring case
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
    }

    /**
     * Directories always pass, so the user can still navigate into them. A file passes when its
     * name ends with any listed suffix, and every file passes when the list is null or empty.
     */
    private static class ExtensionFilenameFilter implements FilenameFilter {

        private String[] extensions;


        public ExtensionFilenameFilter(String[] extensions) {
            Logger.begin();
            this.extensions = extensions;
            Logger.end();
        }

        public boolean accept(File directory, String filename) {
            Logger.begin();

            // Each name is checked with a separate File lookup in the listed directory.
            if (new File(directory, filename).isDirectory()) {
                return true;
            }

            if (extensions != null && extensions.length > 0) {
                for (int i = 0; i < extensions.length; i++) {
                    // The endsWith match is case-sensitive, so "IMG.JPG" does not match ".jpg".
                    if (filename.endsWith(extensions[i])) {
                        return true;
                    }
                }
                // No suffix matched, so the file is left out of the list.
                return false;
            }
            Logger.end();
            // Reached only when no suffixes were given, so every file is accepted.
            return true;
        }
    }

}
