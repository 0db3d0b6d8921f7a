/*
 * Models one song hit from a music search as a SearchResult of type SONG. Artist, album, cover and
 * song name are set by setters after construction. The song id is the id given to the constructor,
 * read back through getSongID. getExtra flattens all of these, plus the URL, into a new map on
 * each call.
 */
package com.obvara.android.mito.model.search;

import java.util.HashMap;

public class GroovesharkSearchResult extends SearchResult {
	private String artistName;
	private String artistID;
	
	private String albumName;
	private String albumID;
	private String coverUri;
	
	private String songName;
	
	private HashMap<String,Object> extra;

	public GroovesharkSearchResult(String id, String url) {
		super(id, url, SearchResult.Type.SONG);
	}
	
	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getAlbumID() {
		return albumID;
	}

	public void setAlbumID(String albumID) {
		this.albumID = albumID;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getCoverUri() {
		return coverUri;
	}
	
	public void setCoverUri(String coverUri) {
		this.coverUri = coverUri;
	}

	public String getArtistID() {
		return artistID;
	}

	public void setArtistID(String artistID) {
		this.artistID = artistID;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}
	
	/**
	 * There is no separate song id field, so the id passed to the constructor is the only source
	 * of the song id.
	 */
	public String getSongID() {
		return super.getId();
	}
	
	/**
	 * Each key is added only when its value is non-null, so a result with only the constructor's
	 * id and url set gives a map with two entries, SongID and SongUrl. The map is built new on
	 * each call, and the extra field is not read.
	 */
	public HashMap<String,Object> getExtra() {
		HashMap<String,Object> ret = new HashMap<String, Object>();
		if (getAlbumID() != null) ret.put("AlbumID", getAlbumID());
		if (getAlbumName() != null) ret.put("AlbumName", getAlbumName());
		if (getArtistID() != null) ret.put("ArtistID", getArtistID());
		if (getArtistName() != null) ret.put("ArtistName", getArtistName());
		if (getSongID() != null) ret.put("SongID", getSongID());
		if (getSongName() != null) ret.put("SongName", getSongName());
		if (getUrl() != null) ret.put("SongUrl", getUrl());
		if (getCoverUri() != null) ret.put("CoverUrl", getCoverUri());
		return ret;
	}
}
