/*
 * Shows a grid of house-lease categories taken from Macro.getHomeLease() and, when a cell is
 * tapped, opens NearCommonActivity with a HOUSETYPE extra chosen by the cell's position. onCreate
 * sets the layout, lets ViewUtils fill the @ViewInject fields, and only then calls initListener,
 * because the title, back button and grid fields are still null before injection.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.CommonEntity;
import com.calvemex.community.viewcomponent.HouseLeaseAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;

import java.util.List;

public class NearHouseLeaseActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.title)
    private TextView title;//标题
    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;//返回
    @ViewInject(R.id.homeLeaseGridView)
    private GridView homeLeaseGridView;
    private HouseLeaseAdapter hAdapter;
    /**
     * The list handed to the adapter, so its order is the order of the grid cells whose positions
     * onImageItemClick maps to house types.
     */
    List<CommonEntity> homeLease;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.house_lease_activity);
        ViewUtils.inject(NearHouseLeaseActivity.this);
        initListener();
    }

    private void initListener() {
        title.setText("房屋租赁");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        homeLease = Macro.getHomeLease();
        // screenWidth is inherited from BaseActivity and is passed through to the adapter
        // unchanged.
        hAdapter = new HouseLeaseAdapter(this, homeLease, screenWidth);
        homeLeaseGridView.setAdapter(hAdapter);
    }

    @Override
    public void onClick(final View v) {
        // Only the back button is registered with this listener, so every other id falls to the
        // default branch and does nothing.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * gridview点击事件监听
     */
    @OnItemClick(R.id.homeLeaseGridView)
    public void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Positions 0 to 3 map to HOUSETYPE 5 to 8, that is position plus 5; for example, tapping
        // the third cell (position 2) sends 7. Any other position starts no activity.
        switch (position) {
            case 0:
                intent.putExtra("HOUSETYPE", 5);
                intent.setClass(NearHouseLeaseActivity.this, NearCommonActivity.class);
                startActivity(intent);
                break;
            case 1:
                intent.putExtra("HOUSETYPE", 6);
                intent.setClass(NearHouseLeaseActivity.this, NearCommonActivity.class);
                startActivity(intent);
                break;
            case 2:
                intent.putExtra("HOUSETYPE", 7);
                intent.setClass(NearHouseLeaseActivity.this, NearCommonActivity.class);
                startActivity(intent);
                break;
            case 3:
                intent.putExtra("HOUSETYPE", 8);
                intent.setClass(NearHouseLeaseActivity.this, NearCommonActivity.class);
                startActivity(intent);
                break;
        }
    }
}
