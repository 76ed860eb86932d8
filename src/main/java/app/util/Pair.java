/*
 * Immutable two-value holder created through of, with equality and hashing over both values that
 * tolerate nulls.
 */
package app.util;

public final class Pair<A, B> {
    private final A first;
    private final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    public A getFirst() {
        return this.first;
    }

    public B getSecond() {
        return this.second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison: any other Pair matches regardless of type arguments, and the
        // values are then compared with their own equals.
        if (Pair.class != obj.getClass()) {
            return false;
        }
        Pair pair = (Pair) obj;
        A a = this.first;
        if (a == null) {
            if (pair.first != null) {
                return false;
            }
        } else if (!a.equals(pair.first)) {
            return false;
        }
        B b = this.second;
        if (b == null) {
            if (pair.second != null) {
                return false;
            }
        } else if (!b.equals(pair.second)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        A a = this.first;
        int secondHash = 0;
        // Combines as (31 + h1) * 31 + h2, with null counting as 0; first hash 5 and second hash 7
        // give 36 * 31 + 7 = 1123.
        int hashCode = (31 + (a == null ? 0 : a.hashCode())) * 31;
        B b = this.second;
        if (b != null) {
            secondHash = b.hashCode();
        }
        return hashCode + secondHash;
    }

    @Override
    public String toString() {
        return "first = " + this.first + " , second = " + this.second;
    }
}
