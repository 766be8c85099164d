/*
 * Holds the latest sensor readings reported for one client and derives the time between complete
 * data frames from hardware timestamps. Status values arrive through the two updateData overloads
 * and motion values through updateDataXYZ. A timestamp is stored only by the eight-argument
 * overload and by setLatestSensorTimestampUs. updateFrameInterval must then be called once per
 * complete frame: it compares that timestamp with the one saved on its previous call and keeps the
 * result only when it is plausible. The update methods, updateFrameInterval and getFrameIntervalMs
 * are synchronized on the instance; the other getters and setters are not.
 */
package com.caltelio.common.model;

/**
 * FPGA传感器数据模型
 * 保存传感器状态数据，并计算数据帧更新时间间隔。
 */
public class FpgaSensorBean {
    private final String TAG = "FpgaSensorBean";
    private final String clientId;
    /**
     * FPGA芯片温度
     */
    private float fpgaTemp;
    /**
     * FPGA vccaux 电压
     */
    private float vccAuxValue;
    /**
     * FPGA vccint 电压
     */
    private float vccIntValue;
    /**
     * FPGA vccbram 电压
     */
    private float vccBramValue;
    /**
     * 水温
     */
    private float waterTemp;
    /**
     * 供电电压
     */
    private float powerVoltage;
    private float ax, ay, az;
    private float gx, gy, gz;
    private float pitch;
    /**
     * Raw hardware timestamp in microseconds of the newest reading; 0 means none has arrived,
     * which updateFrameInterval treats as no data.
     */
    private volatile long latestSensorTimestampUs = 0;
    /**
     * Timestamp seen at the previous updateFrameInterval call; it is 0 until the first call, so
     * the first call only primes it and computes nothing.
     */
    private volatile long lastCompleteFrameTimestampUs = 0;
    /**
     * Last accepted interval in milliseconds; it stays 0 until a delta between 5 and 200 ms is
     * seen, and it keeps its old value whenever a delta is rejected.
     */
    private volatile float lastFrameIntervalMs = 0;

    /**
     * 更新声呐硬件各类状态数据。
     */
    public synchronized void updateData(float waterTemp, float power, float pitch) {
        // This overload leaves the timestamp untouched, so a following updateFrameInterval
        // measures against the last timestamp stored elsewhere.
        this.waterTemp = waterTemp;
        this.powerVoltage = power;
        this.pitch = pitch;
    }

    /**
     * 更新状态数据，包含时间戳，以计算数据更新间隔。
     *
     * @param timestampUs 硬件发出的时间戳 (微秒)
     */
    public synchronized void updateData(float waterTemp, float power, float pitch, float fpgaTemp, float vccAuxValue, float vccIntValue, float vccBramValue, long timestampUs) {
        this.waterTemp = waterTemp;
        this.powerVoltage = power;
        this.pitch = pitch;
        this.fpgaTemp = fpgaTemp;
        this.vccAuxValue = vccAuxValue;
        this.vccIntValue = vccIntValue;
        this.vccBramValue = vccBramValue;
        // The timestamp is only stored here; the interval is computed later, when
        // updateFrameInterval reads this value.
        this.latestSensorTimestampUs = timestampUs;
    }

    public FpgaSensorBean(String clientId) {
        this.clientId = clientId;
    }

    public float getAx() {
        return ax;
    }

    public float getAy() {
        return ay;
    }

    public float getAz() {
        return az;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Returns the last accepted interval rather than computing one on the spot; 0 means no
     * acceptable interval has been seen yet.
     */
    public synchronized float getFrameIntervalMs() {
        return lastFrameIntervalMs;
    }

    public float getGx() {
        return gx;
    }

    public float getGy() {
        return gy;
    }

    public float getGz() {
        return gz;
    }

    public long getLatestSensorTimestampUs() {
        return latestSensorTimestampUs;
    }

    public float getPitch() {
        return pitch;
    }

    public float getPowerVoltage() {
        return powerVoltage;
    }

    public float getWaterTemp() {
        return waterTemp;
    }

    public void setAx(float ax) {
        this.ax = ax;
    }

    public void setAy(float ay) {
        this.ay = ay;
    }

    public void setAz(float az) {
        this.az = az;
    }

    public void setGx(float gx) {
        this.gx = gx;
    }

    public void setGy(float gy) {
        this.gy = gy;
    }

    public void setGz(float gz) {
        this.gz = gz;
    }

    public void setLatestSensorTimestampUs(long latestSensorTimestampUs) {
        this.latestSensorTimestampUs = latestSensorTimestampUs;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setPowerVoltage(float powerVoltage) {
        this.powerVoltage = powerVoltage;
    }

    public void setWaterTemp(float waterTemp) {
        this.waterTemp = waterTemp;
    }

    /**
     * All six motion values change together under the instance lock.
     */
    public synchronized void updateDataXYZ(float gx, float gy, float gz, float ax, float ay, float az) {
        this.gx = gx;
        this.gy = gy;
        this.gz = gz;
        this.ax = ax;
        this.ay = ay;
        this.az = az;
    }

    /**
     * 计算并更新数据帧的更新间隔 (帧周期)。
     * 计算方式: 当前帧的时间戳 - 上一帧的时间戳。
     */
    public synchronized void updateFrameInterval() {
        // Read once into a local so that the check, the delta and the saved value all use the same
        // timestamp.
        long currentTimestampUs = latestSensorTimestampUs;
        // The delta is skipped when there is no previous frame or no current timestamp; in either
        // case the current value is still saved at the end.
        if (lastCompleteFrameTimestampUs != 0 && currentTimestampUs != 0) {
            long delta_us;
            // Normal case: a previous value of 1,000,000 us and a current value of 1,033,000 us
            // give 33,000 us. The else branch treats the counter as wrapping: a previous value of
            // 4,294,960,000 and a current value of 3,000 give (4,294,967,295 - 4,294,960,000) +
            // 3,000 + 1 = 10,296 us.
            if (currentTimestampUs >= lastCompleteFrameTimestampUs) {
                delta_us = currentTimestampUs - lastCompleteFrameTimestampUs;
            } else {
                // 处理 32 位时间戳溢出
                delta_us = (0xFFFFFFFFL - lastCompleteFrameTimestampUs) + currentTimestampUs + 1;
            }

            // The division is done in double and then narrowed to float, so 33,000 us becomes 33.0
            // ms and 10,296 us becomes about 10.296 ms.
            float delta_ms = (float) (delta_us / 1000.0);
            // Only 5 to 200 ms is accepted. A repeated call with the same timestamp gives 0 ms and
            // a 250 ms gap is dropped; both leave the previous interval in place.
            if (delta_ms >= 5.0 && delta_ms <= 200.0) {
                lastFrameIntervalMs = delta_ms;
            }
        }
        // Saved even when the delta was rejected or skipped, so the next frame is always measured
        // from this one.
        lastCompleteFrameTimestampUs = currentTimestampUs;
    }
}
