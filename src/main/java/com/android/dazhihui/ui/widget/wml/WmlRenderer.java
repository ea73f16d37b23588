/*
 * Flattens a token list from WmlParser into the plain text of its cards. render walks the tokens
 * once. Each opening card tag sets title and starts an inner scan that copies text tokens into
 * buffer and turns br tags into newlines, until the matching card end tag. Tokens outside cards
 * add no text. reset creates buffer and must run before render; title and elementCount carry over
 * from one call to the next.
 */
package com.android.dazhihui.ui.widget.wml;

import com.android.dazhihui.ui.screen.BaseActivity;

import java.util.Enumeration;
import java.util.Vector;

/**
 * wml页面绘制类
 */

public final class WmlRenderer {
    private int pendingDepth;

    private final int maxDepth;

    // 已处理的元素个数
    private int elementCount;

    private final int maxCount;

    private String lastText;

    private Vector headStack;

    private Vector tagStack;

    private int cardLevel;

    private int bodyLevel;

    // 标题
    String title;

    private Vector cardStack;

    private String cardId;

    private String paragraph;

    private String link;

    // wml解析器
    private WmlParser parser;

    // 屏幕宽度
    private int displayWidth;

    // 屏幕高度
    private int displayHeight;

    // 所属activity
    BaseActivity activity;

    // 绘制出的文本
    StringBuffer buffer;

    private String href;

    private String alt;

    /**
     * 构造函数
     *
     * @param parser wml解析器
     */
    public WmlRenderer(WmlParser parser) {
        this.pendingDepth = 0;
        this.lastText = "";
        this.cardLevel = 0;
        this.bodyLevel = 0;
        this.cardId = null;
        this.paragraph = null;
        this.link = "";
        this.href = "";
        this.alt = "";
        this.maxDepth = 8;
        this.maxCount = 2;
        this.parser = parser;
        // The display size is copied once here, so later changes on the parser are not seen.
        displayWidth = parser.displayWidth;
        displayHeight = parser.displayHeight;
        this.headStack = new Vector();
        this.tagStack = new Vector();
        this.cardStack = new Vector();
    }

    /**
     * 初始化
     */
    public final void reset() {
        // A new StringBuffer on each call drops the previous text. render appends to it and throws
        // NullPointerException on the first text token if reset never ran.
        this.buffer = new StringBuffer();
    }

    /**
     * 开始页面绘制
     */
    public final void render(Vector tokens) {
        // key holds the name of the open card, so the inner loop knows which end tag closes it.
        String key = null;
        WmlTag wmlTag = null;

        // The label lets the inner loop resume this loop directly once a card closes. Both loops
        // share one enumeration, so tokens consumed inside a card are not seen again here.
        cardLoop:
        for (Enumeration enume = tokens.elements(); enume.hasMoreElements(); ) {
            Object token = enume.nextElement();
            // elementCount grows for every token in both loops, and reset does not clear it.
            elementCount++;
            // Tokens are either WmlTag or String; a text token at this level lies outside any card
            // and is dropped.
            if (token instanceof WmlTag) {
                wmlTag = (WmlTag) token;

                // head标签跳过
                if (wmlTag.name.equals("head")) {
                    // Only the head tag itself is skipped; text after it is dropped like any other
                    // text outside a card.
                    continue;
                }

                // Only an opening tag (kind 1) starts collection, so a self-closing card (kind 3)
                // is ignored. Names compare case-sensitively, so an upper-case CARD tag without
                // attributes keeps its case and does not match.
                if (wmlTag.name.equals("card") && wmlTag.kind == 1) {
                    key = wmlTag.name;

                    if (wmlTag.attributes != null) {
                        // A card with no title attribute, or with no attributes at all, sets title
                        // to null; after several cards, title holds the last card's value.
                        token = wmlTag.attributes.get("title");
                        if (token != null) {
                            title = (String) token;
                        } else {
                            title = null;
                        }
                    } else {
                        title = null;
                    }

                    // 收集card内文字，直到card结束标签
                    while (enume.hasMoreElements()) {
                        // If no card end tag follows, this loop consumes every remaining token and
                        // keeps all later text, and the outer loop then ends.
                        token = enume.nextElement();
                        elementCount++;
                        // Text is appended as is; the cast means any non-tag token that is not a
                        // String throws ClassCastException.
                        if (!(token instanceof WmlTag)) {
                            buffer.append((String) token);
                            continue;
                        }

                        WmlTag innerTag = (WmlTag) token;
                        // Only an end tag with the open card's name closes it; a nested card start
                        // tag just falls through. Example: the tokens card title="A", "Hi", br/,
                        // "there", /card leave title "A" and buffer "Hi\nthere".
                        if (innerTag.name.equals(key) && innerTag.kind == 2) {
                            continue cardLoop;
                        }

                        // p and every other tag except br add nothing. br adds one newline
                        // whatever its kind, so an open br plus a close br gives two.
                        if (!innerTag.name.equals("p")) {
                            if (innerTag.name.equals("br")) {
                                buffer.append("\n");
                            }
                        }
                    }
                }

                if (wmlTag.name.equals("body")) {
                    switch (wmlTag.kind) {
                        default:
                            break;
                    }
                }
            }
        }
    }

}
