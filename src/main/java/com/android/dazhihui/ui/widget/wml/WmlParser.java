/*
 * Turns a WML byte array into plain text. The bytes are decoded as UTF-8, or with the platform
 * charset if that fails, and WmlTokenizer splits them into tags and text and then unescapes them.
 * The tokens then go to the single WmlRenderer owned here, and getText reads that renderer's
 * buffer. The renderer shares the activity passed in and copies the display fields once, when it
 * is constructed. getText works only after parse has run with non-null content.
 */
package com.android.dazhihui.ui.widget.wml;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * wml脚本解析类
 */

public final class WmlParser {
    //----------------------------------------------------------
    // 成员变量
    //----------------------------------------------------------
    // 语义分析器
    private WmlTokenizer tokenizer;

    // wml绘制器
    private WmlRenderer renderer;

    private String charset;

    // 屏幕宽度
    int displayWidth;

    // 屏幕高度
    int displayHeight;

    /**
     * 构造函数
     */
    public WmlParser(BaseActivity activity) {
        // The renderer built below copies displayWidth and displayHeight in its constructor, so it
        // keeps their values at this point, which are still the int default 0.
        this.charset = "UTF-8";

        // 语义分析器
        tokenizer = new WmlTokenizer();
        // wml绘制器
        renderer = new WmlRenderer(this);
        // 设置所属Activity
        renderer.activity = activity;
    }

    /**
     * Returns the text of the last render. buffer exists only once parse has called
     * renderer.reset, so calling this before any non-null parse throws NullPointerException.
     */
    public final String getText() {
        return this.renderer.buffer.toString();
    }

    /**
     * wml解析
     *
     * @param content wml脚本字节数组
     */
    public final void parse(byte[] content) {
        // A null array leaves the renderer and its previous text untouched.
        if (content == null) {
            return;
        }

        InputStreamReader strReader = null;

        ByteArrayInputStream byteReader = new ByteArrayInputStream(content, 0, content.length);
        // InputStreamReader throws UnsupportedEncodingException for an unknown charset name; the
        // catch then decodes with the platform default charset instead.
        try {
            strReader = new InputStreamReader(byteReader, charset);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            strReader = new InputStreamReader(byteReader);
        }

        // 语义分析成标签列表
        Vector result = WmlTokenizer.tokenize(strReader);
        // reset comes before render on both paths, so each parse replaces the previous text rather
        // than adding to it.
        Vector unescaped;
        try {
            // 字符转义解析
            unescaped = WmlTokenizer.unescape(result);
        } catch (Exception e) {
            // If unescaping fails, the tokens are rendered as tokenize produced them, so the page
            // still shows.
            ThrowableExtension.printStackTrace(e);
            // 重置绘制器
            renderer.reset();
            // 开始页面绘制
            renderer.render(result);
            return;
        }

        // 重置绘制器
        renderer.reset();
        // 开始页面绘制
        renderer.render(unescaped);
    }
}
