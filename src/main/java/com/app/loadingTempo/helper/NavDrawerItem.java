/*
 * One row of the navigation drawer: its title and icon resource.
 */
package com.app.loadingTempo.helper;

public class NavDrawerItem {

	private String title;
	private int icon;

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
