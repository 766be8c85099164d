/*
 * Builds and holds the sonar parameter sets for each AioSonarMode in two revisions, each a pair of
 * NrtParameters and AioImageParameters, plus one AioImageParameters per MockMode, all as shared
 * state of a singleton. initParam fixes the order. createNrtFpgaParameters fills the maps, which
 * every getter dereferences with !!. loadDefault and updateDebugParams then copy user and engineer
 * profile values into both revisions. Last, the rev 1 and rev 2 JSON assets append per-frequency
 * filter entries. setCurrentParam then picks one pair for currentRev into currentNrtParam and
 * currentImgParam.
 */
package com.caltelio.aio.model.parameter

import android.util.Log
import android.util.Pair

import com.caltelio.aio.model.AioImageParameters
import com.caltelio.aio.model.AioSonarMode
import com.caltelio.aio.model.MockMode
import com.caltelio.aio.model.RootPingBeamFilterConfig
import com.caltelio.common.base.App
import com.caltelio.common.model.DefaultParameters
import com.google.gson.Gson

import java.io.InputStreamReader

object AioDefaultParameters {
    private const val REV1_FILE = "pingbeam-filter-parameters-rev1.json"
    private const val REV2_FILE = "pingbeam-filter-parameters-rev2.json"
    /**
     * Revision 1 sets, keyed by mode; the getters use this map for any revision other than 2. Its
     * image parameters are instances separate from those in nrtParametersMapV2, so a change to one
     * revision's image parameters does not reach the other.
     */
    private var nrtParametersMap = mutableMapOf<AioSonarMode, Pair<NrtParameters, AioImageParameters>>()
    private var nrtParametersMapV2 = mutableMapOf<AioSonarMode, Pair<NrtParameters, AioImageParameters>>()

    /**
     * Holds the config from the most recent parse that got this far; after initParam that is the
     * rev 2 file unless opening or parsing it threw.
     */
    private var beamConfig: RootPingBeamFilterConfig? = null

    private var paramMap: MutableMap<MockMode, AioImageParameters> = mutableMapOf()

    /**
     * Revision used when a getter gets no rev; any value other than 2, e.g. 1 or 3, selects the
     * rev 1 map.
     */
    var currentRev = 2

    /**
     * Null until setCurrentParam recognises a view key; it is not refreshed when currentRev
     * changes.
     */
    var currentNrtParam: NrtParameters? = null

    var currentImgParam: AioImageParameters? = null

    /**
     * Reads one revision's asset (rev 1 opens REV1_FILE, any other value REV2_FILE) and parses it
     * with Gson. For each of the three views it appends one element per config entry to each
     * parallel array of that mode's NrtParameters for the same revision, so index i in every array
     * describes entry i. Arrays are appended, never cleared, so a second call for a revision adds
     * the entries again. Any exception is logged and swallowed, possibly leaving the arrays
     * part-filled and of unequal length.
     */
    private fun initPingBeamFilterParameters(rev: Int) {
        try {
            val assetManager = App.appContext.assets
            val inputStream = assetManager.open(if (rev == 1) REV1_FILE else REV2_FILE)
            val reader = InputStreamReader(inputStream)
            val gson = Gson()
            val config = gson.fromJson(reader, RootPingBeamFilterConfig::class.java)
            beamConfig = config
            var nrtParameters: NrtParameters

            val filter = listOf("aioSideView", "aioDownView", "aioTraditionalView")

            // The when maps each JSON field name to its mode and picks that mode's NrtParameters
            // for this rev before the view's array is appended.
            for (field in filter) {
                val cfgArray = when (field) {
                    "aioSideView" -> {
                        nrtParameters = getNrtParameters(AioSonarMode.SIDE_VIEW, rev)
                        config.aioSideView
                    }
                    "aioDownView" -> {
                        nrtParameters = getNrtParameters(AioSonarMode.AIO_DOWN_VIEW, rev)
                        config.aioDownView
                    }
                    "aioTraditionalView" -> {
                        nrtParameters = getNrtParameters(AioSonarMode.TRADITIONAL_VIEW, rev)
                        config.aioTraditionalView
                    }
                    else -> continue
                }
                // A view missing from the JSON yields null and adds nothing to that mode.
                cfgArray?.forEach {
                    nrtParameters.txFreqArray.add(it.frequency)
                    nrtParameters.scanRangeArray.add(it.scanRanges)
                    nrtParameters.bArray.add(it.freqBand)
                    nrtParameters.f0Array.add(it.f0)
                    nrtParameters.floArray.add(it.loFreq)
                    nrtParameters.startGainArray.add(it.startGain)
                    nrtParameters.stopGainArray.add(it.stopGain)
                    nrtParameters.tgcAttCoeffArray.add(it.attCoeff)
                    nrtParameters.bpfCoeArray.add(it.bpfCoe)
                    // The JSON keys of these dictionaries are strings; keys that do not parse as
                    // integers are dropped.
                    nrtParameters.mfShiftArray.add(convertStringKeyedDictToIntKeyed(it.mfShift))
                    nrtParameters.lpfShiftArray.add(convertStringKeyedDictToIntKeyed(it.lpfShift))
                    nrtParameters.txLengthUsArray.add(convertStringKeyedDictToIntKeyed(it.txLengthUs))
                    nrtParameters.maxPingRateArray.add(convertStringKeyedDictToIntKeyed(it.maxPingRate))
                }
            }
            reader.close()
            inputStream.close()
        } catch (e: Exception) {
            Log.e("FILE", "Error decoding PingBeamFilterJSON: ${e.message}")
        }
    }

