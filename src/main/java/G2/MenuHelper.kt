/*
 * Provides static helpers that build the app's settings menus and tabs, plus an abstract set of
 * drag and touch callbacks for subclasses to implement. Most companion functions read the global
 * config from MultiTypeHolder, a ConfigBean, or both. They pick entries by mode key, type key and
 * multi-terminal role, and mark the current value with R.drawable.ic_check or a text label. Label
 * helpers such as getColorMapLabel rebuild the same option list and look the current tag up in it,
 * so a label always matches the checked entry. The remaining helpers stand alone: a timed node
 * queue taker, a firmware check against an assets properties file, TLS handshake extraction,
 * unsigned number conversion, colour math, and API-level shims.
 */
package G2

import app.sonar.binding.MultiTypeHolder
import A.RecordState

import androidx.emoji2.text.MetadataRepo as OptionsHelper

import android.view.View as VelocityTarget

import app.device.TcpClient

import L2.TimeoutNode

import app.sonar.ui.ModeConfigs
import app.sonar.ui.UnitUtils

import androidx.core.view.WindowCompat

import androidx.core.widget.EdgeEffectCompat as EdgeEffectCompatApi31

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.Trace
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.EdgeEffect

import com.caltelio.aio.model.Screen
import com.caltelio.common.R
import com.caltelio.common.base.App
import com.caltelio.common.iprovider.ModuleService
import com.caltelio.common.model.ConfigBean
import com.caltelio.common.model.MultiTerminalMode
import com.caltelio.common.model.OptionBean
import com.caltelio.common.model.TabBean
import com.caltelio.sonar.model.ModelBean
import com.caltelio.sonar.model.TypeBean

import androidx.customview.view.AbsSavedState as ParcelableState

import util.AccessibilityUtils

import androidx.appcompat.widget.ResourceManagerInternal as DrawableLoader

import app.thread.CertificateUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Properties
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

import androidx.core.graphics.ColorUtils
import androidx.core.os.BundleCompat
import okhttp3.CipherSuite
import okhttp3.Handshake
import okhttp3.TlsVersion

import kotlin.reflect.KClass

/**
 * Subclasses supply the drag and touch callbacks declared here. Only onViewCaptured,
 * getViewHorizontalDragRange and getViewVerticalDragRange have bodies, and they do nothing or
 * return 0. A subclass that does not override the two range methods therefore reports no draggable
 * range on either axis. The helpers in the companion object need no instance.
 */
abstract class MenuHelper
{

    abstract fun onMenuItemSelected(optionBean: OptionsHelper)

    abstract fun onEdgeTouched(edgeFlags: Int)

    abstract fun onViewPositionChanged(changedView: View?, left: Int, top: Int)

    abstract fun tryCaptureView(child: View?, pointerId: Int): Boolean

    open fun onViewCaptured(capturedChild: View?, activePointerId: Int)
    {
    }

    abstract fun clampViewPositionVertical(child: View?, top: Int): Int


    abstract fun onDragStateChanged(state: Int)


    abstract fun onViewReleased(releasedChild: View?, xVel: Float, yVel: Float)

    abstract fun onFlingVelocity(releasedChild: VelocityTarget?, xvel: Float, yvel: Float)

    abstract fun onError(e: Throwable?)

    open fun getViewHorizontalDragRange(child: View): Int
    {
        return 0
    }

    open fun getViewVerticalDragRange(): Int
    {
        return 0
    }

    abstract fun onTypefaceStyleChanged(typeface: Typeface, isBold: Boolean)

    abstract fun clampViewPositionHorizontal(child: View?, left: Int): Int

    // Every function here is @JvmStatic, so Java callers reach it as a static method on MenuHelper
    // without going through Companion.
    companion object
    {
        const val STATE_IDLE = 0

        // Scratch XYZ array for isDarkColor, one per thread.
        private val XYZ_TEMP = ThreadLocal<DoubleArray>()

        /**
         * 取出下一个到期的节点；空闲超时返回头节点，尚未到期返回null
         */
        @JvmStatic
        @Throws(InterruptedException::class)
        fun takeNextNode(): TimeoutNode?
        {
            // head is read with !!, so this throws NullPointerException unless TimeoutNode.head
            // has been set first. Only the node right after head is examined. A later node is
            // never returned ahead of it, even if that later node is due sooner.
            val timeoutNode = TimeoutNode.head!!
            when (val node = timeoutNode.next)
            {
                null ->
                {
                    // Empty queue: wait up to awaitMillis, then report idle by returning head only
                    // if the queue is still empty and at least idleNanos have passed since the
                    // wait began. A wake-up before idleNanos, or a node added during the wait,
                    // returns null, and the caller is expected to call again.
                    val now = System.nanoTime()
                    TimeoutNode.condition.await(TimeoutNode.awaitMillis, TimeUnit.MILLISECONDS)
                    // head is read again after the wait because another thread may have linked a
                    // node in meanwhile; a non-empty list means not idle.
                    return if (TimeoutNode.head!!.next == null && (System.nanoTime() .minus(now)) >= TimeoutNode.idleNanos)
                    {
                        TimeoutNode.head
                    }
                    else
                    {
                        null
                    }
                }

                else ->
                {

                    // The due test subtracts the two nanoTime readings instead of comparing them
                    // directly, which stays correct if System.nanoTime wraps. Example: whenNanos 5
                    // ms ahead of now gives waitNanos 5 000 000. The thread waits up to 5 ms and
                    // returns null, and the node is handed out on a later call once waitNanos
                    // reaches zero or below.
                    val syncNow = System.nanoTime()
                    val waitNanos: Long =
                        (node.whenNanos .minus(syncNow))
                    if (waitNanos > 0L)
                    {
                        TimeoutNode.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                        return null
                    }
                    else
                    {

                        // The due node is unlinked from the front, and its next pointer is cleared
                        // so the returned node no longer refers into the queue.
                        TimeoutNode.head!!.next = node.next
                        node.next = null
                        return node
                    }
                }
            }

        }

        // Android's Trace.beginSection rejects section names longer than 127 characters, so longer
        // labels are cut to their first 127. Each call must be matched by Trace.endSection on the
        // same thread.
        @JvmStatic
        fun beginTraceSection(label: String)
        {
            // 处理章节名称长度限制
            val sectionName = if (label.length > 127) label.substring(0, 127) else label

            Trace.beginSection(sectionName)
        }

        /**
         * 设备固件版本与assets中记录的版本不一致时返回true
         */
        @JvmStatic
        fun needsFirmwareUpdate(tcpClient: TcpClient): Boolean
        {
            // Returns false (no update) whenever either side is unknown: no deviceInfo, an empty
            // firmware version on the device, or no version for its hardware mode in the assets
            // file. Otherwise any textual difference counts. Both 1.2.0 against 1.2.1 and 1.2.1
            // against 1.2.0 return true, because versions are not ordered.
            val deviceInfo = tcpClient.deviceInfo ?: return false
            val currentVersion = deviceInfo.getFirmwareVersion()

            if (TextUtils.isEmpty(currentVersion)) return false

            val hexVersion = getFirmwareVersionFor(deviceInfo.getHardwareMode())

            return if (!TextUtils.isEmpty(hexVersion))
            {
                currentVersion != hexVersion
            }
            else
            {
                false
            }
        }

        // From API 31 (S) the pull goes through the compat onPullDistance, and its return value is
        // passed on. Below that, onPull is applied and the full displacement is returned, as if
        // all of it had been consumed.
        @JvmStatic
        fun onPullDistance(edgeEffect: EdgeEffect, displacement: Float, displacementX: Float): Float
        {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                EdgeEffectCompatApi31.onPullDistance(edgeEffect, displacement, displacementX)
            }
            else
            {
                EdgeEffectCompatApi31.onPull(edgeEffect, displacement, displacementX)
                displacement
            }
        }

        // Copies an asset into targetFile in 32 KB chunks, creating the file or truncating an
        // existing one. Both streams are closed by use even when a read or write throws, and the
        // IOException reaches the caller. A failure partway through leaves the bytes written so
        // far in the file.
        @JvmStatic
        @Throws(IOException::class)
        fun copyAssetToFile(
            context: Context, assetFilePath: String, targetFile: File
        )
        {
            context.assets.open(assetFilePath).use { inputStream ->
                FileOutputStream(targetFile).use { outputStream ->
                    val buffer = ByteArray(32 * 1024)
                    var length: Int
                    // read returns -1 at end of stream, which ends the loop. The also block stores
                    // the count before it is compared.
                    while (inputStream.read(buffer).also { length = it } > 0)
                    {
                        outputStream.write(buffer, 0, length)
                    }
                }
            }
        }

