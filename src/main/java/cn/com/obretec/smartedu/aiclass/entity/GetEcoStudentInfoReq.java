/*
 * Request entity carrying a single string id, set and read through plain accessors and shown
 * quoted by toString.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class GetEcoStudentInfoReq extends BaseEntity {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "GetEcoStudentInfoReq{" +
                "id='" + id + '\'' +
                '}';
    }
}
