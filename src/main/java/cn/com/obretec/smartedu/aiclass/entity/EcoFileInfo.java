/*
 * Describes one file entry by id, name, format, local path and size, all as strings;
 * EcoUploadFSResponse returns a list of these.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

/**
 * @Description: 文件管理
 */
public class EcoFileInfo extends BaseEntity {

  private String fileId;
  private String fileName;
  private String format;
  private String localPath;
  /**
   * Size is text, not a number, so totals or comparisons need parsing first, and the caller must
   * handle a null or non-numeric value.
   */
  private String size;

  public String getFileId() {
    return fileId;
  }

  public String getFileName() {
    return fileName;
  }

  public String getFormat() {
    return format;
  }

  public String getLocalPath() {
    return localPath;
  }

  public String getSize() {
    return size;
  }

  public void setFileId(
      String fileId) {
    this.fileId = fileId;
  }

  public void setFileName(
      String fileName) {
    this.fileName = fileName;
  }

  public void setFormat(
      String format) {
    this.format = format;
  }

  public void setLocalPath(
      String localPath) {
    this.localPath = localPath;
  }

  public void setSize(
      String size) {
    this.size = size;
  }

  /**
   * Quotes every field, size included, since all five are strings.
   */
  @Override
  public String toString() {
    return "EcoFileInfo{" +
        "fileId='" + fileId + '\'' +
        ", fileName='" + fileName + '\'' +
        ", format='" + format + '\'' +
        ", localPath='" + localPath + '\'' +
        ", size='" + size + '\'' +
        '}';
  }
}
