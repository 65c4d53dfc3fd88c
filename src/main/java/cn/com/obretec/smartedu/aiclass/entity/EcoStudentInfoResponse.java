/*
 * Wraps one EcoStudentInfo in responseEntity next to the inherited serverResult; a null
 * responseEntity is printed as responseEntity=null.
 */
package cn.com.obretec.smartedu.aiclass.entity;

public class EcoStudentInfoResponse extends AiclassBaseResponse {

  private EcoStudentInfo responseEntity;

  public EcoStudentInfo getResponseEntity() {
    return responseEntity;
  }

  public void setResponseEntity(
      EcoStudentInfo responseEntity) {
    this.responseEntity = responseEntity;
  }

  @Override
  public String toString() {
    return "EcoStudentInfoResponse{" +
        "responseEntity=" + responseEntity +
        ", serverResult=" + serverResult +
        '}';
  }
}
