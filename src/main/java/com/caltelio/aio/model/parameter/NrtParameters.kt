/*
 * Builds register-write frames for a sonar FPGA front end from a per-mode constant set plus
 * per-frequency tables that are filled from outside the class, since nothing here adds to them.
 * The factory fixes the mode constants, updateWithCurConfig sets range, frequency index and the
 * VDD flag, and the get…Reg builders then read derived values. Those values are recomputed on
 * every access and index the per-frequency lists by txFreqIndex, so those lists need an entry at
 * that index before any builder runs. The transmit chain runs from txPhaseStep to calcPluseLength,
 * then txEnd, then fpgaMfInitFreq. Every frame is opcode, reserved byte, little-endian 16-bit
 * length, little-endian 32-bit address, then the payload; top-level helpers give hex text and
 * little-endian bytes.
 */
package com.caltelio.aio.model.parameter

import app.sonar.binding.MultiTypeHolder
import com.caltelio.aio.model.AioSonarMode
import com.caltelio.common.model.ConfigBean
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.round

/**
 * The constructor is private, so instances come only from getNrtFpgaParameters. txStart is sent
 * unchanged by getTxStartReg and txEnIndex selects from txEnArray. The three coefficients scale
 * the decimation ratio and the two shift fields into their register positions, and scanId is the
 * payload of getScanId.
 */
