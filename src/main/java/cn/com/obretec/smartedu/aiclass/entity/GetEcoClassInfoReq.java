/*
 * Request parameters that name a class by classId and classType; both are free strings and nothing
 * here checks them.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class GetEcoClassInfoReq extends BaseEntity {

    private String classId;
    /**
     * Any accepted values are decided by the receiving service, not by this class.
     */
    private String classType;

    public String getClassId() {
        return classId;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassId(
            String classId) {
        this.classId = classId;
    }

    public void setClassType(
            String classType) {
        this.classType = classType;
    }

    @Override
    public String toString() {
        return "GetEcoClassInfoReq{" +
                "classId='" + classId + '\'' +
                ", classType='" + classType + '\'' +
                '}';
    }
}
