/*
 * Holds the views of the AIO combo layout, handed in ready-made by the caller; nothing here looks
 * views up. Each popup field is a second name for one of the three panel bindings, and
 * traditionalView is the traditional frame typed as a plain View.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

/**
 * View binding of the AIO combo fragment (layout activity_aio_comb). The popup names follow the
 * panel clicks: the traditional panel is the primary popup, side the secondary, down the tertiary;
 * traditionalView is the traditional panel's frame.
 */
public final class CombViewBinding {
    public final ConstraintLayout root;
    public final Guideline horizontalGuide;
    public final ImageView firstIcon;
    public final Guideline verticalGuide;
    public final ImageView secondIcon;
    public final PanelBinding downPanel;
    public final FrameLayout downLayout;
    public final PanelBinding sidePanel;
    public final FrameLayout sideLayout;
    public final PanelBinding traditionalPanel;
    public final FrameLayout traditionalLayout;
    public final PanelBinding primaryPopup;
    public final PanelBinding secondaryPopup;
    public final PanelBinding tertiaryPopup;
    public final View traditionalView;

    /**
     * The caller must pass views already found in the same layout, since the constructor only
     * stores them.
     */
    public CombViewBinding(ConstraintLayout root, Guideline horizontalGuide, ImageView firstIcon,
                           Guideline verticalGuide, ImageView secondIcon, PanelBinding downPanel,
                           FrameLayout downLayout, PanelBinding sidePanel, FrameLayout sideLayout,
                           PanelBinding traditionalPanel, FrameLayout traditionalLayout) {
        this.root = root;
        this.horizontalGuide = horizontalGuide;
        this.firstIcon = firstIcon;
        this.verticalGuide = verticalGuide;
        this.secondIcon = secondIcon;
        // The chained assignment gives downPanel and tertiaryPopup one shared PanelBinding. The
        // same holds for the side and traditional pairs below.
        this.downPanel = tertiaryPopup = downPanel;
        this.downLayout = downLayout;
        this.sidePanel = secondaryPopup = sidePanel;
        this.sideLayout = sideLayout;
        this.traditionalPanel = primaryPopup = traditionalPanel;
        this.traditionalLayout = traditionalLayout;
        // This is the same object as traditionalLayout, exposed through the wider View type.
        this.traditionalView = traditionalLayout;
    }
}