    /**
     * Calling this again replaces each map entry; the new AioImageParameters start at their
     * constructor defaults, dropping values written into the old ones.
     */
    fun createNrtFpgaParameters(){
        for (mode in AioSonarMode.entries) {
            val nrtFpgaParameters = NrtParameters.getNrtFpgaParameters(mode)
            val imageParameters = AioImageParameters()
            nrtParametersMap.put(mode, Pair(nrtFpgaParameters, imageParameters))

            val nrtFpgaParameters2 = NrtParameters.getNrtFpgaParameters(mode)
            val imageParameters2 = AioImageParameters()
            nrtParametersMapV2.put(mode, Pair(nrtFpgaParameters2, imageParameters2))
        }

        for (mode in MockMode.entries) {
            val imageParameters = AioImageParameters()
            paramMap[mode] = imageParameters
        }
    }

    /**
     * A null rev means currentRev; 2 picks the rev 2 map and anything else the rev 1 map. Throws
     * NullPointerException if mode is null or createNrtFpgaParameters has not run, since the entry
     * is then absent.
     */
    fun getAioImageParameters(mode: AioSonarMode?, rev: Int? = null): AioImageParameters {
        if ( (rev?: currentRev) == 2 ) {
            return nrtParametersMapV2[mode]!!.second
        } else {
            return nrtParametersMap[mode]!!.second
        }
    }
    /**
     * Throws NullPointerException until createNrtFpgaParameters has filled paramMap.
     */
    fun getMockImageParameters(mode: MockMode): AioImageParameters {
        return paramMap[mode]!!
    }

    fun getNrtParameters(mode: AioSonarMode, rev: Int? = null): NrtParameters {
        // Elvis binds tighter than ==, so this is the same (rev ?: currentRev) == 2 test as in
        // getAioImageParameters.
        if ( rev?: currentRev == 2 ) {
            return nrtParametersMapV2[mode]!!.first
        } else {
            return nrtParametersMap[mode]!!.first
        }
    }

    /* 初始化所有参数 */
    fun initParam() {
        // Order matters: the maps must exist before any getter runs, and the JSON loads come last,
        // appending to the NrtParameters that the earlier steps configured.
        createNrtFpgaParameters()
        loadDefault()
        updateDebugParams()
        initPingBeamFilterParameters(1);
        initPingBeamFilterParameters(2);
    }

    fun setCurrentParam(viewType:String){
        // An unrecognised key leaves currentNrtParam and currentImgParam unchanged.
        when(viewType){
            "KEY_BEAM_DOWN" ->  {
                currentNrtParam = getNrtParameters(AioSonarMode.AIO_DOWN_VIEW, currentRev)
                currentImgParam = getAioImageParameters(AioSonarMode.AIO_DOWN_VIEW, currentRev)
            }
            "KEY_BEAM_SIDE" -> {
                currentNrtParam = getNrtParameters(AioSonarMode.SIDE_VIEW, currentRev)
                currentImgParam = getAioImageParameters(AioSonarMode.SIDE_VIEW, currentRev)
            }
            "KEY_BEAM_TRADITIONAL" ->  {
                currentNrtParam = getNrtParameters(AioSonarMode.TRADITIONAL_VIEW, currentRev)
                currentImgParam = getAioImageParameters(AioSonarMode.TRADITIONAL_VIEW, currentRev)
            }
        }
    }


