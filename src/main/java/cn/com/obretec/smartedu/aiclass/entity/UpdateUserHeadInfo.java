/*
 * Bean holding a user id plus two String references for a face picture, facePicture and fileId; it
 * is the object that UpdateUserHeadReq nests under its entity field.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class UpdateUserHeadInfo extends BaseEntity {

    private String userId;

    /**
     * Stored exactly as given; nothing ties it to fileId, so either or both may be null.
     */
    private String facePicture;

    private String fileId;

    public String getFacePicture() {
        return facePicture;
    }

    public String getFileId() {
        return fileId;
    }

    public String getUserId() {
        return userId;
    }

    public void setFacePicture(String facePicture){
        this.facePicture = facePicture;
    }

    public void setFileId(String fileId){
        this.fileId = fileId;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "UpdateUserHeadInfo{" +
                "userId='" + userId + '\'' +
                ", facePicture='" + facePicture + '\'' +
                ", fileId='" + fileId + '\'' +
                '}';
    }
}
