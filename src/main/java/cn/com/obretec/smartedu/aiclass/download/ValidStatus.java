/*
 * Validity flag with int codes that getValue returns: valid is 1 and invalid is 0.
 */
package cn.com.obretec.smartedu.aiclass.download;

public enum ValidStatus {
    valid(1),
    invalid(0);

    private final int value;

    ValidStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