    /**
     * The same user defaults go into both revisions. A mode whose section the profile does not
     * hold is skipped and keeps the parameters it was built with.
     */
    fun loadDefault() {
        for (mode in AioSonarMode.entries) {
            var userDto = when (mode) {
                AioSonarMode.SIDE_VIEW -> DefaultParameters.userParameters.aioSideView
                AioSonarMode.AIO_DOWN_VIEW -> DefaultParameters.userParameters.aioDownView
                AioSonarMode.TRADITIONAL_VIEW -> DefaultParameters.userParameters.aioTraditionalView
            } ?: continue
            // Each revision is written separately with the same value, so both revisions stay in
            // step for user settings.
            getNrtParameters(mode, 1).apply {
                setDefaultRange(userDto.range)
            }

            getNrtParameters(mode, 2).apply {
                setDefaultRange(userDto.range)
            }

            getAioImageParameters(mode, 1).apply {
                setDefaultGain(userDto.softGain)
            }

            getAioImageParameters(mode, 2).apply {
                setDefaultGain(userDto.softGain)
            }

            getNrtParameters(mode, 1).apply {
                setTxFreqIndex(userDto.txFreqIndex)
                setVddEn(userDto.isVddEn)
            }

            getNrtParameters(mode, 2).apply {
                setTxFreqIndex(userDto.txFreqIndex)
                setVddEn(userDto.isVddEn)
            }

            getAioImageParameters(mode, 1).apply {
                setRangeLinesShow(userDto.isRangeLinesShow)
                // toInt drops any fraction, e.g. 42.9 becomes 42.
                setContrastPercent(userDto.contrastPercent.toInt())
                setNoiseRejectThreshold(userDto.noiseRejectThreshold.toInt())
                setColorMapSrcFile(userDto.colorMapSrcFile)
            }

            getAioImageParameters(mode, 2).apply {
                setRangeLinesShow(userDto.isRangeLinesShow)
                setContrastPercent(userDto.contrastPercent.toInt())
                setNoiseRejectThreshold(userDto.noiseRejectThreshold.toInt())
                setColorMapSrcFile(userDto.colorMapSrcFile)
            }
        }

        // Mock modes only carry image parameters, so range, frequency index and VDD settings do
        // not apply; a mode absent from paramMap is skipped by the safe calls.
        for (mode in MockMode.entries) {
            var currentMockDto = paramMap[mode]
            val currentBS = when (mode) {
                MockMode.MOCK_TRADITIONAL_VIEW -> DefaultParameters.userParameters.pickaxeBeamTraditionalView
                MockMode.MOCK_DOWN_VIEW -> DefaultParameters.userParameters.pickaxeBeamDownView
            } ?: continue

            currentMockDto?.setDefaultGain(currentBS.softGain)
            currentMockDto?.setRangeLinesShow(currentBS.isRangeLinesShow)
            currentMockDto?.setContrastPercent(currentBS.contrastPercent.toInt())
            currentMockDto?.setNoiseRejectThreshold(currentBS.noiseRejectThreshold.toInt())
            currentMockDto?.setColorMapSrcFile(currentBS.colorMapSrcFile)
        }
    }


