/*
 * Builds a marker and a hidden vertical menu of three entries in code, and adds both to the
 * activity's content frame at the top start corner. The menu sits below the marker. The singleton
 * keeps only the latest marker and menu, and hide and setAlpha act on those. Every tap on an entry
 * hides the menu before calling its listener method. A second show adds a second marker and menu,
 * and the fields then point only to the new pair.
 */
package sdk.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The floating menu: a small marker over the activity's content. A tap on the marker opens the
 * menu; a tap on it while the menu is open closes the menu.
 */
public final class PopupSdk {

    private static PopupSdk instance;

    /**
     * Lazily created; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized PopupSdk getInstance() {
        if (instance == null) instance = new PopupSdk();
        return instance;
    }

    /**
     * Both are null until show runs; hide and setAlpha check for that.
     */
    private TextView marker;
    private LinearLayout menu;

    /**
     * No caller explains the three flags; they are kept as they are passed.
     */
    public void show(Activity activity, boolean flag1, boolean flag2, boolean flag3, final PopupListener listener) {
        // The content frame is a FrameLayout, which is why both views below get
        // FrameLayout.LayoutParams.
        ViewGroup content = activity.findViewById(android.R.id.content);

        // Must be built before the entries, because addEntry adds each entry to this field.
        menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        // Starts hidden; only a tap on the marker makes it visible.
        menu.setVisibility(View.GONE);
        addEntry(activity, "联系客服", new Runnable() {
            @Override
            public void run() {
                listener.onService();
            }
        });
        addEntry(activity, "隐私政策", new Runnable() {
            @Override
            public void run() {
                listener.onPrivacy();
            }
        });
        addEntry(activity, "其他", new Runnable() {
            @Override
            public void run() {
                listener.onOther();
            }
        });

        marker = new TextView(activity);
        marker.setText("菜单");
        marker.setTextColor(Color.WHITE);
        marker.setBackgroundColor(Color.rgb(33, 150, 243));
        marker.setGravity(Gravity.CENTER);
        marker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle. An open menu is closed and reported through onEmpty; a closed
                // menu is just shown, with no callback.
                if (menu.getVisibility() == View.VISIBLE) {
                    hide();
                    listener.onEmpty();
                } else {
                    menu.setVisibility(View.VISIBLE);
                }
            }
        });

        // This is 48 dp in pixels. At a density of 2.0 the marker is 96 px square, and the menu's
        // top margin below is the same 96, so the menu opens right under the marker.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        content.addView(marker, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        menuParams.topMargin = size;
        content.addView(menu, menuParams);
    }

    /**
     * Each entry hides the menu before running its action, so the menu is already closed when the
     * listener opens a dialog or activity. The padding is in pixels.
     */
    private void addEntry(Activity activity, String text, final Runnable action) {
        TextView entry = new TextView(activity);
        entry.setText(text);
        entry.setTextColor(Color.BLACK);
        entry.setPadding(32, 24, 32, 24);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                action.run();
            }
        });
        menu.addView(entry);
    }

    /**
     * Closes the menu; the marker stays.
     */
    public void hide() {
        // Does nothing if show has not run yet.
        if (menu != null) menu.setVisibility(View.GONE);
    }

    public void setAlpha(float alpha) {
        // Only the marker's alpha changes; the menu keeps full opacity. Does nothing before show.
        if (marker != null) marker.setAlpha(alpha);
    }
}