        // Maps a mode key to a ModelBean, which is a string-resource title plus the list of type
        // keys offered under that mode. Each TypeBean carries the mode key as its first argument.
        // Any other string, including one that differs only in case, yields null.
        @JvmStatic
        fun buildModelBean(mode: String): ModelBean?
        {
            return when (mode)
            {
                "KEY_MODE_LIVE" ->
                {
                    val list = ArrayList<TypeBean>()
                    list.add(TypeBean("KEY_MODE_LIVE", "KEY_LIVE_PANORAMIC"))
                    list.add(TypeBean("KEY_MODE_LIVE", "KEY_LIVE_FORWARD"))
                    list.add(TypeBean("KEY_MODE_LIVE", "KEY_LIVE_DOWN"))
                    ModelBean(R.string.live, list)
                }

                "KEY_MODE_BEAM" ->
                {
                    // The traditional beam type is offered only when the data service reports
                    // revision 2; any other revision gets a two-entry beam list.
                    val currentRev = ModuleService.getAioDataService().getCurrentRev()
                    val list = ArrayList<TypeBean>()
                    list.add(TypeBean("KEY_MODE_BEAM", "KEY_BEAM_SIDE"))
                    list.add(TypeBean("KEY_MODE_BEAM", "KEY_BEAM_DOWN"))
                    if (currentRev == 2)
                    {
                        list.add(TypeBean("KEY_MODE_BEAM", "KEY_BEAM_TRADITIONAL"))
                    }
                    ModelBean(R.string.beam, list)
                }

                "KEY_MODE_LIVEMINI" ->
                {
                    val list = ArrayList<TypeBean>()
                    list.add(TypeBean("KEY_MODE_LIVEMINI", "KEY_LIVEMINI_PANORAMIC"))
                    list.add(TypeBean("KEY_MODE_LIVEMINI", "KEY_LIVEMINI_FORWARD"))
                    list.add(TypeBean("KEY_MODE_LIVEMINI", "KEY_LIVEMINI_DOWN"))
                    list.add(TypeBean("KEY_MODE_LIVEMINI", "KEY_LIVEMINI_DOWN_SINGLEBEAM"))
                    list.add(TypeBean("KEY_MODE_LIVEMINI", "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM"))
                    list.add(TypeBean("KEY_MODE_LIVEMINI", "KEY_LIVEMINI_FLASHER_BEAM"))
                    list.add(TypeBean("KEY_MODE_LIVEMINI", "KEY_LIVEMINI_LIVEFLASHER"))
                    ModelBean(R.string.live_mini, list)
                }

                "KEY_MODE_LIVELITE" ->
                {
                    val list = ArrayList<TypeBean>()
                    list.add(TypeBean("KEY_MODE_LIVELITE", "KEY_LIVELITE_PANORAMIC"))
                    list.add(TypeBean("KEY_MODE_LIVELITE", "KEY_LIVELITE_FORWARD"))
                    list.add(TypeBean("KEY_MODE_LIVELITE", "KEY_LIVELITE_DOWN"))
                    ModelBean(R.string.live_lite, list)
                }

                "KEY_MODE_MAP" ->
                {

                    // The map mode offers a single combined type.
                    val list = ArrayList<TypeBean>()

                    list.add(TypeBean("KEY_MODE_MAP", "KEY_CUSTOM_COMB_MAP"))
                    ModelBean(R.string.map, list)
                }
                else -> null
            }
        }

        /**
         * 构建模式列表并为每个类型设置客户端ID
         */
        @JvmStatic
        fun buildModelBeanForClient(mode: String, clientId: String?): ModelBean?
        {
            // Builds a fresh ModelBean through buildModelBean and sets clientId, which may be
            // null, on each of its TypeBeans. An unknown mode still returns null, and nothing is
            // stamped.
            val modelBean = buildModelBean(mode)
            if (modelBean != null && modelBean.list != null)
            {
                for (typeBean in modelBean.list)
                {
                    typeBean.clientId = clientId
                }
            }
            return modelBean
        }

        /**
         * 只包含指定类型的模式列表
         */
        @JvmStatic
        fun buildModelBeansForType(type: String): ArrayList<ModelBean>
        {
            // The result holds at most one ModelBean, wrapping a single TypeBean for type. If
            // ModeConfigs.getModeKey returns KEY_MODE_MAP or a key not listed below, the returned
            // list is empty even though typeList was filled.
            val typeList = ArrayList<TypeBean>()
            val modeKey = ModeConfigs.getModeKey(type)
            typeList.add(TypeBean(modeKey, type))
            val list = ArrayList<ModelBean>()
            when (modeKey)
            {
                "KEY_MODE_LIVELITE" -> list.add(ModelBean(R.string.live_lite, typeList))
                "KEY_MODE_LIVEMINI" -> list.add(ModelBean(R.string.live_mini, typeList))
                "KEY_MODE_BEAM" -> list.add(ModelBean(R.string.beam, typeList))
                "KEY_MODE_LIVE" -> list.add(ModelBean(R.string.live, typeList))
            }
            return list
        }

        // Converts a double to the Int whose bits match the unsigned 32-bit value, saturating at
        // both ends. NaN and anything at or below 0 give 0. Anything at or above 4 294 967 295
        // gives -1, which has all 32 bits set. Values up to Int.MAX_VALUE convert directly with
        // toInt.
        @JvmStatic
        fun doubleToIntClamped(d: Double): Int
        {

            if (d.isNaN())
            {
                return 0
            }

            if (d <= unsignedIntToDouble(0))
            {
                return 0
            }

            // unsignedIntToDouble(-1) is 4 294 967 295.0, the largest unsigned 32-bit value.
            if (d >= unsignedIntToDouble(-1))
            {
                return -1
            }

            if (d <= Int.MAX_VALUE)
            {
                return d.toInt()
            }

            return ((d - Int.MAX_VALUE).toInt() + Int.MAX_VALUE)

        }

        // Builds an OkHttp Handshake from a completed SSLSession. A null cipher suite or protocol
        // throws IllegalStateException. The placeholder suites TLS_NULL_WITH_NULL_NULL and
        // SSL_NULL_WITH_NULL_NULL, and the protocol NONE, throw IOException instead. JSSE reports
        // those values for a session with no completed handshake.
        @JvmStatic
        @Throws(IOException::class)
        fun readHandshake(session: SSLSession): Handshake
        {
            val emptyCertificates = emptyList<java.security.cert.Certificate>()

            val cipherSuiteString: String = session.cipherSuite ?: throw IllegalStateException("cipherSuite == null")
            if (cipherSuiteString == "TLS_NULL_WITH_NULL_NULL" || cipherSuiteString == "SSL_NULL_WITH_NULL_NULL")
            {
                throw IOException("cipherSuite == $cipherSuiteString")
            }

            // Names are mapped through CipherSuite.forJavaName and TlsVersion.forJavaName only
            // after the placeholder values have been rejected above.
            val cipherSuite = CipherSuite.forJavaName(cipherSuiteString)

            val tlsVersionString = session.protocol ?: throw IllegalStateException("tlsVersion == null")
            if ("NONE" == tlsVersionString)
            {
                throw IOException("tlsVersion == NONE")
            }

            val tlsVersion = TlsVersion.forJavaName(tlsVersionString)

            // getPeerCertificates throws SSLPeerUnverifiedException when the peer was not
            // authenticated. That case and a null array both become an empty list, so such a
            // session still yields a Handshake.
            val peerCertificatesCopy = try
            {
                session.peerCertificates?.let { certificates ->
                    CertificateUtil.toCertificateList(*certificates)
                } ?: emptyCertificates
            }
            catch (_: SSLPeerUnverifiedException)
            {
                emptyCertificates
            }

            // Local certificates are null when this side sent none, for example without client
            // authentication. That also maps to the empty list.
            val localCertificates = session.localCertificates

            val localCertificatesCopy =
                localCertificates?.let { certificates ->
                    CertificateUtil.toCertificateList(*certificates)
                }
                    ?: emptyCertificates

            return Handshake.get(
                tlsVersion, cipherSuite, peerCertificatesCopy, localCertificatesCopy
            )
        }

        // Passing on = true makes the window content fit inside the system bars, and false lets it
        // draw behind them. From API 30 (R) upward, including API 35, both branches make the same
        // WindowCompat.setDecorFitsSystemWindows call. Below 30, the same effect comes from the
        // deprecated systemUiVisibility layout flags on the decor view.
        @JvmStatic
        fun setImmersiveMode(window: Window, on: Boolean)
        {
            when
            {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ->
                {
                    WindowCompat.setDecorFitsSystemWindows(window, on)
                }

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
                {
                    WindowCompat.setDecorFitsSystemWindows(window, on)
                }
                else ->
                {

                    val decorView = window.decorView

                    // Only the three layout flags change, and every other visibility bit already
                    // on the decor view is kept. on = true clears LAYOUT_STABLE,
                    // LAYOUT_HIDE_NAVIGATION and LAYOUT_FULLSCREEN; on = false sets all three.
                    var flags = decorView.systemUiVisibility
                    flags = if (on)
                    {
                        flags and (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).inv()
                    }
                    else
                    {
                        flags or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    }
                    decorView.systemUiVisibility = flags
                }
            }

        }

