/*
 * Lists sonar recording files in a RecyclerView with one layout. Row 0 is a header for the view
 * type, and every later row shows a file's name, date and size, with a swipe that reveals share
 * and delete. The selected file is not held here. It lives in ViewBinder under selectedKey, and
 * binding paints as selected the row whose file URI matches that bean. FileClickListener writes
 * the selection and posts event 3004. This adapter subscribes to EventBus and rebinds on that
 * event. It registers in the constructor and when attached, and unregisters when its RecyclerView
 * is detached from the adapter or from the window.
 */
package settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.SonarFileBean;
import com.caltelio.common.widget.SwipeRevealLayout;

import java.util.ArrayList;
import java.util.List;

import base.HostActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.connection.AdapterHandler;
import app.sonar.binding.EventPoster;
import app.sonar.ui.ViewBinder;
import app.sonar2.SonarFiles;

import G2.DateFormatter;

/**
 * Adapter for displaying sonar file list
 */
public final class SonarFileAdapter extends RecyclerView.Adapter {
    public static final int TYPE_HEADER = 0;
    /**
     * Key of the selection in ViewBinder. Only 3004 events whose client id equals it trigger a
     * rebind.
     */
    public final String selectedKey;
    public final Context context;
    /**
     * The caller's list is held, not copied, so deleting a file also removes it from that list.
     */
    public final List<SonarFileBean> files;
    /**
     * Set during binding when a row matches the stored selection. A later bind with no match does
     * not clear it.
     */
    public SonarFileBean selectedFile;
    public SwipeRevealLayout openedItem;
    /**
     * Follows the RecyclerView's window attachment, so a view that leaves and returns to the
     * window stops and resumes receiving events.
     */
    private final View.OnAttachStateChangeListener windowListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Each registration is guarded with isRegistered, because EventBus rejects registering
            // the same subscriber twice.
            if (!EventBus.getDefault().isRegistered(SonarFileAdapter.this)) {
                EventBus.getDefault().register(SonarFileAdapter.this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (EventBus.getDefault().isRegistered(SonarFileAdapter.this)) {
                EventBus.getDefault().unregister(SonarFileAdapter.this);
            }
        }
    };

