/*
 * Builds a dialog-sized, scrollable list in code. A header names the stored device, or the generic
 * receiver label when there is none. Below it comes one row per stored input; the row whose id
 * matches the widget's stored sourceId gets a check mark, the accent colour and bold text. Each
 * row carries a SourceClickListener bound to its own id. When no inputs are stored, a single
 * no-sources message takes the place of the rows.
 */
package pl.jalterix.avrpilot;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import kotlin.Pair;

import unnamed.DeviceStore;
import unnamed.Device;
import unnamed.RemoteWidgetStore;
import unnamed.SourceClickListener;

/**
 * Source picker dialog: lists the available sources and marks the current one.
 * The list is built in code with a fixed palette.
 */
public final class SourcePickerActivity extends Activity {

    public static final int textColorPrimary = Color.parseColor("#E6EDF3");
    public static final int textColorSecondary = Color.parseColor("#8B98A5");
    public static final int accentColor = Color.parseColor("#2F80ED");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Padding sizes are dp values multiplied by the density and truncated to int. For example,
        // 12dp at density 2.0 gives 24 px.
        final float density = getResources().getDisplayMetrics().density;
        final android.widget.LinearLayout col = new android.widget.LinearLayout(this);
        col.setOrientation(android.widget.LinearLayout.VERTICAL);
        final int vPad = (int) (12f * density);
        col.setPadding(0, vPad, 0, vPad);

        Device device = DeviceStore.find(this);
        String deviceName = (device != null && device.name != null)
                ? device.name : getString(R.string.receiver);

        android.widget.TextView title = new android.widget.TextView(this);
        // Upper-casing with Locale.ROOT keeps the header independent of the device locale, so
        // letters such as 'i' don't change under a Turkish locale.
        title.setText(getString(R.string.sources_of, deviceName).toUpperCase(java.util.Locale.ROOT));
        title.setTextColor(textColorSecondary);
        title.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 12f);
        title.setLetterSpacing(0.08f);
        final int hPad = (int) (24f * density), titleVPad = (int) (8f * density);
        title.setPadding(hPad, titleVPad, hPad, titleVPad);
        col.addView(title);

        // The stored sourceId may be null when no source has been saved yet; in that case no row
        // is marked as selected.
        final Integer current = RemoteWidgetStore.load(this).sourceId;
        final java.util.List<Pair<Integer, String>> options = RemoteWidgetStore.storedInputs(this);

        if (options.isEmpty()) {
            android.widget.TextView empty = new android.widget.TextView(this);
            empty.setText(getString(R.string.no_sources));
            empty.setTextColor(textColorPrimary);
            empty.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 15f);
            empty.setPadding(hPad, vPad, hPad, vPad);
            col.addView(empty);
        }

        for (Pair<Integer, String> option : options) {
            final int sourceId = option.getFirst();
            final String label = option.getSecond();
            // The null check has to come first, because comparing against current unboxes it and
            // would throw on null.
            final boolean selected = current != null && sourceId == current;
            android.widget.TextView row = new android.widget.TextView(this);
            // The selected row shows two spaces followed by a check mark, U+2713.
            row.setText(selected ? label + "  \u2713" : label);
            row.setTextColor(selected ? accentColor : textColorPrimary);
            row.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 16f);
            if (selected) row.setTypeface(row.getTypeface(), android.graphics.Typeface.BOLD);
            final int rPad = (int) (13f * density);
            row.setPadding(hPad, rPad, hPad, rPad);
            row.setClickable(true);
            row.setFocusable(true);
            android.util.TypedValue ripple = new android.util.TypedValue();
            // Passing true resolves theme references, so resourceId ends up pointing at the actual
            // ripple drawable.
            getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, ripple, true);
            row.setBackgroundResource(ripple.resourceId); // ripple needs a resource, not a colour
            row.setOnClickListener(new SourceClickListener(this, sourceId));
            col.addView(row);
        }

        // Wrapping the column in a ScrollView lets a long input list scroll inside the fixed-size
        // window.
        android.widget.ScrollView scroll = new android.widget.ScrollView(this);
        scroll.addView(col);
        setContentView(scroll);
        // The window is 300dp wide (900 px at density 3) and as tall as its content.
        getWindow().setLayout((int) (300f * density),
                android.view.WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
