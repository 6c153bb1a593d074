package com.calvemex.community.pinyin;

/** 城市列表的一行：编码、名称、首字母 */
public class PhoneModel {
	private int code;
	private String name;
	private String sortLetters;

	public PhoneModel() {
	}

	public PhoneModel(int code, String name, String sortLetters) {
		this.code = code;
		this.name = name;
		this.sortLetters = sortLetters;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
