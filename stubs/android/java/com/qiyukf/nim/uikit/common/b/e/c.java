// Stand-in for the Qiyu SDK screen helper: dp to pixels.
package com.qiyukf.nim.uikit.common.b.e;

import android.content.res.Resources;

public final class c {

    public static int a(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
