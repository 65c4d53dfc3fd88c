/*
 * Wraps one EcoUserInfo in responseEntity next to the inherited serverResult.
 */
package cn.com.obretec.smartedu.aiclass.entity;

public class EcoUserInfoResponse extends AiclassBaseResponse {

    private EcoUserInfo responseEntity;

    public EcoUserInfo getResponseEntity() {
        return responseEntity;
    }

    public void setResponseEntity(
            EcoUserInfo responseEntity) {
        this.responseEntity = responseEntity;
    }

    /**
     * The output is labelled EcoUserLoginResponse, not the class name, which matters when
     * searching logs.
     */
    @Override
    public String toString() {
        return "EcoUserLoginResponse{" +
                "responseEntity=" + responseEntity +
                ", serverResult=" + serverResult +
                '}';
    }
}
