/*
 * Process-wide registry that starts and cancels downloads. startDownload checks the URL and save
 * directory, settles a file name, rejects names that resolve outside saveDir, and creates the
 * directory. It then lists a DownloadInfo and starts either a resumable BreakDownloadTask or a
 * plain DownloadTask, and the task removes the info through removeTask when it ends. cancelTask
 * finds the listed info by URL and cancels the task attached to it. Starting, cancelling and
 * removing all synchronize on the instance.
 */
package cn.com.obretec.smartedu.aiclass.download;

import cn.com.obretec.smartedu.aiclass.app2.AiclassManager;

import cn.com.obretec.smartedu.aiclass.util.StringUtils;

import com.v.service.lib.base.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks active downloads, at most one per URL, because DownloadInfo equality uses the URL alone.
 * The copy-on-write list keeps reads safe while it changes.
 */
public class DownloadManager {
    private static volatile DownloadManager instance;

    private List<DownloadInfo> tasks = new CopyOnWriteArrayList<>();

    /**
     * Called only for resumable downloads whose recordTag is "1", just before the task is built.
     */
    private DownloadStartListener startListener;

    public void setStartListener(DownloadStartListener startListener) {
        this.startListener = startListener;
    }

    private DownloadManager() {
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved first. The separator is
     * appended to the base so that /data/app does not accept /data/apps/x. A path that cannot be
     * resolved counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private String checkFileName(String url, String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            if (url.indexOf("/") != -1) {
                String[] urls = url.split("/");
                if (urls != null && urls.length > 0) {
                    fileName = urls[urls.length - 1];
                } else {
                    fileName = UUID.randomUUID() + "";
                }
            } else {
                fileName = UUID.randomUUID() + "";
            }

            Logger.i("DownloadService", "checkFileName--->generate name = " + fileName, true);
        } else {
            if (fileName.lastIndexOf(".") == -1) {
                if (url.lastIndexOf(".") > url.lastIndexOf("/")) {
                    String urlSuffix = url.substring(url.lastIndexOf("."));
                    fileName = (fileName + urlSuffix);

                    Logger.i("DownloadService", "checkFileName--->generate1 name = " + fileName, true);
                }
            }
        }

        return fileName;
    }

    /**
     * Double-checked locking on the volatile field creates the single instance exactly once.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }

        return instance;
    }

    public synchronized CancelableTask downloadWithBreakpoint(String url, String saveDir, String fileName, String md5,
                                                              String recordTag, DownloadListener listener) {
        return startDownload(url, saveDir, fileName, md5, true, recordTag, listener);
    }

    /**
     * The probe info holds only the URL, because that is all equals compares.
     */
    public synchronized void cancelTask(String url) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setUrl(url);
        int index = tasks.indexOf(downloadInfo);

        if (index != -1) {
            // A DownloadInfo is listed before its task is attached. Holding the lock keeps a cancel
            // out of that gap.
            try {
                DownloadInfo target = tasks.get(index);
                if (downloadInfo.equals(target)) {
                    target.getDownloadTask().cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Returns null without starting anything in three cases. An empty URL or saveDir and a name
     * that leaves saveDir are each reported to the listener as 404; a URL that is already listed
     * is not reported.
     */
    public CancelableTask startDownload(String url, String saveDir, String fileName, String md5,
                                           boolean breakpoint, String recordTag, DownloadListener listener) {
        synchronized (this) {
            Logger.i("DownloadService", "download--->url = " + url + ", saveDir = " + saveDir
                    + ", fileName = " + fileName + ", md5 = " + md5 + ", recordTag = " + recordTag + ", break = " + breakpoint
                    , true);

            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(saveDir)) {
                if (listener != null) {
                    listener.onError(404, new NullPointerException("url or saveDir is empty."));
                }
                return null;
            }

            // The name is settled before the path check, so generated names are checked as well.
            fileName = checkFileName(url, fileName);

            File file = new File(saveDir, fileName);

            if (!isInsideDir(new File(saveDir), file)) {
                Logger.i("DownloadService", "download--->fileName = " + fileName + " is outside saveDir", true);
                if (listener != null) {
                    listener.onError(404, new IllegalArgumentException("fileName is outside saveDir."));
                }
                return null;
            }

            if (file.exists()) {
                AiclassManager.getInstance().checkOfficeModifyExist(file.getPath());
            }

            File dir = new File(saveDir);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }

            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setUrl(url);

            synchronized (this) {
                // Check and add happen under the lock, so two calls for the same URL cannot both
                // be listed.
                if (tasks.contains(downloadInfo)) {
                    Logger.i("DownloadService", "download--->url = " + url + ", task exist...return", true);
                    return null;
                }

                downloadInfo.setSaveDir(saveDir);
                downloadInfo.setFileName(fileName);
                downloadInfo.setMd5(md5);
                downloadInfo.setRecordTag(recordTag);

                tasks.add(downloadInfo);
            }

            CancelableTask downloadTask = null;
            if (breakpoint) {
                if ("1".equals(recordTag) && startListener != null) {
                    startListener.start();
                }
                downloadTask = new BreakDownloadTask(downloadInfo, listener);
            } else {
                downloadTask = new DownloadTask(downloadInfo, listener);
            }

            // The task is attached before execute, so cancelTask can find it once the lock is
            // released.
            downloadInfo.setDownloadTask(downloadTask);
            downloadTask.execute();

            return downloadTask;
        }
    }

    /**
     * Passes no md5 and recordTag "0", so the start listener is never called for these downloads.
     */
    public synchronized CancelableTask downloadWithoutBreakpoint(String url, String saveDir, String fileName, DownloadListener listener) {
        return startDownload(url, saveDir, fileName, null, false, "0", listener);
    }

    /**
     * Removal matches by URL, so the listed info for the same URL is removed.
     */
    public synchronized void removeTask(DownloadInfo downloadInfo) {
        try {
            tasks.remove(downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