        /**
         * 颜色的相对亮度大于0.5时返回true，透明色返回false
         */
        @JvmStatic
        fun isDarkColor(color: Int): Boolean
        {
            // Only the exact value Color.TRANSPARENT (0) skips the math. Any other colour,
            // including one with alpha 0 and non-zero RGB, is measured with its alpha ignored. The
            // result is true for bright colours: white gives luminance 1.0 and pure green 0.7152,
            // both true. Pure red gives 0.2126, grey 128 about 0.216, and opaque black 0, all
            // false.
            if (color != Color.TRANSPARENT)
            {
                // The XYZ scratch array is created on first use and stored back in XYZ_TEMP. If an
                // array of any other length is stored there, the check below throws.
                val xyzBuffer = XYZ_TEMP
                var xyz = xyzBuffer.get() as DoubleArray?
                if (xyz == null)
                {
                    xyz = DoubleArray(3)
                    xyzBuffer.set(xyz)
                }
                val red = Color.red(color)
                val green = Color.green(color)
                val blue = Color.blue(color)
                if (xyz.size != 3)
                {
                    throw IllegalArgumentException("outXyz must have a length of 3.")
                }

                // Undoes the sRGB gamma for one 0 to 255 channel, giving linear light from 0 to 1.
                // Values below 0.04045 are divided by 12.92, and the rest use the 2.4 power curve.
                // Example: 255 gives 1.0, 0 gives 0, and 128 gives (0.502 + 0.055) / 1.055 raised
                // to 2.4, about 0.216.
                fun calculateXyz(rgb: Int): Double
                {
                    // Scale the RGB colour to be between 0-1
                    val c: Double = rgb.div(255.0)

                    val calculatedXyz = when
                    {
                        // Now transform the RGB value to XYZ
                        c < 0.04045 ->
                        {
                            c.div(12.92)

                        }

                        else ->
                        {
                            Math.pow(c.plus(0.055).div(1.055), 2.4)
                        }
                    }
                    return calculatedXyz
                }

                val sr = calculateXyz(red)
                val sg = calculateXyz(green)
                val sb = calculateXyz(blue)

                xyz[0] = (0.1805 * sb + (0.3576 * sg + 0.4124 * sr)) * 100.0

                // Y is the luminance-weighted sum of the linear channels, scaled to 0 to 100. It
                // is scaled back to 0 to 1 below and compared with 0.5.
                xyz[1] = (0.0722 * sb + (0.7152 * sg + 0.2126 * sr)) * 100.0

                xyz[2] = (sb * 0.9505 + (sg * 0.1192 + sr * 0.0193)) * 100.0

                val y = xyz[1].div(100.0)
                if (y > 0.5)
                {
                    return true
                }
            }
            return false
        }

        // The threshold is one fifth of width. x left of it is near the edge, and so is any point
        // whose y exceeds x minus the threshold. Example: width 500 gives threshold 100. x = 50 is
        // true. At x = 300, y = 250 is true because 250 > 200, and y = 150 is false.
        @JvmStatic
        fun isNearEdge(width: Int, x: Float, y: Float): Boolean
        {
            val edgeThreshold = width.div(5f)
            return x < edgeThreshold || y > (x - edgeThreshold)
        }

        // The shorter of half the pixel width and the full pixel height is converted with
        // AccessibilityUtils.toDp and compared with 550. Example: 2400 by 1080 pixels gives
        // min(1200, 1080) = 1080 pixels, so the result is true only when toDp of 1080 is at most
        // 550. Integer division drops the half pixel of an odd width.
        @JvmStatic
        fun isSmallScreen(context: Context): Boolean
        {
            val displayMetrics = context.resources.displayMetrics

            val screenWidth = displayMetrics.widthPixels

            val screenHeight = displayMetrics.heightPixels

            val screenWidthDp =
                AccessibilityUtils.toDp(screenWidth, context)


            val screenHeightDp =
                AccessibilityUtils.toDp(screenHeight, context)

            val screenMinSizeDp =
                AccessibilityUtils.toDp(minOf((screenWidth / 2), screenHeight), context)

            return screenMinSizeDp <= 550f
        }

        // newColor's own alpha is scaled by opacity and rounded before compositing over
        // background. An opaque newColor at opacity 0.4 gets alpha round(255 × 0.4) = 102. An
        // opacity outside 0 to 1 moves newAlpha outside 0 to 255, and ColorUtils.setAlphaComponent
        // rejects that with IllegalArgumentException.
        @JvmStatic
        fun blendColorAlpha(background: Int, opacity: Float, newColor: Int): Int
        {
            // Calculate new alpha without modifying original variable
            val newAlpha = Math.round(Color.alpha(newColor) * opacity)
            // Create modified source color
            val modifiedNewColor = ColorUtils.setAlphaComponent(newColor, newAlpha)
            // Composite over background
            return ColorUtils.compositeColors(modifiedNewColor, background)

        }

        // Returns the class as Kotlin maps it to Java, so Int::class gives the primitive int
        // class. toJavaObjectType below returns the boxed class instead.
        @JvmStatic
        fun toJavaClass(kClass: KClass<*>): Class<*>
        {
            return kClass.java
        }

        /**
         * 基本类型返回对应的包装类型
         */
        @JvmStatic
        fun toJavaObjectType(kClass: KClass<*>): Class<*>
        {
            // Primitive classes are matched by their Java name and swapped for the wrapper class,
            // so int gives java.lang.Integer and void gives java.lang.Void. A non-primitive class,
            // including an already boxed one, comes back unchanged.
            val javaClass = kClass.java
            if (javaClass.isPrimitive)
            {
                when (javaClass.name)
                {
                    "double" -> return java.lang.Double::class.java
                    "int" -> return java.lang.Integer::class.java
                    "byte" -> return java.lang.Byte::class.java
                    "char" -> return java.lang.Character::class.java
                    "long" -> return java.lang.Long::class.java
                    "void" -> return java.lang.Void::class.java
                    "boolean" -> return java.lang.Boolean::class.java
                    "float" -> return java.lang.Float::class.java
                    "short" -> return java.lang.Short::class.java
                }
            }
            return javaClass
        }

        // Returns master then slave. The check icon goes on whichever value equals the stored
        // multiTerminalMode. In OFF mode, or with any other stored value, neither entry is
        // checked.
        @JvmStatic
        fun buildMultiTerminalOptions(): ArrayList<OptionBean>
        {
            val list = ArrayList<OptionBean>()
            val master = MultiTerminalMode.MASTER
            val option1 = OptionBean(master.value, master.res)
            val slave = MultiTerminalMode.SLAVE
            val option2 = OptionBean(slave.value, slave.res)
            list.add(option1)
            list.add(option2)
            val globalConfig = MultiTypeHolder.getInstance().getGlobalConfig()
            val mode = globalConfig.multiTerminalMode
            if (master.value == mode)
            {
                option1.icon = R.drawable.ic_check
            }
            else if (slave.value == mode)
            {
                option2.icon = R.drawable.ic_check
            }
            return list
        }

