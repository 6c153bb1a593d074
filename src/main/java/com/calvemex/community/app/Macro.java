/*
 * Holds the app's fixed lookup tables and menu definitions as static members. The status maps are
 * filled once by the static initializer when the class loads, and they turn numeric or string
 * codes into display text. Each getter builds a new ArrayList of CommonEntity or
 * FunctionGuideEntity items in a fixed order. Each item pairs an id, a label and an icon, plus a
 * web address in the two tools lists. The icon is a name string, except in getMainItems, which
 * uses R.drawable ids. No method reads another method's output or any shared state, so the getters
 * can be called in any order and any number of times.
 */
package com.calvemex.community.app;

import com.calvemex.community.R;
import com.calvemex.community.entity.CommonEntity;
import com.calvemex.community.entity.FunctionGuideEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no instance state; every member is static and is reached through the class name.
 */
public class Macro {
	/**
	 * DATA is the only final field. Every other String field below is public and non-final, so an
	 * assignment anywhere changes the value every later reader sees.
	 */
	public static final String DATA = "DATA_MYHOUSE";
	/**
	 * The page size is kept as text, so numeric use needs Integer.parseInt first, turning "5" into
	 * 5.
	 */
	public static String PAGESIZE = "5";
	public static String SPLITSTR = ",";
	/**
	 * NOTICE_ONE to NOTICE_THREE hold "1", "2" and "3". NEAR_FLEA_THREE holds the same "3" as
	 * NOTICE_THREE, so comparing values alone cannot tell those two constants apart.
	 */
	public static String NOTICE_ONE = "1";
	public static String NOTICE_TWO = "2";
	public static String NOTICE_THREE = "3";
	public static String NEAR_FLEA_THREE = "3";
	public static String NEAR_FLEA_THOUYR = "4";

	/**
	 * Keyed by Integer, so peisongMap.get(2) gives 配送中 but get("2") returns null, because a String
	 * key never equals an Integer key. Codes outside 1 to 4 also return null.
	 */
	public static Map<Integer, String> peisongMap = new HashMap<Integer, String>(); // 配送状态
	/**
	 * Unlike peisongMap, cerfireMap and isPayFee are keyed by String, so lookups must pass "1"
	 * rather than 1. Only the keys put in the static block give a value; any other key returns
	 * null.
	 */
	public static Map<String, String> cerfireMap = new HashMap<String, String>(); // 认证状态
	public static Map<String, String> isPayFee = new HashMap<String, String>(); // 缴费状态
	/**
	 * Keys run 1 to 4; any other code, or a String key, returns null.
	 */
	public static Map<Integer, String> preServiceMap = new HashMap<Integer, String>(); // 服务详情
	/**
	 * Keys run 1 to 8, one label per post type; lookups outside that range return null.
	 */
	public static Map<Integer, String> houseType = new HashMap<Integer, String>(); // 帖子类型
	static {
		// The static block runs once, when the class is first initialised and before any static
		// member is read, so the maps are filled by the time a reader sees them. They remain
		// ordinary mutable HashMaps shared by every caller.
		peisongMap.put(1, "待配送");
		peisongMap.put(2, "配送中");
		peisongMap.put(3, "配送完成");
		peisongMap.put(4, "取消配送");
		cerfireMap.put("1", "小区业主");
		cerfireMap.put("2", "您还不是该小区的业主哦！");
		isPayFee.put("1", "未缴费");
		isPayFee.put("2", "支付宝已缴,等待物业确认");
		isPayFee.put("3", "已缴费");
		isPayFee.put("4", "微信已缴,等待物业确认");
		preServiceMap.put(1, "未分派");
		preServiceMap.put(2, "已分派");
		preServiceMap.put(3, "评价");
		preServiceMap.put(4, "已完成");
		houseType.put(1, "发起活动");
		houseType.put(2, "发起求助");
		houseType.put(3, "二手转让");
		houseType.put(4, "二手求购");
		houseType.put(5, "出租");
		houseType.put(6, "求租");
		houseType.put(7, "出售");
		houseType.put(8, "求购");
	}

