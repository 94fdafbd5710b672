/*
 * Remote business interface of the topic messaging bean; the client calls createSubscription,
 * putMessage, getMessage and destroySubscription, in that order.
 */
package sample3;

import javax.ejb.EJBObject;

public interface Sample3 extends EJBObject
{

  public void createSubscription()
      throws java.rmi.RemoteException, Exception;

  public void destroySubscription()
      throws java.rmi.RemoteException, Exception;

  public String getMessage()
      throws java.rmi.RemoteException, Exception;

  public String putMessage( String txtMsg )
      throws java.rmi.RemoteException, Exception;
}
