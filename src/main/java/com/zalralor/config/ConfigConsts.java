package com.zalralor.config;

/** Constants of the configuration; ThemeColors is the contract of the theme's colours (ThemeManager). */
public interface ConfigConsts {

    interface ThemeColors {
    }
}