	// 首页
	public static List<CommonEntity> getHomeList() {
		// Every call builds a new list, so a caller that adds to or removes from it does not
		// affect other callers. The ten entries have ids 1 to 10, so index equals id minus 1; for
		// example, index 4 is id 5, 便民服务, with xinshouye_05.
		List<CommonEntity> homeList = new ArrayList<CommonEntity>();

		// The third argument is a name string rather than an R.drawable id, so the compiler does
		// not check that a resource with that name exists.
		CommonEntity ce = new CommonEntity(1, "费用查询", "xinshouye_01");
		homeList.add(ce);

		CommonEntity ce1 = new CommonEntity(2, "预约服务", "xinshouye_02");
		homeList.add(ce1);

		CommonEntity ce2 = new CommonEntity(3, "小区资讯", "xinshouye_03");
		homeList.add(ce2);

		CommonEntity ce3 = new CommonEntity(4, "周边优惠", "xinshouye_04");
		homeList.add(ce3);

		CommonEntity ce4 = new CommonEntity(5, "便民服务", "xinshouye_05");
		homeList.add(ce4);

		CommonEntity ce5 = new CommonEntity(6, "用户订单", "xinshouye_06");
		homeList.add(ce5);

		CommonEntity ce6 = new CommonEntity(7, "优惠券", "xinshouye_07");
		homeList.add(ce6);

		CommonEntity ce7 = new CommonEntity(8, "团购", "xinshouye_08");
		homeList.add(ce7);

		CommonEntity ce8 = new CommonEntity(9, "发起活动", "xinshouye_09");
		homeList.add(ce8);

		CommonEntity ce9 = new CommonEntity(10, "我型我秀", "xinshouye_10");
		homeList.add(ce9);

		return homeList;
	}

	// 首页item
	public static List<FunctionGuideEntity> getMainItems() {
		// Builds eight items with ids 1 to 8. Their icons are R.drawable ids, so a missing
		// resource fails at compile time rather than at run time.
		List<FunctionGuideEntity> items = new ArrayList<FunctionGuideEntity>();

		FunctionGuideEntity community_notice = new FunctionGuideEntity(1, "小区通知",
				R.drawable.selector_community_notice);
		items.add(community_notice);

		FunctionGuideEntity xianshiqianggou = new FunctionGuideEntity(2, "推荐商户",
				R.drawable.selector_xianshiqianggou);
		items.add(xianshiqianggou);

		FunctionGuideEntity community_repair = new FunctionGuideEntity(3, "物业服务",
				R.drawable.selector_wuyefuwu);
		items.add(community_repair);

		FunctionGuideEntity nabothood = new FunctionGuideEntity(4, "邻里互助", R.drawable.selector_linlihuzhu);
		items.add(nabothood);

		FunctionGuideEntity car_authentication = new FunctionGuideEntity(5, "车辆管理",
				R.drawable.selector_car_authentication);
		items.add(car_authentication);

        // Id 6 uses R.drawable.videocall, while every other item here uses a selector_ drawable.
        FunctionGuideEntity gate_seat = new FunctionGuideEntity(6, "门禁对讲",
                R.drawable.videocall);
        items.add(gate_seat);

		FunctionGuideEntity smart_home = new FunctionGuideEntity(7, "智能家居",
				R.drawable.selector_smart_home);
		items.add(smart_home);

		FunctionGuideEntity zhimakaimen = new FunctionGuideEntity(8, "芝麻开门",
				R.drawable.selector_zhimakaimen);
		items.add(zhimakaimen);

		return items;
	}

	// 物业服务
	public static List<CommonEntity> getWuYeList() {
		// Ids are local to each list. 车辆管理 is id 3 here but id 5 in getMainItems, even though both
		// use the selector_car_authentication icon, so ids cannot be matched across lists.
		List<CommonEntity> wuye = new ArrayList<CommonEntity>();

		CommonEntity ce = new CommonEntity(1, "小区通知", "selector_community_notice");
		wuye.add(ce);

		CommonEntity ce1 = new CommonEntity(2, "社区黄页", "selector_community_yellowpage");
		wuye.add(ce1);

		CommonEntity ce2 = new CommonEntity(3, "车辆管理", "selector_car_authentication");
		wuye.add(ce2);

		CommonEntity ce3 = new CommonEntity(4, "社区缴费", "selector_community_pay");
		wuye.add(ce3);

		CommonEntity ce4 = new CommonEntity(5, "物业服务", "selector_easy_service");
		wuye.add(ce4);

		CommonEntity ce5 = new CommonEntity(6, "报修投诉", "selector_repair_complaint");
		wuye.add(ce5);

		CommonEntity ce6 = new CommonEntity(7, "社区治安", "selector_community_security");
		wuye.add(ce6);

		CommonEntity ce7 = new CommonEntity(8, "智能家居", "selector_smart_home");
		wuye.add(ce7);

		CommonEntity ce8 = new CommonEntity(9, "小区监控", "selector_community_monitor");
		wuye.add(ce8);
		return wuye;
	}

