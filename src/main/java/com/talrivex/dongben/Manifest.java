/*
 * Exposes one custom permission name as a string constant for code.
 */
package com.talrivex.dongben;

public final class Manifest {
  public final static class permission {
    public final static String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
  }
}
