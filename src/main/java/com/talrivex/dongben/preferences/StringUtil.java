package com.talrivex.dongben.preferences;

/**
 * The same helpers under this package's name: every method is util.StringUtil's.
 */
public class StringUtil extends com.talrivex.dongben.util.StringUtil {
}
