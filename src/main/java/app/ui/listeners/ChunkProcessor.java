/*
 * Adapts sample frames and text searches to a two-argument function; the kind given at
 * construction picks the behaviour and arg holds its context. Kind 0 turns a list of samples into
 * a short array for the activity's record manager. Kind 1 thins a frame of ints and feeds it to
 * one of the fragment's three renderers, chosen by channel. Kind 2 and the default find the next
 * delimiter character or delimiter string in a char sequence, returning a Pair of match index and
 * match length, or null when nothing matches. onFrame forwards to invoke, so the frame listener
 * and the function share one body.
 */
package app.ui.listeners;

import app.connection.AdapterHandler;
import app.sonar.SonarRenderer;
import com.caltelio.aio.view.ui.AioCombActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;
import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.functions.Function2;
import replay.ReplayListener;

public final class ChunkProcessor implements Function2, ReplayListener {
    public final int kind;
    public final Object arg;

    public ChunkProcessor(Object obj, int i) {
        this.kind = i;
        this.arg = obj;
    }

    @Override
    public final void onFrame(int[] data, int channelType) {
        // The int channel is boxed to Integer here, and each kind unboxes it again.
        invoke(data, channelType);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        // index is shared by several branches: channels 1 and 2 use it as the write position and
        // channel 0 as the read position in the second half, so each branch relies on it starting
        // at 0.
        int index = 0;
        Object arg = this.arg;
        switch (kind) {
            case 0:
                AioCombActivity aioCombActivity = (AioCombActivity) arg;
                List data = (List) first;
                int intValue = ((Integer) second).intValue();
                int defaultIndex = AioCombActivity.DEFAULT_INDEX;
                // The list is presized to the collection's size, or to 10 when the size is
                // unknown.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(data, 10));
                Iterator it = data.iterator();
                while (it.hasNext()) {
                    arrayList.add(Short.valueOf((short) ((kotlin.UShort) it.next()).hashCode()));
                }
                short[] audioSamples = CollectionsKt.toShortArray(arrayList);
                AdapterHandler adapterHandler = aioCombActivity.recordManager;
                adapterHandler.writeAudioFrame(audioSamples, intValue);
                return unit;
            case 1:
                AioCombFragment combPageFragment = (AioCombFragment) arg;
                int[] frameData = (int[]) first;
                int channel = ((Integer) second).intValue();
                // Channel 0 goes to the side renderer, 1 to the down renderer and 2 to the
                // traditional renderer; any other channel value drops the frame.
                if (channel != 0) {
                    if (channel != 1) {
                        if (channel == 2) {
                            // Each int is narrowed to a short, which keeps only its low 16 bits.
                            ArrayList values = new ArrayList(frameData.length);
                            for (int value : frameData) {
                                values.add(Short.valueOf((short) value));
                            }
                            short[] samples = CollectionsKt.toShortArray(values);
                            // Only samples at even indices are kept. For example, 5 samples a..e
                            // give (5+1)/2 = 3 slots holding a, c and e, and 4 samples give 2
                            // slots taken from indices 0 and 2.
                            short[] halved = new short[((samples.length + 1) / 2)];
                            // lastSource is the last even index; for an empty frame it is -1, so
                            // the loop is skipped and an empty array is rendered.
                            int lastSource = ProgressionUtilKt.getProgressionLastElement(0, samples.length - 1, 2);
                            if (lastSource >= 0) {
                                int source = 0;
                                while (true) {
                                    int next = index + 1;
                                    halved[index] = samples[source];
                                    if (source == lastSource) {
                                        break;
                                    }
                                    source += 2;
                                    index = next;
                                }
                            }
                            SonarRenderer sonarRenderer = combPageFragment.traditionalRenderer;
                            // A null renderer means the thinned frame is discarded.
                            if (sonarRenderer != null) {
                                sonarRenderer.addSamples(halved);
                            }
                        }
                    } else {
                        // This is the same even-index thinning as channel 2, sent to the down
                        // renderer instead.
                        ArrayList values = new ArrayList(frameData.length);
                        for (int value : frameData) {
                            values.add(Short.valueOf((short) value));
                        }
                        short[] samples = CollectionsKt.toShortArray(values);
                        short[] halved = new short[((samples.length + 1) / 2)];
                        int lastSource = ProgressionUtilKt.getProgressionLastElement(0, samples.length - 1, 2);
                        if (lastSource >= 0) {
                            int source = 0;
                            while (true) {
                                int next = index + 1;
                                halved[index] = samples[source];
                                if (source == lastSource) {
                                    break;
                                }
                                source += 2;
                                index = next;
                            }
                        }
                        SonarRenderer sonarRenderer2 = combPageFragment.downRenderer;
                        if (sonarRenderer2 != null) {
                            sonarRenderer2.addSamples(halved);
                        }
                    }
                } else {
                    ArrayList values = new ArrayList(frameData.length);
                    for (int value : frameData) {
                        values.add(Short.valueOf((short) value));
                    }
                    short[] samples = CollectionsKt.toShortArray(values);
                    // For odd lengths the extra sample falls into the second half, so 5 samples
                    // split into 2 and 3.
                    int half = samples.length / 2;
                    short[] firstHalf = Arrays.copyOfRange(samples, 0, half);
                    int length = samples.length;
                    short[] secondHalf = Arrays.copyOfRange(samples, half, length);
                    int firstCount = (firstHalf.length + 1) / 2;
                    // With 6 samples s0..s5, the halves [s0,s1,s2] and [s3,s4,s5] give 2 + 2
                    // slots, filled as s2, s0, then s3, s5. With 5 samples, the halves [s0,s1] and
                    // [s2,s3,s4] give s1, then s2, s4.
                    short[] merged = new short[((secondHalf.length + 1) / 2) + firstCount];
                    // Every second sample of the first half in reverse order, then of the second half in order.
                    int source = firstHalf.length - 1;
                    int lastSource = ProgressionUtilKt.getProgressionLastElement(source, 0, -2);
                    int target;
                    // When the first half is empty, source is -1 and lastSource comes back as 0,
                    // which is greater than source; the reverse loop is skipped and writing starts
                    // at slot 0.
                    if (lastSource <= source) {
                        int position = 0;
                        while (true) {
                            target = position + 1;
                            merged[position] = firstHalf[source];
                            if (source == lastSource) {
                                break;
                            }
                            source -= 2;
                            position = target;
                        }
                    } else {
                        target = 0;
                    }
                    // target now points just past the reversed part, so the forward part is
                    // appended behind it.
                    int lastSecond = ProgressionUtilKt.getProgressionLastElement(0, secondHalf.length - 1, 2);
                    if (lastSecond >= 0) {
                        while (true) {
                            int next = target + 1;
                            merged[target] = secondHalf[index];
                            if (index == lastSecond) {
                                break;
                            }
                            index += 2;
                            target = next;
                        }
                    }
                    SonarRenderer sonarRenderer3 = combPageFragment.sideRenderer;
                    if (sonarRenderer3 != null) {
                        sonarRenderer3.addSamples(merged);
                    }
                }
                return unit;
            case 2:
                // Finds the earliest position at or after startIndex that holds any of the
                // delimiter characters, matching case-sensitively since ignoreCase is false; a
                // match always has length 1.
                char[] delimiters = (char[]) arg;
                CharSequence charSequence = (CharSequence) first;
                int startIndex = ((Integer) second).intValue();
                int found = StringsKt.indexOfAny(charSequence, delimiters, startIndex, false);
                if (found < 0) {
                    return null;
                }
                return new Pair(Integer.valueOf(found), Integer.valueOf(1));
            default:
                List strings = (List) arg;
                CharSequence charSequence2 = (CharSequence) first;
                int startIndex2 = ((Integer) second).intValue();
                // With exactly one delimiter string, a plain indexOf is used and the match length
                // is that string's length.
                if (strings.size() == 1) {
                    int size = strings.size();
                    if (size == 0) {
                        throw new NoSuchElementException("List is empty.");
                    } else if (size == 1) {
                        String str = (String) strings.get(0);
                        int foundAt = StringsKt.indexOf(charSequence2, str, startIndex2, false);
                        if (foundAt < 0) {
                            return null;
                        }
                        return new Pair(Integer.valueOf(foundAt), Integer.valueOf(str.length()));
                    } else {
                        throw new IllegalArgumentException("List has more than one element.");
                    }
                } else {
                    // Otherwise each position from max(startIndex, 0) up to and including the
                    // length is tried in turn, and at each position the strings are tested in list
                    // order. The first string that matches wins, even if a longer one would also
                    // match: in "a==b" with ["=", "=="] from 0, position 1 matches "=" first and
                    // gives (1, 1).
                    int position = startIndex2 < 0 ? 0 : startIndex2;
                    // The range is inclusive of the length, so an empty delimiter string can match
                    // at the very end; a start past the end makes the range empty, and the search
                    // returns null.
                    IntRange range = new IntRange(position, charSequence2.length());
                    String matched;
                    // String and non-String sequences run the same loop; the split only selects
                    // which regionMatches overload is called.
                    if (charSequence2 instanceof String) {
                        int step = range.getStep();
                        int last = range.getLast();
                        // This tests whether the progression is empty in either direction; with
                        // step 1 it is true only when position is greater than last.
                        if ((step <= 0 || position > last) && (step >= 0 || last > position)) {
                            matched = null;
                        } else {
                            while (true) {
                                Iterator it2 = strings.iterator();
                                while (true) {
                                    if (it2.hasNext()) {
                                        matched = (String) it2.next();
                                        if (StringsKt.regionMatches(matched, 0, (String) charSequence2, position, matched.length(), false)) {
                                            break;
                                        }
                                    } else {
                                        matched = null;
                                        break;
                                    }
                                }
                                // If no string matched at this position, the loop stops after the
                                // last position and otherwise advances by one step.
                                if (matched == null) {
                                    if (position == last) {
                                        break;
                                    }
                                    position += step;
                                } else {
                                    break;
                                }
                            }
                        }
                    } else {
                        int step2 = range.getStep();
                        int last2 = range.getLast();
                        if ((step2 <= 0 || position > last2) && (step2 >= 0 || last2 > position)) {
                            matched = null;
                        } else {
                            while (true) {
                                Iterator it3 = strings.iterator();
                                while (true) {
                                    if (it3.hasNext()) {
                                        matched = (String) it3.next();
                                        if (StringsKt.regionMatches(matched, 0, charSequence2, position, matched.length(), false)) {
                                            break;
                                        }
                                    } else {
                                        matched = null;
                                        break;
                                    }
                                }
                                if (matched == null) {
                                    if (position == last2) {
                                        break;
                                    }
                                    position += step2;
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    // position is left at the match start, so the pair holds the match index and
                    // the matched string's length.
                    if (matched == null) {
                        return null;
                    }
                    return new Pair(Integer.valueOf(position), Integer.valueOf(matched.length()));
                }
        }
    }
}
