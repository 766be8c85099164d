/*
 * Immutable value holding one sonar packet's three nullable header numbers and its sample list,
 * with getters under the reader's names and field-by-field equality, hashing and text form.
 */
package app.sonar4;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PayloadData {
    public final Integer lineNumber;

    public final Integer totalPackets;

    public final Integer payloadNumber;

    public final List payloadArray;

    /**
     * Stores the arguments as given; none are checked or copied.
     */
    public PayloadData(final Integer num, final Integer num2, final Integer num3, final List list) {
        this.lineNumber = num;
        this.totalPackets = num2;
        this.payloadNumber = num3;
        this.payloadArray = list;
    }

    // The reader's names: frame count (bytes 12-13), side (byte 9 high nibble), frame index
    // (byte 9 low nibble, 1 = first packet) and the u16 samples.
    public final Integer getFrameCount() {
        return lineNumber;
    }

    public final Integer getSide() {
        return totalPackets;
    }

    public final Integer getFrameIndex() {
        return payloadNumber;
    }

    /**
     * The list is returned as List<UShort> without checking its elements.
     */
    public final List<kotlin.UShort> getSamples() {
        return payloadArray;
    }

    /**
     * Defaults: three null headers and an empty sample list.
     */
    public PayloadData() {
        this(null, null, null, EmptyList.INSTANCE);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PayloadData)) {
            return false;
        }
        final PayloadData other = (PayloadData) obj;
        // Intrinsics.areEqual treats two nulls as equal, so headers may be null.
        return Intrinsics.areEqual(this.lineNumber, other.lineNumber)
                && Intrinsics.areEqual(this.totalPackets, other.totalPackets)
                && Intrinsics.areEqual(this.payloadNumber, other.payloadNumber)
                && Intrinsics.areEqual(this.payloadArray, other.payloadArray);
    }

    @Override
    public final int hashCode() {
        Integer num = this.lineNumber;
        // Null headers hash as 0. Example: 1, 2, null and an empty list give ((1*31+2)*31+0)*31+1
        // = 31714, an empty list hashing to 1.
        int hash = (num == null ? 0 : num.hashCode()) * 31;
        Integer num2 = this.totalPackets;
        int hash2 = (hash + (num2 == null ? 0 : num2.hashCode())) * 31;
        Integer num3 = this.payloadNumber;
        return (hash2 + (num3 != null ? num3.hashCode() : 0)) * 31 + this.payloadArray.hashCode();
    }

    @Override
    public final String toString() {
        // Prints the stored field names, not the getter names.
        return "PayloadData(lineNumber=" + this.lineNumber + ", totalPackets=" + this.totalPackets
                + ", payloadNumber=" + this.payloadNumber + ", payloadArray=" + this.payloadArray + ")";
    }
}
