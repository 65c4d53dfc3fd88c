/*
 * Enum of error codes 40000 through 40009, each paired with a Chinese message and exposed through
 * getters.
 */
package cn.com.obretec.smartedu.aiclass.util;

public enum AiclassErrorCode {
    UNKNOW_ERROR(40000, "未知错误"),
    ECO_TOEKN_ERROR(40001, "获取用户token失败"),
    ECO_USER_INFO_ERROR(40002, "获取用户信息失败"),
    ECO_ACCREDIT_CODE_ERROR(40003, "获取信任码失败"),
    ECO_USER_CLASS_ERROR(40004, "获取用户班级信息失败"),
    AICLASS_APPID_ERROR(40005, "获取应用配置失败"),
    AICLASS_PAD_INDEX_ERROR(40006, "获取应用跳转地址失败"),
    AICLASS_CONFIG_ERROR(40007, "获取应用网关配置失败"),
    ECO_MULTI_USER_ERROR(40008, "账号相同"),
    ECO_AUTH_USER_INFO_ERROR(40009, "域控授权失败")
    ;

    private int code;
    private String msg;

    AiclassErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Setters change the enum constant itself, which is shared by the whole process, so a new code
     * or message is seen by every later reader.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
