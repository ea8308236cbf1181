/*
 * Tracks a login session as a start timestamp in a private SharedPreferences file named after the
 * app's package. The constructor stamps the current time, renew stamps it again and invalidate
 * writes 0. The isActive method only reports whether the session is still valid. The validate
 * method renews a valid session and throws InvalidSessionException otherwise. Both compare the
 * elapsed milliseconds with a timeout in minutes read from AppConfig's SESSION_TIME_OUT, which
 * defaults to 30.
 */
package com.tcs.djb.mr.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.exception.InvalidSessionException;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

public class SessionManager {
	private Context context;
	private String packageName;
	
	public static final String SESSION_START_TIME  = "SESSION_START_TIME";
	/**
	 * The XXX placeholder is replaced by the timeout in minutes before the exception is thrown.
	 */
	public static final String SESSION_EXPIRED     = "Current Session has expired after XXX, Please login to continue.";
	
	public SessionManager(Context context){
		this.context = context;
		
		if(context != null){
			packageName = context.getApplicationContext().getPackageName();
			// Every instance built with a non-null context therefore starts a fresh session.
			setPreferences(SESSION_START_TIME, System.currentTimeMillis());
		}
	}
	
	public long getLong(String key){
		long rv = 0; 
		
		try {
			SharedPreferences settings = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		    rv = settings.getLong(key, 0);
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		return rv;
	}

	public String getString(String key){
		String rv = null; 
		
		try {
			SharedPreferences settings = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		    rv = settings.getString(key, null);
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		return rv;
	}
	
	public void invalidate(){
		Logger.begin();
		
		try {
			// With a start of 0 the elapsed time equals the current epoch milliseconds, which is
			// far beyond any minute timeout, so both checks fail afterwards.
			setPreferences(SESSION_START_TIME, 0);
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		Logger.end();
	}
	
	public boolean isActive(Context context){
		// Starts as true, so a failure inside the try block leaves the session reported as active.
		boolean rv =true; 
		Logger.begin();
		
		try {
			if(this.context == null){
				this.context = context;
			}
			
			if(this.context != null){
				// Unlike validate, this recomputes the package name whenever a context is
				// available.
				packageName = this.context.getApplicationContext().getPackageName();
			}
			
			long startTime= getLong(SESSION_START_TIME);
			long currTime = System.currentTimeMillis();
			
			Logger.debug("startTime>>"+startTime+">>currTime>>"+currTime);
			
			String sessionTimeOutStr   = null ;
			// The default is kept when the config value is empty or cannot be parsed; a parse
			// error is only logged.
			long   sessionTimeOut      = 30;
			
			try {
				sessionTimeOutStr  = AppConfig.getConfig("SESSION_TIME_OUT");
				
				if(!UtilityForAll.isEmptyString(sessionTimeOutStr)){
					sessionTimeOut = Long.parseLong(sessionTimeOutStr);
				}
				
			} catch (Exception ex) {
				Logger.err(ex);
			}
			
			long timeElapsed = currTime - startTime;
			
			Logger.debug("timeElapsed>>"+(timeElapsed / (60*1000))+">>sessionTimeOut>>"+sessionTimeOut);

			// For example, a 30-minute timeout gives 1,800,000 ms: an elapsed time of 1,800,001 is
			// inactive, while exactly 1,800,000 is still active.
			if(timeElapsed > sessionTimeOut * 60 * 1000){
				rv = false;
			}
			
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		Logger.end();
		return rv;
	}

	public void renew(Context context){
		Logger.begin();
		
		try {
			if(this.context == null){
				this.context = context;
			}
			
			if(this.context != null){
				packageName = this.context.getApplicationContext().getPackageName();
			}
			
			setPreferences(SESSION_START_TIME, System.currentTimeMillis());
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		Logger.end();		
	}
	
	public void setPreferences(String key, String value){
		Logger.begin();
		try {
			SharedPreferences settings = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putString(key, value);
			editor.commit();
		} catch (Exception ex) {
			Logger.err(ex);
		}
		Logger.end();
	}

	public void setPreferences(String key, long value){
		Logger.begin();
		try {
			SharedPreferences settings = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putLong(key, value);
			editor.commit();
		} catch (Exception ex) {
			Logger.err(ex);
		}
		Logger.end();
	}

	public void setPreferences(String key, boolean value){
		Logger.begin();
		try {
			SharedPreferences settings = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putBoolean(key, value);
			editor.commit();
		} catch (Exception ex) {
			Logger.err(ex);
		}
		Logger.end();
	}

	public void validate(Context context){
		Logger.begin();
		
		boolean checkStatus                 = false;
		
		String  sessionTimeOutStr           = null ;
		long    sessionTimeOut              = 30;
		String  sessionTimeoutErrorMsg      = null;
		
		try {
			
			if(this.context == null){
				Logger.debug("SessionManager.context re-initialized !!!");
				this.context = context;
			}
			
			if(this.context != null && packageName == null){
				packageName = this.context.getApplicationContext().getPackageName();
			}
			
			long startTime= getLong(SESSION_START_TIME);
			long currTime = System.currentTimeMillis();
			
			Logger.debug("startTime>>"+startTime+">>currTime>>"+currTime);
			
			try {
				sessionTimeOutStr      = AppConfig.getConfig("SESSION_TIME_OUT");
				
				if(!UtilityForAll.isEmptyString(sessionTimeOutStr)){
					sessionTimeOut      = Long.parseLong(sessionTimeOutStr);
				}
				
			} catch (Exception ex) {
				Logger.err(ex);
			}
			
			long timeElapsed = currTime - startTime;
			
			
			Logger.debug("timeElapsed>>"+(timeElapsed / (60*1000))+">>sessionTimeOut>>"+sessionTimeOut);

			// This uses a strict less-than, so an elapsed time of exactly 1,800,000 ms with a
			// 30-minute timeout fails here. Every successful check renews the start time, so the
			// window slides forward with each check.
			if(timeElapsed < sessionTimeOut * 60 * 1000){
				checkStatus = true;
				
				renew(context);
			}
			
			// If an earlier step throws, this line is skipped and the literal fallback message
			// below is used.
			sessionTimeoutErrorMsg = context.getResources().getString(R.string.msg_session_expired);
			
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		
		// checkStatus also stays false when any step above threw, so an error is treated as an
		// expired session.
		if(checkStatus == false){
			
			if(sessionTimeoutErrorMsg == null){
				sessionTimeoutErrorMsg = "Current Session has expired after XXX, Please login to continue.";
			}
			
			// replaceAll takes a regular expression, but XXX has no special characters, so every
			// literal occurrence is replaced.
			sessionTimeoutErrorMsg = sessionTimeoutErrorMsg.replaceAll("XXX", ""+sessionTimeOut);
			
			throw new InvalidSessionException(sessionTimeoutErrorMsg);
		}
		
		Logger.end();
	}
}
