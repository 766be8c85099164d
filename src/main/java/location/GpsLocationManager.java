/*
 * Serves two roles chosen by the constructor's mode and shares the same untyped fields between
 * them. With mode 2, which the singleton always uses, it keeps a list of LocationDispatcher
 * clients. Once a client is added and permission, providers and settings allow, it registers one
 * LocationReporter with the system LocationManager and forwards errors and the last known fix to
 * the clients. With any other mode it plays back a sonar file on a main-thread Handler:
 * startReplay opens a SonarFileReader, start or resume begins, and each frame posts the next
 * through a DelayedTask. Replay methods expect systemService to be a Handler, so they need an
 * instance built with a mode other than 2.
 */
package location;

import app.sonar.binding.EventPoster;

import tasks.DelayedTask;

import org.greenrobot.eventbus.EventBus;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

/* Dead OkHttp exchange role, kept as written: it needs okhttp 4 internals (RealCall, ExchangeFinder,
   Exchange) and the served okhttp is 3.11, so it stays out of compilation.
import C2.i_2;
import C2.k;

import app.ui.listeners.PopupCallback;

import F2.F_2;

import L2.v_2;

import N2.d_2;
*/

import app.map.LocationDispatcher;
import app.map.LocationReporter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.caltelio.common.base.App;
import com.caltelio.common.model.SonarFileBean;

import app.live.LiveContentFragment;

import app.sonar.ui.ToastUtil;

import app.sonar2.SonarFileReader;

import replay.DelayListener;
import replay.ReplayListener;

/* Dead-role imports (see the constructor below).
import g2.j;
*/

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/*
import y2.B_2;
import y2.C_2;
*/

public final class GpsLocationManager implements Runnable {
    /**
     * Role slot: in the location role it holds the CopyOnWriteArrayList of LocationDispatcher
     * clients, and in the replay role the open SonarFileReader, or null.
     */
    public Object source;
    /**
     * A LocationManager in mode 2, otherwise a Handler on the main looper that schedules replay
     * frames.
     */
    public final Object systemService;
    /**
     * In the location role true means updates are registered, and startLocationUpdates then does
     * nothing. In the replay role true means frames keep being scheduled.
     */
    public boolean running;
    /**
     * Created on the first getInstance call, always in mode 2.
     */
    public static GpsLocationManager instance;
    /**
     * In the replay role this is the optional DelayListener told each frame delay. In the location
     * role it is read as the ActivityResultLauncher that asks for fine location permission.
     */
    public Object replayCallback;
    /**
     * In the location role a true value stops startLocationUpdates from launching the permission
     * request; resume and resetReplay clear it.
     */
    public boolean hasFailed;
    /**
     * The ReplayListener that receives frames in the replay role, or the LocationReporter
     * registered for updates in the location role.
     */
    public Object locationListener;

    /**
     * Mode 2 builds the location role with an empty client list. Any other mode leaves source,
     * running and hasFailed at their defaults and only creates the main-looper Handler.
     */
    public GpsLocationManager(int mode) {
        switch (mode) {
            case 2:
                this.source = new CopyOnWriteArrayList<>();
                this.running = false;
                this.hasFailed = false;
                // May be null if the service is unavailable; findLastKnownLocation and
                // startLocationUpdates check for that.
                this.systemService = (LocationManager) App.appContext.getSystemService("location");
                return;
            default:
                this.systemService = new Handler(Looper.getMainLooper());
                return;
        }
    }

    /* Dead OkHttp exchange role, kept as written: it needs okhttp 4 internals (RealCall, ExchangeFinder,
       Exchange) and the served okhttp is 3.11, so it stays out of compilation.
    public GpsLocationManager(i_2 notificationHeaderFactory, C2.e_2 finder, D2.e_2 connectionFinder) {
        j.e(finder, "finder");
        this.source = notificationHeaderFactory;
        this.systemService = finder;
        this.locationListener = connectionFinder;
        this.replayCallback = connectionFinder.f();
    }
    */

    public static GpsLocationManager getInstance() {
        if (instance == null) {
            instance = new GpsLocationManager(2);
        }
        return instance;
    }

