/*
 * Converts DownloadInfo objects to and from rows of DOWNLOAD_INFO for greenDAO, and creates or
 * drops that table. On write, the two bindValues variants place each non-null field at statement
 * position ordinal plus one, and the new row id comes back through updateKeyAfterInsert. On read,
 * readEntity builds a new object from cursor columns starting at an offset, and the in-place
 * readEntity copies that object's fields into an existing one. getKey and hasKey use the id field,
 * and readKey reads column 0 of the row; all three refer to the key column _id.
 */
package cn.com.obretec.smartedu.aiclass.manager.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps DownloadInfo to DOWNLOAD_INFO with a Long key. The column order must be identical in
 * Properties, both binders, both readEntity and createTable, and the constructor of DownloadInfo must follow the
 * same order.
 */
public class DownloadInfoDao extends AbstractDao<DownloadInfo, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "DOWNLOAD_INFO";

    public DownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        // config is the session's own clone, which carries the identity scope chosen for that
        // session.
        super(config, daoSession);
    }

    /**
     * The first argument is the column ordinal, 0 to 15, which readEntity reads at offset plus that
     * ordinal. Statement positions are the ordinal plus one. Only the "_id" entry is marked true.
     */
    public static class Properties {
        /**
         * Query builders take these objects for WHERE and ORDER BY clauses, so each column-name
         * string must equal the one created in createTable.
         */
        public final static Property
                Id = new Property(0, Long.class, "id", true, "_id"),
                Url = new Property(1, String.class, "url", false, "URL"),
                FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH"),
                FileName = new Property(3, String.class, "fileName", false, "FILE_NAME"),
                Md5 = new Property(4, String.class, "md5", false, "MD5"),
                Status = new Property(5, Integer.class, "status", false, "STATUS"),
                TotalLen = new Property(6, Long.class, "totalLen", false, "TOTAL_LEN"),
                CurrentLen = new Property(7, Long.class, "currentLen", false, "CURRENT_LEN"),
                TempProgress = new Property(8, Float.class, "tempProgress", false, "TEMP_PROGRESS"),
                StartTime = new Property(9, Long.class, "startTime", false, "START_TIME"),
                FinishTime = new Property(10, Long.class, "finishTime", false, "FINISH_TIME"),
                UserId = new Property(11, String.class, "userId", false, "USER_ID"),
                Priority = new Property(12, Integer.class, "priority", false, "PRIORITY"),
                ValidStatus = new Property(13, Integer.class, "validStatus", false, "VALID_STATUS"),
                Temp1 = new Property(14, String.class, "temp1", false, "TEMP1"),
                Temp2 = new Property(15, String.class, "temp2", false, "TEMP2");
    }

    /**
     * Takes greenDAO's DatabaseStatement interface, while the overload below takes Android's
     * SQLiteStatement directly.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadInfo entity) {
        // This mirrors the SQLiteStatement bindValues with the same null checks and the same 1-based positions on another
        // statement type. When a column is added, moved or removed, change both.
        stmt.clearBindings();

        // A null id leaves position 1 unbound, so on insert SQLite assigns the next AUTOINCREMENT
        // value.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(5, md5);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status.intValue());
        }

        Long totalLen = entity.getTotalLen();
        if (totalLen != null) {
            stmt.bindLong(7, totalLen.longValue());
        }

        Long currentLen = entity.getCurrentLen();
        if (currentLen != null) {
            stmt.bindLong(8, currentLen.longValue());
        }

        Float tempProgress = entity.getTempProgress();
        if (tempProgress != null) {
            stmt.bindDouble(9, tempProgress.floatValue());
        }

        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(10, startTime.longValue());
        }

        Long finishTime = entity.getFinishTime();
        if (finishTime != null) {
            stmt.bindLong(11, finishTime.longValue());
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(12, userId);
        }

        Integer priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(13, priority.intValue());
        }

        Integer validStatus = entity.getValidStatus();
        if (validStatus != null) {
            stmt.bindLong(14, validStatus.intValue());
        }

        String temp1 = entity.getTemp1();
        if (temp1 != null) {
            stmt.bindString(15, temp1);
        }

        String temp2 = entity.getTemp2();
        if (temp2 != null) {
            stmt.bindString(16, temp2);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadInfo entity) {
        // Clearing first matters when a prepared statement is reused: without it, a field that is
        // null on this entity would keep the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(5, md5);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            // Integers are bound as long values and read back with getInt in readEntity.
            stmt.bindLong(6, status.intValue());
        }

        // Lengths are bound as 64-bit values, so a totalLen above the int range, e.g. 3000000000,
        // is stored intact.
        Long totalLen = entity.getTotalLen();
        if (totalLen != null) {
            stmt.bindLong(7, totalLen.longValue());
        }

        Long currentLen = entity.getCurrentLen();
        if (currentLen != null) {
            stmt.bindLong(8, currentLen.longValue());
        }

        Float tempProgress = entity.getTempProgress();
        if (tempProgress != null) {
            // The float is widened to double for the REAL column, and getFloat in readEntity narrows it
            // back to the same float.
            stmt.bindDouble(9, tempProgress.floatValue());
        }

        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(10, startTime.longValue());
        }

        Long finishTime = entity.getFinishTime();
        if (finishTime != null) {
            stmt.bindLong(11, finishTime.longValue());
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(12, userId);
        }

        Integer priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(13, priority.intValue());
        }

        Integer validStatus = entity.getValidStatus();
        if (validStatus != null) {
            stmt.bindLong(14, validStatus.intValue());
        }

        String temp1 = entity.getTemp1();
        if (temp1 != null) {
            stmt.bindString(15, temp1);
        }

        String temp2 = entity.getTemp2();
        if (temp2 != null) {
            stmt.bindString(16, temp2);
        }
    }

    /**
     * Receives the row id SQLite produced for the insert and writes it into the entity, so the
     * same object can later be updated or deleted by key; for example, a rowId of 5 becomes
     * getId() == 5.
     */
    @Override
    protected final Long updateKeyAfterInsert(DownloadInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one not yet inserted, so the result alone cannot
     * tell these apart.
     */
    @Override
    public Long getKey(DownloadInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Reads columns offset+0 through offset+15; offset is nonzero when other columns come before
     * this row's columns in the cursor, e.g. offset 3 reads id from column 3 and temp2 from column
     * 18.
     */
    @Override
    public DownloadInfo readEntity(Cursor cursor, int offset) {
        int idIndex;
        int urlIndex;
        int filePathIndex;
        int fileNameIndex;
        int md5Index;
        int statusIndex;
        int totalLenIndex;
        int currentLenIndex;
        int tempProgressIndex;
        int startTimeIndex;
        int finishTimeIndex;
        int userIdIndex;
        int priorityIndex;
        int validStatusIndex;
        int temp1Index;
        int temp2Index;
        // Each isNull check keeps SQL NULL as Java null instead of the 0 or 0.0 the typed getters
        // would return.
        return new DownloadInfo(
                cursor.isNull(idIndex = offset + 0) ? null : cursor.getLong(idIndex),
                cursor.isNull(urlIndex = offset + 1) ? null : cursor.getString(urlIndex),
                cursor.isNull(filePathIndex = offset + 2) ? null : cursor.getString(filePathIndex),
                cursor.isNull(fileNameIndex = offset + 3) ? null : cursor.getString(fileNameIndex),
                cursor.isNull(md5Index = offset + 4) ? null : cursor.getString(md5Index),
                cursor.isNull(statusIndex = offset + 5) ? null : cursor.getInt(statusIndex),
                cursor.isNull(totalLenIndex = offset + 6) ? null : cursor.getLong(totalLenIndex),
                cursor.isNull(currentLenIndex = offset + 7) ? null : cursor.getLong(currentLenIndex),
                cursor.isNull(tempProgressIndex = offset + 8) ? null : cursor.getFloat(tempProgressIndex),
                cursor.isNull(startTimeIndex = offset + 9) ? null : cursor.getLong(startTimeIndex),
                cursor.isNull(finishTimeIndex = offset + 10) ? null : cursor.getLong(finishTimeIndex),
                cursor.isNull(userIdIndex = offset + 11) ? null : cursor.getString(userIdIndex),
                cursor.isNull(priorityIndex = offset + 12) ? null : cursor.getInt(priorityIndex),
                cursor.isNull(validStatusIndex = offset + 13) ? null : cursor.getInt(validStatusIndex),
                cursor.isNull(temp1Index = offset + 14) ? null : cursor.getString(temp1Index),
                cursor.isNull(temp2Index = offset + 15) ? null : cursor.getString(temp2Index)
        );
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, the same one readEntity reads as id, without building an
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public void readEntity(Cursor cursor, DownloadInfo entity, int offset) {
        // Builds a temporary object and copies every field over, nulls included, so the caller's
        // instance keeps its identity while taking all values from the row.
        DownloadInfo read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setUrl(read.getUrl());
        entity.setFilePath(read.getFilePath());
        entity.setFileName(read.getFileName());
        entity.setMd5(read.getMd5());
        entity.setStatus(read.getStatus());
        entity.setTotalLen(read.getTotalLen());
        entity.setCurrentLen(read.getCurrentLen());
        entity.setTempProgress(read.getTempProgress());
        entity.setStartTime(read.getStartTime());
        entity.setFinishTime(read.getFinishTime());
        entity.setUserId(read.getUserId());
        entity.setPriority(read.getPriority());
        entity.setValidStatus(read.getValidStatus());
        entity.setTemp1(read.getTemp1());
        entity.setTemp2(read.getTemp2());
    }

    @Override
    public boolean hasKey(DownloadInfo entity) {
        // Unlike getKey, this throws NullPointerException on a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; DaoMaster's
        // onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so it aliases the rowid and SQLite does not
        // reuse ids of deleted rows; every other column allows NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"FILE_PATH\" TEXT," + // 2: filePath
                "\"FILE_NAME\" TEXT," + // 3: fileName
                "\"MD5\" TEXT," + // 4: md5
                "\"STATUS\" INTEGER," + // 5: status
                "\"TOTAL_LEN\" INTEGER," + // 6: totalLen
                "\"CURRENT_LEN\" INTEGER," + // 7: currentLen
                "\"TEMP_PROGRESS\" REAL," + // 8: tempProgress
                "\"START_TIME\" INTEGER," + // 9: startTime
                "\"FINISH_TIME\" INTEGER," + // 10: finishTime
                "\"USER_ID\" TEXT," + // 11: userId
                "\"PRIORITY\" INTEGER," + // 12: priority
                "\"VALID_STATUS\" INTEGER," + // 13: validStatus
                "\"TEMP1\" TEXT," + // 14: temp1
                "\"TEMP2\" TEXT);"); // 15: temp2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail; DevOpenHelper passes
        // true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_INFO\"";
        db.execSQL(sql);
    }
}
