/*
 * Bean carrying upload input in two forms, a list of File objects and a Base64 string, with no
 * rule linking the two.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebUploadFileInfo extends BaseEntity {

    /**
     * Starts as an empty ArrayList so getUploadFileList() can be appended to right away;
     * setUploadFileList replaces the reference and can set it to null.
     */
    private List<File> uploadFileList = new ArrayList<>();
    private String fileBase64Code;

    public String getFileBase64Code() {
        return fileBase64Code;
    }

    public List<File> getUploadFileList() {
        return uploadFileList;
    }

    public void setFileBase64Code(String fileBase64Code) {
        this.fileBase64Code = fileBase64Code;
    }

    public void setUploadFileList(List<File> uploadFileList) {
        this.uploadFileList = uploadFileList;
    }

    @Override
    public String toString() {
        return "WebUploadFileInfo{" +
                "uploadFileList=" + uploadFileList +
                ", fileBase64Code='" + fileBase64Code + '\'' +
                '}';
    }
}