    /* 初始化参数，现在是从开发者模式中读取 */
    fun updateDebugParams() {
        // Engineer values go into both revisions and touch fields disjoint from those loadDefault
        // sets, so the two can run in either order.
        for (mode in AioSonarMode.entries) {
            val engineerDto = when (mode) {
                AioSonarMode.SIDE_VIEW -> DefaultParameters.engineerParameters.aioSideView
                AioSonarMode.AIO_DOWN_VIEW -> DefaultParameters.engineerParameters.aioDownView
                AioSonarMode.TRADITIONAL_VIEW -> DefaultParameters.engineerParameters.aioTraditionalView
            } ?: continue
            getAioImageParameters(mode, 1).apply {
                setBs(engineerDto.bs)
                setFMaxDynaRangeDB(engineerDto.maxDynamicRange)
                setRawDataScaleDict(engineerDto.rawDataScale)

                setDrawLayer(engineerDto.bottomDetection.drawLayer)
                setEnableBottomDetect(engineerDto.bottomDetection.enableBottomDetect)
                setFrameCount(engineerDto.bottomDetection.frameCount)
                setStructureLengthInMeters(engineerDto.bottomDetection.structureLengthInMeters)
                setWindowSize(engineerDto.bottomDetection.windowSize)
                setSignalThreshold(engineerDto.bottomDetection.signalThreshold)
            }
            getAioImageParameters(mode, 2).apply {
                setBs(engineerDto.bs)
                setFMaxDynaRangeDB(engineerDto.maxDynamicRange)
                setRawDataScaleDict(engineerDto.rawDataScale)

                setDrawLayer(engineerDto.bottomDetection.drawLayer)
                setEnableBottomDetect(engineerDto.bottomDetection.enableBottomDetect)
                setFrameCount(engineerDto.bottomDetection.frameCount)
                setStructureLengthInMeters(engineerDto.bottomDetection.structureLengthInMeters)
                setWindowSize(engineerDto.bottomDetection.windowSize)
                setSignalThreshold(engineerDto.bottomDetection.signalThreshold)
            }
        }

        // Mock modes take only the bs, dynamic range and raw-data scale values, not the bottom
        // detection settings.
        for (mode in MockMode.entries) {
            var currentMockDto = paramMap[mode]
            val currentBS = when (mode) {
                MockMode.MOCK_TRADITIONAL_VIEW -> DefaultParameters.engineerParameters.pickaxeBeamTraditionalView
                MockMode.MOCK_DOWN_VIEW -> DefaultParameters.engineerParameters.pickaxeBeamDownView
            } ?: continue

            currentMockDto?.setBs(currentBS.bs)
            currentMockDto?.setFMaxDynaRangeDB(currentBS.maxDynamicRange)
            currentMockDto?.setRawDataScaleDict(currentBS.rawDataScale)
        }
    }
}

/**
 * Converts keys with String.toInt, e.g. {"1":5, "03":2, "x":7} becomes {1:5, 3:2}. Keys that map
 * to the same integer, such as "3" and "03", collide and the one iterated later wins. An empty map
 * gives an empty map.
 */
fun convertStringKeyedDictToIntKeyed(stringKeyedMap: Map<String,Int>):Map<Int,Int>{
  var intKeyDict = mutableMapOf<Int,Int>()
  for((key, value) in stringKeyedMap){
      try{
          intKeyDict[key.toInt()] = value
      }catch (e:NumberFormatException){
          // keys that are not integers are skipped
      }
  }
  return intKeyDict
}

// The profile DTOs hand Float values to the Double fields.
private fun NrtParameters.setDefaultRange(value: Float) { defaultRange = value.toDouble() }
/**
 * Private extension setters used by loadDefault and updateDebugParams; apart from defaultRange and
 * defaultGain, each assigns its value as given.
 */
private fun NrtParameters.setTxFreqIndex(value: Int) { txFreqIndex = value }
private fun NrtParameters.setVddEn(value: Boolean) { isVddEn = value }
private fun AioImageParameters.setDefaultGain(value: Float) { defaultGain = value.toDouble() }
private fun AioImageParameters.setRangeLinesShow(value: Boolean) { isRangeLinesShow = value }
private fun AioImageParameters.setContrastPercent(value: Int) { contrastPercent = value }
private fun AioImageParameters.setNoiseRejectThreshold(value: Int) { noiseRejectThreshold = value }
private fun AioImageParameters.setColorMapSrcFile(value: String) { colorMapSrcFile = value }
private fun AioImageParameters.setBs(value: Float) { bs = value }
private fun AioImageParameters.setFMaxDynaRangeDB(value: Float) { fMaxDynaRangeDB = value }
private fun AioImageParameters.setRawDataScaleDict(value: Map<String, Float>) { rawDataScaleDict = value }
private fun AioImageParameters.setDrawLayer(value: Boolean) { drawLayer = value }
private fun AioImageParameters.setEnableBottomDetect(value: Boolean) { enableBottomDetect = value }
private fun AioImageParameters.setFrameCount(value: Int) { frameCount = value }
private fun AioImageParameters.setStructureLengthInMeters(value: Int) { structureLengthInMeters = value }
private fun AioImageParameters.setWindowSize(value: Int) { windowSize = value }
private fun AioImageParameters.setSignalThreshold(value: Int) { signalThreshold = value }
