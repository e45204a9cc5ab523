// Stand-in for the vendor UI kit's two-pane fragment container: a RelativeLayout with a left pane, a split line and a right pane.
package huawei.com.android.internal.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Builds a two-pane RelativeLayout. On each measure, the left pane's width becomes displayRate
 * times the offered width, and a one-pixel grey line and the right pane follow it, so
 * setDisplayRate takes effect on the next layout. The fragment methods commit a replace into one
 * pane, and openLeftClearStack first pops the whole back stack.
 */
public class HwFragmentContainer {
    private final FragmentManager fragmentManager;
    private final RelativeLayout root;
    private final FrameLayout leftLayout;
    private final FrameLayout rightLayout;
    private final View splitLine;
    private float displayRate;

    /** displayRate is the left pane's share of the width (0 gives the right pane all of it). */
    public HwFragmentContainer(Context context, float displayRate, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.displayRate = displayRate;
        root = new RelativeLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                leftLayout.getLayoutParams().width =
                        (int) (View.MeasureSpec.getSize(widthMeasureSpec) * HwFragmentContainer.this.displayRate);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        leftLayout = new FrameLayout(context);
        leftLayout.setId(View.generateViewId());
        root.addView(leftLayout, new RelativeLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));

        splitLine = new View(context);
        splitLine.setBackgroundColor(Color.LTGRAY);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        lineParams.addRule(RelativeLayout.END_OF, leftLayout.getId());
        root.addView(splitLine, lineParams);

        rightLayout = new FrameLayout(context);
        rightLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.END_OF, leftLayout.getId());
        rightParams.setMarginStart(1);
        root.addView(rightLayout, rightParams);
    }

    public void setDisplayRate(float displayRate) {
        this.displayRate = displayRate;
        root.requestLayout();
    }

    /** The view to set as the activity's content. */
    public View getFragmentLayout() {
        return root;
    }

    public View getSplitLine() {
        return splitLine;
    }

    public View getRightLayout() {
        return rightLayout;
    }

    /** Empties the back stack and shows the fragment in the left pane. */
    public void openLeftClearStack(Fragment fragment) {
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(leftLayout.getId(), fragment).commit();
    }

    public void initRightContainer(Fragment fragment) {
        fragmentManager.beginTransaction().replace(rightLayout.getId(), fragment).commit();
    }
}
