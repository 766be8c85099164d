/*
 * Models the JSON message that describes the current sonar view and also keeps one shared instance
 * of it for the whole app. Instances that Gson builds from JSON can be copied into the shared one
 * with updateFrom, which rebuilds the parameter list so the two never share Parameter objects. The
 * nested types mirror the JSON: GlobalParameters holds app-wide flags, and Body holds a sonar
 * mode, an optional CustomConfig and a list of Parameter entries. Each Parameter keeps display
 * strings for depth and range, which its setters derive through UnitUtils and the app's string
 * resources.
 */
package com.caltelio.common.model;

import app.sonar.ui.MessageType;
import app.sonar.ui.UnitUtils;

import com.caltelio.common.R;
import com.caltelio.common.base.App;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MsgContentBean {

    /**
     * volatile, so a thread that sees a non-null value at the unlocked first check also sees a
     * fully built object.
     */
    private static volatile MsgContentBean instance;
    @SerializedName("body")
    private Body body;
    @SerializedName("timestamp")
    private long timestamp;
    /**
     * Defaults to EMPTYVIEW. Gson keeps this default when the JSON omits type, because it builds
     * the object through the no-argument constructor.
     */
    @SerializedName("type")
    private MessageType type = MessageType.EMPTYVIEW;
    @SerializedName("isHeartBeat")
    private boolean isHeartBeat = false;
    /**
     * Created eagerly, so getGlobalParameters returns non-null unless setGlobalParameters or
     * incoming JSON replaces it with null.
     */
    @SerializedName("globalParameters")
    private GlobalParameters globalParameters = new GlobalParameters();

    // 私有构造函数
    private MsgContentBean() {
    }

    // 使用双重检查锁定确保线程安全
    public static MsgContentBean getInstance() {
        // The first check runs without the lock to keep later calls cheap. The second check, under
        // the lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (MsgContentBean.class) {
                if (instance == null) {
                    instance = new MsgContentBean();
                }
            }
        }
        return instance;
    }


    public static class GlobalParameters {

        @SerializedName("boatSpeed")
        private float boatSpeed;
        @SerializedName("deviceName")
        private String deviceName;
        @SerializedName("isMetric")
        private boolean isMetric;
        @SerializedName("isSeaWater")
        private boolean isSeaWater;
        /**
         * Read from and written to JSON under the name imageResolution, not sonarResolution.
         */
        @SerializedName("imageResolution")
        private int sonarResolution;

        public float getBoatSpeed() {
            return this.boatSpeed;
        }

        public String getDeviceName() {
            // A missing name is replaced by an empty string and stored, so this getter never
            // returns null.
            if (deviceName == null) {
                deviceName = "";
            }
            return this.deviceName;
        }

        public int getSonarResolution() {
            return this.sonarResolution;
        }

        public boolean isMetric() {
            return this.isMetric;
        }

        public boolean isSeaWater() {
            return this.isSeaWater;
        }

        public void setBoatSpeed(float boatSpeed) {
            this.boatSpeed = boatSpeed;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setMetric(boolean metric) {
            this.isMetric = metric;
        }

        public void setSeaWater(boolean seaWater) {
            this.isSeaWater = seaWater;
        }


        public void setSonarResolution(int sonarResolution) {
            this.sonarResolution = sonarResolution;
        }
    }

    public static class Parameter {

        @SerializedName("depth")
        private float depth;
        @SerializedName("host")
        private String host;
        @SerializedName("range")
        private float range;
        @SerializedName("singleSonarMode")
        private String singleSonarMode;
        @SerializedName("targetEnhanceLevel")
        private String targetEnhanceLevel;



        // 转换显示单位
        @SerializedName("uiDepth")
        private String uiDepth;
        /**
         * uiDepth and uiRange hold only what setDepth and setRange last derived, or whatever came
         * in the JSON, since Gson writes fields directly and bypasses those setters. They are not
         * refreshed if the unit setting changes later.
         */
        @SerializedName("uiRange")
        private String uiRange;

        /**
         * Converts a stored value with UnitUtils.toDisplayUnit, appends the localized meter or
         * feet string and formats the number with no decimals. For example, 12.5 becomes "13" plus
         * the unit, because the formatter rounds half up. It needs App.appContext to be set and
         * uses whatever unit setting is active at the time of the call.
         */
        private String getUiValue(float value) {
            float newDepthValue = UnitUtils.toDisplayUnit(value);
            String unit = UnitUtils.isMetricUnits() ? App.appContext.getString(R.string.meter) : App.appContext.getString(R.string.feet);
            return String.format("%.0f%s", newDepthValue, unit);
        }

        public float getDepth() {
            return this.depth;
        }

        public String getHost() {
            return this.host;
        }

        public float getRange() {
            return this.range;
        }

        public String getSingleSonarMode() {
            return this.singleSonarMode;
        }

        public String getTargetEnhanceLevel() {
            return this.targetEnhanceLevel;
        }

        public void setDepth(float depth) {
            this.depth = depth;
            // Recomputed on every set, so the display text follows the value in the units active
            // now; setRange does the same for uiRange.
            this.uiDepth = getUiValue(depth);
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setRange(float range) {
            this.range = range;
            this.uiRange = getUiValue(range);
        }

        public void setSingleSonarMode(String singleSonarMode) {
            this.singleSonarMode = singleSonarMode;
        }

        public void setTargetEnhanceLevel(String targetEnhanceLevel) {
            this.targetEnhanceLevel = targetEnhanceLevel;
        }

    }

    public static class Body {

        @SerializedName("customConfig")
        private CustomConfig customConfig;
        /**
         * Starts as an empty list; updateFrom also always gives a copied body a non-null list.
         */
        @SerializedName("parameters")
        private List<MsgContentBean.Parameter> parameters = new ArrayList<>();
        @SerializedName("sonarMode")
        private String sonarMode;

        public CustomConfig getCustomConfig() {
            return this.customConfig;
        }

        public List<MsgContentBean.Parameter> getParameters() {
            return this.parameters;
        }

        public String getSonarMode() {
            return this.sonarMode;
        }

        public void setCustomConfig(CustomConfig customConfig) {
            this.customConfig = customConfig;
        }

        public void setParameters(List<MsgContentBean.Parameter> parameters) {
            // parameters must be non-null, because size() is called on it first. The list is
            // stored as given, not copied, so later changes the caller makes to it show through
            // here.
            if (parameters.size() > 1) {  // 分屏模式

            }
            this.parameters = parameters;
        }

        public void setSonarMode(String sonarMode) {
            this.sonarMode = sonarMode;
        }
    }

    public static class CustomConfig {

        @SerializedName("layout")
        private String layout;
        @SerializedName("name")
        private String name;

        public String getLayout() {
            return this.layout;
        }

        public String getName() {
            return this.name;
        }

        public void setLayout(String layout) {
            this.layout = layout;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    public Body getBody() {
        // Creates and keeps an empty Body on first access when none is set, so callers such as
        // HeartBeatBean can read from it without a null check.
        if (body == null) {
            body = new Body();
        }
        return this.body;
    }

    public GlobalParameters getGlobalParameters() {
        return this.globalParameters;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public MessageType getType() {
        return this.type;
    }

    public boolean isHeartBeat() {
        return this.isHeartBeat;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public void setGlobalParameters(GlobalParameters globalParameters) {
        this.globalParameters = globalParameters;
    }


    public void setHeartBeat(boolean heartBeat) {
        this.isHeartBeat = heartBeat;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(MessageType type) {
        this.type = type;
    }


    /**
     * Copies newData into this object under this instance's lock, and a null argument changes
     * nothing. Only the fields named below are copied; every other field keeps its current value.
     */
    public synchronized void updateFrom(MsgContentBean newData) {
        if (newData == null) return;

        // 更新基本字段
        this.timestamp = newData.timestamp;
        this.type = newData.type;

        // 深拷贝 GlobalParameters
        if (newData.globalParameters != null) {
            // A missing target section is created first, while a null source section leaves the
            // current one untouched.
            if (this.globalParameters == null) {
                this.globalParameters = new GlobalParameters();
            }
            this.globalParameters.setSeaWater(newData.globalParameters.isSeaWater());
            this.globalParameters.setMetric(newData.globalParameters.isMetric());
            this.globalParameters.setBoatSpeed(newData.globalParameters.getBoatSpeed());
            // Read through getDeviceName, so a null name arrives here as an empty string, and
            // newData also stores it as empty.
            this.globalParameters.setDeviceName(newData.globalParameters.getDeviceName());
        }

        // 深拷贝 Body 和内部 List
        if (newData.body != null) {
            if (this.body == null) {
                this.body = new Body();
            }

            // The sonar mode is replaced even when newData's value is null.
            this.body.setSonarMode(newData.body.getSonarMode());

            // 深拷贝 List<Parameter>
            if (newData.body.getParameters() != null) {
                // Each Parameter is rebuilt through its setters, so uiRange and uiDepth are
                // recomputed in the current units rather than copied.
                List<Parameter> newParams = new ArrayList<>();
                for (Parameter p : newData.body.getParameters()) {
                    Parameter param = new Parameter();
                    param.setSingleSonarMode(p.getSingleSonarMode());
                    param.setRange(p.getRange());
                    param.setDepth(p.getDepth());
                    param.setTargetEnhanceLevel(p.getTargetEnhanceLevel());
                    param.setHost(p.getHost());
                    newParams.add(param);
                }
                // The fresh list goes through setParameters, which keeps it without copying, while
                // newData keeps its own list and objects.
                this.body.setParameters(newParams);
            } else {
                // A null source list clears the current entries rather than keeping the old ones.
                this.body.setParameters(new ArrayList<>());
            }
        }
    }

}
