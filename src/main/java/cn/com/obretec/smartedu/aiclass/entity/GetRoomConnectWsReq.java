/*
 * Carries a list of class ids plus a role and a user id. The list is kept by reference and may be
 * null, empty or hold duplicates, since no checks run here.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

import java.util.List;

/**
 * @Description: 获取直播课堂ws的请求参数
 */
public class GetRoomConnectWsReq extends BaseEntity {

  private List<String> classIds;
  private String role;
  private String userId;

  public List<String> getClassIds() {
    return classIds;
  }

  public String getRole() {
    return role;
  }

  public String getUserId() {
    return userId;
  }

  public void setClassIds(
      List<String> classIds) {
    this.classIds = classIds;
  }

  public void setRole(
      String role) {
    this.role = role;
  }

  public void setUserId(
      String userId) {
    this.userId = userId;
  }

  /**
   * classIds prints in List form, for example classIds=[c1, c2], while role and userId are quoted.
   */
  @Override
  public String toString() {
    return "GetRoomConnectWsReq{" +
        "classIds=" + classIds +
        ", role='" + role + '\'' +
        ", userId='" + userId + '\'' +
        '}';
  }
}
