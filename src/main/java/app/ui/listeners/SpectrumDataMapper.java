/*
 * Converts sonar sample frames into short arrays for one of two consumers. Mode 0 sends live int
 * frames, reordered in side view, to the sonar fragment's renderer. Any other mode writes UShort
 * lists with their channel to the fragment's record manager. onFrame reuses invoke, so replayed
 * frames take the path of the mode chosen at construction.
 */
package app.ui.listeners;

import app.connection.AdapterHandler;
import kotlin.UShort;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import com.caltelio.aio.model.AioSonarMode;
import kotlin.jvm.functions.Function2;
import replay.ReplayListener;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class SpectrumDataMapper implements Function2<Object, Object, Unit>, ReplayListener {
    public final int mode;
    public final AioContentFragment host;

    public SpectrumDataMapper(AioContentFragment aioContentFragment, int i) {
        this.mode = i;
        this.host = aioContentFragment;
    }

    @Override
    public final void onFrame(int[] data, int channelType) {
        invoke(data, channelType);
    }

    @Override
    public final Unit invoke(Object obj, Object obj2) {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        AioContentFragment host = this.host;
        switch (i) {
            case 0:
                int[] frameData = (int[]) obj;
                ((Integer) obj2).getClass();
                // The channel argument above is only null-checked through getClass and is
                // otherwise ignored in this mode.
                Intrinsics.checkNotNullParameter(frameData, "frameData");
                ArrayList arrayList = new ArrayList(frameData.length);
                int i2 = 0;
                for (int i3 : frameData) {
                    // The narrowing cast keeps the low 16 bits, so 70000 becomes 4464 and 40000
                    // becomes -25536.
                    arrayList.add(Short.valueOf((short) i3));
                }
                short[] samples = CollectionsKt.toShortArray(arrayList);
                AioSonarMode aioSonarMode = host.mode;
                if (aioSonarMode == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mode");
                    throw null;
                }
                // Side view: reverse the first half of the frame.
                if (aioSonarMode == AioSonarMode.SIDE_VIEW) {
                    // Example: 8 samples give length 4 and i4 2, so indices 0 and 3 swap, then 1
                    // and 2, while indices 4 to 7 stay put. 9 samples swap the same four.
                    int length = samples.length / 2;
                    int i4 = length / 2;
                    while (i2 < i4) {
                        short s = samples[i2];
                        int i5 = length - 1;
                        samples[i2] = samples[i5 - i2];
                        samples[i5 - i2] = s;
                        i2++;
                    }
                }
                SonarFragment sonarFragment = host.sonarFragment;
                // When no sonarFragment is attached, the converted frame is dropped.
                if (sonarFragment != null) {
                    sonarFragment.getRenderer().addSamples(samples);
                }
                return unit;
            default:
                Iterable iterable = (List) obj;
                int intValue = ((Integer) obj2).intValue();
                Intrinsics.checkNotNullParameter(iterable, "data");
                // The initial capacity is the list size, or 10 when the iterable is not a
                // collection.
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (UShort sample : (Iterable<UShort>) iterable) {
                    // A boxed UShort hashes to its 16 bits.
                    arrayList2.add(Short.valueOf((short) sample.hashCode()));
                }
                short[] samples2 = CollectionsKt.toShortArray(arrayList2);
                AdapterHandler recordManager = host.recordManager;
                if (recordManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("recordManager");
                    throw null;
                }
                // The second argument is passed through unchanged as the frame's channel value.
                recordManager.writeAudioFrame(samples2, intValue);
                return unit;
        }
    }
}
