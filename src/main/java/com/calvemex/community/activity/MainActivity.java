/*
 * Hosts the app's four main screens as tabs of a TabHost and switches them from a RadioGroup bar.
 * onCreate reads the stored house id and phone number and, only when the stored push flag is on,
 * resumes push and registers that alias and tag. It then builds the tabs and the bar, and only
 * after that publishes itself through the static instance. Each radio id maps to a tab tag and to
 * a child position used for colouring. An alias callback retries a failed push registration later.
 */
package com.calvemex.community.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ab.http.AbHttpUtil;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.utils.ExampleUtil;
import com.calvemex.community.utils.SharePreferenceUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * @title 主页面
 */
public class MainActivity extends TabActivity {

    public RadioGroup radioGroup;
    private SharePreferenceUtil spData;
    private AbHttpUtil abHttpUtil;
    private String ailas;
    private Set<String> set;
    private static final String TAB_HOME = "TAB_HOME";  //首页
    public static final String TAB_WUYE = "TAB_WUYE";   //物业
    public static final String TAB_ZHOUBIAN = "TAB_ZHOUBIAN";  //周边
    public static final String TAB_ZHUYE = "TAB_ZHUYE";//主业
    public static final String TAB_MINE = "TAB_MINE";   //我的

    /**
     * Set as the last step of onCreate, so getMainActivity returns null until a MainActivity has
     * finished creating, and afterwards returns the most recently created one.
     */
    private static MainActivity instance;
    /**
     * Static and public so other screens can switch tabs through it; it stays null until initView
     * runs.
     */
    public static TabHost tabHost;

    public static MainActivity getMainActivity() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        /*********************推送******************************/
        abHttpUtil = AbHttpUtil.getInstance(this);
        // Gives the shared HTTP helper the same preferences file name that spData above reads.
        abHttpUtil.setSharedPreferencesFile("DATA_MYHOUSE");
        abHttpUtil.setUserId("ownerId");
        // The house id becomes the push alias; concatenating it with an empty string turns it into
        // text whatever type the getter returns.
        ailas = spData.getHouseId() + "";
        // Insertion-ordered tag set that holds only the stored mobile phone number.
        set = new LinkedHashSet<String>();
        set.add(spData.getMobilePhone());  //添加一个用户
        BaseApplication.mInstance.isOpen = true;
        // Push is resumed and the alias and tag are sent only when the stored flag is on; with it
        // off, onCreate makes no push calls.
        if (spData.getPushFlag()) {
            JPushInterface.resumePush(this);
            JPushInterface.setAliasAndTags(getApplicationContext(), ailas, set, mAliasCallback);
        }
        // The tabs and the bar are built before instance is published.
        initView();
        instance = this;
    }

    private void initView() {
        // Tabs are added in the order home, property, nearby, mine; switching goes by tag, so this
        // order only decides which tab is shown first.
        tabHost = getTabHost();
        /**
         * "首页"tabHost
         **/
        TabHost.TabSpec ts1 = tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME);
        Intent intent = new Intent(this, HomeActivity1.class);
        ts1.setContent(intent);
        tabHost.addTab(ts1);

        /**
         * "物业"tabHost
         **/
        TabHost.TabSpec ts2 = tabHost.newTabSpec(TAB_WUYE).setIndicator(TAB_WUYE);
        ts2.setContent(new Intent(this, WuyeActivity.class));
        tabHost.addTab(ts2);

        /**
         * "周边"tabHost
         **/
        TabHost.TabSpec ts3 = tabHost.newTabSpec(TAB_ZHOUBIAN).setIndicator(TAB_ZHOUBIAN);
        ts3.setContent(new Intent(this, NearShopCustomActivity.class));
        tabHost.addTab(ts3);

        /**
         * "我的"tabHost
         **/
        TabHost.TabSpec ts4 = tabHost.newTabSpec(TAB_MINE).setIndicator(TAB_MINE);
        ts4.setContent(new Intent(this, HomePageActivity.class));
        tabHost.addTab(ts4);

        // Each radio id gives a child position for colouring and a tag for the tab, e.g. checking
        // view3 colours child 2 and shows TAB_ZHOUBIAN, so the radio children must stay in the
        // same order as these ids.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.view1:
                        setTextColor(0);
                        tabHost.setCurrentTabByTag(TAB_HOME);
                        break;
                    case R.id.view2:
                        setTextColor(1);
                        tabHost.setCurrentTabByTag(TAB_WUYE);
                        break;
                    case R.id.view3:
                        setTextColor(2);
                        tabHost.setCurrentTabByTag(TAB_ZHOUBIAN);
                        break;
                    case R.id.view4:
                        setTextColor(3);
                        tabHost.setCurrentTabByTag(TAB_MINE);
                        break;
                    default:
                        break;
                }
            }
        });
        // Runs once, after the listener is attached, to shrink the icons of the bar buttons.
        setBound();
    }

    /**
     * Resets the first five children of radioGroup to the normal text colour, then gives the child
     * at position the highlight colour; each of those children must be a RadioButton.
     */
    private void setTextColor(int position) {
        for (int i = 0; i < 5; i++) {
            RadioButton button = (RadioButton) radioGroup.getChildAt(i);
            button.setTextColor(Color.rgb(92, 91, 87));
        }
        RadioButton button = (RadioButton) radioGroup.getChildAt(position);
        button.setTextColor(Color.rgb(220, 99, 0));
    }

    /**
     * Halves each button's top drawable with integer arithmetic, e.g. a 48x45 minimum size becomes
     * 24x22 (225/10 truncates to 22). It is reapplied with setCompoundDrawables so these bounds
     * are kept, and any left, right or bottom drawable is dropped.
     */
    private void setBound() {
        for (int i = 0; i < 5; i++) {
            RadioButton button = (RadioButton) radioGroup.getChildAt(i);
            Drawable[] drawables = button.getCompoundDrawables();
            Drawable drawable = drawables[1];
            drawable.setBounds(0, 0, drawable.getMinimumWidth() * 5 / 10, drawable.getMinimumHeight() * 5 / 10);//设置下图片的宽高
            button.setCompoundDrawables(null, drawable, null, null);
        }
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    /**
     * Handles the result of setAliasAndTags. For result code 6002, and only while the device is
     * connected, it schedules the same call again with this same callback, so the retry repeats
     * each time that code comes back; every other code is ignored.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    // timeout: try again after 60s
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The retry passes null where onCreate passed the phone-number tag
                                // set.
                                JPushInterface.setAliasAndTags(getApplicationContext(), ailas, null, mAliasCallback);
                            }
                        }, 1000 * 60);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
