package com.talrivex.dongben.preferences;

/**
 * The same conversions under this package's name: every method is util.DensityUtil's.
 */
public class DensityUtil extends com.talrivex.dongben.util.DensityUtil {
}
