/*
 * Request bean with three String fields, userId, oldPassword and staticPassword, each null until
 * its setter runs; toString prints them in declaration order.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class UpdatePwdReq extends BaseEntity {

    private String oldPassword;

    /**
     * Sent alongside oldPassword in the same request; nothing here checks that either value is
     * non-empty or that the two differ.
     */
    private String staticPassword;

    private String userId;

    public String getOldPassword() {
        return oldPassword;
    }

    public String getStaticPassword() {
        return staticPassword;
    }

    public String getUserId() {
        return userId;
    }

    public void setOldPassword(String oldPassword){
        this.oldPassword = oldPassword;
    }

    public void setStaticPassword(String staticPassword){
        this.staticPassword = staticPassword;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "UpdatePwdReq{" +
                "oldPassword='" + oldPassword + '\'' +
                ", staticPassword='" + staticPassword + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
