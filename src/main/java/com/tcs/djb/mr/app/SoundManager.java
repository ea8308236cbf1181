/*
 * Plays short audio cues and keeps the last ringtone in a field so that cancelAttention can stop
 * it. The playAttention and playError methods only sound when the ringer mode is normal, while
 * playNotification and playComplete ignore the ringer mode. Every method logs exceptions instead
 * of throwing them.
 */
package com.tcs.djb.mr.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;

import com.tcs.djb.mr.util.Logger;

public class SoundManager {
	private Context context;
	/**
	 * Holds the last ringtone started by playAttention or playNotification.
	 */
	Ringtone ringtone;
	
	public SoundManager(Context context){
		this.context = context; 
	}
	
	/**
	 * The ringtone is stopped and cleared only while the ringer mode is normal and the ringtone is
	 * still playing.
	 */
	public void cancelAttention(){
		try {
			
			if(isInMute(context)==false){
				
				if(ringtone != null && ringtone.isPlaying()){
					ringtone.stop();
					ringtone = null;
				}
			}	
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
	}
	
	public boolean isInMute(Context context){
		//Flow
		//1. Get the AudioManager
		//2. Get the current ringer mode
		//3. return true if the ringer mode is 0 or 1
		//   else false.
		//
		
		boolean rv = true;
		
		// Silent and vibrate both count as muted. An unknown mode or a failure leaves the preset
		// true, which suppresses the sounds guarded by this check.
		try {
			
			if(this.context == null){
				this.context = context;
			}
			
			AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
			
			int ringerMode = audioManager.getRingerMode();
			
			switch(ringerMode){
			  case AudioManager.RINGER_MODE_SILENT:{
			    rv = true;
			    break;
			  }
			  case AudioManager.RINGER_MODE_VIBRATE: {
			    rv = true;
			    break;
			  }
			  case AudioManager.RINGER_MODE_NORMAL:{
			    rv = false;
			    break;
			  }
			}
			
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		Logger.debug("isInMute>>"+rv);
		
		return rv;
	}
	
	public void playAttention(){
		
		try {
			
			
			
			if(isInMute(context)==false){
				Uri alert =  null;
				alert =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				ringtone = RingtoneManager.getRingtone(context, alert);
				   // A null ringtone skips playback.
				   if(ringtone != null){  
							   ringtone.play();
				   }
			}	
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
	}
	
	public void playComplete(){

		try {
			// Creates a new generator on each call; startTone's second argument is the duration in
			// milliseconds, here one second.
			ToneGenerator tg = new ToneGenerator(1, 100);
	        tg.startTone(41, 1000);
		} catch (Exception ex) {
			Logger.err(ex);
		}
        
	}
	
	public void playError(){
		
		try {
			if(isInMute(context)==false){
				ToneGenerator tg = new ToneGenerator(1, 100);
		        tg.startTone(97, 1000);
			}	
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		
	}
	
	/**
	 * Unlike playAttention, this does not check the ringer mode before playing.
	 */
	public void playNotification(){
		
		try {
			   Uri alert =  null;
			   alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			   ringtone = RingtoneManager.getRingtone(context, alert);
			   ringtone.play();
		
		} catch (Exception ex) {
			Logger.err(ex);
		}

	}
}
