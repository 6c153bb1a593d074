/*
 * Data holder for one panic-buy offer. It holds the item, shop, house and user ids, a picture,
 * title, original price, discount and sale price, maximum and remaining stock, an intro, the
 * start, end and creation times, a remark and a status.
 */
package com.calvemex.community.entity;

/** 抢购详情 */
public class QiangGouDetailInfo {
	private int id;
	private int shopId;
	private int houseId;
	/**
	 * houseId, userid, discount, createTime and status have setters only, so they are written but
	 * never read back through this class.
	 */
	private int userid;
	private String smallPicPath;
	private String title;
	private double originalPrice;
	private double discount;
	/**
	 * panicBuyPrice is stored, not derived: setting originalPrice or discount does not change it,
	 * so all three must be filled together.
	 */
	private double panicBuyPrice;
	private int productMaxNum;
	/**
	 * productRestNum is independent of productMaxNum, and nothing here keeps it between 0 and the
	 * maximum.
	 */
	private int productRestNum;
	private String intro;
	/**
	 * The times are longs, so start, end and creation can be compared directly.
	 */
	private long startTime;
	private long endTime;
	private long createTime;
	private String remark;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public void setHouseId(int houseId) {
		this.houseId = houseId;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getSmallPicPath() {
		return smallPicPath;
	}

	public void setSmallPicPath(String smallPicPath) {
		this.smallPicPath = smallPicPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getPanicBuyPrice() {
		return panicBuyPrice;
	}

	public void setPanicBuyPrice(double panicBuyPrice) {
		this.panicBuyPrice = panicBuyPrice;
	}

	public int getProductMaxNum() {
		return productMaxNum;
	}

	public void setProductMaxNum(int productMaxNum) {
		this.productMaxNum = productMaxNum;
	}

	public int getProductRestNum() {
		return productRestNum;
	}

	public void setProductRestNum(int productRestNum) {
		this.productRestNum = productRestNum;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
