package app.sonar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;


import app.device.ActivityRegistry;
import app.device.PacketConsumer;
import app.live.LiveContentFragment;
import app.live.LiveDeviceConfigTest;
import app.live.LiveModeFragment;
import app.live.sensor.LiveStreamDecodeTest;

import com.caltelio.common.base.App;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.sonar.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import location.GpsLocationManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A Live view's motion state from the device's IMU (status packets) and the phone's GPS fixes. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MotionStateTest {
    static final String DEVICE = LiveDeviceConfigTest.DEVICE;
    LocationManager locations;
    int rows;

    /** n status packets as the UDP relay hands them on: gravity (1 g) on IMU set 2, gyro on set 1 (x100). */
    void imu(int n, int gyro) {
        ByteBuffer b = ByteBuffer.allocate(1456).order(ByteOrder.LITTLE_ENDIAN);
        b.put(8, (byte) (10 << 4));
        b.putShort(12, (short) rows);  // the packet after the last row is the status packet
        b.putShort(16 + 2 * 12, (short) gyro).putShort(16 + 2 * 13, (short) gyro).putShort(16 + 2 * 14, (short) gyro);
        b.putShort(16 + 2 * 18, (short) 100);
        for (int i = 0; i < n; i++) {
            for (PacketConsumer consumer : ActivityRegistry.getInstance().listeners) consumer.onPacket(b.array());
        }
    }

    void gps(float speed, float accuracy) {
        // fixes are asked for at most once a second
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Location fix = new Location("gps");
        fix.setLatitude(54.3);
        fix.setSpeed(speed);
        fix.setAccuracy(accuracy);
        fix.setSpeedAccuracyMetersPerSecond(0.5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void imuAndGpsGiveTheMotionStateTheSettingsShow() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = (LocationManager) App.appContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GpsLocationManager.instance = null;

        LiveDeviceConfigTest.startDevice();
        LiveContentFragment fragment = LiveDeviceConfigTest.openDownView();
        shadowOf(Looper.getMainLooper()).idle();
        rows = ((LiveModeFragment) fragment.getChildFragmentManager().findFragmentById(com.caltelio.live.R.id.live_mode_container))
                .downChannel.packetCount;
        ConfigBean config = fragment.config;
        config.setFishingMode("SmartDetect");
        SonarMotionClassifierManager motion = SonarMotionClassifierManager.getInstance();

        // the device's first 50 status packets (a still unit: 1 g, no turn) set the gyro baseline
        assertTrue(LiveDeviceConfigTest.await(() -> motion.getClassifier(DEVICE).calibrated));
        // no more packets from the device: its next still status would undo a state set by a fix
        LiveStreamDecodeTest.closeDataSocket();
        assertEquals(R.string.motion_stationary, motion.getModeLabelResId(DEVICE, config));
        // a valid fix at 2 m/s (7.2 km/h, 3 or more is moving) wins over the still IMU
        gps(2f, 5f);
        assertEquals(R.string.motion_moving, motion.getModeLabelResId(DEVICE, config));
        // slow again: stationary; a fast fix 80 m inaccurate (50 m at most) is not counted
        gps(0.5f, 5f);
        assertEquals(R.string.motion_stationary, motion.getModeLabelResId(DEVICE, config));
        gps(2f, 80f);
        assertEquals(R.string.motion_stationary, motion.getModeLabelResId(DEVICE, config));
        // the gyro off its baseline moves it while the GPS is slow
        imu(20, 300);
        gps(0.5f, 5f);
        assertEquals(R.string.motion_moving, motion.getModeLabelResId(DEVICE, config));
        // a fishing mode chosen by hand is shown instead
        config.setFishingMode("STATIC");
        assertEquals(R.string.fishing_mode_static_anchor, motion.getModeLabelResId(DEVICE, config));
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitNow();
    }

    @AfterClass
    public static void stopDevice() {
        LiveDeviceConfigTest.stopDevice();
    }
}
