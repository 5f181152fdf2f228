package org.jboss.test.security.ejb2;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote home of the secured session bean.
 */
public interface SimpleEJB2SessionHome extends Remote
{
   SimpleEJB2Session create() throws RemoteException;
}
