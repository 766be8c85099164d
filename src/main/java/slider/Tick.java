/*
 * Immutable tick record of a position x, a value and an edge flag, with value-based equality,
 * hashing and text form.
 */
package slider;

public final class Tick {
    public final float value;
    public final boolean isEdge;
    public final float x;

    public Tick(float x, float value, boolean isEdge) {
        this.x = x;
        this.value = value;
        this.isEdge = isEdge;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Tick)) return false;
        Tick tick = (Tick) other;
        // Float.compare counts NaN as equal to itself and tells 0.0 from -0.0. That matches
        // Float.hashCode, so equal ticks hash alike.
        if (Float.compare(x, tick.x) != 0) return false;
        if (Float.compare(value, tick.value) != 0) return false;
        return isEdge == tick.isEdge;
    }

    @Override
    public final int hashCode() {
        int result = Float.hashCode(x);
        result = 31 * result + Float.hashCode(value);
        result = 31 * result + Boolean.hashCode(isEdge);
        return result;
    }

    @Override
    public final String toString() {
        return "Tick(x=" + x + ", value=" + value + ", isEdge=" + isEdge + ")";
    }
}
