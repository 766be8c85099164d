package app.sonar4

/**
 * Implements a suspend function type, so it can be passed as the callback and called directly.
 */
class ReceiveCoroutine(private val receiver: FrameSource, private val kind: Int) : suspend () -> Unit {

    override suspend fun invoke() {
        // Kind 0 requires a PrimaryFrameSource and any other kind a SecondaryFrameSource; a
        // mismatched receiver throws ClassCastException.
        when (kind) {
            0 -> (receiver as PrimaryFrameSource).receive()
            else -> (receiver as SecondaryFrameSource).receive()
        }
    }
}
