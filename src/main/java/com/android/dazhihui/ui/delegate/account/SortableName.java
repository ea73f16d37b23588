/*
 * Holds a display name and candidate code strings, and picks one code as the sort key, so sorting
 * orders entries by that code. An initial letter narrows the choice. Ordering uses the sort key,
 * while equality uses key or identity.
 */
package com.android.dazhihui.ui.delegate.account;

public final class SortableName implements Comparable {
  public String name;
  public String[] codes;
  private String initial = null;
  public String sortKey;
  private String key;

  /**
   * A non-SortableName argument throws ClassCastException at the cast.
   */
  public final int compareTo(Object object) {
    SortableName contactee = (SortableName) object;
    return getSortKey().compareTo(contactee.getSortKey());
  }

  public SortableName() {}

  /**
   * initial must be non-null. When it is non-empty, codes[0] must be non-empty too. The loop runs
   * once: if the first letter of codes[0] matches initial ignoring case, codes shrinks to that
   * code upper-cased. For example, codes {"zhang","chang"} with initial "z" gives codes {"ZHANG"}
   * and initial "Z".
   */
  public SortableName(String name, String[] codes, String initial) {
    super();
    if (!initial.equals("")) {
      String value = null;
      int i = 0;
      while (i <= 0) {
        if (((String) codes[0].subSequence(0, 1)).toUpperCase().equals((initial.toUpperCase()))) {
          value = codes[0].toUpperCase();
          break;
        }
        i++;
      }
      if (value != null && value.length() > 0) {
        codes = new String[] {value};
      }
    }

    this.name = name;
    this.codes = codes;
    this.initial = initial.toUpperCase();
  }

  /**
   * Computed once and cached in the public sortKey field, so a value assigned there earlier wins.
   * The key is the first code whose first character equals the upper-cased initial
   * (case-sensitive), or codes[0] if none matches. For example, codes {"li","Ze"} with initial "Z"
   * gives "Ze". An empty codes array throws.
   */
  public final String getSortKey() {
    if (sortKey == null) {
      int index = 0;
      if (this.initial != null) {
        for (int i = 0; i < this.codes.length; i++) {
          if (this.initial.equals(this.codes[i].subSequence(0, 1))) {
            index = i;
            break;
          }
        }
      }
      sortKey = this.codes[index];
    }
    return sortKey;
  }

  /**
   * Lists and adapters that call toString show the name.
   */
  public final String toString() {
    return this.name;
  }

  /**
   * key is never assigned in this class, so it is null unless set elsewhere; while it is null,
   * equality falls back to identity.
   */
  public final boolean equals(Object object) {
    if (key == null) {
      return this == object;
    }
    return key.equals(((SortableName) object).key);
  }
}
