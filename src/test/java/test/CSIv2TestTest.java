/*
 * Starts the server in-process and runs the CSIv2Test client's main with standard output captured.
 * It then checks that the output shows UserB refused the administrative and unavailable methods
 * but allowed the regular and unprotected ones.
 */
package test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import appserver.AppServer;

/**
 * Runs the client against the stand-in server.
 */
public class CSIv2TestTest
{
   @Test
   public void userBIsAllowedAndRefused() throws Exception
   {
      AppServer.start();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Autoflush is on, so each line the client prints reaches the buffer before the assertion
      // reads it.
      System.setOut(new PrintStream(out, true));
      CSIv2Test.main(new String[0]);
      assertTrue(out.toString(), out.toString().contains(
            "User UserB is not authorized to call administrative method!\n"
            + "User UserB successfully called regular method!\n"
            + "User UserB successfully called unprotected method!\n"
            + "User UserB is not authorized to call unavailable method!"));
   }
}
