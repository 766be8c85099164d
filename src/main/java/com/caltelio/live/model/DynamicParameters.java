/*
 * Caches coefficient hex data, sound speed and last temperature for each hardware-model and
 * soft-mode pair, all in static concurrent maps. A cache miss loads a default asset computed for
 * 1500 of speed. Temperature readings go to updateVelocityCheck. When a reading has moved more
 * than one degree from the last stored one, it is mapped to a speed band for the current water
 * type. When that speed differs from the cached speed, the matching asset is loaded and cached,
 * and a 6004 event is posted.
 */
package com.caltelio.live.model;

import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;

import app.sonar.ui.ModeConfigs;
import app.sonar.ui.SoundSpeedCache;

import app.support.AppUtils;

import android.util.Log;

import com.caltelio.common.base.App;
import com.caltelio.common.model.MessageEvent;
import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ConcurrentHashMap;

public class DynamicParameters {

    private static final String TAG = "DynamicParameters";
    /**
     * Holds hex asset bytes keyed by hardware model and soft mode. ConcurrentHashMap lets the
     * update and lookup paths run on different threads without external locking.
     */
    private static final ConcurrentHashMap<String , byte[]> hexDataMap = new ConcurrentHashMap<>();

    /**
     * Holds the temperature that went with the last successful hex load for each key. The value
     * -273 is the sentinel for "no reading yet".
     */
    private static final ConcurrentHashMap<String, Float> lastTemperatureMap = new ConcurrentHashMap<>();

    /**
     * 获取指定模式的十六进制数据
     * @param hardareModel 硬件类型
     * @param softmode 软件模式
     * @return 十六进制数据
     */
    public static byte[] getHexData(String hardareModel, String softmode) {
        byte[] data = hexDataMap.get(hardareModel+softmode);

        // On a miss, initDefault fills the cache and the map is read again. The second read can
        // still be null if the asset read returned null.
        if (data == null) {
            initDefault(hardareModel, softmode);
            // 重新获取
            return hexDataMap.get(hardareModel+softmode);
        }

        return data;
    }

    /**
     * 初始化默认数据
     * @param hardareModel 硬件类型
     * @param softmode 软件模式
     */
    private static void initDefault(String hardareModel, String softmode) {
        String key = EventPoster.buildKey(hardareModel, softmode);
        String realmodel = ModeConfigs.getModeKey(softmode);
        byte[] initByte;
        // realmodel is the family mode for this soft mode. The LIVEMINI family then picks a file
        // by the exact soft mode, so the nested switch tests softmode, not realmodel.
        switch (realmodel) {
            case "KEY_MODE_LIVE":
                initByte = AppUtils.readAssetBytes(App.appContext, "hex/live_coe_c1500.hex");
                break;
            case "KEY_MODE_LIVELITE":
                initByte = AppUtils.readAssetBytes(App.appContext, "hex/cresent_coe_c1500.hex");
                break;
            case "KEY_MODE_LIVEMINI":
                switch (softmode) {
                    case "KEY_LIVEMINI_DOWN_SINGLEBEAM":
                        initByte = AppUtils.readAssetBytes(App.appContext, "hex/pickaxe_down_coe_c1500.hex");
                        break;
                    case "KEY_LIVEMINI_FLASHER_BEAM":
                    case "KEY_LIVEMINI_LIVEFLASHER":
                    case "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM":
                        initByte = AppUtils.readAssetBytes(App.appContext, "hex/pickaxe_trad_coe_c1500.hex");
                        break;
                    default:
                        initByte = AppUtils.readAssetBytes(App.appContext, "hex/pickaxe_coe_c1500.hex");
                        break;
                }
                break;
            // An unrecognised family falls back to the live asset here, whereas updateHexData logs
            // and gives up.
            default:
                initByte = AppUtils.readAssetBytes(App.appContext , "hex/live_coe_c1500.hex");
                break;
        }
        hexDataMap.put(key , initByte);
        // Seeding 1500 means a later updateHexData call for speed 1500 takes the no-change path
        // and reloads nothing.
        SoundSpeedCache.putSpeed(hardareModel, softmode, 1500f);
        // -273 ensures the first real reading differs by more than one degree, so it triggers a
        // speed check.
        lastTemperatureMap.put(key , -273.0F);
    }

