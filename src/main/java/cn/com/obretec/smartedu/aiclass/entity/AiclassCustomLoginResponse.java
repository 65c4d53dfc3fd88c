/*
 * Bundles the fields of a login reply: an access token with its lifetime and refresh token, an
 * error code and message, the logged-in user's EcoUserInfo, and a list of OrgUserInfo entries that
 * each pair a user id with an organisation. Unlike the AiclassBaseResponse subclasses, it carries
 * its own error fields instead of a serverResult.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

import java.util.List;

/**
 * @Description: 信息门户登录成功返回信息
 */
public class AiclassCustomLoginResponse extends BaseEntity {
  
  private String access_token;
  /**
   * Boxed Long, so an unset lifetime stays null rather than 0, and unboxing it without a null
   * check throws NullPointerException.
   */
  private Long expires_in;
  private String refresh_token;
  
  /**
   * A primitive int defaults to 0 when the reply never sets it, so a 0 here cannot be told apart
   * from a missing code.
   */
  protected int errorCode;
  protected String errorMesage;
  
  
  private EcoUserInfo userLoginInfo;
  /**
   * Stored by reference: the setter keeps the caller's list, so later changes to that list show
   * through getUserList.
   */
  private List<OrgUserInfo> userList;

  public String getAccess_token() {
    return access_token;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMesage() {
    return errorMesage;
  }

  public Long getExpires_in() {
    return expires_in;
  }

  public String getRefresh_token() {
    return refresh_token;
  }

  public List<OrgUserInfo> getUserList() {
    return userList;
  }

  public EcoUserInfo getUserLoginInfo() {
    return userLoginInfo;
  }

  public void setAccess_token(
      String access_token) {
    this.access_token = access_token;
  }

  public void setErrorCode(
      int errorCode) {
    this.errorCode = errorCode;
  }

  public void setErrorMesage(
      String errorMesage) {
    this.errorMesage = errorMesage;
  }

  public void setExpires_in(
      Long expires_in) {
    this.expires_in = expires_in;
  }

  public void setRefresh_token(
      String refresh_token) {
    this.refresh_token = refresh_token;
  }

  public void setUserList(
      List<OrgUserInfo> userList) {
    this.userList = userList;
  }

  public void setUserLoginInfo(
      EcoUserInfo userLoginInfo) {
    this.userLoginInfo = userLoginInfo;
  }

  @Override
  public String toString() {
    return "AiclassCustomLoginResponse{" +
        "access_token='" + access_token + '\'' +
        ", expires_in=" + expires_in +
        ", refresh_token='" + refresh_token + '\'' +
        ", errorCode=" + errorCode +
        ", errorMesage='" + errorMesage + '\'' +
        ", userLoginInfo=" + userLoginInfo +
        ", userList=" + userList +
        '}';
  }

  /**
   * Non-static inner class, so each instance holds a reference to an enclosing
   * AiclassCustomLoginResponse and can only be built through one, as outer.new OrgUserInfo().
   */
  public class OrgUserInfo extends BaseEntity{

    private String userId;
    private String orgId;
    private String orgName;

    public String getOrgId() {
      return orgId;
    }

    public String getOrgName() {
      return orgName;
    }

    public String getUserId() {
      return userId;
    }

    public void setOrgId(
        String orgId) {
      this.orgId = orgId;
    }

    public void setOrgName(
        String orgName) {
      this.orgName = orgName;
    }

    public void setUserId(
        String userId) {
      this.userId = userId;
    }

    @Override
    public String toString() {
      return "OrgUserInfo{" +
          "userId='" + userId + '\'' +
          ", orgId='" + orgId + '\'' +
          ", orgName='" + orgName + '\'' +
          '}';
    }
  }

}
