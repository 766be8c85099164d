/*
 * Holds fifteen colour strings, one for each map feature or label type, for use on the offline
 * map's layers, and provides LIGHT and DARK as ready-made sets. Instances act as value objects:
 * every field is final, and equality compares all fifteen strings one field at a time. hashCode
 * and toString use the same fields in the same declaration order, so two palettes built from
 * identical strings compare equal and hash alike.
 */
package app.map;

import app.sonar.binding.EventPoster;

/**
 * Immutable palette of the colours applied to the offline map style, with presets for the light
 * and dark themes.
 */
public final class OfflineMapStylePalette
{
    /**
     * Both presets give each field a string in #rrggbb hex form.
     */
    public final String park;
    public final String water;
    public final String waterOutline;
    public final String waterwayCasing;
    public final String waterway;
    public final String building;
    public final String boundary;
    public final String transportation;
    public final String transportationLabel;
    public final String placeLabel;
    public final String waterLabel;
    public final String waterLineLabel;
    public final String poiLabel;
    /**
     * Halo colours are kept separate for general labels and for water labels, so each can be tuned
     * on its own.
     */
    public final String labelHalo;
    public final String waterLabelHalo;

    /**
     * Arguments follow the constructor's parameter order, so the first string is park and the last
     * is waterLabelHalo; adding a field means inserting a value at the same position in both
     * presets.
     */
    public static final OfflineMapStylePalette LIGHT = new OfflineMapStylePalette("#cfe0c6", "#7ec9f5", "#4da6dc", "#dff3ff", "#3f9fd9", "#d8cfc3", "#b3aa9d", "#f8f6f1", "#6c6a65", "#4f5b63", "#166991", "#1a7fb5", "#2a2a2a", "#ffffff", "#f7fdff");
    /**
     * The dark preset uses the same fifteen-argument order as LIGHT.
     */
    public static final OfflineMapStylePalette DARK = new OfflineMapStylePalette("#1f4a35", "#12384b", "#2b7ea5", "#0d2531", "#45a6cf", "#2d302d", "#5c6964", "#596461", "#b8c0bb", "#d5ddd8", "#8ed8f4", "#86cfee", "#d6ddd9", "#0c1512", "#07151c");

    /**
     * References are stored as given with no checks, so null or malformed strings are accepted
     * here.
     */
    public OfflineMapStylePalette(String park, String water, String waterOutline, String waterwayCasing, String waterway, String building, String boundary, String transportation, String transportationLabel, String placeLabel, String waterLabel, String waterLineLabel, String poiLabel, String labelHalo, String waterLabelHalo) {
        this.park = park;
        this.water = water;
        this.waterOutline = waterOutline;
        this.waterwayCasing = waterwayCasing;
        this.waterway = waterway;
        this.building = building;
        this.boundary = boundary;
        this.transportation = transportation;
        this.transportationLabel = transportationLabel;
        this.placeLabel = placeLabel;
        this.waterLabel = waterLabel;
        this.waterLineLabel = waterLineLabel;
        this.poiLabel = poiLabel;
        this.labelHalo = labelHalo;
        this.waterLabelHalo = waterLabelHalo;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof OfflineMapStylePalette)) return false;

        OfflineMapStylePalette palette = (OfflineMapStylePalette) other;
        // Objects.equals counts two null fields as equal, so the comparison tolerates null
        // colours.
        if (!java.util.Objects.equals(this.park, palette.park)) return false;
        if (!java.util.Objects.equals(this.water, palette.water)) return false;
        if (!java.util.Objects.equals(this.waterOutline, palette.waterOutline)) return false;
        if (!java.util.Objects.equals(this.waterwayCasing, palette.waterwayCasing)) return false;
        if (!java.util.Objects.equals(this.waterway, palette.waterway)) return false;
        if (!java.util.Objects.equals(this.building, palette.building)) return false;
        if (!java.util.Objects.equals(this.boundary, palette.boundary)) return false;
        if (!java.util.Objects.equals(this.transportation, palette.transportation)) return false;
        if (!java.util.Objects.equals(this.transportationLabel, palette.transportationLabel)) return false;
        if (!java.util.Objects.equals(this.placeLabel, palette.placeLabel)) return false;
        if (!java.util.Objects.equals(this.waterLabel, palette.waterLabel)) return false;
        if (!java.util.Objects.equals(this.waterLineLabel, palette.waterLineLabel)) return false;
        if (!java.util.Objects.equals(this.poiLabel, palette.poiLabel)) return false;
        if (!java.util.Objects.equals(this.labelHalo, palette.labelHalo)) return false;

        return java.util.Objects.equals(this.waterLabelHalo, palette.waterLabelHalo);
    }

    @Override
    public final int hashCode() {
        // Unlike in equals, the first and last fields are hashed by calling hashCode directly, so
        // park and waterLabelHalo must be non-null or a NullPointerException is thrown.
        int hash = park.hashCode();
        // Each middle field is passed to EventPoster.hashCombine with the running hash and 31;
        // only this first call multiplies the hash by 31 beforehand.
        hash = EventPoster.hashCombine(water, hash * 31, 31);
        hash = EventPoster.hashCombine(waterOutline, hash, 31);
        hash = EventPoster.hashCombine(waterwayCasing, hash, 31);
        hash = EventPoster.hashCombine(waterway, hash, 31);
        hash = EventPoster.hashCombine(building, hash, 31);
        hash = EventPoster.hashCombine(boundary, hash, 31);
        hash = EventPoster.hashCombine(transportation, hash, 31);
        hash = EventPoster.hashCombine(transportationLabel, hash, 31);
        hash = EventPoster.hashCombine(placeLabel, hash, 31);
        hash = EventPoster.hashCombine(waterLabel, hash, 31);
        hash = EventPoster.hashCombine(waterLineLabel, hash, 31);
        hash = EventPoster.hashCombine(poiLabel, hash, 31);
        hash = EventPoster.hashCombine(labelHalo, hash, 31);
        // The last field is added without a further multiplication.
        return hash + waterLabelHalo.hashCode();
    }

    @Override
    public final String toString() {
        // Builds OfflineMapStylePalette(park=..., water=..., ..., waterLabelHalo=...) with the
        // fields in declaration order.
        StringBuilder builder = new StringBuilder();
        builder.append("OfflineMapStylePalette(park=").append(this.park);
        builder.append(", water=").append(this.water);
        builder.append(", waterOutline=").append(this.waterOutline);
        builder.append(", waterwayCasing=").append(this.waterwayCasing);
        builder.append(", waterway=").append(this.waterway);
        builder.append(", building=").append(this.building);
        builder.append(", boundary=").append(this.boundary);
        builder.append(", transportation=").append(this.transportation);
        builder.append(", transportationLabel=").append(this.transportationLabel);
        builder.append(", placeLabel=").append(this.placeLabel);
        builder.append(", waterLabel=").append(this.waterLabel);
        builder.append(", waterLineLabel=").append(this.waterLineLabel);
        builder.append(", poiLabel=").append(this.poiLabel);
        builder.append(", labelHalo=").append(this.labelHalo);
        builder.append(", waterLabelHalo=");
        // The last value and the closing parenthesis are passed to EventPoster.closeString, and
        // its result is returned as the text.
        return EventPoster.closeString(builder, this.waterLabelHalo, ")");
    }
}
