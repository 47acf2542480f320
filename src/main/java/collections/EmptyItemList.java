/*
 * Shared immutable empty list from Collections.EMPTY_LIST, typed raw, without type parameters.
 */
package collections;

import java.util.Collections;
import java.util.List;

public final class EmptyItemList {
   public static final List INSTANCE = Collections.EMPTY_LIST;
}
