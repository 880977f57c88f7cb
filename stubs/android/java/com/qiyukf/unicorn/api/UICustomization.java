// Stand-in for the Qiyu SDK UI customization; titleBarStyle 1 = light title-bar content.
package com.qiyukf.unicorn.api;

public class UICustomization {
    public float tipsTextSize;
    public int tipsTextColor;
    public int titleBarStyle;
}
