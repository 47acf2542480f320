/*
 * Config with no fields; DEFAULT is one shared instance.
 */
package signin;

public final class SignInConfig {
   public static final SignInConfig DEFAULT = new SignInConfig();
}
