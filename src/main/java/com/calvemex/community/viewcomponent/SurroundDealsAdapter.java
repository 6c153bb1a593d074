/*
 * Reuses CellNoticeAdapter's notice rows for nearby deals, differing only in taking the image URL
 * from getImgUrl with no prefix added.
 */
package com.calvemex.community.viewcomponent;

import android.content.Context;

import com.calvemex.community.entity.CellNoticeEntity;

import java.util.List;

/** 周边优惠列表：同公告列表，图片地址已是完整地址 */
public class SurroundDealsAdapter extends CellNoticeAdapter {

	public SurroundDealsAdapter(Context context, List<CellNoticeEntity> list) {
		super(context, list);
	}

	@Override
	protected String imageUrl(CellNoticeEntity e) {
		return e.getImgUrl();
	}
}
