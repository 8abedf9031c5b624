/*
 * Builds a greenDAO session around one database: it copies the shared FactoryLITJBean DAO config,
 * gives the copy an identity scope of the requested type, and registers the DAO so session calls
 * keyed by entity class reach it.
 */
package com.telnovan.dao;

import com.telnovan.bean.FactoryLITJBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig factoryLITJBeanDaoConfig;
    private final FactoryLITJBeanDao factoryLITJBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same config map.
        factoryLITJBeanDaoConfig = daoConfigMap.get(FactoryLITJBeanDao.class).clone();
        factoryLITJBeanDaoConfig.initIdentityScope(type);

        factoryLITJBeanDao = new FactoryLITJBeanDao(factoryLITJBeanDaoConfig, this);

        registerDao(FactoryLITJBean.class, factoryLITJBeanDao);
    }
    
    /**
     * Empties the identity cache, so later loads read rows from the database again instead of
     * returning cached objects.
     */
    public void clear() {
        factoryLITJBeanDaoConfig.clearIdentityScope();
    }

    public FactoryLITJBeanDao getFactoryLITJBeanDao() {
        return factoryLITJBeanDao;
    }

}