class NrtParameters private constructor(
    private val txStart: Int,
    private val txEnIndex: Int,
    private val decimationRatioCoe: Double,
    private val mfShiftCoe: Double,
    private val lpfShiftCoe: Double,
    private val scanId: Int
){
    companion object {
        /**
         * The when has no else branch, so it must cover every AioSonarMode value. Each call
         * returns a new instance whose per-frequency lists start empty and have to be filled
         * again.
         */
        fun getNrtFpgaParameters(mode: AioSonarMode): NrtParameters {
            return when (mode) {
                AioSonarMode.TRADITIONAL_VIEW ->{
                    // The decimation ratio lands in bits 16 and up, mfShift at bit 8 and lpfShift
                    // at bit 20; for example, a ratio of 40 becomes 40 × 65536 = 2,621,440.
                    NrtParameters(9,4, 2.0.pow(16.0),2.0.pow(8.0),2.0.pow(20.0),3)
                }
                AioSonarMode.AIO_DOWN_VIEW -> { //AIO 下视
                    // Both coefficients are 1, so the decimation ratio and mfShift go in
                    // unshifted, while lpfShift is multiplied by 4096.
                    NrtParameters(3,4, 1.0,2.0.pow(0.0),2.0.pow(12.0),2)
                }
                AioSonarMode.SIDE_VIEW -> {
                    // The ratio is multiplied by 256, mfShift by 16 and lpfShift by 65536.
                    NrtParameters(5,3, 2.0.pow(8.0),2.0.pow(4.0),2.0.pow(16.0),1)
                }
            }
        }
    }

    val TAG = "NrtFpgaParameters"
    /**
     * Added to every register offset; it is private and never reassigned here, so offsets act as
     * absolute addresses.
     */
    private var regBaseAddress: UInt = 0u
    /**
     * First byte of every frame these builders produce.
     */
    private val opCodeWrReg: Byte = 0x02
    /**
     * Second frame byte, sent as zero.
     */
    private var rsvdCode: Byte = 0
    /**
     * Selects the entry in every per-frequency list. An index past a list's end throws
     * IndexOutOfBoundsException when a getter reads it.
     */
    var txFreqIndex: Int = 1

    /**
     * Lookups truncate it with toInt, so 12.7 looks up key 12 in the per-range tables.
     */
    var range: Double = 0.0
    /**
     * Fallback key for those tables when range has no entry. The lookups use !!, so a fallback
     * that is also missing throws NullPointerException.
     */
    var defaultRange: Double = 0.0

    /**
     * Read from the global config on every access; decimationRatio divides by it.
     */
    val dataLength: Double
        get() {
            val globalConfig = MultiTypeHolder.getInstance().globalConfig
            return globalConfig.resolution.toDouble()
        }
    /**
     * Taken from EnvParameters on each access, so a velocity change there alters every timing
     * value derived below.
     */
    private val velocity: Double
        get() = EnvParameters.velocity
    private val velocityInverse: Double
        get() {
            return 1.0 / velocity
        }

    /**
     * For IMPERIAL the stored value is scaled by 3 and divided by 3.28084, so a defaultRange of 10
     * returns about 9.144. METRIC returns it unchanged.
     */
    fun getDefaultRange(unitType: UnitType):Double{
        return when(unitType){
            UnitType.METRIC -> {
                defaultRange
            }
            UnitType.IMPERIAL -> {
                3 * defaultRange / 3.28084
            }
        }
    }


    //滤波系数
    val lpfCoes: Map<Int, List<Short>> = mutableMapOf(
        2 to listOf<Short>(
            20, 4, -16, -22, -8, 14, 24, 12, -12, -26, -17, 10, 29, 22, -6, -31,
            -29, 1, 33, 37, 6, -34, -46, -14, 34, 55, 25, -32, -64, -38, 27, 73,
            53, -19, -80, -71, 7, 86, 90, 8, -89, -111, -29, 88, 131, 53, -82, -152,
            -83, 71, 170, 116, -53, -185, -153, 27, 196, 193, 6, -201, -234, -48, 198, 275,
            98, -185, -315, -156, 162, 351, 222, -126, -381, -294, 77, 402, 372, -12, -413, -453,
            -68, 410, 535, 164, -390, -617, -278, 350, 694, 408, -286, -764, -556, 196, 823, 721,
            -74, -867, -904, -84, 890, 1106, 287, -886, -1329, -544, 848, 1578, 872, -762, -1863, -1301,
            608, 2205, 1885, -351, -2646, -2746, -93, 3296, 4197, 957, -4510, -7399, -3269, 8354, 22813, 32767
        ),
        5 to listOf<Short>(
            -40, -25, -5, 16, 35, 49, 54, 50, 36, 15, -10, -36, -57, -69, -70, -57,
            -32, 1, 37, 70, 93, 101, 90, 61, 17, -34, -85, -124, -144, -138, -106, -50,
            22, 96, 159, 199, 204, 171, 103, 8, -97, -193, -262, -287, -260, -182, -62, 80,
            219, 329, 386, 375, 293, 149, -36, -228, -393, -498, -517, -441, -276, -46, 210, 446,
            617, 686, 631, 454, 179, -151, -476, -736, -879, -867, -692, -376, 34, 468, 846, 1094,
            1156, 1007, 658, 161, -404, -935, -1332, -1509, -1418, -1055, -467, 255, 986, 1592, 1949, 1970,
            1623, 942, 26, -977, -1887, -2525, -2749, -2476, -1708, -537, 862, 2251, 3373, 3987, 3916, 3085,
            1544, -523, -2814, -4943, -6491, -7062, -6349, -4184, -574, 4286, 10025, 16133, 22020, 27088, 30803, 32767
        ),
        8 to listOf<Short>(
            24, 4, -17, -38, -57, -73, -86, -94, -98, -95, -86, -71, -50, -24, 6, 38,
            71, 102, 130, 151, 165, 170, 163, 145, 115, 75, 25, -32, -93, -153, -210, -258,
            -293, -312, -313, -292, -249, -186, -104, -8, 98, 208, 313, 408, 483, 534, 553, 537,
            485, 395, 272, 121, -52, -235, -417, -587, -732, -841, -903, -910, -859, -747, -577, -356,
            -96, 191, 487, 773, 1031, 1240, 1384, 1448, 1423, 1303, 1090, 789, 416, -12, -471, -933,
            -1368, -1746, -2039, -2221, -2272, -2180, -1939, -1554, -1038, -415, 283, 1017, 1743, 2415, 2983, 3405,
            3640, 3658, 3440, 2977, 2278, 1366, 278, -935, -2208, -3468, -4635, -5626, -6361, -6763, -6767, -6321,
            -5392, -3964, -2044, 339, 3132, 6264, 9645, 13170, 16722, 20181, 23425, 26337, 28809, 30750, 32086, 32767
        ),
        12 to listOf<Short>(
            -45, -25, -5, 16, 38, 59, 80, 100, 118, 134, 146, 155, 160, 160, 155, 145,
            128, 106, 78, 44, 5, -37, -83, -131, -179, -226, -270, -309, -342, -365, -378, -380,
            -368, -342, -301, -246, -177, -95, -2, 100, 208, 319, 429, 534, 630, 714, 780, 825,
            846, 840, 805, 739, 642, 516, 362, 183, -17, -232, -456, -683, -905, -1113, -1300, -1458,
            -1579, -1657, -1685, -1658, -1575, -1432, -1232, -975, -667, -315, 75, 490, 919, 1350, 1767, 2157,
            2504, 2794, 3012, 3148, 3189, 3128, 2959, 2680, 2291, 1796, 1204, 526, -224, -1026, -1860, -2701,
            -3524, -4299, -5001, -5598, -6065, -6374, -6500, -6424, -6126, -5593, -4817, -3794, -2526, -1020, 709, 2644,
            4759, 7026, 9410, 11874, 14379, 16880, 19335, 21699, 23930, 25985, 27827, 29419, 30732, 31739, 32422, 32767
        ),
        16 to listOf<Short>(
            -118, -104, -88, -71, -53, -32, -10, 13, 38, 63, 90, 117, 144, 171, 198, 223,
            247, 268, 287, 301, 311, 316, 315, 308, 294, 272, 242, 205, 159, 105, 44, -24,
            -99, -179, -264, -351, -440, -529, -615, -697, -773, -841, -897, -941, -971, -983, -977, -951,
            -905, -836, -745, -632, -497, -342, -166, 26, 234, 454, 683, 916, 1151, 1381, 1603, 1812,
            2001, 2168, 2305, 2409, 2476, 2500, 2479, 2410, 2290, 2118, 1894, 1618, 1292, 917, 497, 38,
            -456, -978, -1521, -2075, -2632, -3182, -3714, -4217, -4680, -5092, -5442, -5718, -5910, -6008, -6003, -5885,
            -5649, -5288, -4797, -4174, -3418, -2527, -1505, -356, 916, 2302, 3794, 5381, 7050, 8788, 10579, 12409,
            14258, 16111, 17949, 19753, 21505, 23186, 24780, 26269, 27636, 28868, 29951, 30872, 31621, 32191, 32574, 32767
        ),
        20 to listOf<Short>(
            165, 155, 143, 130, 115, 99, 81, 61, 39, 15, -10, -38, -67, -98, -131, -165,
            -200, -236, -273, -309, -345, -380, -412, -443, -470, -493, -511, -523, -530, -529, -520, -502,
            -476, -440, -394, -337, -270, -193, -105, -8, 99, 214, 336, 465, 599, 737, 876, 1015,
            1152, 1285, 1411, 1528, 1634, 1726, 1801, 1858, 1895, 1908, 1897, 1858, 1792, 1696, 1571, 1414,
            1226, 1008, 760, 483, 179, -150, -502, -873, -1260, -1659, -2066, -2475, -2882, -3281, -3667, -4033,
            -4374, -4683, -4955, -5182, -5359, -5480, -5539, -5532, -5452, -5296, -5060, -4740, -4334, -3839, -3255, -2581,
            -1817, -964, -26, 997, 2098, 3275, 4522, 5832, 7199, 8614, 10069, 11556, 13066, 14587, 16111, 17626,
            19122, 20589, 22016, 23392, 24707, 25952, 27117, 28193, 29171, 30045, 30807, 31452, 31974, 32369, 32634, 32767
        ),
        30 to listOf<Short>(
            103, 123, 144, 165, 186, 207, 230, 252, 276, 300, 324, 349, 375, 400, 426, 451,
            476, 500, 523, 545, 565, 583, 598, 610, 618, 623, 623, 618, 608, 592, 569, 539,
            502, 457, 404, 343, 272, 193, 105, 8, -99, -215, -340, -473, -615, -766, -923, -1088,
            -1258, -1434, -1614, -1798, -1984, -2171, -2358, -2543, -2725, -2902, -3073, -3235, -3388, -3529, -3657, -3769,
            -3864, -3940, -3995, -4027, -4034, -4015, -3967, -3889, -3780, -3638, -3462, -3249, -3000, -2713, -2387, -2022,
            -1616, -1171, -685, -158, 408, 1015, 1661, 2345, 3066, 3823, 4615, 5440, 6296, 7181, 8092, 9028,
            9986, 10962, 11955, 12960, 13976, 14997, 16022, 17047, 18067, 19081, 20083, 21070, 22039, 22986, 23907, 24800,
            25660, 26484, 27270, 28013, 28711, 29361, 29961, 30509, 31001, 31436, 31812, 32128, 32383, 32574, 32703, 32767
        ),
        40 to listOf<Short>(
            189, 172, 155, 138, 120, 102, 82, 61, 39, 15, -11, -38, -68, -100, -135, -172,
            -213, -256, -303, -353, -406, -462, -522, -586, -652, -722, -796, -872, -951, -1033, -1117, -1204,
            -1292, -1381, -1472, -1563, -1654, -1744, -1834, -1922, -2007, -2089, -2168, -2242, -2311, -2373, -2429, -2477,
            -2516, -2546, -2566, -2574, -2570, -2553, -2521, -2476, -2414, -2336, -2240, -2127, -1994, -1842, -1670, -1477,
            -1262, -1025, -766, -483, -178, 151, 504, 881, 1282, 1707, 2156, 2629, 3125, 3644, 4187, 4751,
            5337, 5944, 6571, 7217, 7882, 8564, 9262, 9976, 10703, 11443, 12195, 12956, 13725, 14501, 15282, 16066,
            16852, 17638, 18422, 19203, 19978, 20746, 21506, 22254, 22989, 23710, 24415, 25101, 25768, 26413, 27035, 27633,
            28204, 28747, 29260, 29743, 30195, 30612, 30996, 31344, 31657, 31931, 32169, 32367, 32527, 32647, 32727, 32767
        ),
        45 to listOf<Short>(
            -105, -126, -147, -170, -193, -218, -244, -271, -300, -331, -363, -398, -434, -473, -514, -557,
            -602, -650, -700, -751, -805, -861, -918, -977, -1038, -1099, -1162, -1225, -1288, -1351, -1413, -1475,
            -1535, -1594, -1650, -1703, -1753, -1798, -1840, -1876, -1906, -1930, -1947, -1956, -1957, -1948, -1930, -1901,
            -1861, -1810, -1746, -1669, -1578, -1472, -1352, -1216, -1064, -895, -710, -506, -285, -45, 213, 491,
            788, 1104, 1440, 1795, 2171, 2566, 2981, 3415, 3869, 4341, 4833, 5343, 5871, 6416, 6978, 7557,
            8151, 8760, 9383, 10019, 10667, 11327, 11997, 12677, 13364, 14058, 14759, 15463, 16171, 16882, 17592, 18302,
            19010, 19714, 20414, 21107, 21793, 22469, 23135, 23789, 24430, 25056, 25665, 26258, 26831, 27385, 27917, 28428,
            28914, 29376, 29812, 30221, 30602, 30955, 31279, 31572, 31835, 32066, 32265, 32432, 32566, 32666, 32733, 32767
        ),
        50 to listOf<Short>(
            -330, -348, -367, -387, -408, -430, -454, -479, -506, -534, -565, -596, -630, -665, -701, -739,
            -779, -819, -861, -904, -948, -992, -1036, -1081, -1125, -1169, -1212, -1254, -1294, -1332, -1368, -1401,
            -1430, -1456, -1477, -1493, -1504, -1509, -1508, -1500, -1484, -1460, -1428, -1386, -1335, -1273, -1200, -1116,
            -1020, -912, -790, -656, -507, -344, -166, 27, 235, 460, 700, 957, 1230, 1521, 1828, 2152,
            2493, 2852, 3227, 3620, 4029, 4456, 4899, 5358, 5833, 6324, 6830, 7351, 7886, 8435, 8997, 9571,
            10158, 10755, 11363, 11980, 12606, 13239, 13880, 14526, 15177, 15832, 16490, 17149, 17809, 18469, 19127, 19782,
            20433, 21079, 21718, 22350, 22974, 23587, 24190, 24780, 25357, 25920, 26467, 26997, 27510, 28004, 28478, 28932,
            29364, 29774, 30160, 30522, 30859, 31171, 31457, 31715, 31947, 32150, 32326, 32472, 32590, 32678, 32737, 32767
        ),
        60 to listOf<Short>(
            -567, -570, -573, -578, -585, -592, -600, -610, -620, -632, -643, -656, -669, -681, -694, -707,
            -719, -730, -740, -749, -756, -762, -765, -765, -763, -757, -748, -734, -717, -694, -666, -633,
            -593, -547, -495, -435, -368, -292, -208, -116, -14, 97, 218, 350, 492, 645, 809, 984,
            1171, 1370, 1582, 1806, 2042, 2291, 2553, 2829, 3117, 3418, 3733, 4061, 4402, 4756, 5123, 5503,
            5896, 6301, 6719, 7148, 7590, 8043, 8508, 8983, 9468, 9964, 10469, 10983, 11506, 12037, 12575, 13120,
            13671, 14228, 14789, 15355, 15925, 16497, 17071, 17646, 18222, 18797, 19371, 19944, 20513, 21079, 21641, 22197,
            22748, 23291, 23827, 24354, 24871, 25379, 25875, 26360, 26832, 27291, 27735, 28165, 28580, 28978, 29359, 29723,
            30069, 30396, 30704, 30992, 31260, 31507, 31733, 31938, 32121, 32281, 32419, 32535, 32628, 32697, 32744, 32767
        ),
        70 to listOf<Short>(
            -470, -460, -451, -442, -434, -426, -419, -411, -404, -396, -388, -379, -369, -358, -345, -330,
            -313, -294, -273, -248, -220, -188, -153, -113, -69, -20, 34, 94, 160, 231, 309, 394,
            487, 586, 693, 808, 932, 1064, 1204, 1354, 1513, 1682, 1860, 2048, 2246, 2455, 2673, 2903,
            3143, 3394, 3655, 3928, 4211, 4505, 4811, 5127, 5454, 5792, 6140, 6499, 6869, 7248, 7638, 8038,
            8447, 8866, 9293, 9730, 10175, 10628, 11089, 11558, 12033, 12515, 13003, 13497, 13996, 14500, 15007, 15519,
            16034, 16551, 17070, 17590, 18112, 18633, 19154, 19675, 20193, 20709, 21222, 21732, 22237, 22738, 23233, 23722,
            24204, 24678, 25145, 25603, 26051, 26490, 26918, 27335, 27740, 28133, 28513, 28880, 29233, 29571, 29895, 30204,
            30496, 30773, 31033, 31276, 31501, 31710, 31900, 32072, 32225, 32360, 32476, 32573, 32650, 32709, 32748, 32767
        ),
        80 to listOf<Short>(
            -216, -198, -180, -162, -144, -126, -106, -86, -64, -41, -17, 10, 38, 70, 104, 141,
            181, 225, 272, 324, 380, 441, 507, 578, 654, 737, 825, 919, 1021, 1128, 1243, 1366,
            1495, 1633, 1778, 1932, 2093, 2264, 2443, 2630, 2827, 3033, 3248, 3472, 3705, 3948, 4201, 4462,
            4734, 5015, 5305, 5605, 5915, 6234, 6562, 6899, 7245, 7601, 7965, 8338, 8719, 9108, 9505, 9910,
            10323, 10743, 11169, 11603, 12042, 12488, 12939, 13395, 13856, 14321, 14791, 15264, 15740, 16219, 16700, 17183,
            17667, 18152, 18637, 19122, 19606, 20089, 20571, 21050, 21526, 21999, 22468, 22933, 23392, 23846, 24295, 24736,
            25171, 25598, 26017, 26428, 26829, 27221, 27603, 27975, 28335, 28684, 29022, 29347, 29659, 29958, 30244, 30516,
            30774, 31018, 31246, 31460, 31658, 31841, 32007, 32158, 32293, 32411, 32512, 32597, 32665, 32716, 32750, 32767
        ),
        90 to listOf<Short>(
            84, 105, 127, 151, 175, 201, 229, 259, 290, 325, 362, 402, 445, 492, 542, 596,
            655, 717, 785, 858, 935, 1018, 1107, 1202, 1303, 1410, 1523, 1644, 1771, 1905, 2047, 2196,
            2352, 2517, 2689, 2870, 3058, 3255, 3460, 3673, 3895, 4126, 4365, 4613, 4870, 5135, 5408, 5691,
            5982, 6281, 6589, 6906, 7230, 7563, 7904, 8252, 8609, 8973, 9344, 9723, 10108, 10500, 10899, 11304,
            11715, 12132, 12554, 12981, 13412, 13849, 14289, 14733, 15180, 15631, 16083, 16539, 16996, 17454, 17913, 18373,
            18833, 19293, 19752, 20209, 20665, 21119, 21571, 22019, 22464, 22905, 23342, 23774, 24200, 24621, 25036, 25444,
            25845, 26238, 26623, 27000, 27369, 27728, 28077, 28417, 28746, 29065, 29372, 29668, 29952, 30224, 30484, 30731,
            30965, 31185, 31392, 31586, 31765, 31930, 32081, 32217, 32339, 32445, 32537, 32614, 32675, 32721, 32752, 32767
        ),
        100 to listOf<Short>(
            356, 379, 403, 429, 458, 488, 521, 557, 596, 639, 684, 734, 787, 845, 907, 974,
            1045, 1122, 1204, 1291, 1384, 1484, 1589, 1700, 1818, 1943, 2074, 2212, 2358, 2510, 2670, 2838,
            3013, 3196, 3386, 3585, 3791, 4006, 4228, 4459, 4698, 4944, 5199, 5462, 5734, 6013, 6300, 6595,
            6898, 7209, 7527, 7853, 8186, 8527, 8875, 9229, 9591, 9959, 10333, 10714, 11101, 11493, 11891, 12294,
            12701, 13114, 13531, 13952, 14376, 14804, 15236, 15669, 16106, 16544, 16984, 17425, 17868, 18311, 18754, 19196,
            19639, 20080, 20520, 20958, 21393, 21827, 22257, 22683, 23106, 23525, 23939, 24348, 24751, 25149, 25540, 25924,
            26302, 26672, 27034, 27388, 27734, 28070, 28398, 28716, 29024, 29321, 29608, 29885, 30150, 30403, 30645, 30875,
            31093, 31298, 31491, 31670, 31837, 31991, 32131, 32257, 32370, 32469, 32554, 32625, 32682, 32724, 32753, 32767
        ),
        125 to listOf<Short>(
            964, 985, 1010, 1039, 1072, 1109, 1150, 1196, 1247, 1302, 1363, 1429, 1500, 1577, 1660, 1748,
            1843, 1944, 2052, 2165, 2286, 2413, 2547, 2688, 2835, 2990, 3152, 3322, 3498, 3682, 3874, 4072,
            4279, 4492, 4713, 4942, 5178, 5421, 5672, 5930, 6195, 6468, 6748, 7034, 7328, 7629, 7936, 8250,
            8570, 8897, 9230, 9569, 9914, 10265, 10621, 10982, 11349, 11720, 12096, 12477, 12862, 13250, 13643, 14039,
            14438, 14840, 15245, 15652, 16061, 16472, 16884, 17298, 17712, 18127, 18542, 18957, 19372, 19786, 20199, 20610,
            21020, 21428, 21833, 22236, 22635, 23031, 23424, 23812, 24196, 24576, 24950, 25319, 25682, 26039, 26390, 26735,
            27072, 27402, 27725, 28040, 28347, 28645, 28935, 29216, 29488, 29750, 30003, 30246, 30479, 30702, 30914, 31116,
            31306, 31486, 31654, 31811, 31957, 32091, 32213, 32323, 32421, 32507, 32581, 32643, 32693, 32730, 32755, 32767
        ),
        150 to listOf<Short>(
            1376, 1394, 1418, 1447, 1481, 1520, 1565, 1615, 1672, 1734, 1803, 1878, 1959, 2046, 2140, 2241,
            2349, 2463, 2585, 2713, 2848, 2991, 3141, 3298, 3462, 3633, 3812, 3998, 4192, 4393, 4601, 4816,
            5039, 5268, 5506, 5750, 6001, 6259, 6524, 6796, 7075, 7360, 7652, 7950, 8255, 8566, 8882, 9205,
            9533, 9867, 10206, 10551, 10900, 11254, 11613, 11976, 12344, 12715, 13090, 13469, 13850, 14235, 14623, 15013,
            15406, 15800, 16197, 16594, 16993, 17393, 17794, 18194, 18595, 18996, 19396, 19796, 20194, 20591, 20987, 21380,
            21771, 22160, 22546, 22928, 23307, 23683, 24054, 24421, 24784, 25141, 25493, 25840, 26182, 26517, 26846, 27168,
            27484, 27792, 28094, 28387, 28673, 28951, 29221, 29482, 29735, 29979, 30213, 30438, 30654, 30860, 31057, 31243,
            31419, 31585, 31741, 31886, 32020, 32144, 32256, 32358, 32448, 32528, 32596, 32653, 32699, 32733, 32756, 32767
        )
    )

    /**
     * One map per frequency index. getPingRateMap indexes it directly and throws while the list is
     * short, whereas the pingRateMap extension returns an empty map.
     */
    val maxPingRateArray: MutableList<Map<Int, Int>> = ArrayList()

    fun getPingRateMap():Map<Int,Int> {
        return maxPingRateArray[txFreqIndex]
    }

    /**
     * Clock rate used to turn the phase step and pulse length between Hz, points and microseconds.
     */
    private val txClksHz = 64000000.0
    /**
     * Number of points per block; the phase-accumulation maths in calcPluseLength and txEnd works
     * in whole blocks of this size.
     */
    private val cycle = 16

    /** 发射脉冲  **/
    val f0Array: MutableList<Int> = ArrayList()
    /**
     * Per-frequency coefficient lists; getBpfCoeReg writes two bytes per entry.
     */
    var bpfCoeArray: MutableList<List<Short>> = ArrayList()

    /**
     * These option arrays are only read at fixed indices by the lnaGain, afeLfnSup, afeLnaHpf and
     * pgaGain getters.
     */
    private val pgaGainArray = doubleArrayOf(0.0, 1.0)

    private val lnaGainArray = doubleArrayOf(0.0, 1.0, 2.0)

    private val afeLfnSupArray = doubleArrayOf(0.0, 1.0)

    private val afeLnaHpfArray = doubleArrayOf(0.0, 1.0, 2.0, 3.0)

    /**
     * Packs the AFE fields into one word by multiplying each by a power of two and adding: lnaGain
     * at bit 0, pgaGain at bit 2, LFN suppression at bit 3, the LNA HPF at bit 4, ADC power-down
     * at bit 8 and channel power-down at bit 16. With the current getters and the two power-down
     * fields at zero, the result is 1 + 4 + 8 = 13 (0x0D).
     */
    private fun afeParam(): UInt {
        val ADCPDN = afeAdcpdn * 2.0.pow(8)
        val CHPDN = afeChpdn * 2.0.pow(16)
        val LNAHPF = afeLnaHpf * 2.0.pow(4)
        val LFNSUP = afeLfnSup * 2.0.pow(3)
        val PGAGAIN = pgaGain * 2.0.pow(2)
        return (CHPDN + ADCPDN + LNAHPF + LFNSUP + PGAGAIN + lnaGain).toUInt()
    }

    /**
     * Returned unchanged by getScanRanges for the current frequency.
     */
    var scanRangeArray: MutableList<List<Int>> = ArrayList()

    /**
     * Start and stop gain tables feed tgcStartFunc and tgcStopFunc through getStartGain and
     * getStopGain.
     */
    var startGainArray: MutableList<Int> = ArrayList()

    var stopGainArray: MutableList<Int> = ArrayList()

    /**
     * Per-frequency attenuation coefficient read by tgcStepFunc.
     */
    var tgcAttCoeffArray: MutableList<Int> = ArrayList()

    /**
     * Same 64 MHz rate as txClksHz; used by txEnd, rxStopValue and fpgaMfInitFreq.
     */
    private val txfs = 64000000.0
    /**
     * 16 points at 64 MHz, which is 0.25 µs.
     */
    private val dAddUnitUS: Double
        get() = 16 / txClksHz * 1000000
    /**
     * Computed as b × 0.25 / txLength. A zero txLength makes this infinite, and the phase step
     * along with it.
     */
    private val dStepPerUnit: Double
        get() = dAddUnitUS * b / txLength
    val bArray: MutableList<Int> = ArrayList()
    private val lnaGain: Double
        get() = lnaGainArray[1]
    private val afeLfnSup: Double
        get() = afeLfnSupArray[1]
    private val afeLnaHpf: Double
        get() = afeLnaHpfArray[0]
    private val pgaGain: Double
        get() = pgaGainArray[1]
    /**
     * Power-down fields packed by afeParam; both are private and stay at zero.
     */
    private var afeChpdn: Double = 0.0
    private var afeAdcpdn: Double = 0.0
    private val afeControl: UInt = 1u

    private val txEnArray = listOf(0.0,1.0,3.0,7.0,9.0)
    /**
     * With isVddEn true, the mode's txEnIndex is used: TRADITIONAL_VIEW (index 4) gives 9.0 and
     * SIDE_VIEW (index 3) gives 7.0. Otherwise the value is always 1.0.
     */
    private val txEn: Double
        get() = if (isVddEn) txEnArray[txEnIndex] else txEnArray[1]
    private val tgcAttCoeff: Int
        get() = tgcAttCoeffArray[txFreqIndex]

    /**
     * Maps a gain in dB to a register count. The divisor equals 40/1023, so −40 gives 0 and 0
     * gives about 1023, which still fits the 10 bits below tgcStop in tgcGain.
     */
    private fun tgcStartFunc():Double{
        return floor((getStartGain().toDouble() + 40) / 0.039100684261974585)
    }
    private fun tgcStopFunc():Double{
        return floor((getStopGain().toDouble() + 40) / 0.039100684261974585)
    }
    /**
     * Divides the attenuation coefficient by 2000 / velocity / 1.6e-5 (about 83,333 at 1500),
     * converts it to counts with the same divisor, scales by 32 and rounds. For example, a
     * coefficient of 100 gives round(0.98) = 1.
     */
    private fun tgcStepFunc():Double{
        return round(2.0.pow(5) * (tgcAttCoeff / (2000 / velocity / 1.6E-5) / 0.039100684261974585))
    }

    /**
     * Packs the step at bit 20, the stop at bit 10 and the start at bit 0. A step of 1 with start
     * and stop of 1023 gives 1,048,576 + 1,047,552 + 1023 = 2,097,151.
     */
    private fun tgcGain(): UInt {
        val step = tgcStepFunc()
        val tgcStep = step * 2.0.pow(20)
        val stop = tgcStopFunc()
        val tgcStop = stop * 2.0.pow(10)
        val tgcStart = tgcStartFunc()
        return (tgcStep + tgcStop + tgcStart).toUInt()
    }



    private val f0: Int
        get() = f0Array[txFreqIndex]

    private val b: Int
        get() = bArray[txFreqIndex]

    private val flo: Int
        get() = floArray[txFreqIndex]

    val floArray: MutableList<Int> = ArrayList()

    /**
     * Rate in the numerator of decimationRatio, turning the echo time into a sample count.
     */
    private val rxDdcFs = 1000000.0
    /**
     * Local oscillator frequency as a 32-bit phase increment at 256 MHz. For example, flo =
     * 200,000 gives round(2^32 × 200000 / 256e6) = 3,355,443.
     */
    private val rxLoFreq: Double
        get() {
            val flo = flo.toDouble()
            return round(2.0.pow(32) * flo * ddsDdcFsInverse)
        }

    private val ddsDdcFs = 256000000.0
    private val ddsDdcFsInverse: Double
        get() {
            return 1 / ddsDdcFs
        }

    private val rxStop: Double
        get() {
            return range
        }

    val txLengthUsArray: MutableList<Map<Int, Int>> = ArrayList()

    /**
     * Empty map that is never reassigned. mfShiftDict and lpfShiftDict start as this same empty
     * map, and the getters below do not read them.
     */
    private var txLengthUsDict: Map<Int,Int> = mapOf()

    var mfShiftArray: MutableList<Map<Int, Int>> = ArrayList()

    var mfShiftDict: Map<Int,Int> = txLengthUsDict

    /**
     * Looks up the current frequency's map by the truncated range, falls back to defaultRange, and
     * throws if neither key is present.
     */
    private val mfShift: Int
        get() {
            val mapDict = mfShiftArray[txFreqIndex]
            return mapDict[range.toInt()] ?: mapDict[defaultRange.toInt()]!!
        }

    var lpfShiftArray: MutableList<Map<Int, Int>> = ArrayList()

    var lpfShiftDict: Map<Int,Int> = txLengthUsDict

    private val lpfShift: Int
        get() {
            val mapDict = lpfShiftArray[txFreqIndex]
            return mapDict[range.toInt()] ?: mapDict[defaultRange.toInt()]!!
        }

    /**
     * Same lookup rule as mfShift. The value divides dStepPerUnit, so it sets the phase step and,
     * through that, the pulse length.
     */
    private val txLength: Int
        get() {
            val mapDict = txLengthUsArray[txFreqIndex]
            return mapDict[range.toInt()] ?: mapDict[defaultRange.toInt()]!!
        }

    /**
     * First estimates the pulse length in points as b × 0.25 µs divided by the step frequency,
     * rounded. It then walks the index down toward zero, lowering the accumulated phase by half a
     * step whenever the index enters a new 16-point block. It stops at the first index where the
     * whole part of ed falls below the previous one, or where ed lies within 1e-6 of the next
     * integer. The result is that index plus one; if nothing stops the loop, it is the original
     * estimate plus one.
     */
    private fun calcPluseLength(): Int{
        // Converts the 13-bit-fraction phase step back to Hz: divide by 8192, multiply by the
        // clock, divide by 2^32.
        val phaseStepHz = txPhaseStep / 8192.0 * txClksHz / 4.294967296E9
        var result = (b * dAddUnitUS / phaseStepHz * txClksHz / 1000000 + 0.5).toInt()
        val points = result + 1
        var cycleIndex = points / cycle
        // The initial phase is shifted into the same 13-bit fixed-point scale as txPhaseStep.
        val initPhase = txInitPhaseValue().toULong() shl 13
        var phase = txPhaseStep.toULong() * cycleIndex.toULong() / 2u + initPhase
        // Value at the starting point, kept so the first step down has something to compare
        // against.
        var lastEd = (phase shr 13).toDouble() * 2.0 * points / 4.294967296E9 // Step back and record
        var index = result
        while(-1 < index){
            if(index / cycle != cycleIndex){
                cycleIndex = index / cycle
                phase -= txPhaseStep.toULong() / 2u
            }
            val ed = (phase shr 13).toDouble() * 2.0 * index / 4.294967296E9
            val edFloor = ed.toInt()
            if(lastEd.toInt() > edFloor || edFloor + 1 - ed < 1e-06){
                result = index
                break
            }
            index--
            lastEd = ed
        }
        return result + 1
    }

    /**
     * Reruns the whole search on every read.
     */
    private val pointsTx: Double
        get() {
            return calcPluseLength().toDouble()
        }

    /**
     * Adds the phase built up over the complete 16-point blocks of the pulse to the initial phase,
     * takes floors at each stage, and converts the 32-bit phase word to Hz at 64 MHz.
     */
    private val txEnd: Double
        get() {
            val phase = txInitPhaseValue().toDouble()
            val txPhaseStep = txPhaseStep
            val pointsTx = pointsTx
            return floor(
                floor(
                    floor(pointsTx / cycle) * txPhaseStep
                ) / 2.0.pow(13) + phase
            ) * txfs / 2.0.pow(32)
        }

    /**
     * Echo samples at 1 MHz for the round trip, divided by the output length and rounded up. For
     * example, range 30 at 1500 with dataLength 1000 gives 40,000 / 1000 = 40. The bare dataLength
     * statement reads the config and discards the result.
     */
    private val decimationRatio: Double
        get() {
            dataLength
            val ddcFs = rxDdcFs
            val range = range
            val velocity = velocity
            return ceil(floor(2 * range / velocity * ddcFs) / dataLength)
        }

    /**
     * Difference between the pulse-end frequency and the LO as a 32-bit increment at 64 MHz. When
     * txEnd is below flo the value is negative, and Double.toUInt turns it into 0.
     */
    private val fpgaMfInitFreq:Double
        get() {
            val txEnd = txEnd
            val flo = flo
            return ceil(2.0.pow(32) * (txEnd - flo) / txfs)
        }

    private val txfsInverse: Double
        get() {
            return 1 / txfs
        }

    /**
     * Phase increment per clock with 13 fractional bits (8192 = 2^13), rounded up. This is the
     * scale that the shr 13 steps in calcPluseLength undo.
     */
    private val txPhaseStep: Double
        get() {
            val dStepPerUnit = dStepPerUnit
            return ceil(dStepPerUnit * 4.294967296E9 / txClksHz * 8192.0)
        }

    /**
     * These wrappers convert with Double.toUInt, which clamps negatives and NaN to 0 and large
     * values to UInt.MAX_VALUE.
     */
    private fun fpgaTxPhaseStepValue(): UInt {
        val result = txPhaseStep
        return result.toUInt()
    }

    private fun fpgaTxPlsLengthValue(): UInt {
        val result = pointsTx
        return result.toUInt()
    }

    private fun fpgaLoInitPhaseValue(): UInt {
        val result = rxLoFreq
        return result.toUInt()
    }

    private fun fpgaMfInitPhaseValue(): UInt {
        val result = fpgaMfInitFreq
        return result.toUInt()
    }

    /**
     * Places the two shifts with the mode's multipliers. In AIO_DOWN_VIEW, mfShift 3 and lpfShift
     * 5 give 3 + 5 × 4096 = 20,483.
     */
    private fun shiftValue(): UInt {
        // 32 bit
        val mfs = mfShift * mfShiftCoe.toInt()
        val lpfs = lpfShift * lpfShiftCoe.toInt()
        return (mfs + lpfs).toUInt()
    }

    /**
     * Round-trip time for range in 64 MHz clocks. For example, 30 at 1500 gives 0.04 s × 64e6 =
     * 2,560,000.
     */
    private fun rxStopValue(): UInt {
        val result = floor(rxStop * 2 * velocityInverse * txfs)
        return result.toUInt()
    }

    private fun decimationRatioReg(): UInt {
        val result = decimationRatio * decimationRatioCoe
        return result.toUInt()
    }

    /**
     * Labels returned by getTxFreq for the current index.
     */
    var txFreqArray: MutableList<String> = ArrayList()

    private val txVddEnableValue: UInt
        get(){
            val result = txEn
            return result.toUInt()
        }

    var isVddEn = true

    /**
     * Computes f0 × 2^32 / 64e6 rounded to nearest by adding half the divisor before truncating.
     * For example, f0 = 200,000 gives 13,421,772.8 plus 0.5, which truncates to 13,421,773.
     */
    private fun txInitPhaseValue(): UInt {
        val f0x2 = (f0.toLong() shl 32).toULong().toDouble()
        val phase = (txClksHz / 2 + f0x2) / txClksHz
        // Set the top bit when a local oscillator frequency is used
        val offset = if(flo == 0) 0u else 0x80000000u
        return phase.toUInt() + offset
    }

    /**
     * Private little-endian encoders used by every frame builder for the length, address and value
     * fields.
     */
    private val UInt.bytes: ByteArray
        get() = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.toInt()).array()

    private val UShort.bytes: ByteArray
        get() = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(this.toShort()).array()

    /**
     * Each table in lpfCoes has 128 entries, which matches the 256-byte length getLpfCoeReg
     * declares. The keys are ranges from 2 to 150, so a range such as 35 has no table and falls
     * back to defaultRange.
     */
    val lpfCoe: List<Short>
        get() = lpfCoes[range.toInt()] ?: lpfCoes[defaultRange.toInt()]!!

    private val bpfCoe: List<Short>
        get() = bpfCoeArray[txFreqIndex]

    /**
     * Reads leading digits, then requires the trimmed, lower-cased remainder to be exactly "m"
     * (true) or "ft" (false). For example, "30 m" gives (30, true), "100FT" gives (100, false),
     * and "m", "30km" or an overflowing number give null.
     */
    private fun parseRangeString(input: String):Pair<Int, Boolean>?{
        val rangeStr = input.takeWhile { it.isDigit() }
        return if (rangeStr.isEmpty()){
            null
        }else{
            val rangeValue = rangeStr.toIntOrNull() ?: return null
            val typeString = input.drop(rangeStr.length).trim().lowercase()
            when(typeString) {
                "m" -> { //MetricView
                    Pair(rangeValue,true)
                }
                "ft" -> { //ImperialView
                    Pair(rangeValue,false)
                }
                else ->{
                    null
                }
            }
        }
    }


    /**
     * The frame is 12 bytes: opcode, reserved byte, length 4, address, then afeControl.
     */
    fun getAfeControlReg(offset: UInt): ByteArray {
        val addr = regBaseAddress + offset
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        result += afeControl.bytes
        result.toHexString()
        return result
    }

    fun getAfeParamReg(offset: UInt): ByteArray {
        val addr = regBaseAddress + offset
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        result += afeParam().bytes
        result.toHexString()
        return result
    }

    /**
     * The declared length is fixed at 384 bytes whatever the list size; the payload is each
     * coefficient as two little-endian bytes.
     */
    fun getBpfCoeReg(offset: UInt): ByteArray {
        val addr = regBaseAddress + offset
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 384.toUShort().bytes
        result += addr.bytes
        val coes = this.bpfCoe.toShortArray()
        val buf = ByteBuffer.allocate(coes.size * Short.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN)
        for (coe in coes) {
            buf.putShort(coe)
        }

        result += buf.array()
        result.toHexString()
        return result
    }

    fun getDecimationRatioReg(offset: UInt): ByteArray {
        val addr = regBaseAddress + offset
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        result += decimationRatioReg().bytes
        result.toHexString()
        return result
    }

    fun getLoInitPhaseReg(offset: UInt): ByteArray{
        val addr = regBaseAddress + offset
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        result += fpgaLoInitPhaseValue().bytes
        result.toHexString()
        return result
    }

    /**
     * With a 128-entry table, the 256 bytes of payload match the declared length.
     */
    fun getLpfCoeReg(offset: UInt): ByteArray {
        val addr = regBaseAddress + offset
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 256.toUShort().bytes
        result += addr.bytes
        val coes = this.lpfCoe.toShortArray()
        val buf = ByteBuffer.allocate(coes.size * Short.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN)
        for (coe in coes) {
            buf.putShort(coe)
        }
        result += buf.array()
        result.toHexString()
        return result
    }

    fun getMfInitPhaseReg(offset: UInt): ByteArray {
        val addr = regBaseAddress + offset
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        result += fpgaMfInitPhaseValue().bytes
        result.toHexString()
        return result
    }

    fun getRxStopReg(offset: UInt): ByteArray {
        val addr = regBaseAddress + offset
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        result += rxStopValue().bytes
        result.toHexString()
        return result
    }

    fun getShiftReg(offset: UInt): ByteArray {
        val addr = regBaseAddress + offset
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        result += shiftValue().bytes
        result.toHexString()
        return result
    }

    fun getTxGainReg(offset: UInt): ByteArray {
        val addr = regBaseAddress + offset
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        result += tgcGain().bytes
        result.toHexString()
        return result
    }

    fun getTxInitPhaseReg(offset: UInt): ByteArray {
        val addr = regBaseAddress + offset
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        result += txInitPhaseValue().bytes
        result.toHexString()
        return result
    }

    fun getTxPhaseReg(offset: UInt): ByteArray {
        val addr = regBaseAddress + offset
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        result += fpgaTxPhaseStepValue().bytes
        result.toHexString()
        return result
    }

    fun getTxPlsLengthReg(offset: UInt): ByteArray {
        val addr = regBaseAddress + offset
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        result += fpgaTxPlsLengthValue().bytes
        result.toHexString()
        return result
    }

    /**
     * Takes a signed offset and converts it with toUInt, so a negative value wraps to a large
     * address.
     */
    fun getTxStartReg(offset: Int): ByteArray {
        val addr = regBaseAddress + offset.toUInt()
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        result += txStart.toUInt().bytes
        result.toHexString()
        return result
    }

    fun getTxVddReg(offset: UInt): ByteArray {
        val addr = regBaseAddress + offset
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        result += txVddEnableValue.bytes
        result.toHexString()
        return result
    }

    fun getUDPLocalAddressReg(address: String): ByteArray {
        val addr = regBaseAddress + 0x14u
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        val ipByte = address.split(".").mapNotNull { it.toUByteOrNull() }.toList().map { it.toByte() }.toByteArray()
        result += ipByte
        result.toHexString()
        return result
    }

    /**
     * Fixed offset 0x160. The payload is the mode's scanId: 3, 2 or 1.
     */
    fun getScanId(): ByteArray {
        val addr = regBaseAddress + 0x160u
        var result = byteArrayOf(opCodeWrReg,rsvdCode)
        result += 4.toUShort().bytes
        result += addr.bytes
        result += scanId.toUInt().bytes
        return result
    }

    /**
     * Has to run before the builders so that range and txFreqIndex match the config. It also
     * copies the boat velocity from the global config into EnvParameters and leaves defaultRange
     * unchanged.
     */
    fun updateWithCurConfig(config: ConfigBean){
        isVddEn = config.isVddEn
        range = config.range.toDouble()
        EnvParameters.boatVelocity = MultiTypeHolder.getInstance().globalConfig.boatVelocity
        txFreqIndex = config.frequencyIndex
    }
    fun getScanRanges(): List<Int>{
        return scanRangeArray[txFreqIndex]
    }

    fun getStartGain():Int{
        return startGainArray[txFreqIndex]
    }

    fun getStopGain():Int{
        return stopGainArray[txFreqIndex]
    }

    fun getTxFreq():String{
        return txFreqArray[txFreqIndex]
    }

}


