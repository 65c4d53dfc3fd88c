/*
 * Holds an app flavor, a version name and an integer version code on BaseEntity; toString prints
 * version, code, then flavor.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class JSAppVersionInfo extends BaseEntity {

    private String appFlavor;

    private String appVersion;

    /**
     * Primitive int, so it reads 0 until set, while the two String fields start as null.
     */
    private int appVersionCode;

    public String getAppFlavor() {
        return appFlavor;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppFlavor(String appFlavor){
        this.appFlavor = appFlavor;
    }

    public void setAppVersion(String appVersion){
        this.appVersion = appVersion;
    }

    public void setAppVersionCode(int appVersionCode){
        this.appVersionCode = appVersionCode;
    }

    @Override
    public String toString() {
        return "JSAppVersionInfo{" +
                "appVersion='" + appVersion + '\'' +
                ", appVersionCode=" + appVersionCode +
                ", appFlavor='" + appFlavor + '\'' +
                '}';
    }
}
