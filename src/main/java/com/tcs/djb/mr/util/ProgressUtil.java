/*
 * Shows a modal progress dialog with a custom layout and keeps it updated from any thread. The
 * layout has a row with an elapsed-seconds label, a rotating image and a progress label, and a
 * message line below it. `show` attaches the layout and starts a one-second timer that counts
 * seconds and animates the message. `dismiss` or `stop` ends that timer, and the dialog's dismiss
 * listener notifies an optional `Handler`. Every UI update goes through `runOnUiThread` on the
 * context cast to `Activity`, so the context must be a non-null `Activity`. The message text in
 * `msg`, the previous temporary line in `tempMsg` and the live `timer` are shared by the message
 * methods, the timer task and the dismiss paths.
 */
package com.tcs.djb.mr.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcs.djb.mr.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance owns one dialog and one layout tree, which are built once in the constructor and
 * reused across each `show`/`dismiss` cycle.
 */
public class ProgressUtil
{
    /**
     * Bottom message line; it shows `msg`, followed by the `>>`/`>>>>` suffix while the timer
     * runs.
     */
    private TextView textViewMsg;
    /**
     * Holds the last button given to `addButton` or `addDismissButton`; `stop` makes it visible if
     * it is hidden.
     */
    Button button;
    private LinearLayout linearLayout;
    private ImageView   imageView;
    /**
     * The time label is left-aligned before the image and the progress label is right-aligned
     * after it, on the same horizontal row.
     */
    private TextView    textViewProgress,textViewTime;


    private Context context;
    private Dialog builder;
    /**
     * Controls only whether touching the image asks for confirmation; the dialog's own cancel
     * setting is set next to it in `setCancelable`.
     */
    private boolean isCancelable;
    /**
     * The text the message line shows, and the text the timer task appends its suffix to on each
     * tick.
     */
    private String msg;
    /**
     * Switched by `showProgress`; the `int` overload of `setProgress` writes a percentage only
     * while this is true.
     */
    boolean hasProgress;
    boolean isShowing;
    /**
     * Receives a message with `what` = 1 each time the dialog is dismissed.
     */
    private Handler listener;

    /**
     * Remembers the last text passed to `addTempMessage` so that the next call can strip it out of
     * `msg`.
     */
    private String tempMsg="";
    /**
     * Non-null only between `startTimer` and whichever of `dismiss`, `stop` or the dismiss
     * listener clears it first.
     */
    private Timer timer = null;

    /**
     * With a null context no dialog or views are built, so later calls that use `builder` or the
     * views will fail. Exceptions during setup are logged, not thrown.
     */
    public ProgressUtil(Context mContext) {
        Logger.begin();
        try {
            this.context = mContext;
            if (mContext != null) {
                builder = new Dialog(mContext);
                builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The listener runs however the dialog is closed, so the timer is stopped even
                // when the dialog is cancelled and `dismiss` is not called.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                       // The null check matters because `dismiss` and `stop` may already have
                       // cancelled and cleared the timer.
                       if(timer!=null)
                       {
                           timer.cancel();
                           timer=null;
                       }
                       // `what` = 1 is the only message this class sends to the handler.
                       if(listener!=null)
                           listener.obtainMessage(1).sendToTarget();
                    }
                });
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

                linearLayout=new LinearLayout(mContext);

                LinearLayout.LayoutParams linearLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                linearLayoutParams.gravity= Gravity.CENTER;
                linearLayout.setLayoutParams(linearLayoutParams);
                linearLayout.setBackground(mContext.getResources().getDrawable(R.drawable.transparent_layout_with_white_border));
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                // Example: on a 1080-pixel-wide screen the panel is at least 864 pixels wide.
                int linearLayoutWidth= (int) (dm.widthPixels * 0.80);

                linearLayout.setMinimumWidth(linearLayoutWidth);

                LinearLayout progressLayout=new LinearLayout(mContext);

