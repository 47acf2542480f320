/*
 * Abstract subclass of the Play services BaseGmsClient, adding no members of its own.
 */
package service;

public abstract class ServiceClient extends com.google.android.gms.common.internal.BaseGmsClient {
}