        // Builds the top-level settings list for the current view. Contrast and noise reject
        // always come first, then the entries chosen for configBean.type, and add-to-map comes
        // last unless the device is a slave terminal. Entries with a subList open a second-level
        // menu built by the matching build*Options function. A type not listed below yields only
        // contrast, noise reject and, outside slave mode, add-to-map.
        @JvmStatic
        fun buildSettingsOptions(configBean: ConfigBean, isSideChannel: Boolean): ArrayList<OptionBean>
        {
            val globalConfig = MultiTypeHolder.getInstance().getGlobalConfig()
            val mode = globalConfig.multiTerminalMode
            //判断是否是从机模式
            val bl = MultiTerminalMode.SLAVE.value == mode
            val options = ArrayList<OptionBean>()
            // Plain value entries show their ConfigBean number with toString, so a Float field
            // shows with a decimal point, for example 50.0.
            val contrastOption = OptionBean("KEY_CONTRAST", R.string.contrast, configBean.contrastPercent.toString())
            val noiseRejectOption =
                OptionBean("KEY_NOISEREJECT", R.string.noise_reject, configBean.noiseRejectThreshold.toString())

            val viewPositionOption =
                OptionBean("KEY_VIEWPOSITION", R.string.view_position, configBean.viewPosition.toString())
            val tvgOption = OptionBean("KEY_TVG", R.string.tvg, configBean.tvg.toString())

            val interferenceOption = OptionBean("KEY_INTERFERENCE", R.string.interference, getInterferenceLabel(configBean))
            interferenceOption.subList = buildInterferenceOptions(configBean)

            // The fishing-mode label comes from matching configBean.fishingMode against a freshly
            // built option list and reading the match's key as a string resource; with no match
            // the label is empty. buildFishingModeOptions is called again below, so the label's
            // list and the subList are separate objects.
            val fishingModeOption = OptionBean(
                "KEY_FISHINGMODE", R.string.fish_forecast_algorithm, UnitUtils.findOptionByTag(
                    configBean.fishingMode, buildFishingModeOptions(configBean)
                )?.let { App.appContext.getString(it.key) } ?: ""
            )
            fishingModeOption.subList = buildFishingModeOptions(configBean)


            val colorMapOption = OptionBean("KEY_COLORMAP", R.string.colormap, getColorMapLabel(configBean))
            colorMapOption.subList = buildColorMapOptions(configBean)

            val hScaleOption = OptionBean("KEY_HSCALE", R.string.h_scale, configBean.hscale.toString())
            hScaleOption.subList = buildHScaleOptions(configBean)

            val vScaleOption = OptionBean("KEY_VSCALE", R.string.v_scale, configBean.vscale.toString())
            vScaleOption.subList = buildVScaleOptions(configBean)

            val overlayOptions = OptionBean("KEY_OVERLAY", R.string.overlaymode)

            // The stabilization label shows the open or close text from isStabilization. Its
            // submenu holds a switch carrying the same boolean and a calibration entry.
            val stabilizationOption = OptionBean(
                "KEY_STABILIZATION",
                R.string.stabilization,
                if (configBean.isStabilization)
                    App.appContext.getString(R.string.open_short)
                else
                    App.appContext.getString(R.string.close)
            )

            val stabilizationSubList = ArrayList<OptionBean>()

            val stabilizationSwitchOption =
                OptionBean("STABILIZATION_SWITCH", R.string.stabilization_open, configBean.isStabilization)

            val stabilizationCalibrationOption =
                OptionBean("STABILIZATION_CALIBRATION", R.string.stabilization_calibration)

            stabilizationSubList.add(stabilizationSwitchOption)
            stabilizationSubList.add(stabilizationCalibrationOption)

            stabilizationOption.subList = stabilizationSubList

            //发射按钮
            val transmitOption = OptionBean("KEY_TRANSMIT", R.string.transmit, configBean.isVddEn)

            val aScanOption = OptionBean("KEY_ASCAN", R.string.a_scan, configBean.aScanEnable)
            val installOption = OptionBean("KEY_INSTALL", R.string.install)

            val installSubList = ArrayList<OptionBean>()
            // Install depth and angle are shown rounded to whole numbers with %.0f, so 2.6 shows
            // as 3. String.format uses the default locale.
            val depthOption = OptionBean("INSTALL_DEPTH", R.string.depth, String.format("%.0f", configBean.installDepth))
            val angleOption = OptionBean("INSTALL_ANGLE", R.string.angle, String.format("%.0f", configBean.installAngle))
            installSubList.add(depthOption)
            installSubList.add(angleOption)
            installOption.subList = installSubList
            val addToMapOption = OptionBean("KEY_ADDTOMAP", R.string.add_to_map)
            // The plural form is chosen by the velocity truncated to Int, and the number shown is
            // the velocity formatted with %.0f. A velocity of 3.0 gives quantity 3 and text 3.
            val boatVelocity = MultiTypeHolder.getInstance().getGlobalConfig().boatVelocity
            val speed =
                App.appContext.resources.getQuantityString(
                    R.plurals.speed, boatVelocity.toInt(), String.format(
                        "%.0f", boatVelocity
                    )
                )
            val speedOption = OptionBean("KEY_SPEED", R.string.boatspeed, speed)
            speedOption.subList = buildBoatSpeedOptions()
            val bo = configBean.flipped
            val flipOption = OptionBean("KEY_FLIP", R.string.flip_image, bo)

            options.add(contrastOption)
            options.add(noiseRejectOption)

            // Each branch sets the overlay subList with its own flags (voltage and temperature,
            // depth, record) and adds entries in display order. Example: KEY_BEAM_SIDE on the main
            // channel gets overlays with voltage, temperature and record but no depth. On the side
            // channel it gets only the grid.
            when (configBean.type)
            {
                "KEY_BEAM_SIDE" ->
                {
                    overlayOptions.subList = if (isSideChannel) buildOverlayOptions(
                        configBean, false, false, false
                    ) else buildOverlayOptions(
                        configBean, true, false, true
                    )
                    val frequencyOption =
                        OptionBean("KEY_FREQUENCY", R.string.frequency, getCurrentFrequency(configBean))
                    frequencyOption.subList = buildFrequencyOptions(configBean)
                    options.add(frequencyOption)
                    // Boat speed is offered only when the device is not a slave terminal, matching
                    // the check at the end of this function.
                    if (!bl)
                    {
                        options.add(speedOption)
                    }
                    options.add(colorMapOption)
                    options.add(transmitOption)
                    options.add(flipOption)
                    options.add(overlayOptions)
                }

                "KEY_BEAM_TRADITIONAL" ->
                {
                    overlayOptions.subList = if (isSideChannel) buildOverlayOptions(
                        configBean, false, false, false
                    ) else buildOverlayOptions(
                        configBean, true, true, true
                    )
                    val frequencyOption =
                        OptionBean("KEY_FREQUENCY", R.string.frequency, getCurrentFrequency(configBean))
                    frequencyOption.subList = buildFrequencyOptions(configBean)
                    options.add(frequencyOption)
                    if (!bl)
                    {
                        options.add(speedOption)
                    }
                    options.add(colorMapOption)
                    options.add(transmitOption)
                    options.add(aScanOption)
                    options.add(overlayOptions)
                }

                "KEY_BEAM_DOWN" ->
                {
                    // Beam-down uses the full overlay list regardless of isSideChannel.
                    overlayOptions.subList = buildOverlayOptions(configBean, true, true, true)
                    val frequencyOption =
                        OptionBean("KEY_FREQUENCY", R.string.frequency, getCurrentFrequency(configBean))
                    frequencyOption.subList = buildFrequencyOptions(configBean)
                    options.add(frequencyOption)
                    if (!bl)
                    {
                        options.add(speedOption)
                    }
                    options.add(colorMapOption)
                    options.add(transmitOption)
                    options.add(aScanOption)
                    options.add(overlayOptions)
                }

                "KEY_LIVE_PANORAMIC", "KEY_LIVELITE_PANORAMIC" ->
                {
                    overlayOptions.subList = buildOverlayOptions(configBean, true, false, true)
                    options.add(tvgOption)
                    options.add(colorMapOption)
                    options.add(interferenceOption)
                    options.add(fishingModeOption)
                    options.add(overlayOptions)
                }

                "KEY_LIVEMINI_PANORAMIC" ->
                {
                    overlayOptions.subList = buildOverlayOptions(configBean, true, false, true)
                    options.add(tvgOption)
                    options.add(colorMapOption)
                    options.add(interferenceOption)
                    options.add(fishingModeOption)
                    options.add(overlayOptions)
                    options.add(vScaleOption)
                }

                "KEY_LIVEMINI_FORWARD" ->
                {
                    // On the side channel, the mini forward view gets a grid-only overlay list and
                    // an extra install entry after the overlays.
                    overlayOptions.subList = if (isSideChannel) buildOverlayOptions(
                        configBean, false, false, false
                    ) else buildOverlayOptions(
                        configBean, true, false, true
                    )
                    options.add(tvgOption)
                    options.add(colorMapOption)
                    options.add(stabilizationOption)
                    options.add(interferenceOption)
                    options.add(fishingModeOption)
                    options.add(overlayOptions)
                    if (isSideChannel)
                    {
                        options.add(installOption)
                    }
                }

                "KEY_LIVE_FORWARD" ->
                {
                    overlayOptions.subList = buildOverlayOptions(configBean, true, true, true)
                    options.add(tvgOption)
                    options.add(colorMapOption)
                    options.add(stabilizationOption)
                    options.add(interferenceOption)
                    options.add(fishingModeOption)
                    options.add(overlayOptions)

                }

                "KEY_LIVEMINI_DOWN" ->
                {
                    overlayOptions.subList = buildOverlayOptions(configBean, true, true, true)
                    options.add(tvgOption)
                    options.add(colorMapOption)
                    options.add(stabilizationOption)
                    options.add(interferenceOption)
                    options.add(fishingModeOption)
                    options.add(overlayOptions)
                    options.add(hScaleOption)
                    // As with the forward view, the install entry appears only for the side
                    // channel, after the horizontal scale.
                    if (isSideChannel)
                    {
                        options.add(installOption)
                    }
                }

                "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM" ->
                {
                    // The single-beam types skip tvg, stabilization, interference and fishing
                    // mode, and show speed (outside slave mode), colour map and A-scan instead.
                    overlayOptions.subList = buildOverlayOptions(configBean, true, true, true)
                    if (!bl)
                    {
                        options.add(speedOption)
                    }
                    options.add(colorMapOption)
                    options.add(aScanOption)
                    options.add(overlayOptions)
                }

                "KEY_LIVE_DOWN" ->
                {
                    overlayOptions.subList = buildOverlayOptions(configBean, true, true, true)
                    options.add(tvgOption)
                    options.add(colorMapOption)
                    options.add(stabilizationOption)
                    options.add(interferenceOption)
                    options.add(fishingModeOption)
                    options.add(overlayOptions)
                    options.add(hScaleOption)
                }

                "KEY_LIVEMINI_LIVEFLASHER" ->
                {
                    overlayOptions.subList = buildOverlayOptions(configBean, true, true, true)
                    options.add(tvgOption)
                    options.add(colorMapOption)
                    options.add(stabilizationOption)
                    options.add(interferenceOption)
                    options.add(fishingModeOption)
                    options.add(overlayOptions)
                    // Flasher views add view position before the horizontal scale.
                    options.add(viewPositionOption)
                    options.add(hScaleOption)
                }

                "KEY_LIVEMINI_FLASHER_BEAM" ->
                {
                    overlayOptions.subList = buildOverlayOptions(configBean, true, true, true)
                    if (!bl)
                    {
                        options.add(speedOption)
                    }
                    options.add(colorMapOption)
                    options.add(overlayOptions)

                }

                "KEY_LIVEMINI_DOWN_SINGLEBEAM" ->
                {
                    overlayOptions.subList = buildOverlayOptions(configBean, true, true, true)
                    if (!bl)
                    {
                        options.add(speedOption)
                    }
                    options.add(colorMapOption)
                    options.add(aScanOption)
                    options.add(overlayOptions)
                }

                "KEY_LIVELITE_DOWN" ->
                {
                    overlayOptions.subList = buildOverlayOptions(configBean, true, true, true)
                    options.add(tvgOption)
                    options.add(colorMapOption)
                    options.add(stabilizationOption)
                    options.add(interferenceOption)
                    options.add(fishingModeOption)
                    options.add(overlayOptions)
                    options.add(hScaleOption)
                }

                "KEY_LIVELITE_FORWARD" ->
                {
                    overlayOptions.subList = buildOverlayOptions(configBean, true, true, true)
                    options.add(tvgOption)
                    options.add(colorMapOption)
                    options.add(stabilizationOption)
                    options.add(interferenceOption)
                    options.add(fishingModeOption)
                    options.add(overlayOptions)
                    options.add(viewPositionOption)
                }

            }
            // Add-to-map is always the last entry, and slave terminals never get it.
            if (!bl)
            {
                options.add(addToMapOption)
            }
            return options
        }

