/*
 * Holds one download record as a plain bean with sixteen boxed fields, each with a getter and
 * setter, mapped one-to-one to DOWNLOAD_INFO columns by DownloadInfoDao. readEntity calls the full
 * constructor with values in column order. The no-arg constructor lets callers fill a record
 * through setters before inserting it. Every field is a wrapper type, so null stands for SQL NULL
 * and is left unbound when writing.
 */
package cn.com.obretec.smartedu.aiclass.manager.db;

import com.v.service.lib.base.entity.BaseEntity;

public class DownloadInfo extends BaseEntity {

    /**
     * Null until the row is inserted; DownloadInfoDao.updateKeyAfterInsert then sets it to the
     * generated row id, and hasKey tests it.
     */
    private Long id;
    private String url;
    /** 文件存储完整文件路径 */
    private String filePath;
    /** 文件名字*/
    private String fileName;
    /** 文件md5 */
    private String md5;
    /**
     * Stored in the STATUS INTEGER column; the codes it takes are set by callers.
     */
    private Integer status;
    /** 文件总长度*/
    private Long totalLen;
    /** 当前文件下载的长度*/
    private Long currentLen;
    /**
     * Stored in a REAL column and read back as a float.
     */
    private Float tempProgress;
    /** 创建时间*/
    private Long startTime;
    private Long finishTime;
    /** userId */
    private String userId;
    /**
     * priority and validStatus are stored as INTEGER columns, and null is kept as SQL NULL.
     */
    private Integer priority;
    private Integer validStatus;

    /**
     * temp1 and temp2 map to the free TEXT columns TEMP1 and TEMP2.
     */
    private String temp1;
    private String temp2;

    /**
     * Parameter order matches column ordinals 0 to 15 in DownloadInfoDao. readEntity passes values
     * by position, so reordering parameters of the same type silently swaps fields read from the
     * database.
     */
    public DownloadInfo(Long id, String url, String filePath, String fileName, String md5,
                        Integer status, Long totalLen, Long currentLen, Float tempProgress,
                        Long startTime, Long finishTime, String userId, Integer priority,
                        Integer validStatus, String temp1, String temp2) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.md5 = md5;
        this.status = status;
        this.totalLen = totalLen;
        this.currentLen = currentLen;
        this.tempProgress = tempProgress;
        this.startTime = startTime;
        this.finishTime = finishTime;
        this.userId = userId;
        this.priority = priority;
        this.validStatus = validStatus;
        this.temp1 = temp1;
        this.temp2 = temp2;
    }

    public Long getCurrentLen() {
        return currentLen;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public Long getFinishTime() {
        return finishTime;
    }

    public Long getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public Integer getPriority() {
        return priority;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTemp1() {
        return temp1;
    }

    public String getTemp2() {
        return temp2;
    }

    public Float getTempProgress() {
        return tempProgress;
    }

    public Long getTotalLen() {
        return totalLen;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public Integer getValidStatus() {
        return validStatus;
    }

    public void setCurrentLen(Long currentLen) {
        this.currentLen = currentLen;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFinishTime(Long finishTime) {
        this.finishTime = finishTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }

    public void setTemp2(String temp2) {
        this.temp2 = temp2;
    }

    public void setTempProgress(Float tempProgress) {
        this.tempProgress = tempProgress;
    }

    public void setTotalLen(Long totalLen) {
        this.totalLen = totalLen;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValidStatus(Integer validStatus) {
        this.validStatus = validStatus;
    }

    /**
     * Used when building a record through setters; id stays null, so an insert gets a new row id.
     */
    public DownloadInfo() {
    }
}
