/*
 * Collects static helpers that the app calls from many places: reading assets (color maps, raw
 * bytes, text), building and checking OkHttp header lists, turning theme attributes into values
 * and interpolators, encoding Kotlin durations as raw longs, converting key-value pairs into a
 * Bundle, and querying network interfaces, DHCP leases and storage-access grants. Most helpers
 * stand alone. The one shared state is the pair of static version fields: checkVersionChanged
 * fills them when the installed version differs from the stored one, and saveVersionInfo writes
 * them back later, so the two must be called in that order. Header building relies on
 * getProgressionLastElement, validateHeaderName and validateHeaderValue, and the slow duration
 * path relies on coerceToMaxDuration and toDurationRaw.
 */
package app.support;

import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;

import shape.MapViewListener;
import shape.MasterConnector;
import shape.NamedThreadFactory;
import shape.DefaultThreadFactory;

import com.google.android.material.shape.CornerTreatment;
import G2.DateFormatter;

import androidx.core.graphics.PathParser;
import androidx.core.graphics.PathParser.PathDataNode;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

import androidx.core.view.ViewCompat;
import views.ViewChildrenCoroutineKt;
import kotlin.sequences.SequencesKt;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import check.Preconditions;

import kotlin.collections.CollectionsKt;

import app.sonar3.SonarMath;

import kotlin.Pair;

import java.util.Iterator;

import kotlin.text.StringsKt;

import okhttp3.Headers;

import app.router.ARouterHelper;

import app.display.DisplayConfig;

import com.google.android.material.resources.MaterialAttributes;

import app.thread.CertificateUtil;

import tag.ViewTagList;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import kotlin.time.DurationUnit;
import kotlin.time.DurationUnitKt;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.ViewModel;

import com.caltelio.common.base.App;
import com.caltelio.common.model.DefaultParameters;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Declared abstract and given only static members, so it works as a namespace and cannot be
 * instantiated directly.
 */
public abstract class AppUtils {

    /**
     * Shared with checkVersionChanged, which sets both fields only when it detects a version
     * change. saveVersionInfo persists them only when the name is non-empty and the code is
     * non-zero, so until a change is seen they stay null and 0 and nothing is saved.
     */
    public static String lastVersionName;
    public static int    lastVersionCode;