        // Returns the install submenu. Reset comes first unless the device is a slave. Depth and
        // angle follow for the types listed below. Target enhance comes last when the type's mode
        // key is KEY_MODE_LIVE or KEY_MODE_LIVEMINI and the device is not a slave. Example: a
        // listed type on a slave gives only depth and angle, and an unlisted type on a slave gives
        // an empty list.
        @JvmStatic
        fun buildInstallOptions(configBean: ConfigBean): ArrayList<OptionBean>
        {
            val globalConfig = MultiTypeHolder.getInstance().getGlobalConfig()
            val mode = globalConfig.multiTerminalMode
            //判断是否是从机模式
            val bl = MultiTerminalMode.SLAVE.value == mode
            val options = ArrayList<OptionBean>()
            val resetOption = OptionBean("KEY_RESET", R.string.reset_options)
            val depthOption = OptionBean("INSTALL_DEPTH", R.string.depth, String.format("%.0f", configBean.installDepth))
            val angleOption = OptionBean("INSTALL_ANGLE", R.string.angle, String.format("%.0f", configBean.installAngle))
            val installModeOption =
                OptionBean("KEY_TARGETENHANCE", R.string.target_enhance)
            //如果是从机模式 隐藏重置选项
            if (!bl) options.add(resetOption)
            when (configBean.type)
            {
                "KEY_LIVEMINI_FORWARD",
                "KEY_LIVELITE_FORWARD",
                "KEY_LIVELITE_DOWN",
                "KEY_LIVEMINI_DOWN",
                "KEY_LIVE_DOWN",
                "KEY_LIVEMINI_LIVEFLASHER",
                "KEY_LIVE_FORWARD" ->
                {
                    options.add(depthOption)
                    options.add(angleOption)
                }
            }
            //如果是从机模式 隐藏靶标增强选项
            if (!bl)
            {
                // The mode key comes from ModeConfigs.getModeKey, so target enhance depends on
                // that mapping rather than on the type list above.
                val modeKey = ModeConfigs.getModeKey(configBean.type)
                if ("KEY_MODE_LIVE" == modeKey || "KEY_MODE_LIVEMINI" == modeKey)
                {
                    options.add(installModeOption)
                }
            }
            return options
        }

        // Builds the tab strip. Twin-channel tabs depend on the combo mode string. Single-channel
        // tabs depend on the multi-terminal role and on whether this is the side channel. The
        // record tab is added only while the simulator is on.
        @JvmStatic
        fun buildTabs(isTwinChannel: Boolean, mode: String?, isSideChannel: Boolean): ArrayList<TabBean>
        {
            val list = ArrayList<TabBean>()
            val globalConfig = MultiTypeHolder.getInstance().getGlobalConfig()

            if (isTwinChannel)
            {
                // Twin channel: tabs come only from a combo mode. Any other mode, including null,
                // adds none here, leaving at most the record tab.
                if ("KEY_LIVEMINI_COMBO" == mode)
                {
                    list.add(TabBean("MENU_OPTION", R.drawable.icon_settings, true))
                    list.add(TabBean("MENU_OPTION", R.drawable.icon_settings_menu, false))
                }

                else if ("KEY_BEAM_COMBO" == mode)
                {
                    list.add(TabBean("MENU_OPTION", R.drawable.icon_settings_echo, true))
                    list.add(TabBean("MENU_OPTION", R.drawable.icon_settings_beam, false))
                    // A third tab appears only when the data service reports revision 2.
                    if (ModuleService.getAioDataService().getCurrentRev() == 2)
                    {
                        list.add(TabBean("MENU_OPTION", R.drawable.icon_options_map_ai, false))
                    }
                }

                if (globalConfig.simulator)
                {
                    list.add(TabBean("MENU_RECORD", R.drawable.record_less, false))
                }
            }
            else
            {
                list.add(TabBean("MENU_OPTION", R.drawable.icon_options_main, true))
                // Single channel: the main options tab is always first and selected. The settings
                // and record tabs appear only in OFF or MASTER mode, so a slave sees just one tab.
                // The settings tab is left out on the side channel.
                if (MultiTerminalMode.OFF.value == globalConfig.multiTerminalMode || MultiTerminalMode.MASTER.value == globalConfig.multiTerminalMode)
                {
                    if (!isSideChannel)
                    {
                        list.add(TabBean("MENU_OPTIONSETTING", R.drawable.icon_settings_main, false))
                    }
                    if (globalConfig.simulator)
                    {
                        list.add(TabBean("MENU_RECORD", R.drawable.record_less, false))
                    }
                }
            }
            return list
        }

        // Grid is always first. Each flag adds its entries after it in a fixed order, and each
        // entry's boolean comes from the matching show flag in configBean. The record entry is
        // dropped while RecordState.isRecording() is true, even when isRecordVisible is true.
        // Example: (true, false, true) while not recording gives grid, voltage, temperature,
        // record.
        @JvmStatic
        fun buildOverlayOptions(
            configBean: ConfigBean, isVoltageTempVisible: Boolean,
            isDepthVisible: Boolean, isRecordVisible: Boolean
        ): ArrayList<OptionBean>
        {
            val options = ArrayList<OptionBean>()
            val gridOption = OptionBean("OVERLAY_GRID", R.string.grid, configBean.isRangeLinesShow)
            val voltageOption = OptionBean("OVERLAY_VOLTAGE", R.string.supply_voltage, configBean.isSupplyVoltageShow)
            val temperatureOption =
                OptionBean("OVERLAY_TEMPERATURE", R.string.water_temperature, configBean.isWaterTemperatureShow)
            val depthOption = OptionBean("OVERLAY_DEPTH", R.string.bottom_depth, configBean.isBottomDepthShow)
            val recordOption = OptionBean("OVERLAY_RECORD", R.string.record, configBean.isRecordShow)
            options.add(gridOption)
            if (isVoltageTempVisible)
            {
                options.add(voltageOption)
                options.add(temperatureOption)
            }
            if (isDepthVisible)
            {
                options.add(depthOption)
            }
            if (isRecordVisible && !RecordState.isRecording())
            {
                options.add(recordOption)
            }
            return options
        }

