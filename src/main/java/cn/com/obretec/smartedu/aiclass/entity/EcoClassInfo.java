/*
 * Holds two class identifiers, classId and teachClassId, both plain strings; EcoClassInfoResponse
 * carries one as its responseEntity.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class EcoClassInfo extends BaseEntity {

  private String classId;
  /**
   * Shares its name with AiclassUserLoginInfo's teachClassId, but nothing here copies between
   * them, so a caller must move the value across.
   */
  private String teachClassId;

  public String getClassId() {
    return classId;
  }

  public String getTeachClassId() {
    return teachClassId;
  }

  public void setClassId(
      String classId) {
    this.classId = classId;
  }

  public void setTeachClassId(
      String teachClassId) {
    this.teachClassId = teachClassId;
  }

  @Override
  public String toString() {
    return "EcoClassInfo{" +
        "classId='" + classId + '\'' +
        ", teachClassId='" + teachClassId + '\'' +
        '}';
  }
}
