/*
 * Answers blocking questions and records blocked traffic through the MobileSafeContract content
 * provider and a "mobilesafe" SharedPreferences file. The first row of the settings table supplies
 * three on/off flags that isBlockedBy reads on each call. Blacklisted numbers, keywords, blocked
 * messages and blocked calls each live in their own provider table and are queried, inserted or
 * deleted by row id. The system contacts are checked through PhoneLookup. The blocked call and SMS
 * counters live only in preferences. Each method opens its own cursor and closes it before
 * returning, so calls can be made in any order.
 */
package com.bravimex.smartassist.features.interception.Guard;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.interception.Guard.model.CallLogRecord;
import com.bravimex.smartassist.features.interception.Guard.model.KeywordRule;
import com.bravimex.smartassist.features.interception.Guard.model.MessageRecord;
import com.bravimex.smartassist.features.interception.Guard.provider.MobileSafeContract;

import java.util.ArrayList;

/**
 * 封锁名单管理者
 */
public class BlockListManager {
	
	private static final String TAG = BlockListManager.class.getSimpleName();

	public static boolean debug = false;

	public static final String maxCountText = Integer.toString(Integer.MAX_VALUE);
	
	/**
	 * These hold the raw strings last read from the settings row; isBlockedBy overwrites them on
	 * each call and is the only reader.
	 */
	private String emptyFlag;
	private String notificationFlag;
	private String unknownFlag;
	
	private Context context;
	
	public BlockListManager(Context context) {
		// Keeping the application context rather than the caller's lets the manager outlive an
		// Activity without holding on to it.
		this.context = context.getApplicationContext();
	}
	
	// blockBy: 0 = empty number, 1 = notification, 2 = unknown number
	private boolean isBlockedBy(int blockBy){
		boolean ret=false;
		// Only the first row is used, which is the lowest _id because of the ascending sort.
		Cursor cursor = context.getContentResolver().query(MobileSafeContract.SETTINGS_URI,
               MobileSafeContract.SETTINGS_COLUMNS,
               null,
               null,
               "_id asc");

		// An empty settings table means every option counts as off.
		if (cursor != null && cursor.getCount() == 0){
			cursor.close();
			return ret;
		}
		
        try {             	 
        	 if (cursor != null && cursor.moveToNext()) {
        		 emptyFlag= cursor.getString(cursor.getColumnIndex("empty"));
        		 notificationFlag= cursor.getString(cursor.getColumnIndex("notification"));
        		 unknownFlag= cursor.getString(cursor.getColumnIndex("unknown"));
            }
         } catch (SQLiteException ex) {
             LogUtil.logDebug("SQLiteException in getBlacklistInPhone", ex.getMessage());
         } finally {
        	 if (cursor != null) {
            	 cursor.close();
             }
         }
		 
		// A flag enables blocking when it parses to a value above zero, so "1" gives true and "0"
		// gives false; a blockBy other than 0, 1 or 2 returns false.
		switch(blockBy){
		case 0:
			ret= (Integer.parseInt(emptyFlag)>0)?true:false;
			break;
		case 1:
			ret= (Integer.parseInt(notificationFlag)>0)?true:false;
			break;
		case 2:
			ret= (Integer.parseInt(unknownFlag)>0)?true:false;
			break;
	    }
	    return ret;
	}

	public boolean isBlockEmptyEnabled() {
		return isBlockedBy(0);
	}

	public boolean isBlockNotificationEnabled() {
		return isBlockedBy(1);
	}

	public boolean isBlockUnknownEnabled() {
		return isBlockedBy(2);
	}

	/**
	 * A number counts as blacklisted when any row matches it.
	 */
	public boolean isNumberInBlacklist(String phoneNumber) {
		boolean ret=false;
		
		// A null number, an empty number or the text "null" is never reported as blacklisted.
		if(isEmptyNumber(phoneNumber)){
			return ret;
		}
		 
		// The number is bound to both placeholders: one for an exact match and one for Android's
		// PHONE_NUMBERS_EQUAL, so a stored number written in another format can still match.
		String whereQuery = "number = ?";
        whereQuery += " OR " + "PHONE_NUMBERS_EQUAL(number, ?)";
        
        
        ContentResolver cr = context.getContentResolver();
        
        int nums=0;
      
        Cursor blacklists = null;
        
        try {             
        	 blacklists = cr.query(MobileSafeContract.BLACKLISTS_URI, null, whereQuery,
        			 new String[]{phoneNumber, phoneNumber}, null);
        	 nums=(blacklists != null) ?blacklists.getCount():0;
        
        } finally {
        	 if (blacklists != null) {
            	 blacklists.close();
             }
        }
		 
      	 ret=(nums>0)?true:false;
      	
      	 return ret;
	}

