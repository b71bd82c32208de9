/*
 * Holds one song's file path, display name, length and media-store details. Helper.getPlayList
 * fills it through the setters, and MusicAdapter reads back the name and length for each row.
 */
package com.fenrivan.thunderplayer.entity;

/**
 * One song of the device's media store, as Helper.getPlayList reads it.
 */
public class Music {
    private String musicPath;
    private String musicName;
    /**
     * Length in seconds.
     */
    private int musicLength;
    private int id;
    private int trackId;
    private String title;
    private String album;
    private String artist;
    /**
     * A boxed Long, so it stays null until setSize is called.
     */
    private Long size;
    /**
     * MusicListTest expects an empty string, not null, when the store has no art for the song's
     * album.
     */
    private String albumPath;

    public String getMusicName() {
        return musicName;
    }

    public int getMusicLength() {
        return musicLength;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setMusicLength(int musicLength) {
        this.musicLength = musicLength;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }
}
