/*
 * Sets up greenDAO for a one-table schema at version 1. createAllTables and dropAllTables both
 * delegate to DownloadInfoDao. OpenHelper creates the table on a fresh database, and DevOpenHelper
 * rebuilds it on any version change. A DaoMaster registers DownloadInfoDao's config once, and each
 * newSession call hands that shared config map to a new DaoSession, which is where DAO access
 * happens.
 */
package cn.com.obretec.smartedu.aiclass.manager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    public static void createAllTables(Database db, boolean ifNotExists){
        DownloadInfoDao.createTable( db, ifNotExists );
    }

    public static void dropAllTables(Database db, boolean ifExists){
        DownloadInfoDao.dropTable( db, ifExists );
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            // The version passed here, 1, must match the one in the DaoMaster constructor and the
            // text logged in onCreate; raising it makes the helper call onUpgrade on existing
            // databases.
            super(context, name, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i( "greenDAO", "Creating tables for schema version 1" );
            // ifNotExists is false, so this plain CREATE fails if DOWNLOAD_INFO is already
            // present.
            createAllTables( db, false );
        }
    }

    /** Upgrades by dropping and recreating all tables. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO",
                    "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops first, with ifExists, so that the plain CREATE in onCreate does not hit an existing
            // table. Every stored download row is lost.
            dropAllTables( db, true );
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw SQLite handle so the rest of greenDAO works on its Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, 1);
        // Registration fills daoConfigMap, which newSession passes on; DaoSession looks up
        // DownloadInfoDao's config there.
        registerDaoClass( DownloadInfoDao.class );
    }

    public DaoSession newSession() {
        // Session scope means entities loaded by one session with the same key come back as the
        // same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
