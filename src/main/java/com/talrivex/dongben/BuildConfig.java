package com.talrivex.dongben;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
