package app.map;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.caltelio.common.base.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import location.GpsLocationManager;

/**
 * LocationListener that forwards location updates to the listeners registered with
 * GpsLocationManager and reports a disabled provider as an error.
 */
public final class LocationReporter implements LocationListener
{
    /**
     * Listeners are read from owner.source on each update, so dispatchers registered later still
     * get later fixes.
     */
    public final GpsLocationManager owner;

    public LocationReporter(GpsLocationManager owner) {
        this.owner = owner;
    }

    /* Called when the device has obtained a new absolute location. */
    @Override
    public final void onLocationChanged(final Location location)
    {
        // 通知监听者
        for (final LocationDispatcher l : (java.util.List<LocationDispatcher>) this.owner.source) {
            // Every dispatcher gets the location as passed in, including null, because the null
            // check comes after this loop.
            l.onLocationChanged(location);
        }

        // 格式化位置信息（结果未被使用）
        if (location != null) {
            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();
            final float accuracy = location.getAccuracy();
            final long time = location.getTime();

            final double altitude = location.hasAltitude() ? location.getAltitude() : 0.0;
            final float speed = location.hasSpeed() ? location.getSpeed() : 0.0f;
            final float bearing = location.hasBearing() ? location.getBearing() : 0.0f;

            String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
            String.format("纬度: %.6f\n经度: %.6f\n"
                            + "海拔: %.2f米\n速度: %.2f米/秒 (%.2f公里/小时)\n"
                            + "方位角: %.2f°\n精度: %.2f米\n时间: %s",
                    latitude, longitude,
                    altitude, speed, speed * 3.6f,
                    bearing,
                    accuracy, timeStr
            );
        }
    }

    /* Triggered when the status of the provider changes. */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    /* Called when the provider is enabled by the user. */
    @Override
    public final void onProviderEnabled(String provider)
    {

    }

    /* Called when the provider is disabled by the user. */
    @Override
    public final void onProviderDisabled(String provider)
    {
        // The message comes from a string resource resolved against App.appContext each time a
        // provider is disabled, so it follows the current configuration.
        final String errorMsg = App.appContext.getString(2131820761);
        // Only a disabled provider is reported; enabling a provider and status changes are
        // ignored.
        this.owner.notifyError(errorMsg);
    }
}
