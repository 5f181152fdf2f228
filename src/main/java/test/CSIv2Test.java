/*
 * Logs in through JAAS with a username and password, then calls a secured EJB2 session bean over
 * IIOP and prints which of its four methods the user may call. main runs this check for three
 * users in turn. Each run builds a LoginContext whose handler supplies the credentials, looks up
 * the bean's home through the CORBA naming settings made in the constructor, and creates a
 * session.
 */
package test;

import java.io.IOException;
import java.rmi.AccessException;
import java.security.Principal;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;

import org.jboss.test.security.ejb2.SimpleEJB2Session;
import org.jboss.test.security.ejb2.SimpleEJB2SessionHome;

public class CSIv2Test
{
   /**
    * Holds the JNDI settings, which are filled once in the constructor and reused for every new
    * InitialContext in testCSIv2.
    */
   private Hashtable<String, Object> env = new Hashtable<String, Object>();

   public static void main (String [] args) throws Exception
   {
      CSIv2Test test = new CSIv2Test();
      test.testCSIv2("UserA", "PassA");
      test.testCSIv2("UserB", "PassB");
      test.testCSIv2("UserC", "PassC");
   }
   public CSIv2Test()
   {
      // Uses the JDK's CosNaming provider, so lookups go to the CORBA naming service at the
      // corbaloc address below.
      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.cosnaming.CNCtxFactory");
      env.put(Context.PROVIDER_URL, "corbaloc::localhost:3528/JBoss/Naming/root");
   }

   /**
    * Answers JAAS login callbacks from fixed credentials and aborts the login on any callback type
    * other than name or password.
    */
   class SimpleCallbackHandler implements CallbackHandler
   {
      String username;
      char[] password;
      
      public SimpleCallbackHandler(String username, String password)
      {
         this.username = username;
         this.password = password.toCharArray();
      }

      public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
      {
         for(Callback callback : callbacks)
         {
            if (callback instanceof NameCallback)
            {
               NameCallback nameCb = (NameCallback) callback;
               nameCb.setName(username);
            }
            else if (callback instanceof PasswordCallback)
            {
               PasswordCallback passCb = (PasswordCallback) callback;
               passCb.setPassword(password);
            }
            else
            {
               throw new UnsupportedCallbackException(callback);
            }
         }
      }
   }

   public void testCSIv2(String username, String password) throws Exception
   {
      
      // The login modules come from the "cts" entry of the JAAS configuration. A failed login
      // throws, which ends this run before any lookup.
      LoginContext loginContext = new LoginContext("cts",
            new SimpleCallbackHandler(username, password));
      loginContext.login();
      
      System.out.println("\nInvoking secure EJB2 session bean via IIOP with user " + username);

      Context ctx = new InitialContext(env);

      Object objRef = ctx.lookup("sample/SimpleEJB2Session");
      // Converts the IIOP reference to the home interface with narrow rather than a plain cast.
      SimpleEJB2SessionHome home = (SimpleEJB2SessionHome) PortableRemoteObject.narrow(objRef, SimpleEJB2SessionHome.class);

      SimpleEJB2Session session = home.create();

      // On success the returned Principal's name is printed, and on a denial the local username is
      // printed. Only AccessException is caught, so a denied call doesn't stop the later calls,
      // but any other exception ends the run.
      try
      {
         Principal p;
         p = session.invokeAdministrativeMethod();
         System.out.println("User " + p.getName()
               + " successfully called administrative method!");
      }
      catch (AccessException ae)
      {
         System.out.println("User " + username
               + " is not authorized to call administrative method!");
      }

      try
      {
         Principal p;
         p = session.invokeRegularMethod();
         System.out.println("User " + p.getName()
               + " successfully called regular method!");
      }
      catch (AccessException ae)
      {
         System.out.println("User " + username
               + " is not authorized to call regular method!");
      }

      try
      {
         Principal p;
         p = session.invokeUnprotectedMethod();
         System.out.println("User " + p.getName()
               + " successfully called unprotected method!");
      }
      catch (AccessException ae)
      {
         System.out.println("User " + username
               + " is not authorized to call unprotected method!");
      }


      try
      {
         Principal p;
         p = session.invokeUnavailableMethod();
         System.out.println("User " + p.getName()
               + " successfully called unavailable method!");
      }
      catch (AccessException ae)
      {
         System.out.println("User " + username
               + " is not authorized to call unavailable method!");
      }
      // Each run opens its own naming context, so it is closed here after the four calls.
      ctx.close();
   }
}
