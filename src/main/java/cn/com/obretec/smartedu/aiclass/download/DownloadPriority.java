/*
 * Download priority levels with integer codes, stored in a database row as the code.
 */
package cn.com.obretec.smartedu.aiclass.download;

public enum  DownloadPriority {
    low(0),
    middle(1),
    high(2);

    private int value;

    DownloadPriority(int value) {
        this.value = value;
    }

    /**
     * Maps a stored code back to a level; an unknown code such as 5 gives middle.
     */
    public static DownloadPriority getInstance(int value) {
        for (DownloadPriority downloadPriority : values()) {
            if (downloadPriority.getValue() == value) {
                return downloadPriority;
            }
        }
        return middle;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
