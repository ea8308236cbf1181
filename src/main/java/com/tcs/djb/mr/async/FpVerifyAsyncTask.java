/*
 * Checks a live finger against a list of stored fingerprint templates on the biometric device
 * reached over Bluetooth. doInBackground decodes each hex template and asks the device to verify
 * it, stopping at the first return code of -5, which the code treats as a match. iRetVal keeps the
 * last code seen, or one of two local codes when an exception occurs. onPostExecute turns it into
 * a Response with message code 1 for the handler. An attention sound plays from onPreExecute until
 * onPostExecute cancels it.
 */
package com.tcs.djb.mr.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evdetra.api.FPS;
import com.evdetra.api.FpsConfig;
import com.evdetra.api.HexString;
import com.tcs.djb.mr.activity.LoginActivity;
import com.tcs.djb.mr.app.SoundManager;
import com.tcs.djb.mr.bluetooth.BluetoothComm;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.util.Logger;

import java.util.List;

public class FpVerifyAsyncTask extends AsyncTask<Integer, Integer, Integer> {
    Context context;
    /**
     * Local codes set by the catch blocks: -100 for any general exception during verification and
     * -1000 for a NumberFormatException.
     */
    private static final int DEVICE_NOT_CONNECTED = -100;
    private static final int FINGER_PRINT_NOT_AVAILABLE = -1000;
    Handler handler;
    /**
     * Starts at 0, so a null or empty template list leaves it at 0 and onPostExecute sends the
     * generic "There was problem.." message.
     */
    private int iRetVal;
    private byte[] bufValue = new byte[0];
    private FPS fps;
    List<String> capturedTemplate;

    public FpVerifyAsyncTask(Context context, Handler handler,
            List<String> capturedTemplate) throws Exception {
        Logger.begin();
        this.capturedTemplate = capturedTemplate;
        this.context = context;
        this.handler = handler;
        this.fps = new FPS(LoginActivity.getSetupInstance(),
                BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
        Logger.debug("this.fps>>" + this.fps);
        Logger.end();
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        Logger.begin();
        try {

            if (this.capturedTemplate != null) {
                Logger.debug("capturedTemplate size>>"
                        + this.capturedTemplate.size());
                if (this.capturedTemplate.size() > 0) {
                    int fpListSize = this.capturedTemplate.size();
                    Logger.debug("fpListSize>>" + fpListSize);
                    // Templates are tried in list order. With three templates where the second
                    // matches, the third is never sent; when none match, iRetVal holds the code
                    // from the last one.
                    for (int i = 0; i < fpListSize; i++) {
                        this.bufValue = HexString
                                .hexToBuffer(this.capturedTemplate.get(i));
                        Logger.debug("fps>>" + this.fps);
                        this.iRetVal = this.fps.iFpsVerifyTemplate(
                                this.bufValue, new FpsConfig(1, (byte) 0x0F));
                        Logger.debug("iRetVal>>" + this.iRetVal);
                        // stop at the first template that matches
                        if (-5 == this.iRetVal) {
                            break;
                        }
                    }
                    Logger.debug("iRetVal>>" + this.iRetVal);
                }
            }
        } catch (NumberFormatException nfe) {
            Logger.err(nfe);
            this.iRetVal = FINGER_PRINT_NOT_AVAILABLE;
            Logger.debug("iRetVal>>" + this.iRetVal);
            Logger.end();
            return this.iRetVal;
        } catch (Exception e) {
            // Any other failure is reported as the device not being connected.
            Logger.err(e);
            this.iRetVal = DEVICE_NOT_CONNECTED;
            Logger.debug("iRetVal>>" + this.iRetVal);
            Logger.end();
            return this.iRetVal;
        }
        Logger.end();
        return this.iRetVal;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Logger.begin();
        Logger.debug("result>>" + result);

        // Each known code gets its own text; -5 is reported as "Verification Success", and
        // anything unlisted, including 0, gets the generic message.
        if (this.iRetVal == DEVICE_NOT_CONNECTED) {
            this.handler.obtainMessage(1,
                    new Response(this.iRetVal, "Printer/Biometric Device not connected"))
                    .sendToTarget();
        } else if (this.iRetVal == FINGER_PRINT_NOT_AVAILABLE) {
            this.handler.obtainMessage(1,
                    new Response(this.iRetVal, "Please check if Finger Print is available."))
                    .sendToTarget();
        } else if (this.iRetVal == -5) {
            this.handler.obtainMessage(1,
                    new Response(this.iRetVal, "Verification Success")).sendToTarget();
        } else if (this.iRetVal == -52) {
            this.handler.obtainMessage(1,
                    new Response(this.iRetVal, "Peripheral is inactive")).sendToTarget();
        } else if (this.iRetVal == -2) {
            this.handler.obtainMessage(1,
                    new Response(this.iRetVal, "Verification finger time out"))
                    .sendToTarget();
        } else if (this.iRetVal == -1) {
            this.handler.obtainMessage(1,
                    new Response(this.iRetVal, "Verification finger failed")).sendToTarget();
        } else if (this.iRetVal == -3) {
            this.handler.obtainMessage(1,
                    new Response(this.iRetVal, "Parameter error")).sendToTarget();
        } else if (this.iRetVal == -53) {
            this.handler.obtainMessage(1,
                    new Response(this.iRetVal, "Connected  device is not license authenticated."))
                    .sendToTarget();
        } else if (this.iRetVal == -50) {
            this.handler.obtainMessage(1,
                    new Response(this.iRetVal, "Library not valid")).sendToTarget();
        } else {
            this.handler.obtainMessage(1,
                    new Response(this.iRetVal, "There was problem..")).sendToTarget();
        }
        super.onPostExecute(result);
        // Stops the sound started in onPreExecute once the outcome has been posted.
        LoginActivity.getSoundManager().cancelAttention();
        Logger.end();
    }

    @Override
    protected void onPreExecute() {
        Logger.begin();
        super.onPreExecute();
        try {
            if (LoginActivity.getSoundManager() == null) {
                // Creates the shared sound manager on first use so that playAttention has an
                // instance.
                LoginActivity.setSoundManager(new SoundManager(this.context));
            }
            LoginActivity.getSoundManager().playAttention();
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }
}
