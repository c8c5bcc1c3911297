/*
 * Combines two possibly-null objects into one hash as 31 × hash of the first plus hash of the
 * second.
 */
package com.lorrozo.Module.VerticalVideo;

import java.util.Objects;

public abstract class HashUtil {
  public static int combineHash(Object firstArgument, Object secondArgument) {
    return 31 * Objects.hashCode(firstArgument) + Objects.hashCode(secondArgument);
  }
}
