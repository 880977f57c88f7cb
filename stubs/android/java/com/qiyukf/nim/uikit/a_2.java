// Stand-in for the Qiyu SDK image helper: loads through the UnicornImageLoader kept by Unicorn.init.
package com.qiyukf.nim.uikit;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.c_2;

public final class a_2 {

    public static void a(String url, final ImageView imageView, int width, int height) {
        UnicornImageLoader loader = c_2.b;
        if (loader == null) {
            return;
        }
        loader.loadImage(url, width, height, new ImageLoaderListener() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(Throwable e) {
            }
        });
    }
}
