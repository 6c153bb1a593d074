package com.calvemex.community.pinyin;

import java.util.Comparator;

/** 按首字母排序，"#"排在最后 */
public class PinyinComparator implements Comparator<PhoneModel> {
	@Override
	public int compare(PhoneModel o1, PhoneModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		}
		if (o1.getSortLetters().equals("#")) {
			return 1;
		}
		if (o2.getSortLetters().equals("#")) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
