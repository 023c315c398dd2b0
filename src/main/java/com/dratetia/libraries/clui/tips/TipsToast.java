package com.dratetia.libraries.clui.tips;

import android.content.Context;
import android.widget.Toast;

public final class TipsToast {
    /**
     * Shows a short toast.
     */
    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
