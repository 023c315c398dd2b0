package com.dratetia.support.privacy;

import android.content.Context;
import androidx.core.text.HtmlCompat;

public final class PrivacyLinks {
    /**
     * The privacy-policy and user-agreement links, as text with URL spans.
     */
    public static CharSequence getLinks(Context context) {
        return HtmlCompat.fromHtml("<a href=\"https://legal.example/url/privacy\">《隐私政策》</a>和"
                + "<a href=\"https://legal.example/url/terms\">《用户协议》</a>", HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
