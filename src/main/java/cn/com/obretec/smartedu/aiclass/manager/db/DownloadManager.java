/*
 * Keeps download records in a local SQLite database through a greenDAO session, which the lazily
 * created singleton opens once on aiclass_plus.db. Records are looked up by id, md5 or url. Each
 * lookup returns the first match or null, and database exceptions are printed rather than thrown.
 * saveOrUpdate finds a stored row by md5, or by url when md5 is empty, fills the incoming record's
 * empty fields from that row and updates it; with no match it inserts. updateStatusAndProgress
 * rebuilds a full record from the stored row before writing, so a status change keeps every column
 * mergeDownloadInfo copies, and checkInvalidDownloads retires all rows still marked valid.
 */
package cn.com.obretec.smartedu.aiclass.manager.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.com.obretec.smartedu.aiclass.download.DownloadStatus;
import cn.com.obretec.smartedu.aiclass.download.ValidStatus;
import cn.com.obretec.smartedu.aiclass.util.StringUtils;

import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.log.Logger;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class DownloadManager {
    private static final String TAG = "GreenDaoManager";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile DownloadManager instance;
    /**
     * Stays null if opening the database throws in the constructor. Every later query then fails
     * inside its own try and returns its fallback value: null, -1 or nothing.
     */
    private DaoSession dao;

    private DownloadManager() {
        try {
            if (instance == null) {
                // greenDAO's DevOpenHelper drops and recreates all tables when the schema version
                // changes, so stored downloads are lost then. getWritableDatabase opens or creates
                // the file on the calling thread.
                SQLiteOpenHelper helper = new DaoMaster.DevOpenHelper(VLibBaseApplication.getInstance(), "aiclass_plus.db");
                DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
                dao = daoMaster.newSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fills the empty fields of newDownloadInfo with the values of oldDownloadInfo
    private void mergeDownloadInfo(DownloadInfo newDownloadInfo, DownloadInfo oldDownloadInfo) {
        // Text fields count as empty through StringUtils.isEmpty, and boxed fields only when null.
        // A value already on newDownloadInfo is kept, and oldDownloadInfo is only read, never
        // changed.
        if (StringUtils.isEmpty(newDownloadInfo.getUrl()) && !StringUtils.isEmpty(oldDownloadInfo.getUrl())) {
            newDownloadInfo.setUrl(oldDownloadInfo.getUrl());
        }
        if (StringUtils.isEmpty(newDownloadInfo.getFilePath()) && !StringUtils.isEmpty(oldDownloadInfo.getFilePath())) {
            newDownloadInfo.setFilePath(oldDownloadInfo.getFilePath());
        }
        if (StringUtils.isEmpty(newDownloadInfo.getFileName()) && !StringUtils.isEmpty(oldDownloadInfo.getFileName())) {
            newDownloadInfo.setFileName(oldDownloadInfo.getFileName());
        }
        if (StringUtils.isEmpty(newDownloadInfo.getMd5()) && !StringUtils.isEmpty(oldDownloadInfo.getMd5())) {
            newDownloadInfo.setMd5(oldDownloadInfo.getMd5());
        }
        if (newDownloadInfo.getStatus() == null && oldDownloadInfo.getStatus() != null) {
            newDownloadInfo.setStatus(oldDownloadInfo.getStatus());
        }
        if (newDownloadInfo.getTotalLen() == null && oldDownloadInfo.getTotalLen() != null) {
            newDownloadInfo.setTotalLen(oldDownloadInfo.getTotalLen());
        }
        if (newDownloadInfo.getCurrentLen() == null && oldDownloadInfo.getCurrentLen() != null) {
            newDownloadInfo.setCurrentLen(oldDownloadInfo.getCurrentLen());
        }
        if (newDownloadInfo.getTempProgress() == null && oldDownloadInfo.getTempProgress() != null) {
            newDownloadInfo.setTempProgress(oldDownloadInfo.getTempProgress());
        }
        if (newDownloadInfo.getStartTime() == null && oldDownloadInfo.getStartTime() != null) {
            newDownloadInfo.setStartTime(oldDownloadInfo.getStartTime());
        }
        if (newDownloadInfo.getFinishTime() == null && oldDownloadInfo.getFinishTime() != null) {
            newDownloadInfo.setFinishTime(oldDownloadInfo.getFinishTime());
        }
        if (StringUtils.isEmpty(newDownloadInfo.getUserId()) && !StringUtils.isEmpty(oldDownloadInfo.getUserId())) {
            newDownloadInfo.setUserId(oldDownloadInfo.getUserId());
        }
        if (newDownloadInfo.getPriority() == null && oldDownloadInfo.getPriority() != null) {
            newDownloadInfo.setPriority(oldDownloadInfo.getPriority());
        }
        if (newDownloadInfo.getValidStatus() == null && oldDownloadInfo.getValidStatus() != null) {
            newDownloadInfo.setValidStatus(oldDownloadInfo.getValidStatus());
        }
        if (StringUtils.isEmpty(newDownloadInfo.getTemp1()) && !StringUtils.isEmpty(oldDownloadInfo.getTemp1())) {
            newDownloadInfo.setTemp1(oldDownloadInfo.getTemp1());
        }
        if (StringUtils.isEmpty(newDownloadInfo.getTemp2()) && !StringUtils.isEmpty(oldDownloadInfo.getTemp2())) {
            newDownloadInfo.setTemp2(oldDownloadInfo.getTemp2());
        }
    }

    /**
     * The unsynchronized read skips the lock once the instance exists. The second check inside the
     * lock stops two threads that both saw null from each building one.
     */
    public static DownloadManager getInstance() {
        if (null == instance) {
            synchronized (DownloadManager.class) {
                if (null == instance) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Marks each row whose validStatus is ValidStatus.valid as invalid and, unless its status is
     * finished, sets it to failed; a null status counts as unfinished. Each row is written with
     * its own update, and rows already invalid are left alone.
     */
    public void checkInvalidDownloads() {
        try {
            QueryBuilder<DownloadInfo> builder = getDao().getDownloadInfoDao().queryBuilder();
            builder.where(DownloadInfoDao.Properties.ValidStatus.eq(ValidStatus.valid.getValue()));
            List<DownloadInfo> downloadInfoList = builder.list();
            if (downloadInfoList != null && !downloadInfoList.isEmpty()) {
                Logger.i(TAG, "checkSetDownloadInvalid--->size = " + downloadInfoList.size());
                for (DownloadInfo downloadInfo : downloadInfoList) {
                    downloadInfo.setValidStatus(ValidStatus.invalid.getValue());
                    if (downloadInfo.getStatus() == null || DownloadStatus.finished.getValue() != downloadInfo.getStatus()) {
                        downloadInfo.setStatus(DownloadStatus.failed.getValue());
                    }
                    getDao().getDownloadInfoDao().update(downloadInfo);
                }
            } else {
                Logger.i(TAG, "checkSetDownloadInvalid--->size = 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DaoSession getDao() {
        return dao;
    }

    /**
     * Returns all valid rows, an empty list when none match, or null when the query throws.
     */
    public List<DownloadInfo> queryValidDownloads() {
        try {
            QueryBuilder<DownloadInfo> builder = getDao().getDownloadInfoDao().queryBuilder();
            builder.where(DownloadInfoDao.Properties.ValidStatus.eq(ValidStatus.valid.getValue()));
            return builder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for id -1, which saveOrUpdate returns on failure, and for an id with no row.
     */
    public DownloadInfo queryById(long id) {
        Logger.i(TAG, "queryDownloadInfoWithId--->" + id);
        if (id == -1) {
            return null;
        }
        try {
            QueryBuilder<DownloadInfo> builder = getDao().getDownloadInfoDao().queryBuilder();
            builder.where(DownloadInfoDao.Properties.Id.eq(id));
            List<DownloadInfo> downloadInfoList = builder.list();
            if (downloadInfoList != null && !downloadInfoList.isEmpty()) {
                return downloadInfoList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An empty md5 returns null without querying. When several rows share the md5, the first row
     * the query returns is used.
     */
    public DownloadInfo queryByMd5(String md5) {
        Logger.i(TAG, "queryDownloadInfoWithMd5--->" + md5);
        if (StringUtils.isEmpty(md5)) {
            return null;
        }
        try {
            QueryBuilder<DownloadInfo> builder = getDao().getDownloadInfoDao().queryBuilder();
            builder.where(DownloadInfoDao.Properties.Md5.eq(md5));
            List<DownloadInfo> downloadInfoList = builder.list();
            if (downloadInfoList != null && !downloadInfoList.isEmpty()) {
                return downloadInfoList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches url exactly. An empty url returns null without querying, and of several matching
     * rows the first is used.
     */
    public DownloadInfo queryByUrl(String url) {
        Logger.i(TAG, "queryDownloadInfoWithUrl--->" + url);
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        try {
            QueryBuilder<DownloadInfo> builder = getDao().getDownloadInfoDao().queryBuilder();
            builder.where(DownloadInfoDao.Properties.Url.eq(url));
            List<DownloadInfo> downloadInfoList = builder.list();
            if (downloadInfoList != null && !downloadInfoList.isEmpty()) {
                return downloadInfoList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the existing row id on update, the new id from insert, or -1 for null input or any
     * exception. md5 takes precedence as the key: a record with an md5 is never matched by url,
     * even when no md5 row exists, and a record with neither is always inserted. Example: stored
     * row id 7 with md5 m and tempProgress 40; saving {md5 m, status s} updates row 7 with status
     * s and tempProgress 40.
     */
    public long saveOrUpdate(DownloadInfo downloadInfo) {
        Logger.i(TAG, "saveOrUpdateDownloadInfo--->" + downloadInfo);
        if (downloadInfo == null) {
            return -1;
        }
        DownloadInfo dbInfo = null;
        try {
            if (!TextUtils.isEmpty(downloadInfo.getMd5())) {
                dbInfo = queryByMd5(downloadInfo.getMd5());
            } else if (!TextUtils.isEmpty(downloadInfo.getUrl())) {
                dbInfo = queryByUrl(downloadInfo.getUrl());
            }
            if (dbInfo != null) {
                mergeDownloadInfo(downloadInfo, dbInfo);
                downloadInfo.setId(dbInfo.getId());
                // The stored start time overwrites whatever the caller set, even null, so the
                // first start time survives re-saves.
                downloadInfo.setStartTime(dbInfo.getStartTime());
                getDao().getDownloadInfoDao().update(downloadInfo);
                return dbInfo.getId();
            } else {
                return getDao().getDownloadInfoDao().insert(downloadInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Passes -1 for length and progress, which updateStatusAndProgress ignores because it writes
     * only values above zero.
     */
    public void updateStatus(long downloadId, int status) {
        updateStatusAndProgress(downloadId, status, -1, -1);
    }

    /**
     * synchronized so that concurrent progress calls cannot interleave the read of the stored row
     * with the write of the rebuilt one; saveOrUpdate does not take this lock. Does nothing for id
     * -1 or for a missing row.
     */
    public synchronized void updateStatusAndProgress(long downloadId, int status, long currentLen, float progress) {
        if (downloadId == -1) {
            return;
        }
        try {
            DownloadInfo oldDownloadInfo = queryById(downloadId);
            if (oldDownloadInfo != null) {
                // Starts from a blank record and copies the stored fields into it. It then
                // overrides status and, when positive, length and progress, and update writes all
                // columns of the rebuilt record.
                DownloadInfo newDownloadInfo = new DownloadInfo();
                mergeDownloadInfo(newDownloadInfo, oldDownloadInfo);
                newDownloadInfo.setId(downloadId);
                newDownloadInfo.setStatus(status);
                if (currentLen > 0) {
                    newDownloadInfo.setCurrentLen(currentLen);
                }
                if (progress > 0) {
                    newDownloadInfo.setTempProgress(progress);
                }
                // The finish time is stamped from the wall clock only for the finished status;
                // other statuses keep the stored value.
                if (DownloadStatus.finished.getValue() == status) {
                    newDownloadInfo.setFinishTime(System.currentTimeMillis());
                }
                getDao().getDownloadInfoDao().update(newDownloadInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "updateDownloadStatus--->exception....", e);
        }
    }
}
