// Stand-in for the Qiyu SDK entry point: keeps init options and user info, opens the stand-in chat screen.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qiyukf.unicorn.c_2;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;

public final class Unicorn {

    public static void init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        // context and appKey go unused here, while Qiyu's SDK needs the app key to reach the app's
        // service.
        c_2.a = options == null ? new YSFOptions() : options;
        c_2.b = imageLoader;
    }

    public static void setUserInfo(YSFUserInfo userInfo) {
        c_2.c = userInfo;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Intent intent = new Intent(context, ServiceMessageActivity.class);
        intent.putExtra(ServiceMessageActivity.EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