	/**
	 * Returns true when PhoneLookup finds no contact row; a null, empty or "null" number also
	 * counts as not in contacts.
	 */
	public boolean isNotInContacts(String phoneNumber) {
		
		boolean ret=true;
		
		if(isEmptyNumber(phoneNumber)){
			return ret;
		}
		
		// Uri.encode keeps characters such as '+' or '#' intact in the appended path segment.
		Uri contactRef=Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		
		Cursor cur=context.getContentResolver().query(contactRef, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME},null,null,null);
		
		int nums=(cur!=null)?cur.getCount():0;
				
		if(cur!=null)
		   cur.close();
		
		ret=(nums>0)?false:true;
		   
		return ret;
		 
	}
	
	/**
	 * Does a substring test against every stored keyword. The match is case-sensitive through
	 * String.contains, and the loop returns on the first hit.
	 */
	public boolean containsBlockedKeyword(String text) {

		boolean ret = false;

		// This count query skips loading the keyword list when the table is empty.
		if (getKeywordCount() == 0) {
			return ret;
		}

		ArrayList<String> keywords = getBlockedKeywords();
		int num = keywords.size();

		for (int i = 0; i < num; i++) {
			if (text.contains(keywords.get(i))) {
				ret = true;
				return ret;
			}
		}

		return ret;
	}

	/**
	 * Checks for a stored keyword that equals the argument exactly, unlike the substring test in
	 * containsBlockedKeyword.
	 */
	public boolean isKeywordBlocked(String keyword) {
		boolean ret = false;
		int nums = 0;
		
		if(getKeywordCount()==0){
			return ret;
		}
		
		Cursor keywords = context.getContentResolver().query(
				MobileSafeContract.KEYWORDS_URI,
				MobileSafeContract.KEYWORD_COLUMNS,
				"keyword = ?",
				new String[]{keyword},
				null);
		
		nums = (keywords != null) ? keywords.getCount() : 0;
		if(keywords != null){
			keywords.close();
		}
		
		ret = (nums > 0) ? true : false;
		
		return ret;
	}

	/**
	 * Inserts a new row without first consulting isNumberInBlacklist.
	 */
	public void addBlacklistNumber(String number,String name) {
		ContentValues values = new ContentValues();
	    values.clear();
	    values.put("number", number);
	    values.put("name", name);
	    context.getContentResolver().insert(MobileSafeContract.BLACKLISTS_URI, values);
	}

	/**
	 * The row is picked by the id appended to the URI, and the rule's text is passed as the delete
	 * selection.
	 */
	public void removeBlacklistNumber(KeywordRule rule) {
		Uri uri = ContentUris.withAppendedId(MobileSafeContract.BLACKLISTS_URI, rule.getId());
		context.getContentResolver().delete(uri, rule.getText(), null);
	}

	/**
	 * Returns keywords newest first. On an SQLiteException it logs and returns whatever rows were
	 * already read.
	 */
	private ArrayList<String> getBlockedKeywords(){
		ArrayList<String> keywords = new ArrayList<String>();
	    Cursor cursor = context.getContentResolver().query(MobileSafeContract.KEYWORDS_URI,
	        MobileSafeContract.KEYWORD_COLUMNS,
	        null, null, "_id desc");
	
	    try {
	    if(cursor != null && cursor.moveToFirst()){
	        do{
	            keywords.add(cursor.getString(cursor.getColumnIndex("keyword")));
	        }while(cursor.moveToNext());
	    }
	
	    } catch (SQLiteException ex) {
	        LogUtil.logDebug("SQLiteException in getBlacklistInPhone", ex.getMessage());
	    } finally {
	    	if (cursor != null) {
	    		cursor.close();
	    	}
	    }
	    return keywords;
	}
	
	/**
	 * Returns 0 when the provider gives back no cursor or the query fails.
	 */
	private int getKeywordCount(){
		int count = 0;
		Cursor cursor = context.getContentResolver().query(MobileSafeContract.KEYWORDS_URI,
				MobileSafeContract.KEYWORD_COLUMNS, null, null, "_id desc");
		try {
			if (cursor != null) {
				count = cursor.getCount();
			}
			
		} catch (SQLiteException ex) {
	        LogUtil.logDebug("SQLiteException in getBlacklistInPhone", ex.getMessage());
	    } finally {
	    	if (cursor != null) {
	    		cursor.close();
	    	}
	    }
		return count;
	}

	public void addKeyword(String keyword) {
		ContentValues values = new ContentValues();
	    values.clear();
	    values.put("keyword", keyword);
	    context.getContentResolver().insert(MobileSafeContract.KEYWORDS_URI, values);
	}

	/**
	 * timeSnet goes into the date column and location into service_center, which
	 * BlockedSmsFragment reads back as the record's location.
	 */
	public void addBlockedSms(String body, String from, Long timeSnet, String location) {
		ContentValues values = new ContentValues();
	    values.clear();
	    values.put("body", body);
	    values.put("address", from);
	    values.put("date", timeSnet);
	    values.put("service_center", location);
	    context.getContentResolver().insert(MobileSafeContract.MESSAGES_URI, values);
	}
	
	public void removeBlockedSms(CallLogRecord record){
		Uri uri = ContentUris.withAppendedId(MobileSafeContract.MESSAGES_URI, record.getId());
		context.getContentResolver().delete(uri, null, null);
	}

	
	/**
	 * Each row is stored with type 1. A null number or the text "null" is inserted without a date
	 * value.
	 */
	public void addBlockedCall(String number) {
		ContentValues values = new ContentValues();
	    values.clear();
	    values.put("number", number);
	    values.put("type", 1);
	    
	    if(number != null && !number.equals("null")){
	        values.put("date", Long.valueOf(System.currentTimeMillis()));
	    }
	    context.getContentResolver().insert(MobileSafeContract.CALLLOGS_URI, values);
	}
	
	public void removeBlockedCall(MessageRecord record){
	    Uri uri = ContentUris.withAppendedId(MobileSafeContract.CALLLOGS_URI, record.getId());
	    context.getContentResolver().delete(uri, null, null);
	}
	
	/**
	 * The counter defaults to 0 when it was never written.
	 */
	public int getBlockedCallCount(){
		SharedPreferences settings = context.getSharedPreferences(
				"mobilesafe", 0);
		return settings.getInt(
				"blocked_call_count", 0);
	}
	
	// A non-positive count resets the counter
	public void addBlockedCallCount(int nums) {
		SharedPreferences settings = context.getSharedPreferences(
				"mobilesafe", 0);
		int blockedCallCount;
		// With 3 stored, nums = 2 stores 5, while nums = 0 stores 0. apply() persists in the
		// background, but the new value is visible to getBlockedCallCount at once.
		if (nums > 0) {
			blockedCallCount = getBlockedCallCount() + nums;
		} else {
			blockedCallCount = 0;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("blocked_call_count",blockedCallCount);
		editor.apply();
	}

	public int getBlockedSmsCount() {
		SharedPreferences settings = context.getSharedPreferences(
				"mobilesafe", 0);
		return settings.getInt("blocked_sms_count", 0);
	}

	// A non-positive count resets the counter
	public void addBlockedSmsCount(int nums) {
		SharedPreferences settings = context.getSharedPreferences(
				"mobilesafe", 0);
		int blockedSmsCount;
		if (nums > 0) {
			blockedSmsCount = getBlockedSmsCount() + nums;
		} else {
			blockedSmsCount = 0;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("blocked_sms_count",blockedSmsCount);
		editor.apply();
	}

	/**
	 * The literal text "null" is treated the same as a missing or empty number.
	 */
	private boolean isEmptyNumber(String fromNumber){
		if(fromNumber == null || fromNumber.equals("null") ||  fromNumber.length() == 0){
			return true;
		}
		
		return false;
	}
	
	
}
