/*
 * Stand-in for a part of the Google Play services ads library, which is not served here: the class annotation that the library puts on its classes.
 */
package com.google.android.gms.internal.ads;

public @interface Eh {
}
