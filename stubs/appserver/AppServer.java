/*
 * Runs a CORBA naming service on port 3528 that binds a single dynamic proxy, serving as both the
 * bean and its home, under sample/SimpleEJB2Session. The same class is also the login module,
 * which keeps the entered name and password in static fields. It is the interceptor too, which
 * attaches that pair to each outgoing request as a service context. On the server side the pair is
 * held per thread and checked against stubs/users.properties on every call; a wrong password or a
 * missing role gives NO_PERMISSION.
 */
package appserver;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.rmi.Remote;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;
import javax.security.auth.callback.*;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.jboss.test.security.ejb2.*;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CosNaming.*;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.*;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;
import com.sun.corba.ee.spi.orb.*;
import com.sun.security.auth.UserPrincipal;

/**
 * Stand-in for the application server and its client security layer: a naming service with the
 * secured session bean on port 3528, the JAAS login module, and the interceptors that carry the
 * caller's name and password with each IIOP request.
 */
public class AppServer extends LocalObject implements LoginModule, ORBConfigurator,
      ClientRequestInterceptor, ServerRequestInterceptor, InvocationHandler
{
   private static final int CONTEXT_ID = 0x43535632;
   // Role each method needs; no role read from a comma-separated list can be ",".
   private static final Map<String, String> ROLES = Map.of("invokeAdministrativeMethod",
         "Administrator", "invokeRegularMethod", "RegularUser", "invokeUnavailableMethod", ",");
   private static final ThreadLocal<String[]> caller = new ThreadLocal<String[]>();
   private static String username = "";
   private static String password = "";
   private static ORB serverOrb;
   private CallbackHandler handler;

   public static void main(String[] args) throws Exception
   {
      start();
      serverOrb.run();
   }

   /**
    * Starts the server ORB and binds the bean's home; returns once it serves.
    */
   public static void start() throws Exception
   {
      Properties props = new Properties();
      props.put("com.sun.corba.ee.POA.ORBPersistentServerPort", "3528");
      props.put("com.sun.corba.ee.ORBUserConfigurators." + AppServer.class.getName(), "");
      serverOrb = (ORB) org.omg.CORBA.ORB.init(new String[0], props);
      NamingContextExt root = NamingContextExtHelper.narrow(
            new TransientNameService(serverOrb, "JBoss/Naming/root").initialNamingContext());
      Remote bean = (Remote) Proxy.newProxyInstance(AppServer.class.getClassLoader(),
            new Class<?>[] {SimpleEJB2Session.class, SimpleEJB2SessionHome.class}, new AppServer());
      PortableRemoteObject.exportObject(bean);
      Tie tie = Util.getTie(bean);
      tie.orb(serverOrb);
      root.bind_new_context(root.to_name("sample"));
      root.bind(root.to_name("sample/SimpleEJB2Session"), tie.thisObject());
   }

   public Object invoke(Object proxy, Method method, Object[] args) throws Exception
   {
      String[] call = caller.get();
      Properties users = new Properties();
      try (Reader reader = new FileReader("stubs/users.properties"))
      {
         users.load(reader);
      }
      String[] entry = users.getProperty(call[0], "").split(",");
      String role = ROLES.get(method.getName());
      if (entry[0].isEmpty() || !entry[0].equals(call[1])
            || (role != null && !Arrays.asList(entry).subList(1, entry.length).contains(role)))
      {
         throw new NO_PERMISSION(call[0] + " may not call " + method.getName());
      }
      return method.getName().equals("create") ? proxy : new UserPrincipal(call[0]);
   }

   public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
         Map<String, ?> options)
   {
      handler = callbackHandler;
   }

   public boolean login() throws LoginException
   {
      NameCallback name = new NameCallback("name");
      PasswordCallback pass = new PasswordCallback("password", false);
      try
      {
         handler.handle(new Callback[] {name, pass});
      }
      catch (Exception e)
      {
         throw new LoginException(e.toString());
      }
      username = name.getName();
      password = new String(pass.getPassword());
      return true;
   }

   public boolean commit()
   {
      return true;
   }

   public boolean abort()
   {
      return true;
   }

   public boolean logout()
   {
      return true;
   }

   public void configure(DataCollector collector, ORB orb)
   {
      try
      {
         orb.getPIHandler().register_interceptor(this, 0);
         orb.getPIHandler().register_interceptor(this, 1);
      }
      catch (Exception e)
      {
         throw new IllegalStateException(e);
      }
   }

   public void send_request(ClientRequestInfo info)
   {
      byte[] data = (username + "\n" + password).getBytes(StandardCharsets.UTF_8);
      info.add_request_service_context(new ServiceContext(CONTEXT_ID, data), true);
   }

   public void receive_request_service_contexts(ServerRequestInfo info)
   {
      try
      {
         byte[] data = info.get_request_service_context(CONTEXT_ID).context_data;
         caller.set(new String(data, StandardCharsets.UTF_8).split("\n", 2));
      }
      catch (BAD_PARAM e)
      {
         caller.set(new String[] {"", ""});
      }
   }

   public String name()
   {
      return "appserver";
   }

   public void destroy()
   {
   }

   public void send_poll(ClientRequestInfo info)
   {
   }

   public void receive_reply(ClientRequestInfo info)
   {
   }

   public void receive_exception(ClientRequestInfo info)
   {
   }

   public void receive_other(ClientRequestInfo info)
   {
   }

   public void receive_request(ServerRequestInfo info)
   {
   }

   public void send_reply(ServerRequestInfo info)
   {
   }

   public void send_exception(ServerRequestInfo info)
   {
   }

   public void send_other(ServerRequestInfo info)
   {
   }
}
