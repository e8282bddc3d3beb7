/*
 * Builds the vertical ad screen inside a RelativeLayout: a black video frame pinned to the top at
 * a 9:16 height, a rounded gradient panel pinned to the bottom, an optional full-size animation
 * layer, and a top-right bar of two icon frames. The bottom panel holds the icon, title, subtitle,
 * tag row and action button, plus an optional overlay and an optional player view. Views that
 * later code needs are stored on the shared RenderContext, so buildLayout must run before anything
 * reads those fields. Children are added to the container in that order, so later ones draw on top
 * of earlier ones.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Vertical layout renderer
 * <p>
 * Layout: top video area + bottom full-width content area
 * Content: icon + title + subtitle + tags + action button
 */
public final class AdLayoutRenderer implements LayoutRenderer {

    /**
     * Layout variant this renderer was created for; fixed at construction and returned unchanged
     * by getViewType.
     */
    public final int viewType;

    public AdLayoutRenderer(int viewType) {
        this.viewType = viewType;
        // Runs once per renderer instance, before buildLayout can be called, with the same view
        // type that getViewType reports.
        ResourceInit.init(viewType);
    }

    @Override
    public final int getViewType() {
        return viewType;
    }

    @Override
    public final void buildLayout(Context context, RelativeLayout container, RenderContext renderContext, AdInfo adInfo) {
        // The black background shows wherever neither the video frame nor the bottom panel covers
        // the container.
        container.setBackgroundColor(Color.BLACK);

        // Video area - 9:16 aspect ratio at top
        renderContext.frame = new FrameLayout(context);
        renderContext.frame.setBackgroundColor(Color.BLACK);
        // Called after the frame is stored on renderContext and before the frame is added to the
        // container.
        ViewFactory.attachBackground(context, renderContext.frame, renderContext);

        // Height comes from width alone: a width of 1080 gives round(1080 × 16 / 9) = 1920. The
        // frame is not limited to the screen height, and the bottom panel has no rule placing it
        // below the frame, so on shorter screens the panel covers the lower part of the video.
        float screenWidth = DisplayUtils.screenWidth;
        // 9:16 vertical video aspect ratio: height = width * 16 / 9
        int videoHeight = Math.round(screenWidth * 16.0f / 9.0f);
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                videoHeight);
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(renderContext.frame, frameParams);

        // Bottom content area
        LinearLayout contentArea = new LinearLayout(context);
        contentArea.setOrientation(LinearLayout.VERTICAL);

        // Background with rounded top corners only
        GradientDrawable contPanelDrawable = new GradientDrawable();
        contPanelDrawable.setShape(GradientDrawable.RECTANGLE);
        contPanelDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        // Goes from the translucent shade at the top to the opaque one at the bottom, so video
        // under the panel's upper edge shows through slightly while the bottom is solid.
        contPanelDrawable.setColors(new int[]{
                0xE61D1D1D,  // Semi-transparent dark gray at top (90%)
                0xFF18191B   // Solid near-black at bottom
        });
        // Top corners rounded, bottom corners square to fill bottom
        float contRadius = DisplayUtils.dp(12);
        // GradientDrawable takes eight values, an x and y radius per corner, in the order
        // top-left, top-right, bottom-right, bottom-left.
        contPanelDrawable.setCornerRadii(new float[]{
                contRadius, contRadius, contRadius, contRadius,  // top-left, top-right
                0, 0, 0, 0  // bottom-right, bottom-left (square)
        });
        contentArea.setBackground(contPanelDrawable);

        // Content frame hosting the content column and the overlay
        FrameLayout contentFrame = new FrameLayout(context);

        // Content column: title + tags + button
        LinearLayout contentColumn = new LinearLayout(context);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtils.dp(16);
        // Bottom padding is 24 dp against 16 dp on the other sides, leaving extra room under the
        // action button.
        contentColumn.setPadding(padding, padding, padding, DisplayUtils.dp(24));

        // Info + Action row
        LinearLayout infoRow = new LinearLayout(context);
        infoRow.setOrientation(LinearLayout.VERTICAL);
        infoRow.setGravity(Gravity.START);

        // Top row: Icon + Detail (stacked)
        LinearLayout topRow = new LinearLayout(context);
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setGravity(Gravity.CENTER_VERTICAL);