    /**
     * 更新指定模式的十六进制数据
     * @param hardareModel 硬件类型
     * @param softmode 软件模式
     * @param speed 音速
     * @param temp 温度
     */
    public static void updateHexData(String hardareModel, String softmode, float speed, float temp) {
        String key = EventPoster.buildKey(hardareModel, softmode);
        String realmodel = ModeConfigs.getModeKey(softmode); // 获取实际的模式
        String filePrefix;
        float newspeed = speed;

        // A speed within 0.01 of the cached speed counts as unchanged, so the method returns
        // before any asset is read, and the stored temperature is not updated either.
        if ( Math.abs(SoundSpeedCache.getSpeed(hardareModel, softmode) - newspeed) < 0.01f){
            // 没有变化不需要更新
            return;
        }

        switch (realmodel) {
            case "KEY_MODE_LIVE":
                filePrefix = "live";
                break;
            case "KEY_MODE_LIVELITE":
                filePrefix = "cresent";
                break;
            case "KEY_MODE_LIVEMINI":
                switch (softmode) {
                    case "KEY_LIVEMINI_DOWN_SINGLEBEAM":
                        filePrefix = "pickaxe_down";
                        break;
                    case "KEY_LIVEMINI_FLASHER_BEAM":
                    case "KEY_LIVEMINI_LIVEFLASHER":
                    case "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM":
                        filePrefix = "pickaxe_trad";
                        break;
                    default:
                        filePrefix = "pickaxe";
                        break;
                }
                break;
            default:
                Log.e(TAG, "updateHexDataForType unknown hardmodel: "+realmodel);
                return;
        }

        // The speed is truncated to int before it goes into the file name, so a fractional speed
        // such as 1480.7 selects the same file as 1480.
        String fileName = EventPoster.appendTemperature(new StringBuilder().append(filePrefix).append("_coe_c"), (int)speed, ".hex");
        byte[] newData = AppUtils.readAssetBytes(App.appContext, "hex/" + fileName);

        // On a failed load, nothing is cached: the old data, speed and temperature stay, so the
        // next qualifying reading tries again.
        if (newData == null) {
            Log.e(TAG, "updateHexDataForType failed to load hex file: " + fileName);
        } else {
            // The data, speed and temperature are stored before the event is posted, so event
            // listeners that read the cache see the new values.
            hexDataMap.put(key, newData);
            SoundSpeedCache.putSpeed(hardareModel, softmode, newspeed);
            lastTemperatureMap.put(key , temp);
            EventBus.getDefault().post(new MessageEvent(6004, softmode));
        }
    }

    /**
     * 更新速度校准数据
     * @param hardareModel 硬件类型
     * @param softmode 软件模式
     * @param temp 温度
     */
    public static void updateVelocitCheckyData(String hardareModel, String softmode, float temp){
        float speed = 0f;

        // Any water type other than freshwater, including null, uses the seawater table. For
        // example, 12 degrees gives 1460 in fresh water and 1500 in seawater. A lower bound
        // belongs to the upper band, so exactly 5.8 in fresh water gives 1440.
        if ("KEY_WATERTYPE_VALUE_FRESHWATER".equals(MultiTypeHolder.getInstance().getGlobalConfig().getWatertype())) {
            // 淡水: 温度范围->(五温区)水速数值
            if (temp < 5.8f) {
                speed = 1420f;
            } else if (temp >= 5.8f && temp < 10.7f) {
                speed = 1440f;
            } else if (temp >= 10.7f && temp < 16.2f) {
                speed = 1460f;
            } else if (temp >= 16.2f && temp < 22.5f) {
                speed = 1480f;
            } else {
                speed = 1500f;
            }
        } else {
            // 海水: 温度范围->(五温区)水速数值
            if (temp < 4.6f) {
                speed = 1460f;
            } else if (temp >= 4.6f && temp < 9.8f) {
                speed = 1480f;
            } else if (temp >= 9.8f && temp < 15.8f) {
                speed = 1500f;
            } else if (temp >= 15.8f && temp < 22.9f) {
                speed = 1520f;
            } else {
                speed = 1540f;
            }
        }

        updateHexData(hardareModel, softmode, speed, temp);
    }

    /**
     * 温度变化超过1度时更新数据
     * @param hardareModel 硬件类型
     * @param softmode 软件模式
     * @param temp 温度
     */
    public static void updateVelocityCheck(String hardareModel, String softmode, float temp) {
        String key = EventPoster.buildKey(hardareModel, softmode);
        // A key with no stored temperature is seeded with the -273 sentinel, so this first reading
        // always passes the one-degree test.
        Float lastTemp = lastTemperatureMap.get(key);

        if (lastTemp == null) {
            lastTemp = -273f;
            lastTemperatureMap.put(key, lastTemp);
        }

        // 如果温度变化超过1度，才更新数据
        if (Math.abs(temp - lastTemp) > 1.0f) {
            updateVelocitCheckyData(hardareModel, softmode, temp);
        }
    }
}
