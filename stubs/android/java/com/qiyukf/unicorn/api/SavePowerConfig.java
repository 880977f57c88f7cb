// Stand-in for the Qiyu SDK power-saving settings (no settings are read by the stand-in).
package com.qiyukf.unicorn.api;

public class SavePowerConfig {
}
