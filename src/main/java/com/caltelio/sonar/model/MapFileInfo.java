package com.caltelio.sonar.model;

/**
 * One offline map file under files/map: its name without ".pmtiles", its size in bytes and its path.
 */
public class MapFileInfo {
    private final String name;
    private final long size;
    private final String path;

    public MapFileInfo(String name, long size, String path) {
        this.name = name;
        this.size = size;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }
}
