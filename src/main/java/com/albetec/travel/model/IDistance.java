/*
 * Exposes a distance as a boxed Float, which an implementation may return as null.
 */
package com.albetec.travel.model;

public interface IDistance {
    public Float getDistance();
}
