package app.modes

/** Per-mode sweep state of a sonar session: the last sweep's frame count and when it arrived. */
class ModeState {
    var frameCount: Int = 0
    var lastSweepNanos: Long = 0L
}
