/*
 * Holds one DownloadInfoDao per session, built from its own copy of the master's DownloadInfo
 * config so that the identity scope chosen for this session is not shared with other sessions;
 * getDownloadInfoDao returns it for reads and writes.
 */
package cn.com.obretec.smartedu.aiclass.manager.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig daoConfig;
    private final DownloadInfoDao downloadInfoDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the master's config untouched for later sessions.
        daoConfig = daoConfigMap.get(DownloadInfoDao.class).clone();
        daoConfig.initIdentityScope(type);

        downloadInfoDao = new DownloadInfoDao(daoConfig, this);

        // Lets the session's generic entity methods route DownloadInfo objects to this DAO.
        registerDao(DownloadInfo.class, downloadInfoDao);

    }

    public DownloadInfoDao getDownloadInfoDao() {
        return downloadInfoDao;
    }

}
