/*
 * An immutable pair of display strings, set once in the constructor and read by LocalAdapter for
 * each row.
 */
package com.bralerix.childrensong.bean;

/**
 * A saved file: its name and its size, already formatted for display.
 */
public class LocalInfo {
    private String name;
    private String size;

    public LocalInfo(String name, String size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }
}
