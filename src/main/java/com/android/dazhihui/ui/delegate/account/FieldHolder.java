/*
 * Holds a count and up to twelve text values in public fields, with setters for eleven of them
 * that ignore null and a clone that copies every field. All texts start as the empty string.
 */
package com.android.dazhihui.ui.delegate.account;

public final class FieldHolder implements Cloneable {
  public int count;
  public String text1 = "";
  public String text2 = "";
  public String text3 = "";
  public String text4 = "";
  public String text5 = "";
  public String text6 = "";
  public String text7 = "";
  public String text8 = "";
  public String text9 = "";
  public String text10 = "";
  public String text11 = "";
  public String text12 = "";

  /**
   * A null argument leaves the current value in place, so calling a setter never makes a field
   * null. The same holds for every setText method below; text12 has no setter and is set only
   * through its field.
   */
  public final void setText1(String text) {
    if (text != null) {
      this.text1 = text;
    }
  }

  public final void setText2(String text) {
    if (text != null) {
      this.text2 = text;
    }
  }

  public final void setText5(String text) {
    if (text != null) {
      this.text5 = text;
    }
  }

  public final void setText3(String text) {
    if (text != null) {
      this.text3 = text;
    }
  }

  public final void setText4(String text) {
    if (text != null) {
      this.text4 = text;
    }
  }

  public final void setText6(String text) {
    if (text != null) {
      this.text6 = text;
    }
  }

  public final void setText7(String text) {
    if (text != null) {
      this.text7 = text;
    }
  }

  public final void setText8(String text) {
    if (text != null) {
      this.text8 = text;
    }
  }

  public final void setText9(String text) {
    if (text != null) {
      this.text9 = text;
    }
  }

  public final void setText10(String text) {
    if (text != null) {
      this.text10 = text;
    }
  }

  public final void setText11(String text) {
    if (text != null) {
      this.text11 = text;
    }
  }

  /**
   * Object.clone copies each field into a new object. The fields are an int and immutable Strings,
   * so later setter calls on the copy never change the original. The class implements Cloneable,
   * so this call succeeds.
   */
  @Override
  public final Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
