/*
 * Holds either a value or an error, with equality and hashing that compare errors by their string
 * form rather than by identity.
 */
package com.tapsdk.tapad;

import java.util.Arrays;

public final class Result<V> {
    public final V value;
    public final Throwable error;

    public Result(IdentifierInfo info) {
        this.value = (V) info;
        this.error = null;
    }

    public Result(Throwable th) {
        this.error = th;
        this.value = null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Result)) {
            return false;
        }
        Result result = (Result) obj;
        V v = this.value;
        // Results are equal when this value is non-null and equals the other's value. Otherwise
        // both errors must be non-null with matching toString. So two results whose value and
        // error are both null are equal only when they are the same object.
        if (v != null && v.equals(result.value)) {
            return true;
        }
        Throwable th = this.error;
        if (th == null || result.error == null) {
            return false;
        }
        return th.toString().equals(result.error.toString());
    }

    @Override
    public final int hashCode() {
        // Hashing the error's string keeps results whose distinct exceptions print the same text
        // on the same hash, matching equals.
        return Arrays.hashCode(new Object[]{this.value, this.error != null ? this.error.toString() : null});
    }
}
