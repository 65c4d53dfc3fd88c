/*
 * Extends AiclassBaseResponse with one UserAuthInfo payload; toString also reads serverResult, a
 * field inherited from the base class, so that field must stay visible to subclasses.
 */
package cn.com.obretec.smartedu.aiclass.entity;

public class UserAuthInfoResponse extends AiclassBaseResponse {

    private UserAuthInfo responseEntity;

    public UserAuthInfo getResponseEntity() {
        return responseEntity;
    }

    public void setResponseEntity(UserAuthInfo userLoginInfo) {
        this.responseEntity = userLoginInfo;
    }

    @Override
    public String toString() {
        return "UserAuthInfoResponse{" +
                "responseEntity=" + responseEntity +
                ", serverResult=" + serverResult +
                '}';
    }
}
