package app.repository;

import com.caltelio.common.greendao.CombViewBeanDao;
import com.caltelio.common.greendao.DaoSession;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.CombViewBean;

import java.util.List;
import java.util.Set;

/**
 * Stored custom combos (COMB_VIEW_BEAN) over the shared session that DbCore opened.
 */
public class CombViewRepository {
    private static CombViewRepository instance;

    private final DaoSession session;

    public final CombViewBeanDao combViewBeanDao;
    public final CombViewBeanDao dao;
    public final CombViewBeanDao combViewDao;

    private CombViewRepository() {
        session = DbCore.getDaoSession();
        combViewBeanDao = session.getCombViewBeanDao();
        dao = combViewBeanDao;
        combViewDao = combViewBeanDao;
    }

    /** The repository of the database DbCore has open. */
    public static synchronized CombViewRepository getInstance() {
        if (instance == null || instance.session != DbCore.getDaoSession()) {
            instance = new CombViewRepository();
        }
        return instance;
    }

    public static DaoSession getDaoSession() {
        return DbCore.getDaoSession();
    }

    /**
     * The first combo stored under this name, or null.
     */
    public CombViewBean findByName(String name) {
        List<CombViewBean> list = combViewBeanDao.queryBuilder()
                .where(CombViewBeanDao.Properties.ComboName.eq(name)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Adds the combo once: a combo already recorded in added (by row id) is skipped.
     */
    public static void addUnique(List list, CombViewBean combo, Set added) {
        if (added.add(combo.getID())) {
            list.add(combo);
        }
    }
}
