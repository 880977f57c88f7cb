// Stand-in for the Qiyu SDK view helper: enabled or disabled look.
package com.qiyukf.unicorn.h;

import android.view.View;

public final class f {

    public static void a(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }
}
