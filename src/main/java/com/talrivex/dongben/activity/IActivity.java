package com.talrivex.dongben.activity;

/**
 * The older program's screen contract: ActivityImpl calls init() from onCreate.
 */
public interface IActivity {

	public void init();
}
