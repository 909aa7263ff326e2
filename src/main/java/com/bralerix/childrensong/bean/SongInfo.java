/*
 * An immutable pair set once in the constructor. SongAdapter reads only getName for its rows.
 */
package com.bralerix.childrensong.bean;

/**
 * One row of a scraped list: the page address and the title shown.
 */
public class SongInfo {
    private String path;
    private String name;

    public SongInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
