/*
 * A GLSurfaceView subclass that adds nothing and passes its context and attributes straight
 * through.
 */
package com.caltelio.aio.view

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet

class MockNrtGLView(context: Context,attrs: AttributeSet?) : GLSurfaceView(context,attrs)
