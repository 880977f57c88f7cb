// Stand-in for the Qiyu SDK notification settings (no settings are read by the stand-in).
package com.qiyukf.unicorn.api;

public class StatusBarNotificationConfig {
}
