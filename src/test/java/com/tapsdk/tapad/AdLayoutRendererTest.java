/*
 * Checks the view tree that AdLayoutRenderer(1).buildLayout puts into a RelativeLayout on a
 * 360dp-wide xxhdpi screen, and which views it records in the RenderContext. Each test builds a
 * fresh container and RenderContext through build, then walks the children by index, so the
 * assertions fix both the child order and which RenderContext fields point at which views. An
 * AdInfo with an AppInfo and Lottie JSON gives four top-level children; a bare AdInfo gives three
 * and leaves overlayLayout and playerView null.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AdLayoutRendererTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the value of one rule verb from the view's RelativeLayout params; RelativeLayout.TRUE
     * means the rule is set, and the cast throws if the view carries other params.
     */
    private static int rule(View view, int verb) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[verb];
    }

    /**
     * Renders into a new container and returns it; the renderer fills rc as a side effect, and the
     * tests read rc afterwards.
     */
    private RelativeLayout build(AdInfo ad, RenderContext rc) {
        RelativeLayout container = new RelativeLayout(context);
        new AdLayoutRenderer(1).buildLayout(context, container, rc, ad);
        return container;
    }

    @Test
    public void buildsVideoFrameContentPanelOverlayAndPlayer() {
        AdInfo ad = new AdInfo();
        ad.appInfo = new AppInfo();
        ad.lottieOverlayJson = "{}";
        RenderContext rc = new RenderContext();
        RelativeLayout container = build(ad, rc);

        // Top-level order is video frame, bottom content panel, Lottie overlay, then a
        // LinearLayout holding the left icon frame.
        assertEquals(4, container.getChildCount());
        assertSame(rc.frame, container.getChildAt(0));
        // 1080 px wide (360dp at xxhdpi): 1080 * 16 / 9 = 1920 px high, at the top.
        assertEquals(1920, rc.frame.getLayoutParams().height);
        assertEquals(RelativeLayout.TRUE, rule(rc.frame, RelativeLayout.ALIGN_PARENT_TOP));

        ViewGroup panel = (ViewGroup) container.getChildAt(1);
        assertEquals(RelativeLayout.TRUE, rule(panel, RelativeLayout.ALIGN_PARENT_BOTTOM));
        // The panel's first child wraps contentLayout and its second child is the player view, so
        // the player sits inside the bottom panel, not in the frame.
        assertSame(rc.contentLayout, ((ViewGroup) panel.getChildAt(0)).getChildAt(0));
        assertSame(rc.playerView.view, panel.getChildAt(1));
        ViewGroup infoRow = (ViewGroup) rc.contentContainer.getChildAt(0);
        ViewGroup topRow = (ViewGroup) infoRow.getChildAt(0);
        assertSame(rc.iconView, topRow.getChildAt(0));
        // 216 px is 72dp at the xxhdpi density of 3.
        assertEquals(216, rc.iconView.getLayoutParams().width);
        ViewGroup details = (ViewGroup) topRow.getChildAt(1);
        assertSame(rc.titleView, details.getChildAt(0));
        assertSame(rc.subtitleView, details.getChildAt(1));
        assertSame(rc.tagsRow, details.getChildAt(2));
        View button = infoRow.getChildAt(1);
        // The action button is found by position in the info row, and its tag and default text are
        // both checked.
        assertEquals("actionButtonContainer", button.getTag());
        assertEquals("Download", ((TextView) button).getText().toString());

        assertSame(rc.overlayLayout, container.getChildAt(2));
        assertSame(rc.leftIconFrame, ((LinearLayout) container.getChildAt(3)).getChildAt(0));
    }

    @Test
    public void noOverlayLayerWithoutLottieAndNoPlayerForAnIneligibleAd() {
        RenderContext rc = new RenderContext();
        RelativeLayout container = build(new AdInfo(), rc);
        // Without lottieOverlayJson there is no overlay child, so three remain; the panel holds
        // only its content wrapper because no player view is built.
        assertEquals(3, container.getChildCount());
        assertEquals(1, ((ViewGroup) container.getChildAt(1)).getChildCount());
        assertNull(rc.overlayLayout);
        assertNull(rc.playerView);
    }
}
