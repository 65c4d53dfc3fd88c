/*
 * Holds the settings record for one app id as plain strings with no checks: its identity and key,
 * three show switches, the padUrl and padTeachUrl addresses, a lock duration, student options and
 * a local server address. AiclassAppidInfoResponse carries one of these in responseEntity, and
 * AiclassUserLoginInfo keeps one in its aiclassAppidInfo field, so data moves in and out only
 * through the getters and setters.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class AiclassAppidInfo extends BaseEntity {

  private String appId;
  private String appKey;
  /**
   * The three show flags are stored as text exactly as received, and nothing here turns them into
   * booleans, so any comparison against a value happens in the caller.
   */
  private String showAiClass;
  private String showAppCenter;
  private String showAiTest;
  private String padUrl;
  /**
   * Kept as a string even though it reads as a duration, so a caller must parse it and handle null
   * or non-numeric text itself.
   */
  private String lockDuration;
  private String studentPassword;
  private String studentPortrait;
  private String localServer;
  private String padTeachUrl;

  public String getAppId() {
    return appId;
  }

  public String getAppKey() {
    return appKey;
  }

  public String getLocalServer() {
    return localServer;
  }

  public String getLockDuration() {
    return lockDuration;
  }

  public String getPadTeachUrl() {
    return padTeachUrl;
  }

  public String getPadUrl() {
    return padUrl;
  }

  public String getShowAiClass() {
    return showAiClass;
  }

  public String getShowAiTest() {
    return showAiTest;
  }

  public String getShowAppCenter() {
    return showAppCenter;
  }

  public String getStudentPassword() {
    return studentPassword;
  }

  public String getStudentPortrait() {
    return studentPortrait;
  }

  public void setAppId(
      String appId) {
    this.appId = appId;
  }

  public void setAppKey(
      String appKey) {
    this.appKey = appKey;
  }

  public void setLocalServer(
      String localServer) {
    this.localServer = localServer;
  }

  public void setLockDuration(
      String lockDuration) {
    this.lockDuration = lockDuration;
  }

  public void setPadTeachUrl(
      String padTeachUrl) {
    this.padTeachUrl = padTeachUrl;
  }

  public void setPadUrl(
      String padUrl) {
    this.padUrl = padUrl;
  }

  public void setShowAiClass(
      String showAiClass) {
    this.showAiClass = showAiClass;
  }

  public void setShowAiTest(
      String showAiTest) {
    this.showAiTest = showAiTest;
  }

  public void setShowAppCenter(
      String showAppCenter) {
    this.showAppCenter = showAppCenter;
  }

  public void setStudentPassword(
      String studentPassword) {
    this.studentPassword = studentPassword;
  }

  public void setStudentPortrait(
      String studentPortrait) {
    this.studentPortrait = studentPortrait;
  }

  /**
   * Prints every field in declaration order and quotes the strings; an unset field appears as the
   * text null, for example appId='null'.
   */
  @Override
  public String toString() {
    return "AiclassAppidInfo{" +
        "appId='" + appId + '\'' +
        ", appKey='" + appKey + '\'' +
        ", showAiClass='" + showAiClass + '\'' +
        ", showAppCenter='" + showAppCenter + '\'' +
        ", showAiTest='" + showAiTest + '\'' +
        ", padUrl='" + padUrl + '\'' +
        ", lockDuration='" + lockDuration + '\'' +
        ", studentPassword='" + studentPassword + '\'' +
        ", studentPortrait='" + studentPortrait + '\'' +
        ", localServer='" + localServer + '\'' +
        ", padTeachUrl='" + padTeachUrl + '\'' +
        '}';
  }
}
