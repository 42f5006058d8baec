/*
 * Holds what a hash resolves to: its hash type, path, file size and file name. The constructor
 * sets all four fields once, and they are only read afterwards because the class has no setters.
 */
package com.zaltatro.common.filemanager.downloadengine.share;

public class LocateInfo {
    private int    hashType;
    private String path;
    private long   fileSize;
    private String fileName;
    public LocateInfo(int hashType,String path,long size,String fileName){
        this.hashType = hashType;
        this.path = path;
        this.fileSize = size;
        this.fileName = fileName;
    }
    
    public int getHashType() {
        return hashType;
    }
    
    
    public String getPath() {
        return path;
    }
    
    
    public long getFileSize() {
        return fileSize;
    }
    
    
    public String getFileName() {
        return fileName;
    }
    
}
