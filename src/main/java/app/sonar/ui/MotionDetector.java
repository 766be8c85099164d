/*
 * Classifies a device as stationary or moving from paired three-axis samples. Each update call
 * first feeds a calibration phase that averages the second vector into a baseline; afterwards it
 * scores how far the smoothed second vector strays from that baseline plus how far the first
 * vector's length strays from 1.0, and switches state with hysteresis. Samples must keep arriving
 * in order, since the smoothing, score and state all carry over between calls.
 */
package app.sonar.ui;

import com.caltelio.common.model.SonarMotionState;

public final class MotionDetector {
    public final float alpha;
    public float baseX;
    public float baseY;
    public float baseZ;
    public boolean calibrated;
    public String label;
    public float motionScore;
    public float smoothX;
    public float smoothY;
    public float smoothZ;
    public SonarMotionState state;
    public final float stationaryThreshold;
    public int sampleCount = 0;
    public SonarMotionState motionState;
    /**
     * Leaving STATIONARY needs a score above 1.2 while returning needs one below 0.5, so scores in
     * between keep whatever state is current.
     */
    public final float movingThreshold = 1.2f;
    public float sumX = 0.0f;
    public float sumY = 0.0f;
    public float sumZ = 0.0f;
    public final float weight = 0.25f;

    public MotionDetector(String label) {
        this.calibrated = false;
        this.baseX = 0.0f;
        this.baseY = 0.0f;
        this.baseZ = 0.0f;
        this.motionScore = 0.0f;
        this.state = SonarMotionState.STATIONARY;
        this.alpha = 0.2f;
        this.smoothX = 0.0f;
        this.smoothY = 0.0f;
        this.smoothZ = 0.0f;
        this.stationaryThreshold = 0.5f;
        this.calibrated = false;
        this.label = label;
    }

    // Averages the first 50 samples of the second vector as a baseline, then tracks a smoothed motion score.
    public final SonarMotionState update(float ax, float ay, float az, float gx, float gy, float gz) {
        // Until 50 usable samples are in, calls return the initial STATIONARY state.
        if (this.calibrated) {
            float deltaX = gx - this.baseX;
            float deltaY = gy - this.baseY;
            float deltaZ = gz - this.baseZ;
            float alpha = this.alpha;
            float keep = 1.0f - alpha;
            float newSmoothX = (this.smoothX * keep) + (deltaX * alpha);
            this.smoothX = newSmoothX;
            float newSmoothY = (this.smoothY * keep) + (deltaY * alpha);
            this.smoothY = newSmoothY;
            float newSmoothZ = (keep * this.smoothZ) + (alpha * deltaZ);
            this.smoothZ = newSmoothZ;
            // Drift is the Euclidean length of the smoothed deviation; each axis moves a fifth of
            // the way toward its new deviation per call.
            float drift = (float) Math.sqrt((newSmoothZ * newSmoothZ) + ((newSmoothY * newSmoothY) + (newSmoothX * newSmoothX)));
            float gravityError = Math.abs((float) Math.sqrt((az * az) + ((ay * ay) + (ax * ax))) - 1.0f);
            float previousScore = this.motionScore;
            // Example: a first vector of (0, 0, 1.5) gives a gravity error of 0.5, adding 1.0 to
            // the raw score before drift.
            float rawScore = (gravityError * 2.0f) + (drift * 1.0f);
            float weight = this.weight;
            // Example: previous score 1.0 and raw score 2.0 give 0.75 × 1.0 + 0.25 × 2.0 = 1.25,
            // which exceeds 1.2 and flips STATIONARY to MOVING.
            float score = ((1.0f - weight) * previousScore) + (rawScore * weight);
            this.motionScore = score;
            switch (this.state) {
                case STATIONARY:
                    if (score > this.movingThreshold) {
                        this.state = SonarMotionState.MOVING;
                    }
                    break;
                case MOVING:
                    if (score < this.stationaryThreshold) {
                        this.state = SonarMotionState.STATIONARY;
                    }
                    break;
                default:
                    break;
            }
        } else if ((float) Math.sqrt((az * az) + ((ay * ay) + (ax * ax))) > 0.1f) {
            float newSumX = this.sumX + gx;
            this.sumX = newSumX;
            float newSumY = this.sumY + gy;
            this.sumY = newSumY;
            float newSumZ = this.sumZ + gz;
            this.sumZ = newSumZ;
            int count = this.sampleCount + 1;
            this.sampleCount = count;
            if (count == 50) {
                this.baseX = newSumX / 50.0f;
                this.baseY = newSumY / 50.0f;
                this.baseZ = newSumZ / 50.0f;
                this.smoothX = 0.0f;
                this.smoothY = 0.0f;
                this.smoothZ = 0.0f;
                this.calibrated = true;
            }
        }
        return this.state;
    }
}
