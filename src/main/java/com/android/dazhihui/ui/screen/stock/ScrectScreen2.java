/*
 * Toggles a "web check" flag and shows its state, storing it as "1" or "0" under the key
 * "CHECK_C_BY_WEB_FLAG" in the SharedPreferences file of the same name. A static field caches the
 * flag. isWebCheckEnabled loads the stored value lazily on first use and after that reads only the
 * cache. The toggle writes the cache and the preference together, so the two stay in step. Outside
 * test mode isWebCheckEnabled returns false whatever is stored.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.AppConfig;

public class ScrectScreen2 extends BaseActivity
{
    private TextView statusView;
    private Button toggleButton;
    /**
     * Null means the preference has not been loaded yet; being static, it is shared by every
     * instance and by isWebCheckEnabled.
     */
    private static String webCheckFlag = null;

    @Override
    protected void init(Bundle savedInstanceState)
    {
        setContentView(R.layout.secret2);
        this.statusView = ((TextView)findViewById(R.id.tv));
        this.toggleButton = ((Button)findViewById(R.id.btn));
        refreshState();
        this.toggleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Outside test mode isWebCheckEnabled is false, so every click takes this branch
                // and stores "1" while the screen keeps showing the disabled state.
                if (!isWebCheckEnabled())
                {
                    webCheckFlag = "1";
                    // commit() writes synchronously before the view is refreshed.
                    getSharedPreferences("CHECK_C_BY_WEB_FLAG", Context.MODE_PRIVATE).edit().putString("CHECK_C_BY_WEB_FLAG", "1").commit();
                } else {
                    webCheckFlag = "0";
                    getSharedPreferences("CHECK_C_BY_WEB_FLAG", Context.MODE_PRIVATE).edit().putString("CHECK_C_BY_WEB_FLAG", "0").commit();
                }
                ScrectScreen2.this.refreshState();
            }
        });
    }

    private void refreshState()
    {
        if (!isWebCheckEnabled())
        {
            this.statusView.setText("web校验功能未开启！");
            this.toggleButton.setText("开启");
        }
        else
        {
            this.statusView.setText("web校验功能已开启！");
            this.toggleButton.setText("关闭");
        }
    }

    public static boolean isWebCheckEnabled()
    {
        boolean test = false;
        if(!AppConfig.isTestMode()){
            return test;
        }
        try
        {
            if (webCheckFlag == null) {
                // A missing key defaults to "0", i.e. disabled.
                webCheckFlag = AppContext.getInstance().getContext().getSharedPreferences("CHECK_C_BY_WEB_FLAG", Context.MODE_PRIVATE).getString("CHECK_C_BY_WEB_FLAG", "0");
            }
            test = webCheckFlag.equals("1");
        }
        catch (Exception e) {
            test = false;
        }
        return test;
    }
}
