/*
 * Download states, each carrying a fixed int code from 0 (starting) to 4 (cancel) that getValue
 * returns.
 */
package cn.com.obretec.smartedu.aiclass.download;

public enum DownloadStatus {
    starting(0),
    downloading(1),
    finished(2),
    failed(3),
    cancel(4);

    private final int value;

    DownloadStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
