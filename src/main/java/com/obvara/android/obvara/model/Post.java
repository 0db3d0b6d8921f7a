/*
 * Holds one post's ID, message, date, network list, status string and media flags. The status
 * checks compare the status with fixed upper-case strings, getPostContentType picks one content
 * type from the media flags, and compareTo orders posts by date.
 */
package com.obvara.android.obvara.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

@SuppressWarnings("rawtypes")
public class Post implements Comparable {

    public enum PostContentType {
        /**
         * The last constant shares the enum's name and has no label, so its toString returns an
         * empty string.
         */
        TEXT, PHOTO, VIDEO, SONG, PostContentType;

        @Override
        public String toString() {
            if (this == TEXT) {
                return "TEXT";
            } else if (this == PHOTO) {
                return "PHOTO";
            } else if (this == VIDEO) {
                return "VIDEO";
            } else if (this == SONG) {
                return "SONG";
            } else {
                return "";
            }
        }
    }

    public enum PostStatusType {
        SUCCESS_POST,
        SCHEDULED_POST,
        FAILED_POST,
        REMOVED_POST,
        ALL_POST
    }

    private Date date;

    private String message;

    private boolean hasVideo;

    private boolean hasPhoto;

    private boolean hasSong;

    private final String postId;

    private String status;

    private JSONArray networks;

    private String implUrl;

    public Post(String id, String implUrl) {
        postId = id;
        this.implUrl = implUrl;
    }

    public String getPostId() {
        return postId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setNetworks(JSONArray networkArray) {
        this.networks = networkArray;
    }

    public JSONArray getNetworks() {
        return networks;
    }

    public Date getDate() {
        return date;
    }

    public String getImplUrl() {
        return implUrl;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public void setHasSong(boolean hasSong) {
        this.hasSong = hasSong;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    //----------------------------------------------------------------------

    public boolean isDeleted() {
        // Each check is a case-sensitive match, so "deleted" or a null status counts as none of
        // the four.
        return "DELETED".equals(this.getStatus());
    }

    public boolean isPublished() {
        return "PUBLISHED".equals(this.getStatus());
    }

    public boolean isWithError() {
        return "WITH_ERROR".equals(this.getStatus());
    }

    public boolean isScheduled() {
        return "SCHEDULED".equals(this.getStatus());
    }

    //----------------------------------------------------------------------

    @Override
    public int compareTo(Object another) {
        // Orders by date alone; both posts need a date set, and an argument that is not a Post
        // fails the cast.
        Post other = (Post) another;
        return getDate().compareTo(other.getDate());
    }

    public PostContentType getPostContentType() {
        // Flags are checked in a fixed order (photo, song, video), so a post with both a photo and
        // a video reports PHOTO, and one with no flag set reports TEXT.
        if (hasPhoto) {
            return PostContentType.PHOTO;
        } else if (hasSong) {
            return PostContentType.SONG;
        } else if (hasVideo) {
            return PostContentType.VIDEO;
        } else {
            return PostContentType.TEXT;
        }
    }

    public String getDateString(){
        // Uses the default pattern of the default locale, read out as a localized pattern and
        // applied again before formatting; the date must be set first.
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        String bestDateTimePattern = dateFormat.toLocalizedPattern();
        dateFormat.applyLocalizedPattern(bestDateTimePattern);
        return dateFormat.format(date);
    }

}
