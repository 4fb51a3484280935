/*
 * Builds, configures and tears down a floating lyrics window drawn over other apps. Every view and
 * the window manager are kept in static fields, which the click and touch listeners also read.
 * show creates the view tree once, adds it to the window manager and then calls applyConfig; later
 * show calls only reapply the config map. applyConfig reads optional keys such as size, opacity,
 * locked, texts, mode and offsets, and uses defaults when a key is missing or has the wrong type.
 * dismiss removes the window and nulls the view fields so the next show rebuilds everything.
 */
package app.bluetooth.connection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennonor.app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

    /**
     * Has only static members, so the fields act as one shared overlay for the whole process.
     */
    public abstract class LyricsOverlay {
    /**
     * The close, mode and drag listeners send events to Dart through this channel and skip sending
     * when it is null; dismiss does not clear it.
     */
    public static MethodChannel eventSink;
    public static LinearLayout overlayLayout;
    public static WindowManager windowManager;
    public static WindowManager.LayoutParams layoutParams;
    public static LinearLayout titleRow;
    public static TextView titleView;
    public static TextView closeButton;
    public static TextView currentLineView;
    public static TextView nextLineView;
    public static LinearLayout modeBar;
    /**
     * Either the empty list or the four mode label TextViews built in show, kept in the same order
     * as mode indices 0 to 3.
     */
    public static Object modeLabels = CollectionsKt.emptyList();
    /**
     * True by default, so dragging stays off until a config sets locked to exactly Boolean.FALSE.
     */
    public static boolean locked = true;
    /**
     * Read only when show builds the layout, where it chooses GONE (8) or VISIBLE (0); applyConfig
     * never changes it.
     */
    public static boolean hidden = true;

    /**
     * Each view step is skipped when its field is null, so a call after dismiss only updates
     * locked. Window width and position are sent to the window manager only when they actually
     * change.
     */
    public static void applyConfig(Context context,Map<String, ?> cfg) {
        WindowManager wm;
        Object size = cfg.get("size");
        String sizeStr = size instanceof String ? (String) size : null;
        if (sizeStr == null) {
            sizeStr = "standard";
        }
        // Missing or unknown sizes fall back to 0.91 of the screen width; on a 1080 px screen,
        // small gives 842 px and standard gives 982 px.
        double widthFactor = sizeStr.equals("small") ? 0.78 : (sizeStr.equals("large") ? 1.0 : 0.91);
         {
            WindowManager.LayoutParams params = layoutParams;
            if (params != null) {
                int targetW = (int)(context.getResources().getDisplayMetrics().widthPixels * widthFactor);
                if (params.width != targetW) {
                    params.width = targetW;
                    LinearLayout l = overlayLayout;
                    wm = windowManager;
                    if (l != null && wm != null) {
                        wm.updateViewLayout(l, params);
                    }
                }
            }
        }
        Object opacity1 = cfg.get("opacity");
        Number opacity2 = opacity1 instanceof Number ? (Number) opacity1 : null;
        float opacity = opacity2 != null ? opacity2.floatValue() : 0.85f;
        // Opacity is clamped to the range 0.25 to 1 and defaults to 0.85. A value of 0.85 gives
        // alpha (int)(0.85 * 255) = 216, and 0.1 becomes 0.25, which gives alpha 63.
        float opacityValue = opacity < 0.25f ? 0.25f : (opacity > 1.0f ? 1f : opacity);
        LinearLayout overlay = overlayLayout;
        if (overlay != null) {
            int bgColor = Color.argb((int)(opacityValue * 255), 32, 39, 53);
            int cornerRadius = dp(context, 18);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(bgColor);
            bg.setCornerRadius(cornerRadius);
            overlay.setBackground(bg);
        }
        // A missing or non-Boolean value keeps the overlay locked; only an explicit false unlocks
        // dragging.
        locked = !Intrinsics.areEqual(cfg.get("locked"), Boolean.FALSE);
        LinearLayout titleRowLocal = titleRow;
        if (titleRowLocal != null) {
            boolean hideTitle = Intrinsics.areEqual(cfg.get("showTitle"), Boolean.FALSE);
            boolean hideClose = Intrinsics.areEqual(cfg.get("showClose"), Boolean.FALSE);
            // The row is GONE (8) only when both the title and the close button are hidden;
            // otherwise it stays VISIBLE (0) so the remaining element keeps its place.
            int visiblility = hideTitle && hideClose ? 8 : 0;
            titleRowLocal.setVisibility(visiblility);
        }
        TextView titleViewLocal = titleView;
        boolean showTitle2 = !Intrinsics.areEqual(cfg.get("showTitle"), Boolean.FALSE);
        if (titleViewLocal != null) {
            // A hidden title is INVISIBLE (4) rather than GONE, so it keeps its weighted width and
            // the close button stays at the right edge.
            titleViewLocal.setVisibility((showTitle2 ? 0 : 4));
        }
        TextView titleLabel = titleView;
        if (titleLabel != null) {
            Object title1 = cfg.get("title");
            // Missing or non-string text becomes empty, which clears the old line instead of
            // keeping it.
            CharSequence title = title1 instanceof String ? (CharSequence) title1 : null;
            if (title == null) {
                title = "";
            }
            titleLabel.setText(title);
        }
        TextView closeViewLocal = closeButton;
        boolean showClose2 = !Intrinsics.areEqual(cfg.get("showClose"), Boolean.FALSE);
        if (closeViewLocal != null) {
            closeViewLocal.setVisibility((showClose2 ? 0 : 8));
        }
        TextView currentViewLocal = currentLineView;
        if (currentViewLocal != null) {
            Object current1 = cfg.get("current");
            CharSequence current = current1 instanceof String ? (CharSequence) current1 : null;
            if (current == null) {
                current = "";
            }
            currentViewLocal.setText(current);
        }
        TextView nextViewLocal = nextLineView;
        if (nextViewLocal != null) {
            Object next1 = cfg.get("next");
            CharSequence next = next1 instanceof String ? (CharSequence) next1 : null;
            if (next == null) {
                String str = "";
                next = str;
            }
            nextViewLocal.setText(next);
        }
        TextView nextViewLocal2 = nextLineView;
        if (nextViewLocal2 != null) {
            boolean showNext = !Intrinsics.areEqual(cfg.get("showNextLyric"), Boolean.FALSE);
            int vis2 = 8;
            if (showNext) {
                TextView next2 = nextLineView;
                CharSequence nextText = next2 != null ? next2.getText() : null;
                // This must run after the next-line text is set above, because it reads the view's
                // text. The line shows only when it is enabled and not blank; otherwise it is
                // GONE.
                vis2 = nextText != null && !StringsKt.isBlank(nextText) ? 0 : 8;
            }
            nextViewLocal2.setVisibility(vis2);
        }
        LinearLayout modeViewLocal = modeBar;
        if (modeViewLocal != null) {
            boolean showBar = !Intrinsics.areEqual(cfg.get("showModeBar"), Boolean.FALSE);
            modeViewLocal.setVisibility((showBar ? 0 : 8));
        }
        Object mode1 = cfg.get("mode");
        Number mode2 = mode1 instanceof Number ? (Number) mode1 : null;
        // Only the upper bound is enforced: 7 becomes 3, while a negative mode matches no label
        // and leaves every label unhighlighted.
        int mode = RangesKt.coerceAtMost(mode2 != null ? mode2.intValue() : 0, 3);
        // The default labels equal the titles that show builds, so an omitted key restores the
        // original text.
        Object aiSinging1 = cfg.get("labelAiSinging");
        String aiSinging = aiSinging1 instanceof String ? (String) aiSinging1 : null;
        if (aiSinging == null) {
            aiSinging = "AI唱歌";
        }
        Object aiSolo1 = cfg.get("labelAiSolo");
        String aiSolo = aiSolo1 instanceof String ? (String) aiSolo1 : null;
        if (aiSolo == null) {
            aiSolo = "AI清唱";
        }
        Object selfSinging1 = cfg.get("labelSelfSinging");
        String selfSinging = selfSinging1 instanceof String ? (String) selfSinging1 : null;
        if (selfSinging == null) {
            selfSinging = "自己唱";
        }
        Object chat1 = cfg.get("labelChat");
        String chat = chat1 instanceof String ? (String) chat1 : null;
        if (chat == null) {
            chat = "聊天";
        }
        List<String> labels = CollectionsKt.listOf(aiSinging, aiSolo, selfSinging, chat);
        // Labels pair with views by position, so the four strings line up with the four views from
        // show and with mode indices 0 to 3; an empty modeLabels makes the loop do nothing.
        Iterable<?> labelViews = (Iterable<?>) modeLabels;
        int i = 0;
        for (Object item10 : labelViews) {
            TextView view = (TextView)item10;
            view.setText((CharSequence) labels.get(i));
            // Only the selected mode gets a highlighted background
            GradientDrawable bg2;
            if (i == mode) {
                bg2 = new GradientDrawable();
                bg2.setColor(0xff2f80ff);
                bg2.setCornerRadius(dp(context, 20));
            } else {
                bg2 = null;
            }
            // Setting a null background on the labels that are not selected removes a highlight
            // left from an earlier mode.
            view.setBackground(bg2);
            i++;
        }
        Object offsetX1 = cfg.get("offsetX");
        Number offsetX2 = offsetX1 instanceof Number ? (Number) offsetX1 : null;
        // Offsets are in dp; x is relative to the horizontally centered position and y to the
        // default top offset of 145 dp.
        float offsetX = offsetX2 != null ? offsetX2.floatValue() : 0.0f;
        Object offsetY1 = cfg.get("offsetY");
        Number offsetY2 = offsetY1 instanceof Number ? (Number) offsetY1 : null;
        float offsetY = offsetY2 != null ? offsetY2.floatValue() : 0.0f;
        WindowManager.LayoutParams params = layoutParams;
        if (params == null) {
        } else {
            int newX = (int)(offsetX * context.getResources().getDisplayMetrics().density);
            int newY = dp(context, 145) + (int)(offsetY * context.getResources().getDisplayMetrics().density);
            // Example at density 2.0: offsetY -10 gives 290 - 20 = 270 px. A negative y is clamped
            // to 0, the same clamp the drag handler uses.
            newY = newY < 0 ? 0 : newY;
            if (params.x == newX && params.y == newY) {
            } else {
                params.x = newX;
                params.y = newY;
                LinearLayout l2 = overlayLayout;
                wm = windowManager;
                if (l2 != null && wm != null) {
                    wm.updateViewLayout(l2, params);
                }
            }
        }
    }

    // Converts a dp value to pixels
    public static int dp(Context context,int value) {
        // The result is truncated toward zero, so at density 2.75, 145 dp becomes 398 px rather
        // than 399.
        return (int)(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Removes the overlay window if one was added, then resets every view field and the label list
     * so the next show builds a fresh tree; eventSink, locked and hidden keep their values.
     */
    public static void dismiss() {
        LinearLayout linearLayout = overlayLayout;
        if (linearLayout != null) {
            try {
                WindowManager localWindowManager = windowManager;
                if (localWindowManager != null) {
                    localWindowManager.removeView(linearLayout);
                }
            } catch (IllegalArgumentException e) {
                // the view is not attached to the window manager
            }
        }
        // The fields are cleared even when removeView reported the view as not attached, so a
        // later show always rebuilds.
        overlayLayout = null;
        windowManager = null;
        layoutParams = null;
        titleRow = null;
        titleView = null;
        closeButton = null;
        currentLineView = null;
        nextLineView = null;
        modeBar = null;
        modeLabels = CollectionsKt.emptyList();
    }

    /**
     * Returns false when overlay permission is missing or the window cannot be added, and true
     * after applying cfg. The view tree is built only when no overlay exists; a repeat call just
     * reapplies the config.
     */
    public static boolean show(final MainActivity activity,final Map<String, ?> cfg) {
        if (!Settings.canDrawOverlays(activity)) {
            return false;
        }
        if (overlayLayout == null) {
            // This one application context is handed to the listeners, the views and the window
            // manager lookup.
            final Context context = activity.getApplicationContext();
            Object service = context.getSystemService("window");
            final WindowManager wm = (WindowManager)service;
            final LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(1);
            layout.setGravity(1);
            layout.setPadding(dp(context, 14), dp(context, 10), dp(context, 14), dp(context, 10));
            layout.setElevation((float)dp(context, 8));
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(0);
            row.setGravity(16);
            titleRow = row;
            TextView title = createTextView(context, 12, -1, true);
            title.setMaxLines(1);
            title.setEllipsize(TextUtils.TruncateAt.END);
            titleView = title;
            ViewGroup titleRowGroup = titleRow;
            if (titleRowGroup != null) {
                titleRowGroup.addView(title, new LinearLayout.LayoutParams(0, dp(context, 28), 1.0f));
            }
            TextView close = createTextView(context, 24, -1, false);
            close.setText("×");
            close.setGravity(17);
            close.setOnClickListener(new CloseClickListener(context));
            closeButton = close;
            ViewGroup titleRowGroup2 = titleRow;
            if (titleRowGroup2 != null) {
                titleRowGroup2.addView(close, new LinearLayout.LayoutParams(dp(context, 30), dp(context, 28)));
            }
            layout.addView(titleRow, new LinearLayout.LayoutParams(-1, dp(context, 28)));
            TextView current = createTextView(context, 17, -1, true);
            current.setGravity(17);
            currentLineView = current;
            LinearLayout.LayoutParams currentParams = new LinearLayout.LayoutParams(-1, -2);
            currentParams.topMargin = dp(context, 9);
            layout.addView(current, currentParams);
            TextView next = createTextView(context, 11, -4275508, false);
            next.setGravity(17);
            nextLineView = next;
            LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(-1, -2);
            nextParams.topMargin = dp(context, 4);
            layout.addView(next, nextParams);
            LinearLayout modeRow = new LinearLayout(context);
            modeRow.setOrientation(0);
            modeRow.setPadding(dp(context, 3), dp(context, 3), dp(context, 3), dp(context, 3));
            GradientDrawable modeRowBg = new GradientDrawable();
            modeRowBg.setColor(0xff454b58);
            modeRowBg.setCornerRadius(dp(context, 24));
            modeRow.setBackground(modeRowBg);
            modeBar = modeRow;
            List<String> modeTitles = CollectionsKt.listOf("AI唱歌", "AI清唱", "自己唱", "聊天");
            ArrayList<TextView> labelViews = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(modeTitles, 10));
            int i = 0;
            for (Object item11 : modeTitles) {
                String s = (String)item11;
                TextView label = createTextView(context, 11, -1, true);
                label.setText(s);
                label.setGravity(17);
                // Each label's click listener carries its index, the same index that applyConfig
                // highlights as the mode.
                label.setOnClickListener(new ModeClickListener(i));
                LinearLayout modeBarLocal = modeBar;
                if (modeBarLocal != null) {
                    modeBarLocal.addView(label, new LinearLayout.LayoutParams(0, dp(context, 30), 1.0f));
                }
                labelViews.add(label);
                i++;
            }
            modeLabels = labelViews;
            LinearLayout.LayoutParams modeBarParams = new LinearLayout.LayoutParams(-1, dp(context, 36));
            modeBarParams.topMargin = dp(context, 10);
            layout.addView(modeBar, modeBarParams);
            // A fresh set of gesture values is made for each build and is passed only to this one
            // touch listener.
            final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            final h9.o_2 downX = new h9.o_2();
            final h9.o_2 downY = new h9.o_2();
            final h9.p_2 startWindowX = new h9.p_2();
            final h9.p_2 startWindowY = new h9.p_2();
            final h9.n_2 moved = new h9.n_2();
            layout.setOnTouchListener(new DragTouchListener(downX, downY, startWindowX, startWindowY, moved, touchSlop, context));
            layout.setVisibility(hidden ? 8 : 0);
            // 0.91 of the screen width equals the standard size, so applyConfig leaves the width
            // unchanged unless another size is set.
            int width = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.91);
            // 2038 is the application overlay window type, 2002 the phone type on older releases
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, -2,
                    Build.VERSION.SDK_INT >= 26 ? 2038 : 2002, 8, -3);
            // Gravity 49 is top plus horizontal center, so x is an offset from the center and y a
            // distance from the top; flag 8 keeps the overlay from taking key focus.
            params.gravity = 49;
            params.y = dp(context, 145);
            // The window manager, params and layout are stored only after addView succeeds; on
            // failure overlayLayout stays null, so the next call tries to build again.
            try {
                wm.addView(layout, params);
            } catch (SecurityException | WindowManager.BadTokenException e) {
                return false;
            }
            windowManager = wm;
            layoutParams = params;
            overlayLayout = layout;
        }
        applyConfig(activity.getApplicationContext(),cfg);
        return true;
    }

    /**
     * Size is in sp. Bold keeps the current typeface family and only adds the bold style, and
     * turning off font padding keeps the line heights tight.
     */
    public static TextView createTextView(Context context,float spSize,int color,boolean bold) {
        TextView tv = new TextView(context);
        tv.setTextSize(spSize);
        tv.setTextColor(color);
        if (bold) {
            tv.setTypeface(tv.getTypeface(), 1);
        }
        tv.setIncludeFontPadding(false);
        return tv;
    }
}
