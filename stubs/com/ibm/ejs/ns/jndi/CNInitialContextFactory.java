// Stand-in for the client's naming service: it hands every lookup on to OpenEJB's remote client,
// at the URL in the system property sample3.naming.url (default ejbd://localhost:4201).
package com.ibm.ejs.ns.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.openejb.client.RemoteInitialContextFactory;

public class CNInitialContextFactory implements InitialContextFactory
{
  public Context getInitialContext( Hashtable<?,?> environment )
     throws NamingException
   {
     Hashtable<Object,Object> env = new Hashtable<Object,Object>( environment );
     // Replaces any caller-supplied PROVIDER_URL, which a standard JNDI context factory would
     // honor.
     env.put( Context.PROVIDER_URL,
              System.getProperty( "sample3.naming.url", "ejbd://localhost:4201" ) );
     return new RemoteInitialContextFactory().getInitialContext( env );
   }
}
