package com.privatro.baidumap;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
