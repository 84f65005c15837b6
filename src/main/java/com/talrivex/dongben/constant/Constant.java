package com.talrivex.dongben.constant;

public class Constant {

	/**
	 * Socket host and port, plus the web-service base URL. The URL ends with a slash so a method
	 * name can be appended directly.
	 */
	public static String SERVER_IP = "203.0.113.1";
	public static int PORT = 60000;
	public static String URL = "http://203.0.113.2:8060/webservice.asmx/";
}
