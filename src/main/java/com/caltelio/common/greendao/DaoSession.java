/*
 * Builds one session's set of DAOs from the config map that a DaoMaster shares. Each config is
 * cloned, given its own identity scope, wrapped in its DAO and registered under its entity class.
 * Clearing the session empties those three scopes.
 */
package com.caltelio.common.greendao;

import com.caltelio.common.model.CombViewBean;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.GlobalConfigBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig combViewBeanDaoConfig;
    private final DaoConfig configBeanDaoConfig;
    private final DaoConfig globalConfigBeanDaoConfig;

    public final CombViewBeanDao combViewBeanDao;
    private final ConfigBeanDao configBeanDao;
    private final GlobalConfigBeanDao globalConfigBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope per session instead of on the shared map entry. If
        // DaoMaster did not register the class, get returns null and the clone call throws.
        combViewBeanDaoConfig = daoConfigMap.get(CombViewBeanDao.class).clone();
        combViewBeanDaoConfig.initIdentityScope(type);

        configBeanDaoConfig = daoConfigMap.get(ConfigBeanDao.class).clone();
        configBeanDaoConfig.initIdentityScope(type);

        globalConfigBeanDaoConfig = daoConfigMap.get(GlobalConfigBeanDao.class).clone();
        globalConfigBeanDaoConfig.initIdentityScope(type);

        combViewBeanDao = new CombViewBeanDao(combViewBeanDaoConfig, this);
        configBeanDao = new ConfigBeanDao(configBeanDaoConfig, this);
        globalConfigBeanDao = new GlobalConfigBeanDao(globalConfigBeanDaoConfig, this);

        // registerDao lets the generic AbstractDaoSession methods find the right DAO from an
        // entity's class.
        registerDao(CombViewBean.class, combViewBeanDao);
        registerDao(ConfigBean.class, configBeanDao);
        registerDao(GlobalConfigBean.class, globalConfigBeanDao);
    }
    
    /**
     * Drops only the cached entities, so later reads build fresh objects from the database; no
     * rows are touched.
     */
    public void clear() {
        combViewBeanDaoConfig.clearIdentityScope();
        configBeanDaoConfig.clearIdentityScope();
        globalConfigBeanDaoConfig.clearIdentityScope();
    }

    public CombViewBeanDao getCombViewBeanDao() {
        return combViewBeanDao;
    }

    public ConfigBeanDao getConfigBeanDao() {
        return configBeanDao;
    }

    public GlobalConfigBeanDao getGlobalConfigBeanDao() {
        return globalConfigBeanDao;
    }

}
