/*
 * Lists the two mock view modes that can be chosen.
 */
package com.caltelio.aio.model

enum class MockMode {
    MOCK_DOWN_VIEW,
    MOCK_TRADITIONAL_VIEW
}
