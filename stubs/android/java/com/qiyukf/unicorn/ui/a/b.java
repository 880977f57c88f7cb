// Stand-in for the Qiyu SDK action-menu entry: kind, title, icon url, dark/light icons, enabled.
package com.qiyukf.unicorn.ui.a;

import android.content.Context;
import android.text.TextUtils;

public class b {
    private final a kind;
    private final CharSequence title;
    private final String iconUrl;
    private final int darkIcon;
    private final int lightIcon;
    private final boolean enabled;

    public enum a { a, b, d }

    public b(a kind, CharSequence title, String iconUrl, int darkIcon, int lightIcon, boolean enabled) {
        this.kind = kind;
        this.title = title;
        this.iconUrl = iconUrl;
        this.darkIcon = darkIcon;
        this.lightIcon = lightIcon;
        this.enabled = enabled;
    }

    public void a(Context context) {
    }

    public a a() {
        return kind;
    }

    public CharSequence b() {
        return title;
    }

    public String c() {
        return iconUrl;
    }

    public int d() {
        return darkIcon;
    }

    public int e() {
        return lightIcon;
    }

    public boolean f() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof b)) {
            return false;
        }
        b other = (b) o;
        return kind == other.kind && TextUtils.equals(title, other.title) && TextUtils.equals(iconUrl, other.iconUrl)
                && darkIcon == other.darkIcon && lightIcon == other.lightIcon && enabled == other.enabled;
    }

    @Override
    public int hashCode() {
        return (kind + "|" + title + "|" + iconUrl).hashCode() * 31 + darkIcon * 7 + lightIcon + (enabled ? 1 : 0);
    }
}
