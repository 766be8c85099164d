/*
 * Drives a MapLibre map in four ways: it loads tile archives found under the app's files directory
 * as vector sources with basemap layers, draws markers as a GeoJSON symbol layer whose icons are
 * drawn on colored circles, draws one green line track, and moves the camera and location puck.
 * Each drawing method first needs mapLibreMap and its loaded style. Without them, setMarkers keeps
 * its list in pendingMarkers and setTrack returns after saving pendingTrack. updateLocation
 * instead checks ready and keeps lastLocation and zoom. Sources and layers use fixed ids, so they
 * are created on the first call and later calls only replace their data or properties.
 */
package app.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.util.Log
import android.widget.Toast
import app.map.view.ConfigSelectionCallback
import com.caltelio.common.model.ConfigBean
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.location.LocationComponentActivationOptions
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression.get
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory.iconAllowOverlap
import org.maplibre.android.style.layers.PropertyFactory.iconIgnorePlacement
import org.maplibre.android.style.layers.PropertyFactory.iconImage
import org.maplibre.android.style.layers.PropertyFactory.lineColor
import org.maplibre.android.style.layers.PropertyFactory.lineOpacity
import org.maplibre.android.style.layers.PropertyFactory.lineWidth
import org.maplibre.android.style.layers.PropertyFactory.textAnchor
import org.maplibre.android.style.layers.PropertyFactory.textColor
import org.maplibre.android.style.layers.PropertyFactory.textField
import org.maplibre.android.style.layers.PropertyFactory.textHaloColor
import org.maplibre.android.style.layers.PropertyFactory.textHaloWidth
import org.maplibre.android.style.layers.PropertyFactory.textOffset
import org.maplibre.android.style.layers.PropertyFactory.textSize
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.android.style.sources.VectorSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import java.io.File