/**
 * Keeps at most limit bytes and appends " ..." when the array is longer.
 */
fun ByteArray.toHexString(limit: Int = 64) = take(limit).joinToString(" ") { "%02X".format(it) }
    .let { if (size > limit) "$it ..." else it }

/**
 * A call with no arguments resolves to this overload rather than the defaulted one, so the
 * builders' calls format the whole array.
 */
fun ByteArray.toHexString() = this
    .joinToString(" ", prefix = "", postfix = "") { "%02X".format(it) }

/**
 * Low byte first, like toBytesLittleEndian and toLittleEndianBytes below. For example, 0x12345678
 * becomes 78 56 34 12.
 */
fun UInt.toBytes(): ByteArray = byteArrayOf(
    (this and 0xFFu).toByte(),
    ((this shr 8) and 0xFFu).toByte(),
    ((this shr 16) and 0xFFu).toByte(),
    ((this shr 24) and 0xFFu).toByte()
)

fun UShort.toBytes(): ByteArray = byteArrayOf(
    (this.toInt() and 0xFF).toByte(),
    ((this.toInt() shr 8) and 0xFF).toByte()
)

fun UInt.toBytesLittleEndian(): ByteArray = byteArrayOf(
    (this and 0xFFu).toByte(),
    ((this shr 8) and 0xFFu).toByte(),
    ((this shr 16) and 0xFFu).toByte(),
    ((this shr 24) and 0xFFu).toByte()
)

