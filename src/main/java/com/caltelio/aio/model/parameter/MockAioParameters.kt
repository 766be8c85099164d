/*
 * Declares an empty class with no properties or behavior.
 */
package com.caltelio.aio.model.parameter

class MockAioParameters()
