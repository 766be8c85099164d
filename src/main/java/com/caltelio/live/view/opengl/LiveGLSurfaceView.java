/*
 * Turns touch input on a GLSurfaceView into zoom and pan changes for one of two renderer setups.
 * One is a single LiveGLRenderer2 held in primaryView; the other is a LiveGLRenderer in renderer,
 * which keeps separate zoom and offsets for a down side and a forward side. setTypeSingle or
 * setTypeComb picks the setup and makes the view render only on request, so each gesture that
 * changes state ends with requestRender. onTouchEvent sends two-finger input to pinch zoom, a
 * quick second tap to an animated zoom through animateZoom, and one-finger drags to panning, and
 * these paths share the last-position and pinch fields. releaseResources closes renderer helpers
 * and unregisters them from EventBus.
 */
package com.caltelio.live.view.opengl;

import G2.MenuHelper;

import app.live.render.AnimationStateListener;
import app.live.render.LiveGLRenderer;
import app.live.render.LiveGLRenderer2;
import app.live.render.ZoomAnimatorListener;

import org.greenrobot.eventbus.EventBus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

public class LiveGLSurfaceView extends GLSurfaceView {
    public static int IDLE_STATE = 0;
    /**
     * Last pointer position in view pixels, from which each pan move measures its delta. It is
     * reset on ACTION_DOWN and when one finger of a pinch lifts, so the next drag does not jump.
     */
    public float lastX, lastY;
    public LiveGLRenderer2 primaryView;
    public LiveGLRenderer renderer;
    /**
     * Pinch baseline distance in pixels, where -1 means no baseline. The move handler requires a
     * positive value, so the scale division never uses zero or the -1 sentinel.
     */
    public float lastPinchDistance = -1f;
    public boolean isPinching = false;
    public float pinchCenterX, pinchCenterY;


    public long lastTapTime = 0;
    /**
     * Side chosen on ACTION_DOWN from the result of MenuHelper.isNearEdge. A drag keeps panning
     * that side of renderer even if it crosses into the other half, and the previous value stays
     * when the view has zero size.
     */
    public boolean touchOnLeftSide;
    public float lastTapX = 0;
    public float lastTapY = 0;
    public ValueAnimator zoomAnimator;
    /**
     * While true, onTouchEvent drops every event and still returns true; in this class only
     * animateZoom sets it.
     */
    public boolean isZoomAnimating = false;