	// 物业服务
	public static List<CommonEntity> getWuYeDisableList() {
		// Builds six entries whose icon names a5 to a10 do not follow id order. Id 1 uses a7, id 2
		// uses a6 and id 4 uses a5.
		List<CommonEntity> wuye = new ArrayList<CommonEntity>();
		CommonEntity ll7 = new CommonEntity(1, "物业费", "a7");
		wuye.add(ll7);

		CommonEntity ll6 = new CommonEntity(2, "车辆管理", "a6");
		wuye.add(ll6);

		CommonEntity ll8 = new CommonEntity(3, "停车费", "a8");
		wuye.add(ll8);

		CommonEntity ll5 = new CommonEntity(4, "物业管家", "a5");
		wuye.add(ll5);

		CommonEntity ll9 = new CommonEntity(5, "公共事业费", "a9");
		wuye.add(ll9);

		CommonEntity ll10 = new CommonEntity(6, "投诉建议", "a10");
		wuye.add(ll10);
		return wuye;
	}

	// 邻里圈
	public static List<CommonEntity> getNearCirList() {
		// Ids run 2 to 5, so index equals id minus 2. houseType stores 发起活动 under 1 and 发起求助 under
		// 2, so these ids do not work directly as houseType keys.
		List<CommonEntity> wuye = new ArrayList<CommonEntity>();
		CommonEntity ll2 = new CommonEntity(2, "发起活动", "a1");
		wuye.add(ll2);

		CommonEntity ll3 = new CommonEntity(3, "发起求助", "a2");
		wuye.add(ll3);

		CommonEntity ll4 = new CommonEntity(4, "二手交易", "a3");
		wuye.add(ll4);

		CommonEntity ll5 = new CommonEntity(5, "房租租赁 ", "a4");
		wuye.add(ll5);
		return wuye;
	}

