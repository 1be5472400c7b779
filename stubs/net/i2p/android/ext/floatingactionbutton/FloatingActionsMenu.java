// Stand-in for FloatingActionsMenu (not served here): a plain column of buttons, shown on expand and hidden on collapse by its own toggle button.
package net.i2p.android.ext.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class FloatingActionsMenu extends LinearLayout {
    private final ImageButton toggle;
    private boolean expanded;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        toggle = new ImageButton(context);
        toggle.setImageResource(android.R.drawable.ic_input_add);
        toggle.setContentDescription("Options");
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(toggle);
    }

    /** The buttons from the layout go above the toggle and start hidden. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bringChildToFront(toggle);
        show(false);
    }

    public void expand() {
        show(true);
    }

    public void collapse() {
        show(false);
    }

    public void toggle() {
        show(!expanded);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Expanding and collapsing here only switch the buttons' visibility at once and tilt the
     * toggle 45 degrees, whereas the library's menu animates its buttons in and out.
     */
    private void show(boolean expand) {
        expanded = expand;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != toggle) {
                child.setVisibility(expand ? VISIBLE : GONE);
            }
        }
        toggle.setRotation(expand ? 45 : 0);
    }
}
