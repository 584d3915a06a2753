/*
 * Immutable paging and filter values for a device-list query (page size, current page, record
 * count, user id, sort order and search text), all strings fixed in the constructor.
 */
package com.privatro.baidumap.model;

/**
 * 设备列表的分页查询条件
 */
public class SettingElement {

	private String pageSize;
	private String currentPage;
	private String recordCount;
	private String vipID;
	private String order;
	private String search;

	/**
	 * Values are stored exactly as given, with no parsing or null checks, so the numeric ones stay
	 * text.
	 */
	public SettingElement(String pageSize, String currentPage, String recordCount, String vipID, String order,
			String search) {
		this.pageSize = pageSize;
		this.currentPage = currentPage;
		this.recordCount = recordCount;
		this.vipID = vipID;
		this.order = order;
		this.search = search;
	}

	public String getPageSize() {
		return pageSize;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public String getRecordCount() {
		return recordCount;
	}

	public String getVipID() {
		return vipID;
	}

	public String getOrder() {
		return order;
	}

	public String getSearch() {
		return search;
	}
}
