package app.sonar4

/**
 * Implements a suspend function type, so it can be passed as the callback and called directly.
 */
class ReceiveCoroutine(private val receiver: SonarBase, private val kind: Int) : suspend () -> Unit {

    override suspend fun invoke() {
        // Kind 0 requires a NetworkManager and any other kind a ReleaseGate; a mismatched receiver
        // throws ClassCastException. Each signals its waiting loop that the sweep is complete.
        when (kind) {
            0 -> (receiver as NetworkManager).signal()
            else -> (receiver as ReleaseGate).notifyRelease()
        }
    }
}