    /**
     * Returns a flat RGBA array of four floats per valid row, or null when no row is valid or the
     * asset cannot be read. For example, the row "0.2, 1.5, -0.1" becomes 0.2, 1, 0, 1: each
     * channel is clamped to [0, 1] and a missing alpha defaults to 1.
     */
    public static float[] loadColorMap(String fileName) {
        float[] temp = new float[256 * 4];
        int count = 0;

        try (InputStream is = App.appContext.getAssets().open("colormap/" + fileName);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {

            String line;
            int lineNumber = 0;
            while ((line = br.readLine()) != null  ) {
                lineNumber++;
                // The first four lines are skipped whatever they hold, so a color row placed there
                // is lost. Lines that are blank or start with // are skipped at any position.
                if (lineNumber <= 4 || line.trim().isEmpty() || line.trim().startsWith("//")) continue;

                // 最多4列RGBA
                String[] parts = line.split("\\s*,\\s*", 4);
                // Rows with fewer than three values are skipped silently, without a log entry.
                if (parts.length < 3) continue;

                try {
                    float r = clampUnit(Float.parseFloat(parts[0]));
                    float g = clampUnit(Float.parseFloat(parts[1]));
                    float b = clampUnit(Float.parseFloat(parts[2]));
                    float a = (parts.length > 3) ? clampUnit(Float.parseFloat(parts[3])) : 1.0f;

                    // 防止越界扩容
                    if (count + 4 > temp.length) {
                        temp = Arrays.copyOf(temp, temp.length * 2);
                    }
                    temp[count++] = r;
                    temp[count++] = g;
                    temp[count++] = b;
                    temp[count++] = a;
                } catch (NumberFormatException e) {
                    Log.e("a", "Invalid color at line " + lineNumber + ": " + line);
                }
            }

            // 最后裁剪
            return count > 0 ? Arrays.copyOf(temp, count) : null;

        } catch (IOException e) {
            Log.e("a", "Error loading color map: " + fileName + e);
            return null;
        }
    }

    /**
     * Clamps to [0, 1]. A NaN passes through unchanged, because both comparisons are false, and
     * Float.parseFloat does accept "NaN".
     */
    public static float clampUnit(float value) {
        if (value < 0) return 0;
        if (value > 1) return 1;
        return value;
    }
    /**
     * Returns null whenever no change applies: API below 31, an undefined or zero adjustment, or a
     * null typeface. Callers should treat null as "keep the current typeface". For example, weight
     * 400 with an adjustment of 300 gives 700, and 900 + 300 is clamped to 1000. The italic flag
     * is kept.
     */
    public static android.graphics.Typeface createAdjustedTypeface(android.content.res.Configuration config, android.graphics.Typeface current) {
        if (android.os.Build.VERSION.SDK_INT < 31) return null;
        if (config.fontWeightAdjustment == android.content.res.Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED) return null;
        if (config.fontWeightAdjustment == 0) return null;
        if (current == null) return null;
        return android.graphics.Typeface.create(
                current,
                androidx.core.math.MathUtils.clamp(current.getWeight() + config.fontWeightAdjustment, 1, 1000),
                current.isItalic()
        );
    }

    /**
     * Takes names and values that alternate, each element is trimmed, and every pair is checked
     * before the Headers object is built. The caller's array is left untouched because the
     * trimming is done on a clone.
     */
    public static Headers buildHeaders(String... inHeaders) {
        if (inHeaders.length % 2 != 0) {
            throw new IllegalArgumentException("Expected alternating header names and values");
        } else {
            String[] headers = (String[]) inHeaders.clone();

            for(int i = 0; i < headers.length; ++i) {
                String name = headers[i];
                // The null check runs over every element, values as well as names, before any
                // validation.
                if (name == null) {
                    throw new IllegalArgumentException("Headers cannot be null");
                }
                name = StringsKt.trim((CharSequence) name).toString();
                headers[i] = name;
            }

            // Check for bad headers
            int step = 2;
            // This is the last even index that is at most length - 1. With four strings, end is 3
            // and the result is 2, so the loop checks index 0 and then index 2. For an empty
            // array, end is -1 and the result is -1, so the loop is skipped.
            int progression = getProgressionLastElement(0, headers.length - 1, step);
            if (progression >= 0) {
                int index = 0;
                while(true) {
                    String name = headers[index];
                    String value = headers[index + 1];
                    validateHeaderName(name);
                    validateHeaderValue(value, name);
                    // The loop stops after handling the computed last index. It does not test
                    // index < length, because the value from getProgressionLastElement already
                    // lands exactly on the last pair.
                    if (index == progression) {
                        break;
                    } else {
                        index += step;
                    }
                }
            }

            return Headers.of(headers);
        }
    }

    /**
     * An empty context returns current unchanged, which skips the plus call. Otherwise, elements
     * of context replace elements of current that have the same key, as in the usual coroutine
     * context plus.
     */
    public static final CoroutineContext mergeContext(CoroutineContext current, CoroutineContext context) {
        Preconditions.checkParam(context, "context");
        if(context == EmptyCoroutineContext.INSTANCE) {
            return current;
        }
        return current.plus(context);
    }

    /**
     * Reads the asset in 1 KB chunks and returns its full bytes. An empty asset gives an empty
     * array, and an IOException gives null after its stack trace is printed. The finally block
     * closes the stream on both paths.
     */
    public static byte[] readAssetBytes(Context context, String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            return byteArrayOutputStream.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Every line gets a newline appended, the last one included, so "a\r\nb" becomes "a\nb\n". On
     * an IOException the method returns whatever text was read before it, possibly an empty
     * string, and never null.
     */
    public static String readAssetText(Context context, String fileName) {
        StringBuilder result = new StringBuilder();
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }
            reader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Nulls the half-open range from startIndex up to toIndex. It does nothing when startIndex >=
     * toIndex. Indices outside the array throw ArrayIndexOutOfBoundsException. Note the parameter
     * order: the start index comes first, the array second.
     */
    public static final void fillNulls(int startIndex, Object[] array, int toIndex) {
        Preconditions.checkParam(array, "<this>");
        for(int fromIndex = startIndex; fromIndex < toIndex; ++fromIndex) {
            array[fromIndex] = null;
        }
    }

    public static int getThemeIntOrDefault(Context context, int attributeResId, int defaultValue) {
        android.util.TypedValue tv = MaterialAttributes.resolve(context, attributeResId);
        // Only a decimal integer type is accepted. An attribute that resolves to a hex integer, a
        // dimension or any other type falls back to defaultValue, as does one that does not
        // resolve.
        if (tv != null && tv.type == android.util.TypedValue.TYPE_INT_DEC) {
            return tv.data;
        }
        return defaultValue;
    }

    /**
     * Three outcomes are possible. An unresolved attribute gives the default. A
     * "cubic-bezier(x1,y1,x2,y2)" or "path(...)" string builds a PathInterpolator. Any other
     * string falls through to loading easingValue.resourceId as an interpolator resource. A
     * resolved value that is not a string throws.
     */
    public static android.animation.TimeInterpolator resolveMotionEasing(Context context, int attrResId, android.animation.TimeInterpolator defaultInterpolator) {
        android.util.TypedValue easingValue = new android.util.TypedValue();
        if (!context.getTheme().resolveAttribute(attrResId, easingValue, true)) {
            return defaultInterpolator;
        }

        if (easingValue.type != android.util.TypedValue.TYPE_STRING) {
            throw new IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.");
        }

        String easing = String.valueOf(easingValue.string);
        if (startsWithFunction(easing, "cubic-bezier") || startsWithFunction(easing, "path")) {
            android.graphics.Path path;
            if (startsWithFunction(easing, "cubic-bezier")) {
                // The substring removes the function name, its "(" and the trailing ")". For
                // example, "cubic-bezier(0.4,0,0.2,1)" leaves "0.4,0,0.2,1", which splits into
                // four points. Spaces around the numbers are tolerated because Float.parseFloat
                // trims them.
                String bezierArgs = easing.substring(
                        "cubic-bezier".length() + 1, easing.length() - 1);
                String[] controlPoints = bezierArgs.split(",");
                if (controlPoints.length != 4) {
                    throw new IllegalArgumentException("Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " + controlPoints.length);
                }
                // Each of the four values, the y values included, must lie in [0, 1]. An overshoot
                // curve with y = 1.5 throws instead of being clamped.
                float xStartControl = parseControlPoint(controlPoints, 0);
                float yStartControl = parseControlPoint(controlPoints, 1);
                float xEndControl = parseControlPoint(controlPoints, 2);
                float yEndControl = parseControlPoint(controlPoints, 3);
                return new android.view.animation.PathInterpolator(xStartControl, yStartControl, xEndControl, yEndControl);
            } else if (startsWithFunction(easing, "path")) {
                String pathString = easing.substring(
                        "path".length() + 1, easing.length() - 1);
                path = new android.graphics.Path();
                // Parse errors from the path data are wrapped in a RuntimeException whose message
                // includes the path string, so the faulty attribute can be identified.
                PathDataNode[] nodes = PathParser.createNodesFromPathData(pathString);
                try {
                    PathDataNode.nodesToPath(nodes, path);
                } catch (RuntimeException e) {
                    throw new RuntimeException("Error in parsing " + pathString, e);
                }
                return new android.view.animation.PathInterpolator(path);
            } else {
                throw new IllegalArgumentException("Invalid motion easing type: " + easing);
            }
        }

        return android.view.animation.AnimationUtils.loadInterpolator(context, easingValue.resourceId);
    }

    /**
     * The prefix must be followed immediately by "(" and the value must end with ")". So
     * "path(M0,0 L1,1)" matches, while "path" and "paths(...)" do not.
     */
    public static boolean startsWithFunction(String value, String prefix) {
        return value.startsWith(prefix + "(") && value.endsWith(")");
    }

    public static float parseControlPoint(String[] controlPoints, int index) {
        float controlPoint = Float.parseFloat(controlPoints[index]);
        if (controlPoint < 0 || controlPoint > 1) {
            throw new IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: " + controlPoint);
        }
        return controlPoint;
    }

    public static void setLineSpacingPx(android.widget.TextView view, int spacingPx) {
        DateFormatter.checkSpacing(spacingPx);
        // getFontMetricsInt(null) returns the font's own line spacing in pixels. The difference is
        // passed as extra spacing with a multiplier of 1, so the final baseline distance equals
        // spacingPx. For example, a font spacing of 20 and a target of 28 adds 8, and a target of
        // 16 adds -4.
        int currentPx = view.getPaint().getFontMetricsInt(null);
        if (spacingPx != currentPx) {
            view.setLineSpacing(spacingPx - currentPx, 1.0f);
        }
    }

    /**
     * Sums the elevation of every View ancestor, stopping at the first parent that is not a View.
     * The sum is stored as the listener's draw offset. When display config is missing or disabled,
     * the method returns early and leaves any earlier offset in place.
     */
    public static void updateDrawOffset(View view, MasterConnector controller) {
        DisplayConfig displayConfig = controller.listener.displayConfig;
        if (displayConfig == null || !displayConfig.enabled) {
            return;
        }
        float maxElevation = 0f;
        android.view.ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View parentView = (View) parent;
            maxElevation += ViewCompat.getElevation(parentView);
            parent = parent.getParent();
        }
        MapViewListener listener = controller.listener;
        // Invalidates only when the offset actually changed, so repeated calls with an unchanged
        // hierarchy do not cause redraws.
        if (listener.drawOffset != maxElevation) {
            listener.drawOffset = maxElevation;
            controller.invalidate();
        }
    }

    public static final Sink openWriterPair(Socket socket) throws IOException {
        Logger logger = Logger.getLogger(Okio.class.getName());
        // The output stream is fetched only to check that it is non-null. The returned sink comes
        // from Okio.sink(socket), not from outputStream.
        OutputStream outputStream = socket.getOutputStream();
        Preconditions.checkValue(outputStream, "getOutputStream(...)");
        return Okio.sink(socket);
    }

    public static final Source openReaderPair(Socket socket) throws IOException {
        Logger logger = Logger.getLogger(Okio.class.getName());
        // The input stream is fetched only to check that it is non-null. The returned source comes
        // from Okio.source(socket).
        InputStream inputStream = socket.getInputStream();
        Preconditions.checkValue(inputStream, "getInputStream(...)");
        return Okio.source(socket);
    }

    public static IntProgression withStep(IntRange range, int step) {
        Preconditions.checkParam(range, "<this>");
        Integer boxedStep = step;
        if (boxedStep <= 0) {
            throw new IllegalArgumentException("Step must be positive, was: " + boxedStep + ".");
        }
        // The direction of the original range is kept. For example, 1..10 with step 3 gives 1, 4,
        // 7, 10, and 10 downTo 1 with step 3 gives 10, 7, 4, 1. fromClosedRange moves the last
        // element onto the stride.
        return IntProgression.Companion.fromClosedRange(range.getFirst(), range.getLast(), range.getStep() > 0 ? step : -step);
    }

    /**
     * Treats data as row-major with cols values per row. For each of the first dataLength rows, it
     * sums the low 16 bits of each value in a window of columns around the middle column, and
     * saturates the sum at 0xFFFF. If data holds fewer than dataLength rows, an all-zero array of
     * length dataLength is returned.
     */
    public static short[] extractColumnSums(String mindType, String engine, int[] data, int cols) {

        int col = Math.min(DefaultParameters.getEnginnerParam(engine).getExtractColumns(), cols);

        int midIndex = cols / 2;
        // 列切片区间 [startCol, endCol]
        int startCol = midIndex - col / 2;
        // With cols = 8: extracting 3 columns gives mid 4 and the window 3..5, while extracting 4
        // gives the window 2..5. An even window therefore takes one extra column on the left.
        int endCol = midIndex + (col - 1) / 2;

        int dataLength = SonarMath.getSampleCount(mindType, engine);
        StringBuilder sb = new StringBuilder();
        sb.append("columnsToExtract:").append(col)
                .append("-startColumn:").append(startCol)
                .append("-endColumn:").append(endCol)
                .append("-dataLength:").append(dataLength);
        short[] encodedColumns = new short[dataLength];
        if (dataLength > data.length / cols) {
            return encodedColumns;
        }
        for (int i = 0; i < dataLength; i++) {
            long sum = 0;

            for (int j = startCol; j <= endCol; j++) { //依次累加
                // The mask reads each value as unsigned 16-bit, and the long sum cannot overflow
                // across the window.
                sum += data[i * cols + j] & 0xFFFF;
            }
            // A saturated sum is stored as (short) 0xFFFF, which is -1 as a signed short. Readers
            // must mask with 0xFFFF to get the unsigned value back.
            encodedColumns[i] = sum > 0xFFFF ? (short) 0xFFFF : (short) sum; //避免超过最大值

        }
        return encodedColumns;
    }

    /**
     * Encodes a Kotlin Duration raw value: nanoseconds shifted left by one, with the low bit 0.
     * For units from nanoseconds up to seconds, any int converted to nanoseconds fits below the
     * encoding limit (at most about 2.1e18), so no range check is needed. For example, 2 seconds
     * gives 2,000,000,000 ns and the raw value 4,000,000,000. Larger units go to the slow path.
     */
    public static final long toDuration(int value, DurationUnit unit) {
        Preconditions.checkParam(unit, "unit");
        if (unit.compareTo(DurationUnit.SECONDS) <= 0) {
            long rawValue = DurationUnitKt.convertDurationUnit(value, unit, DurationUnit.NANOSECONDS);
            return rawValue << 1;
        }
        return toDurationSlow(value, unit);
    }

    public static final long toDurationSlow(long value, DurationUnit unit) {
        Preconditions.checkParam(unit, "unit");
        DurationUnit targetUnit = DurationUnit.NANOSECONDS;
        // Converts the nanosecond bound into the given unit, which gives the largest magnitude
        // that can still be stored in nanoseconds.
        long maxNsInUnit = DurationUnitKt.convertDurationUnit(4611686018426999999L, targetUnit, unit);
        if (-maxNsInUnit <= value && value <= maxNsInUnit) {
            long rawValue = DurationUnitKt.convertDurationUnit(value, unit, DurationUnit.NANOSECONDS);
            // For example, 1 day is 86,400,000,000,000 ns, giving the raw value
            // 172,800,000,000,000 with the low bit 0.
            return rawValue << 1;
        } else {
            targetUnit = DurationUnit.MILLISECONDS;
            long microsDelta = value;
            Preconditions.checkParam(targetUnit, "targetUnit");
            // Values too large for nanoseconds are converted to milliseconds. TimeUnit.convert
            // saturates at the long limits on overflow, the result is then clamped by
            // coerceToMaxDuration, and toDurationRaw marks it with low bit 1.
            return toDurationRaw(coerceToMaxDuration(DurationUnitKt.toTimeUnit(targetUnit).convert(microsDelta, DurationUnitKt.toTimeUnit(unit))));
        }
    }

    public static IntRange rangeUntil(int x1, int x2) {
        // Converts the half-open [x1, x2) into the closed range x1..x2-1. When x2 is
        // Integer.MIN_VALUE, x2 - 1 would wrap to MAX_VALUE, so the empty range is returned
        // instead. When x1 >= x2 the resulting IntRange is empty anyway.
        return x2 > Integer.MIN_VALUE ? new IntRange(x1, x2 - 1) : IntRange.Companion.getEMPTY();
    }

    /**
     * Clamps to [0, maximumValue] and throws when maximumValue is negative. A NaN value is
     * returned unchanged, because both comparisons are false.
     */
    public static float coerceFloatIn(float value, float maximumValue) {
        if (0 > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum 0.0.");
        }
        if (value < 0) {
            return 0;
        }

        if (value > maximumValue) return maximumValue;

        return value;
    }
    /**
     * Keeps a millisecond value within ±4611686018427387903 before toDurationRaw shifts it left,
     * so the shift does not overflow.
     */
    public static long coerceToMaxDuration(long value) {
        if(value < -4611686018427387903L) {
            return -4611686018427387903L;
        } else if(value > 4611686018427387903L) {
            return 4611686018427387903L;
        }
        return value;
    }

    /**
     * Type 1 selects DefaultThreadFactory and every other value selects NamedThreadFactory. Both
     * are returned as a CornerTreatment.
     */
    public static CornerTreatment createMenuHelper(int type) {
        if (type == 1) {
            return new DefaultThreadFactory();
        }
        return new NamedThreadFactory();
    }

    /**
     * Requires a no-argument constructor declared on modelClass itself and marked public. A
     * missing constructor, a non-public one, an abstract class or an access failure all throw
     * RuntimeException. A class that is not a ViewModel fails at the cast with ClassCastException.
     */
    public static ViewModel createViewModel(Class<?> modelClass) {
        Constructor<?> declaredConstructor;
        try {
            declaredConstructor = modelClass.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
        if (!Modifier.isPublic(declaredConstructor.getModifiers())) {
            throw new RuntimeException("Cannot create an instance of " + modelClass);
        }
        try {
            Object instance = declaredConstructor.newInstance();
            Preconditions.checkNotNull(instance);
            return (ViewModel) instance;
        } catch (InstantiationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        } catch (InvocationTargetException e) {
            // passed on unchanged without declaring it
            throw AppUtils.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Shifts left and sets the low bit to 1, marking the value as milliseconds in the duration
     * encoding. For example, 5 becomes 11.
     */
    public static final long toDurationRaw(long value) {
        return (value << 1) + 1L;
    }

    public static void saveVersionInfo(App application) {
        // Writes only after checkVersionChanged has recorded a change. Both keys are written in a
        // single apply(), which commits asynchronously.
        if (!TextUtils.isEmpty(lastVersionName) && 0 != lastVersionCode) {
            application.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE)
                    .edit().putString("LAST_VERSION_NAME", lastVersionName)
                    .putInt("LAST_VERSION_CODE", lastVersionCode).apply();
        }
    }

    /**
     * Returns true when the installed version name or code differs from the pair stored in
     * SP_AROUTER_CACHE. On first run nothing is stored (null and -1), so the result is true. When
     * a change is found, the current values are copied into the static fields for saveVersionInfo.
     */
    public static boolean checkVersionChanged(App application) {
        String currentVersionName = "";
        int currentVersionCode = 0;
        PackageInfo packageInfo = null;
        try {
            packageInfo = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 16384);
        } catch (Exception e) {
            ARouterHelper.logger.error("ARouter::", "Get package info error.");
        }

        // If package info could not be read, the method still returns true, but the static fields
        // are left untouched, so a later saveVersionInfo writes nothing new.
        if (null != packageInfo) {
            currentVersionName = packageInfo.versionName;
            currentVersionCode = packageInfo.versionCode;
            SharedPreferences sp = application
                    .getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE);
            String lastVersionName = sp.getString("LAST_VERSION_NAME", null);
            int lastVersionCode = sp.getInt("LAST_VERSION_CODE", -1);
            if (!(currentVersionName.equals(lastVersionName) && currentVersionCode == lastVersionCode)) {
                AppUtils.lastVersionName = currentVersionName;
                AppUtils.lastVersionCode = currentVersionCode;
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static final BufferedSource wrapSource(Source source) {
        Preconditions.checkParam(source, "<this>");
        return Okio.buffer(source);
    }

    /**
     * Each Pair's first element must be a String, otherwise the cast throws ClassCastException.
     * The count of pairs is only a capacity hint. Order matters in the chain below: the first
     * matching branch decides the storage type.
     */
    public static final Bundle toBundle(Pair... pairs) {
        Bundle extras = new android.os.Bundle(pairs.length);
        for (Pair pair : pairs) {
            String key = (String) pair.getFirst();
            Object value = pair.getSecond();
            if (value == null) {
                // A null value is stored with putString, so the key is present with a null entry.
                extras.putString(key, null);
            } else if (value instanceof Boolean) {
                extras.putBoolean(key, (Boolean) value);
            } else if (value instanceof Byte) {
                extras.putByte(key, ((Number) value).byteValue());
            } else if (value instanceof Character) {
                extras.putChar(key, ((Character) value).charValue());
            } else if (value instanceof Double) {
                extras.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Float) {
                extras.putFloat(key, ((Number) value).floatValue());
            } else if (value instanceof Integer) {
                extras.putInt(key, ((Number) value).intValue());
            } else if (value instanceof Long) {
                extras.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Short) {
                extras.putShort(key, ((Number) value).shortValue());
            } else if (value instanceof android.os.Bundle) {
                extras.putBundle(key, (android.os.Bundle) value);
            } else if (value instanceof CharSequence) {
                // String takes this branch because it is a CharSequence, and it is stored with
                // putCharSequence rather than putString.
                extras.putCharSequence(key, (CharSequence) value);
            } else if (value instanceof android.os.Parcelable) {
                // This check comes before the Serializable check further down, so a value that is
                // both Parcelable and Serializable is stored as Parcelable.
                extras.putParcelable(key, (android.os.Parcelable) value);
            } else if (value instanceof boolean[]) {
                extras.putBooleanArray(key, (boolean[]) value);
            } else if (value instanceof byte[]) {
                extras.putByteArray(key, (byte[]) value);
            } else if (value instanceof char[]) {
                extras.putCharArray(key, (char[]) value);
            } else if (value instanceof double[]) {
                extras.putDoubleArray(key, (double[]) value);
            } else if (value instanceof float[]) {
                extras.putFloatArray(key, (float[]) value);
            } else if (value instanceof int[]) {
                extras.putIntArray(key, (int[]) value);
            } else if (value instanceof long[]) {
                extras.putLongArray(key, (long[]) value);
            } else if (value instanceof short[]) {
                extras.putShortArray(key, (short[]) value);
            } else if (value instanceof Object[]) {
                // The runtime component type decides the array kind, and String is checked before
                // CharSequence. For example, an Integer[] is neither Parcelable nor a string type,
                // so the whole array is stored with putSerializable.
                Class<?> componentType = value.getClass().getComponentType();
                Preconditions.checkNotNull(componentType);
                if (android.os.Parcelable.class.isAssignableFrom(componentType)) {
                    extras.putParcelableArray(key, (android.os.Parcelable[]) value);
                } else if (String.class.isAssignableFrom(componentType)) {
                    extras.putStringArray(key, (String[]) value);
                } else if (CharSequence.class.isAssignableFrom(componentType)) {
                    extras.putCharSequenceArray(key, (CharSequence[]) value);
                } else if (java.io.Serializable.class.isAssignableFrom(componentType)) {
                    extras.putSerializable(key, (java.io.Serializable) value);
                } else {
                    String canonicalName = componentType.getCanonicalName();
                    throw new IllegalArgumentException("Illegal value array type " + canonicalName + " for key \"" + key + "\"");
                }
            } else if (value instanceof java.io.Serializable) {
                extras.putSerializable(key, (java.io.Serializable) value);
            } else if (value instanceof android.os.IBinder) {
                extras.putBinder(key, (android.os.IBinder) value);
            } else if (value instanceof android.util.Size) {
                extras.putSize(key, (android.util.Size) value);
            } else if (value instanceof android.util.SizeF) {
                extras.putSizeF(key, (android.util.SizeF) value);
            } else {
                String canonicalName = value.getClass().getCanonicalName();
                throw new IllegalArgumentException("Illegal value type " + canonicalName + " for key \"" + key + "\"");
            }
        }
        return extras;
    }

    /**
     * Walks the sequence produced by ViewChildrenCoroutineKt for the view and makes sure each
     * child carries a ViewTagList under the fixed tag key, creating one on first use.
     */
    public static final void attachTagList(View view) {
        Preconditions.checkParam(view, "<this>");
        Iterator it = SequencesKt.iterator(ViewChildrenCoroutineKt.viewChildrenCoroutine(view));
        while (it.hasNext()) {
            View child = (View) it.next();
            ViewTagList viewTagList = (ViewTagList) child.getTag(2131296714);
            if (viewTagList == null) {
                viewTagList = new ViewTagList();
                child.setTag(2131296714, viewTagList);
            }
            java.util.ArrayList arrayList = viewTagList.items;
            int lastIndex = CollectionsKt.getLastIndex(arrayList);
            if (-1 < lastIndex) {
                arrayList.get(lastIndex).getClass();
                throw new ClassCastException();
            }
        }
    }

    /**
     * Accepts only visible ASCII from '!' (0x21) to '~' (0x7E). Space, tab, control characters,
     * DEL and non-ASCII all throw, with the code formatted by %#04x, so a space is reported as
     * 0x20. An empty name throws before the loop.
     */
    public static void validateHeaderName(String name) {
        if (name.length() <= 0) {
            throw new IllegalArgumentException("name is empty");
        }
        int length = name.length();
        for (int i = 0; i < length; i++) {
            char c = name.charAt(i);
            if ('!' <= c && c < 127) {
            } else {
                String format = CertificateUtil.format("Unexpected char %#04x at %d in header name: %s", Integer.valueOf(c), Integer.valueOf(i), name);
                throw new IllegalArgumentException(format.toString());
            }
        }
    }

    public static void checkRadix(int radix) {
        // Accepts radix values from 2 to 36 inclusive. Anything else throws, with a message naming
        // the valid range.
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException(EventPoster.joinMessage("radix ", radix, " was not in valid range ").append(new IntRange(2, 36)).toString());
        }
    }

    /**
     * Runs "ifconfig <name>" and returns true as soon as any output line contains "RUNNING". It
     * returns false when no line matches or when any exception occurs, such as ifconfig not being
     * available.
     */
    public static boolean isInterfaceRunning(String interfaceName) {
        try {
            // 执行 ifconfig 命令
            Process process = Runtime.getRuntime().exec("ifconfig ".concat(interfaceName));

            // 使用 try-with-resources 自动关闭流
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {

                String line;
                // 查找包含 "RUNNING" 的行
                while ((line = reader.readLine()) != null) {
                    if (line.contains("RUNNING")) {
                        return true;
                    }
                }
            }

            // 等待进程完成
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Accepts tab and characters 0x20 to 0x7E, so an empty value passes. The error message adds
     * the value itself unless CertificateUtil.isValueOmitted(name) is true.
     */
    public static void validateHeaderValue(String str, String name) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (c != '\t' && (' ' > c || c >= 127)) {
                StringBuilder sb = new StringBuilder();
                sb.append(CertificateUtil.format("Unexpected char %#04x at %d in %s value", Integer.valueOf(c), Integer.valueOf(i), name));
                sb.append(CertificateUtil.isValueOmitted(name) ? "" : ": ".concat(str));
                throw new IllegalArgumentException(sb.toString());
            }
        }
    }

    public static final boolean charEqualsIgnoreCase(char first, char other, boolean ignoreCase) {
        if(first == other) {
            return true;
        } else if(!ignoreCase) {
            return false;
        }

        // After the uppercase forms are compared, the lowercase forms of those uppercase results
        // are compared too, to catch characters whose uppercase forms differ but whose lowercase
        // forms match.
        char uppercaseChar1 = Character.toUpperCase(first);
        char uppercaseChar2 = Character.toUpperCase(other);
        return uppercaseChar1 == uppercaseChar2 || Character.toLowerCase(uppercaseChar1) == Character.toLowerCase(uppercaseChar2);
    }


    /**
     * Only drawables that hold plain color data are converted: a ColorDrawable becomes a
     * single-color list. Any other drawable, or null, gives null.
     */
    public static ColorStateList toColorStateList(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ColorStateList.valueOf(((ColorDrawable) drawable).getColor());
        }
        if (drawable instanceof ColorStateListDrawable) {
            return ((ColorStateListDrawable) drawable).getColorStateList();
        }
        return null;
    }


    /**
     * Parses ifconfig output in the "inet addr:" and "inet6 addr: " format and keeps the first
     * IPv4 and the first IPv6 address it sees. IPv4 wins when both are found. The result is null
     * when neither matches or any exception occurs.
     */
    public static String getIpAddress(String interfaceName) {
        String ipv4Address = null;
        String ipv6Address = null;
        try {
            Process process = Runtime.getRuntime().exec("ifconfig ".concat(interfaceName));
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {

            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("inet addr:") && ipv4Address == null) { // IPv4 address
                    Pattern pattern = Pattern.compile("inet addr:(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})");
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.find()) {
                        ipv4Address = matcher.group(1);
                    }
                }
                if (line.contains("inet6 addr:") && ipv6Address == null) { // IPv6 address
                    Pattern pattern = Pattern.compile("inet6 addr: ([0-9a-fA-F:]+)");
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.find()) {
                        ipv6Address = matcher.group(1);
                    }
                }
            }
            }
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return ipv4Address != null ? ipv4Address : ipv6Address; // 优先返回IPv4
    }

    /**
     * Calls the platform method by reflection. Any Throwable, a null result, or any element that
     * is not an int[] gives the empty set. So the caller gets either the full int[] set or an
     * empty one.
     */
    public static Set getEmojiConsistencySet() {
        try {
            Class cls = Class.forName("android.text.EmojiConsistency");
            Set set = (Set) cls.getMethod("getEmojiConsistencySet").invoke((Object) null, new Object[0]);
            if (set == null) {
                return Collections.EMPTY_SET;
            }
            for (Object next : set) {
                if (!(next instanceof int[])) {
                    return Collections.EMPTY_SET;
                }
            }
            return set;
        } catch (Throwable th) {
            return Collections.EMPTY_SET;
        }
    }

    /**
     * Returns the last value reached when stepping from start toward end. For example, (0, 7, 2):
     * endMod is 1, startMod is 0, the difference is 1, and the result is 6. With a negative step,
     * (10, 2, -3) gives 4, the last of 10, 7, 4. When the range is empty in the step's direction,
     * end is returned unchanged, so callers must check emptiness themselves.
     */
    public static final int getProgressionLastElement(int start, int end, int step) {
        if (step > 0) {
            if (start < end) {
                int endRem = end % step;
                // Java's % keeps the sign of the dividend, so -7 % 2 is -1. Adding step when the
                // remainder is negative turns it into a true modulo in [0, step).
                int endMod = endRem < 0 ? endRem + step : endRem;
                int startRem = start % step;
                int diff = (endMod - (startRem < 0 ? startRem + step : startRem)) % step;
                return end - (diff < 0 ? diff + step : diff);
            }
        } else {
            // Only step == 0 reaches this throw; a negative step continues past it.
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            if (start > end) {
                int negatedStep = -step;
                int startRem = start % negatedStep;
                int startMod = startRem < 0 ? startRem + negatedStep : startRem;
                int endRem = end % negatedStep;
                int diff = (startMod - (endRem < 0 ? endRem + negatedStep : endRem)) % negatedStep;
                return (diff < 0 ? diff + negatedStep : diff) + end;
            }
        }
        return end;
    }

    public static Uri getSavedTreeUri(Context context) {
        // Reads the URI string saved under "tree_uri" in the "saf_permission" preferences. Nothing
        // is stored yet gives null, not an empty Uri.
        String treeUri = context.getSharedPreferences("saf_permission", Context.MODE_PRIVATE).getString("tree_uri", null);
        if (treeUri != null) {
            return Uri.parse(treeUri);
        }
        return null;
    }

    /**
     * Reads the dnsmasq lease file for the interface from the app data directory and returns the
     * IP on the line with the largest expiry. It returns null when the file is missing, no line is
     * valid or reading fails.
     */
    public static String readDhcpLeaseAddress(String interfaceName) {
        String leaseFilePath = "/data/data/com.caltelio.sonar/dnsmasq_" + interfaceName + ".leases";
        File leaseFile = new File(leaseFilePath);

        if (!leaseFile.exists()) {
            Log.e("a", "Lease file not found: " + leaseFilePath);
            return null;
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(leaseFile))) {
            String line;
            long latestExpiry = 0;
            String latestIp = null;

            while ((line = reader.readLine()) != null) {
                // dnsmasq.leases 格式: <expiry_time> <MAC> <IP> <hostname>
                String[] parts = line.split("\\s+");

                // Lines with fewer than three fields are skipped without a log entry. Malformed
                // expiry values are logged and skipped.
                if (parts.length >= 3) {
                    try {
                        long expiryTime = Long.parseLong(parts[0]); // Unix时间戳
                        String ip = parts[2]; // IP地址

                        // The comparison is strict and starts from 0, so entries with expiry 0 or
                        // below are never picked, and on a tie the earlier line wins.
                        if (expiryTime > latestExpiry) {
                            latestExpiry = expiryTime;
                            latestIp = ip; // 更新最新的IP地址
                        }
                    } catch (NumberFormatException e) {
                        Log.e("a", "Invalid lease entry: " + line);
                    }
                }
            }

            return latestIp; // 返回最新的IP地址
        } catch (IOException e) {
            Log.e("a", "Error reading lease file" + e);
        }

        return null;
    }

    /**
     * Returns true only when all of these hold: a persistable read and write grant can be taken on
     * the tree, the root document exists, read permission is granted, and the document reports a
     * non-empty MIME type.
     */
    public static boolean hasPersistedAccess(Context context, final Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            final ContentResolver resolver = context.getContentResolver();
            // Taking the grant throws SecurityException when the tree was never granted with
            // persistable access. That exception is caught below and gives false.
            resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Builds the URI of the tree's root document, so the checks that follow run against a
            // real document rather than the tree URI.
            final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri,
                    DocumentsContract.getTreeDocumentId(uri));
            final MultiTypeHolder pseudo = new MultiTypeHolder(13, context, documentUri);

            if (pseudo.exists()) {
                int permission = context.checkCallingOrSelfUriPermission(documentUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }

                String docMimeType = queryString(context, documentUri,
                        DocumentsContract.Document.COLUMN_MIME_TYPE);

                if (!TextUtils.isEmpty(docMimeType)) {
                    return true;
                }
            }

        } catch (SecurityException ignore) {
            // Nobody to tell
        }
        return false;
    }

    /**
     * Maps a single-bit flag 1 << n, for n from 0 to 9, to n; for example, 0x40 gives 6. Zero,
     * combined flags such as 0x3, and bits above 0x200 throw.
     */
    public static int typeToIndex(int type) {
        switch(type) {
            case 0x1 : return 0;
            case 0x2 : return 1;
            case 0x4 : return 2;
            case 0x8 : return 3;
            case 0x10 : return 4;
            case 0x20 : return 5;
            case 0x40 : return 6;
            case 0x80 : return 7;
            case 0x100 : return 8;
            case 0x200 : return 9;
            default:
                throw new IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=" + type);
        }
    }

    /**
     * True only when the error has a cause and its message contains "getsockname failed". The
     * match is case-sensitive, because false is passed as ignoreCase.
     */
    public static final boolean isSocketNameError(AssertionError assertionError) {
        Logger logger = Logger.getLogger(Okio.class.getName());
        if (assertionError.getCause() != null) {
            String message = assertionError.getMessage();
            if (message != null && StringsKt.contains(message, "getsockname failed", false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One string column of a document, null when the query fails or gives nothing.
     */
    public static String queryString(Context context, Uri uri, String column) {
        try (android.database.Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // Only the first row is read, and a SQL NULL there gives null. try-with-resources
            // skips close when the cursor is null and closes it on every other path.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        }
        return null;
    }

    /**
     * At the call site T is inferred as RuntimeException, so the compiler accepts a checked
     * exception without a throws clause. The cast is erased and cannot fail at runtime, and the
     * RuntimeException return type lets callers write "throw sneakyThrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
