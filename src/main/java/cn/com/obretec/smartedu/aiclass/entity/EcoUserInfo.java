/*
 * Holds a user's account profile: login name and mobile, real name, id card number, organisation,
 * branch code, lock flag, status, sex, image path, and a single role id and name beside a list of
 * role ids. It reaches callers inside EcoUserInfoResponse, as the login user in
 * AiclassCustomLoginResponse, and in AiclassUserLoginInfo after login.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

import java.util.List;

public class EcoUserInfo extends BaseEntity {

  private String branchCode;
  private String idCardNo;
  /**
   * isLocked is a string, not a boolean, so callers compare its text themselves and must treat
   * null as a separate case.
   */
  private String isLocked;
  private String loginMobile;
  private String loginName;
  private String orgId;
  private String orgName;
  private String realName;
  /**
   * roleId and roleName hold one role while roleIdList holds many; their setters change them
   * independently, so nothing guarantees that roleId appears in the list.
   */
  private String roleId;
  private String roleName;
  private String sex;
  private String status;
  private String userId;
  private String imagePath;
  /**
   * Stored by reference: getRoleIdList returns the same list the setter received, or null if it
   * was never set.
   */
  private List<String> roleIdList;

  public String getBranchCode() {
    return branchCode;
  }

  public String getIdCardNo() {
    return idCardNo;
  }

  public String getImagePath() {
    return imagePath;
  }

  public String getIsLocked() {
    return isLocked;
  }

  public String getLoginMobile() {
    return loginMobile;
  }

  public String getLoginName() {
    return loginName;
  }

  public String getOrgId() {
    return orgId;
  }

  public String getOrgName() {
    return orgName;
  }

  public String getRealName() {
    return realName;
  }

  public String getRoleId() {
    return roleId;
  }

  public List<String> getRoleIdList() {
    return roleIdList;
  }

  public String getRoleName() {
    return roleName;
  }

  public String getSex() {
    return sex;
  }

  public String getStatus() {
    return status;
  }

  public String getUserId() {
    return userId;
  }

  public void setBranchCode(
      String branchCode) {
    this.branchCode = branchCode;
  }

  public void setIdCardNo(
      String idCardNo) {
    this.idCardNo = idCardNo;
  }

  public void setImagePath(
      String imagePath) {
    this.imagePath = imagePath;
  }

  public void setIsLocked(
      String isLocked) {
    this.isLocked = isLocked;
  }

  public void setLoginMobile(
      String loginMobile) {
    this.loginMobile = loginMobile;
  }

  public void setLoginName(
      String loginName) {
    this.loginName = loginName;
  }

  public void setOrgId(
      String orgId) {
    this.orgId = orgId;
  }

  public void setOrgName(
      String orgName) {
    this.orgName = orgName;
  }

  public void setRealName(
      String realName) {
    this.realName = realName;
  }

  public void setRoleId(
      String roleId) {
    this.roleId = roleId;
  }

  public void setRoleIdList(
      List<String> roleIdList) {
    this.roleIdList = roleIdList;
  }

  public void setRoleName(
      String roleName) {
    this.roleName = roleName;
  }

  public void setSex(
      String sex) {
    this.sex = sex;
  }

  public void setStatus(
      String status) {
    this.status = status;
  }

  public void setUserId(
      String userId) {
    this.userId = userId;
  }

  /**
   * Prints all fields, with roleIdList in List form such as [r1, r2] and unset values as null.
   */
  @Override
  public String toString() {
    return "EcoUserInfo{" +
        "branchCode='" + branchCode + '\'' +
        ", idCardNo='" + idCardNo + '\'' +
        ", isLocked='" + isLocked + '\'' +
        ", loginMobile='" + loginMobile + '\'' +
        ", loginName='" + loginName + '\'' +
        ", orgId='" + orgId + '\'' +
        ", orgName='" + orgName + '\'' +
        ", realName='" + realName + '\'' +
        ", roleId='" + roleId + '\'' +
        ", roleName='" + roleName + '\'' +
        ", sex='" + sex + '\'' +
        ", status='" + status + '\'' +
        ", userId='" + userId + '\'' +
        ", imagePath='" + imagePath + '\'' +
        ", roleIdList=" + roleIdList +
        '}';
  }
}