        // A missing key gives null on every API level. The result is typed Any?, so callers cast
        // it to the saved-state type they expect.
        @JvmStatic
        @Suppress("DEPRECATION")
        fun getParcelableCompat(key: String, bundle: Bundle): Any?
        {
            return when
            {
                // From API 34 the lookup goes through BundleCompat.getParcelable. Below that, the deprecated
                // getParcelable is used and anything that is not a ParcelableState is returned as
                // null.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ->
                {
                    BundleCompat.getParcelable(bundle, key, ParcelableState::class.java)
                }
                else ->
                {
                    var parcelable: Parcelable? = null
                    val aClass: Class<*> = ParcelableState::class.java
                    val parcelable1 = bundle.getParcelable<Parcelable>(key)
                    if (aClass.isInstance(parcelable1))
                    {
                        parcelable = parcelable1
                    }
                    parcelable
                }
            }

        }

        // Each entry keeps its resolution in bindData, and the entry whose bindData equals
        // globalConfig.resolution as a Float gets the check icon.
        @JvmStatic
        fun buildResolutionOptions(): ArrayList<OptionBean>
        {
            val globalConfig = MultiTypeHolder.getInstance().getGlobalConfig()
            val options = ArrayList<OptionBean>()
            val resolution1 = OptionBean("KEY_RESOLUTION", R.string.resolution_0_1).apply {
                bindData = 36f
            }
            val resolution2 = OptionBean("KEY_RESOLUTION", R.string.resolution_0_25).apply {
                bindData = 144f
            }
            val resolution3 = OptionBean("KEY_RESOLUTION", R.string.resolution_0_5).apply {
                bindData = 360f
            }
            val resolution4 = OptionBean("KEY_RESOLUTION", R.string.resolution_1).apply {
                bindData = 720f
            }
            val resolution5 = OptionBean("KEY_RESOLUTION", R.string.resolution_1_5).apply {
                bindData = 1080f
            }
            val resolution6 = OptionBean("KEY_RESOLUTION", R.string.resolution_2).apply {
                bindData = 1440f
            }
            val resolution7 = OptionBean("KEY_RESOLUTION", R.string.resolution_3).apply {
                bindData = 2160f
            }

            // The returned list holds these three entries in this order. A stored resolution of
            // 1080 checks the second, and a value matching none of them checks nothing.
            options.add(resolution4)
            options.add(resolution5)
            options.add(resolution6)
            for (option in options)
            {
                if (globalConfig.resolution.toFloat() == option.bindData)
                {
                    option.icon = R.drawable.ic_check
                }
            }
            return options
        }

        // Returns 50 when isSmallScreen is true and 100 otherwise.
        @JvmStatic
        fun getScaleForScreen(context: Context): Int
        {
            return when (isSmallScreen(context))
            {
                true -> 50
                false ->
                {
                    100
                }
            }
        }

        /**
         * 按键取出保存的Bundle，不存在时抛出IllegalArgumentException
         */
        @JvmStatic
        fun getRequiredBundle(key: String, stagedValue: Bundle): Bundle
        {
            // Bundle.getBundle returns null both for a missing key and for a value of another
            // type, and both cases end in the exception.
            return stagedValue.getBundle(key) ?: run { throw IllegalArgumentException("No valid saved state was found for the key '$key'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly.") }
        }

        // Unlike isSmallScreen, this converts the full width to dp before halving it. Half-width
        // or height at or below 550 is Small, above 750 is Large, and anything between is Medium.
        // Example: 900 by 600 dp gives min(450, 600) = 450, Small; 1280 by 800 gives 640, Medium;
        // 1600 by 800 gives 800, Large.
        @JvmStatic
        fun getScreenSize(context: Context): Screen
        {
            val displayMetrics = context.resources.displayMetrics
            val width = AccessibilityUtils.toDp(displayMetrics.widthPixels, context)
            val height = AccessibilityUtils.toDp(displayMetrics.heightPixels, context)
            val halfWidth = width / 2

            return if (minOf(halfWidth, height) <= 550f)
            {
                Screen.Small
            }
            else if (minOf(halfWidth, height) > 750f)
            {
                Screen.Large
            }
            else
            {
                Screen.Medium
            }
        }

        @JvmStatic
        fun buildSimulatorOptions(): ArrayList<OptionBean>
        {
            val globalConfig = MultiTypeHolder.getInstance().getGlobalConfig()
            val options = ArrayList<OptionBean>()
            // The simulator entry shows the open or close text from globalConfig.simulator.
            val simOption = OptionBean(
                "KEY_SIMULATOR", R.string.simulator,
                if (globalConfig.simulator) App.appContext.getString(R.string.open_short) else App.appContext.getString(
                    R.string.close
                )
            )
            val multiTerminalMode = globalConfig.multiTerminalMode
            var multiTerminalLabel = ""
            // The stored mode may be either the enum constant's name or its value, and the first
            // constant matching either gives the label. With no match the label stays empty.
            for (terminalMode in MultiTerminalMode.values())
            {
                if (terminalMode.name == multiTerminalMode || terminalMode.value == multiTerminalMode)
                {
                    multiTerminalLabel = App.appContext.resources.getString(terminalMode.res)
                    break
                }
            }
            val multiTerminalOption = OptionBean(
                "KEY_MULTITERMINAL",
                R.string.multiterminal,
                multiTerminalLabel
            )
            // Water type shows the freshwater or saltwater text. Any other stored value shows an
            // empty label.
            val watertype = globalConfig.watertype
            val watertypeLabel =
                if ("KEY_WATERTYPE_VALUE_FRESHWATER" == watertype) App.appContext.getString(R.string.freshwater)
                else if ("KEY_WATERTYPE_VALUE_SALTWATER" == watertype) App.appContext.getString(R.string.saltwater)
                else ""
            val watertypeOption = OptionBean(
                "KEY_WATERTYPE",
                R.string.watertype,
                watertypeLabel
            )
            val resolutionOption = OptionBean(
                "KEY_RESOLUTION",
                R.string.resolution,
                UnitUtils.getAngleLabel(globalConfig.resolution)
            )
            val brightnessOption =
                OptionBean("KEY_MAXBRIGHTNESS", R.string.brightness_max_value, globalConfig.maxScreenBrightness)
            val firmwareOption = OptionBean("KEY_FIRMWAREUPDATE", R.string.firmware_update, "")

            options.add(simOption)
            // OFF and MASTER get the same five entries after the simulator. SLAVE drops water type
            // and firmware update. A stored mode matching none of the three returns only the
            // simulator entry.
            if (MultiTerminalMode.OFF.value == globalConfig.multiTerminalMode)
            {
                options.add(multiTerminalOption)
                options.add(watertypeOption)
                options.add(resolutionOption)
                options.add(brightnessOption)
                options.add(firmwareOption)
            }
            else if (MultiTerminalMode.MASTER.value == globalConfig.multiTerminalMode)
            {
                options.add(multiTerminalOption)
                options.add(watertypeOption)
                options.add(resolutionOption)
                options.add(brightnessOption)
                options.add(firmwareOption)
            }
            else if (MultiTerminalMode.SLAVE.value == globalConfig.multiTerminalMode)
            {
                options.add(multiTerminalOption)
                options.add(resolutionOption)
                options.add(brightnessOption)
            }
            return options
        }

        // Builds the general settings list. Entries depend on the multi-terminal role, showBadge
        // sets the dot on the about entry, and the system entry is appended after the role-based
        // entries whenever SystemIntent.isEnabled() is true.
        @JvmStatic
        fun buildGeneralOptions(showBadge: Boolean): ArrayList<OptionBean>
        {
            val globalConfig = MultiTypeHolder.getInstance().getGlobalConfig()
            val options = ArrayList<OptionBean>()
            // Units show the metric or imperial text, or an empty label for any other stored
            // value.
            val valueS = globalConfig.units
            val unitsLabel =
                if ("KEY_UNITS_VALUE_METRIC" == valueS) App.appContext.getString(R.string.units_metric) else if ("KEY_UNITS_VALUE_IMPERIAL" == valueS) App.appContext.getString(
                    R.string.units_imperial
                ) else ""
            val unitsOption = OptionBean("KEY_UNITS", R.string.units, unitsLabel)
            // The language entry always shows the just_chinese string, whatever language is
            // active.
            val languageOption =
                OptionBean(
                    "KEY_LANGUAGE",
                    R.string.language,
                    App.appContext.getString(R.string.just_chinese)
                )
            val mapManagerOption = OptionBean("KEY_MAPMANAGER", R.string.map_manager, "")
            val aboutOption = OptionBean("KEY_ABOUT", R.string.about, getVersionLabel())
            val systemOption = OptionBean("KEY_SYSTEM", R.string.system, "")
            aboutOption.isShowDot = showBadge
            // OFF shows units, language, map manager and about. MASTER drops map manager. SLAVE
            // shows only language and about. An unknown mode adds none of these.
            if (MultiTerminalMode.OFF.value == globalConfig.multiTerminalMode)
            {
                options.add(unitsOption)
                options.add(languageOption)
                options.add(mapManagerOption)
                options.add(aboutOption)
            }
            else if (MultiTerminalMode.MASTER.value == globalConfig.multiTerminalMode)
            {
                options.add(unitsOption)
                options.add(languageOption)
                options.add(aboutOption)
            }
            else if (MultiTerminalMode.SLAVE.value == globalConfig.multiTerminalMode)
            {
                options.add(languageOption)
                options.add(aboutOption)
            }
            if (SystemIntent.isEnabled())
            {
                options.add(systemOption)
            }
            return options
        }

