/*
 * Keeps an inbox of messages, an unread flag and a message count in a private SharedPreferences
 * file named after the app's package. The set method reads the stored list through get, appends
 * the new message, writes the list back, raises the count by one and sets the unread flag through
 * alert. The markAsRead method clears the flag, sets each message's status to "R" and resets the
 * count, while deleteAll removes the list and resets the flag and count. Every method that takes a
 * Context first fills in the context and package name if the constructor got none.
 */
package com.tcs.djb.mr.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tcs.djb.mr.model.Message;
import com.tcs.djb.mr.model.MessageDetails;
import com.tcs.djb.mr.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {
	/**
	 * Every preferences read and write uses both fields; if they are still null the call throws
	 * inside its try block, the error is logged and the default value is returned or the write is
	 * skipped.
	 */
	private Context context;
	private String packageName;
	public static final String HAS_UNREAD_MESSAGE = "HAS_UNREAD_MESSAGE";
	public static final String MESSAGE_COUNT      = "MESSAGE_COUNT";      
	/**
	 * The value under this key is a JSON object whose MessageDetails field is itself a JSON string
	 * made by Gson, so the list is encoded twice and must be decoded in two steps.
	 */
	public static final String MESSAGE            = "MESSAGE";            
	
	public MessageManager(Context context){
		this.context = context;
		
		if(context != null){
			packageName = context.getApplicationContext().getPackageName();
		}
	}
	
	public void alert(){
		
		Logger.begin();
		// Only the flag changes here; the count and the stored list stay as they are.
		setPreferences(HAS_UNREAD_MESSAGE, true);
		Logger.end();
	}

	public boolean deleteAll(Context context){
		
		Logger.begin();
		
		boolean rv = false; 
		
		try {
			if(this.context == null){
				Logger.debug("MessageManager.context re-initialized !!!");
				this.context = context;
			}
			
			if(this.context != null && packageName == null){
				packageName = context.getApplicationContext().getPackageName();
			}
			
			// A null string in SharedPreferences.Editor.putString acts as a remove, so the next
			// get finds no value and starts from an empty list.
			setPreferences(MESSAGE,null);
			setPreferences(HAS_UNREAD_MESSAGE, false);
			setCount(0);
			rv = true;
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		Logger.end();
		
		return rv;		
	}
	
	public MessageDetails get(Context context){
		MessageDetails messageDetails = null;
	
		Logger.begin();
		
		try {
			if(this.context == null){
				Logger.debug("MessageManager.context re-initialized !!!");
				this.context = context;
			}
			
			if(this.context != null && packageName == null){
				packageName = context.getApplicationContext().getPackageName();
			}
			
			try {
				JSONObject jsonObject = null;
				String messageDetailsJson = null;
				Type type = null;
				String message = getString(MESSAGE);
				// A null stored value skips parsing. JSONObject.getString throws JSONException
				// when the MessageDetails field is missing, and that exception is caught just
				// below.
				if(message != null && (jsonObject = new JSONObject(message)) != null && (messageDetailsJson = jsonObject.getString("MessageDetails")) != null){
					 type = new TypeToken<MessageDetails>() {}.getType();
					 messageDetails = new Gson().fromJson(messageDetailsJson, type);
					 Logger.debug(">>"+messageDetails);
				}
			} catch (JSONException ex) {
				Logger.err(ex);
			} catch (JsonSyntaxException ex) {
				Logger.err(ex);
			}
			
			// This fallback lets callers such as set add to the list at once; for example, with
			// nothing stored, get returns details holding an empty list.
			if(messageDetails == null){
				Logger.debug("Creating New  messageDetails");
				messageDetails = new MessageDetails(new ArrayList<Message>());
			}else if(messageDetails.getMessageList() == null){
				messageDetails.setMessageList(new ArrayList<Message>());
			}
			
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		Logger.end();
		return messageDetails;
	}

	/**
	 * The three getters return their default (false, 0 or null) when the key is missing or the
	 * read fails; failures are logged, not thrown.
	 */
	public boolean getBoolean(String key){
		boolean rv = false; 
		
		try {
			SharedPreferences settings = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		    rv = settings.getBoolean(key, false);
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		return rv;
	}

	/**
	 * Returns 0 when no count has ever been stored, because getLong supplies that default.
	 */
	public long getCount(Context context){
		long rv = -1; 
		Logger.begin();
		
		try {
			if(this.context == null){
				Logger.debug("MessageManager.context re-initialized !!!");
				this.context = context;
			}
			
			if(this.context != null && packageName == null){
				packageName = context.getApplicationContext().getPackageName();
			}
			
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		Logger.end();
		rv =getLong(MESSAGE_COUNT);
		
		return rv;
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
	
	public boolean hasNew(Context context){
		boolean rv = false; 
		
		Logger.begin();
		
		try {
			if(this.context == null){
				Logger.debug("MessageManager.context re-initialized !!!");
				this.context = context;
			}
			
			if(this.context != null && packageName == null){
				packageName = context.getApplicationContext().getPackageName();
			}
			
			rv = getBoolean(HAS_UNREAD_MESSAGE);
			
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		Logger.end();
		return rv;
	}
	
	public void markAsRead(Context context){
		
		Logger.begin();
		
		try {
			
			if(this.context == null){
				Logger.debug("MessageManager.context re-initialized !!!");
				this.context = context;
			}
			
			if(this.context != null && packageName == null){
				packageName = context.getApplicationContext().getPackageName();
			}
			
			// The unread flag is cleared even when the list is empty.
			setPreferences(HAS_UNREAD_MESSAGE, false);
			int size=0;
			
			MessageDetails messageDetails= get(context);
			
			// Statuses and the count are only reset when there is at least one message; with an
			// empty list MESSAGE_COUNT keeps its stored value.
			if(messageDetails != null && messageDetails.getMessageList() != null && messageDetails.getMessageList().size() > 0){
				size = messageDetails.getMessageList().size();
				
				for(int i=0; i< size; i++){
					 messageDetails.getMessageList().get(i).setStatus("R");
				}
				
				JSONObject json =  new JSONObject();
				// Uses the same two-level encoding as set, so that get can read the list back.
				json.put("MessageDetails",   new Gson().toJson(messageDetails, new TypeToken<MessageDetails>() {}.getType()));
				
				setPreferences(MESSAGE, json.toString());
				setPreferences(MESSAGE_COUNT, 0);
			}	
			
			
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		Logger.end();
	}
	
	public void set(Context context,Message message){
		
		Logger.begin();
		
		try {
			
			if(this.context == null){
				Logger.debug("MessageManager.context re-initialized !!!");
				this.context = context;
			}
			
			if(this.context != null && packageName == null){
				packageName = context.getApplicationContext().getPackageName();
			}
			Logger.debug("message>>"+message);
			MessageDetails messageDetails= get(context);
			
			Logger.debug(""+messageDetails);
			// Depends on get returning a non-null list, even when nothing was stored before.
			messageDetails.getMessageList().add(message);
			
			JSONObject json =  new JSONObject();
			
			json.put("MessageDetails",   new Gson().toJson(messageDetails, new TypeToken<MessageDetails>() {}.getType()));
			setPreferences(MESSAGE, json.toString());

			// The count tracks messages added since the last markAsRead or deleteAll, apart from
			// the list size; for example, a stored count of 2 becomes 3 even if the list keeps
			// older read messages.
			setCount(getCount(context) + 1);
			
			// Runs last, so an exception while storing the message or count skips the unread flag.
			alert();

		} catch (Exception ex) {
			Logger.err(ex);
		}
		
		Logger.end();
	}
	
	public void setCount(long count){
		Logger.begin();
		setPreferences(MESSAGE_COUNT, count);
		Logger.end();
	}
	
	/**
	 * Each of the three setters writes synchronously through commit, ignores its boolean result,
	 * and logs any exception instead of throwing it.
	 */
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

}
