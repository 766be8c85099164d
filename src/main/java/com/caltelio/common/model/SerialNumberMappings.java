/*
 * Fixed lookup tables that map integer codes to short strings, one each for model, year and month,
 * built at class load and read through getValue, which returns null for any code not in its table.
 */
package com.caltelio.common.model;

import java.util.HashMap;
import java.util.Map;

public class SerialNumberMappings {

    public static class HexIndexMapping {
        private final Map<Integer, String> mapping = new HashMap<>();

        /**
         * Pairs index[i] with values[i]: a shorter values array makes the loop throw, extra values
         * are ignored, and a repeated index keeps its last value.
         */
        public HexIndexMapping(int[] index, String[] values) {
            for (int i = 0; i < index.length; i++) {
                mapping.put(index[i], values[i]);
            }
        }

        public String getValue(int index) {
            return mapping.get(index);
        }
    }

    public static final HexIndexMapping model = new HexIndexMapping(
            new int[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08},
            new String[]{"22", "23", "24", "25", "26", "52", "53", "54"}
    );

    public static final HexIndexMapping year = new HexIndexMapping(
            new int[]{0x25, 0x26, 0x27, 0x28, 0x29, 0x30, 0x31, 0x32},
            new String[]{"N", "P", "Q", "R", "S", "T", "U", "W"}
    );

    /**
     * Keys are plain ints, so 0x10 is 16, and a lookup with 10 returns null.
     */
    public static final HexIndexMapping month = new HexIndexMapping(
            new int[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x10, 0x11, 0x12},
            new String[]{"C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P"}
    );

}
