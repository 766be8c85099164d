package app.map.view;

import android.animation.ValueAnimator;

import com.caltelio.common.widget.SwipeRevealLayout;

/**
 * Moves a SwipeRevealLayout row to the animated offset and fades its action panel with it.
 * Kind 0 animates opening, kind 1 closing; both follow the animated value.
 */
public final class AnimatorUpdateAdapter implements ValueAnimator.AnimatorUpdateListener {
    public final SwipeRevealLayout layout;

    public final int kind;

    public AnimatorUpdateAdapter(SwipeRevealLayout layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float x = (Float) animation.getAnimatedValue();
        layout.contentView.setTranslationX(x);
        int width = layout.revealView.getWidth();
        layout.revealView.setAlpha(width > 0 ? Math.min(1f, Math.abs(x) / width) : (this.kind == 0 ? 1f : 0f));
    }
}
