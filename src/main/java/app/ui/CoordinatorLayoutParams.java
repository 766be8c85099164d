/*
 * Layout parameters for children of a CoordinatorLayout: besides size and margins they carry
 * gravity, an anchor id and view, a keyline, inset-edge settings and an optional behavior object.
 * Every constructor sets the same defaults, and only the XML constructor fills the fields from
 * styled attributes. That constructor resolves a behavior class name, loads it reflectively
 * through a per-thread constructor cache and builds it from the inflating context and attributes.
 * The two public flags are read back by index through hasFlag.
 */
package app.ui;

import app.sonar.binding.EventPoster;

import C.a_2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    /**
     * Returned by hasFlag(0).
     */
    public boolean didBlockInteraction;
    /**
     * Returned by hasFlag(1).
     */
    public boolean didChangeAfterDodge;
    public a_2 behavior;
    /**
     * True whenever the behavior attribute is present in XML, even if its value is empty and
     * behavior stays null.
     */
    public boolean hasBehavior;
    /**
     * Resource id of the anchor view; -1 means no anchor.
     */
    public int anchorId;
    public View anchorView;
    public int gravity;
    public int anchorGravity;
    /**
     * -1 means no keyline is set.
     */
    public int keyline;
    public int insetEdge;
    public int dodgeInsetEdges;
    public int insetTop;
    public int insetLeft;
    public View insetView;
    /**
     * Allocated once per instance and final, so it is reused rather than replaced.
     */
    public final Rect insetsRect;

    public CoordinatorLayoutParams() {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so a default instance wraps its content in
        // both directions.
        super(-2, -2);
        this.hasBehavior = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
    }

    public CoordinatorLayoutParams(CoordinatorLayoutParams source) {
        // super takes over only what MarginLayoutParams copies (width, height, margins); gravity,
        // anchor, keyline, inset and behavior fields start at the defaults below rather than at
        // the source's values.
        super(source);
        this.hasBehavior = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
    }

    public CoordinatorLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
        this.hasBehavior = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
        this.hasBehavior = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
    }

    public CoordinatorLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.hasBehavior = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
        // Indexes into the styled array are 0 gravity, 1 anchor id, 2 anchor gravity, 3 behavior
        // class name, 4 dodge edges, 5 inset edge and 6 keyline. Missing entries keep the same
        // defaults as the other constructors.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, B.a_2.b);
        this.gravity = obtainStyledAttributes.getInteger(0, 0);
        this.anchorId = obtainStyledAttributes.getResourceId(1, -1);
        this.anchorGravity = obtainStyledAttributes.getInteger(2, 0);
        this.keyline = obtainStyledAttributes.getInteger(6, -1);
        this.insetEdge = obtainStyledAttributes.getInt(5, 0);
        this.dodgeInsetEdges = obtainStyledAttributes.getInt(4, 0);
        // Any value under index 3 sets hasBehavior, but an empty string still yields a null
        // behavior.
        boolean hasValue = obtainStyledAttributes.hasValue(3);
        this.hasBehavior = hasValue;
        if (hasValue) {
            String behaviorName = obtainStyledAttributes.getString(3);
            a_2 parsedBehavior;
            if (TextUtils.isEmpty(behaviorName)) {
                parsedBehavior = null;
            } else {
                // Relative names are resolved against the app package or the widget package
                if (behaviorName.startsWith(".")) {
                    // Example: package a.b with the name ".MyBehavior" gives "a.b.MyBehavior"; a
                    // name that already holds a dot elsewhere is used as is.
                    behaviorName = context.getPackageName() + behaviorName;
                } else if (behaviorName.indexOf('.') < 0) {
                    // A bare name such as "MyBehavior" becomes CoordinatorLayout.y +
                    // ".MyBehavior"; if that prefix is empty the name is left unchanged.
                    String widgetPackage = CoordinatorLayout.y;
                    if (!TextUtils.isEmpty(widgetPackage)) {
                        behaviorName = widgetPackage + "." + behaviorName;
                    }
                }
                try {
                    // Constructors are cached per thread by resolved class name, so inflating the
                    // same behavior again skips the class lookup. The map is created the first
                    // time a thread needs it.
                    ThreadLocal constructorCache = CoordinatorLayout.A;
                    Map constructors = (Map) constructorCache.get();
                    if (constructors == null) {
                        constructors = new HashMap<>();
                        constructorCache.set(constructors);
                    }
                    Constructor constructor = (Constructor) constructors.get(behaviorName);
                    if (constructor == null) {
                        // The class is loaded through the context's class loader without running
                        // static initialisation. getConstructor needs a public constructor with
                        // the parameter types held in CoordinatorLayout.z, and the instance is
                        // built from the inflating context and attribute set.
                        constructor = Class.forName(behaviorName, false, context.getClassLoader())
                                .getConstructor(CoordinatorLayout.z);
                        constructor.setAccessible(true);
                        constructors.put(behaviorName, constructor);
                    }
                    parsedBehavior = (a_2) constructor.newInstance(context, attributeSet);
                } catch (Exception e) {
                    throw new RuntimeException(EventPoster.concat("Could not inflate Behavior subclass ", behaviorName), e);
                }
            }
            this.behavior = parsedBehavior;
        }
        // Recycled only after every attribute, including the behavior name, has been read.
        obtainStyledAttributes.recycle();
        a_2 behavior2 = this.behavior;
        if (behavior2 != null) {
            // Called only when a behavior was built, and after all fields above are set.
            behavior2.c(this);
        }
    }

    /**
     * Index 0 returns didBlockInteraction, 1 returns didChangeAfterDodge, and any other index
     * returns false.
     */
    public final boolean hasFlag(int i) {
        if (i == 0) {
            return this.didBlockInteraction;
        }
        if (i != 1) {
            return false;
        }
        return this.didChangeAfterDodge;
    }
}
