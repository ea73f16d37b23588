/*
 * Holds the text fields for one comment submission: type, mac, user, nick, opid and content, plus
 * a reply id, token, stock or title depending on which of the four constructors builds it. The two
 * int-typed constructors store type as its decimal text, so 3 becomes "3"; the String-typed ones
 * keep type exactly as passed, including null. Only type, mac, user, opid and content can be read
 * back here.
 */
package com.android.dazhihui.ui.model.stock;

public class CommentBodyField extends FieldBase {
  private String type = "";
  private String mac = "";
  private String user = "";
  private String nick = "";
  private String opid = "";
  /**
   * Every constructor overwrites content, so this "0" default is never seen once an object exists.
   */
  private String content = "0";
  private String rpid = "";// 回复评论的id
  /**
   * token, stock and title have no initializer, so they stay null unless the eight- or
   * nine-argument constructor sets them, unlike the other fields, which start as empty strings.
   */
  private String token;
  private String stock;
  private String title;

  public CommentBodyField(int type, String mac, String user, String nick, String opid,
      String content) {
    this.type = String.valueOf(type);
    this.mac = mac;
    this.user = user;
    this.nick = nick;
    this.opid = opid;

    this.content = content;
  }

  public CommentBodyField(int type, String mac, String user, String nick, String opid,
      String rpid, String content) {
    this.type = String.valueOf(type);
    this.mac = mac;
    this.user = user;
    this.nick = nick;
    this.opid = opid;
    this.rpid = rpid;
    this.content = content;
  }

  /**
   * rpid is not set by this constructor or the next one, so it keeps its empty-string default.
   */
  public CommentBodyField(String type, String mac, String user, String nick, String opid,
      String content, String token, String stock) {
    this.type = type;
    this.mac = mac;
    this.user = user;
    this.nick = nick;
    this.opid = opid;
    this.content = content;
    this.token = token;
    this.stock = stock;
  }
  
  public CommentBodyField(String type, String mac, String user, String nick, String opid,
	      String content, String token, String stock, String title) {
	    this.type = type;
	    this.mac = mac;
	    this.user = user;
	    this.nick = nick;
	    this.opid = opid;
	    this.content = content;
	    this.token = token;
	    this.stock = stock;
	    this.title = title;
	  }

  public String getType() {
    return type;
  }

  public String getMac() {
    return mac;
  }

  public String getUser() {
    return user;
  }

  public String getOpid() {
    return opid;
  }
  
  public String getContent() {
    return content;
  }

}
