package com.app.loadingTempo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
