/*
 * Login request entity holding five string fields: login name, client type, user id, device id and
 * password. Each has a plain getter and setter with no checks, so any field stays null until it is
 * set.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class AiclassCustomLoginReq extends BaseEntity {

    private String loginName;
    private String clientType;
    private String userId;
    private String deviceId;
    private String password;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // Lists all five fields in declaration order, the password among them, each in single
        // quotes; a null field prints as 'null'.
        return "AiclassCustomLoginReq{" +
                "loginName='" + loginName + '\'' +
                ", clientType='" + clientType + '\'' +
                ", userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
