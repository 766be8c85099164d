/*
 * Holds mutable rendering settings for the AIO image, each starting at a fixed default.
 * updateWithConfig copies seven of them from a ConfigBean and converts numeric types along the
 * way. The rest keep their defaults unless they are set directly. colorMapFloatArray is computed
 * on each read from the current colorMapSrcFile.
 */
package com.caltelio.aio.model

import app.support.AppUtils
import com.caltelio.common.model.ConfigBean

/**
 * AIO 图像渲染所需的参数。
 */
class AioImageParameters {

    /**
     * 软增益
     */
    var softGain: Double = 50.0

    /**
     * 单侧波束数
     */
    var beamCountsHalf: Int = 1

    /**
     * 噪声抑制阈值
     */
    var noiseRejectThreshold: Int = 0

    /**
     * 默认增益 (Gain)
     */
    var defaultGain: Double = 0.0

    /**
     * 是否绘制范围线
     */
    var isRangeLinesShow: Boolean = false

    // 是否绘制图层
    var drawLayer: Boolean = false


    /**
     * bs 参数
     */
    var bs: Float = 50.414825f

    /**
     * 最大动态范围 (dB)
     */
    var fMaxDynaRangeDB: Float = 96f

    var aScanEnable: Boolean = true
    /**
     * 对比度百分比
     */
    var contrastPercent: Int = 100

    /**
     * 调色板资源名称
     */
    var colorMapSrcFile: String = "amber"

    /**
     * 图像是否左右翻转
     */
    var flipped: Boolean = false

    /**
     * 是否显示底部深度
     */
    var isBottomDepthShow: Boolean = true

    /**
     * 是否启用底部检测
     */
    var enableBottomDetect: Boolean = true

    /**
     * 帧数
     */
    var frameCount: Int = 10

    /**
     * 结构长度（米）
     */
    var structureLengthInMeters: Int = 2

    /**
     * 窗口大小
     */
    var windowSize: Int = 5

    /**
     * 信号阈值
     */
    var signalThreshold: Int = 8000


    /**
     * 每个频率点的采样缩放因子
     */
    var rawDataScaleDict: Map<String, Float> = mapOf(
        "455 kHz" to 1.0f,
        "800 kHz" to 1.0f,
        "1000 kHz" to 1.0f
    )

    /**
     * There is no caching: every read loads the CSV again, and "amber" resolves to "amber.csv".
     */
    val colorMapFloatArray: FloatArray
        /**
         * 动态加载并返回颜色键值数组
         */
        get() = AppUtils.loadColorMap("$colorMapSrcFile.csv")

    /**
     * 从统一的ConfigBean更新所有参数。
     */
    fun updateWithConfig(config: ConfigBean) {
        // Only these seven fields change; bs, windowSize, rawDataScaleDict and the other fields
        // keep whatever values they held before.
        this.isRangeLinesShow = config.getIsRangeLinesShow()
        this.contrastPercent = config.getContrastPercent().toInt()
        this.noiseRejectThreshold = config.getNoiseRejectThreshold().toInt()
        this.colorMapSrcFile = config.getColorMapSrcFile()
        this.softGain = config.getSoftGain().toDouble()
        this.aScanEnable = config.getAScanEnable()
        this.flipped = config.getFlipped()
    }
}
