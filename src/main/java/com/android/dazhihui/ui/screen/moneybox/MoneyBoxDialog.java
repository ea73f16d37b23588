/*
 * Shows a message dialog in the MoneyBoxDialog style with a title, content and up to two optional
 * buttons. The constructor stores the title and content, and setOkButton and setCancelButton store
 * each button's text and listener. onCreate reads all of these once, when the dialog view is first
 * built, so the setters must be called before the dialog is first shown.
 */
package com.android.dazhihui.ui.screen.moneybox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * 
 * 弹框提示dialog.
 * 
 */

public final class MoneyBoxDialog extends Dialog {
	
    Context context;		//上下文
    String title;			//标题文本
    String content;			//内容文本
    String okText;			//确定按钮的文字
    String cancelText;		//取消按钮的文字
    View.OnClickListener okListener;	//确定按钮的监听
    View.OnClickListener cancelListener;//取消按钮的监听

    /**
     * 构造函数
     */
    public MoneyBoxDialog(Context context, String title, String content) {
    	
        super(context, R.style.MoneyBoxDialog);
        
        this.context = context;
        
        this.title = title;
        
        this.content = content;
    }

    
    /**
     * 设置并显示确定按钮
     * @param text 按钮文字
     * @param listener 点击监听
     */
    public final void setOkButton(String text, View.OnClickListener listener) {
    	
        this.okText = text;
        
        this.okListener = listener;
    }

    
   /**
    * 设置并显示取消按钮
    * @param text 按钮文字
    * @param listener 点击监听
    */
    public final void setCancelButton(String text, View.OnClickListener listener) {
    	
        this.cancelText = text;
        
        this.cancelListener = listener;
    }

    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // The no-title feature has to be requested before setContentView, because the platform
        // rejects window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.moneybox_dialog);
        
        TextView titleText = (TextView) findViewById(R.id.title);
        TextView infoText = (TextView) findViewById(R.id.content);
        Button okButton = (Button)findViewById(R.id.button_ok);
        Button cancelButton = (Button)findViewById(R.id.button_cancel);

        // Prefixing an empty string turns a null title or content into the displayed text "null"
        // instead of passing null to setText.
        titleText.setText(""+title);
        infoText.setText(""+content);
        
        // A button is filled in and made visible only when its text was set; otherwise it keeps
        // the visibility the layout gives it. A null listener leaves that button without a click
        // handler.
        if (okText != null) {
            okButton.setText(""+okText);
            okButton.setOnClickListener(okListener);
            okButton.setVisibility(View.VISIBLE);
        }
        
        if (cancelText != null) {
            cancelButton.setText(""+cancelText);
            cancelButton.setOnClickListener(cancelListener);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }
}
