/*
 * Gives one class several unrelated roles by storing two untyped object slots whose meaning
 * depends on the kind fixed at construction. The roles are a lazily loaded global configuration
 * store backed by a DAO, a document reference queried through a ContentResolver, gradient color
 * and stop arrays, a Handler for a Looper, a growable int lookup table, an inflated layout
 * binding, and callbacks for seek bars, type selection and actions. Each method casts the slots to
 * the types its own role expects, so it must only be called on an instance built for that role, or
 * a cast can fail.
 */
package app.sonar.binding;

import settings.FileClickListener;
import settings.OptionsAdapter;
import settings.SeekBarViewHolder;
import settings.SeekBarViewHolder2;

import app.map.view.ActionCallbackSource;
import app.map.view.ProgressDialogFragment;

import listeners.FloatCallback;

import app.combo.DeviceListFragment;
import app.combo.TypeSelectionListener;

import app.repository.CombViewRepository;

import app.sonar.ui.ModeConfigs;
import app.sonar.ui.SimulationFiles;
import app.sonar.ui.ViewBinder;

import app.sonar.ui2.CustomNameLongClickListener;
import app.sonar.ui2.ModelAdapter;
import app.sonar.ui2.TypeAdapter;

import app.startup.OssUploader;
import app.sonar3.FrameTiming;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.core.graphics.Insets;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public final class MultiTypeHolder implements FloatCallback, ActionCallbackSource, TypeSelectionListener {
    /**
     * Shared configuration holder, created on the first getInstance call with kind 4, so the
     * constructor fills primary with the config DAO.
     */
    public static MultiTypeHolder instance;
    // Selects which role the two object slots play for this instance.
    public final int kind;
    /**
     * Meaning depends on kind, for example config DAO and cached config, Context and document Uri,
     * colors and stop positions, or option and seek bar holder.
     */
    public Object primary;
    public Object secondary;
    /** Looper role (kind 6): the Handler, and the debounced task posted on it. */
    public Object handler;
    public Object pendingTask;

    /**
     * Kind 14 gets a list and fresh timing. Any other kind gets the config DAO, and its config is
     * loaded lazily.
     */
    public MultiTypeHolder(int kind) {
        this.kind = kind;
        // Every kind except 14, including the 4 used by getInstance, reads the DAO session here,
        // so the database session must be ready before construction.
        if (kind != 14) {
            this.primary = DbCore.getDaoSession().getGlobalConfigBeanDao();
            return;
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
     * Takes secondary before primary; otherwise it fills the same fields as the (kind, primary,
     * secondary) constructor.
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
     * Leaves both slots null, which ensureCapacity treats as a table not yet allocated.
     */
    public MultiTypeHolder(int kind, boolean flag) {
        this.kind = kind;
    }

    public MultiTypeHolder(Looper looper) {
        this.kind = 6;
        // A null looper throws here, before any Handler is created.
        Intrinsics.checkNotNullParameter(looper, "looper");
        this.primary = new Handler(looper);
        // Both fields refer to the same Handler instance.
        this.handler = this.primary;
    }

    /**
     * Copies the lists into parallel primitive arrays sized by colors; positions needs at least as
     * many entries as colors, or get throws IndexOutOfBoundsException, and any extra positions are
     * dropped.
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

    /**
     * Two stops spread over the full range: start at 0 and end at 1.
     */
    public MultiTypeHolder(int startColor, int endColor) {
        this.kind = 3;
        this.primary = new int[]{startColor, endColor};
        this.secondary = new float[]{0.0f, 1.0f};
    }

    /**
     * The center color sits exactly halfway, at stop 0.5.
     */
    public MultiTypeHolder(int startColor, int centerColor, int endColor) {
        this.kind = 3;
        this.primary = new int[]{startColor, centerColor, endColor};
        this.secondary = new float[]{0.0f, 0.5f, 1.0f};
    }

    public static MultiTypeHolder getInstance() {
        if (instance == null) {
            instance = new MultiTypeHolder(4);
        }
        return instance;
    }

    /**
     * Inflates without attaching to the parent, then stores the root cast to FrameLayout as
     * primary and the GL view as secondary under kind 27. If the gl_audio view is absent, it
     * throws with that id's resource name instead of returning a partial binding.
     */
    public static MultiTypeHolder inflateBinding(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.activity_mock_nrt, viewGroup, false);
        int id = R.id.gl_audio;
        MockNrtGLView mockNrtGLView = (MockNrtGLView) inflate.findViewById(R.id.gl_audio);
        if (mockNrtGLView != null) {
            return new MultiTypeHolder(27, (FrameLayout) inflate, mockNrtGLView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    /**
     * Resets every lookup entry to -1, the value ensureCapacity uses for empty slots, while
     * keeping the array length; the secondary slot is cleared as well.
     */
    public void clearCache() {
        int[] lookup = (int[]) this.primary;
        if (lookup != null) {
            Arrays.fill(lookup, -1);
        }
        this.secondary = null;
    }

    /**
     * Returns true when a query on the Uri for its document_id column yields at least one row. Any
     * exception, including a null cursor failing on getCount, is logged and gives false, and the
     * cursor is passed to closeQuietly in the finally block on every path.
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
            EventPoster.closeQuietly(cursor);
        }
        return false;
    }

    /**
     * Returns the cached config. On first use it loads all rows and takes the first; if the table
     * is empty it builds defaults, writes them and caches them, so later calls skip the database.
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
                // Both the display and sonar resolutions default to 1080.
                globalConfigBean.setResolution(1080);
                globalConfigBean.setSonarResolution(1080);
                ((GlobalConfigBeanDao) this.primary).insertOrReplace(globalConfigBean);
                this.secondary = globalConfigBean;
            }
        }
        return (GlobalConfigBean) this.secondary;
    }

    /**
     * Builds the children Uri from the tree Uri and its document id, turns each row's id into a
     * document Uri under the same tree, and wraps each one in a kind-13 holder sharing this
     * Context. A failed query is logged and yields only the rows read before the failure, possibly
     * none.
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
        // On the normal path the cursor is closed here, after the whole query block finishes.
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
     * Kind 10 writes to a SeekBarViewHolder2 value label, and any other kind writes to a
     * SeekBarViewHolder subtitle. For INSTALL_DEPTH the text comes from the option's stored value,
     * parsed and formatted as a length, and the passed value is ignored. Otherwise the value is
     * rounded, so 12.5f shows as 13, and the unit suffix for the tag is appended.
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
     * Ensures index position fits in the table. A null table is created with max(position, 10) + 1
     * entries, all -1, so position 3 gives 11 entries.
     */
    public void ensureCapacity(int position) {
        int[] lookup = (int[]) this.primary;
        if (lookup == null) {
            int[] created = new int[Math.max(position, 10) + 1];
            this.primary = created;
            Arrays.fill(created, -1);
            return;
        }
        // A table that is too short doubles in length until it exceeds position, for example 11
        // with position 30 grows to 22 and then 44. Old entries are copied, and only the new tail
        // is set to -1.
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
            modelAdapter.notifyDataSetChanged();
        }
        modelAdapter.itemListener.onTypeSelected(typeBean);
    }

    @Override
    public void onAction() {
        switch (this.kind) {
            // Stores the clicked file under the adapter's selected key and posts event 3004 for
            // it. It then does the same for each file in primary, keyed by mode key plus view type
            // with no separator.
            case 12:
                ViewBinder viewBinder = ViewBinder.getInstance();
                FileClickListener fileClickListener = (FileClickListener) this.secondary;
                viewBinder.putBean(fileClickListener.adapter.selectedKey, fileClickListener.fileBean);
                EventBus.getDefault().post(new MessageEvent(3004, fileClickListener.viewType, fileClickListener.fileBean, fileClickListener.adapter.selectedKey));
                for (SonarFileBean sonarFileBean : (List<SonarFileBean>) this.primary) {
                    sonarFileBean.getDate();
                    String str = ModeConfigs.getModeKey(sonarFileBean.getViewType()) + sonarFileBean.getViewType();
                    ViewBinder.getInstance().putBean(str, sonarFileBean);
                    EventBus.getDefault().post(new MessageEvent(3004, sonarFileBean.getViewType(), sonarFileBean, str));
                }
                return;
            case 19:
                CustomNameLongClickListener customNameLongClickListener = (CustomNameLongClickListener) this.secondary;
                TypeAdapter typeAdapter = customNameLongClickListener.adapter;
                List items = typeAdapter.items;
                int position = customNameLongClickListener.position;
                // The item is removed from the list before notifyItemRemoved at the same position,
                // so the adapter's count matches what it is told. The bean is then deleted through
                // the repository and event 1011 is posted.
                items.remove(position);
                CombViewRepository combViewRepository = CombViewRepository.getInstance();
                CombViewBean combViewBean = (CombViewBean) this.primary;
                combViewRepository.dao.delete(combViewBean);
                combViewBean.getID();
                typeAdapter.notifyItemRemoved(position);
                EventPoster.post(1011, EventBus.getDefault());
                return;
            default:
                // Shows a downloading dialog on the fragment's activity, then requests the
                // simulation archive whose file name and size are derived from the name held in
                // primary.
                ProgressDialogFragment.newInstance(R.string.snackbar_hint_downloading, 0).show(((DeviceListFragment) this.secondary).getActivity().getSupportFragmentManager(), "dialog");
                OssUploader.getInstance().download("app/app_sim_data/xz/", SimulationFiles.getXzFileName((String) this.primary), SimulationFiles.getFileSize((String) this.primary));
                return;
        }
    }

    /**
     * Replaces the whole table with this single row, so the first-row load in getGlobalConfig
     * finds it, and updates the cache to match.
     */
    public void setGlobalConfig(GlobalConfigBean globalConfigBean) {
        GlobalConfigBeanDao globalConfigBeanDao = (GlobalConfigBeanDao) this.primary;
        globalConfigBeanDao.deleteAll();
        globalConfigBeanDao.insertOrReplace(globalConfigBean);
        this.secondary = globalConfigBean;
    }

    @Override
    public String toString() {
        // Kind 8 prints its two Insets as lower and upper bounds; other kinds fall back to the
        // default Object text.
        switch (this.kind) {
            case 8:
                return "Bounds{lower=" + ((Insets) this.primary) + " upper=" + ((Insets) this.secondary) + "}";
            default:
                return super.toString();
        }
    }
}