    public SonarFileAdapter(String str, ArrayList arrayList, HostActivity activityReference) {
        this.selectedKey = str;
        this.files = arrayList;
        this.context = activityReference;
        // Registering here means events are received even before the adapter is attached to a
        // RecyclerView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final int getItemCount() {
        return this.files.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnAttachStateChangeListener(this.windowListener);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnAttachStateChangeListener(this.windowListener);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // All rows use the same layout. The header and detail parts are both present and switched
        // by visibility in onBindViewHolder.
        View view = EventPoster.inflate(viewGroup, 2131492956, viewGroup, false);
        SwipeFileViewHolder swipeFileViewHolder = new SwipeFileViewHolder(view);
        swipeFileViewHolder.headerText = (TextView) view.findViewById(2131296908);
        swipeFileViewHolder.nameText = (TextView) view.findViewById(2131296909);
        swipeFileViewHolder.dateText = (TextView) view.findViewById(2131296937);
        swipeFileViewHolder.sizeText = (TextView) view.findViewById(2131296902);
        swipeFileViewHolder.detailLayout = (LinearLayout) view.findViewById(2131296575);
        swipeFileViewHolder.foregroundLayout = (LinearLayout) view.findViewById(2131296473);
        swipeFileViewHolder.backgroundLayout = (LinearLayout) view.findViewById(2131296825);
        swipeFileViewHolder.shareButton = (ImageButton) view.findViewById(2131296362);
        swipeFileViewHolder.deleteButton = (ImageButton) view.findViewById(2131296361);
        swipeFileViewHolder.swipeLayout = (SwipeRevealLayout) view.findViewById(2131296824);
        swipeFileViewHolder.headerLayout = (FrameLayout) view.findViewById(2131296466);
        swipeFileViewHolder.fileIcon = (ImageView) view.findViewById(2131296537);
        return swipeFileViewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int i) {
        SwipeFileViewHolder swipeFileViewHolder = (SwipeFileViewHolder) baseViewHolder;
        SonarFileBean sonarFileBean = this.files.get(i);
        View view = swipeFileViewHolder.foregroundLayout;
        ImageView imageView = swipeFileViewHolder.fileIcon;
        View view2 = swipeFileViewHolder.detailLayout;
        View view3 = swipeFileViewHolder.headerLayout;
        // Holders are recycled, so a slid foreground and a revealed background from an earlier row
        // are reset first.
        view.setTranslationX(0.0f);
        swipeFileViewHolder.backgroundLayout.setAlpha(0.0f);
        SwipeRevealLayout swipeRevealLayout = swipeFileViewHolder.swipeLayout;
        boolean z = true;
        if (i == 0) {
            z = false;
        }
        // Swiping is turned off for the header row only.
        swipeRevealLayout.setSwipeEnabled(z);
        String viewType = sonarFileBean.getViewType();
        Context context2 = this.context;
        if (i == 0) {
            view3.setVisibility(0);
            view2.setVisibility(8);
            swipeFileViewHolder.headerText.setText(2131820929);
            // The header icon shows only when no local file exists for the view type. That is the
            // case in which a header tap opens the size dialog.
            if (SonarFiles.hasLocalFile(viewType)) {
                imageView.setVisibility(8);
            } else {
                imageView.setVisibility(0);
            }
        } else {
            view3.setVisibility(8);
            view2.setVisibility(0);
            String extractSuffix = SonarFiles.extractSuffix(sonarFileBean.getDisplayName());
            // When the display name yields no suffix, the name falls back to the formatted date.
            if (TextUtils.isEmpty(extractSuffix)) {
                extractSuffix = DateFormatter.formatName(sonarFileBean.getDate());
            }
            swipeFileViewHolder.nameText.setText(extractSuffix);
            swipeFileViewHolder.dateText.setText(context2.getResources().getString(2131820601) + DateFormatter.formatTime(sonarFileBean.getDate()));
            TextView textView = swipeFileViewHolder.sizeText;
            // Bytes are shown in megabytes with one decimal, e.g. 5,242,880 / 1024 / 1024 = 5.0,
            // shown as "5.0MB". The format uses the default locale, so the decimal mark can vary.
            textView.setText(context2.getResources().getString(2131820927) + String.format("%.1fMB", Float.valueOf(sonarFileBean.getFileSize() / 1024.0f / 1024.0f)));
        }
        SonarFileBean sonarFileBean2 = ViewBinder.getInstance().getBean(this.selectedKey);
        // Rows are matched by file URI, not object identity, so a bean stored from an earlier list
        // still marks the same file.
        if (sonarFileBean2 == null || !sonarFileBean2.getFileUri().equals(sonarFileBean.getFileUri())) {
            view.setBackground(context2.getResources().getDrawable(2131034881, null));
        } else {
            this.selectedFile = sonarFileBean;
            view.setBackground(context2.getResources().getDrawable(2131034148, null));
        }
        // Listeners are rebuilt on each bind so they capture the current position and bean.
        view.setOnClickListener(new FileClickListener(this, i, viewType, sonarFileBean));
        swipeFileViewHolder.shareButton.setOnClickListener(new OptionActionListener(4, this, sonarFileBean));
        swipeFileViewHolder.deleteButton.setOnClickListener(new ReflectiveClickListener(this, sonarFileBean, swipeFileViewHolder, viewType));
        swipeRevealLayout.setOnSwipeListener(new AdapterHandler(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectRecord(MessageEvent messageEvent) {
        // Delivered on the main thread. Any other code, or another client id, is ignored.
        if (messageEvent.getCode() == 3004) {
            if (this.selectedKey.equals(messageEvent.getClientId())) {
                notifyDataSetChanged();
            }
        }
    }
}
