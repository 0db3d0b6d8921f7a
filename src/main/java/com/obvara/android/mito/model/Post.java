/*
 * Holds a post's id, socket URL, message, date, target networks as a JSONArray, media flags and a
 * status string. The status checks compare the status against fixed upper-case strings such as
 * "PUBLISHED". getPostContentType turns the media flags into one content type, compareTo orders
 * posts by date, and getDateString formats the date with the current locale's default pattern.
 */
package com.obvara.android.mito.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class Post implements Comparable<Object> {
    
    private final String socketUrl;
    private String message;
    private Date date;
    private JSONArray networks;
    private boolean hasVideo;
    private boolean hasPhoto;
    private boolean hasSong;
	private final String postId;
	private String status;
    
    public Post(final String postId, final String socketUrl) {
		this.postId = postId;
		this.socketUrl = socketUrl;
	}

	public String getPostId() {
		return postId;
	}

    public String getSocketUrl() {
        return socketUrl;
    }

    public void setMessage(final String message) {
        this.message = message;
    }
    
    public String getMessage() {
        return message;
    }
    
    public void setDate(final Date date) {
        this.date = date;
    }
    
    public void setNetworks(final JSONArray networks) {
        this.networks = networks;
    }
    
    public JSONArray getNetworks() {
        return networks;
    }
    
    public Date getDate() {
        return date;
    }

    public void setHasVideo(final boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasPhoto(final boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public boolean isHasPhoto() {
        return hasPhoto;
    }

    public void setHasSong(final boolean hasSong) {
        this.hasSong = hasSong;
    }

    public boolean isHasSong() {
        return hasSong;
    }

	public void setStatus(final String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public boolean isDeleted() {
		return "DELETED".equals(getStatus());
	}

	public boolean isPublished() {
		return "PUBLISHED".equals(getStatus());
	}

	public boolean isWithError() {
		return "WITH_ERROR".equals(getStatus());
	}

	public boolean isScheduled() {
		return "SCHEDULED".equals(getStatus());
	}

	@Override
	public int compareTo(Object o2) {
		Post p2 = (Post) o2;
		// Both posts must have a date set, because a null date throws here. Passing an object that
		// is not a Post throws ClassCastException.
		return getDate().compareTo(p2.getDate());
	}
	
	public PostContentType getPostContentType() {
		// Photo wins over song, and song wins over video: a post with both a photo and a video is
		// PHOTO, and a post with no flags is TEXT.
		return	hasPhoto ? PostContentType.PHOTO :
				hasSong ? PostContentType.SONG :
				hasVideo ? PostContentType.VIDEO : PostContentType.TEXT;
	}
	
	public enum PostContentType { 
		TEXT,
		PHOTO,
		VIDEO,
		SONG,
		/**
		 * toString maps this constant to an empty string.
		 */
		PostContentType;
		
		public String toString() {
			return	(this == TEXT) ? "TEXT" :
					(this == PHOTO) ? "PHOTO" :
					(this == VIDEO) ? "VIDEO" :
					(this == SONG) ? "SONG" : "";

		}
	}
	
	public enum PostStatusType { 
		SUCCESS_POST,
		SCHEDULED_POST,
		FAILED_POST,
		REMOVED_POST,
		ALL_POST
	}
	
	public String getDateString() {
		
		SimpleDateFormat sdf = new SimpleDateFormat();
		// The pattern comes from a default SimpleDateFormat, so the output follows the current
		// locale. Format throws if date is still null.
		sdf.applyLocalizedPattern(sdf.toLocalizedPattern());
		return sdf.format(date);
	}
}
