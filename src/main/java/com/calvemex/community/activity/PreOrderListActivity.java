/*
 * Shows the reservation service types and the service people offered for the selected type, then
 * returns the user's pick to the calling activity. On creation it fetches the type list for the
 * saved house. The first three types fill the radio buttons, any further types fill a grid that
 * the more button toggles, and the first type is selected by default. Choosing a type from either
 * place stores it in entity and reServTypeId and then fetches the people list; each row copies the
 * name and info of that stored type. Tapping a row ends the activity with the type, the person and
 * the reservTypeLink from the type response as its result.
 */
package com.calvemex.community.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.PreServiceEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.viewcomponent.PreOrderAdapter;
import com.calvemex.community.viewcomponent.orderTypeAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreOrderListActivity extends AbActivity implements
		View.OnClickListener, PreOrderAdapter.TextViewCallBack,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private static String TAG = "PreOrderListActivity";
	/**
	 * typelist holds only the types shown in the grid, those past the third, and is the list the
	 * grid adapter was built with. typelistAll keeps every type in server order, so its indexes 0
	 * to 2 match type_1 to type_3.
	 */
	private List<PreServiceEntity> typelist = new ArrayList<PreServiceEntity>();
	private List<PreServiceEntity> typelistAll = new ArrayList<PreServiceEntity>();

	/**
	 * Rows for the people list; cleared at the start of each people request and refilled from the
	 * response.
	 */
	private List<PreServiceEntity> personlist = new ArrayList<PreServiceEntity>();
	private PreOrderAdapter personAdapter;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;

	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;

	@ViewInject(R.id.type_view)
	private GridView typeView;
	private orderTypeAdapter typeAdapter;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.more)
	private RadioButton moreBtn;

	/**
	 * reServTypeId and entity describe the selected type. sendRequestForPersonList reads both, so
	 * initTypeButton or one of the selection handlers must set them before it runs.
	 */
	private String reServTypeId;
	private int position;
	private SharePreferenceUtil spData;

	private LoadingWaitUtil loadUtil;
	@ViewInject(R.id.img)
	private ImageView img;
	@ViewInject(R.id.type_group)
	private RadioGroup typeGroup;
	@ViewInject(R.id.type_1)
	private RadioButton type1;
	@ViewInject(R.id.type_2)
	private RadioButton type2;
	@ViewInject(R.id.type_3)
	private RadioButton type3;
	@ViewInject(R.id.point)
	private ImageView point;

	/**
	 * Selected type; its name and info are copied into every person row, and it is returned under
	 * "entity" when a person is picked.
	 */
	private PreServiceEntity entity;
	/**
	 * Taken from the type list response and passed back unchanged in the result.
	 */
	private String reservTypeLink;
	/**
	 * Grid index of the item last flagged as chosen; starts at 0.
	 */
	private int lastPosition = 0;

	/**
	 * show_more tracks whether the grid is open. first stays true until the first non-empty type
	 * list has set the default selection, so later type reloads do not reset it.
	 */
	private boolean show_more = false;
	private boolean first = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preorder_layout);
		ViewUtils.inject(this);
		loadUtil = new LoadingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initView();
		sendRequestForTypeList();
	}

	/**
	 * Binds the listeners and adapters, and the grid starts hidden. Pulling down reloads the
	 * people for the current selection. The footer has nothing more to load, so its refresh is
	 * completed at once.
	 */
	private void initView() {
		title.setText("服务表");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		typeGroup.setOnCheckedChangeListener(this);
		moreBtn.setOnClickListener(this);

		typeView.setVisibility(View.GONE);
		typeAdapter = new orderTypeAdapter(this, typelist);
		typeView.setAdapter(typeAdapter);
		typeView.setOnItemClickListener(this);
		personAdapter = new PreOrderAdapter(this, personlist);
		personAdapter.setCallBack(this);
		listView.setAdapter(personAdapter);

		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						sendRequestForPersonList();
					}
				});

		mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});

	}

	/**
	 * Labels up to three radio buttons from typelistAll and selects the first type by default.
	 * Example: with 2 types, type_1 and type_2 get their names, type_3 is made unclickable, and
	 * entity becomes type 0. With none, all three are unclickable and the selection stays unset.
	 * No button is checked here, so onCheckedChanged does not fire and the caller loads the people
	 * itself.
	 */
	private void initTypeButton() {
		if (typelistAll.size() < 1) {
			type1.setClickable(false);
			type2.setClickable(false);
			type3.setClickable(false);
		} else if (typelistAll.size() < 2) {
			type1.setText(typelistAll.get(0).getServiceName());
			entity = typelistAll.get(0);
			reServTypeId = typelistAll.get(0).getServiceId();
			type2.setClickable(false);
			type3.setClickable(false);
		} else if (typelistAll.size() < 3) {
			type1.setText(typelistAll.get(0).getServiceName());
			type2.setText(typelistAll.get(1).getServiceName());
			entity = typelistAll.get(0);
			reServTypeId = typelistAll.get(0).getServiceId();
			type3.setClickable(false);
		} else {
			type1.setText(typelistAll.get(0).getServiceName());
			type2.setText(typelistAll.get(1).getServiceName());
			type3.setText(typelistAll.get(2).getServiceName());
			entity = typelistAll.get(0);
			reServTypeId = typelistAll.get(0).getServiceId();
		}

	}

	/**
	 * Both refresh helpers go through runOnUiThread, so the adapters are updated on the UI thread
	 * whichever thread calls them.
	 */
	private void refreshPersonAdapter(final List<PreServiceEntity> items) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				personAdapter.refresh(items);
			}
		});
	}

	private void refreshTypeAdapter(final List<PreServiceEntity> items) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				typeAdapter.refresh(items);
			}
		});
	}

	/**
	 * Fetches the types for the house id saved in preferences. typelist is cleared first and
	 * refilled by the response; the same list object is handed to the grid adapter.
	 */
	private void sendRequestForTypeList() {
		typelist.clear();
		RequestParam rp = new RequestParam();
		rp.put("houseId", spData.getHouseId() + "");
		Logger.i(TAG, rp.getParamString());
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("code/codeController/find.do"), rp,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							if (!TextUtils.isEmpty(content)) {
								Log.d("content", "" + content.toString());
								JSONObject jsonObj = new JSONObject(content);
								// Status is compared as a string. A missing status gives "" from
								// optString and takes the else branch, which hides the radio
								// buttons.
								if (jsonObj.optString("status").equals("0")) {
									JSONObject jsonObject = jsonObj
											.optJSONObject("result");
									reservTypeLink = jsonObject
											.optString("reservTypeLink");
									JSONArray jsonArr = jsonObject
											.optJSONArray("resultReserv");
									if (jsonArr != null) {
										for (int i = 0; i < jsonArr.length(); i++) {
											JSONObject json = (JSONObject) jsonArr
													.opt(i);
											PreServiceEntity entity = new PreServiceEntity();
											entity.setServiceId(json
													.optString("reservTypeId"));
											entity.setServiceName(json
													.optString("reservType"));
											entity.setServiceInfo(json
													.optString("remark"));
											// Flag 0 marks a grid item as not chosen; onItemClick
											// sets 1 on the clicked one.
											entity.setFlag(0);
											typelist.add(entity);
										}
										typelistAll.addAll(typelist);
										// the first three types are shown as radio buttons, the rest in the grid
										if (typelist.size() > 3) {
											// Removing index 0 three times drops the first three
											// entries. With 5 types, typelist keeps the 4th and
											// 5th while typelistAll keeps all 5.
											typelist.remove(0);
											typelist.remove(0);
											typelist.remove(0);
										} else {
											typelist.clear();
										}
										refreshTypeAdapter(typelist);
										// Only the first non-empty result picks the default type
										// and loads its people; later calls from the more button
										// only refresh the grid.
										if (first) {
											if (typelistAll.size() > 0) {
												Log.i("listsize", typelistAll
														.size() + "");
												initTypeButton();
												sendRequestForPersonList();
												first = false;
											}
										}
									}
								} else {
									typeGroup.setVisibility(View.INVISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
					}
				});
	}

	/**
	 * Fetches the people for reServTypeId. Here houseId comes from getCellCode, not getHouseId as
	 * in the type request. The loading dialog spans onStart to onFinish, and onFinish also ends
	 * any pull refresh.
	 */
	private void sendRequestForPersonList() {
		personlist.clear();
		RequestParam rp = new RequestParam();
		rp.put("reServTypeId", reServTypeId);
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		Log.i("tag", rp.getParamString());
		AbHttpUtil
				.getInstance(this)
				.post(DConfig
						.getUrl("reservationServ/reservationServUserController/listServUser.do"),
						rp, new AbStringHttpResponseListener() {

							@Override
							public void onStart() {
								super.onStart();
								loadUtil.showAlertDialog();

							}

							@Override
							public void onFinish() {
								super.onFinish();
								loadUtil.cancelAlertDialog();
								mAbPullToRefreshView.onHeaderRefreshComplete();
								mAbPullToRefreshView.onFooterRefreshComplete();

							}

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								try {
									if (!TextUtils.isEmpty(content)) {
										Log.d("Get 成功", "" + content);
										JSONObject jsonObj = new JSONObject(
												content);
										int status = jsonObj.optInt("status");
										// Here status is read with optInt, so a missing status
										// gives 0 and counts as success.
										if (status == 0) {
											JSONObject jsonObject = jsonObj
													.optJSONObject("result");
											Log.d("jsonArr", "" + jsonObject);
											JSONArray jsonArr = null;
											// A missing result object leaves jsonArr null, and the
											// adapter refresh is then skipped.
											if (jsonObject != null) {
												jsonArr = jsonObject
														.optJSONArray("resultReservUser");
											}
											Log.d("jsonArr", "" + jsonArr);
											if (jsonArr != null) {
												for (int i = 0; i < jsonArr
														.length(); i++) {
													JSONObject json = (JSONObject) jsonArr
															.opt(i);
													PreServiceEntity preServiceEntity = new PreServiceEntity();
													// getString throws JSONException when a key is
													// missing, which ends the loop and skips
													// refreshPersonAdapter. useAble and img use
													// optString and default to "".
													preServiceEntity
															.setServicePersonId(json
																	.getString("reservationServUserId"));
													preServiceEntity
															.setServicePersonName(json
																	.getString("name"));
													preServiceEntity
															.setServicePersonPrice(json
																	.getString("price"));
													preServiceEntity
															.setServicePersonPhone(json
																	.getString("phone"));
													preServiceEntity
															.setServicePersonMark(json
																	.getString("remark"));
													preServiceEntity
															.setUseAble(json
																	.optString("useAble"));
													preServiceEntity
															.setServiceHead(json
																	.optString("img"));
													// Name and info come from the selected type, so
													// entity must be non-null when rows arrive.
													preServiceEntity
															.setServiceName(entity
																	.getServiceName());
													preServiceEntity
															.setServiceInfo(entity
																	.getServiceInfo());
													// Rows whose useAble is "1" are dropped; any other
													// value, including a missing one (""), is kept.
													if (!preServiceEntity
															.getUseAble()
															.equals("1")) {
														personlist
																.add(preServiceEntity);
													}
												}
												refreshPersonAdapter(personlist);
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// Besides ending the refresh, this shows img and picks the toast by
							// connectivity. With an active network it shows the failure message
							// and loads an image into img; without one it asks the user to check
							// the connection.
							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								super.onFailure(statusCode, content, error);
								mAbPullToRefreshView.onHeaderRefreshComplete();
								mAbPullToRefreshView.onFooterRefreshComplete();
								img.setVisibility(View.VISIBLE);
								if (isNetworkConnected(getBaseContext())) {
									BaseApplication.mInstance
											.display(
													"http://ww2.sinaimg.cn/bmiddle/89550654gw1e8qtmjixafg208c09et96.gif",
													img);
									Toast.makeText(getBaseContext(), "获取数据失败",
											Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(getBaseContext(),
											"请检查网络连接", Toast.LENGTH_SHORT)
											.show();
								}
								loadUtil.cancelAlertDialog();
							}
						});
	}

	/**
	 * The more button toggles the grid and its point marker. Opening reloads the types so the grid
	 * is current; closing only hides it.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;

		case R.id.more:

			if (show_more) {
				point.setVisibility(View.GONE);
				typeView.setVisibility(View.GONE);
				show_more = false;
			} else {
				point.setVisibility(View.VISIBLE);
				sendRequestForTypeList();
				typeView.setVisibility(View.VISIBLE);
				show_more = true;
			}

			break;

		}
	}

	/**
	 * Callback from a person row; the view's tag must be the row's Integer index into personlist.
	 * The result carries the selected type as "entity", the person as "entity1" and
	 * reservTypeLink, then the activity finishes.
	 */
	@Override
	public void click(View v) {
		position = (Integer) v.getTag();
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("entity", entity);
		it.putExtras(bundle);
		it.putExtra("entity1", personlist.get(position));
		it.putExtra("reservTypeLink", reservTypeLink);
		setResult(RESULT_OK, it);
		finish();
		TelephonyManager manager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			manager.getLine1Number();
			manager.getSubscriberId();
			TelephonyManager.class.getMethod("", int.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when a non-null context has an active network that reports itself
	 * available; otherwise returns false.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Any radio change closes the grid, resets every button to orange and paints the checked one
	 * white. type_1 to type_3 select typelistAll entries 0 to 2 and reload the people, so at least
	 * that many types must exist; initTypeButton makes the buttons for missing types unclickable.
	 * The more case only recolours child 3, so the layout must keep that button as the fourth
	 * child.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		typeView.setVisibility(View.GONE);
		point.setVisibility(View.GONE);
		show_more = false;
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			RadioButton item = (RadioButton) group.getChildAt(i);
			item.setTextColor(Color.rgb(255, 144, 26));
		}
		switch (checkedId) {
		case R.id.type_1:
			((RadioButton) group.getChildAt(0)).setTextColor(Color.WHITE);
			entity = typelistAll.get(0);
			reServTypeId = typelistAll.get(0).getServiceId();
			sendRequestForPersonList();
			break;
		case R.id.type_2:
			((RadioButton) group.getChildAt(1)).setTextColor(Color.WHITE);
			entity = typelistAll.get(1);
			reServTypeId = typelistAll.get(1).getServiceId();
			sendRequestForPersonList();
			break;
		case R.id.type_3:
			((RadioButton) group.getChildAt(2)).setTextColor(Color.WHITE);
			entity = typelistAll.get(2);
			reServTypeId = typelistAll.get(2).getServiceId();
			sendRequestForPersonList();
			break;
		case R.id.more:
			((RadioButton) group.getChildAt(3)).setTextColor(Color.WHITE);
			break;
		}
	}

	/**
	 * Grid positions index typelist, the types after the third. Example: with 5 types, grid
	 * position 1 is typelistAll entry 4. The clicked item is flagged 1 and the item at
	 * lastPosition 0, and the grid is redrawn. The clicked type then becomes the selection and its
	 * people are loaded.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		typelist.get(position).setFlag(1);
		typelist.get(lastPosition).setFlag(0);
		lastPosition = position;
		refreshTypeAdapter(typelist);
		entity = typelist.get(position);
		reServTypeId = typelist.get(position).getServiceId();
		sendRequestForPersonList();
	}
}
