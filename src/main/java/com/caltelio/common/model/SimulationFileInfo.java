/*
 * Mutable holder for one simulation file's name and two sizes, each set by the constructor and
 * replaceable through its setter.
 */
package com.caltelio.common.model;

public class SimulationFileInfo {
    private String fileName;
    /**
     * The two sizes are independent longs; nothing here relates them or rejects negative values.
     */
    private long zipfileSize;
    private long fileSize;

    public SimulationFileInfo(String fileName, long zipfileSize, long fileSize) {
        this.fileName = fileName;
        this.zipfileSize = zipfileSize;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getZipfileSize() {
        return zipfileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setZipfileSize(long zipfileSize) {
        this.zipfileSize = zipfileSize;
    }
}
