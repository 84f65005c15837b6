package com.talrivex.dongben.constant;

public class Constant {

	/**
	 * Socket host and port, plus the web-service base URL. The URL ends with a slash so a method
	 * name can be appended directly. The system properties dongben.socket.ip, dongben.socket.port
	 * and dongben.old.url, read when the class loads, replace the given values.
	 */
	public static String SERVER_IP = System.getProperty("dongben.socket.ip", "203.0.113.1");
	public static int PORT = Integer.getInteger("dongben.socket.port", 60000);
	public static String URL = System.getProperty("dongben.old.url", "http://203.0.113.2:8060/webservice.asmx/");
}