    public LiveGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Requests an OpenGL ES 3 context, which GLSurfaceView needs before setRenderer, and the
        // setType methods call setRenderer later.
        setEGLContextClientVersion(3);
    }

    /**
     * Animates zoom from its current value to endZoom over 300 ms, cancelling any running zoom
     * animation first so that two animators never drive the zoom at once. The per-frame work and
     * the end handling are left to the two listeners, which receive this view, the shared
     * currentZoom cell, the focus point and the side.
     */
    public final void animateZoom(float focusX, float focusY, float endZoom, boolean isLeft) {
        if (zoomAnimator != null && zoomAnimator.isRunning()) {
            zoomAnimator.cancel();
        }

        isZoomAnimating = true;

        // 获取当前缩放值作为起始值
        float startZoom = 1f;
        // The start value comes from primaryView's zoom if there is one. Otherwise it is the
        // renderer's down zoom when isLeft, or its forward zoom when not, and it is 1 when neither
        // renderer is set.
        if (primaryView != null) {
            startZoom = primaryView.zoom;
        } else if (renderer != null) {
            startZoom = isLeft ? renderer.downZoom : renderer.forwardZoom;
        }

        // 创建缩放动画 - 使用数组包装值，解决lambda问题
        final float[] currentZoom = {startZoom};
        zoomAnimator = ValueAnimator.ofFloat(startZoom, endZoom);
        zoomAnimator.setDuration(300);
        zoomAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // 保存焦点信息以便在动画期间使用
        final float fFocusX = focusX;
        final float fFocusY = focusY;
        final boolean fIsLeft = isLeft;

        zoomAnimator.addUpdateListener(new ZoomAnimatorListener(this, currentZoom, fFocusX, fFocusY, fIsLeft));

        zoomAnimator.addListener(new AnimationStateListener(this, startZoom, endZoom));

        zoomAnimator.start();
    }


    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // Every path returns true, so the view consumes the whole gesture stream, including events
        // dropped during a zoom animation.
        if(!isZoomAnimating){
            final int action = e.getActionMasked();

            // Only exactly two pointers take the pinch path; any other count, including three,
            // falls to the single-pointer branch, which reads pointer 0.
            if (e.getPointerCount() == 2) {
                // 两指操作，处理缩放手势

                float x1 = e.getX(0);
                float y1 = e.getY(0);
                float x2 = e.getX(1);
                float y2 = e.getY(1);

                // 计算两指间距离
                float distance = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
                // 计算中心点
                pinchCenterX = (x1 + x2) / 2;
                pinchCenterY = (y1 + y2) / 2;

                // Distance and centre are recomputed on every two-pointer event; for example,
                // pointers at (100,100) and (220,260) are 200 px apart, since 120 squared plus 160
                // squared is 40000, with their centre at (160,180).
                switch (action) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // 第二指按下，开始缩放操作
                        lastPinchDistance = distance;
                        isPinching = true;
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // The scale factor is the change since the last move; for example, fingers
                        // going from 200 to 220 px apart give 1.1. Because the baseline is then
                        // updated, each move applies only its own step, and the steps multiply to
                        // the total pinch.
                        if (isPinching && lastPinchDistance > 0) {
                            // 计算缩放比例
                            float scaleFactor = distance / lastPinchDistance;

                            // 确定是哪个视图（左侧或右侧）
                            int width = getWidth();
                            int height = getHeight();
                            boolean isLeftSide = MenuHelper.isNearEdge(width, pinchCenterX, pinchCenterY);

                            // 应用缩放并设置缩放中心
                            if (primaryView != null) {
                                primaryView.zoomAt(scaleFactor, pinchCenterX, pinchCenterY);
                            }

                            if (renderer != null) {
                                renderer.zoomAt(scaleFactor, pinchCenterX, pinchCenterY, isLeftSide);
                            }

                            requestRender();

                            // 更新距离
                            lastPinchDistance = distance;
                        }
                        return true;

                    case MotionEvent.ACTION_POINTER_UP:
                        // 一个手指抬起，结束缩放操作
                        isPinching = false;
                        // With two pointers the lifting one is index 0 or 1, so the other index is
                        // the finger still down. Storing its position lets the next one-finger
                        // move, which sees isPinching false again, pan from there instead of from
                        // the old ACTION_DOWN point.
                        int remainingIndex = e.getActionIndex() == 0 ? 1 : 0;
                        lastX = e.getX(remainingIndex);
                        lastY = e.getY(remainingIndex);
                        lastPinchDistance = -1f;
                        return true;
                }
            } else {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // A double tap is checked on each axis separately, so it is accepted
                        // within a 200 by 200 px square around the last tap. For example, a tap at
                        // (500,400) followed 200 ms later by one at (580,470) counts.
                        long currentTime = System.currentTimeMillis();
                        float currentX = e.getX();
                        float currentY = e.getY();

                        // 检测是否为双击:
                        // 1. 时间间隔在300ms以内
                        // 2. 两次点击位置距离不超过100像素
                        if (currentTime - lastTapTime < 300 &&
                                Math.abs(currentX - lastTapX) < 100 &&
                                Math.abs(currentY - lastTapY) < 100) {

                            // 确定是哪个视图（左侧或右侧）
                            int width = getWidth();
                            int height = getHeight();
                            boolean isLeftSide = MenuHelper.isNearEdge(width, currentX, currentY);

                            // 处理双击缩放重置
                            if (primaryView != null) {
                                // The 1.01 margin treats zoom values just above 1, such as 1.005,
                                // as unzoomed, so they get the 3x zoom rather than a reset.
                                if (primaryView.zoom > 1.01f) {
                                    // 如果当前有缩放，重置为1.0
                                    animateZoom(currentX, currentY, 1.0f, isLeftSide);
                                } else {
                                    // 否则放大为3倍，以点击点为中心
                                    animateZoom(currentX, currentY, 3.0f, isLeftSide);
                                }
                            } else if (renderer != null) {
                                // 根据点击位置判断是左侧还是右侧
                                float zoom = isLeftSide ?
                                        renderer.downZoom : renderer.forwardZoom;

                                if (zoom > 1.01f) {
                                    // 如果当前有缩放，重置为1.0
                                    animateZoom(currentX, currentY, 1.0f, isLeftSide);
                                } else {
                                    // 否则放大为3倍，以点击点为中心
                                    animateZoom(currentX, currentY, 3.0f, isLeftSide);
                                }
                            }

                            // 重置计时器，防止三击被识别为又一个双击
                            lastTapTime = 0;
                            // Returns before lastX, lastY and touchOnLeftSide are updated, so a
                            // double tap leaves the pan anchor and side from the previous touch.
                            return true;
                        } else {
                            // 不是双击，记录此次点击信息
                            lastTapTime = currentTime;
                            lastTapX = currentX;
                            lastTapY = currentY;
                        }

                        lastX = e.getX();
                        lastY = e.getY();

                        // 判断触摸点在哪侧，保存此信息
                        int width = getWidth();
                        int height = getHeight();
                        if (width != 0 && height != 0) {
                            touchOnLeftSide = MenuHelper.isNearEdge(width, lastX, lastY);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // 如果不是缩放手势，处理平移
                        if (!isPinching) {
                            float x = e.getX();
                            float y = e.getY();

                            // 计算移动距离
                            float dx = x - lastX;
                            float dy = y - lastY;

                            int viewHeight = getHeight();
                            int viewWidth = getWidth();

                            // Pixel deltas become fractions of the view size, scaled by 4
                            // horizontally and 2 vertically, with y negated because screen y grows
                            // downward. On a 1000 by 800 view, a drag of 250 px right and 200 px
                            // down gives xNDC 1.0 and yNDC -0.5.
                            if (viewHeight != 0 && viewWidth != 0) {
                                // 将屏幕像素比例转换为NDC坐标
                                // 这样无论屏幕分辨率如何，移动的比例都是一致的
                                float xNDC = dx * 4.0f / viewWidth;
                                float yNDC = -dy * 2.0f / viewHeight;

                                // 应用平移，但只在缩放不为1时才进行
                                if (primaryView != null && primaryView.zoom != 1.0f) {
                                    // Panning needs the zoom to differ from exactly 1.0. The
                                    // offsets are clamped before the scale factor is published and
                                    // the matrices are rebuilt.
                                    primaryView.offsetX += xNDC;
                                    primaryView.offsetY += yNDC;
                                    primaryView.clampOffsets();
                                    primaryView.publishScaleFactor();
                                    primaryView.updateMatrices();
                                }

                                if (renderer != null) {
                                    // Uses the side stored on ACTION_DOWN, not the current finger
                                    // position.
                                    if (touchOnLeftSide) {
                                        if (renderer.downZoom != 1.0f) {
                                            // Only the vertical offset gets a floor here; the
                                            // horizontal offsets accumulate without a bound in
                                            // this method.
                                            renderer.downOffsetX += xNDC;
                                            renderer.downOffsetY += yNDC;
                                            // 垂直偏移不小于0
                                            if (renderer.downOffsetY < 0.0f) {
                                                renderer.downOffsetY = 0.0f;
                                            }
                                            renderer.postDownScale();
                                            renderer.updateDownTransform();
                                        }
                                    } else {
                                        if (renderer.forwardZoom != 1.0f) {
                                            renderer.forwardOffsetX += xNDC;
                                            renderer.forwardOffsetY += yNDC;
                                            // 垂直偏移不小于0
                                            if (renderer.forwardOffsetY < 0.0f) {
                                                renderer.forwardOffsetY = 0.0f;
                                            }
                                            renderer.postForwardScale();
                                            renderer.updateForwardTransform();
                                        }
                                    }
                                }

                                // Needed because setTypeSingle and setTypeComb set
                                // RENDERMODE_WHEN_DIRTY, so nothing is redrawn without this call.
                                requestRender();
                            }

                            lastX = x;
                            lastY = y;
                            return true;
                        }
                        break;

                    // Clears any pinch state left over, so the next gesture starts without a
                    // baseline.
                    case MotionEvent.ACTION_UP:
                        isPinching = false;
                        lastPinchDistance = -1f;
                        return true;
                }
            }
        }

        return true;
    }

    /**
     * Cancels the animator, closes and clears the track and overlay renderers, and unregisters the
     * helpers and both renderers from the default EventBus. The primaryView and renderer fields
     * themselves stay set.
     */
    public final void releaseResources() {
        // Stop animation if running
        if (zoomAnimator != null && zoomAnimator.isRunning()) {
            // The animator field is cleared only when the animator was running; a finished
            // animator stays referenced.
            zoomAnimator.cancel();
            zoomAnimator = null;
        }

        // Release LiveGLRenderer2 resources
        if (primaryView != null) {
            if (primaryView.overlayRenderer != null) {
                primaryView.overlayRenderer.close();
                primaryView.overlayRenderer = null;
            }

            if (primaryView.rangeLineRenderer != null) {
                // These helpers are only unregistered, not closed or cleared like the overlay
                // renderer above.
                EventBus.getDefault().unregister(primaryView.rangeLineRenderer);
            }
            if (primaryView.gridRenderer != null) {
                EventBus.getDefault().unregister(primaryView.gridRenderer);
            }
            if (primaryView.flasherService != null) {
                primaryView.flasherService.release();
            }
            EventBus.getDefault().unregister(primaryView);
        }

        // Release LiveGLRenderer resources
        if (renderer != null) {
            if (renderer.downTrackRenderer != null) {
                renderer.downTrackRenderer.close();
                renderer.downTrackRenderer = null;
            }
            if (renderer.downRangeLines != null) {
                EventBus.getDefault().unregister(renderer.downRangeLines);
            }

            if (renderer.forwardTrackRenderer != null) {
                renderer.forwardTrackRenderer.close();
                renderer.forwardTrackRenderer = null;
            }
            if (renderer.forwardRangeLines != null) {
                EventBus.getDefault().unregister(renderer.forwardRangeLines);
            }

            if (renderer.downWaveRenderer != null) {
                EventBus.getDefault().unregister(renderer.downWaveRenderer);
            }
            if (renderer.forwardWaveRenderer != null) {
                EventBus.getDefault().unregister(renderer.forwardWaveRenderer);
            }

            EventBus.getDefault().unregister(renderer);
        }
    }

    /**
     * The single-view counterpart of setTypeComb: one LiveGLRenderer2 for the view type keyName of
     * the device deviceId becomes primaryView and the renderer. Also callable once per view.
     */
    public void setTypeSingle(String deviceId, String keyName) {
        primaryView = new LiveGLRenderer2(deviceId, this);
        primaryView.keyName = keyName;
        // GLSurfaceView accepts setRenderer only once per view and creates its render thread
        // there, so setTypeSingle and setTypeComb cannot both be used on one instance, and
        // setRenderMode has to follow setRenderer.
        setRenderer(primaryView);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Combined setup, in which one LiveGLRenderer built from streamSensor holds both the down and
     * forward views, and the touch code picks a side for each gesture.
     */
    public void setTypeComb(String streamSensor){
        renderer = new LiveGLRenderer(streamSensor);
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

}
