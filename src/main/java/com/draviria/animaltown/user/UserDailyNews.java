/*
 * Holds the list of daily news items for the user; the constructor keeps the given list itself,
 * with no copy made.
 */
package com.draviria.animaltown.user;

import com.draviria.animaltown.db.DailyNewsItem;

import java.util.List;

/**
 * The daily news items shown to the user.
 */
public class UserDailyNews {

	public List<DailyNewsItem> newsItems;

	public UserDailyNews(List<DailyNewsItem> newsItems) {
		this.newsItems = newsItems;
	}
}
