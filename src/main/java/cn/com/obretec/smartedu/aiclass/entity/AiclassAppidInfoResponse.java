/*
 * Wraps one AiclassAppidInfo in responseEntity beside the serverResult inherited from
 * AiclassBaseResponse, so a caller reads the call status and the settings from a single object.
 */
package cn.com.obretec.smartedu.aiclass.entity;

public class AiclassAppidInfoResponse extends AiclassBaseResponse {

  private AiclassAppidInfo responseEntity;

  public AiclassAppidInfo getResponseEntity() {
    return responseEntity;
  }

  public void setResponseEntity(
      AiclassAppidInfo responseEntity) {
    this.responseEntity = responseEntity;
  }

  @Override
  public String toString() {
    return "AiclassAppidInfoResponse{" +
        "responseEntity=" + responseEntity +
        ", serverResult=" + serverResult +
        '}';
  }
}
