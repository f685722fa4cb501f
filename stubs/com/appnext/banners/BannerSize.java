package com.appnext.banners;

/**
 * Stand-in for the Appnext banner sizes, written from this project's callers.
 */
public enum BannerSize {
    BANNER
}
