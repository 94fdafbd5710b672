/*
 * Home interface through which clients obtain a Sample3 remote object by calling create().
 */
package sample3;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface Sample3Home extends EJBHome
{
  public Sample3 create()
      throws java.rmi.RemoteException,
             CreateException;
}
