/*
 * Listens for changes in signal strength and stores the latest GSM reading as a string in
 * AppContext, which other code can read later.
 */
package com.tcs.djb.mr.app;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.tcs.djb.mr.util.Logger;

public class MyPhoneStateListener extends PhoneStateListener {
    
    /* Get the Signal strength from the provider, each time there is an update */
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
    	
    	try {
			super.onSignalStrengthsChanged(signalStrength);
			
			// Any exception from reading or storing the value is caught and logged, so a failed
			// update leaves the previously stored value in place.
			int gsmSignalStrength = signalStrength.getGsmSignalStrength();
			
			AppContext.setSignalStrength(""+gsmSignalStrength);
			
			Logger.debug("gsmSignalStrength>>"+AppContext.getSignalStrength());

		} catch (Exception ex) {
			Logger.err(ex);
		}            
        
    }

}
