package app.sonar.binding;

import A.d_2;
import A.n_2;
import A.s_2;

import P.O_2;
import P.V_2;
import P.t0_2;
import P.x0_2;

import settings.FileClickListener;
import settings.OptionsAdapter;
import settings.SeekBarViewHolder;
import settings.SeekBarViewHolder2;

import app.map.view.ActionCallbackSource;
import app.map.view.ProgressDialogFragment;

import Y.x_2;

import i.B_2;

import k0.Z_2;
import k0.f0_2;
import k0.i0_2;
import k0.j0_2;
import k0.k0_2;

import listeners.FloatCallback;

import app.combo.DeviceListFragment;
import app.combo.TypeSelectionListener;

import app.sonar.db.CombViewRepository;

import app.sonar.ui.ModeConfigs;
import app.sonar.ui.SimulationFiles;
import app.sonar.ui.SonarMotionClassifierManager;
import app.sonar.ui.ViewBinder;

import app.sonar.ui2.BindingOwner;
import app.sonar.ui2.CustomNameLongClickListener;
import app.sonar.ui2.ModelAdapter;
import app.sonar.ui2.TypeAdapter;

import app.startup.OssUploader;
import app.sonar3.FrameTiming;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.J_2;

import com.caltelio.aio.R;
import com.caltelio.aio.view.MockNrtGLView;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.greendao.GlobalConfigBeanDao;
import com.caltelio.common.model.CombViewBean;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.common.model.OptionBean;
import com.caltelio.common.model.SonarFileBean;
import com.caltelio.sonar.model.ModelBean;
import com.caltelio.sonar.model.TypeBean;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * One holder whose two slots change meaning with kind. Every method casts the slots for a single
 * kind, so calling it on a holder of another kind throws ClassCastException.
 */
public final class MultiTypeHolder implements P.p_2, FloatCallback, ActionCallbackSource, Y.n_2, TypeSelectionListener {
    public static MultiTypeHolder instance;
    // Selects which role the two object slots play for this instance.
    public final int kind;
    public Object primary;
    public Object secondary;

    /**
     * Kind 14 gets a list and fresh timing. Kind 24 gets the two holder-record maps. Any other
     * kind gets the config DAO, and its config is loaded lazily.
     */
    public MultiTypeHolder(int kind) {
        this.kind = kind;
        if (kind != 14) {
            if (kind != 24) {
                this.primary = DbCore.getDaoSession().getGlobalConfigBeanDao();
                return;
            } else {
                this.primary = new t.j(0);
                this.secondary = new t.h_2();
                return;
            }
        }
        this.primary = new ArrayList();
        FrameTiming frameTiming = new FrameTiming();
        frameTiming.startNanos = 0L;
        frameTiming.frameCount = 0;
        frameTiming.lastNanos = 0L;
        frameTiming.minNanos = 0L;
        frameTiming.maxNanos = Long.MAX_VALUE;
        this.secondary = frameTiming;
    }

    /**
     * Arguments arrive secondary first, and flag is ignored.
     */
    public MultiTypeHolder(Object secondary, Object primary, int kind, boolean flag) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    public MultiTypeHolder(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Both slots stay null, and flag is ignored.
     */
    public MultiTypeHolder(int kind, boolean flag) {
        this.kind = kind;
    }

    public MultiTypeHolder(Looper looper) {
        this.kind = 6;
        g2.j.e(looper, "looper");
        this.primary = new Handler(looper);
    }

    public MultiTypeHolder(BindingOwner owner, J_2 host, FrameLayout frameLayout) {
        this.kind = 26;
        this.primary = host;
        this.secondary = frameLayout;
    }

    public MultiTypeHolder(CardView cardView) {
        this.kind = 25;
        this.secondary = cardView;
    }

    /**
     * The editable factory is shared by every instance and built once under a lock. A failed class
     * lookup is ignored, and the factory is still published.
     */
    public MultiTypeHolder(EditText editText) {
        this.kind = 17;
        this.primary = editText;
        a0.i_2 textWatcher = new a0.i_2(editText);
        this.secondary = textWatcher;
        editText.addTextChangedListener(textWatcher);
        if (a0.a_2.b == null) {
            synchronized (a0.a_2.a) {
                if (a0.a_2.b == null) {
                    a0.a_2 editableFactory = new a0.a_2();
                    try {
                        a0.a_2.c = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, a0.a_2.class.getClassLoader());
                    } catch (Throwable ignored) {
                    }
                    a0.a_2.b = editableFactory;
                }
            }
        }
        editText.setEditableFactory(a0.a_2.b);
    }

