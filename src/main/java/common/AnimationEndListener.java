package common;

import android.view.animation.Animation;

import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Ends the map switch of the split map pane: when the 1.5 s mask animation is over, the chosen map
 * is shown.
 */
public class AnimationEndListener implements Animation.AnimationListener {
    private final SplitMapFrament frament;

    public AnimationEndListener(SplitMapFrament frament) {
        this.frament = frament;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        SplitMapFrament.endMapSwitch(frament);
    }
}
