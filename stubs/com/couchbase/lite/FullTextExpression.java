// Stand-in for Couchbase Lite's FullTextExpression: MATCH over the words of the properties that
// the named full-text index covers; every word searched for must be there.
package com.couchbase.lite;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class FullTextExpression {
  private final String indexName;

  private FullTextExpression(String indexName) {
    this.indexName = indexName;
  }

  public static FullTextExpression index(String indexName) {
    return new FullTextExpression(indexName);
  }

  public Expression match(String text) {
    return Expression.of(row -> {
      Index index = row.database.getIndex(indexName);
      if (!(index instanceof FullTextIndex)) {
        throw new QueryFailure(new CouchbaseLiteException("No full-text index " + indexName,
            CouchbaseLiteException.DOMAIN, CouchbaseLiteException.MISSING_INDEX));
      }
      boolean ignoreAccents = ((FullTextIndex) index).ignoreAccents;
      Document document = row.source(null);
      Set<String> words = new HashSet<>();
      for (String property : index.properties) {
        Object value = document == null ? null : Values.path(document.data, property.split("\\."), 0);
        if (value instanceof String) words.addAll(words((String) value, ignoreAccents));
      }
      // Words must match exactly, with no stemming and no MATCH syntax (OR, NEAR, trailing *),
      // unlike Couchbase Lite, which supports both.
      Set<String> wanted = words(text, ignoreAccents);
      return !wanted.isEmpty() && words.containsAll(wanted);
    });
  }

  private static Set<String> words(String text, boolean ignoreAccents) {
    String folded = (ignoreAccents ? Collation.stripAccents(text) : text).toLowerCase(Locale.ROOT);
    Set<String> words = new HashSet<>(Arrays.asList(folded.split("[^\\p{L}\\p{N}]+")));
    words.remove("");
    return words;
  }
}
