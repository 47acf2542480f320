/*
 * One call from the UI side: the method name and its arguments by key.
 */
package messaging;

import java.util.Map;

public final class ArgumentMap {
   public final String method;
   public final Map arguments;

   public ArgumentMap(String method, Map arguments) {
      this.method = method;
      this.arguments = arguments;
   }

   public final Object argument(String key) {
      return this.arguments == null ? null : this.arguments.get(key);
   }

   public final Object get(String key) {
      return argument(key);
   }
}
