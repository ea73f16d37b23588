/*
 * Shows a switch for a per-user boolean preference stored under "keyboard_ten_speed_name". The
 * switch image and one of two description texts show the stored value, and a click flips it, saves
 * it and notifies the chart holder chain.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppPreferences;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.ui.screen.LookFace;

public class TenSpeedControlView extends RelativeLayout implements View.OnClickListener{
	


	private View headView;
	private ImageView switchImage;
	private TextView titleText;
	private ColorStateList titleDefaultColors;
	private TextView openDesText;
	private TextView closeDesText;
	
	/**
	 * Optional; when it is null, clicks still change and save the preference but send no callback.
	 */
	private MinChartContainer holder;
	
	private Context context;
	
	public void setHolder(MinChartContainer holder) {
		this.holder = holder;
	}

	public TenSpeedControlView(Context context) {
		this(context, null);
	}
	
	public TenSpeedControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors chain here. The layout is inflated without a root, so it is added
	 * with explicit match-parent width and wrap-content height.
	 */
	public TenSpeedControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(this.context).inflate(R.layout.ten_speed_control_view, null);
        addView(view, lp);
        initialize(view);
	}

	private void initialize(View view){
		// findViewById is called on this view rather than on the parameter; that works because the
		// inflated layout was already added as a child.
		headView=findViewById(R.id.head);
		titleText=(TextView)findViewById(R.id.title_tv);
		// Taken before applyTheme can change the title color, so the white skin can restore the
		// color from the layout.
		titleDefaultColors=titleText.getTextColors();
		closeDesText=(TextView)findViewById(R.id.close_des);
		openDesText=(TextView)findViewById(R.id.open_des);
		switchImage=(ImageView)findViewById(R.id.switch_iv);
		switchImage.setOnClickListener(this);
		updateSwitchState();
		applyTheme(AppConfig2.getInstance().lookFace);
	}
	
	
	public final void updateSwitchState() {
		// The value is read per current user name and is false when nothing has been stored.
		if (AppPreferences.getInstance().getUserBoolean("keyboard_ten_speed_name",
				UserManager.getInstance().getUserName(), false)) {
			switchImage.setImageResource(R.drawable.ten_speed_open);
			openDesText.setVisibility(View.VISIBLE);
			closeDesText.setVisibility(View.GONE);
		} else {
			switchImage.setImageResource(R.drawable.ten_speed_close);
			openDesText.setVisibility(View.GONE);
			closeDesText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// isCheck holds the value before the click, so the UI is set to the opposite state and
		// !isCheck is saved.
		if(v.getId()==R.id.switch_iv){
			// 获取当前是否选中
			boolean isCheck = AppPreferences.getInstance().getUserBoolean("keyboard_ten_speed_name",UserManager.getInstance().getUserName(), false);
			// 若是已经选中
            if (isCheck) {
            	switchImage.setImageResource(R.drawable.ten_speed_close);
    			openDesText.setVisibility(View.GONE);
    			closeDesText.setVisibility(View.VISIBLE);
            } else {
             	switchImage.setImageResource(R.drawable.ten_speed_open);
     			openDesText.setVisibility(View.VISIBLE);
     			closeDesText.setVisibility(View.GONE);
            }
             //重新设置状态，存储改变后的选中状态
            AppPreferences.getInstance().putUserBoolean("keyboard_ten_speed_name", UserManager.getInstance().getUserName(), !isCheck);
            // Every link of the holder chain must exist for the callback. The enable callback runs
            // when the setting was off before the click, and the disable callback when it was on.
            if(holder!=null&&holder.getHolder()!=null&&holder.getHolder().getHolder()!=null){
            	if(!isCheck){
            		holder.getHolder().getHolder().onTenSpeedEnabled();
            	}else{
            		holder.getHolder().getHolder().onTenSpeedDisabled();
            	}
            }
		}
	}
	
	public final void applyTheme(LookFace look) {
		// The white skin restores the title color as set in the layout; only the dark skin overrides
		// it.
		if(look==LookFace.WHITE){
			headView.setBackgroundColor(0xFFF8F8F8);
			titleText.setTextColor(titleDefaultColors);
			closeDesText.setTextColor(0xFF999999);
			openDesText.setTextColor(0xFF222222);
		}else{
			headView.setBackgroundColor(0xFF1E2024);
			titleText.setTextColor(0xFFEF3939);
			closeDesText.setTextColor(0xFF656B6E);
			openDesText.setTextColor(0xFFEDF2F6);
		}
		postInvalidate();
	}
}
