package com.obvara.android.obvara.model.search;

import com.obvara.android.obvara.post.MediaObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search result for a Grooveshark song; its media type is always INTERNET_SONG and its id is the
 * song id.
 */
public class GroovesharkResultHolder extends ResultHolder {
    private String artistName;
    private String albumName;
    private String albumID;
    private String coverUri;
    private String songName;

    public GroovesharkResultHolder(String id, String url) {
        super(id, url, MediaObject.MediaType.INTERNET_SONG);
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setAlbumID(String albumID) {
        this.albumID = albumID;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    /**
     * Builds a new object on every call. Each key appears only when its value is non-null, so
     * consumers must treat every key as optional. The url is exported as "SongUrl".
     */
    @Override
    public JSONObject getExtra() {
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt("AlbumID", albumID);
            extra.putOpt("AlbumName", albumName);
            extra.putOpt("ArtistName", artistName);
            extra.putOpt("SongID", getId());
            extra.putOpt("SongName", songName);
            extra.putOpt("SongUrl", getUrl());
            extra.putOpt("CoverUrl", coverUri);
        } catch (JSONException e) {
        }
        return extra;
    }
}