	// 周边优惠
	public static List<CommonEntity> getNearShopList() {
		// Builds 24 entries. Id n pairs with xiaoquzhoubian_ plus n padded to two digits; for
		// example, id 7 (汽车服务) uses xiaoquzhoubian_07 and id 24 uses xiaoquzhoubian_24.
		List<CommonEntity> wuye = new ArrayList<CommonEntity>();

		CommonEntity l1 = new CommonEntity(1, "餐饮美食", "xiaoquzhoubian_01");
		wuye.add(l1);

		CommonEntity l2 = new CommonEntity(2, "宾馆住宿", "xiaoquzhoubian_02");
		wuye.add(l2);

		CommonEntity l3 = new CommonEntity(3, "购物", "xiaoquzhoubian_03");
		wuye.add(l3);

		CommonEntity l4 = new CommonEntity(4, "休闲娱乐", "xiaoquzhoubian_04");
		wuye.add(l4);

		CommonEntity l5 = new CommonEntity(5, "教育", "xiaoquzhoubian_05");
		wuye.add(l5);

		CommonEntity l6 = new CommonEntity(6, "医院", "xiaoquzhoubian_06");
		wuye.add(l6);

		CommonEntity l7 = new CommonEntity(7, "汽车服务", "xiaoquzhoubian_07");
		wuye.add(l7);

		CommonEntity l8 = new CommonEntity(8, "金融机构", "xiaoquzhoubian_08");
		wuye.add(l8);

		CommonEntity l9 = new CommonEntity(9, "政府机关", "xiaoquzhoubian_09");
		wuye.add(l9);

		CommonEntity l10 = new CommonEntity(10, "商业机构", "xiaoquzhoubian_10");
		wuye.add(l10);

		CommonEntity l11 = new CommonEntity(11, "电信服务", "xiaoquzhoubian_11");
		wuye.add(l11);

		CommonEntity l12 = new CommonEntity(12, "交通设施", "xiaoquzhoubian_12");
		wuye.add(l12);

		CommonEntity l13 = new CommonEntity(13, "邮局", "xiaoquzhoubian_13");
		wuye.add(l13);

		CommonEntity l14 = new CommonEntity(14, "美容美发", "xiaoquzhoubian_14");
		wuye.add(l14);

		CommonEntity l15 = new CommonEntity(15, "干洗", "xiaoquzhoubian_15");
		wuye.add(l15);

		CommonEntity l16 = new CommonEntity(16, "摄影图文", "xiaoquzhoubian_16");
		wuye.add(l16);

		CommonEntity l17 = new CommonEntity(17, "房屋租赁", "xiaoquzhoubian_17");
		wuye.add(l17);

		CommonEntity l18 = new CommonEntity(18, "家电维修", "xiaoquzhoubian_18");
		wuye.add(l18);

		CommonEntity l19 = new CommonEntity(19, "家政服务", "xiaoquzhoubian_19");
		wuye.add(l19);

		CommonEntity l20 = new CommonEntity(20, "彩票", "xiaoquzhoubian_20");
		wuye.add(l20);

		CommonEntity l21 = new CommonEntity(21, "搬家", "xiaoquzhoubian_21");
		wuye.add(l21);

		CommonEntity l22 = new CommonEntity(22, "宠物", "xiaoquzhoubian_22");
		wuye.add(l22);

		CommonEntity l23 = new CommonEntity(23, "送水", "xiaoquzhoubian_23");
		wuye.add(l23);

		CommonEntity l24 = new CommonEntity(24, "报亭", "xiaoquzhoubian_24");
		wuye.add(l24);
		return wuye;
	}

	// 房我租赁
	public static List<CommonEntity> getHomeLease() {
		// Ids run 1 to 4, while houseType stores the same four labels, 出租 to 求购, under 5 to 8. A
		// lease id therefore maps to a houseType key by adding 4; for example, 出售 is id 3 here and
		// key 7 there. The icon suffixes 03, 05, 07 and 09 step by two and are not derived from
		// the id.
		List<CommonEntity> wuye = new ArrayList<CommonEntity>();
		CommonEntity ll3 = new CommonEntity(1, "出租", "fangwozulin_03");
		wuye.add(ll3);

		CommonEntity ll4 = new CommonEntity(2, "求租", "fangwozulin_05");
		wuye.add(ll4);

		CommonEntity ll5 = new CommonEntity(3, "出售", "fangwozulin_07");
		wuye.add(ll5);

		CommonEntity ll1 = new CommonEntity(4, "求购", "fangwozulin_09");
		wuye.add(ll1);
		return wuye;
	}