        // Icon (72dp)
        int iconSize = 72;
        renderContext.iconView = ViewFactory.createIcon(context, iconSize);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                DisplayUtils.dp(iconSize), DisplayUtils.dp(iconSize));
        iconParams.rightMargin = DisplayUtils.dp(12);
        // First child of the horizontal row, so the icon sits at the start edge with a 12 dp gap
        // before the text column.
        topRow.addView(renderContext.iconView, iconParams);
        // iconRef points at the same view as iconView.
        renderContext.iconRef = renderContext.iconView;

        // Detail column (container for vertical stacking)
        LinearLayout detailColumn = new LinearLayout(context);
        detailColumn.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 makes the column take whatever width remains after the 72 dp
        // icon and its 12 dp margin, so long titles ellipsize instead of pushing the icon out.
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        topRow.addView(detailColumn, detailParams);

        // Title (single line)
        renderContext.titleView = new TextView(context);
        renderContext.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        renderContext.titleView.setTextColor(Color.WHITE);
        renderContext.titleView.setTypeface(null, Typeface.BOLD);
        renderContext.titleView.setGravity(Gravity.START);
        renderContext.titleView.setMaxLines(1);
        renderContext.titleView.setEllipsize(TextUtils.TruncateAt.END);
        detailColumn.addView(renderContext.titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Subtitle (1 line below title)
        renderContext.subtitleView = new TextView(context);
        renderContext.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        // Alpha byte 0xB3 gives roughly 70% opaque white, dimmer than the title.
        renderContext.subtitleView.setTextColor(0xB3FFFFFF);
        renderContext.subtitleView.setGravity(Gravity.START);
        renderContext.subtitleView.setMaxLines(1);
        renderContext.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        subtitleParams.topMargin = DisplayUtils.dp(4);
        detailColumn.addView(renderContext.subtitleView, subtitleParams);

        // The tag row is created empty here; it wraps its content and sits 8 dp under the
        // subtitle.
        renderContext.tagsRow = new LinearLayout(context);
        renderContext.tagsRow.setOrientation(LinearLayout.HORIZONTAL);
        renderContext.tagsRow.setGravity(Gravity.START);
        LinearLayout.LayoutParams tagsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tagsParams.topMargin = DisplayUtils.dp(8);
        detailColumn.addView(renderContext.tagsRow, tagsParams);

        // Add topRow to infoRow first (stacking layout)
        LinearLayout.LayoutParams topRowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        infoRow.addView(topRow, topRowParams);

        // Action button (full width)
        View actionButton = ViewFactory.createActionButton(context, renderContext);
        int buttonHeight = DisplayUtils.dp(40);
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
        actionParams.topMargin = DisplayUtils.dp(14);
        // Placed under topRow in the vertical infoRow, full width at a fixed 40 dp; it is then
        // tagged with a fixed string, so any lookup of the button by tag must use that exact text.
        infoRow.addView(actionButton, actionParams);

        // Mark button container for later identification
        actionButton.setTag("actionButtonContainer");

        contentColumn.addView(infoRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentFrame.addView(contentColumn, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Overlay in content frame at right side with top/right margins
        OverlayBuilder.Options overlayOpts = new OverlayBuilder.Options();
        overlayOpts.position = 0;
        overlayOpts.dismissable = false;
        // buildOverlay may return null, in which case the content frame holds only the column.
        LinearLayout overlay = OverlayBuilder.buildOverlay(context, adInfo, overlayOpts);
        if (overlay != null) {
            FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Added after the column, so it draws above it in the top-end corner, 4 dp in from the
            // edges and inside the column's 16 dp padding.
            overlayParams.gravity = Gravity.TOP | Gravity.END;
            overlayParams.topMargin = DisplayUtils.dp(4);
            overlayParams.rightMargin = DisplayUtils.dp(4);
            contentFrame.addView(overlay, overlayParams);
        }

        // Store content column reference
        renderContext.contentContainer = contentColumn;

        // contentContainer and, further down, contentLayout both point at the same column view.
        contentArea.addView(contentFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Player view when the ad is eligible
        if (AdEligibility.isEligible(adInfo)) {
            // Only eligible ads get a player view; otherwise renderContext.playerView is left
            // untouched by this method.
            AdPlayerView.Options options = new AdPlayerView.Options();
            options.autoPlay = false;
            renderContext.playerView = new AdPlayerView(context, options, adInfo);
            // Transparent so the panel's gradient stays visible behind the player.
            renderContext.playerView.view.setBackgroundColor(Color.TRANSPARENT);
            // Added after contentFrame in the vertical panel, so it sits below the content column
            // and makes the panel taller.
            contentArea.addView(renderContext.playerView.view,
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Position content at bottom
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Bottom-aligned with wrapped height, so the panel grows upward as content is added and
        // covers more of the video.
        container.addView(contentArea, contentParams);

        // Store content layout reference
        renderContext.contentLayout = contentColumn;

        // Lottie overlay (only add if lottieJson exists)
        if (adInfo.getLottieOverlayJson() != null) {
            // Only a null check: a non-null but empty JSON string still creates this layer. It
            // fills the whole container and, added after the panel, draws above video and panel
            // but under the top bar.
            renderContext.overlayLayout = new FrameLayout(context);
            container.addView(renderContext.overlayLayout, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // Top bar with two icon frames
        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);

        renderContext.leftIconFrame = ViewFactory.createFrame(context);
        renderContext.leftIcon = new ImageView(context);
        ViewFactory.configureFrame(renderContext.leftIconFrame, renderContext.leftIcon);

        renderContext.rightIconFrame = ViewFactory.createFrame(context);
        ImageView rightIcon = new ImageView(context);
        // Only the frame is stored for the right side; this image view stays local, while the left
        // one is kept as renderContext.leftIcon.
        ViewFactory.configureIcon(renderContext.rightIconFrame, rightIcon);

        // Left icon frame
        LinearLayout.LayoutParams leftFrameParams = new LinearLayout.LayoutParams(
                DisplayUtils.dp(24), DisplayUtils.dp(24), 0f);
        // Weight 0 keeps both frames at a fixed 24 dp square.
        topBar.addView(renderContext.leftIconFrame, leftFrameParams);

        // Right icon frame
        LinearLayout.LayoutParams rightFrameParams = new LinearLayout.LayoutParams(
                DisplayUtils.dp(24), DisplayUtils.dp(24), 0f);
        rightFrameParams.leftMargin = DisplayUtils.dp(8);
        topBar.addView(renderContext.rightIconFrame, rightFrameParams);

        // Position top bar
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // ALIGN_PARENT_RIGHT rather than an end rule keeps the bar on the physical right even in
        // right-to-left layouts.
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topBarParams.topMargin = DisplayUtils.dp(16);
        topBarParams.rightMargin = DisplayUtils.dp(16);
        // Added last, so the bar draws above every other child, including the animation layer.
        container.addView(topBar, topBarParams);
    }
}
