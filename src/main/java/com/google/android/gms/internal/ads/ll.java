/*
 * Builds three parallel lists of names and pairs of numbers, kept in ascending order by the first
 * number and then by the second, and a() hands the builder to il.
 */
package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.List;

public final class ll {
    final List<String> a = new ArrayList();
    final List<Double> b = new ArrayList();
    final List<Double> c = new ArrayList();

    public final il a() {
        return new il(this);
    }

    /**
     * Inserts before the first entry that is larger, comparing the first number and then the
     * second on ties. For example, first numbers [1.0, 3.0] plus 2.0 give [1.0, 2.0, 3.0]. An
     * equal pair goes after the existing equal ones.
     */
    public final ll a(String str, double d, double d2) {
        int i = 0;
        while (i < this.a.size()) {
            double doubleValue = this.c.get(i);
            double doubleValue2 = this.b.get(i);
            if (!(d < doubleValue) && (doubleValue != d || !(d2 < doubleValue2))) {
                i++;
            } else {
                this.a.add(i, str);
                this.c.add(i, Double.valueOf(d));
                this.b.add(i, Double.valueOf(d2));
                return this;
            }
        }
        this.a.add(str);
        this.c.add(Double.valueOf(d));
        this.b.add(Double.valueOf(d2));
        return this;
    }
}
