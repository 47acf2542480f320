/*
 * Null-tolerant equality: two nulls are equal, else first.equals(second) decides.
 */
package app.cloud.storage;

import java.util.Objects;

public final class AccountComparator {
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
