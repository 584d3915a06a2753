/*
 * Plain holder for one address entry with a name, an integer code, a server string and the address
 * text, each with a getter and setter and no checks.
 */
package com.privatro.baidumap.model;

/**
 * 地址服务返回的一条地址
 */
public class Address {

	private String name;
	private int code;
	private String server;
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