class OfflineMapManager(
    @JvmField val context: Context,
    @JvmField val mapView: MapView
) {
    /**
     * Stays null until assigned from outside; while it is null, every drawing method returns
     * early.
     */
    @JvmField var mapLibreMap: MapLibreMap? = null
    /**
     * While false, updateLocation only records the location and zoom and does not move the camera.
     */
    @JvmField var ready = false
    @JvmField var lastLocation: Location? = null
    /**
     * When true, archives loaded afterward get the DARK palette, otherwise LIGHT; archives already
     * loaded keep their colors.
     */
    @JvmField var preferQuality = false
    /**
     * Copy of the list passed to setMarkers while no style was loaded.
     */
    @JvmField var pendingMarkers: List<@JvmSuppressWildcards ConfigBean>? = null
    @JvmField var listener: ConfigSelectionCallback? = null
    @JvmField var stateListener: MarkerClickListener? = null
    /**
     * Last track passed to setTrack, saved whether or not a style is loaded.
     */
    @JvmField var pendingTrack: List<LatLng>? = null
    /**
     * Read when the track layer is first created and written by setTrackVisible; it picks line
     * opacity 1 or 0.
     */
    @JvmField var trackVisible = false
    /**
     * Zoom recorded by updateLocation while not ready; starts at 6.8.
     */
    @JvmField var zoom = 6.8

    /**
     * Filenames already turned into sources and layers, in load order. A name is added only after
     * its layers were added, so a failed load can be tried again.
     */
    @JvmField val offlineMaps = LinkedHashSet<String>()
    val offlineLayerHelper = BasemapStyler()
    /**
     * List that renderMarkers draws; setMarkers replaces it as a whole.
     */
    @JvmField val markers = ArrayList<ConfigBean>()

    /**
     * Fixed ids let later calls find and update the same source and layers instead of adding
     * duplicates.
     */
    val markersSourceId = "markers-source"
    @JvmField val markersLayerId = "markers-layer"
    val trajectorySourceId = "trajectory-source"
    val trajectoryLayerId = "trajectory-layer"

    fun activateLocation(style: Style) {
        val map = mapLibreMap ?: return

        // With the default engine off, the puck moves only when updateLocation calls
        // forceLocationUpdate.
        val locationOptions = LocationComponentActivationOptions.builder(context, style)
            .useDefaultLocationEngine(false)
            .build()

        map.locationComponent.apply {
            activateLocationComponent(locationOptions)
            isLocationComponentEnabled = true
            renderMode = 18
            cameraMode = 24
        }
    }

    fun addMarkerImages(style: Style, markers: List<ConfigBean>) {
        // Reduces markers to distinct (icon, color) pairs after replacing zero with the default,
        // so each combination is drawn once however many markers share it.
        val iconTints = markers.map { marker ->
            Pair(
                if (marker.getIconResId() == 0) 2131623993 else marker.getIconResId(),
                if (marker.getIconArgb() == 0) -16745729 else marker.getIconArgb()
            )
        }.distinct()

        for (tint in iconTints) {
            val iconResId = tint.first
            val backgroundColor = tint.second
            val imageId = markerImageName(iconResId, backgroundColor)
            // Images already in the style are kept, so repeated setMarkers calls add only new
            // combinations.
            if (style.getImage(imageId) != null) continue

            val safeIconResId = if (iconResId == 0) 2131623993 else iconResId
            val safeBackgroundColor = if (backgroundColor == 0) -16745729 else backgroundColor

            // 加载 drawable 并转换为 Bitmap
            val iconBitmap = context.getDrawable(safeIconResId)?.let { drawable ->
                val size = (50 * 1.5f).toInt()
                // The bitmap is 75 px square (50 * 1.5) and padding is (75 - 50) / 2 = 12 by
                // integer division, so the 50 px icon covers 12..62, half a pixel up and left of
                // exact center.
                val padding = (size - 50) / 2
                val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)

                val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = safeBackgroundColor
                }
                // A circle of radius 37.5 centered in the bitmap fills it edge to edge.
                val radius = size / 2f
                canvas.drawCircle(radius, radius, radius, bgPaint)

                // mutate keeps the white tint from reaching other users of the same resource
                // drawable.
                drawable.mutate().apply {
                    setTint(Color.WHITE)
                    setBounds(padding, padding, padding + 50, padding + 50)
                    draw(canvas)
                }

                bmp
            }

            // If the resource yields no drawable, no image is added under this id.
            iconBitmap?.let { style.addImage(imageId, it) }
        }
    }

    fun loadOfflineFile(style: Style, filename: String) {
        // Files are looked up by bare name under filesDir/map.
        val offlineFile = File(context.filesDir, "map/$filename")
        // 检查文件是否存在
        if (!offlineFile.exists()) {
            Log.e("MapManager", "离线文件不存在: $filename")
            return
        }

        // 避免重复加载
        if (filename in offlineMaps) return

        try {
            // Dots become underscores in ids, so "a.pmtiles" gives source
            // "pmtiles-source-a_pmtiles" and layer prefix "offline-a_pmtiles".
            val safeFilename = filename.replace(".", "_")
            val sourceId = "pmtiles-source-$safeFilename"
            val layerPrefix = "offline-$safeFilename"
            val absolutePath = "pmtiles://file://${offlineFile.absolutePath}"

            // 移除已存在的源
            if (style.getSource(sourceId) != null) {
                // A source already under this id is removed first, because adding a second source
                // with the same id would fail.
                style.removeSource(sourceId)
            }

            // 添加矢量瓦片源
            style.addSource(VectorSource(sourceId, absolutePath))

            // 根据 preferQuality 选择样式
            val baseColor = if (preferQuality) {
                OfflineMapStylePalette.DARK
            } else {
                OfflineMapStylePalette.LIGHT
            }

            // 添加所有离线图层
            offlineLayerHelper.addBasemapLayers(style, sourceId, layerPrefix, baseColor)
            offlineMaps.add(filename)
        } catch (e: Exception) {
            // Any failure while adding the source or layers is logged and shown as a long toast,
            // and the filename stays out of offlineMaps.
            Log.e("MapManager", "加载离线文件失败: $filename", e)
            Toast.makeText(context, "加载离线地图失败: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    // 加载所有离线地图文件
    fun loadOfflineMaps() {
        // Needs a loaded style; without one, nothing is loaded.
        val style = mapLibreMap?.style ?: run {
            Log.e("MapManager", "样式未就绪，无法加载离线地图")
            return
        }

        val offlineDir = File(context.filesDir, "map")
        if (!offlineDir.exists() || !offlineDir.isDirectory) {
            return
        }

        // listFiles returns null on an I/O error; a null or an empty result both end the call.
        val offlineFiles = offlineDir.listFiles(PmtilesFileFilter()) ?: return
        if (offlineFiles.isEmpty()) return

        // 加载每个离线文件
        for (file in offlineFiles) {
            // Names already in offlineMaps are skipped by loadOfflineFile, so calling this again
            // loads only new files.
            loadOfflineFile(style, file.name)
        }
    }

    fun setMarkers(marks: List<ConfigBean>) {
        // The field is updated even without a style, so a later renderMarkers draws this list.
        markers.clear()
        markers += marks

        val style = mapLibreMap?.style
        if (style == null) {
            pendingMarkers = marks.toList()
            return
        }

        // Images must exist before the layer refers to them through icon_image.
        addMarkerImages(style, marks)
        renderMarkers()
    }

    fun renderMarkers() {
        val style = mapLibreMap?.style ?: return

        // Each marker becomes a point feature. title and marker_id are set only when non-null, and
        // icon_image is always set to the same normalized id that addMarkerImages registered.
        val features = markers.map { marker ->
            val iconResId = if (marker.getIconResId() == 0) 2131623993 else marker.getIconResId()
            val iconArgb = if (marker.getIconArgb() == 0) -16745729 else marker.getIconArgb()
            val imageId = markerImageName(iconResId, iconArgb)

            Feature.fromGeometry(
                Point.fromLngLat(marker.getLongitude().toDouble(), marker.getLatitude().toDouble())
            ).apply {
                marker.getName()?.let { addStringProperty("title", it) }
                marker.getID()?.let { addNumberProperty("marker_id", it.toLong()) }
                addStringProperty("icon_image", imageId)
            }
        }
        val collection = FeatureCollection.fromFeatures(features)

        // If the source exists, its layer was added with it earlier, so only the data is replaced.
        if (style.getSource(markersSourceId) != null) {
            (style.getSource(markersSourceId) as GeoJsonSource).setGeoJson(collection)
            return
        }

        style.addSource(GeoJsonSource(markersSourceId, collection))
        // The symbol layer reads icon and text per feature; with overlap and placement checks on,
        // colliding markers may be hidden.
        val layer = SymbolLayer(markersLayerId, markersSourceId).apply {
            setProperties(
                iconImage(get("icon_image")),
                iconAllowOverlap(false),
                iconIgnorePlacement(false),
                textField(get("title")),
                textSize(12f), // 文字大小（单位：像素）
                textOffset(arrayOf(0f, 1.2f)), // x=0, y=1.2（正数向下偏移）
                textAnchor("top"),  // 文字顶部中心对齐到锚点
                textColor("#000000"),   // 字体颜色为黑色
                textHaloColor("#FFFFFF"), // 加白色描边
                textHaloWidth(1f), // 描边宽度
            )
        }
        style.addLayer(layer)
    }

    fun setTrack(latLngs: List<LatLng>) {
        pendingTrack = latLngs
        val style = mapLibreMap?.style ?: return
        // A line needs at least two points; with fewer, an empty LineString replaces the data, so
        // any earlier track disappears.
        val collection = if (latLngs.size >= 2) {
            FeatureCollection.fromFeatures(
                listOf(
                    Feature.fromGeometry(
                        LineString.fromLngLats(latLngs.map { Point.fromLngLat(it.longitude, it.latitude) })
                    )
                )
            )
        } else {
            FeatureCollection.fromFeatures(listOf(Feature.fromGeometry(LineString.fromLngLats(emptyList<Point>()))))
        }

        // 2. 数据源已存在：直接更新数据
        if (style.getSource(trajectorySourceId) != null) {
            (style.getSource(trajectorySourceId) as GeoJsonSource).setGeoJson(collection)
            return // 更新完成，直接返回
        }

        // 3. 数据源不存在：首次创建数据源+图层（仅执行一次）
        // 3.1 添加GeoJSON数据源
        style.addSource(GeoJsonSource(trajectorySourceId, collection))

        // 3.2 添加折线图层并配置样式
        val layer = LineLayer(trajectoryLayerId, trajectorySourceId).apply {
            // Opacity comes from trackVisible at creation; later changes go through
            // setTrackVisible.
            setProperties(
                lineColor(0xFF00FF00.toInt()), // 纯绿色
                lineWidth(4f),
                lineOpacity(if (trackVisible) 1f else 0f) // 根据 trackVisible 显示或隐藏
            )
        }
        style.addLayer(layer)
    }

    fun setTrackVisible(visible: Boolean) {
        // The flag is stored first, so a layer that setTrack creates later starts in this state.
        // Hiding uses opacity 0 and keeps both the layer and its data.
        trackVisible = visible
        val style = mapLibreMap?.style ?: return

        // 通过图层ID获取图层
        (style.getLayer(trajectoryLayerId) as? LineLayer)?.setProperties(
            lineOpacity(if (visible) 1f else 0f)
        )
    }

    fun updateLocation(location: Location, zoomLevel: Double) {
        // Before ready, only the latest location and zoom are kept; each call overwrites the
        // previous one.
        if (!ready) {
            lastLocation = location
            zoom = zoomLevel
            return
        }
        val latLng = LatLng(location.latitude, location.longitude)
        val cameraPosition = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel)
        // The camera animates over 1000 ms, and the location component is given the same location
        // directly.
        mapLibreMap?.animateCamera(cameraPosition, 1000)
        mapLibreMap?.locationComponent?.forceLocationUpdate(location)
    }

    companion object {
        /**
         * Shared by addMarkerImages and renderMarkers so both build the same id. Zero inputs
         * become the defaults, and for example (7, -1) gives "marker_7_-1".
         */
        fun markerImageName(iconResId: Int, iconArgb: Int): String {
            val normalizedIcon = if (iconResId == 0) 2131623993 else iconResId
            val normalizedColor = if (iconArgb == 0) -16745729 else iconArgb
            return "marker_${normalizedIcon}_${normalizedColor}"
        }
    }
}
