/*
 * Several unrelated Android, Gson and RxJava callbacks share this one class. The type code given
 * at construction selects which branch each interface method runs, and target is cast to the host
 * that branch expects. Permission and document-tree results go to a location manager or a playback
 * screen, insets are applied for one of two activities, Gson builds objects for a class, and
 * subscribing starts a firmware flash. A type and target that do not match fail with
 * ClassCastException on first use.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import app.device.ProtocolUtils;
import app.support.AppUtils;
import app.update2.BinState;
import app.update2.FirmwareUpdater;
import app.update2.FlashStep;
import com.caltelio.aio.view.ui.AioCombActivity;
import com.caltelio.common.base.App;
import com.caltelio.sonar.view.ui.PlayBackInfoActivity;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import androidx.core.graphics.Insets;
import base.HostActivity;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import location.GpsLocationManager;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Map;

public final class ActivityCallbacks implements OnApplyWindowInsetsListener, ActivityResultCallback, io.reactivex.rxjava3.core.ObservableOnSubscribe, ObjectConstructor {
    /**
     * Each method reads this differently: 3 selects the permission branch, 0 the padding insets
     * branch and 8 the Constructor-based Gson branch; any other value takes that method's default
     * branch.
     */
    public final int type;
    public final Object target;

    public ActivityCallbacks(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void onActivityResult(Object result) {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 3:
                // The result maps permission names to grant flags; a missing fine-location entry
                // falls back to FALSE, and a null value also counts as denied.
                Map<String, Boolean> perms = (Map) result;
                GpsLocationManager locationManager = (GpsLocationManager) obj;
                Boolean granted = perms.getOrDefault("android.permission.ACCESS_FINE_LOCATION", Boolean.FALSE);
                if (granted != null && granted.booleanValue()) {
                    locationManager.startLocationUpdates();
                } else {
                    locationManager.notifyError(App.appContext.getString(2131820914));
                }
                locationManager.hasFailed = true;
                return;
            default:
                ActivityResult activityResult = (ActivityResult) result;
                PlayBackInfoActivity activity = (PlayBackInfoActivity) obj;
                // -1 is Activity.RESULT_OK; a cancelled pick, a null Intent or a null Uri reaches
                // the final return with no change.
                if (activityResult.getResultCode() == -1) {
                    Intent data = activityResult.getData();
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String treeId = DocumentsContract.getTreeDocumentId(uri);
                            // Only a tree whose document id equals this exact value is accepted;
                            // any other folder shows the toast below instead.
                            if ("primary:Download/Caltelio Sonar".equals(treeId)) {
                                try {
                                    // Flag 3 asks for read and write access; the Uri string is
                                    // then stored under tree_uri in the private (mode 0)
                                    // saf_permission preferences.
                                    activity.getContentResolver().takePersistableUriPermission(uri, 3);
                                    activity.getSharedPreferences("saf_permission", 0).edit().putString("tree_uri", uri.toString()).apply();
                                } catch (SecurityException e) {
                                    // A refused grant is only printed, and the visibility check
                                    // below still runs.
                                    e.printStackTrace();
                                }
                                // 8 is View.GONE and 0 is View.VISIBLE, so the choose-folder
                                // button is hidden only when AppUtils.hasPersistedAccess accepts
                                // the saved tree Uri.
                                if (AppUtils.hasPersistedAccess(activity, AppUtils.getSavedTreeUri(activity))) {
                                    activity.chooseFolderButton.setVisibility(8);
                                } else {
                                    activity.chooseFolderButton.setVisibility(0);
                                }
                                return;
                            }
                            // Toast length 1 is LENGTH_LONG; the folder name fills the string
                            // resource's format argument.
                            Toast.makeText(activity, activity.getString(2131820916, "Caltelio Sonar"), 1).show();
                        }
                    }
                }
                return;
        }
    }

    @Override
    public final Object construct() {
        // Each call builds a new ConstructorConstructor with no instance creators and no
        // reflection filters, asks it for an ObjectConstructor of the class and returns the
        // instance that constructor builds.
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 8:
                // Type 8: target is a Constructor, and the class it belongs to is the one built.
                return new ConstructorConstructor(Collections.emptyMap(), true, Collections.emptyList()).get(TypeToken.get(((Constructor) obj).getDeclaringClass())).construct();
            default:
                return new ConstructorConstructor(Collections.emptyMap(), true, Collections.emptyList()).get(TypeToken.get((Class) obj)).construct();
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(final View v, WindowInsetsCompat insets) {
        switch (this.type) {
            // Case 0 pads the view by the inset sizes, records the top inset in the activity's
            // state field, and returns CONSUMED so child views receive no insets.
            case 0:
                AioCombActivity combActivity = (AioCombActivity) this.target;
                Intrinsics.checkNotNullParameter(v, "view");
                Insets systemBarsInsets = insets.getInsets(519);
                Intrinsics.checkNotNullExpressionValue(systemBarsInsets, "getInsets(...)");
                v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
                combActivity.state = systemBarsInsets.top;
                return WindowInsetsCompat.CONSUMED;
            default:
                HostActivity hostActivity = (HostActivity) this.target;
                // Other types only reapply the activity's saved systemUiFlags to the decor view
                // when this inset mask is visible; the insets pass on unchanged.
                if (insets.isVisible(519)) {
                    HostActivity activity = hostActivity;
                    activity.getWindow().getDecorView().setSystemUiVisibility(activity.systemUiFlags);
                }
                return insets;
        }
    }

    @Override
    public final void subscribe(io.reactivex.rxjava3.core.ObservableEmitter emitter) {
        FirmwareUpdater firmwareUpdater = (FirmwareUpdater) this.target;
        // Resets progress to SET_FLASH_MODE with zero bytes and sector and clears waitingReply,
        // then calls cancelTimeout before posting timeoutRunnable to mainHandler to run after
        // 30000 ms.
        firmwareUpdater.step = FlashStep.SET_FLASH_MODE;
        firmwareUpdater.bytesWritten = 0;
        firmwareUpdater.sectorIndex = 0;
        firmwareUpdater.waitingReply = false;
        firmwareUpdater.cancelTimeout();
        firmwareUpdater.mainHandler.postDelayed(firmwareUpdater.timeoutRunnable, 30000L);
        // Outside beam mode sendNextStep takes over, and none of the block fields below are set.
        if (!firmwareUpdater.beamMode) {
            firmwareUpdater.sendNextStep();
            return;
        }
        // The firmware is sent in 512-byte blocks; the last one may be shorter.
        firmwareUpdater.totalBlocks = (firmwareUpdater.firmwareLength + 511) / 512;
        // Example: firmwareLength 1300 gives totalBlocks (1300+511)/512 = 3 and lastBlockSize 276;
        // 1024 gives 2 blocks and remainder 0, which becomes a full 512. A length of 0 gives 0
        // blocks with lastBlockSize 512.
        firmwareUpdater.lastBlockSize = firmwareUpdater.firmwareLength % 512;
        if (firmwareUpdater.lastBlockSize == 0) {
            firmwareUpdater.lastBlockSize = 512;
        }
        firmwareUpdater.blockIndex = 0;
        int i2 = firmwareUpdater.totalBlocks;
        // currentBlock starts at 1 for two or more blocks and at 0 otherwise, e.g. 0 for a
        // 300-byte image.
        int i3 = i2 > 1 ? 1 : 0;
        firmwareUpdater.currentBlock = i3;
        firmwareUpdater.writeAddress = 0;

        firmwareUpdater.binState = BinState.WAKE_PS;
        // waitingReply is set before the first frame goes out; its payload is the single int 1 in
        // little-endian order.
        firmwareUpdater.waitingReply = true;
        firmwareUpdater.connection.send(ProtocolUtils.buildFrame(504, FirmwareUpdater.toLittleEndianBytes(new int[]{1})));
    }
}
