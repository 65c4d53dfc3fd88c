/*
 * Request parameters made of an app id, user id, organisation id, class id and a bind type, all
 * strings passed through unchanged by the accessors.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class GetUserAuthInfoReq extends BaseEntity {

  /**
   * Every field is optional at this level: unset ones stay null and toString shows them as 'null'.
   */
  private String appId;
  private String userId;
  private String orgId;
  private String classId;
  /**
   * bindType is free text, and no allowed set of values is defined here.
   */
  private String bindType;

  public String getAppId() {
    return appId;
  }

  public String getBindType() {
    return bindType;
  }

  public String getClassId() {
    return classId;
  }

  public String getOrgId() {
    return orgId;
  }

  public String getUserId() {
    return userId;
  }

  public void setAppId(
      String appId) {
    this.appId = appId;
  }

  public void setBindType(
      String bindType) {
    this.bindType = bindType;
  }

  public void setClassId(
      String classId) {
    this.classId = classId;
  }

  public void setOrgId(
      String orgId) {
    this.orgId = orgId;
  }

  public void setUserId(
      String userId) {
    this.userId = userId;
  }

  /**
   * Prints the five fields in declaration order, each quoted.
   */
  @Override
  public String toString() {
    return "GetUserAuthInfoReq{" +
        "appId='" + appId + '\'' +
        ", userId='" + userId + '\'' +
        ", orgId='" + orgId + '\'' +
        ", classId='" + classId + '\'' +
        ", bindType='" + bindType + '\'' +
        '}';
  }
}
