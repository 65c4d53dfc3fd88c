/*
 * Entity holding a string-to-string config map, stored and returned as the same reference that was
 * set, with no copy, and printed inline by toString.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

import java.util.Map;

public class AiclassConfigInfo extends BaseEntity {

    private Map<String, String> configMap;

    public Map<String, String> getConfigMap() {
        return configMap;
    }

    public void setConfigMap(Map<String, String> configMap) {
        this.configMap = configMap;
    }

    @Override
    public String toString() {
        return "AiclassConfigInfo{" +
                "configMap=" + configMap +
                '}';
    }
}
