/*
 * Holds water environment state shared app-wide: a salinity type read once from the global config,
 * a temperature, and a sound velocity derived from both by a step table. Setting temperature to a
 * new value recomputes velocity and emits it on velocitySubject; the init block computes the first
 * velocity without emitting.
 */
package com.caltelio.aio.model.parameter

import app.sonar.binding.MultiTypeHolder

import com.caltelio.common.model.GlobalConfigBean

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object EnvParameters {
    private val globalconfig: GlobalConfigBean = MultiTypeHolder.getInstance().globalConfig
    private val waterType = globalconfig.watertype
    private var _salinityType = SalinityType.fromRawValue(waterType)
    val salinityType: SalinityType get() = _salinityType

    /**
     * Assigning the current value does nothing; the initializer sets the field directly, so the
     * setter does not run at startup.
     */
    var temperature: Float = 25f
        set(value) {
            if (field != value) {
                field = value
                updateVelocity()
                _velocitySubject.tryEmit(_velocity)
            }
        }

    private var _velocity = 1500.0
    val velocity: Double get() = _velocity
    // 共享流
    private val _velocitySubject = MutableSharedFlow<Double>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * With no replay, collectors see only changes made after they subscribe. The one-slot buffer
     * with DROP_OLDEST makes tryEmit always succeed, and a slow collector gets the newest value.
     */
    val velocitySubject: SharedFlow<Double> = _velocitySubject.asSharedFlow()
    var boatVelocity:Double = 4.0

    init {
        // 根据环境设置温度获取速度
        updateVelocity()
        boatVelocity = globalconfig.boatVelocity
    }

    /**
     * Bounds are exclusive upper limits, e.g. freshwater at 12 °C is past 10.7 and under 16.2,
     * giving 1460; exactly 5.8 gives 1440.
     */
    private fun updateVelocity() {
        _velocity = when (salinityType) {
            SalinityType.FRESHWATER -> {
                when {
                    temperature < 5.8f -> 1420.0
                    temperature < 10.7f -> 1440.0
                    temperature < 16.2f -> 1460.0
                    temperature < 22.5f -> 1480.0
                    else -> 1500.0
                }
            }

            SalinityType.SALTWATER -> {
                when {
                    temperature < 4.6f -> 1460.0
                    temperature < 9.8f -> 1480.0
                    temperature < 15.8f -> 1500.0
                    temperature < 22.9f -> 1520.0
                    else -> 1540.0
                }
            }
        }
    }
}
