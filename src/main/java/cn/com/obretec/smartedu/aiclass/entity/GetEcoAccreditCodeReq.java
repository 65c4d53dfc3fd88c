/*
 * Request entity carrying an access token and a user id, both strings with plain getters and
 * setters and no checks.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class GetEcoAccreditCodeReq extends BaseEntity {

    private String accessToken;
    private String userId;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Both fields are printed in single quotes; one never set prints as 'null'.
        return "GetEcoAccreditCodeReq{" +
                "accessToken='" + accessToken + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
