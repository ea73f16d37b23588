/*
 * Settings screen where the user picks the page the app opens on by default and a begin/end time
 * window. Values are loaded from the "DefaultScreen" SharedPreferences in init, edited only in
 * fields, and written back only when the header's save button is pressed. Each radio choice maps
 * to a pair of pageSwitchTag and pageTabIndex. The two time rows share one picker dialog, and each
 * accepts a pick only if begin stays strictly before end.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class SettingDefaultScreen extends BaseActivity implements DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private RelativeLayout beginTimeLayout;
    private RelativeLayout endTimeLayout;
    private RadioGroup screenGroup = null;
    /**
     * A single picker instance serves both time rows; whichever row was clicked last installs the
     * listener that receives the picked time.
     */
    TimePickerDialog2 timePicker = null;
    TextView beginTimeView;
    TextView endTimeView;
    /**
     * Read together with pageTabIndex: the self-select and market options store the same
     * pageSwitchTag and differ only by pageTabIndex.
     */
    int pageSwitchTag = 0;//标签列表的切换
    int pageTabIndex = 0;//标签二级列表切换
    /**
     * These four values stay in memory only; leaving through the back button discards any edits.
     */
    int beginHour = 0;//起始时间的小时
    int beginMinute = 0;//起始时间的分钟
    int endHour = 0;//截止时间的小时
    int endMinute = 0;//截止时间的分钟
    private SharedPreferences prefs = null;
    /**
     * Created on the first save and reused for later saves on this screen.
     */
    private SharedPreferences.Editor editor = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.setting_default_page);
        //获取偏好对象
        this.prefs = getSharedPreferences("DefaultScreen", Context.MODE_PRIVATE);
        //调取数据
        this.pageSwitchTag = this.prefs.getInt("Page_Switch_Tag", 0);
        // These keys must match the ones written in the save handler, or a saved choice would not
        // be reloaded.
        this.pageTabIndex = this.prefs.getInt("Page_Tab_Index_Tag", 0);
        this.beginHour = this.prefs.getInt("Begin_Hour_Tag", 9);            //起始小时, 默认值为9
        this.beginMinute = this.prefs.getInt("Begin_Minute_Tag", 0);        //起始分钟, 默认值为0
        this.endHour = this.prefs.getInt("End_Hour_Tag", 16);               //截止小时, 默认值为16
        this.endMinute = this.prefs.getInt("End_Minute_Tag", 0);            //截止分钟, 默认值为0
        header = (DzhHeader) findViewById(R.id.customHeader);
        // Passing this as the config listener lets the header call configureHeader for its title,
        // save text and click handling.
        header.setup(this, this);
        screenGroup = (RadioGroup) findViewById(R.id.rgScreen);
        beginTimeLayout = (RelativeLayout) findViewById(R.id.rl_begintime);
        endTimeLayout = (RelativeLayout) findViewById(R.id.rl_endtime);
        beginTimeView = (TextView) findViewById(R.id.tv_begintime);
        endTimeView = (TextView) findViewById(R.id.tv_endtime);
        this.timePicker = new TimePickerDialog2(this);
        if (!AppConfig.isSupportMineTab()) {
            //不支持时隐藏我的选项
            findViewById(R.id.rbMine).setVisibility(View.GONE);
        }
        //更新时间的TextView
        setTimeText(beginTimeView, beginHour, beginMinute);
        setTimeText(endTimeView, endHour, endMinute);
        // The listener is registered before the stored selection is restored, so each check() call
        // below also runs it and re-derives the same tag/index pair.
        this.screenGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rbHome) {
                    //选择的是首页标签
                    pageSwitchTag = 0;
                    pageTabIndex = 0;
                } else if (checkedId == R.id.rbSelf) {
                    //选择的是自选标签
                    pageSwitchTag = 268435456;
                    pageTabIndex = 0;
                } else if (checkedId == R.id.rbMarket) {
                    //选择的是行情标签
                    pageSwitchTag = 268435456;
                    pageTabIndex = 1;
                } else if (checkedId == R.id.rbInfo) {
                    //选择的是资讯标签
                    pageSwitchTag = 536870912;
                    pageTabIndex = 0;
                } else if (checkedId == R.id.rbTrade) {
                    //选择的是交易标签
                    pageSwitchTag = 805306368;
                    pageTabIndex = 0;
                } else if (checkedId == R.id.rbMine) {
                    //选择的是我的标签
                    pageSwitchTag = 1073741824;
                    pageTabIndex = 0;
                }
            }
        });
        //按已保存的值选中对应的选项
        switch (this.pageSwitchTag) {
            case 0:
                this.screenGroup.check(R.id.rbHome);
                break;
            // Stored index 0 selects self-select; any other index selects market.
            case 268435456:
                if (this.pageTabIndex == 0) {
                    this.screenGroup.check(R.id.rbSelf);
                } else {
                    this.screenGroup.check(R.id.rbMarket);
                }
                break;
            case 536870912:
                this.screenGroup.check(R.id.rbInfo);
                break;
            case 805306368:
                this.screenGroup.check(R.id.rbTrade);
                break;
            case 1073741824:
                this.screenGroup.check(R.id.rbMine);
                break;
            // An unrecognised stored tag leaves no button checked and keeps the loaded values
            // until the user picks one.
            default:
                break;
        }

        /**
         * 开始时间被点击后触发的事件
         */
        this.beginTimeLayout.setOnClickListener(new View.OnClickListener() {
            // Sets the title, preloads the current begin time and replaces the picker's listener,
            // so the next picked time updates the begin field.
            public void onClick(View v) {
                SettingDefaultScreen.this.timePicker.setTitle("起始时间");
                SettingDefaultScreen.this.timePicker.setTime(beginHour, beginMinute);
                SettingDefaultScreen.this.timePicker.listener = new TimePickerDialog2.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        // Times are compared as minutes since midnight, e.g. 9:30 gives 570
                        // against the default end 16:00 = 960, so it is accepted; picking 16:00
                        // gives 960, not below 960, so it is rejected.
                        if ((hour*60 + minute) < (endHour*60 + endMinute)) {
                            beginHour = hour;
                            beginMinute = minute;
                            setTimeText(beginTimeView, beginHour, beginMinute);
                        } else {
                            // A rejected pick leaves the begin time and its label unchanged.
                            showToast("起始时间必须在截止时间在之前");
                        }
                    }
                };
            }
        });

        /**
         * 截止时间被点击后触发的事件
         */
        this.endTimeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingDefaultScreen.this.timePicker.setTitle("截止时间");
                SettingDefaultScreen.this.timePicker.setTime(endHour, endMinute);
                SettingDefaultScreen.this.timePicker.listener = new TimePickerDialog2.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        // The comparison is strict, so an end time equal to the begin time is
                        // refused just like an earlier one.
                        if ((beginHour*60 + beginMinute) < (hour*60 + minute)) {
                            endHour = hour;
                            endMinute = minute;
                            setTimeText(endTimeView, endHour, endMinute);
                        } else {
                            showToast("截止时间必须在起始时间之后");
                        }
                    }
                };
            }
        });
    }

    /** 显示toast */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(SettingDefaultScreen.this, msg, Toast.LENGTH_LONG);
        // The toast is centred on screen instead of using the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** 以 时:分 的格式显示时间 */
    static void setTimeText(TextView timeView, int hour, int minute) {
        // Only the minute is zero-padded: 9 and 5 give "9:05", while 16 and 30 give "16:30".
        timeView.setText(hour + ":" + (minute < 10 ? "0" + minute : minute));
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // The header is restyled along with the rest of the screen when the look changes.
        this.header.changeLookFace();
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 16680;
        config.rightText = "保存";
        config.title = getString(R.string.SystemSettingMenu_DefaultScreen);
        config.clickListener = new DzhHeader.HeaderClickListener() {
            @Override
            public final boolean onHeaderClick(View view) {
                // The clicked view's tag identifies the button: 0 is back and 3 is save. Any other
                // tag is ignored but still reported as handled by returning true.
                int id = (Integer) view.getTag();
                switch (id) {
                    case 0: {
                        //左按钮(返回键)
                        finish();
                        break;
                    }
                    // This is the only place the settings are persisted; commit writes them
                    // synchronously before the success toast appears.
                    case 3: {
                        //右按钮(保存键)
                        if (editor == null) {
                            editor = prefs.edit();
                        }
                        //保存切换数据
                        editor.putInt("Page_Switch_Tag", pageSwitchTag);
                        editor.putInt("Page_Tab_Index_Tag", pageTabIndex);
                        //保存时间数据
                        editor.putInt("Begin_Hour_Tag", beginHour);
                        editor.putInt("Begin_Minute_Tag", beginMinute);
                        editor.putInt("End_Hour_Tag", endHour);
                        editor.putInt("End_Minute_Tag", endMinute);
                        //保存数据
                        editor.commit();
                        //显示toast，让用户知道保存成功
                        showToast("保存成功");
                        break;
                    }
                }
                return true;
            }
        };
    }

    /**
     * Left empty; the header is looked up directly in init instead.
     */
    @Override
    public final void setHeader(DzhHeader header) {

    }
}
