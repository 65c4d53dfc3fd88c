package cn.com.obretec.smartedu.aiclass.entity;

/**
 * The app's build flavours; the value names the flavour (the prefs file takes it in upper case).
 */
public enum FlavorEnum {
    AICLASS("aiclass"),
    BOYAJIAOYU("boyajiaoyu");

    private final String value;

    FlavorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
