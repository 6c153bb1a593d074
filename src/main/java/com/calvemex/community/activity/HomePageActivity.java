/*
 * Personal page that shows the user's avatar, nickname, signature, account number and
 * certification state from the "DATA_MYHOUSE" preferences, and opens other screens from its
 * entries. onCreate injects the views and registers this activity as click listener on each entry.
 * onResume reads the preferences again each time the page becomes visible, so changes made on
 * other screens appear on return. The settings button is started for a result, which
 * onActivityResult uses to redraw the profile fields. Exiting takes two back presses within three
 * seconds, tracked by isWaitingExit, which a Timer clears.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.ourtownchat.MyNoticeActivity;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.widget.RoundImageView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

public class HomePageActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.settingBtn)
    private LinearLayout settingBtn;
    @ViewInject(R.id.hp_headUrl)
    private RoundImageView hp_headUrl;
    @ViewInject(R.id.hp_username)
    private TextView hp_username;
    @ViewInject(R.id.hp_account)
    private TextView tvAccount;//爱悠账号
    @ViewInject(R.id.hp_isOwner)
    private TextView hp_isOwner;
    @ViewInject(R.id.hp_signature)
    private TextView hp_signature;

    @ViewInject(R.id.mydeploy)
    private LinearLayout mydeploy;

    @ViewInject(R.id.myShopOrder)
    private LinearLayout myShopOrder;
    @ViewInject(R.id.myTickets)
    private LinearLayout myTickets;
    @ViewInject(R.id.myGroup)
    private LinearLayout myGroup;
    @ViewInject(R.id.myMsg)
    private LinearLayout myMsg;
    @ViewInject(R.id.setting)
    private LinearLayout setting;
    @ViewInject(R.id.layout_renzheng)
    private LinearLayout llAuthentication;
    //子账号管理
    @ViewInject(R.id.addSubAcount)
    private LinearLayout ll_addSubAcount;
    @ViewInject(R.id.subacount_list)
    private LinearLayout ll_subAcountList;
    //配送管理
    @ViewInject(R.id.activity_home_page_peisong)
    private LinearLayout ll_peisong;

    private SharePreferenceUtil spData;
    /**
     * Request code for the settings screen, matched in onActivityResult.
     */
    public static final int SETTING = 1;

    /**
     * True only during the three-second window after a first back press; set on the UI thread and
     * cleared either by the second press or by the timer thread.
     */
    private boolean isWaitingExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isWaitingExit = false;
        setContentView(R.layout.home_page_activity);
        // Created here so it exists before onResume, which Android always calls after onCreate,
        // reads from it.
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        ViewUtils.inject(this);
        // Must follow ViewUtils.inject, since the annotated view fields are still null before
        // injection.
        initListenr();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The avatar is loaded only when a head url is stored; the full address is F_PHOTO_URL
        // followed by that stored path.
        if (!StringUtils.isEmpty(spData.getHeadUrl())) {
            BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + spData.getHeadUrl(), hp_headUrl);
        }
        // Sub-account entries appear only when the master account value is 0 and the certification
        // flag is "1"; for example, master 1 with flag "1", or master 0 with flag "0", hides both.
        if (spData.getMasterAccount() == 0 && spData.getCertificationFlag().equals("1")) {
            ll_addSubAcount.setVisibility(View.VISIBLE);
            ll_subAcountList.setVisibility(View.VISIBLE);
        } else {
            ll_addSubAcount.setVisibility(View.GONE);
            ll_subAcountList.setVisibility(View.GONE);
        }
        // Placeholder only; the nickname check further down always overwrites it.
        hp_username.setText("我的");
        if (spData.getCertificationFlag().equals("1")) {
            // The literal text "null" counts as no nickname here, so the user name is shown
            // instead.
            if (spData.getPetname().equals("null")) {
                hp_isOwner.setText(spData.getUserName());
            } else {
                hp_isOwner.setText(spData.getPetname());
            }
            llAuthentication.setVisibility(View.GONE);
        } else {
            // Uncertified users see the status text that Macro.cerfireMap maps their flag to, plus
            // the authentication entry so they can start certification.
            hp_isOwner.setText(Macro.cerfireMap.get(spData.getCertificationFlag()));
            llAuthentication.setVisibility(View.VISIBLE);
        }
        // Both branches above leave the account line to this step, which shows the stored mobile
        // phone number after the "爱悠账号:" label.
        tvAccount.setText("爱悠账号:" + spData.getMobilePhone());

        String petname = spData.getPetname();
        String introduce = spData.getIntroduce();
        if (!StringUtils.isEmpty(petname)) {
            hp_username.setText(petname);
        } else {
            hp_username.setText("暂无昵称");
        }

        if (!StringUtils.isEmpty(introduce)) {
            hp_signature.setText("签名：" + introduce);
        } else {
            hp_signature.setText("暂无签名");
        }
    }

    private void initListenr() {
        settingBtn.setOnClickListener(this);
        mydeploy.setOnClickListener(this);
        myShopOrder.setOnClickListener(this);
        myTickets.setOnClickListener(this);
        myGroup.setOnClickListener(this);
        myMsg.setOnClickListener(this);
        setting.setOnClickListener(this);
        llAuthentication.setOnClickListener(this);
        ll_addSubAcount.setOnClickListener(this);
        ll_subAcountList.setOnClickListener(this);

        ll_peisong.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Some cases replace this intent with new Intent(this, cls), which targets the same kind
        // of screen as setClass does.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.settingBtn:
                intent.setClass(HomePageActivity.this, SetActivity.class);
                // Only the settings screen is started for a result, so it alone triggers the
                // refresh in onActivityResult.
                startActivityForResult(intent, SETTING);
                break;
            case R.id.myMsg:
                intent.setClass(HomePageActivity.this, MyNoticeActivity.class);
                startActivity(intent);
                break;

            case R.id.addSubAcount:
                intent = new Intent(this, AddSubAcountActivity.class);
                startActivity(intent);
                break;

            case R.id.subacount_list:
                intent = new Intent(this, SubAcountListActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_renzheng:
                intent = new Intent(this, UserIdentificateActivity.class);
                startActivity(intent);
                break;
            case R.id.mydeploy:
                intent.setClass(HomePageActivity.this, MyPublishActivity.class);
                startActivity(intent);
                break;

            case R.id.myShopOrder:
                intent.setClass(HomePageActivity.this, MyOrderActivity1.class);
                // The order screen receives "isorder" set to true.
                intent.putExtra("isorder", true);
                startActivity(intent);

                break;
            case R.id.myTickets:
                intent.setClass(HomePageActivity.this, MyTicketActivity.class);
                startActivity(intent);

                break;
            case R.id.myGroup:
                intent.setClass(HomePageActivity.this, PreServiceActivity.class);
                startActivity(intent);
                break;
            case R.id.myGoods:
                intent.setClass(HomePageActivity.this, MyGoodsActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_home_page_peisong:
                intent.setClass(HomePageActivity.this, MyPeiSongActivity.class);
                startActivity(intent);
                break;
            case R.id.setting:
                intent.setClass(HomePageActivity.this, MoreActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        // On return, Android calls this before onResume, which then sets these same fields again
        // from the same preferences.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SETTING:
                    String petname = spData.getPetname();
                    String introduce = spData.getIntroduce();
                    if (!StringUtils.isEmpty(petname)) {
                        hp_username.setText(petname);
                    } else {
                        hp_username.setText("暂无昵称");
                    }
                    if (!StringUtils.isEmpty(introduce)) {
                        hp_signature.setText(introduce);
                    } else {
                        hp_signature.setText("暂无签名");
                    }
                    BaseApplication.mInstance.display(DConfig.F_PHOTO_URL+spData.getHeadUrl(), hp_headUrl);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two-step exit: for example, a press at 0 s shows the toast, and a second press at 2 s
        // exits; if the second press comes at 4 s, the timer has already cleared the flag, so the
        // toast shows again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isWaitingExit) {
                isWaitingExit = false;
                // tack.exit() is called first, then System.exit(0) ends the whole process.
                tack.exit();
                System.exit(0);
            } else {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                isWaitingExit = true;
                // Each first press creates a new Timer whose task runs once after 3000 ms on the
                // timer's own thread and clears the flag.
                Timer timer = new Timer();
                TimerTask delayTimeToPressBack = new TimerTask() {
                    @Override
                    public void run() {
                        isWaitingExit = false;
                    }
                };
                timer.schedule(delayTimeToPressBack, 3000);
            }
        } else {
            // Keys other than back get the default handling.
            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the back press in both branches, so the default back action
        // never finishes this activity.
        return true;
    }

}
