/*
 * Captures a fingerprint template from a biometric device reached over the Bluetooth output and
 * input streams. The constructor builds the FPS client and throws if that fails, so creating the
 * task can fail before it ever runs. doInBackground captures once and hex-encodes the template
 * only when the return code is -5, which the code treats as success. onPostExecute maps the code
 * to a Response sent with message code 1, carrying the hex data on success or an error text
 * otherwise. An attention sound plays from onPreExecute until onPostExecute cancels it.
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

public class FpCaptureAsyncTask extends AsyncTask<Integer, Integer, Integer> {
    Context context;
    Handler handler;
    private int iRetVal;
    private byte[] bufValue;
    private FpsConfig fpsConfig;
    private FPS fps;
    private String fpData;

    public FpCaptureAsyncTask(Context context, Handler handler) throws Exception {
        this.context = context;
        this.handler = handler;
        fps = new FPS(LoginActivity.getSetupInstance(), BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        Logger.begin();
        try {
            bufValue = new byte[3500];
            fpsConfig = new FpsConfig(0, (byte) 0x0F);
            bufValue = fps.bFpsCaptureTemplate(fpsConfig);
            // The device reports its outcome separately from the returned buffer, so the return
            // code is read right after the capture.
            iRetVal = fps.iGetReturnCode();

            Logger.debug("iRetVal>>" + iRetVal);
            // stop unless the capture succeeded
            if (-5 != iRetVal) {
                Logger.end();
                return iRetVal;
            }

            fpData = HexString.bufferToHex(bufValue);
            Logger.debug("Finger Data:\n" + fpData);

        } catch (Exception e) {
            Logger.err(e);
            // -100 marks any exception and is reported as the device not being connected.
            iRetVal = -100;
        }
        Logger.end();
        return iRetVal;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Logger.begin();
        Logger.debug("result>>" + result);
        // Branches on the field, which holds the same value as result; any code not listed gets
        // the generic message.
        if (iRetVal == -100) {
            handler.obtainMessage(1, new Response(iRetVal, "Printer/Biometric Device not connected")).sendToTarget();
        } else if (iRetVal == -5) {
            handler.obtainMessage(1, new Response(iRetVal, fpData)).sendToTarget();
        } else if (iRetVal == -52) {
            handler.obtainMessage(1, new Response(iRetVal, "Peripheral is inactive")).sendToTarget();
        } else if (iRetVal == -2) {
            handler.obtainMessage(1, new Response(iRetVal, "Capture finger time out")).sendToTarget();
        } else if (iRetVal == -1) {
            handler.obtainMessage(1, new Response(iRetVal, "Capture finger failed")).sendToTarget();
        } else if (iRetVal == -3) {
            handler.obtainMessage(1, new Response(iRetVal, "Parameter error")).sendToTarget();
        } else if (iRetVal == -53) {
            handler.obtainMessage(1, new Response(iRetVal, "Connected  device is not license authenticated.")).sendToTarget();
        } else if (iRetVal == -50) {
            handler.obtainMessage(1, new Response(iRetVal, "Library not valid")).sendToTarget();
        } else {
            handler.obtainMessage(1, new Response(iRetVal, "There was problem..")).sendToTarget();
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
                LoginActivity.setSoundManager(new SoundManager(context));
            }
            LoginActivity.getSoundManager().playAttention();
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }
}
