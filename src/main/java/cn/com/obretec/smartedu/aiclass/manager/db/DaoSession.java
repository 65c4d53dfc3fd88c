package cn.com.obretec.smartedu.aiclass.manager.db;

import java.util.Map;

public class DaoSession extends j.b.a.c_2 {

    private final j.b.a.i.a_2 daoConfig;
    private final DownloadInfoDao downloadInfoDao;

    public DaoSession(org.greenrobot.greendao.database.a_2 db, j.b.a.h.d_2 type,
                      Map<Class<? extends j.b.a.a_2<?, ?>>, j.b.a.i.a_2> daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for DownloadInfoDao, as registered in DaoMaster.
        // Otherwise get returns null and this line throws.
        daoConfig = daoConfigMap.get(DownloadInfoDao.class).clone();
        daoConfig.c(type);

        downloadInfoDao = new DownloadInfoDao(daoConfig, this);

        a(DownloadInfo.class, downloadInfoDao);

    }

    public DownloadInfoDao getDownloadInfoDao() {
        return downloadInfoDao;
    }

}
