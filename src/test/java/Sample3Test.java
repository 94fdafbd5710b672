/*
 * Tests the Sample3 bean end to end inside one embedded container, started before and closed after
 * the whole class, with remote access on. Each test gets a fresh bean through the client naming
 * factory. The topic publish uses the container's own naming and the in-JVM broker.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;
import javax.jms.BytesMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sample3.Sample3;
import sample3.Sample3Home;

/**
 * Runs the jobs against the bean deployed from the project's descriptors in an embedded container
 * that serves remote clients, as the server does.
 */
public class Sample3Test
{
  static EJBContainer container;

  @BeforeClass
  public static void startContainer()
   {
     // Makes a no-argument InitialContext, as used for the topic lookup, resolve through the
     // embedded container's own naming.
     System.setProperty("java.naming.factory.initial",
                        "org.apache.openejb.core.OpenEJBInitialContextFactory");
     Properties props = new Properties();
     props.put("openejb.embedded.remotable", "true");
     container = EJBContainer.createEJBContainer( props );
   }

  @AfterClass
  public static void stopContainer()
   {
     container.close();
   }

  /** The home as the client's own naming looks it up. */
  static Sample3 bean() throws Exception
   {
     Hashtable env = new Hashtable();
     env.put("java.naming.factory.initial", "com.ibm.ejs.ns.jndi.CNInitialContextFactory");
     Object home = new InitialContext( env ).lookup("jmsSample3");
     return ((Sample3Home) PortableRemoteObject.narrow( home, Sample3Home.class )).create();
   }

  @Test
  public void clientRoundTripReadsBackItsText() throws Exception
   {
     PrintStream out = System.out;
     ByteArrayOutputStream buf = new ByteArrayOutputStream();
     System.setOut( new PrintStream( buf, true ) );
     try
      {
        Sample3Client.main( new String[] { "round trip text" } );
      }
     finally
      {
        // Restored in finally so a failing client does not leave later tests writing into the
        // buffer.
        System.setOut( out );
      }
     assertTrue( buf.toString(), buf.toString().contains("got message 'round trip text'") );
   }

  @Test
  public void putMessageReturnsTheMessageId() throws Exception
   {
     assertNotNull( bean().putMessage("no subscriber") );
   }

  @Test
  public void subscriptionKeepsBytesAndIsDeletedOnce() throws Exception
   {
     Sample3 bean = bean();
     bean.createSubscription();
     // Nothing has been published since the subscription was made, so the first read finds no
     // message.
     assertNull( bean.getMessage() );

     Topic topic = (Topic) new InitialContext().lookup("jms/Samples/T1");
     // create=false attaches to the broker already running in this JVM rather than starting a new
     // one, so the message can reach the bean's subscription.
     TopicConnection conn =
        new ActiveMQConnectionFactory("vm://localhost?create=false").createTopicConnection();
     try
      {
        TopicSession sess = conn.createTopicSession( false, Session.AUTO_ACKNOWLEDGE );
        BytesMessage msg = sess.createBytesMessage();
        msg.writeUTF("bytes text");
        sess.createPublisher( topic ).publish( msg );
      }
     finally
      {
        conn.close();
      }
     // The bean must turn the UTF-written bytes back into the same text.
     assertEquals( "bytes text", bean.getMessage() );

     bean.destroySubscription();
     try
      {
        // A second destroy, with nothing left to delete, must throw.
        bean.destroySubscription();
        fail("destroySubscription with no subscription left did not throw");
      }
     catch( Exception expected ) { }
   }
}
