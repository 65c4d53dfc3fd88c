/*
 * Gathers what a client holds after login: the entered credentials, the selected user id, app
 * settings, token, user, authorisation-code and student records, user auth info, a string config
 * map, and the ids for classroom and live teaching. Each part is filled separately through its own
 * setter, so any subset may be null at a given moment, and nothing here checks that the parts
 * belong to the same user.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

import java.util.Map;

public class AiclassUserLoginInfo extends BaseEntity {

  private String userName;
  private String password;
  /** 选择老师登录时返回的登录用户的userId */
  private String selectUserId;
  /** 云网关appId信息  */
  private AiclassAppidInfo aiclassAppidInfo;
  private EcoUserToken ecoUserToken;
  private EcoUserInfo ecoUserInfo;
  /**
   * Its one value is reached as getEcoAccreditInfo().getAccreditCode(), which throws
   * NullPointerException if this field was never set.
   */
  private EcoAccreditInfo ecoAccreditInfo;
  /**
   * Null until set, so callers chaining getEcoStudentInfo().getClassId() need a null check first.
   */
  private EcoStudentInfo ecoStudentInfo;
  private UserAuthInfo userAuthInfo;
  /**
   * The setter stores and the getter returns the same map object, so entries added through any
   * holder of the reference are seen by all the others.
   */
  private Map<String, String> configInfo;
  //课堂教学classId
  private String teachClassId;
  //直播教学wsUrl
  private String roomWsUrl;

  public AiclassAppidInfo getAiclassAppidInfo() {
    return aiclassAppidInfo;
  }

  public Map<String, String> getConfigInfo() {
    return configInfo;
  }

  public EcoAccreditInfo getEcoAccreditInfo() {
    return ecoAccreditInfo;
  }

  public EcoStudentInfo getEcoStudentInfo() {
    return ecoStudentInfo;
  }

  public EcoUserInfo getEcoUserInfo() {
    return ecoUserInfo;
  }

  public EcoUserToken getEcoUserToken() {
    return ecoUserToken;
  }

  public String getPassword() {
    return password;
  }

  public String getRoomWsUrl() {
    return roomWsUrl;
  }

  public String getSelectUserId() {
    return selectUserId;
  }

  public String getTeachClassId() {
    return teachClassId;
  }

  public UserAuthInfo getUserAuthInfo() {
    return userAuthInfo;
  }

  public String getUserName() {
    return userName;
  }

  public void setAiclassAppidInfo(
      AiclassAppidInfo aiclassAppidInfo) {
    this.aiclassAppidInfo = aiclassAppidInfo;
  }

  public void setConfigInfo(
      Map<String, String> configInfo) {
    this.configInfo = configInfo;
  }

  public void setEcoAccreditInfo(
      EcoAccreditInfo ecoAccreditInfo) {
    this.ecoAccreditInfo = ecoAccreditInfo;
  }

  public void setEcoStudentInfo(
      EcoStudentInfo ecoStudentInfo) {
    this.ecoStudentInfo = ecoStudentInfo;
  }

  public void setEcoUserInfo(
      EcoUserInfo ecoUserInfo) {
    this.ecoUserInfo = ecoUserInfo;
  }

  public void setEcoUserToken(
      EcoUserToken ecoUserToken) {
    this.ecoUserToken = ecoUserToken;
  }

  public void setPassword(
      String password) {
    this.password = password;
  }

  public void setRoomWsUrl(
      String roomWsUrl) {
    this.roomWsUrl = roomWsUrl;
  }

  public void setSelectUserId(
      String selectUserId) {
    this.selectUserId = selectUserId;
  }

  public void setTeachClassId(
      String teachClassId) {
    this.teachClassId = teachClassId;
  }

  public void setUserAuthInfo(
      UserAuthInfo userAuthInfo) {
    this.userAuthInfo = userAuthInfo;
  }

  public void setUserName(
      String userName) {
    this.userName = userName;
  }

  /**
   * Delegates to each nested object's own toString and prints the map in its standard form such as
   * {k=v}; unset parts print as null.
   */
  @Override
  public String toString() {
    return "AiclassUserLoginInfo{" +
        "userName='" + userName + '\'' +
        ", password='" + password + '\'' +
        ", selectUserId='" + selectUserId + '\'' +
        ", aiclassAppidInfo=" + aiclassAppidInfo +
        ", ecoUserToken=" + ecoUserToken +
        ", ecoUserInfo=" + ecoUserInfo +
        ", ecoAccreditInfo=" + ecoAccreditInfo +
        ", ecoStudentInfo=" + ecoStudentInfo +
        ", userAuthInfo=" + userAuthInfo +
        ", configInfo=" + configInfo +
        ", teachClassId='" + teachClassId + '\'' +
        ", roomWsUrl='" + roomWsUrl + '\'' +
        '}';
  }
}
