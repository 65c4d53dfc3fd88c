// Stand-in for AndroidFilePicker's FileItemBeanImpl (not served).
package me.rosuh.filepicker.bean;

/**
 * Lacks the library bean's file name and type.
 */
public class FileItemBeanImpl {
    private final String filePath;
    private final boolean isDir;
    private boolean isChecked;

    public FileItemBeanImpl(String filePath, boolean isDir) {
        this.filePath = filePath;
        this.isDir = isDir;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isDir() {
        return isDir;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
