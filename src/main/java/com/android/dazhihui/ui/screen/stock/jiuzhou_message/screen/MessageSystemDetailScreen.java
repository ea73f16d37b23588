/*
 * Shows one system message in full. init reads the title, name, time and description from the
 * intent extras, then fills the three text views through setTextOrHide, which hides any view whose
 * text is empty. The header's title and back action come from configureHeader and onHeaderClick,
 * as in the other message screens.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 系统消息详情页面
 */
public class MessageSystemDetailScreen extends BaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener{
    /**
     * 头部标题栏
     */
    private DzhHeader header;
    /**
     * 接收到的头部标题
     */
    private String title;
    /**
     * 标题内容
     */
    private TextView titleTv;
    /**
     * 时间内容
     */
    private TextView timeTv;
    /**
     * 详情内容
     */
    private TextView detailTv;
    /**
     * 名字,时间,详情
     */
    private String name,time,description;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.system_detail_layout);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When the intent has no extras at all, every field stays null; title is then null in
            // the header, and all three text views are hidden.
            title = bundle.getString("title", "系统消息");
            name = bundle.getString("name", "");
            time = bundle.getString("time", "");
            description = bundle.getString("des", "");
        }

        header = (DzhHeader) findViewById(R.id.dzhHeader);
        titleTv = (TextView) findViewById(R.id.title_tv);
        timeTv = (TextView) findViewById(R.id.time_tv);
        detailTv = (TextView) findViewById(R.id.detail_tv);
        // setup runs after title has been read, so configureHeader sees the title from the extras.
        header.setup(this, this);

        //给控件填充内容，名字，时间，详情
        setTextOrHide(titleTv, name);
        setTextOrHide(timeTv, time);
        setTextOrHide(detailTv, description);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing extra hides its view. For example,
     * time "" gives timeTv GONE, while any non-empty text shows the view and sets the text.
     */
    private static void setTextOrHide(TextView view,String text){
        if(TextUtils.isEmpty(text)){
            view.setVisibility(View.GONE);
        }else{
            // Visibility is set in both branches, so a view's state never depends on what the
            // layout declared.
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = title;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // The tag is cast to Integer without a check; tag 0 finishes the screen, and the click
        // always reports false.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        header.changeLookFace(lookface);
    }
}
