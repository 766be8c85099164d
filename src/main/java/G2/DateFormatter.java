package G2;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;

import com.caltelio.live.model.ScaleFactor;

import org.greenrobot.greendao.database.Database;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.sonar.binding.EventPoster;

/**
 * Static helpers: date text, the simulator flag, overlay scaling, unit conversion and the
 * greenDAO migration helpers.
 */
public final class DateFormatter {
    /** The migration callback SQLiteOpenHelper registers before an upgrade. */
    public static WeakReference<?> callbackRef;

    private DateFormatter() {
    }

    /** Millis as yyyyMMdd_HHmmss, the suffix of recording file names. */
    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatName(long millis) {
        return formatTimestamp(millis);
    }

    public static String formatDate(long millis) {
        return formatTimestamp(millis);
    }

    public static String formatTime(long millis) {
        return formatTimestamp(millis);
    }

    public static String format(long millis) {
        return formatTimestamp(millis);
    }

    /** Scale label: whole values without decimals, others with one. */
    public static String formatValue(float value) {
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }

    public static boolean isReplayMode() {
        return EventPoster.isActive();
    }

    public static boolean isPlaybackMode() {
        return isReplayMode();
    }

    public static boolean isOfflineMode() {
        return isReplayMode();
    }

    public static boolean useLocalFrameInterval() {
        return isReplayMode();
    }

    public static boolean isRecordSupported() {
        return isReplayMode();
    }

    /**
     * Moves and scales a panel's overlay labels like the GL view: zoom about the panel centre,
     * offsets as fractions of the panel size (GL y points up).
     */
    public static void applyScale(Context context, String key, View panel, ScaleFactor factor) {
        if (panel == null || factor == null) {
            return;
        }
        panel.setPivotX(panel.getWidth() / 2.0f);
        panel.setPivotY(panel.getHeight() / 2.0f);
        panel.setScaleX(factor.getScaleFactor());
        panel.setScaleY(factor.getScaleFactor());
        panel.setTranslationX(factor.getOffsetRateX() * panel.getWidth());
        panel.setTranslationY(-factor.getOffsetRateY() * panel.getHeight());
    }

    public static void applyLayout(Context context, String key, View panel, ScaleFactor factor) {
        applyScale(context, key, panel, factor);
    }

    public static void applyScaleFactor(Context context, String key, View panel, ScaleFactor factor) {
        applyScale(context, key, panel, factor);
    }

    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** kotlin.math.roundToInt: NaN throws. */
    public static int roundToInt(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) Math.round(value);
    }

    /** The downloadable emoji font configuration of the device's font provider, null when none. */
    public static androidx.emoji2.text.FontRequestEmojiCompatConfig getFontProvider(Context context) {
        return androidx.emoji2.text.DefaultEmojiCompatConfig.create(context);
    }

    /** Throws when a spacing in px is negative. */
    public static int checkSpacing(int value) {
        return androidx.core.util.Preconditions.checkArgumentNonnegative(value);
    }

    public static boolean tableExists(Database db, boolean isTemp, String tableName) {
        if (db == null || tableName == null || tableName.isEmpty()) {
            return false;
        }
        String master = isTemp ? "sqlite_temp_master" : "sqlite_master";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + master + " WHERE type = ? AND name = ?",
                    new String[]{"table", tableName});
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Calls the static method(Database, boolean) of each DAO class, e.g. dropTable/createTable. */
    public static void callDaoStatic(Database db, String methodName, boolean flag, Class<?>[] daoClasses) {
        for (Class<?> daoClass : daoClasses) {
            try {
                Method method = daoClass.getDeclaredMethod(methodName, Database.class, boolean.class);
                method.invoke(null, db, flag);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(methodName + " failed for " + daoClass.getName(), e);
            }
        }
    }
}
