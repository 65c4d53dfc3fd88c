/*
 * Pairs the inherited serverResult with one EcoAccreditInfo in responseEntity, so the
 * authorisation code and the call status come back in one object.
 */
package cn.com.obretec.smartedu.aiclass.entity;

public class EcoAccreditResponse extends AiclassBaseResponse {

  private EcoAccreditInfo responseEntity;

  public EcoAccreditInfo getResponseEntity() {
    return responseEntity;
  }

  public void setResponseEntity(
      EcoAccreditInfo responseEntity) {
    this.responseEntity = responseEntity;
  }

  @Override
  public String toString() {
    return "EcoAccreditResponse{" +
        "responseEntity=" + responseEntity +
        ", serverResult=" + serverResult +
        '}';
  }
}
