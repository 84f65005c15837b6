/*
 * Declares a single no-argument init() hook for services to implement.
 */
package com.talrivex.dongben.service;

public interface IService {
	public void init();
}
