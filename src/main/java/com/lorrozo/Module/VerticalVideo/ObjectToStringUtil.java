/*
 * Builds a readable string of the form SimpleName[name=value, ...] by pairing semicolon-separated
 * property names with an array of field values by position.
 */
package com.lorrozo.Module.VerticalVideo;

public abstract class ObjectToStringUtil {
  public static String buildToString(Object[] fields, Class klass, String propertyNameSeparatedBySemicolon) {
    // An empty name string gives no names and so "SimpleName[]". fields must hold at least as many
    // entries as there are names, since fields[idx] is read for each name.
    String[] propertyNames = (propertyNameSeparatedBySemicolon.length() == 0) ? new String[0] : propertyNameSeparatedBySemicolon.split(";");
    StringBuilder builder = new StringBuilder();

    builder.append(klass.getSimpleName());
    builder.append("[");

    for (int idx = 0; idx < propertyNames.length; idx++) {
      builder.append(propertyNames[idx]);
      builder.append("=");
      builder.append(fields[idx]);

      if (idx != propertyNames.length - 1) builder.append(", ");
    }

    builder.append("]");

    return builder.toString();
  }
}
