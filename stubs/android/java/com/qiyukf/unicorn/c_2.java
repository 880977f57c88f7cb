// Stand-in for the Qiyu SDK internal state holder: what Unicorn.init and setUserInfo keep.
package com.qiyukf.unicorn;

import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;

public final class c_2 {
    public static YSFOptions a = new YSFOptions();
    public static UnicornImageLoader b;
    public static YSFUserInfo c;

    public static YSFOptions d() {
        return a;
    }
}
