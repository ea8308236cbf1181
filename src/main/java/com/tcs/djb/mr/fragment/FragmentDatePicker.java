/*
 * Dialog fragment that shows a date picker opening on today's date, optionally limited to a range.
 * When a date is chosen, it writes the date as text into the view handed to its constructor.
 * onCreateDialog builds the picker and registers the fragment as its listener. The picker then
 * calls onDateSet, which fixes the month and passes it to setDate for formatting and display. The
 * constructor arguments are the state that these methods share.
 */
package com.tcs.djb.mr.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tcs.djb.mr.util.Logger;

import java.util.Calendar;

public class FragmentDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * The view that receives the chosen date; when it is null, the date is only logged.
     */
    View view;
    String dateFormat;
    /**
     * Today's date as last used to open the picker, with a zero-based month; onCancel resets all
     * three to 0. setDate uses its own parameters, not these.
     */
    int yy, mm, dd;
    /**
     * Bounds in epoch milliseconds. The value 0 means no bound, so the epoch instant itself can
     * never be set as a limit.
     */
    long minDate;
    long maxDate;

    /**
     * The framework re-creates fragments through the no-argument constructor. After that, view and
     * dateFormat are null, so a chosen date is logged but shown nowhere.
     */
    public FragmentDatePicker() {
    }

    public FragmentDatePicker(View view) {
        this.view = view;
    }

    public FragmentDatePicker(View view, String formatString,  long maxDate) {
        this.view = view;
        this.dateFormat = formatString;
        this.maxDate = maxDate;
    }

    public FragmentDatePicker(View view, String formatString) {
        this.view = view;
        this.dateFormat = formatString;
    }

    public FragmentDatePicker(View view, String formatString, long minDate, long maxDate) {
        this.view = view;
        this.dateFormat = formatString;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.begin();
        // Cancelling only clears the remembered date; the target view keeps whatever text it had.
        yy = mm = dd = 0;
        Logger.end();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.begin();
        DatePickerDialog dpd = null;
        try {
            // Use the current date as the default date in the picker
            Calendar c = Calendar.getInstance();
            yy = c.get(Calendar.YEAR);
            mm = c.get(Calendar.MONTH);
            dd = c.get(Calendar.DAY_OF_MONTH);

            Logger.end();
            // Passing this as the listener is what routes the user's choice to onDateSet.
            dpd = new DatePickerDialog(getActivity(), this, yy, mm, dd);
            // A bound is applied only when nonzero, so constructors that omit one leave that side
            // open.
            if (minDate != 0) {
                dpd.getDatePicker().setMinDate(minDate);
            }

            if (maxDate != 0) {
                dpd.getDatePicker().setMaxDate(maxDate);
            }
        } catch (Exception ex) {
            Logger.err(ex);
        }
        Logger.end();
        return dpd;
    }

    @Override
    public void onDateSet(DatePicker view, int yy, int mm, int dd) {
        Logger.begin();
        // DatePicker months are zero-based, so 1 is added: March arrives as 2 and is shown as 03.
        setDate(yy, mm+1, dd);
        Logger.end();
    }

    public void setDate(int yy, int mm, int dd) {
        Logger.begin();
        try {
            StringBuffer strBuff = new StringBuffer();
            // Default text is the day and month padded to two digits, then the unpadded year,
            // joined by hyphens; day 7, month 3 gives "07-03-" followed by the year.
            strBuff = strBuff.append(String.format("%02d", dd) + "-").append(String.format("%02d", mm) + "-").append(yy + "");

            String formattedDate = "";
            if (dateFormat != null) {
                // The tokens mm, dd, yyyy, MM, DD and YYYY are replaced case-sensitively, in that
                // order. A pattern "dd/MM/yyyy" with day 7 and month 3 becomes "07/03/" plus the
                // year. Other letters, such as a lone "yy", stay as written.
                formattedDate = dateFormat.replace("mm", String.format("%02d", mm)).replace("dd", String.format("%02d", dd)).replace("yyyy", yy + "").replace("MM", String.format("%02d", mm)).replace("DD", String.format("%02d", dd)).replace("YYYY", yy + "");
            } else {
                formattedDate = strBuff.toString();
            }

            Logger.debug("date>>" + formattedDate);

            if (view != null) {
                // EditText is a subclass of TextView, so an EditText is already set by this
                // branch; the next one only sets the same text again.
                if (view instanceof TextView)
                    ((TextView) view).setText(formattedDate);
                if (view instanceof EditText )
                    ((EditText) view).setText(formattedDate);
            }
        } catch (Exception ex) {
            // Errors are logged and not rethrown, so the view is left unchanged.
            Logger.err(ex);
        }
        Logger.end();
    }

}
