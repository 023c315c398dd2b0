package com.dratetia.libraries.clui.tips;

import android.content.Context;
import android.widget.Toast;

public final class O000000o_2 {
    /**
     * Shows a short toast.
     */
    public static void O000000o(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
