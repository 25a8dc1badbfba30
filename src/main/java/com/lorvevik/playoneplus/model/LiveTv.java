/*
 * Gson-mapped live TV category holding its title, description, EPG value, sort order and channels.
 * Two helpers turn missing or bad ordering fields into MAX_VALUE, so such categories sort after
 * all the others when those helpers serve as sort keys.
 */
package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveTv {

	@Expose
	@SerializedName("live_tv_category_id")
	private String liveTvCategoryId;

	@Expose
	@SerializedName("title")
	private String title;

	@Expose
	@SerializedName("description")
	private String description;

	@Expose
	@SerializedName("epg")
	private String epg;

	@Expose
	@SerializedName("sort_order")
	private Integer sortOrder;

	/**
	 * Stays null when the JSON has no channels key, so callers must check it before iterating.
	 */
	@Expose
	@SerializedName("channels")
	private List<Channel> channels = null;

	public String getLiveTvCategoryId() {
		return liveTvCategoryId;
	}

	public void setLiveTvCategoryId(String liveTvCategoryId) {
		this.liveTvCategoryId = liveTvCategoryId;
	}

	public Integer getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEpg() {
		return epg;
	}

	public void setEpg(String epg) {
		this.epg = epg;
	}

	public List<Channel> getChannels() {
		return channels;
	}

	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}

	public int getSortOrderSafe() {
		return sortOrder == null ? Integer.MAX_VALUE : sortOrder;
	}

	/**
	 * Trims before parsing, so " 7 " gives 7; null, blank, non-numeric text such as "abc", and
	 * numbers beyond the long range all give Long.MAX_VALUE, the last two through the catch.
	 */
	public long getLiveTvCategoryIdAsLong() {
		try {
			if (liveTvCategoryId == null || liveTvCategoryId.trim().isEmpty()) {
				return Long.MAX_VALUE;
			}
			return Long.parseLong(liveTvCategoryId.trim());
		} catch (Throwable t) {
			return Long.MAX_VALUE;
		}
	}

}
