import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import sample3.Sample3;
import sample3.Sample3Home;

public class Sample3Client
{
  public static void main( String[] args )
   {
     String txMsg = "Default text message";
     // Only the first argument is used, as the text to publish; any further arguments are ignored.
     if (args.length > 0)
        txMsg = args[0];

     try
      {
        // Set up the context for looking up names.
        Hashtable env = new Hashtable();
        env.put("java.naming.factory.initial", "com.ibm.ejs.ns.jndi.CNInitialContextFactory");
        env.put("java.naming.provider.url", "iiop://localhost/");

        InitialContext iniCtx = new InitialContext( env );

        // The home interface is the starting point.
        Object home = iniCtx.lookup("jmsSample3");

        // The looked-up reference may arrive over IIOP, so the
        // PortableRemoteObject class is used to narrow its type.

        Sample3Home myHome = (Sample3Home) PortableRemoteObject.narrow( home,
                                                                       Sample3Home.class);
         // Invoke create() on the home interface to obtain our EJBObject
        Sample3 myEJBObj = myHome.create();

        // Invoke Sample3EJB's createSubscription
        System.out.println("creating durable subscription");
        // The order matters: under JMS, a durable subscription keeps only messages published after
        // it exists. So it has to be created before putMessage, or getMessage would find nothing
        // to read.
        myEJBObj.createSubscription();

        //Send a text message to myEJBObj
        System.out.println("calling putMessage");
        myEJBObj.putMessage( txMsg );

        //Get a message from myEJBObj
        System.out.println("calling getMessage");
        String rxMsg = myEJBObj.getMessage();
        System.out.println("got message '"+rxMsg+"'");

        //Invoke Sample3EJB's destroySubscription
        System.out.println("deleting durable subscription");
        myEJBObj.destroySubscription();
        System.out.println( "done");

      }
     catch( Exception e )
      {
        // Every failure ends here and main still returns normally, so the exit status does not
        // show an error.
        System.err.println("Caught an unexpected exception!");
        e.printStackTrace();
      }
   }
}
