// Stand-in for Couchbase Lite's Collation: Unicode collation by locale, optionally ignoring case
// and accents.
package com.couchbase.lite;

import java.text.Collator;
import java.text.Normalizer;
import java.util.Locale;

public class Collation {
  String locale;
  boolean ignoreCase;
  boolean ignoreAccents;

  public static Unicode unicode() {
    return new Unicode();
  }

  public static class Unicode extends Collation {
    public Unicode locale(String locale) {
      this.locale = locale;
      return this;
    }

    public Unicode ignoreCase(boolean ignoreCase) {
      this.ignoreCase = ignoreCase;
      return this;
    }

    public Unicode ignoreAccents(boolean ignoreAccents) {
      this.ignoreAccents = ignoreAccents;
      return this;
    }
  }

  int compare(String a, String b) {
    Collator collator = Collator.getInstance(locale == null ? Locale.getDefault() : Locale.forLanguageTag(locale.replace('_', '-')));
    collator.setStrength(ignoreAccents ? Collator.PRIMARY : ignoreCase ? Collator.SECONDARY : Collator.TERTIARY);
    return collator.compare(a, b);
  }

  /** The string as this collation sees it, for pattern matching. */
  String fold(String s) {
    if (ignoreAccents) s = stripAccents(s);
    return ignoreCase ? s.toLowerCase(Locale.ROOT) : s;
  }

  static String stripAccents(String s) {
    return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
  }
}