	/**
	 * Builds 20 entries with the four-argument constructor, whose last argument is a web address.
	 * Ids 9 to 20 use lifes_ plus the two-digit id, such as lifes_09 for 身份证. The first eight mix
	 * prefixes: id 1 uses lifes_21 and id 8 uses life_1.
	 */
	public static List<CommonEntity> getToolsLifeList() {
		List<CommonEntity> list = new ArrayList<CommonEntity>();
		CommonEntity ll13 = new CommonEntity(1, "中国烟台", "lifes_21",
				"http://wap.yantai.gov.cn/");
		list.add(ll13);
		CommonEntity ll = new CommonEntity(2, "火车", "life_2",
				"http://tools.2345.com/m/lieche/?m");
		list.add(ll);
		CommonEntity ll2 = new CommonEntity(3, "万年历", "life_3",
				"http://tools.2345.com/m/rili.htm");
		list.add(ll2);
		CommonEntity ll7 = new CommonEntity(4, "违章", "life_4",
				"http://map.baidu.com/mobile/webapp/third/peccancy");
		list.add(ll7);
		CommonEntity ll5 = new CommonEntity(5, "公交", "life_5",
				"http://m.keyunzhan.com/");
		list.add(ll5);
		CommonEntity ll3 = new CommonEntity(6, "快递", "life_6",
				"http://tools.2345.com/m/kuaidi.htm?m");
		list.add(ll3);
		CommonEntity ll6 = new CommonEntity(7, "彩票", "life_7",
				"http://info.3g.qq.com/g/s?aid=template&tid=sports_lottery&i_f=141");
		list.add(ll6);
		CommonEntity ll4 = new CommonEntity(8, "天气", "life_1",
				"http://waptianqi.2345.com/?m");
		list.add(ll4);
		CommonEntity aa3 = new CommonEntity(9, "身份证", "lifes_09",
				"http://3g.163.com/tools/id.html");
		list.add(aa3);
		CommonEntity aa4 = new CommonEntity(10, "邮编", "lifes_10",
				"http://m.youbianku.com/");
		list.add(aa4);
		CommonEntity aa5 = new CommonEntity(11, "长途汽车", "lifes_11",
				"http://touch.trip8080.com/");
		list.add(aa5);
		CommonEntity aa6 = new CommonEntity(12, "电视节目", "lifes_12",
				"http://m.tvmao.com/");
		list.add(aa6);
		CommonEntity aa7 = new CommonEntity(13, "空气指数", "lifes_13",
				"http://weather.china.com.cn/zhishu/1-1-1.html");
		list.add(aa7);
		CommonEntity aa8 = new CommonEntity(14, "单位换算", "lifes_14",
				"http://www.123cha.com/unit-converter/");
		list.add(aa8);
		CommonEntity aa9 = new CommonEntity(15, "个税计算", "lifes_15",
				"http://www.edai.com/jsq/grsds/");
		list.add(aa9);
		CommonEntity aa10 = new CommonEntity(16, "测预产期", "lifes_16",
				"http://baby.sina.com.cn/jj/prem_huli.html");
		list.add(aa10);
		CommonEntity aa11 = new CommonEntity(17, "测安全期", "lifes_17",
				"http://m.pcbaby.com.cn/tools/aqq/");
		list.add(aa11);
		CommonEntity aa12 = new CommonEntity(18, "星座速配", "lifes_18",
				"http://3g.d1xz.net/astro/aiqing/art28590.aspx");
		list.add(aa12);
		CommonEntity aa13 = new CommonEntity(19, "十二生肖", "lifes_19",
				"http://3g.d1xz.net/sx/");
		list.add(aa13);
		CommonEntity aa14 = new CommonEntity(20, "历史上的今", "lifes_20",
				"http://wap.lssdjt.com/");
		list.add(aa14);

		return list;
	}

	/**
	 * Uses the same labels as entries 9 to 20 of getToolsLifeList, renumbered 1 to 12, so a text
	 * id equals the tools id minus 8; for example, 邮编 is 10 there and 2 here. Every icon argument
	 * is the empty string.
	 */
	public static List<CommonEntity> getToolsLifeTextList() {
		List<CommonEntity> list = new ArrayList<CommonEntity>();
		CommonEntity aa3 = new CommonEntity(1, "身份证", "",
				"http://3g.163.com/tools/id.html");
		list.add(aa3);
		CommonEntity aa4 = new CommonEntity(2, "邮编", "",
				"http://m.youbianku.com/");
		list.add(aa4);
		CommonEntity aa5 = new CommonEntity(3, "长途汽车", "",
				"http://touch.trip8080.com/");
		list.add(aa5);
		CommonEntity aa6 = new CommonEntity(4, "电视节目", "",
				"http://m.tvmao.com/");
		list.add(aa6);
		CommonEntity aa7 = new CommonEntity(5, "空气指数", "",
				"http://weather.china.com.cn/zhishu/1-1-1.html");
		list.add(aa7);
		CommonEntity aa8 = new CommonEntity(6, "单位换算", "",
				"http://www.123cha.com/unit-converter/");
		list.add(aa8);
		CommonEntity aa9 = new CommonEntity(7, "个税计算", "",
				"http://calculator.duapp.com/?qq");
		list.add(aa9);
		CommonEntity aa10 = new CommonEntity(8, "测预产期", "",
				"http://baby.sina.com.cn/jj/prem_huli.html");
		list.add(aa10);
		CommonEntity aa11 = new CommonEntity(9, "测安全期", "",
				"http://m.pcbaby.com.cn/tools/aqq/");
		list.add(aa11);
		CommonEntity aa12 = new CommonEntity(10, "星座速配", "",
				"http://3g.d1xz.net/astro/aiqing/art28590.aspx");
		list.add(aa12);
		CommonEntity aa13 = new CommonEntity(11, "十二生肖", "",
				"http://3g.d1xz.net/sx/");
		list.add(aa13);
		CommonEntity aa14 = new CommonEntity(12, "历史上的今", "",
				"http://wap.lssdjt.com/");
		list.add(aa14);

		return list;
	}

