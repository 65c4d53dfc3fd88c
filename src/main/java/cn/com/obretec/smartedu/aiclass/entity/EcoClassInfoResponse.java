/*
 * Wraps one EcoClassInfo with the inherited serverResult; its toString prints serverResult before
 * responseEntity, the reverse of the sibling wrappers.
 */
package cn.com.obretec.smartedu.aiclass.entity;

public class EcoClassInfoResponse extends AiclassBaseResponse {

  private EcoClassInfo responseEntity;

  public EcoClassInfo getResponseEntity() {
    return responseEntity;
  }

  public void setResponseEntity(
      EcoClassInfo responseEntity) {
    this.responseEntity = responseEntity;
  }

  @Override
  public String toString() {
    return "EcoClassInfoResponse{" +
        "serverResult=" + serverResult +
        ", responseEntity=" + responseEntity +
        '}';
  }
}
