/*
 * Describes one category of files: its name, directory, suffix, internal or external flag, current
 * size and count, and a max and a target limit for both size and count. cleanup() delegates to the
 * attached CleanupStrategy. clone() returns a shallow copy.
 */
package com.tencent.component.app.diskcleanup;

import java.io.Serializable;

public class FileType implements Serializable ,Cloneable{

    private String name;
    private String dir;
    private int fileCount;
    private long fileSize;
    private long fileSizeMax;
    private long fileSizeTarget;
    /**
     * Transient, so a deserialized FileType has a null strategy and cleanup() returns false until
     * setCleanupStrategy is called.
     */
    private transient CleanupStrategy cleanupStrategy;
    /**
     * Not set by the constructor; it stays 0 unless setTypeId is called.
     */
    private int typeId;
    private boolean isExternal;

    private String suffix;

    private int fileCountMax;

    private int fileCountTarget;

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getFileCountMax() {
        return fileCountMax;
    }

    public void setFileCountMax(int fileCountMax) {
        this.fileCountMax = fileCountMax;
    }

    public int getFileCountTarget() {
        return fileCountTarget;
    }

    public void setFileCountTarget(int fileCountTarget) {
        this.fileCountTarget = fileCountTarget;
    }

    public void setFileSizeMax(long fileSizeMax) {
        this.fileSizeMax = fileSizeMax;
    }

    /**
     * Returns false when no strategy is attached, the same result as a strategy that did not
     * clean.
     */
    public boolean cleanup() {
        if (cleanupStrategy != null) {
            return cleanupStrategy.cleanup(this);
        }
        return false;
    }

    public long getFileSizeTarget() {
        return fileSizeTarget;
    }

    public void setFileSizeTarget(long fileSizeTarget) {
        this.fileSizeTarget = fileSizeTarget;
    }

    public FileType() {
    }

    /**
     * Leaves fileSize, fileCount and typeId at zero; they are set later through their setters.
     */
    public FileType(String name,
                    String dir,
                    long fileSizeMax,
                    long fileSizeTarget,
                    int fileCountMax,
                    int fileCountTarget,
                    boolean isExternal,
                    String suffix,
                    CleanupStrategy cleanupStrategy) {
        this.name = name;
        this.dir = dir;
        this.fileSizeMax = fileSizeMax;
        this.fileSizeTarget = fileSizeTarget;
        this.fileCountMax = fileCountMax;
        this.fileCountTarget = fileCountTarget;
        this.isExternal = isExternal;
        this.cleanupStrategy = cleanupStrategy;
        this.suffix = suffix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSizeMax() {
        return fileSizeMax;
    }

    /**
     * Int overload of setFileSizeMax; it widens to long and stores the same field, so an int
     * argument such as 1024 binds here with the same effect as the long overload.
     */
    public void setFileSizeMax(int fileSizeMax) {
        this.fileSizeMax = fileSizeMax;
    }

    public CleanupStrategy getCleanupStrategy() {
        return cleanupStrategy;
    }

    public void setCleanupStrategy(CleanupStrategy cleanupStrategy) {
        this.cleanupStrategy = cleanupStrategy;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setIsExternal(boolean isExternal) {
        this.isExternal = isExternal;
    }

    @Override
    public String toString() {
        // Lists name, dir, size, count and the external flag, for example
        // FileType[thumb,cache/thumb,2048,3,false]; limits, suffix and typeId are left out.
        String info = getClass().getSimpleName() + "[" + name + "," + dir + ","
                + fileSize + "," + fileCount + "," + isExternal() + "]";
        return info;
    }

    /**
     * Public shallow copy through Object.clone: primitives are copied, while the strings and the
     * strategy reference are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
