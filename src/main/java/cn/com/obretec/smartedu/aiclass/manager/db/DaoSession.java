package cn.com.obretec.smartedu.aiclass.manager.db;

import java.util.Map;

public class DaoSession extends org.greenrobot.greendao.AbstractDaoSession {

    private final org.greenrobot.greendao.internal.DaoConfig daoConfig;
    private final DownloadInfoDao downloadInfoDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, org.greenrobot.greendao.identityscope.IdentityScopeType type,
                      Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, org.greenrobot.greendao.internal.DaoConfig> daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for DownloadInfoDao, as registered in DaoMaster.
        // Otherwise get returns null and this line throws.
        daoConfig = daoConfigMap.get(DownloadInfoDao.class).clone();
        daoConfig.initIdentityScope(type);

        downloadInfoDao = new DownloadInfoDao(daoConfig, this);

        registerDao(DownloadInfo.class, downloadInfoDao);

    }

    public DownloadInfoDao getDownloadInfoDao() {
        return downloadInfoDao;
    }

}
