package app.sonar.ui;

import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.live.LiveMiniFragment;
import app.update.UpdateChecker;
/* No class of this name exists; the interface declared nothing this class implements:
import callback.ValueCallback;
*/
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.FpgaSensorBean;
import com.caltelio.common.model.OptionBean;
import com.caltelio.common.model.SonarMotionState;
import com.caltelio.sonar.R;
import com.caltelio.sonar.view.ui.SettingDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import config.ConfigCache;
/* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
import k0.J_2;
import k0.K;
import k0.j0_2;
*/
import listeners.FloatCallback;
import listeners.IntCallback;

/** Manages per-client sonar motion classifiers. */
public final class SonarMotionClassifierManager implements FloatCallback, IntCallback {
    /**
     * Each role casts target to the type it needs. The instance from getInstance holds a
     * ConcurrentHashMap<String, MotionDetector>, which getClassifier and resetClassifier rely on.
     */
    public Object target;
    public static volatile SonarMotionClassifierManager instance;

    public SonarMotionClassifierManager(Object target) {
        this.target = target;
    }

    public SonarMotionClassifierManager() {
    }

    /**
     * Double-checked locking. The volatile field makes the fully built instance visible to threads
     * that pass the first unsynchronized check.
     */
    public static SonarMotionClassifierManager getInstance() {
        if (instance == null) {
            synchronized (SonarMotionClassifierManager.class) {
                if (instance == null) {
                    instance = new SonarMotionClassifierManager(new ConcurrentHashMap<String, MotionDetector>());
                }
            }
        }
        return instance;
    }

    /**
     * Retrieves (or creates) a MotionDetector associated with the given sonarModeKey.
     * @param sonarModeKey The key of the client the detector belongs to.
     * @return The associated MotionDetector instance, or null if sonarModeKey is null.
     */
    public MotionDetector getClassifier(String sonarModeKey) {
        // ConcurrentHashMap rejects null keys, so a null key has to stop here rather than reach
        // computeIfAbsent.
        if (sonarModeKey == null) {
            Log.e("SonarMotionClassifierManager", "getClassifier: clientId is null");
            return null;
        }
        // computeIfAbsent creates at most one detector per key atomically, so concurrent callers
        // share the same instance.
        return ((ConcurrentHashMap<String, MotionDetector>) target)
                .computeIfAbsent(sonarModeKey, new SensorBeanFactory(sonarModeKey, 1));
    }

    /**
     * Returns 0 when no detector exists. An explicit STATIC or DYNAMIC fishing mode takes priority
     * over the detected motion state.
     */
    public int getModeLabelResId(String sonarModeKey, ConfigBean cfg) {
        MotionDetector detector = getClassifier(sonarModeKey);
        if (detector != null) {
            String mode = cfg.getFishingMode();
            if ("STATIC".equals(mode)) {
                return R.string.fishing_mode_static_anchor;
            }
            if ("DYNAMIC".equals(mode)) {
                return R.string.fishing_mode_dynamic_dragging;
            }
            if (detector.state == SonarMotionState.STATIONARY) {
                return R.string.motion_stationary;
            }
            return R.string.motion_moving;
        }
        return 0;
    }

    public void resetClassifier(String sonarModeKey) {
        // Uses get rather than getClassifier, so an unknown key is a no-op and creates no
        // detector. A null key throws here.
        MotionDetector detector = ((ConcurrentHashMap<String, MotionDetector>) target).get(sonarModeKey);
        if (detector != null) {
            detector.motionScore = 0.0f;
            detector.state = SonarMotionState.STATIONARY;
            detector.baseZ = 0.0f;
            detector.baseY = 0.0f;
            detector.baseX = 0.0f;
            detector.sumZ = 0.0f;
            detector.sumY = 0.0f;
            detector.sumX = 0.0f;
            detector.sampleCount = 0;
            detector.calibrated = false;
            detector.smoothZ = 0.0f;
            detector.smoothY = 0.0f;
            detector.smoothX = 0.0f;
        }
    }

    /** Drops the detector of a client whose view is gone. */
    public void unregister(String sonarModeKey) {
        resetClassifier(sonarModeKey);
    }

    public void release(String sonarModeKey) {
        resetClassifier(sonarModeKey);
    }