    public static boolean hasLocationPermission() {
        // Only ACCESS_FINE_LOCATION is checked, so coarse permission alone counts as not granted.
        return ContextCompat.checkSelfPermission(App.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Fine permission granted and at least one provider enabled. */
    public static boolean isLocationAvailable() {
        LocationManager locationManager = (LocationManager) App.appContext.getSystemService("location");
        return hasLocationPermission() && locationManager != null && !locationManager.getProviders(true).isEmpty();
    }

    public static boolean isEnabled() {
        return isLocationAvailable();
    }

    public void startReplay(String clientId, SonarFileBean bean, ReplayListener replayListener) {
        // Mask 8 makes the static overload drop the delay listener, so no DelayListener is called.
        startReplay(this, clientId, bean, replayListener, null, 8);
    }

    public void startReplay(String clientId, SonarFileBean bean, ReplayListener replayListener, DelayListener delayListener) {
        // Mask 0 keeps the given DelayListener.
        startReplay(this, clientId, bean, replayListener, delayListener, 0);
    }

    public void start() {
        // Same as resume: it does nothing without an opened reader or while already running.
        resume();
    }

    /** DelayedTask kind 1 runs this: the next replayed frame. */
    @Override
    public void run() {
        scheduleReplay();
    }

    public void release() {
        // Unlike resetReplay, this also closes the reader and drops both listeners.
        stopReplay();
    }

    public static void startReplay(GpsLocationManager replayer, String clientId, SonarFileBean frameByteProvider, ReplayListener replayListener, DelayListener replayTimingCallback, int mask) {
        // Bit 8 of mask discards replayTimingCallback, and the 3-argument overload always passes
        // 8.
        if ((mask & 8) != 0)
            replayTimingCallback = null;
        // clientId must be non-null; the check runs before any state changes.
        Objects.requireNonNull(clientId, "clientId");
        // The earlier replay is stopped and its reader closed first, so no queued frame from it
        // survives once the new listeners are installed.
        replayer.stopReplay();
        replayer.locationListener = replayListener;
        replayer.replayCallback = replayTimingCallback;

        try {
            // This only opens the file; frames start after start or resume.
            replayer.source = new SonarFileReader(clientId, frameByteProvider);
        }
        catch (IOException e) {
            Log.e("ReplayManager", "Failed to open file: " + e.getMessage());
            // On failure stopReplay also clears the listeners set just above, leaving source null
            // so resume returns at once.
            replayer.stopReplay();
        }
    }

    /* Dead OkHttp exchange role (see the constructor above).
    public IOException finishExchange(boolean responseDone, boolean requestDone, IOException ioe) {
        i_2 notificationHeaderFactory = (i_2) this.source;
        if (ioe != null) {
            // The failure is recorded before the exchange is finished.
            trackFailure(ioe);
        }

        return notificationHeaderFactory.i(this, requestDone, responseDone, ioe);
    }

    public C2.c_2 createCodec(F2.i_2 request, boolean isRequest) {
        // Here running holds the isRequest flag. The request body must be non-null.
        this.running = isRequest;
        B_2 requestBody = (B_2) request.e;
        j.b(requestBody);
        long contentLength = requestBody.contentLength();
        v_2 requestBodySink = ((D2.e_2) this.locationListener).b(request, contentLength);
        return new C2.c_2(this, requestBodySink, contentLength);
    }
    */

    public Location findLastKnownLocation() {
        Location location;
        List<String> availableProviders;
        LocationManager locationManager = (LocationManager)systemService;
        // Returns null without fine permission or without a LocationManager.
        if (!hasLocationPermission() || locationManager == null) {
            return null;
        }
        try {
            availableProviders = locationManager.getProviders(true);
            Objects.toString(availableProviders);
            // Only enabled providers are tried, in the order gps, fused, network, and the first
            // non-null cached fix wins. This order differs from the one startLocationUpdates uses
            // to pick a provider.
            boolean containsGps = availableProviders.contains("gps");
            if (containsGps) {
                location = locationManager.getLastKnownLocation("gps");
                if (location != null) {
                    return location;
                }
            }
            boolean containsFused = availableProviders.contains("fused");
            if (containsFused) {
                location = locationManager.getLastKnownLocation("fused");
                if (location != null) {
                    return location;
                }
            }
            boolean containsNetwork = availableProviders.contains("network");
            if (containsNetwork) {
                location = locationManager.getLastKnownLocation("network");
                if (location != null) {
                    return location;
                }
            }
            return null;
        }
        catch (SecurityException e) {
            // A permission revoked between the check and the call lands here and yields null.
            Log.e("GPSLocationManager", "获取最后已知位置异常", e);
            return null;
        }
    }

    public void notifyError(String errorMsg) {
        // The loop iterates a snapshot of the CopyOnWriteArrayList, so clients added or removed
        // during dispatch do not disturb it.
        for (LocationDispatcher locationDispatcher : (CopyOnWriteArrayList<LocationDispatcher>) this.source) {
            // Mode 0 only logs and mode 1 ignores the error. Mode 2 and any other mode log the
            // message and post event 6007 to the default EventBus when it equals string resource
            // 2131820914, the same text the permission toast in startLocationUpdates shows.
            switch (locationDispatcher.mode) {
                case 0: {
                    Log.e("RecordManager", "GPS error: " + errorMsg);
                    break;
                }
                case 1: {
                    break;
                }
                case 2: {
                    Log.e("LocationError", errorMsg);
                    if (App.appContext.getString(2131820914).equals(errorMsg)) {
                        EventPoster.post(6007, EventBus.getDefault());
                    }
                    break;
                }
                default: {
                    Log.e("LocationError", errorMsg);
                    // Other modes expect target to be a LiveContentFragment; requireContext throws
                    // if that fragment is not attached.
                    LiveContentFragment liveFragment = (LiveContentFragment)locationDispatcher.target;
                    if (liveFragment.requireContext().getString(2131820914).equals(errorMsg)) {
                        EventPoster.post(6007, EventBus.getDefault());
                    }
                }
            }
        }
    }

    /* Dead OkHttp exchange role (see the constructor above).
    public C_2 acquireConnection(boolean longExchange) {
        try {
            C_2 realCall = ((D2.e_2) this.locationListener).e(longExchange);
            if(realCall != null)
                realCall.m = this;
            return realCall;
        }
        catch (Exception e) {
            // The codec may throw IOException without declaring it
            if (e instanceof IOException) {
                trackFailure((IOException) e);
            }
            throw e;
        }
    }
    */

    public void addListener(LocationDispatcher locationDispatcher) {
        CopyOnWriteArrayList<LocationDispatcher> dispatchers = (CopyOnWriteArrayList)source;
        // A null client is ignored and no start is attempted.
        if (locationDispatcher == null) {
            return;
        }

        // Duplicates are kept out, but startLocationUpdates is still called, so adding an existing
        // client retries a start that earlier returned early, for example for lack of permission.
        if (!dispatchers.contains(locationDispatcher)) {
            dispatchers.add(locationDispatcher);
            dispatchers.size();
        }

        // This does nothing if updates are already running.
        startLocationUpdates();
    }

    public void removeListener(LocationDispatcher locationDispatcher) {
        CopyOnWriteArrayList<LocationDispatcher> dispatchers = (CopyOnWriteArrayList)source;
        if (locationDispatcher == null) {
            return;
        }

        dispatchers.remove(locationDispatcher);
        dispatchers.size();
        // Updates are unregistered only when the last client leaves. running is reset only when a
        // reporter existed, and that reporter is kept if there is no LocationManager.
        if(dispatchers.isEmpty()) {
            LocationReporter reporter = (LocationReporter) locationListener;
            if (reporter != null) {
                LocationManager locationService = (LocationManager) systemService;
                if (locationService != null) {
                    locationService.removeUpdates(reporter);
                    locationListener = null;
                }

                running = false;
            }
        }
    }

    public void stopReplay() {
        // Handler callbacks are removed before the reader is closed, so no queued frame reads from
        // a closed reader.
        resetReplay();

        try {
            SonarFileReader sonarFileReader = (SonarFileReader)source;
            if(sonarFileReader != null)
                sonarFileReader.close();
        }
        catch (IOException ignored) {
        }

        // These fields are cleared even if close failed, so the next startReplay begins from an
        // empty state.
        source = null;
        locationListener = null;
        replayCallback = null;
    }

    public void resetReplay() {
        // running goes false and every queued callback and message on the Handler is dropped,
        // which ends the frame chain. The reader is rewound to frame 0 but stays open.
        running = false;
        ((Handler)systemService).removeCallbacksAndMessages(null);
        if(source != null) {
            SonarFileReader sonarFileReader = (SonarFileReader) source;
            sonarFileReader.readIndex = 0;
        }

        hasFailed = false;
    }

    public void resume() {
        // An open reader is required, and while running the method returns so a second call cannot
        // start a second frame chain.
        if (source == null || running) {
            return;
        }
        
        running = true;
        hasFailed = false;
        // The first frame plays at once; later frames follow through delayed tasks.
        scheduleReplay();
    }

    public void scheduleReplay() {
        SonarFileReader sonarFileReader = (SonarFileReader)source;
        if(sonarFileReader != null) {
            // Once resetReplay has cleared running, a stray call plays nothing.
            if (!running)
                return;
            
            try {
                // readFrame advances readIndex; the listener receives the frame data together with
                // the reader's channelType.
                int[] data = sonarFileReader.readFrame();
                SonarFileReader sonarFileReader1 = (SonarFileReader)source;
                Objects.requireNonNull(sonarFileReader1);
                int type = sonarFileReader1.channelType;
                ReplayListener replayListener = (ReplayListener)locationListener;
                if(replayListener != null)
                    replayListener.onFrame(data, type);


                SonarFileReader sonarFileReader2 = (SonarFileReader)source;
                Objects.requireNonNull(sonarFileReader2);
                // Adding frameCount before the modulo keeps the index non-negative. With 3 frames,
                // readIndex 1 gives current 0, and readIndex 0 gives current 2.
                int currentIndex = (sonarFileReader2.readIndex - 1 + sonarFileReader2.frameCount) % sonarFileReader2.frameCount; // readFrame has moved readIndex past the frame just played
                SonarFileReader sonarFileReader3 = (SonarFileReader)source;
                Objects.requireNonNull(sonarFileReader3);
                // After the last frame the next index wraps to 0, so that delay is measured
                // against the first frame's id.
                int nextIndex = (currentIndex + 1) % sonarFileReader3.frameCount;

                SonarFileReader sonarFileReader4 = (SonarFileReader)source;
                Objects.requireNonNull(sonarFileReader4);
                int curFrameId = sonarFileReader4.frameIds[currentIndex]; // 当前序号
                SonarFileReader sonarFileReader5 = (SonarFileReader)source;
                Objects.requireNonNull(sonarFileReader5);
                int nextFrameId = sonarFileReader5.frameIds[nextIndex]; // 下一序号
                int todoDelayTime = nextFrameId - curFrameId; // 下一序号与当前序号之差作为下次回放的延时间隔。
                // Example with frameIds {100, 140, 150}: after frame 0 the delay is 140 - 100 = 40
                // ms, and after frame 2 it is 100 - 150 = -50, raised to 1 ms. Gaps above 1000 are
                // capped at 1000 ms.
                if (todoDelayTime < 1) {
                    todoDelayTime = 1;
                }

                SonarFileReader sonarFileReader6 = (SonarFileReader)source;
                Objects.requireNonNull(sonarFileReader6);
                if (todoDelayTime > 1000) {
                    todoDelayTime = 1000;
                }

                if (todoDelayTime <= 0) {
                    todoDelayTime = 40;
                }

                // The optional DelayListener is told the final delay. The next frame is then
                // posted on the Handler with that many milliseconds of delay.
                DelayListener delayListener = (DelayListener) replayCallback;
                if(delayListener != null)
                    delayListener.onDelay(todoDelayTime);

                ((Handler)systemService).postDelayed(new DelayedTask(this, 1), (long)todoDelayTime);
            }
            catch (IOException e) {
                // A read error ends the replay entirely, closing the reader and clearing the
                // listeners.
                Log.e("ReplayManager", "Replay error: " + e.getMessage());
                stopReplay();
            }
        }
    }

    /* Dead OkHttp exchange role (see the constructor above).
    public void trackFailure(IOException ioEx) {
        this.hasFailed = true;
        ((C2.e_2) this.systemService).c(ioEx);
        k connection = ((D2.e_2) this.locationListener).f();
        i_2 notificationHeaderFactory = (i_2) this.source;

        synchronized(connection) {
            if(ioEx instanceof F_2)
            {
                if(((F_2)ioEx).b == F2.c_2.REFUSED_STREAM) {
                    ++connection.n;
                    if(connection.n > 1) {
                        connection.j_2 = true;
                        ++connection.l;
                    }
                } else if(((F_2)ioEx).b != F2.c_2.CANCEL || !notificationHeaderFactory.s) {
                    connection.j_2 = true;
                    ++connection.l;
                }
            } else if(connection.g == null || ioEx instanceof F2.a_2) {
                connection.j_2 = true;
                if(connection.m == 0) {
                    k.d(notificationHeaderFactory.b, connection.b, ioEx);
                    ++connection.l;
                }
            }
        }
    }
    */

    public void startLocationUpdates() {
        // Location role only: source must be the client list and systemService the
        // LocationManager.
        CopyOnWriteArrayList<LocationDispatcher> listeners = (CopyOnWriteArrayList)this.source;
        LocationManager locationService1 = (LocationManager)this.systemService;
        // 权限检查
        final boolean isRunning = running;
        // Nothing happens while updates are running or when there are no clients.
        final boolean isFEmpty = listeners.isEmpty();

        if (!isRunning && !isFEmpty) {
            boolean hasPermission = hasLocationPermission();
            // Without permission the user gets a long toast, and the request is launched only if
            // hasFailed is false and replayCallback holds a launcher. The method then returns, so
            // a later addListener has to retry.
            if (!hasPermission) {
                Context context = App.appContext;
                if (context != null) {
                    ToastUtil.showToast(context, context.getString(2131820914), Toast.LENGTH_LONG);
                }

                if(!hasFailed) {
                    ActivityResultLauncher<String[]> requester = (ActivityResultLauncher<String[]>) replayCallback;
                    if (requester != null) {
                        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                        requester.launch(permissions);
                    }
                }
                
                return;
            }
            
            // A missing LocationManager, or no providers at all, is reported through notifyError
            // with string 2131820758.
            if (locationService1 == null) {
                notifyError(App.appContext.getString(2131820758));
                return;
            }
            
            List<String> allProviders = locationService1.getAllProviders();
            if (allProviders == null || allProviders.isEmpty()) {
                notifyError(App.appContext.getString(2131820758));
                return;
            }
            
            boolean providersEnabled;
            // An exception while listing enabled providers counts the same as location being
            // switched off.
            try {
                List<String> enabledProviders = locationService1.getProviders(true);
                providersEnabled = enabledProviders != null && !enabledProviders.isEmpty();
            } catch (Exception e) {
                Log.e("GPSLocationManager", "检查位置服务异常", e);
                providersEnabled = false;
            }

            if (!providersEnabled) {
                notifyError(App.appContext.getString(2131820745));
                // With no enabled provider, clients are told and the system location settings
                // screen is opened. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                // started from the application context.
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.appContext.startActivity(intent);
                return;
            }
            
            String targetProvider = null;
            // Permission is checked again just before registering.
            if (!hasLocationPermission()) {
                Log.e("GPSLocationManager", "No permission, cannot start");
                return;
            }
            
            List<String> providers = locationService1.getProviders(true);
            
            // The preference here is gps, then network, then fused, then the first other enabled
            // provider.
            if (providers != null && providers.contains("gps")) {
                targetProvider = "gps";
            } else if (providers != null && providers.contains("network")) {
                targetProvider = "network";
            } else if (providers != null && providers.contains("fused")) {
                targetProvider = "fused";
            } else if (providers != null && !providers.isEmpty()) {
                targetProvider = providers.get(0);
            }
            
            if (targetProvider == null) {
                notifyError(App.appContext.getString(2131820758));
                return;
            }
            
            // The reporter is created once and reused, so removeUpdates in removeListener
            // unregisters the same object.
            if (locationListener == null) {
                locationListener = new LocationReporter(this);
            }
            
            // Updates come at most every 1000 ms with no minimum distance, delivered on the main
            // looper.
            locationService1.requestLocationUpdates(targetProvider, 1000L, 0f, (LocationReporter)locationListener, Looper.getMainLooper());
            running = true;
            // running is set only after registration succeeds. Any cached fix is then pushed to
            // every client at once, so they need not wait for the first update.
            Location lastLocation = findLastKnownLocation();
            if (lastLocation != null) {
                for (LocationDispatcher client : listeners) {
                    client.onLocationChanged(lastLocation);
                }
            }
        }
    }
}
