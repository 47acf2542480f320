/*
 * Reply to one call: a value, an error with code, message and details, or notImplemented.
 */
package reply;

public interface MethodResult {
   void success(Object value);

   void error(String code, String message, Object details);

   void notImplemented();
}
