/*
 * Fills grid cells for the TypeBean entries of one group. A plain type shows its name and image
 * from ViewTyepInfo. A custom combo shows its custom name and a 720x360 preview drawn from two or
 * three view-type images in the arrangement named by its layout key, and it gets long-press
 * handlers for delete and edit. The creator sets the public fields directly, so items and context
 * must be set before binding. A corner marker appears when data is missing. In selection mode, the
 * cell whose key matches selectedKey gets an outlined background.
 */
package app.sonar.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.model.SplitObj;
import com.caltelio.sonar.R;
import com.caltelio.sonar.model.TypeBean;
import com.caltelio.sonar.model.ViewTyepInfo;

import java.util.List;

import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.ModeConfigs;
import app.sonar.ui.UnitUtils;
import app.sonar2.SonarFiles;
import settings.OptionActionListener;

/**
 * Grid adapter for the TypeBean entries of one model group; custom combos get a composed preview image.
 */
public final class TypeAdapter extends RecyclerView.Adapter {

    /**
     * Index of the enclosing group. In selection mode it is combined with the view type to look up
     * the host for the cell's key.
     */
    public int groupIndex;
    public Context context;
    public List items;
    public MultiTypeHolder itemListener;
    public boolean selectionMode;
    /**
     * Compared with keys of the form "<host or mode key>_<viewType>" to decide which cell is
     * outlined.
     */
    public String selectedKey;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = EventPoster.inflate(parent, R.layout.item_type_layout, parent, false);
        IconViewHolder holder = new IconViewHolder(view);
        holder.leftIcon = view.findViewById(R.id.left_icon);
        holder.rightIcon = view.findViewById(R.id.right_icon);
        holder.divider = view.findViewById(R.id.right_divider);
        holder.labelText = view.findViewById(R.id.label_text);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        IconViewHolder h2 = (IconViewHolder) h;
        ImageView leftImage = h2.leftIcon;
        ImageView rightImage = h2.rightIcon;
        View divider = h2.divider;
        View itemView = h2.itemView;
        TextView labelText = h2.labelText;
        boolean selectionMode = this.selectionMode;
        Context context = this.context;
        TypeBean itemData = (TypeBean) items.get(position);
        SplitObj splitObj1 = itemData.getSplitObj1();
        ViewTyepInfo viewTypeInfoData = ViewTyepInfo.getViewTypeInfoData(splitObj1.getViewType());
        // The cached-data check starts with the first split. For a combo it is narrowed below.
        boolean hasData = SonarFiles.hasCachedData(splitObj1.getViewType());
        if (itemData.isCusteomCombo()) {
            SplitObj splitObj2 = itemData.getSplitObj2();
            SplitObj splitObj3 = itemData.getSplitObj3();
            int imgResId = ViewTyepInfo.getViewTypeInfoData(splitObj2.getViewType()).getImgResId();
            // A combo counts as having data only if every split has cached data. For example,
            // first split cached and second not gives false, so the marker is shown.
            boolean hasData2 = hasData && SonarFiles.hasCachedData(splitObj2.getViewType());

            // Zero means there is no third split. The decode below then yields null for it.
            int imgResId3 = 0;
            if (splitObj3 != null) {
                imgResId3 = ViewTyepInfo.getViewTypeInfoData(splitObj3.getViewType()).getImgResId();
                hasData2 = hasData2 && SonarFiles.hasCachedData(splitObj3.getViewType());
            }
            hasData = hasData2;
            labelText.setText(itemData.getCustomNameStr());

            // Get layout type
            final String layout = itemData.getLayoutType();

            // Any non-positive id yields a null bitmap. The composite then stays null, and the
            // image view is cleared.
            final Bitmap bitmapMain = viewTypeInfoData.getImgResId() > 0 ? BitmapFactory.decodeResource(context.getResources(), viewTypeInfoData.getImgResId()) : null;
            final Bitmap bitmap2 = imgResId > 0 ? BitmapFactory.decodeResource(context.getResources(), imgResId) : null;
            final Bitmap bitmap3 = imgResId3 > 0 ? BitmapFactory.decodeResource(context.getResources(), imgResId3) : null;
            Bitmap combinedBitmap = null;
            // Any layout key other than these four leaves the composite null, and the image view
            // is cleared below.
            if ("KEY_LAYOUT_LR".equals(layout) || "KEY_LAYOUT_TB".equals(layout) || "KEY_LAYOUT_LTB".equals(layout) || "KEY_LAYOUT_TBR".equals(layout)) {
                if ("KEY_LAYOUT_LR".equals(layout) || "KEY_LAYOUT_TB".equals(layout)) {
                    // Two images
                    if (bitmapMain != null && bitmap2 != null) {
                        // The black 720x360 canvas holds the parts side by side. LR draws two
                        // 360x360 squares at x=0 and x=360, and TB stacks two 720x180 strips at
                        // y=0 and y=180.
                        combinedBitmap = Bitmap.createBitmap(720, 360, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(combinedBitmap);
                        canvas.drawColor(Color.BLACK);
                        if ("KEY_LAYOUT_LR".equals(layout)) {
                            Bitmap scaled1 = Bitmap.createScaledBitmap(bitmapMain, 360, 360, true);
                            Bitmap scaled2 = Bitmap.createScaledBitmap(bitmap2, 360, 360, true);
                            canvas.drawBitmap(scaled1, 0, 0, null);
                            canvas.drawBitmap(scaled2, 360, 0, null);
                            // The scaled copies are recycled once drawn, because only the
                            // composite is kept.
                            scaled1.recycle();
                            scaled2.recycle();
                        } else {
                            Bitmap top1 = Bitmap.createScaledBitmap(bitmapMain, 720, 180, true);
                            Bitmap top2 = Bitmap.createScaledBitmap(bitmap2, 720, 180, true);
                            canvas.drawBitmap(top1, 0, 0, null);
                            canvas.drawBitmap(top2, 0, 180, null);
                            top1.recycle();
                            top2.recycle();
                        }
                        // The decoded sources are also released here, since nothing else holds
                        // them after drawing.
                        bitmapMain.recycle();
                        bitmap2.recycle();
                    }
                } else {
                    // Three-image layouts need all three decodes. If the third split is missing,
                    // bitmap3 is null and no composite is made.
                    if (bitmapMain != null && bitmap2 != null && bitmap3 != null) {
                        combinedBitmap = Bitmap.createBitmap(720, 360, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(combinedBitmap);
                        canvas.drawColor(Color.BLACK);
                        if ("KEY_LAYOUT_LTB".equals(layout)) {
                            // For LTB, the first image fills the left 360x360 half, and the second
                            // and third are stacked on the right at y=0 and y=180.
                            Bitmap left = Bitmap.createScaledBitmap(bitmapMain, 360, 360, true);
                            Bitmap top1 = Bitmap.createScaledBitmap(bitmap2, 360, 180, true);
                            Bitmap top2 = Bitmap.createScaledBitmap(bitmap3, 360, 180, true);
                            canvas.drawBitmap(left, 0, 0, null);
                            canvas.drawBitmap(top1, 360, 0, null);
                            canvas.drawBitmap(top2, 360, 180, null);
                            left.recycle();
                            top1.recycle();
                            top2.recycle();
                        } else {
                            // Layout: left half (2 pics stacked), right half (1 pic)
                            Bitmap top1 = Bitmap.createScaledBitmap(bitmapMain, 360, 180, true);
                            Bitmap top2 = Bitmap.createScaledBitmap(bitmap2, 360, 180, true);
                            // The third image is scaled to a full-height 360x360 square and drawn
                            // at x=360.
                            Bitmap bottom = Bitmap.createScaledBitmap(bitmap3, 360, 360, true);
                            canvas.drawBitmap(top1, 0, 0, null);
                            canvas.drawBitmap(top2, 0, 180, null);
                            canvas.drawBitmap(bottom, 360, 0, null);
                            top1.recycle();
                            top2.recycle();
                            bottom.recycle();
                        }
                        bitmapMain.recycle();
                        bitmap2.recycle();
                        bitmap3.recycle();
                    }
                }
            }

            // Set the composite image
            if (combinedBitmap != null) {
                leftImage.setImageBitmap(combinedBitmap);
            } else {
                leftImage.setImageDrawable(null);
            }
            // Long-press on the image asks to delete the combo. Long-press on the label opens the
            // combo edit dialog.
            leftImage.setOnLongClickListener(new CustomNameLongClickListener(this, itemData, position));
            labelText.setOnLongClickListener(new ComboDialogLongClickListener(this, itemData));
        } else {
            labelText.setText(viewTypeInfoData.getNameResId());
            // Plain types reuse their info image directly, with no composite.
            leftImage.setImageResource(viewTypeInfoData.getImgResId());
            // The listeners are cleared because a recycled holder may still carry a previous
            // combo's long-press handlers.
            leftImage.setOnLongClickListener(null);
            labelText.setOnLongClickListener(null);
        }
        // The marker and its divider are hidden when data is cached or in selection mode, and
        // shown otherwise.
        if (hasData || selectionMode) {
            divider.setVisibility(View.GONE);
            rightImage.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.VISIBLE);
        }
        if (selectionMode) {
            // If no host is found, string concatenation gives "null_<viewType>", which still
            // compares safely with selectedKey.
            String defaultKey = UnitUtils.findHostForMode(this.groupIndex, splitObj1.getViewType()) + "_" + splitObj1.getViewType();
            if (EventPoster.isModeKeyEnabled()) {
                // When mode keys are enabled, the mode key replaces the host as the key prefix.
                defaultKey = ModeConfigs.getModeKey(splitObj1.getViewType()) + "_" + splitObj1.getViewType();
            }
            if (defaultKey.equals(this.selectedKey)) {
                GradientDrawable bg = new GradientDrawable();
                // The selected cell gets a 5-pixel stroke in the theme color, with corners rounded
                // by the space_24 dimension.
                bg.setStroke(5, context.getColor(R.color.default_theme_color));
                bg.setCornerRadius(context.getResources().getDimension(R.dimen.space_24));
                itemView.setBackground(bg);
            } else {
                // The background is reset on every bind, so a recycled holder does not keep an
                // outline from another cell.
                itemView.setBackground(null);
            }
        } else {
            itemView.setBackground(null);
        }
        // A click handler is set on the image in every case, built from the constant 6, this
        // adapter and the bound entry.
        leftImage.setOnClickListener(new OptionActionListener(6, this, itemData));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
