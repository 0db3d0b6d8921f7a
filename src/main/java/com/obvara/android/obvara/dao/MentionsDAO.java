/*
 * Keeps mention rows, each tied to an account key and a provider, in the content provider table
 * under MENTIONS_URI, and returns them as Mention objects for filtered lists. createMention
 * inserts a row only when none exists for the account key and mention ID, and builds its return
 * value from its arguments instead of reading the row back. Every Mention is made through
 * getShowableMentionItem, so rows with provider "googleplus" get a subclass whose getDisplayName
 * returns the name.
 */
package com.obvara.android.obvara.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obvara.android.obvara.helpers.ObvaraContentProvider;
import com.obvara.android.obvara.model.Mention;
import com.obvara.android.obvara.widgets.ShowableItem;

import java.util.ArrayList;
import java.util.List;

public class MentionsDAO extends MitoBaseDAO{
	public MentionsDAO(Context context) {
        super(context);
    }
    public Uri MENTIONS_URI = Uri.parse(ObvaraContentProvider.CONTENT_URI + "/3");

    public Mention getMentionByKeyAnMentionID (String accountKey, String mentionID) {
		Cursor cursor = this.mContext.getContentResolver().query(MENTIONS_URI,
				null, "account_key=? and mention_id=?", new String[]{accountKey, mentionID}, "mention, name");
		Mention mention = null;
		if (cursor.moveToFirst()){
			mention = cursorToMention(cursor);
		}
		cursor.close();
		return mention;
	}
    
 public Mention createMention (String accountKey, String mentionId, String provider, String mention,
        String fullName, String userName, int count){
	 
	 // If a row already exists for this account key and mention ID, it is returned as stored, and
	 // the other arguments, including count, are ignored.
	 Mention normalMention = getMentionByKeyAnMentionID(accountKey, mentionId);
	 
	 if (normalMention == null) {
	    ContentValues values = new ContentValues();
	    values.put("mention_id", mentionId);
	    values.put("mention", mention);
	    values.put("name", fullName);
	    values.put("profile", userName);
	    values.put("count", count);
	    values.put("account_key", accountKey);
	    values.put("provider", provider);
	    this.mContext.getContentResolver().insert(MENTIONS_URI, values);
	    
	    // The returned object is filled from the arguments; count is stored in the row but not set
	    // on it.
	    normalMention = getShowableMentionItem(provider);
	    
	    normalMention.setName(fullName);
	    normalMention.setMention(mention);
	    normalMention.setProfile(userName);
	    normalMention.setProvider(provider);
	    normalMention.setId(mentionId);
	   
	 } 
    
    return normalMention;
  }
    

   public void deleteMentionsForKey(String accountKey) {
		// Removes every mention belonging to one account.
		this.mContext.getContentResolver().delete(MENTIONS_URI, "account_key=?",
				new String[]{accountKey});
	}


   public List<? extends ShowableItem> filterAllMentionsForKey (String accountKey,String filterString){ 
	List<ShowableItem> autoCompleteMentions = new ArrayList<ShowableItem>();
    
    Cursor  cursor = this.mContext.getContentResolver().query( 
        MENTIONS_URI,
        null," (mention like ? or name like ?) and account_key=?", 
        new String[]{"%" + filterString + "%", "%" + filterString + "%", accountKey},
        "name, count desc, mention COLLATE NOCASE");
    
    cursor.moveToFirst();
    
    while (!cursor.isAfterLast()) {
        Mention mention = cursorToMention(cursor);
        autoCompleteMentions.add(mention);
        cursor.moveToNext();
    }
    cursor.close();

    return autoCompleteMentions;
}
   
   private Mention cursorToMention(Cursor cursor) {
		// The provider is read first because it decides which Mention class is created.
		final String provider = cursor.getString(cursor.getColumnIndex("provider"));
		final Mention mention = getShowableMentionItem(provider);
		
	    mention.setProvider(provider);
	    mention.setId(cursor.getString(cursor.getColumnIndex("mention_id")));
		mention.setName(cursor.getString(cursor.getColumnIndex("name")));
		mention.setMention(cursor.getString(cursor.getColumnIndex("mention")));
		mention.setProfile(cursor.getString(cursor.getColumnIndex("profile")));
		return mention;
	}

	private Mention getShowableMentionItem(final String provider) {
		Mention mention;
		// The comparison is written on the literal, so a null provider falls through to a plain
		// Mention.
		if ("googleplus".equals(provider)) {
			mention = new Mention () {

				@Override
				public String getDisplayName() {
					return this.getName();
				}
				
			};
		} else {
			mention = new Mention ();
		}
		return mention;
	}
  
}
