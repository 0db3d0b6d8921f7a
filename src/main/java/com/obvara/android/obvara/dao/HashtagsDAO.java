/*
 * Stores hashtags, each with a provider and a use count, in the content provider table reached
 * through HASHTAGS_URI, and reads them back as MySqlHashtags for filtered lists. createHashtag
 * inserts a row and then queries it back by name, updateHashtag reads the current count and writes
 * it back plus one, and getAllHashtags matches a substring, optionally limited to the "user"
 * provider. A timestamp kept in the shared user preferences under LAST_CHANGE_DATE_HASHTAGS drives
 * needUpdate; restartLastDate forces the next check to report true, and updateLastDate records the
 * current time.
 */
package com.obvara.android.obvara.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obvara.android.obvara.helpers.ObvaraContentProvider;
import com.obvara.android.obvara.model.MySqlHashtags;
import com.obvara.android.obvara.widgets.ShowableItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HashtagsDAO extends MitoBaseDAO{
    
    public HashtagsDAO(Context context) {
        super(context);
    }

    public Uri HASHTAGS_URI = Uri.parse(ObvaraContentProvider.CONTENT_URI + "/2");
    
    public MySqlHashtags createHashtag (String hashtag, String provider, int count){
     ContentValues values = new ContentValues();
     values.put("hashtag", hashtag);
     values.put("provider", provider);
     values.put("count", count);
     this.mContext.getContentResolver().insert(HASHTAGS_URI, values);
     
     // The query matches on hashtag only, so when several rows share a name (for example one per
     // provider) the first row the provider returns is the one converted.
     Cursor cursor = this.mContext.getContentResolver().query(HASHTAGS_URI,
             null, "hashtag=?",
             new String[]{hashtag}, null);
     cursor.moveToFirst();
     MySqlHashtags newHashtag = cursorToHashtag(cursor);
     cursor.close();
     
     return newHashtag;
   }
    
    public void deleteHashtags (){      
        // Only rows whose provider is "twitter" are removed; rows with provider "user" remain.
        this.mContext.getContentResolver().delete(HASHTAGS_URI, "provider=?", new String[]{"twitter"});
    }
    
    public void updateHashtag (String hashtagName){

     MySqlHashtags hashtag = getHashtag(hashtagName);
     
     // The model keeps the count as a string, so it is parsed and incremented here: a stored count
     // of 4 is written back as 5. The hashtag must already exist, because getHashtag returns null
     // when no row matches.
     this.mContext.getContentResolver().update(HASHTAGS_URI, getValues(hashtagName, Integer.parseInt(hashtag.getCount()) + 1),
             "hashtag=?" , new String[]{hashtagName});
    }
    
    public MySqlHashtags getHashtag (String hashtagName){
     Cursor cursor = null;
     MySqlHashtags hashtag = null;
     try {
         cursor = this.mContext.getContentResolver().query(HASHTAGS_URI,
                 null, "hashtag=?",
                 new String[]{hashtagName}, null);
         
         if (cursor.moveToFirst()){ //The hashtag exists, we'll use it.

          hashtag = cursorToHashtag(cursor);

         } 
     } finally {
         if (cursor != null) {
             cursor.close();
         }
     }
     
     return hashtag;
    }

    /**
     * Holds the hashtag and count columns.
     */
    private ContentValues getValues(String hashtagName, int count) {
        ContentValues values = new ContentValues();
        values.put("hashtag", hashtagName); 
        values.put("count", count);
        return values;
    }
    
   public boolean existHashtag (String hashtagName){      
     boolean exist;
     Cursor  cursor = this.mContext.getContentResolver().query(HASHTAGS_URI, null,
             "hashtag=?", new String[]{hashtagName}, null);
     // The hashtag counts as existing when the query yields at least one row.
     exist = cursor.getCount()>0;
     cursor.close();
     
     return exist;
    }

   public List<? extends ShowableItem> getAllHashtags (String text,boolean onlyPersonalHashtags){ 
       List<ShowableItem> hashtags = new ArrayList<ShowableItem>();
    
    // The provider condition is appended to the selection as literal SQL: only "user" rows when
    // onlyPersonalHashtags is true, otherwise both "user" and "twitter".
    final String provider = onlyPersonalHashtags ? " = 'user'" : " in ('user','twitter')";
    Cursor  cursor = this.mContext.getContentResolver().query( 
        HASHTAGS_URI,
        null,"hashtag like ? and provider" + provider, new String[]{"%" + text + "%"},
        " count desc, hashtag,provider COLLATE NOCASE");
    
    cursor.moveToFirst();
    
    // On an empty cursor isAfterLast is already true after moveToFirst, so the loop never runs and
    // an empty list is returned.
    while (!cursor.isAfterLast()) {
        MySqlHashtags hashtag = cursorToHashtag(cursor);
        hashtags.add(hashtag);
        cursor.moveToNext();
    }
    cursor.close();

    return hashtags;
}
   
   /**
    * Copies the hashtag and count columns. Provider is left unset.
    */
   private MySqlHashtags cursorToHashtag(Cursor cursor) {
    MySqlHashtags hashtag = new MySqlHashtags();
    hashtag.setHashtag(cursor.getString(cursor.getColumnIndex("hashtag")));
    hashtag.setCount(cursor.getString(cursor.getColumnIndex("count")));
    return hashtag;
  }
   
   public boolean needUpdate() {

       // Defaults to 0 when nothing is stored, so the first check compares against the epoch and
       // reports that an update is due.
       long lastChangeDateHashtags = mitoUserPreferencesDatabase
               .valueForKey(LAST_CHANGE_DATE_HASHTAGS, (long) 0);

       Date lst = new Date(lastChangeDateHashtags);
       
       Calendar rightNow = Calendar.getInstance();
       // Cutoff is 15 minutes ago: with a last change at 10:00, a check at 10:16 uses 10:01 and
       // returns true, while a check at 10:10 uses 9:55 and returns false.
       rightNow.add(Calendar.MINUTE, -15);

       return lst.before(rightNow.getTime());
   }
   
   public void restartLastDate(){
       mitoUserPreferencesDatabase.setValueForKey(
               LAST_CHANGE_DATE_HASHTAGS, 0L);
   }
   
   public void updateLastDate(){
       mitoUserPreferencesDatabase.setValueForKey(
               LAST_CHANGE_DATE_HASHTAGS, System.currentTimeMillis());
   }
   
}