	/**
	 * Ids 1 and 2. getJujiaList2 continues at 3 to 5, so together the two lists give distinct ids
	 * 1 to 5 and icons jujia_01 to jujia_05.
	 */
	public static List<CommonEntity> getJujiaList1() {
		List<CommonEntity> lifeList = new ArrayList<CommonEntity>();

		CommonEntity ce = new CommonEntity(1, "送水", "jujia_01");
		lifeList.add(ce);

		CommonEntity ce2 = new CommonEntity(2, "搬家", "jujia_02");
		lifeList.add(ce2);

		return lifeList;
	}

	/**
	 * Starts at id 3 so that its entries do not collide with those of getJujiaList1 when both
	 * lists are shown together.
	 */
	public static List<CommonEntity> getJujiaList2() {
		List<CommonEntity> lifeList = new ArrayList<CommonEntity>();

		CommonEntity ce = new CommonEntity(3, "家电维修", "jujia_03");
		lifeList.add(ce);

		CommonEntity ce2 = new CommonEntity(4, "洗衣", "jujia_04");
		lifeList.add(ce2);

		CommonEntity ce3 = new CommonEntity(5, "家政服务", "jujia_05");
		lifeList.add(ce3);

		return lifeList;
	}

	/**
	 * Builds six entries with ids 1 to 6, and each gonggong_ suffix matches the id padded to two
	 * digits.
	 */
	public static List<CommonEntity> getGonggongList() {
		List<CommonEntity> lifeList = new ArrayList<CommonEntity>();

		CommonEntity ce = new CommonEntity(1, "医院", "gonggong_01");
		lifeList.add(ce);

		CommonEntity ce2 = new CommonEntity(2, "金融机构", "gonggong_02");
		lifeList.add(ce2);

		CommonEntity ce3 = new CommonEntity(3, "交通设施", "gonggong_03");
		lifeList.add(ce3);

		CommonEntity ce4 = new CommonEntity(4, "商业机构", "gonggong_04");
		lifeList.add(ce4);

		CommonEntity ce5 = new CommonEntity(5, "政务", "gonggong_05");
		lifeList.add(ce5);

		CommonEntity ce6 = new CommonEntity(6, "电信服务", "gonggong_06");
		lifeList.add(ce6);

		return lifeList;
	}

	/**
	 * Builds eight entries with zero-padded life_0n names, such as life_01. These differ from the
	 * unpadded life_n names used in getToolsLifeList, so life_1 and life_01 are separate resource
	 * names.
	 */
	public static List<CommonEntity> getLifeList() {
		List<CommonEntity> lifeList = new ArrayList<CommonEntity>();

		CommonEntity ce = new CommonEntity(1, "外卖", "life_01");
		lifeList.add(ce);

		CommonEntity ce2 = new CommonEntity(2, "报亭", "life_02");
		lifeList.add(ce2);

		CommonEntity ce3 = new CommonEntity(3, "便利店", "life_03");
		lifeList.add(ce3);

		CommonEntity ce4 = new CommonEntity(4, "宾馆住宿", "life_04");
		lifeList.add(ce4);

		CommonEntity ce5 = new CommonEntity(5, "休闲娱乐", "life_05");
		lifeList.add(ce5);

		CommonEntity ce6 = new CommonEntity(6, "彩票", "life_06");
		lifeList.add(ce6);

		CommonEntity ce7 = new CommonEntity(7, "宠物", "life_07");
		lifeList.add(ce7);

		CommonEntity ce8 = new CommonEntity(8, "汽车服务", "life_08");
		lifeList.add(ce8);

		return lifeList;
	}
}