    public MultiTypeHolder(K1.n_2 decoder) {
        this.kind = 16;
        this.secondary = decoder;
        this.primary = new short[768];
    }

    public MultiTypeHolder(j0_2 callback) {
        this.kind = 23;
        this.primary = callback;
        i0_2 boundFlags = new i0_2();
        boundFlags.a = 0;
        this.secondary = boundFlags;
    }

    /**
     * positions needs at least as many entries as colors; extra positions are ignored.
     */
    public MultiTypeHolder(ArrayList<Integer> colors, ArrayList<Float> positions) {
        this.kind = 3;
        int size = colors.size();
        this.primary = new int[size];
        this.secondary = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.primary)[i] = colors.get(i).intValue();
            ((float[]) this.secondary)[i] = positions.get(i).floatValue();
        }
    }

    public MultiTypeHolder(int startColor, int endColor) {
        this.kind = 3;
        this.primary = new int[]{startColor, endColor};
        this.secondary = new float[]{0.0f, 1.0f};
    }

    /**
     * The center color sits at 0.5.
     */
    public MultiTypeHolder(int startColor, int centerColor, int endColor) {
        this.kind = 3;
        this.primary = new int[]{startColor, centerColor, endColor};
        this.secondary = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * Through the single-int constructor, kind 4 holds the GlobalConfigBeanDao.
     */
    public static MultiTypeHolder getInstance() {
        if (instance == null) {
            instance = new MultiTypeHolder(4);
        }
        return instance;
    }

    /**
     * Throws with the resource name when gl_audio is missing from the layout.
     */
    public static MultiTypeHolder inflateBinding(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.activity_mock_nrt, viewGroup, false);
        int id = R.id.gl_audio;
        MockNrtGLView mockNrtGLView = (MockNrtGLView) f1.b_2.t(inflate, R.id.gl_audio);
        if (mockNrtGLView != null) {
            return new MultiTypeHolder(27, (FrameLayout) inflate, mockNrtGLView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    /**
     * Creates the record on first use. Sets bit 8 so that popListener(viewHolder, 8) later returns
     * this info.
     */
    public void addListener(Z_2 viewHolder, P.o_2 info) {
        k0_2 record = (k0_2) ((t.j) this.primary).get(viewHolder);
        if (record == null) {
            record = k0_2.a();
            ((t.j) this.primary).put(viewHolder, record);
        }
        record.c = info;
        record.a |= 8;
    }

    /**
     * Always returns true. Text is skipped when bit 4 of the rasterizer's c is set. A plain
     * CharSequence is copied into a SpannableString the first time, and later calls keep adding
     * spans to that one object. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so the span does not grow
     * when text is typed at its edges.
     */
    @Override
    public boolean a(CharSequence charSequence, int start, int end, Y.v_2 rasterizer) {
        if ((rasterizer.c & 4) > 0) {
            return true;
        }
        if (((x_2) this.primary) == null) {
            this.primary = new x_2(charSequence instanceof Spannable ? (Spannable) charSequence : new SpannableString(charSequence));
        }
        ((h1.a_2) this.secondary).getClass();
        Y.w_2 span = new Y.w_2(rasterizer);
        ((x_2) this.primary).setSpan(span, start, end, 33);
        return true;
    }

    /**
     * -1 marks a slot as unset.
     */
    public void clearCache() {
        int[] lookup = (int[]) this.primary;
        if (lookup != null) {
            Arrays.fill(lookup, -1);
        }
        this.secondary = null;
    }

    public void clearPending(Z_2 viewHolder) {
        k0_2 record = (k0_2) ((t.j) this.primary).get(viewHolder);
        if (record == null) {
            return;
        }
        record.a &= -2;
    }

    /**
     * True when the query returns at least one row. A failed query, or a null cursor (which makes
     * getCount throw), is logged and reported as false.
     */
    public boolean exists() {
        Context context = (Context) this.primary;
        Uri uri = (Uri) this.secondary;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[]{"document_id"}, null, null, null);
            if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            android.support.v4.media.session.a_2.h(cursor);
        }
        return false;
    }

    /**
     * Walks from fromIndex toward toIndex, excluding toIndex. The first child that matches
     * preferredFlags is returned at once. Otherwise the last child matching acceptableFlags is
     * returned. A flag value of 0 skips that test. Equal indexes return null.
     */
    public View findFocusableView(int fromIndex, int toIndex, int preferredFlags, int acceptableFlags) {
        i0_2 boundFlags = (i0_2) this.secondary;
        j0_2 callback = (j0_2) this.primary;
        int parentStart = callback.f();
        int parentEnd = callback.h();
        int step = toIndex > fromIndex ? 1 : -1;
        View view = null;
        while (fromIndex != toIndex) {
            View child = callback.i(fromIndex);
            int childStart = callback.d(child);
            int childEnd = callback.j(child);
            boundFlags.b = parentStart;
            boundFlags.c = parentEnd;
            boundFlags.d = childStart;
            boundFlags.e = childEnd;
            if (preferredFlags != 0) {
                boundFlags.a = preferredFlags;
                if (boundFlags.a()) {
                    return child;
                }
            }
            if (acceptableFlags != 0) {
                boundFlags.a = acceptableFlags;
                if (boundFlags.a()) {
                    view = child;
                }
            }
            fromIndex += step;
        }
        return view;
    }

    @Override
    public Object d() {
        return (x_2) this.primary;
    }

    /**
     * The result is cached in secondary and only the first row is used. If the table is empty, the
     * defaults are saved, so later calls and other readers see the same row.
     */
    public GlobalConfigBean getGlobalConfig() {
        if ((GlobalConfigBean) this.secondary == null) {
            List loadAll = ((GlobalConfigBeanDao) this.primary).loadAll();
            if (loadAll != null && loadAll.size() > 0) {
                this.secondary = (GlobalConfigBean) loadAll.get(0);
            } else {
                GlobalConfigBean globalConfigBean = new GlobalConfigBean();
                globalConfigBean.setSimulator(false);
                globalConfigBean.setUnits("KEY_UNITS_VALUE_METRIC");
                globalConfigBean.setWatertype("KEY_WATERTYPE_VALUE_FRESHWATER");
                globalConfigBean.setVelocityAuto(true);
                globalConfigBean.setOowdetection(true);
                globalConfigBean.setAutotxpower(false);
                globalConfigBean.setBoatVelocity(2.0d);
                globalConfigBean.setMaxScreenBrightness(true);
                globalConfigBean.setMultiTerminalMode(MultiTerminalMode.OFF.getValue());
                globalConfigBean.setResolution(1080);
                globalConfigBean.setSonarResolution(1080);
                ((GlobalConfigBeanDao) this.primary).insertOrReplace(globalConfigBean);
                this.secondary = globalConfigBean;
            }
        }
        return (GlobalConfigBean) this.secondary;
    }

    /**
     * Opens count unset slots at position and shifts later entries right. Entries pushed past the
     * end of the array are dropped. For example, [a,b,c,d] with position 1 and count 2 becomes
     * [a,-1,-1,b,...]. Span items at or after position move up by count. The method does nothing
     * when there is no table or position is past its end.
     */
    public void insertSpace(int position, int count) {
        int[] lookup = (int[]) this.primary;
        if (lookup == null || position >= lookup.length) {
            return;
        }
        int end = position + count;
        ensureCapacity(end);
        int[] resized = (int[]) this.primary;
        System.arraycopy(resized, position, resized, end, (resized.length - position) - count);
        Arrays.fill((int[]) this.primary, position, end, -1);
        if (((ArrayList) this.secondary) == null) {
            return;
        }
        for (int index = ((ArrayList) this.secondary).size() - 1; index >= 0; index--) {
            f0_2 spanItem = (f0_2) ((ArrayList) this.secondary).get(index);
            int itemPosition = spanItem.b;
            if (itemPosition >= position) {
                spanItem.b = itemPosition + count;
            }
        }
    }

    public boolean checkViewVisible(View view) {
        i0_2 boundFlags = (i0_2) this.secondary;
        j0_2 callback = (j0_2) this.primary;
        int parentStart = callback.f();
        int parentEnd = callback.h();
        int childStart = callback.d(view);
        int childEnd = callback.j(view);
        boundFlags.b = parentStart;
        boundFlags.c = parentEnd;
        boundFlags.d = childStart;
        boundFlags.e = childEnd;
        boundFlags.a = 24579;
        return boundFlags.a();
    }

    /**
     * If the query fails, the failure is logged and whatever was collected so far is returned,
     * possibly an empty array. Each child becomes a kind-13 holder that shares this context.
     */
    public MultiTypeHolder[] listFiles() {
        Cursor cursor = null;
        Context context = (Context) this.primary;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = (Uri) this.secondary;
        Uri childDocumentsUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        ArrayList arrayList = new ArrayList();
        try {
            try {
                cursor = contentResolver.query(childDocumentsUri, new String[]{"document_id"}, null, null, null);
                while (cursor.moveToNext()) {
                    arrayList.add(DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0)));
                }
            } catch (Exception queryError) {
                Log.w("DocumentFile", "Failed query: " + queryError);
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    EventPoster.closeQuietly(cursor);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
        if (cursor != null) {
            try {
                EventPoster.closeQuietly(cursor);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {
            }
        }
        Uri[] uriArr = (Uri[]) arrayList.toArray(new Uri[arrayList.size()]);
        MultiTypeHolder[] multiTypeHolderArr = new MultiTypeHolder[uriArr.length];
        for (int i = 0; i < uriArr.length; i++) {
            multiTypeHolderArr[i] = new MultiTypeHolder(13, context, uriArr[i]);
        }
        return multiTypeHolderArr;
    }

    /**
     * Only the first "id" attribute counts, and the method returns after it. With no id attribute,
     * nothing is stored. For "@+id/name" the part after the slash is looked up as an id resource.
     * getIdentifier returns 0 for an unknown name, so that case is stored under 0. Only an id
     * without a slash reaches the numeric fallback, which parses everything after the first
     * character. A one-character id is logged and stored under -1.
     */
    public void loadConstraintSet(Context context, XmlResourceParser xmlResourceParser) {
        s_2 constraintSet = new s_2();
        int attributeCount = xmlResourceParser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if ("id".equals(xmlResourceParser.getAttributeName(i))) {
                String attributeValue = xmlResourceParser.getAttributeValue(i);
                int identifier;
                if (attributeValue.contains("/")) {
                    String substring = attributeValue.substring(attributeValue.indexOf(47) + 1);
                    identifier = context.getResources().getIdentifier(substring, "id", context.getPackageName());
                } else {
                    identifier = -1;
                }
                if (identifier == -1) {
                    if (attributeValue.length() > 1) {
                        identifier = Integer.parseInt(attributeValue.substring(1));
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id");
                    }
                }
                try {
                    int eventType = xmlResourceParser.getEventType();
                    n_2 constraint = null;
                    // The numbers are XmlPullParser event types: 0 is start document, 1 is end
                    // document, 2 is a start tag and 3 is an end tag. Parsing stops at the end of
                    // the document or at the closing ConstraintSet tag. A parse error is only
                    // printed, and the partly filled set is still stored.
                    while (true) {
                        if (eventType == 1) {
                            break;
                        } else if (eventType == 0) {
                            xmlResourceParser.getName();
                        } else if (eventType == 2) {
                            String name = xmlResourceParser.getName();
                            switch (name) {
                                case "Barrier":
                                    constraint = s_2.f(context, Xml.asAttributeSet(xmlResourceParser));
                                    constraint.d.c0 = 1;
                                    break;
                                case "Constraint":
                                    constraint = s_2.f(context, Xml.asAttributeSet(xmlResourceParser));
                                    break;
                                case "CustomAttribute":
                                    // Child tags are only legal while a Constraint, Barrier or
                                    // Guideline is open. A stray child throws with the parser line
                                    // number.
                                    if (constraint != null) {
                                        d_2.a(context, xmlResourceParser, constraint.f);
                                        break;
                                    } else {
                                        throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                    }
                                case "Guideline":
                                    constraint = s_2.f(context, Xml.asAttributeSet(xmlResourceParser));
                                    constraint.d.a = true;
                                    break;
                                case "PropertySet":
                                    if (constraint != null) {
                                        constraint.b.a(context, Xml.asAttributeSet(xmlResourceParser));
                                        break;
                                    } else {
                                        throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                    }
                                case "Layout":
                                    if (constraint != null) {
                                        constraint.d.a(context, Xml.asAttributeSet(xmlResourceParser));
                                        break;
                                    } else {
                                        throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                    }
                                case "Motion":
                                    if (constraint != null) {
                                        constraint.c.a(context, Xml.asAttributeSet(xmlResourceParser));
                                        break;
                                    } else {
                                        throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                    }
                                case "Transform":
                                    if (constraint != null) {
                                        constraint.e.a(context, Xml.asAttributeSet(xmlResourceParser));
                                        break;
                                    } else {
                                        throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                    }
                            }
                        } else if (eventType == 3) {
                            String endName = xmlResourceParser.getName();
                            if ("ConstraintSet".equals(endName)) {
                                break;
                            } else if (endName.equalsIgnoreCase("Constraint")) {
                                constraintSet.c.put(constraint.a, constraint);
                                constraint = null;
                            }
                        }
                        eventType = xmlResourceParser.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ((SparseArray) this.secondary).put(identifier, constraintSet);
                return;
            }
        }
    }

    /**
     * The callback is told first. Then the pending show runnable is removed, and any running
     * animation is cancelled before the fade-out to 0 starts, so the two animations never overlap.
     */
    public void onDestroyActionMode2(l.a_2 actionMode) {
        C.g_2 callbackWrapper = (C.g_2) this.primary;
        ((ActionMode.Callback) callbackWrapper.b).onDestroyActionMode(callbackWrapper.b(actionMode));
        B_2 delegate = (B_2) this.secondary;
        if (delegate.B != null) {
            delegate.q_2.getDecorView().removeCallbacks(delegate.C);
        }
        if (delegate.A != null) {
            V_2 runningAnimator = delegate.D;
            if (runningAnimator != null) {
                runningAnimator.b();
            }
            V_2 fadeOut = O_2.a(delegate.A);
            fadeOut.a(0.0f);
            delegate.D = fadeOut;
            fadeOut.d(new i.r_2(this, 2));
        }
        delegate.z = null;
        ViewGroup viewGroup = delegate.F;
        WeakHashMap weakHashMap = O_2.a;
        P.E_2.c(viewGroup);
        delegate.K();
    }

    /**
     * Each framework menu keeps one wrapper in the map, so repeated prepares reuse it.
     */
    public boolean onPrepareActionMode(l.a_2 actionMode, Menu menu) {
        ViewGroup viewGroup = ((B_2) this.secondary).F;
        WeakHashMap weakHashMap = O_2.a;
        P.E_2.c(viewGroup);
        C.g_2 callbackWrapper = (C.g_2) this.primary;
        ActionMode.Callback callback = (ActionMode.Callback) callbackWrapper.b;
        l.e_2 wrappedMode = callbackWrapper.b(actionMode);
        t.j menus = (t.j) callbackWrapper.e;
        Menu wrappedMenu = (Menu) menus.get(menu);
        if (wrappedMenu == null) {
            wrappedMenu = new m.A_2((Context) callbackWrapper.i, (m.m_2) menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onPrepareActionMode(wrappedMode, wrappedMenu);
    }

    /**
     * A result of 0 means success. Any other code is passed on. Both outcomes run on the executor.
     */
    public void onTypefaceResult(M.i_2 typefaceResult) {
        M.n_2 executor = (M.n_2) this.secondary;
        SonarMotionClassifierManager sonarMotionClassifierManager = (SonarMotionClassifierManager) this.primary;
        int result = typefaceResult.b;
        if (result == 0) {
            Typeface typeface = typefaceResult.a;
            executor.execute(new M.a_2(0, sonarMotionClassifierManager, typeface));
            return;
        }
        executor.execute(new M.b_2(result, 0, sonarMotionClassifierManager));
    }

    /**
     * The padding base comes from the initial padding captured in secondary, not the view's
     * current padding, so applying insets again does not stack them. For example, a start padding
     * of 16 with a left inset of 24 always gives 40. Start and end swap to left and right when the
     * view is right-to-left.
     */
    @Override
    public x0_2 e(View view, x0_2 insets) {
        N.f_2 insetsState = (N.f_2) this.primary;
        A1.s_2 initialPadding = (A1.s_2) this.secondary;
        int start = initialPadding.a;
        int end = initialPadding.b;
        int bottom = initialPadding.c;
        t0_2 insetsImpl = insets.a;
        H.b_2 systemInsets = insetsImpl.f(519);
        H.b_2 gestureInsets = insetsImpl.f(32);
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) insetsState.b;
        int insetTop = systemInsets.b;
        bottomSheetBehavior.w = insetTop;
        boolean isRtl = A1.o_2.f(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        boolean paddingBottomFromInsets = bottomSheetBehavior.o;
        if (paddingBottomFromInsets) {
            int insetBottom = insets.a();
            bottomSheetBehavior.v = insetBottom;
            paddingBottom = bottom + insetBottom;
        }
        if (bottomSheetBehavior.p) {
            paddingLeft = (isRtl ? end : start) + systemInsets.a;
        }
        if (bottomSheetBehavior.q) {
            paddingRight = (!isRtl ? end : start) + systemInsets.c;
        }
        // Margins are written only when they differ, and setLayoutParams runs only on a change.
        // This avoids an extra layout pass.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean changed = false;
        if (bottomSheetBehavior.s && marginLayoutParams.leftMargin != systemInsets.a) {
            marginLayoutParams.leftMargin = systemInsets.a;
            changed = true;
        }
        if (bottomSheetBehavior.t && marginLayoutParams.rightMargin != systemInsets.c) {
            marginLayoutParams.rightMargin = systemInsets.c;
            changed = true;
        }
        if (bottomSheetBehavior.u && marginLayoutParams.topMargin != systemInsets.b) {
            marginLayoutParams.topMargin = systemInsets.b;
            changed = true;
        }
        if (changed) {
            view.setLayoutParams(marginLayoutParams);
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        boolean gestureInsetBottomIgnored = insetsState.a;
        if (gestureInsetBottomIgnored) {
            bottomSheetBehavior.m = gestureInsets.d;
        }
        // I() runs only when bottom padding or the gesture inset was updated. The insets are
        // passed on without being consumed.
        if (!paddingBottomFromInsets && !gestureInsetBottomIgnored) {
            return insets;
        }
        bottomSheetBehavior.I();
        return insets;
    }

    /**
     * For INSTALL_DEPTH the stored option value is shown, not the slider value. It must parse as a
     * float. Other tags show the slider value rounded.
     */
    @Override
    public void onValue(float value) {
        switch (this.kind) {
            case 10:
                SeekBarViewHolder2 seekBarViewHolder2 = (SeekBarViewHolder2) this.secondary;
                OptionBean optionBean = (OptionBean) this.primary;
                if ("INSTALL_DEPTH".equals(optionBean.getTag())) {
                    seekBarViewHolder2.value.setText(OptionsAdapter.formatLength(Float.parseFloat(optionBean.getValue())) + OptionsAdapter.unitSuffix(optionBean.getTag()));
                    return;
                } else {
                    seekBarViewHolder2.value.setText(Math.round(value) + OptionsAdapter.unitSuffix(optionBean.getTag()));
                    return;
                }
            default:
                SeekBarViewHolder seekBarViewHolder = (SeekBarViewHolder) this.secondary;
                OptionBean optionBean2 = (OptionBean) this.primary;
                if ("INSTALL_DEPTH".equals(optionBean2.getTag())) {
                    seekBarViewHolder.subtitleText.setText(OptionsAdapter.formatLength(Float.parseFloat(optionBean2.getValue())) + OptionsAdapter.unitSuffix(optionBean2.getTag()));
                    return;
                } else {
                    seekBarViewHolder.subtitleText.setText(Math.round(value) + OptionsAdapter.unitSuffix(optionBean2.getTag()));
                    return;
                }
        }
    }

    /**
     * A new table gets max(position, 10) + 1 slots, so position 3 gives 11. An existing table
     * doubles until position fits: length 11 with position 30 grows to 22 and then 44. New slots
     * are filled with -1, meaning unset.
     */
    public void ensureCapacity(int position) {
        int[] lookup = (int[]) this.primary;
        if (lookup == null) {
            int[] created = new int[Math.max(position, 10) + 1];
            this.primary = created;
            Arrays.fill(created, -1);
            return;
        }
        if (position >= lookup.length) {
            int length = lookup.length;
            while (length <= position) {
                length *= 2;
            }
            this.primary = new int[length];
            System.arraycopy(lookup, 0, (int[]) this.primary, 0, lookup.length);
            int[] grown = (int[]) this.primary;
            Arrays.fill(grown, lookup.length, grown.length, -1);
        }
    }

    /**
     * The key is clientId_viewType, or modeKey_viewType in mode-key mode. The adapter refreshes
     * only when the key changes, but the selection is always forwarded.
     */
    @Override
    public void onTypeSelected(TypeBean typeBean) {
        ModelAdapter modelAdapter = (ModelAdapter) this.secondary;
        String viewType = typeBean.getSplitObj1().getViewType();
        String str = ((ModelBean) this.primary).getClientId() + "_" + viewType;
        if (EventPoster.isModeKeyEnabled()) {
            str = ModeConfigs.getModeKey(viewType) + "_" + viewType;
        }
        if (!str.equals(modelAdapter.selectedKey)) {
            modelAdapter.selectedKey = str;
            modelAdapter.d();
        }
        modelAdapter.itemListener.onTypeSelected(typeBean);
    }

    /**
     * Searches from the end and marks the slot with the shared deleted marker instead of
     * compacting. Setting b lets the container compact later. The record is cleared before it goes
     * back to the pool, so a reused record carries no stale references.
     */
    public void removeEntry(Z_2 viewHolder) {
        t.h_2 oldChangedHolders = (t.h_2) this.secondary;
        int found = -1;
        int index = oldChangedHolders.h() - 1;
        while (true) {
            if (index < 0) {
                break;
            } else if (viewHolder == oldChangedHolders.i(index)) {
                found = index;
                break;
            } else {
                index--;
            }
        }
        if (found >= 0) {
            Object[] values = oldChangedHolders.f;
            Object current = values[found];
            Object deleted = t.i_2.a;
            if (current != deleted) {
                values[found] = deleted;
                oldChangedHolders.b = true;
            }
        }
        k0_2 record = (k0_2) ((t.j) this.primary).remove(viewHolder);
        if (record != null) {
            record.a = 0;
            record.b = null;
            record.c = null;
            k0_2.d.c(record);
        }
    }

    @Override
    public void runAction() {
        switch (this.kind) {
            case 12:
                ViewBinder viewBinder = ViewBinder.getInstance();
                FileClickListener fileClickListener = (FileClickListener) this.secondary;
                viewBinder.putBean(fileClickListener.adapter.selectedKey, fileClickListener.fileBean);
                N2.d_2.b().f(new MessageEvent(3004, fileClickListener.viewType, fileClickListener.fileBean, fileClickListener.adapter.selectedKey));
                for (SonarFileBean sonarFileBean : (List<SonarFileBean>) this.primary) {
                    sonarFileBean.getDate();
                    // This key has no separator between mode key and view type.
                    String str = ModeConfigs.getModeKey(sonarFileBean.getViewType()) + sonarFileBean.getViewType();
                    ViewBinder.getInstance().putBean(str, sonarFileBean);
                    N2.d_2.b().f(new MessageEvent(3004, sonarFileBean.getViewType(), sonarFileBean, str));
                }
                return;
            // The item is taken out of the list before the removal is announced at the same
            // position.
            case 19:
                CustomNameLongClickListener customNameLongClickListener = (CustomNameLongClickListener) this.secondary;
                TypeAdapter typeAdapter = customNameLongClickListener.adapter;
                List items = typeAdapter.items;
                int position = customNameLongClickListener.position;
                items.remove(position);
                CombViewRepository combViewRepository = CombViewRepository.getInstance();
                CombViewBean combViewBean = (CombViewBean) this.primary;
                combViewRepository.dao.delete(combViewBean);
                combViewBean.getID();
                typeAdapter.a.d(position);
                EventPoster.post(1011, N2.d_2.b());
                return;
            default:
                ProgressDialogFragment.newInstance(R.string.snackbar_hint_downloading, 0).o(((DeviceListFragment) this.secondary).getActivity().t(), "dialog");
                OssUploader.getInstance().download("app/app_sim_data/xz/", SimulationFiles.getXzFileName((String) this.primary), SimulationFiles.getFileSize((String) this.primary));
                return;
        }
    }

    /**
     * Removes count slots at position and shifts later entries left. The last count slots become
     * -1. Span items inside [position, position + count) are dropped, and later ones move down.
     * With position 2 and count 3, items at 2 to 4 go and an item at 7 becomes 4.
     */
    public void removeSpace(int position, int count) {
        int[] lookup = (int[]) this.primary;
        if (lookup == null || position >= lookup.length) {
            return;
        }
        int end = position + count;
        ensureCapacity(end);
        int[] resized = (int[]) this.primary;
        System.arraycopy(resized, end, resized, position, (resized.length - position) - count);
        int[] shifted = (int[]) this.primary;
        Arrays.fill(shifted, shifted.length - count, shifted.length, -1);
        ArrayList arrayList = (ArrayList) this.secondary;
        if (arrayList == null) {
            return;
        }
        // Iterating from the end keeps remove(index) from skipping the next item.
        for (int index = arrayList.size() - 1; index >= 0; index--) {
            f0_2 spanItem = (f0_2) ((ArrayList) this.secondary).get(index);
            int itemPosition = spanItem.b;
            if (itemPosition >= position) {
                if (itemPosition < end) {
                    ((ArrayList) this.secondary).remove(index);
                } else {
                    spanItem.b = itemPosition - count;
                }
            }
        }
    }

    /**
     * Content padding is stored as given, and the applied padding adds the shadow insets on top.
     */
    public void setCardPadding(int left, int top, int right, int bottom) {
        CardView cardView = (CardView) this.secondary;
        cardView.i.set(left, top, right, bottom);
        Rect shadowPadding = cardView.f;
        CardView.a(cardView, left + shadowPadding.left, top + shadowPadding.top, right + shadowPadding.right, bottom + shadowPadding.bottom);
    }

    /**
     * Deleting all rows first keeps the table to one row, which getGlobalConfig relies on when it
     * reads row 0.
     */
    public void setGlobalConfig(GlobalConfigBean globalConfigBean) {
        GlobalConfigBeanDao globalConfigBeanDao = (GlobalConfigBeanDao) this.primary;
        globalConfigBeanDao.deleteAll();
        globalConfigBeanDao.insertOrReplace(globalConfigBean);
        this.secondary = globalConfigBean;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 8:
                return "Bounds{lower=" + ((H.b_2) this.primary) + " upper=" + ((H.b_2) this.secondary) + "}";
            default:
                return super.toString();
        }
    }

    /**
     * A singly linked queue with head in primary and tail in secondary. A tail is null only when
     * the queue is empty, so a head without a tail is treated as a broken state. notifyAll wakes
     * threads waiting on this holder's monitor.
     */
    public synchronized void addToQueue(N2.j pendingPost) {
        N2.j tail = (N2.j) this.secondary;
        if (tail != null) {
            tail.c = pendingPost;
            this.secondary = pendingPost;
        } else if (((N2.j) this.primary) == null) {
            this.secondary = pendingPost;
            this.primary = pendingPost;
        } else {
            throw new IllegalStateException("Head present, but no tail");
        }
        notifyAll();
    }

    /**
     * Returns null at once when the queue is empty; it never waits. Clearing the tail when the
     * last item leaves keeps the invariant that addToQueue checks.
     */
    public synchronized N2.j poll() {
        N2.j head = (N2.j) this.primary;
        if (head != null) {
            Object next = head.c;
            this.primary = next;
            if (next == null) {
                this.secondary = null;
            }
        }
        return head;
    }

    /**
     * Returns and clears the info stored under flag, which must be 4 or 8. The
     * IllegalArgumentException only fires if the record has some other flag bit set. When neither
     * 4 nor 8 is left (mask 12), the record is removed and recycled. Returns null if there is no
     * record or the bit is clear.
     */
    public P.o_2 popListener(Z_2 viewHolder, int flag) {
        t.j records = (t.j) this.primary;
        int index = records.d(viewHolder);
        if (index < 0) {
            return null;
        }
        k0_2 record = (k0_2) records.i(index);
        if (record != null) {
            int flags = record.a;
            if ((flags & flag) != 0) {
                int remaining = (~flag) & flags;
                record.a = remaining;
                P.o_2 info;
                if (flag == 4) {
                    info = record.b;
                } else {
                    if (flag != 8) {
                        throw new IllegalArgumentException("Must provide flag PRE or POST");
                    }
                    info = record.c;
                }
                if ((remaining & 12) == 0) {
                    records.g(index);
                    record.a = 0;
                    record.b = null;
                    record.c = null;
                    k0_2.d.c(record);
                }
                return info;
            }
        }
        return null;
    }
}