    // Combines the sensor-based state with the GPS speed; either one reporting movement wins.
    public void updateMotionState(String sonarModeKey, Location location) {
        MotionDetector detector = getClassifier(sonarModeKey);
        if (detector == null) {
            return;
        }
        FpgaSensorBean info = SonarTypeHandler.getInstance().getFpgaSensor(detector.label);
        // A missing sensor frame counts as STATIONARY in the merge below.
        SonarMotionState algoState = info == null ? SonarMotionState.STATIONARY : detector.update(info.getAx(), info.getAy(), info.getAz(), info.getGx(), info.getGy(), info.getGz());
        SonarMotionState gpsState = null;
        if (location != null) {
            // Age of the fix in seconds against the wall clock. A fix 1200 ms old gives 1.2 s.
            double ageS = (double) (System.currentTimeMillis() - location.getTime()) / 1000.0;
            String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(location.getTime()));
            float speedMs = location.getSpeed();
            float horizontalAccuracyM = location.getAccuracy();
            float speedAccuracyMps = location.getSpeedAccuracyMetersPerSecond();
            // GPS counts only with speed >= 0, horizontal accuracy in [0, 50) m, speed accuracy in
            // [0, 2) m/s and age under 5 s.
            boolean validGpsData = speedMs >= 0.0f && horizontalAccuracyM >= 0.0f && horizontalAccuracyM < 50.0f && speedAccuracyMps >= 0.0f && speedAccuracyMps < 2.0f && ageS < 5.0d;
            String.format(Locale.US, "GPS validity: time=%s, age=%.2fs, speed=%.2fm/s, hAcc=%.1fm, sAcc=%.2fm/s, result=%b", timeStr, Double.valueOf(ageS), Float.valueOf(speedMs), Float.valueOf(horizontalAccuracyM), Float.valueOf(speedAccuracyMps), Boolean.valueOf(validGpsData));
            if (validGpsData) {
                // m/s times 3.6 gives km/h. For example, 1.0 m/s is 3.6 km/h and so MOVING; the
                // cutoff is about 0.83 m/s.
                gpsState = ((double) location.getSpeed()) * 3.6d >= 3.0d ? SonarMotionState.MOVING : SonarMotionState.STATIONARY;
            }
        }
        // Without valid GPS, detector.state is left unchanged. The sensor result is written back
        // only through this merge.
        if (gpsState != null) {
            SonarMotionState merged = (algoState == SonarMotionState.MOVING || gpsState == SonarMotionState.MOVING) ? SonarMotionState.MOVING : SonarMotionState.STATIONARY;
            if (merged != detector.state) {
                detector.state = merged;
            }
        }
    }

    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override
    public int f() {
        return ((J_2) target).F();
    }
    */

    @Override
    public void onValue(int i) {
        SettingDetailActivity detailActivity = (SettingDetailActivity) target;
        // Position i indexes items. Only the entry tagged KEY_ABOUT_UPDATE starts an update check;
        // other positions do nothing.
        if ("KEY_ABOUT_UPDATE".equals(((OptionBean) detailActivity.items.get(i)).getTag())) {
            UpdateChecker.getInstance().checkUpdate(true);
        }
    }


    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override
    public int j(View view) {
        // Bottom edge plus b.bottom and bottomMargin from the layout params. d mirrors this by
        // subtracting the top counterparts.
        return view.getBottom() + ((K) view.getLayoutParams()).b.bottom + ((ViewGroup.MarginLayoutParams) ((K) view.getLayoutParams())).bottomMargin;
    }

    @Override
    public int h() {
        return ((J_2) target).o - ((J_2) target).C();
    }

    @Override
    public View i(int i) {
        return ((J_2) target).u(i);
    }

    @Override
    public int d(View view) {
        return (view.getTop() - ((K) view.getLayoutParams()).b.top) - ((ViewGroup.MarginLayoutParams) ((K) view.getLayoutParams())).topMargin;
    }
    */

    @Override
    public void onValue(float f) {
        LiveMiniFragment liveMiniFragment = (LiveMiniFragment) target;
        // The gain is set on the fragment's forward config first, then that same object is handed
        // to ConfigCache.
        liveMiniFragment.forwardConfig.setSoftGain(f);
        ConfigCache.getInstance().updateConfig(liveMiniFragment.forwardConfig);
    }
}
