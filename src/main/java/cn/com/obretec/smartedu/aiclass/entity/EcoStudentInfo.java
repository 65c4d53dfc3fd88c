/*
 * Holds one student's profile: class, login name and phone, organisation, sex and status each
 * paired with a sexName or statusName field, student code, user id and user status.
 * EcoStudentInfoResponse carries one in responseEntity and AiclassUserLoginInfo keeps one after
 * login; the record has no behaviour besides accessors and toString.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

/**
 * @Description: 查询用户班级信息
 */
public class EcoStudentInfo extends BaseEntity {

  private String classId;
  private String className;
  private String loginName;
  private String mobilephone;
  private String orgId;
  private String orgName;
  /**
   * sex and sexName are set independently, so nothing keeps the pair consistent; a caller that
   * changes one must update the other.
   */
  private String sex;
  private String sexName;
  /**
   * status and userStatus are separate fields with separate setters, and statusName pairs only
   * with status.
   */
  private String status;
  private String statusName;
  private String studentCode;
  private String userId;
  private String userStatus;

  public String getClassId() {
    return classId;
  }

  public String getClassName() {
    return className;
  }

  public String getLoginName() {
    return loginName;
  }

  public String getMobilephone() {
    return mobilephone;
  }

  public String getOrgId() {
    return orgId;
  }

  public String getOrgName() {
    return orgName;
  }

  public String getSex() {
    return sex;
  }

  public String getSexName() {
    return sexName;
  }

  public String getStatus() {
    return status;
  }

  public String getStatusName() {
    return statusName;
  }

  public String getStudentCode() {
    return studentCode;
  }

  public String getUserId() {
    return userId;
  }

  public String getUserStatus() {
    return userStatus;
  }

  public void setClassId(
      String classId) {
    this.classId = classId;
  }

  public void setClassName(
      String className) {
    this.className = className;
  }

  public void setLoginName(
      String loginName) {
    this.loginName = loginName;
  }

  public void setMobilephone(
      String mobilephone) {
    this.mobilephone = mobilephone;
  }

  public void setOrgId(
      String orgId) {
    this.orgId = orgId;
  }

  public void setOrgName(
      String orgName) {
    this.orgName = orgName;
  }

  public void setSex(
      String sex) {
    this.sex = sex;
  }

  public void setSexName(
      String sexName) {
    this.sexName = sexName;
  }

  public void setStatus(
      String status) {
    this.status = status;
  }

  public void setStatusName(
      String statusName) {
    this.statusName = statusName;
  }

  public void setStudentCode(
      String studentCode) {
    this.studentCode = studentCode;
  }

  public void setUserId(
      String userId) {
    this.userId = userId;
  }

  public void setUserStatus(
      String userStatus) {
    this.userStatus = userStatus;
  }

  /**
   * The printed label is EcoUserClassInfo rather than the class name, and mobilephone comes before
   * loginName, so log searches must use that label and order.
   */
  @Override
  public String toString() {
    return "EcoUserClassInfo{" +
        "classId='" + classId + '\'' +
        ", className='" + className + '\'' +
        ", mobilephone='" + mobilephone + '\'' +
        ", loginName='" + loginName + '\'' +
        ", orgId='" + orgId + '\'' +
        ", orgName='" + orgName + '\'' +
        ", sex='" + sex + '\'' +
        ", sexName='" + sexName + '\'' +
        ", status='" + status + '\'' +
        ", statusName='" + statusName + '\'' +
        ", studentCode='" + studentCode + '\'' +
        ", userId='" + userId + '\'' +
        ", userStatus='" + userStatus + '\'' +
        '}';
  }
}