/**
 * Works on the two's-complement bits, so −2 becomes FE FF.
 */
fun Short.toLittleEndianBytes(): ByteArray {
    val value = this.toInt()
    return byteArrayOf(
        (value and 0xFF).toByte(),
        ((value shr 8) and 0xFF).toByte()
    )
}

fun UInt.toLittleEndianBytes(): ByteArray = byteArrayOf(
    (this and 0xFFu).toByte(),
    ((this shr 8) and 0xFFu).toByte(),
    ((this shr 16) and 0xFFu).toByte(),
    ((this shr 24) and 0xFFu).toByte()
)

fun UShort.toLittleEndianBytes(): ByteArray {
    // Masking to 16 bits leaves the value unchanged. For example, 0xABCD gives CD AB.
    val value = this.toInt() and 0xFFFF // 确保在0到65535范围内
    return byteArrayOf(
        (value and 0xFF).toByte(),
        ((value shr 8) and 0xFF).toByte()
    )
}

/**
 * For a negative Byte, %X formats the unsigned value, so −1 becomes "FF".
 */
fun formatHexByte(byte: Byte): String = "%02X".format(byte)

/**
 * Pings per second by whole metres of range for the current frequency; empty until the filter
 * set is loaded (ranges not listed use SonarBase's brackets).
 */
val NrtParameters.pingRateMap: Map<Int, Int>
    get() = maxPingRateArray.getOrNull(txFreqIndex) ?: emptyMap()
