/*
 * Holds a category name plus its added order items as one flat sequence: position 0 yields the
 * name and position k yields item k-1, so the count is one more than the items.
 */
package com.calvemex.community.entity;

import java.util.ArrayList;
import java.util.List;

public class CategoryEntity {

	private String mCategoryName;
	private List<MyOrderEntiy> mCategoryItem = new ArrayList<MyOrderEntiy>();

	public CategoryEntity(String pCategroyName) {
		mCategoryName = pCategroyName;
	}

	public String getmCategoryName() {
		return mCategoryName;
	}

	public void addItem(MyOrderEntiy pItemName) {
		mCategoryItem.add(pItemName);
	}

	public Object getItem(int pPosition) {
		return (pPosition == 0) ? mCategoryName : mCategoryItem
				.get(pPosition - 1);
	}

	public int getItemCount() {
		// With two items added this returns 3, covering positions 0 to 2.
		return mCategoryItem.size() + 1;
	}

}