                progressLayout.setLayoutParams(linearLayoutParams);
                progressLayout.setOrientation(LinearLayout.HORIZONTAL);
                progressLayout.setMinimumWidth(linearLayout.getWidth());

                textViewTime=new TextView(mContext);
                textViewTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textViewTime.setTextColor(Color.YELLOW);
                Logger.debug("linearLayoutWidth>>"+linearLayoutWidth);
                // With an 864-pixel panel this is 388 pixels (864 × 0.45 = 388.8, truncated); the
                // progress label below gets 414 (864 × 0.48).
                textViewTime.setWidth((int) (linearLayoutWidth* 0.45));
                textViewTime.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                progressLayout.addView(textViewTime);

                imageView=new ImageView(mContext);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                imageView.setBackground(mContext.getResources().getDrawable(R.drawable.circle));
                // Touching the spinner is how the user asks to cancel; `alertCancel` does nothing
                // unless `setCancelable(true)` was called.
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        alertCancel();
                        // Returning false leaves the touch event unconsumed.
                        return false;
                    }
                });
                // The rotation starts here, at construction, and not in `show`; it is stopped only
                // by `stop`.
                AnimationUtil.rotate(mContext, imageView);

                progressLayout.addView(imageView);

                textViewProgress=new TextView(mContext);
                textViewProgress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textViewProgress.setTextColor(Color.YELLOW);
                textViewProgress.setWidth((int) (linearLayoutWidth* 0.48));
                textViewProgress.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                progressLayout.addView(textViewProgress);

                linearLayout.addView(progressLayout);

                textViewMsg=new TextView(mContext);
                textViewMsg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textViewMsg.setTextColor(Color.YELLOW);
                textViewMsg.setText(mContext.getResources().getString(R.string.msg_please_wait));
                linearLayout.addView(textViewMsg);

            }
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * Builds the same dialog as the one-argument constructor; `background` only decides whether
     * the bordered panel drawable is applied.
     */
    public ProgressUtil(Context mContext, boolean background) {
        Logger.begin();
        try {
            this.context = mContext;
            if (mContext != null) {
                builder = new Dialog(mContext);
                builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(timer!=null)
                        {
                            timer.cancel();
                            timer=null;
                        }
                        if(listener!=null)
                           listener.obtainMessage(1).sendToTarget();
                    }
                });
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

                linearLayout=new LinearLayout(mContext);

                LinearLayout.LayoutParams linearLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                linearLayoutParams.gravity= Gravity.CENTER;
                linearLayout.setLayoutParams(linearLayoutParams);
               // When false the panel keeps no background, so the three labels and the spinner sit
               // directly over the transparent dialog window.
               if(background)
                linearLayout.setBackground(mContext.getResources().getDrawable(R.drawable.transparent_layout_with_white_border));
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                int linearLayoutWidth= (int) (dm.widthPixels * 0.80);

                linearLayout.setMinimumWidth(linearLayoutWidth);

                LinearLayout progressLayout=new LinearLayout(mContext);

                progressLayout.setLayoutParams(linearLayoutParams);
                progressLayout.setOrientation(LinearLayout.HORIZONTAL);
                progressLayout.setMinimumWidth(linearLayout.getWidth());

                textViewTime=new TextView(mContext);
                textViewTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textViewTime.setTextColor(Color.YELLOW);
                Logger.debug("linearLayoutWidth>>"+linearLayoutWidth);
                textViewTime.setWidth((int) (linearLayoutWidth* 0.45));
                textViewTime.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                progressLayout.addView(textViewTime);

                imageView=new ImageView(mContext);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                imageView.setBackground(mContext.getResources().getDrawable(R.drawable.circle));
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        alertCancel();
                        return false;
                    }
                });
                AnimationUtil.rotate(mContext, imageView);

                progressLayout.addView(imageView);

                textViewProgress=new TextView(mContext);
                textViewProgress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textViewProgress.setTextColor(Color.YELLOW);
                textViewProgress.setWidth((int) (linearLayoutWidth* 0.48));
                textViewProgress.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                progressLayout.addView(textViewProgress);

                linearLayout.addView(progressLayout);

                textViewMsg=new TextView(mContext);
                textViewMsg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textViewMsg.setTextColor(Color.YELLOW);
                textViewMsg.setText(mContext.getResources().getString(R.string.msg_please_wait));
                linearLayout.addView(textViewMsg);

            }
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * The layout change is posted to the UI thread, so the button appears after the current UI
     * work finishes, not when this method returns.
     */
    public void addButton(Button button){
        this.button = button;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                linearLayout.addView(button);
            }
        });
    }

    /**
     * The button is added hidden and only becomes visible when `stop` runs.
     */
    public void addDismissButton(Button button){
        this.button = button;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setVisibility(View.GONE);
                linearLayout.addView(button);
            }
        });
    }

    /**
     * Appending happens only when a message is already set; the view is refreshed either way.
     */
    public void addMessage(String msg) {

        if(this.msg!=null) {
            // Every "..." in the current text becomes "."; only the newest line keeps the trailing
            // dots. Example: "Loading..." plus "Saving" gives "Loading.\nSaving...".
            this.msg=this.msg.replace("...",".");
            this.msg += "\n" +msg+"...";
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewMsg.setText(ProgressUtil.this.msg);
            }
        });
    }

    /**
     * Replaces the previous temporary line instead of stacking a new line each time. Example: msg
     * "Step A\nT1" with previous temp "T1" and new temp "T2" becomes "Step A\nT2".
     */
    public void addTempMessage(String tempMsg) {
        Logger.debug("this.msg>>"+this.msg);
        // `replace` removes every occurrence of the old temporary text, not just the last one.
        // When `msg` is null, the else branch makes `msg` equal to the new text.
        if(this.msg!=null&&this.msg.contains(this.tempMsg)) {
            this.msg = (this.msg.replace(this.tempMsg, "") + tempMsg);
        }
        else this.msg = (this.msg==null ? "" : this.msg + "\n") + tempMsg;

        // Stored only after `msg` is rebuilt, because the branch above needs the previous value.
        this.tempMsg=tempMsg;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewMsg.setText(ProgressUtil.this.msg);
            }
        });
    }

    /**
     * Opens a confirmation dialog on top of the progress dialog; "Yes" closes both, "No" closes
     * only the confirmation.
     */
    private void alertCancel() {
        if(isCancelable)
        {
            AlertDialog.Builder alertDialog=
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.title_confirm))
                            .setIcon(R.drawable.warning)
                            .setMessage(context.getString(R.string.msg_cancel_progress))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    // Goes through this class's `dismiss`, so the timer, message
                                    // and layout are reset as well.
                                    dismiss();

                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });

            alertDialog.show();
        }
    }

    /**
     * Resets the instance so that it can be shown again. If any step up to the message reset
     * throws, the error is logged and the layout is left attached.
     */
    public void dismiss() {
        try {
            // Clears the percentage text so that a later `show` does not start with an old value.
            setProgress("");
            try {
            if(timer!=null)
            {
                timer.purge();timer.cancel();
                timer=null;
            }
            } catch (Exception ignore){}

            // Also triggers the dismiss listener, which notifies the handler; the timer is already
            // null by then.
            builder.dismiss();
            isShowing=false;
            // Restores the default "please wait" text, which drops any appended or temporary
            // lines.
            setMessage(context.getResources().getString(R.string.msg_please_wait));

        } catch (Exception e) {
            Logger.err(e);
            return;
        }
        try {
        // The spinner is made visible again for the next showing.
        if(imageView!=null)
            imageView.setVisibility(View.VISIBLE);
        
        // Detaching the layout lets the next `show` add it to the dialog again; `show` performs
        // the same detach itself.
        if(linearLayout!=null)
            ((ViewGroup)linearLayout.getParent()).removeView(linearLayout);
        } catch (Exception ignore){}
    }

    public boolean hasProgress() {
        return hasProgress;
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Call this after construction with a valid context, because `builder` is null otherwise.
     */
    public void setCancelable(boolean value) {
        builder.setCancelable(value);
        isCancelable = value;
    }

    public void setDrawable(final Drawable drawable) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setBackground(drawable);
            }
        });
    }

    /**
     * Replaces all accumulated lines, including any temporary line; the timer's next tick adds its
     * suffix to this new text.
     */
    public void setMessage(String msg) {
        this.msg = msg;
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textViewMsg.setText(ProgressUtil.this.msg);
                }
            });
        }
        catch (Exception e){
            Logger.err(e);
        }
    }

    /**
     * Pass null to stop receiving dismiss notifications.
     */
    public void setOnDismissListener(Handler listener) {
        this.listener=listener;
    }

    /**
     * Writes the text as given, without the " %" suffix and regardless of `hasProgress`.
     */
    public void setProgress(final String progress) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewProgress.setText(progress);
            }
        });
    }

    /**
     * Example: with `showProgress(true)`, 42 is shown as "42 %"; without it, the call does
     * nothing.
     */
    public void setProgress(final int progress) {
        if (hasProgress) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textViewProgress.setText(progress + " %");
                }
            });
        }
    }

    /**
     * The layout is added to the dialog on every call, so it is first detached from any earlier
     * parent.
     */
    public void show() {
        Logger.begin();
       try
        {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(linearLayout.getParent()!=null)
                        ((ViewGroup)linearLayout.getParent()).removeView(linearLayout);
                    // The layout is given full width and height inside the dialog, whose window
                    // background was set to transparent at construction.
                    builder.addContentView(
                            linearLayout,
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT));
                    // A new timer is made on each showing, so a repeated `show` with no `dismiss`
                    // in between replaces the reference to the running one.
                    startTimer();
                    builder.show();

                    isShowing = true;
                    // Resets the percentage to "0 %", but only if `showProgress(true)` was called
                    // before.
                    setProgress(0);
                }
            });
        }
       catch (Exception ex){Logger.err(ex);}
        Logger.end();
    }
    /**
     * Takes effect on the next `int` call to `setProgress`; text already shown is not cleared.
     */
    public void showProgress(boolean value) {
        hasProgress = value;
    }

    /**
     * The task runs on the timer's own thread, so each tick posts its view updates to the UI
     * thread.
     */
    private void startTimer() {
        try
        {
            timer = new Timer();
            // The first tick comes one second after `show`, and later ticks come every second
            // after that.
            timer.scheduleAtFixedRate(new TimerTask() {
                // Each call to `startTimer` makes a new task, so the count restarts at 0 for each
                // showing.
                public int count = 0;
                @Override
                public void run() {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The label shows the count before it is incremented: "0 Sec" on the
                            // first tick, "1 Sec" on the second.
                            textViewTime.setText(count+" Sec");
                            count++;
                            // After the increment the first tick has count 1 (odd, ">>>>") and the
                            // second has count 2 (even, ">>"), so the suffix alternates once per
                            // second.
                            if(count%2==0)
                            textViewMsg.setText(msg +">>");
                            else
                            textViewMsg.setText(msg +">>>>");
                        }
                    });
                }
            },1000,1000);
        } catch (Exception e) {
            Logger.err(e);
        }
    }


    /**
     * Ends the waiting animation but leaves the dialog open, which lets a button added by
     * `addDismissButton` appear for the user to close it.
     */
    public void stop(){
        try
        {
            // The rotation is stopped only inside this branch, so it keeps running if no button
            // was added or the button is already visible.
            if(button!=null && !button.isShown())
            {
                (  (Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setVisibility(View.VISIBLE);
                        AnimationUtil.stopRotate(context, imageView);
                    }
                });
            }
            // The timer is cancelled whether or not a button was revealed, which freezes the
            // seconds counter and the message suffix.
            if(timer!=null)
            {
                timer.purge();timer.cancel();
                timer=null;
            }
        } catch (Exception e) {
            Logger.err(e);
        }
    }


}