        // Builds ten speed entries for 1 to 10. Each carries its number in bindData and a plural
        // label from R.plurals.speed. The check goes on the entry equal to boatVelocity, so 3.0
        // checks the third entry, and a fractional velocity such as 2.5 checks none.
        @JvmStatic
        fun buildBoatSpeedOptions(): ArrayList<OptionBean>
        {
            val options = ArrayList<OptionBean>()
            for (i in 0..<10)
            {
                val speedOption = OptionBean("KEY_SPEED")
                speedOption.keyS =
                    App.appContext.resources.getQuantityString(R.plurals.speed, (i .plus(1)), (i .plus(1)))
                speedOption.bindData = (i .plus(1)).toFloat()
                if ((i .plus(1)).toDouble() == MultiTypeHolder.getInstance().getGlobalConfig().boatVelocity)
                {
                    speedOption.icon = R.drawable.ic_check
                }
                options.add(speedOption)
            }
            return options
        }

        // Returns metric then imperial, with the check on the one equal to the stored units key.
        // Any other stored value checks neither.
        @JvmStatic
        fun buildUnitsOptions(): ArrayList<OptionBean>
        {
            val globalConfig = MultiTypeHolder.getInstance().getGlobalConfig()
            val options = ArrayList<OptionBean>()
            val metricOption = OptionBean("KEY_UNITS_VALUE_METRIC", R.string.units_metric)
            val imperialOption = OptionBean("KEY_UNITS_VALUE_IMPERIAL", R.string.units_imperial)
            if ("KEY_UNITS_VALUE_METRIC" == globalConfig.units)
            {
                metricOption.icon = R.drawable.ic_check
            }
            else if ("KEY_UNITS_VALUE_IMPERIAL" == globalConfig.units)
            {
                imperialOption.icon = R.drawable.ic_check
            }
            options.add(metricOption)
            options.add(imperialOption)
            return options
        }

        // If the package lookup fails, version stays an empty string and the label ends with a
        // space. A null versionName is appended as the text null by Kotlin string concatenation.
        @JvmStatic
        fun getVersionLabel(): String
        {
            var version: String? = ""
            try
            {
                val packageInfo =
                    App.appContext.applicationContext.packageManager.getPackageInfo(App.appContext.packageName, 0)
                version = packageInfo.versionName
            }
            catch (e: PackageManager.NameNotFoundException)
            {

            }
            return App.appContext.getString(R.string.software_version) + " " + version
        }

        // Builds seven scale entries, 1.0, 1.5 and so on up to 4.0, labelled by Double.toString
        // (for example "1.5"). These halves are exact in binary floating point, so the equality
        // check against vscale converted to Double is exact. A vscale such as 1.2 matches nothing
        // and checks no entry.
        @JvmStatic
        fun buildVScaleOptions(configBean: ConfigBean): ArrayList<OptionBean>
        {
            val list = ArrayList<OptionBean>()
            for (i in 0..<7)
            {
                val scaleOption = OptionBean("KEY_VSCALE")
                val label = (1 .plus(0.5 .times(i)))
                scaleOption.keyS = label.toString()
                if (label == configBean.vscale.toDouble())
                {
                    scaleOption.icon = R.drawable.ic_check
                }
                list.add(scaleOption)
            }
            return list
        }

        // Returns fresh water then salt water, checking the one equal to the stored water type.
        // Any other value checks neither.
        @JvmStatic
        fun buildWaterTypeOptions(): ArrayList<OptionBean>
        {
            val globalConfig = MultiTypeHolder.getInstance().getGlobalConfig()
            val list = ArrayList<OptionBean>()
            val freshWaterOption = OptionBean("KEY_WATERTYPE_VALUE_FRESHWATER", R.string.freshwater)
            val saltWaterOption = OptionBean("KEY_WATERTYPE_VALUE_SALTWATER", R.string.saltwater)
            if ("KEY_WATERTYPE_VALUE_FRESHWATER" == globalConfig.watertype)
            {
                freshWaterOption.icon = R.drawable.ic_check
            }
            else if ("KEY_WATERTYPE_VALUE_SALTWATER" == globalConfig.watertype)
            {
                saltWaterOption.icon = R.drawable.ic_check
            }
            list.add(freshWaterOption)
            list.add(saltWaterOption)
            return list
        }

