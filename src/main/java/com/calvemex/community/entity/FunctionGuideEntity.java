/*
 * Immutable home-screen entry whose id, name and int icon are fixed at construction and exposed
 * through getters only.
 */
package com.calvemex.community.entity;

/** 首页功能入口：id、名称、图标 */
public class FunctionGuideEntity {
	private int id;
	private String name;
	private int icon;

	public FunctionGuideEntity(int id, String name, int icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
}
