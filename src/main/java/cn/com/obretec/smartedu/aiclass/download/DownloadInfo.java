/*
 * Holds the mutable state of one download, shared between DownloadManager and its task. The
 * request settings are set before the task starts; the file, the lengths and the task handle are
 * filled in as it runs. Equality rests on the URL alone, which lets the manager's list find, or
 * refuse, a URL that is already in progress.
 */
package cn.com.obretec.smartedu.aiclass.download;

import java.io.File;
import java.io.Serializable;

public class DownloadInfo implements Serializable {
    private String url;
    private String saveDir;
    private String fileName;
    private String md5;
    private String recordTag;
    private File file;
    private long totalLength;
    private long currentLength;
    /**
     * Handle that DownloadManager.cancelTask uses to stop the running download.
     */
    private CancelableTask downloadTask;

    /**
     * Two instances are equal only when both URLs are non-null and equal, and all other fields are
     * ignored, so an instance built with just a URL finds the listed one. Two instances with null
     * URLs are unequal unless they are the same object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if(o == null){
            return false;
        }
        if(o instanceof DownloadInfo){
            DownloadInfo target = (DownloadInfo) o;
            if((this.url != null && target.url != null)
                    && this.url.equals(target.url)){
                return true;
            }
        }
        return false;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public CancelableTask getDownloadTask() {
        return downloadTask;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMd5() {
        return md5;
    }

    public String getRecordTag() {
        return recordTag;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public String getUrl() {
        return url;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public void setDownloadTask(CancelableTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setRecordTag(String recordTag) {
        this.recordTag = recordTag;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
