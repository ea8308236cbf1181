/*
 * Builds and runs a popup form where the signed-in user enters a mobile number and a problem
 * description, then sends both with the app log. The constructor lays out a header, two filtered
 * input fields, a hint text and Submit and Cancel buttons inside a PopupUtil, and prefills the
 * number from the stored user record. Submit runs gotoSubmit, which validates the input, saves a
 * changed number to the database, checks how recently the log was written against configurable
 * limits, checks the network and then starts LogUploadAsyncTask. The message and button helpers
 * post their view changes through runOnUiThread, so the context passed in must be an Activity.
 */
package com.tcs.djb.mr.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.async.LogUploadAsyncTask;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.DJBFieldValidatorUtil;
import com.tcs.djb.mr.model.Msg;
import com.tcs.djb.mr.model.User;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.PopupUtil;
import com.tcs.djb.mr.util.UtilityForAll;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HelpWindow {

    private ImageView imageView;
    private LinearLayout linearLayout;
    /**
     * Text shown in textViewMsg. setMessage, addMessage and addTempMessage build it up, and the
     * UI-thread runnables read it back.
     */
    private String msg;
    private TextView textViewMsg;
    private Dialog builder;
    private Context context;
    boolean isShowing;
    boolean hasProgress;
    private boolean isCancelable;
    private User user;
    EditText etContactNo;
    private EditText etDesc;
    private Button btnSubmit;
    Button btnCancel;
    private PopupUtil popupUtil;
    private TextView tvHeader;
    /**
     * Holds the last known stored number. It starts as the user's saved number, and gotoSubmit
     * replaces it when the entered number differs, so it decides when a database update is needed
     * and supplies the number sent in the upload.
     */
    private String contactNo;
    /**
     * Set when the user picks Continue on the stale-log warning, so the re-entered gotoSubmit
     * skips that warning. Each Submit click clears it again.
     */
    private boolean warningIgnored;
    /**
     * Passed through CommonUtil.reopenDb before each use, both in the constructor and when a
     * changed number is saved.
     */
    DbTransactionManager dbTransactionManager = null;

    /**
     * A null context returns at once and leaves every view and popupUtil unset. Any exception
     * while building is logged and swallowed, which can leave the form only partly built.
     */
    public HelpWindow(Context context) {
        Logger.begin();
        try {
            this.context = context;
            if (context == null) {
                Logger.end();
                return;
            }
            dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
            // The user row is looked up by the id of the signed-in user. It may be null, and the
            // prefill below allows for that.
            user = dbTransactionManager.getUserDetails(AppContext.getUser(context).getId());
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            linearLayout.setPadding(0, 0, 0, 0);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setBackground(context.getResources().getDrawable(R.drawable.layout_pane));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // The pane is at least 80% of the screen width, for example (int)(720 * 0.80) = 576 px
            // on a display 720 px wide.
            linearLayout.setMinimumWidth((int) (displayMetrics.widthPixels * 0.80));

            //TextView
            tvHeader = new TextView(context);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            tvParams.gravity = Gravity.CENTER;
            tvParams.leftMargin = 0;
            tvParams.rightMargin = 0;
            tvParams.topMargin = 0;
            tvHeader.setLayoutParams(tvParams);
            tvHeader.setBackground(context.getResources().getDrawable(R.drawable.attention));
            tvHeader.setText(context.getResources().getString(R.string.header_raise_concern));
            tvHeader.setTextColor(Color.YELLOW);
            linearLayout.addView(tvHeader);

            //EditText Mobile No
            etContactNo = new EditText(context);
            LinearLayout.LayoutParams etLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            etLayoutParams.gravity = Gravity.LEFT;
            etLayoutParams.setMargins(5, 5, 5, 5);
            etContactNo.setLayoutParams(etLayoutParams);
            etContactNo.setHint(context.getResources().getString(R.string.hint_mob_no)+context.getResources().getString(R.string.star_one));
            etContactNo.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.phone), null);
            etContactNo.setInputType(InputType.TYPE_CLASS_PHONE);
            etContactNo.setBackground(context.getResources().getDrawable(R.drawable.textlayout));

            // Accept digits only
            InputFilter inputFilter = new InputFilter() {
                // Returning an empty string drops the whole inserted chunk if any one character is
                // not a digit, while returning null keeps it as typed. A pasted "98a7" is
                // therefore rejected entirely rather than reduced to "987".
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    Pattern p;
                    p = Pattern.compile("[1234567890]*");
                    for (int i = start; i < end; i++) {
                        Matcher m = p.matcher(String.valueOf(source.charAt(i)));
                        if (!m.matches())
                            return "";
                    }
                    return null;
                }
            };
            // The digit filter runs first, then the length filter caps the field at 10 characters.
            etContactNo.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(10)});
            // The prefill also records the saved number in contactNo, so gotoSubmit writes to the
            // database only when the user edits it.
            if (user != null && !UtilityForAll.isEmptyString(user.getContactNo())) {
                etContactNo.setText(user.getContactNo());
                contactNo = user.getContactNo();
            }
            linearLayout.addView(etContactNo);
            etDesc = new EditText(context);
            etDesc.setLayoutParams(etLayoutParams);
            etDesc.setHint(context.getResources().getString(R.string.hint_desc)+context.getResources().getString(R.string.star_one));
            etDesc.setInputType(InputType.TYPE_CLASS_TEXT);
            etDesc.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            etDesc.setSingleLine(false);
            etDesc.setLines(4);
            etDesc.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            etDesc.setBackground(context.getResources().getDrawable(R.drawable.textlayout));

            // Accept only characters of the allowed keyboard set
            InputFilter inputFilterDesc = new InputFilter() {
                // Uses the same all-or-nothing rule as the number filter. A single character
                // outside the class, such as a space or a line break, rejects the whole insertion.
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    Pattern p;
                    p = Pattern.compile("[1234567890-=qwertyuiopasdfghjkl;zxcvbnm,./~!@#$%_+QWERTYUIOPASDFGHJKL:ZXCVBNM<>?]*");
                    for (int i = start; i < end; i++) {
                        Matcher m = p.matcher(String.valueOf(source.charAt(i)));
                        if (!m.matches())
                            return "";
                    }
                    return null;
                }
            };
            // After the character filter, descriptions are capped at 120 characters.
            etDesc.setFilters(new InputFilter[]{inputFilterDesc, new InputFilter.LengthFilter(120)});
            linearLayout.addView(etDesc);
            textViewMsg = new TextView(context);
            textViewMsg.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textViewMsg.setTextColor(Color.BLUE);
            linearLayout.addView(textViewMsg);
            textViewMsg.setText(context.getResources().getString(R.string.star_one)+context.getResources().getString(R.string.hint_raise_concern)+"\n\n"+
                    context.getResources().getString(R.string.star_one)+context.getResources().getString(R.string.hint_nw_conn));
            btnSubmit = new Button(context);
            // Submit and Cancel share these layout parameters.
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            btnParams.gravity = Gravity.CENTER;
            btnParams.setMargins(5, 5, 5, 5);
            btnSubmit.setLayoutParams(btnParams);
            btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.layoutbtn));
            btnSubmit.setText(context.getResources().getString(R.string.btn_submit));
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Clearing the flag means each fresh Submit shows the stale-log warning
                        // again whenever it applies.
                        warningIgnored = false;
                        gotoSubmit();
                    } catch (Exception exception) {
                        Logger.err(exception);
                    }
                }
            });
            linearLayout.addView(btnSubmit);
            btnCancel = new Button(context);
            btnCancel.setLayoutParams(btnParams);
            btnCancel.setBackground(context.getResources().getDrawable(R.drawable.layoutbtn));
            btnCancel.setTop(10);
            btnCancel.setText(context.getResources().getString(R.string.cancel));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Cancel only closes the popup, so a number that was typed but not
                        // submitted is not stored.
                        popupUtil.dismiss();
                    } catch (Exception exception) {
                        Logger.err(exception);
                    }

                }
            });
            linearLayout.addView(btnCancel);

            popupUtil = new PopupUtil(context, linearLayout);
            // The popup starts non-cancelable, and setCancelable can change this later.
            popupUtil.setCancelable(false);
            // The keyboard is hidden both for the two fields and through the dialog window's soft
            // input mode, so it does not open over the form.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etContactNo.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etDesc.getWindowToken(), 0);
            popupUtil.getBuilder().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception exception) {
            Logger.err(exception);
        }
        Logger.end();
    }

    /**
     * Points btnCancel at the given button and appends it below the existing buttons on the UI
     * thread. The cast needs an Activity context.
     */
    public void addButton(final Button button) {
        btnCancel = button;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                linearLayout.addView(button);
            }
        });
    }

    /**
     * Works like addButton, but the button is added with visibility GONE, so it takes no space
     * until it is made visible.
     */
    public void addDismissButton(final Button button) {
        btnCancel = button;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                button.setVisibility(View.GONE);
                linearLayout.addView(button);
            }
        });
    }

    /**
     * Appends only when a message already exists. Every "..." in the old text shrinks to "." and
     * the new line gets the trailing "...", so "Uploading..." followed by addMessage("Done")
     * becomes "Uploading.\nDone...".
     */
    public void addMessage(String msg) {
        if (this.msg != null) {
            this.msg = this.msg.replace("...", ".");
            this.msg = this.msg + "\n" + msg + "...";
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                textViewMsg.setText(HelpWindow.this.msg);
            }
        });
    }

    private String tempMsg = "";

    /**
     * Replaces the previous temporary line instead of stacking it. With msg "A\nB" and tempMsg
     * "B", addTempMessage("C") removes "B" and yields "A\nC". Note that replace removes every
     * occurrence of the old text.
     */
    public void addTempMessage(String msg) {
        Logger.debug("this.msg>>" + this.msg);
        if (this.msg != null && this.msg.contains(tempMsg)) {
            this.msg = this.msg.replace(tempMsg, "") + msg;
        } else
            this.msg = (this.msg == null ? "" : this.msg + "\n") + msg;
        tempMsg = msg;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                textViewMsg.setText(HelpWindow.this.msg);
            }
        });
    }

    /**
     * Asks for confirmation only after setCancelable(true). Both answers just close the
     * confirmation dialog.
     */
    private void alertCancel() {
        if (isCancelable) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.title_confirm))
                    .setIcon(R.drawable.warning)
                    .setMessage(context.getString(R.string.msg_cancel_progress))
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Returns true when the log was written less than LOG_FILE_UPLOAD_MIN_TIME_DIFF ago, which
     * defaults to 5*60*1000 = 300000 ms. An empty or non-numeric config value keeps the default.
     * An error before the comparison returns false, which gotoSubmit treats as a stale log.
     */
    private boolean checkLogFile() {
        Logger.begin();
        boolean isLogUpdated = false;
        try {
            String configName = "LOG_FILE_UPLOAD_MIN_TIME_DIFF";
            String configValue = AppConfig.getConfig(configName);
            long minTimeDiff = 5*60*1000;
            try {
                if (!UtilityForAll.isEmptyString(configValue))
                    minTimeDiff = Long.parseLong(configValue);
            } catch (NumberFormatException e) {
            }
            // With the default, a log written 120000 ms (2 minutes) ago passes and one written
            // 360000 ms ago does not.
            if (Logger.getLastUpdatedBefore() < minTimeDiff)
                isLogUpdated = true;
            Logger.debug("LastUpdatedBefore>>" + Logger.getLastUpdatedBefore() + ">>minTimeDiff>>" + minTimeDiff + ">>isLogUpdated>>" + isLogUpdated);
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
        return isLogUpdated;
    }

    /**
     * Runs its checks in order, and each failure returns early: empty number, invalid number,
     * empty description, log freshness, the stale-log warning and then the network. The log upload
     * starts only when every check passes.
     */
    private void gotoSubmit() {
        Logger.begin();
        try {
            if (UtilityForAll.isEmptyString(etContactNo.getText().toString())) {
                etContactNo.setError(context.getResources().getString(R.string.msg_mandatory));
                etContactNo.requestFocus();
                Logger.end();
                return;
            }
            // checkMobileNo returns a non-empty message for an invalid number. That message is
            // shown under the field after the generic text.
            String validationMsg = DJBFieldValidatorUtil.checkMobileNo("Mobile No", etContactNo.getText().toString(), false);
            Logger.debug("validationMsg>>" + validationMsg);
            if (!UtilityForAll.isEmptyString(validationMsg)) {
                etContactNo.setError(context.getResources().getString(R.string.msg_valid_mob_no) + "\n" + validationMsg);
                etContactNo.requestFocus();
                Logger.end();
                return;
            }
            if (UtilityForAll.isEmptyString(etDesc.getText().toString())) {
                etDesc.setError(context.getResources().getString(R.string.msg_mandatory));
                etDesc.requestFocus();
                Logger.end();
                return;
            }
            Logger.debug("contactNo>>"+contactNo+">>"+etContactNo.getText());
            // The assignment inside the condition runs only when the entered number differs from
            // contactNo, and contactNo then holds the new number that the upload sends. Since an
            // empty number has already returned above, contactNo matches the field from here on.
            if (!etContactNo.getText().toString().equals(contactNo) && !UtilityForAll.isEmptyString(contactNo = etContactNo.getText().toString())) {
                User user = new User();
                user.setId(AppContext.getUser(context).getId());
                user.setContactNo(contactNo);
                Logger.debug("Updating Contact No::"+user);
                dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);
                dbTransactionManager.updateUserDetails(user);
            }
            // A log older than the upload limit closes the form and offers to turn on file
            // logging. The submission stops here and must be made again from a new form.
            if (!checkLogFile()) {
                try {
                    popupUtil.dismiss();
                } catch (Exception e) {
                    Logger.err(e);
                }
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.title_error))
                        .setIcon(R.drawable.error)
                        .setMessage(context.getString(R.string.msg_no_updated_log_found))
                        .setPositiveButton(R.string.btn_enable_debug,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        // recreateLog may rotate the log first, and file writing
                                        // is switched on afterwards so that new entries are
                                        // recorded.
                                        recreateLog();
                                        Logger.setHasToWriteToFile(true);
                                    }
                                })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).show();
                Logger.end();
                return;
            }
            long warnMinTimeDiff;
            String configWarnName = "LOG_FILE_UPLOAD_MIN_TIME_DIFF_WARN";
            String configWarnValue = AppConfig.getConfig(configWarnName);
            // The default warning limit is 1*60*1000 = 60000 ms, below the 300000 ms upload limit.
            // A log between one and five minutes old therefore passes checkLogFile but reaches
            // this warning.
            warnMinTimeDiff = 1*60*1000;
            try {
                if (!UtilityForAll.isEmptyString(configWarnValue))
                    warnMinTimeDiff = Long.parseLong(configWarnValue);
            } catch (NumberFormatException e) {
            }
            // Example: a log last written 180000 ms ago exceeds 60000, so the age is divided by
            // 60000 and "3 minutes" replaces XXX. Continue sets warningIgnored and calls
            // gotoSubmit again, which repeats the earlier checks and skips this one. Retry only
            // closes the warning and leaves the form open.
            if (Logger.getLastUpdatedBefore() > warnMinTimeDiff && !warningIgnored) {
                Logger.debug("LastUpdatedBefore>>" + Logger.getLastUpdatedBefore() + ">>Warn minTimeDiff>>" + warnMinTimeDiff);
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.title_confirm))
                        .setIcon(R.drawable.warning)
                        .setMessage(context.getString(R.string.msg_no_updated_log_found_warn).replace("XXX", (Logger.getLastUpdatedBefore() / (1000 * 60)) + " minutes"))
                        .setPositiveButton(R.string.btn_continue,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        warningIgnored = true;
                                        gotoSubmit();
                                    }
                                })
                        .setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).show();
                Logger.end();
                return;
            }
            // Without a connection the form stays open with its input intact, so the user can try
            // again after reconnecting.
            if (!CommonUtil.hasNetConnection(context)) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.title_error)
                        .setIcon(R.drawable.error)
                        .setCancelable(false)
                        .setMessage(R.string.hint_nw_conn)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).show();
                Logger.end();
                return;
            }
            Logger.debug("Log Upload Initiated");
            String version = "";
            try {
                // The version written to the log here is a fixed string.
                version = "P.8.8";
            } catch (Exception e) {
                Logger.err(e);
            }
            Logger.debug("Application Version::" + version);
            Logger.debug("CONTACT NO::"+etContactNo.getText()+" ::PROBLEM::"+etDesc.getText());
            // File logging is turned off only after the contact number and problem text have been
            // logged.
            Logger.setHasToWriteToFile(false);
            try {
                popupUtil.dismiss();
            } catch (Exception e) {
                Logger.err(e);
            }
            // Gson turns the Msg into a JSON string, which is stored as a string value under
            // "Msg". The posted body therefore nests escaped JSON, such as {"Msg":"{...}"}, and
            // the task receives it as its fourth argument.
            JSONObject postParam = new JSONObject();
            Msg msg = new Msg(etDesc.getText().toString(),contactNo);
            Gson gson = new Gson();
            Type requestedType = new TypeToken<Msg>() {
            }.getType();
            String msgJson = gson.toJson(msg, requestedType);
            postParam.put("Msg", msgJson);
            new LogUploadAsyncTask(context, null, null, postParam.toString()).execute();
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    public boolean hasProgress() {
        return hasProgress;
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Rotates the log only when its last write is older than LOG_FILE_RECREATE_MIN_TIME_DIFF,
     * which defaults to 120*30*1000 = 3600000 ms, one hour. A newer log is left in place, and an
     * empty or non-numeric config value keeps the default.
     */
    private void recreateLog() {
        try {
            String configName = "LOG_FILE_RECREATE_MIN_TIME_DIFF";
            String configValue = AppConfig.getConfig(configName);
            long minTimeDiff = 120*30*1000;
            try {
                if (!UtilityForAll.isEmptyString(configValue))
                    minTimeDiff = Long.parseLong(configValue);
            } catch (NumberFormatException e) {
            }
            if (Logger.getLastUpdatedBefore() > minTimeDiff) {
                Logger.rotate();
                Logger.debug("Log File rotated");
            }
        } catch (Exception e) {
            Logger.err(e);
        }
    }

    /**
     * The flag is stored even when popupUtil is null, and alertCancel reads it.
     */
    public void setCancelable(boolean cancelable) {
        if (popupUtil != null)
            popupUtil.setCancelable(cancelable);
        isCancelable = cancelable;
    }

    /**
     * Takes effect only when imageView is set, and the change runs on the UI thread.
     */
    public void setDrawable(final Drawable drawable) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                if (imageView != null)
                    imageView.setBackground(drawable);
            }
        });
    }

    /**
     * Replaces the whole message, which also resets the text that addMessage and addTempMessage
     * build on. The view update is posted to the UI thread, and a failed cast or post is logged.
     */
    public void setMessage(String msg) {
        this.msg = msg;
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    textViewMsg.setText(HelpWindow.this.msg);
                }
            });
        } catch (Exception exception) {
            Logger.err(exception);
        }

    }
}
