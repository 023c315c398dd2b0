package com.dratetia.libraries.clui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;

/**
 * Title bar with a back button.
 */
public class ClToolbar extends Toolbar {
    public ClToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNavigationIcon(android.R.drawable.ic_menu_revert);
    }
}