        // Below API 31 (S) no distance is read and 0 is returned.
        @JvmStatic
        fun getEdgeDistance(edgeEffect: EdgeEffect): Float
        {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                EdgeEffectCompatApi31.getDistance(edgeEffect)
            }
            else
            {
                0f
            }
        }

        // Loads the drawable through the shared appcompat resource manager instance returned by
        // get().
        @JvmStatic
        fun getDrawableById(context: Context, resId: Int): Drawable?
        {
            return DrawableLoader.get().getDrawable(context, resId)
        }

        // Returns smart detect, static and dynamic in that order. The entry whose tag matches
        // configBean.fishingMode, found by UnitUtils.findOptionByTag, gets the check icon.
        @JvmStatic
        fun buildFishingModeOptions(configBean: ConfigBean): ArrayList<OptionBean>
        {
            val list = ArrayList<OptionBean>()
            val smartDetectOption = OptionBean("SmartDetect", R.string.smart_detect)
            val staticOption = OptionBean("STATIC", R.string.dynamic_classify)
            val dynamicOption = OptionBean("DYNAMIC", R.string.dynamic_track)
            list.add(smartDetectOption)
            list.add(staticOption)
            list.add(dynamicOption)
            UnitUtils.findOptionByTag(configBean.fishingMode, list)?.icon = R.drawable.ic_check
            return list
        }

        // Same saturating unsigned conversion for 64 bits. NaN and values at or below 0 give 0.
        // Values at or above unsignedLongToDouble(-1L), which rounds to 2^64, give -1L with all
        // bits set. From 2^63 up, subtracting Long.MAX_VALUE (2^63 as a double) and adding
        // Long.MIN_VALUE gives the Long with the unsigned value's bits. Example: 2^63 gives 0 +
        // Long.MIN_VALUE.
        @JvmStatic
        fun doubleToLongClamped(d: Double): Long
        {
            if (d.isNaN())
            {
                return 0
            }

            if (d <= unsignedLongToDouble(0L))
            {
                return 0L
            }

            if (d >= unsignedLongToDouble(-1L))
            {
                return -1L
            }

            if (d < Long.MAX_VALUE)
            {
                return d.toLong()
            }
            return ((d - Long.MAX_VALUE).toLong() + Long.MIN_VALUE)

        }

        // Builds one entry per frequency string for the current type, labelled with the string
        // itself. bindData holds the string's digits read as a number, and the check goes on the
        // entry whose index equals frequencyIndex.
        @JvmStatic
        fun buildFrequencyOptions(configBean: ConfigBean): ArrayList<OptionBean>
        {
            val freqArray = ModuleService.getAioDataService().getFreqArray(configBean.type)
            val list = ArrayList<OptionBean>()
            for (i in freqArray.indices)
            {
                val f = OptionBean("KEY_FREQUENCY")
                f.keyS = freqArray[i]
                // 提取频率数字部分
                val numbersOnly = freqArray[i].replace("[^0-9]".toRegex(), "")
                // 安全地转换为 Float
                f.bindData = if (numbersOnly.isNotEmpty())
                {
                    numbersOnly.toFloatOrNull() ?: 0f
                }
                else
                {
                    0f
                }
                if (i == configBean.frequencyIndex)
                {
                    f.icon = R.drawable.ic_check
                }
                list.add(f)
            }
            return list
        }

        // frequencyIndex is used directly, so an index outside the returned frequency array
        // throws.
        @JvmStatic
        fun getCurrentFrequency(configBean: ConfigBean): String?
        {
            return ModuleService.getAioDataService().getFreqArray(configBean.type)[configBean.frequencyIndex]
        }

        // Reads the first run of digits, so "83/200 kHz" gives 83. No digits gives 0, and so does
        // a run too long for Int, through NumberFormatException. toShort keeps only the low 16
        // bits, so 40000 becomes -25536.
        @JvmStatic
        fun getCurrentFrequencyValue(configBean: ConfigBean): Short
        {
            val freqStr = getCurrentFrequency(configBean) ?: return 0
            val pattern = Pattern.compile("\\d+")
            val matcher = pattern.matcher(freqStr)
            if (matcher.find())
            {
                return try
                {
                    matcher.group().toInt().toShort()
                }
                catch (e: NumberFormatException)
                {
                    0
                }
            }
            return 0
        }

        // Same seven 1.0 to 4.0 steps as buildVScaleOptions, checked against hscale instead.
        @JvmStatic
        fun buildHScaleOptions(configBean: ConfigBean): ArrayList<OptionBean>
        {
            val list = ArrayList<OptionBean>()
            for (i in 0..<7)
            {
                val scaleOption = OptionBean("KEY_HSCALE")
                val label = (1 .plus(0.5 .times(i)))
                scaleOption.keyS = label.toString()
                if (label == configBean.hscale.toDouble())
                {
                    scaleOption.icon = R.drawable.ic_check
                }
                list.add(scaleOption)
            }
            return list
        }

        @JvmStatic
        fun setDrawableTint(drawable: Drawable, color: Int)
        {
            drawable.setTint(color)
        }

        // Returns off, low and high in that order. The entry whose tag matches interferenceLevel
        // gets the check icon.
        @JvmStatic
        fun buildInterferenceOptions(configBean: ConfigBean): ArrayList<OptionBean>
        {
            val options = ArrayList<OptionBean>()
            options.add(OptionBean("Off", R.string.close))
            options.add(OptionBean("Low", R.string.interference_low))
            options.add(OptionBean("High", R.string.interference_high))

            // 设置选中状态
            UnitUtils.findOptionByTag(configBean.interferenceLevel, options)?.icon = R.drawable.ic_check

            return options
        }

        // An unmatched level gives an empty label; a matched one gives its key read as a string
        // resource.
        @JvmStatic
        fun getInterferenceLabel(configBean: ConfigBean): String
        {
            val options = buildInterferenceOptions(configBean)
            val option = UnitUtils.findOptionByTag(configBean.interferenceLevel, options)
            return option?.let { App.appContext.getString(it.key) } ?: ""
        }

        // Reads the Int's bits as an unsigned value. The sign bit is moved only to bit 30, keeping
        // z a positive Int, and then doubled to 2^31 in floating point. Example: -1 gives 2^31 + 2
        // 147 483 647 = 4 294 967 295.0, and Int.MIN_VALUE gives 2 147 483 648.0.
        @JvmStatic
        fun unsignedIntToDouble(x: Int): Double
        {
            // Mask off the sign bit
            val y = x and 0x7FFFFFFF
            // 符号位单独按2^31计入
            val z = x ushr 31 shl 30
            return z.toDouble() * 2 + y
        }

        // Maps a hardware mode to its key in assets/firmware/firmware.properties and returns that
        // property. Beam mode needs revision 1 or 2. An empty mode, an unknown mode, another
        // revision, a missing or empty property, or an IOException all give null. The file is read
        // again on every call.
        @JvmStatic
        fun getFirmwareVersionFor(hardwareMode: String?): String?
        {
            if (TextUtils.isEmpty(hardwareMode)) return null

            val propertyKey = when (hardwareMode)
            {
                "KEY_MODE_LIVELITE" -> "LiveLiteUpdate"
                "KEY_MODE_LIVEMINI" -> "LiveMiniUpdate"
                "KEY_MODE_BEAM" ->
                {
                    if (ModuleService.getAioDataService().getCurrentRev() == 2)
                    {
                        "AIOUpdate-rev2"
                    }
                    else if (ModuleService.getAioDataService().getCurrentRev() == 1)
                    {
                        "AIOUpdate-rev1"
                    }
                    else
                    {
                        return null
                    }
                }
                "KEY_MODE_LIVE" -> "LiveUpdate"
                else -> return null
            }

            val props = Properties()
            try
            {
                App.appContext.assets.open("firmware/firmware.properties").use { inputStream ->
                    props.load(inputStream)
                    val value = props.getProperty(propertyKey)
                    return if (TextUtils.isEmpty(value)) null else value
                }
            }
            catch (e: IOException)
            {
                e.printStackTrace()
            }
            return null
        }

        // x ushr 11 keeps the top 53 bits without sign extension. That fits a double's 53-bit
        // significand exactly, so scaling by 2048 and adding the low 11 bits gives the unsigned
        // value. Example: -1L gives (2^53 - 1) × 2048 + 2047, which rounds to 2^64 in the final
        // addition.
        @JvmStatic
        fun unsignedLongToDouble(x: Long): Double
        {
            // 低11位
            val y = (x and 0x7FF)

            // 高53位
            val z = (x ushr 11)

            return (z.toDouble() * 2048) + y
        }

        // A null resolved value returns def. A value that references a resource is read with
        // getColor, and otherwise the raw data is taken as the colour, so a non-colour attribute's
        // data is returned as is.
        @JvmStatic
        public fun getThemeColor(context: Context, attrResId: Int, def: Int): Int
        {
            val value = AccessibilityUtils.resolveTypedValue(context, attrResId)
            val result = value?.let { typedValue ->
                when
                {
                    typedValue.resourceId != 0 ->
                    {
                        // 资源引用，直接获取颜色
                        context.getColor(typedValue.resourceId)
                    }
                    else ->
                    {
                        typedValue.data
                    }
                }
            }
            return result ?: def
        }

        // Compares sp(60) plus half of min(screenWidth / 2, screenHeight) minus dp(40) with sp(10)
        // plus half the height. When half the width is at least the height, both sides share
        // height / 2. The result then depends only on whether sp(60) - dp(40) exceeds sp(10), not
        // on screen size.
        @JvmStatic
        fun isCompactLayout(context: Context, screenWidth: Int, screenHeight: Int): Boolean
        {
            val customLayoutThreshold = (((minOf(screenWidth / 2, screenHeight)).div(2.0f)) - AccessibilityUtils.dp(40f, context))
            val compactLayout = AccessibilityUtils.sp(60f, context) + customLayoutThreshold
            val defaultLayout = AccessibilityUtils.sp(10f, context).plus(screenHeight.div(2.0f))
            return compactLayout > defaultLayout
        }

        // The attribute is resolved with the view's canonical class name. A resource reference is
        // read with getColor, and otherwise the raw data is returned.
        @JvmStatic
        fun getViewThemeColor(view: View, fallbackAttr: Int): Int
        {
            val context = view.context
            val typedValue =
                AccessibilityUtils.resolveViewAttr(view.context, view::class.java.canonicalName, fallbackAttr)
            return when
            {
                typedValue.resourceId != 0 ->
                {
                    context.getColor(typedValue.resourceId)
                }
                else ->
                {
                    typedValue.data
                }
            }

        }

        // Lists ten colour maps, each tagged with its source file name. The entry whose tag
        // matches colorMapSrcFile gets the check icon.
        @JvmStatic
        fun buildColorMapOptions(configBean: ConfigBean): ArrayList<OptionBean>
        {
            val options = ArrayList<OptionBean>()
            options.add(OptionBean("jet", R.string.color_map_rainbow))
            options.add(OptionBean("HSV_Rainbow", R.string.color_map_bright_rainbow))
            options.add(OptionBean("coolwarm", R.string.color_map_red_blue))
            options.add(OptionBean("gist_heat", R.string.color_map_red_white_black))
            options.add(OptionBean("Moreland_Black_Body", R.string.color_map_black_body))
            options.add(OptionBean("amber", R.string.color_map_orange_brown))
            options.add(OptionBean("MyCarta_Linear_L_Rainbow", R.string.color_map_high_contrast))
            options.add(OptionBean("Parula", R.string.color_map_pastel))
            options.add(OptionBean("freeze", R.string.color_map_red_purple))
            options.add(OptionBean("MPL_Inferno", R.string.color_map_red_white_bright))
            UnitUtils.findOptionByTag(configBean.colorMapSrcFile, options)?.icon = R.drawable.ic_check
            return options
        }

        // An unmatched colour map gives an empty label; a matched one gives its key read as a
        // string resource.
        @JvmStatic
        fun getColorMapLabel(configBean: ConfigBean): String
        {
            val options = buildColorMapOptions(configBean)
            val option = UnitUtils.findOptionByTag(configBean.colorMapSrcFile, options)
            return option?.let { App.appContext.getString(it.key) } ?: ""
        }
    }

}
