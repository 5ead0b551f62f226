/*
 * Static checks that throw unchecked exceptions: nulls raise NullPointerException naming the
 * argument, and non-null pairs must match by equals.
 */
package com.fenrevo.jpa.jpasupport.service.util;

public class Assert {

  public static void assertEquals(final Object object1, final Object object2) {
    assertNotNull(object1, "object1");
    assertNotNull(object2, "object2");
    if (!object1.equals(object2)) {
      throw new RuntimeException("Not match.");
    }
  }

  public static void assertNotNull(final Object object, final String objectName) {
    if (object == null) {
      // A null name gives an empty message instead of "null is null."
      throw new NullPointerException(objectName == null ? "" : objectName + " is null.");
    }
  }

}
