package com.sun.jndi.cosnaming;

/**
 * Stand-in for the JDK's CORBA naming provider, which Java 17 lacks: GlassFish's provider under
 * the old name.
 */
public class CNCtxFactory extends org.glassfish.jndi.cosnaming.CNCtxFactory
{
}
