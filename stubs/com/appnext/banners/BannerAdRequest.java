package com.appnext.banners;

/**
 * Stand-in for the Appnext banner request, written from this project's callers. It carries no
 * options.
 */
public class BannerAdRequest {
}
