/*
 * Wrapper that nests one UpdateUserHeadInfo under the field entity, so the payload sits one level
 * below this object; toString delegates to the inner object's toString.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class UpdateUserHeadReq extends BaseEntity {

    private UpdateUserHeadInfo entity;

    public UpdateUserHeadInfo getEntity() {
        return entity;
    }

    public void setEntity(UpdateUserHeadInfo entity){
        this.entity = entity;
    }

    @Override
    public String toString() {
        return "UpdateUserHeadReq{" +
                "entity=" + entity +
                '}';
    }
}
