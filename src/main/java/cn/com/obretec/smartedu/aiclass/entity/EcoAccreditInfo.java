/*
 * Holds a single accreditCode string; EcoAccreditResponse returns it as responseEntity and
 * AiclassUserLoginInfo keeps it after login.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

/**
 * @Description: 授权码信息
 */
public class EcoAccreditInfo extends BaseEntity {

  private String accreditCode;

  public String getAccreditCode() {
    return accreditCode;
  }

  public void setAccreditCode(
      String accreditCode) {
    this.accreditCode = accreditCode;
  }

  /**
   * Prints the code quoted, or accreditCode='null' when unset.
   */
  @Override
  public String toString() {
    return "EcoAccreditInfo{" +
        "accreditCode='" + accreditCode + '\'' +
        '}';
  }
}
