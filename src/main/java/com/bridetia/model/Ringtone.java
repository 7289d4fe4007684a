/*
 * Holds one audio item with its file path, name, artist, cover image bytes, a palette color index
 * and a playback state; the state changes through setState, while colorIndex, having no setter,
 * stays at the int default 0.
 */
package com.bridetia.model;

public class Ringtone {

    private String path;
    private String name;
    private String artist;
    /**
     * Stored and returned by reference, so a caller changing the array changes it here too.
     */
    private byte[] cover;
    // index into NasimHelper.colorPalettes; never set by callers
    private int colorIndex;
    // 0 stopped, 1 preparing, 2 playing
    private int state;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public byte[] getCover() {
        return cover;
    }

    public void setCover(byte[] cover) {
        this.cover = cover;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
