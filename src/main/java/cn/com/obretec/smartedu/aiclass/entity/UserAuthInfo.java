/*
 * Bean pairing an authCode string with a noAuthReason string; nothing here enforces that only one
 * of them is set, so callers decide which one to read.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class UserAuthInfo extends BaseEntity {

    private String authCode;

    private String noAuthReason;

    public String getAuthCode() {
        return authCode;
    }

    public String getNoAuthReason() {
        return noAuthReason;
    }

    public void setAuthCode(String authCode){
        this.authCode = authCode;
    }

    public void setNoAuthReason(String noAuthReason){
        this.noAuthReason = noAuthReason;
    }

    @Override
    public String toString() {
        return "UserAuthInfo{" +
                "authCode='" + authCode + '\'' +
                ", noAuthReason='" + noAuthReason + '\'' +
                '}';
    }
}
