package com.caltelio.common.model;

/**
 * Two-state value with no fields; STATIONARY has ordinal 0 and MOVING 1.
 */
public enum SonarMotionState {
    /**
     * 静止
     */
    STATIONARY,
    /**
     * 运动
     */
    MOVING;
}
