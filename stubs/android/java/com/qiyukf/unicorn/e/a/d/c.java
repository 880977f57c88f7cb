// Stand-in for the Qiyu SDK evaluation attachment: evaluated state, result text, change listener.
package com.qiyukf.unicorn.e.a.d;

import android.content.Context;

public class c {
    private String result;
    private Runnable listener;

    public boolean b() {
        return result != null;
    }

    public CharSequence a(Context context) {
        return "您对本次服务的评价：" + result;
    }

    public void b(String result) {
        this.result = result;
        if (listener != null) {
            listener.run();
        }
    }

    public void a(Runnable listener) {
        this.listener = listener;
    }
}
