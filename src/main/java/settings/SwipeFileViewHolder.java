/*
 * Holds the views of one SonarFileAdapter row, which onCreateViewHolder assigns right after
 * construction. Both the header views (headerLayout, headerText, fileIcon) and the detail views
 * exist in every row; binding shows one set and hides the other.
 */
package settings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.widget.SwipeRevealLayout;

/**
 * ViewHolder for swipe file items
 */
public final class SwipeFileViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout detailLayout;
    public ImageButton shareButton;
    public ImageButton deleteButton;
    public SwipeRevealLayout swipeLayout;
    public FrameLayout headerLayout;
    public ImageView fileIcon;
    /**
     * Slides over backgroundLayout, which holds the share and delete buttons; binding resets its
     * translation and the background's alpha.
     */
    public LinearLayout foregroundLayout;
    public LinearLayout backgroundLayout;
    public TextView headerText;
    public TextView nameText;
    public TextView dateText;
    public TextView sizeText;

    public SwipeFileViewHolder(View itemView) {
        super(itemView);
    }
}
