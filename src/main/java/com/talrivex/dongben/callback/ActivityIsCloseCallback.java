/*
 * Declares a single callback, isOk, with no parameters and no return value.
 */
package com.talrivex.dongben.callback;

public interface ActivityIsCloseCallback {
	void isOk();
}
