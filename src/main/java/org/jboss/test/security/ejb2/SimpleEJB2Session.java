package org.jboss.test.security.ejb2;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.Principal;

/**
 * Remote interface of the secured session bean; each method returns the caller it was invoked as.
 */
public interface SimpleEJB2Session extends Remote
{
   Principal invokeAdministrativeMethod() throws RemoteException;

   Principal invokeRegularMethod() throws RemoteException;

   Principal invokeUnprotectedMethod() throws RemoteException;

   Principal invokeUnavailableMethod() throws RemoteException;
}
