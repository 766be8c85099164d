package config;

import com.caltelio.common.greendao.ConfigBeanDao;
import com.caltelio.common.greendao.DaoSession;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.sonar.UserDTO;

import java.util.HashMap;
import java.util.List;

/**
 * Sonar settings per view type (KEY_BEAM_DOWN, KEY_LIVEMINI_FORWARD, ...) over CONFIG_BEAN.
 * Each type has one default row (isDefault, built from the user default parameters), one working
 * row (the settings in use, cached here so every caller edits the same instance) and any number
 * of saved spots (isUserSave, with name and position).
 */
public class ConfigCache {
    private static ConfigCache instance;

    private final DaoSession session;
    public final ConfigBeanDao dao;
    /** Parameter-set version written into saved spots. */
    public String version;

    private final HashMap<String, ConfigBean> cache = new HashMap<>();
    /** Row id of the spot last saved per type. */
    private final HashMap<String, Long> savedIds = new HashMap<>();

    private ConfigCache() {
        session = DbCore.getDaoSession();
        dao = session.getConfigBeanDao();
        version = DefaultParameters.userParameters == null ? null : DefaultParameters.userParameters.getVersion();
    }

    /** The cache of the database DbCore has open. */
    public static synchronized ConfigCache getInstance() {
        if (instance == null || instance.session != DbCore.getDaoSession()) {
            instance = new ConfigCache();
        }
        return instance;
    }

    public static ConfigCache b() {
        return getInstance();
    }

    /**
     * The working settings of a type, the same instance on every call. The first call reads the
     * stored row, or stores a copy of the type's default.
     */
    public synchronized ConfigBean getConfig(String type) {
        ConfigBean config = cache.get(type);
        if (config == null) {
            List<ConfigBean> rows = dao.queryBuilder().where(ConfigBeanDao.Properties.Type.eq(type),
                    ConfigBeanDao.Properties.IsDefault.eq(false), ConfigBeanDao.Properties.IsUserSave.eq(false))
                    .limit(1).list();
            if (rows.isEmpty()) {
                config = getDefaultConfig(type, false).clone();
                config.setID(null);
                config.setIsDefault(false);
                dao.insert(config);
            } else {
                config = rows.get(0);
            }
            cache.put(type, config);
        }
        return config;
    }

    public ConfigBean a(String type) {
        return getConfig(type);
    }

    public ConfigBean getCacheConfig(String type) {
        return getConfig(type);
    }

    public ConfigBean get(String type) {
        return getConfig(type);
    }

    /** The config a new spot of this type starts from. */
    public ConfigBean findByType(String type) {
        return getConfig(type);
    }

    /**
     * The stored default of a type; built from the user default parameters when there is none yet,
     * or afresh when rebuild is set.
     */
    public synchronized ConfigBean getDefaultConfig(String type, boolean rebuild) {
        List<ConfigBean> rows = dao.queryBuilder().where(ConfigBeanDao.Properties.Type.eq(type),
                ConfigBeanDao.Properties.IsDefault.eq(true)).limit(1).list();
        ConfigBean config = rows.isEmpty() ? new ConfigBean() : rows.get(0);
        if (rows.isEmpty() || rebuild) {
            fromParameters(config, type, DefaultParameters.userParameters == null ? null : DefaultParameters.getUserParam(type));
            dao.insertOrReplace(config);
        }
        return config;
    }

    private static void fromParameters(ConfigBean config, String type, UserDTO user) {
        config.setType(type);
        config.setIsDefault(true);
        config.setVersion(DefaultParameters.userParameters == null ? null : DefaultParameters.userParameters.getVersion());
        if (user == null) {
            return;
        }
        config.setAScanEnable(user.isAScanEnable());
        config.setFrequencyIndex(user.getTxFreqIndex());
        config.setIsVddEn(user.isVddEn());
        config.setViewPosition(user.getViewPosition());
        config.setDepth(user.getDepth());
        config.setRange(user.getRange());
        config.setTvg(user.getTvg());
        config.setFishingMode(user.getFishingMode());
        config.setTargetEnhanceLevel(user.getTargetEnhanceLevel());
        config.setInterferenceLevel(user.getInterferenceLevel());
        config.setInstallDepth(user.getInstallDepth());
        config.setInstallAngle(user.getInstallAngle());
        config.setIsStabilization(user.getImageStabilization());
        config.setSoftGain(user.getSoftGain());
        config.setNoiseRejectThreshold(user.getNoiseRejectThreshold());
        config.setContrastPercent(user.getContrastPercent());
        config.setHscale(user.getxScaleRatio());
        config.setVscale(user.getyScaleRatio());
        config.setIsBottomDepthShow(user.getIsBottomDepthShow());
        config.setIsSupplyVoltageShow(user.getIsSupplyVoltageShow());
        config.setIsWaterTemperatureShow(user.getIsWaterTemperatureShow());
        config.setIsRangeLinesShow(user.isRangeLinesShow());
        config.setColorMapSrcFile(user.getColorMapSrcFile());
    }

    /**
     * Writes a config; the working config of its type is what later getConfig calls return.
     */
    public synchronized void save(ConfigBean config) {
        dao.insertOrReplace(config);
        if (!config.getIsDefault() && !config.getIsUserSave()) {
            cache.put(config.getType(), config);
        }
    }

    public void saveConfig(ConfigBean config) {
        save(config);
    }

    public void update(ConfigBean config) {
        save(config);
    }

    public void updateConfig(ConfigBean config) {
        save(config);
    }

    public void setCacheConfig(ConfigBean config) {
        save(config);
    }

    public void f(ConfigBean config) {
        save(config);
    }

    /**
     * Marks one row of a type as the selected one and clears the mark on the others.
     */
    public synchronized void setSelected(String type, Long id) {
        List<ConfigBean> rows = dao.queryBuilder().where(ConfigBeanDao.Properties.Type.eq(type)).list();
        for (ConfigBean row : rows) {
            boolean selected = id != null && id.equals(row.getID());
            if (row.getSelectFlag() != selected) {
                row.setSelectFlag(selected);
                dao.update(row);
            }
        }
    }

    /** Saved spots of a type (of every type for a config with none), in storage order. */
    public List<ConfigBean> getConfigsByType(String type) {
        if (type == null) {
            return dao.queryBuilder().where(ConfigBeanDao.Properties.IsUserSave.eq(true)).list();
        }
        return dao.queryBuilder().where(ConfigBeanDao.Properties.Type.eq(type),
                ConfigBeanDao.Properties.IsUserSave.eq(true)).list();
    }

    public List<ConfigBean> listByType(String type) {
        return getConfigsByType(type);
    }

    /** Records the row id of the spot just saved for a type. */
    public void updateVersion(String type, long id) {
        savedIds.put(type, id);
    }
}
