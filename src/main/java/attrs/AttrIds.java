/*
 * Holds fixed arrays of integer attribute ids, grouped into named sets that callers pass where an
 * attribute array is expected. Each array is in ascending order. Some ids appear in more than one
 * set: for example, 16843173 is in both basicAttrs and fontAttrs.
 */
package attrs;

public abstract class AttrIds {
    public static final int[] basicAttrs = {
        16843173, 16843551, 16844359, 2130903086, 2130903628};
    public static final int[] customAttrs = {
        2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903538};
    public static final int[] dividerAttrs = {
        2130903537, 2130903538, 2130903540};
    public static final int[] fontAttrs = {
        16843173, 16844052};
    public static final int[] textAppearanceAttrs = {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] viewAttrs = {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130903529, 2130903539, 2130903540, 2130903541, 2130904293};
}
