/*
 * Session bean methods that publish and receive a text message on a JMS topic through one durable
 * subscription. Every business method opens its own connection from the factory looked up in JNDI,
 * sets the same client ID, does one operation and then closes the connection, so no JMS objects
 * survive between calls. The only shared state is the durable subscription held by the provider.
 * createSubscription must run before putMessage for the message to be kept for getMessage, and
 * destroySubscription removes the subscription afterwards, which is the order Sample3Client uses.
 */
package sample3;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;

public class Sample3EJB implements SessionBean
{
  /**
   * Together with SUBNAME, this client ID names the durable subscription in the provider; each
   * business method sets it on its connection, so createSubscription, getMessage and
   * destroySubscription all reach the same subscription.
   */
  private final String CLIENTID = "JBK";
  private final String SUBNAME = "Sample3Sub";
  /**
   * JNDI names resolved through a no-argument InitialContext, so the factory and topic must be
   * bound in the server's naming environment.
   */
  private final String TCFNAME = "jms/Samples/TCF1";
  private final String TOPICNAME = "jms/Samples/T1";

  public Sample3EJB() { }

  /**
   * Registers the durable subscription without consuming anything, so that messages published from
   * now on are retained until getMessage reads them or destroySubscription removes the
   * subscription.
   */
  public void createSubscription()
     throws Exception
   {
     TopicConnection topicConn = null;
     TopicSession topicSess = null;

     System.out.println("Sample3EJB: createSubscription");

     try
      {
        //create a JNDI InitialContext object
        InitialContext ctx = new InitialContext();

        //look up a topic connection factory
        TopicConnectionFactory topicFactory =
           (TopicConnectionFactory)ctx.lookup( TCFNAME );
        // The thrown Exception is not a JMSException, so the generic catch below logs it and
        // rethrows it.
        if( topicFactory==null )
         {
           System.out.println("Topic connection factory not found!");
           throw new Exception("Topic connection factory not found!");
         }

        System.out.println("creating connection");
        topicConn = topicFactory.createTopicConnection();
        System.out.println("setting clientid");
        // JMS requires the client ID to be set right after the connection is created, before
        // start() or any other use of the connection.
        topicConn.setClientID(CLIENTID);
        topicConn.start();

        // Create a topic session for resource
        topicSess =
           topicConn.createTopicSession(true,Session.AUTO_ACKNOWLEDGE);

        //lookup a topic
        System.out.println("looking up topic");
        Topic topic = (Topic) ctx.lookup( TOPICNAME );

        //Create durable subscriber
        System.out.println("creating durable subscriber");
        // Closing only the consumer leaves the durable subscription in place in the provider,
        // still collecting messages.
        topicSess.createDurableSubscriber(topic,SUBNAME).close();

        // Release resources.
        System.out.println("closing connection");
        // Nulling topicConn after a normal close tells the finally block there is nothing left to
        // close; only an exception before this point leaves it set.
        topicConn.close();topicConn=null;
        System.out.println("done");
      }
     catch( JMSException ex )
      {
        System.out.println("failed with "+ex);
        // A JMSException may wrap a provider-specific cause as its linked exception, so that cause
        // is logged as well before the original is rethrown.
        Exception ex2 = ex.getLinkedException();
        if( ex2!=null )
         {
           System.out.println("linked exception "+ex2);
         }
        throw ex;
      }
     catch( Exception ex )
      {
        System.out.println("failed with "+ex);
        throw ex;
      }
     finally
      {
        if( topicConn!=null )
         {
           // Close failures are swallowed so that an exception already propagating from the try
           // block is not replaced.
           try { topicConn.close(); }
           catch( JMSException jmse ) { }
         }
      }

   }

  /**
   * Deletes the durable subscription; the connection must carry the same client ID as in
   * createSubscription, because the subscription is identified by client ID plus name.
   */
  public void destroySubscription()
    throws Exception
   {
     TopicConnection topicConn = null;
     TopicSession topicSess = null;

     System.out.println("Sample3EJB destroySubscription");

     try
      {
        //look up a topic connection factory
        System.out.println("Looking up Topic Connection Factory");

        //create a JNDI InitialContext object
        InitialContext ctx = new InitialContext();

        TopicConnectionFactory topicFactory =
           (TopicConnectionFactory)ctx.lookup( TCFNAME );


        // Create a connection
        topicConn = topicFactory.createTopicConnection();
        topicConn.setClientID(CLIENTID);
        topicConn.start();

        // Create a session
        System.out.println("Creating session");
        topicSess = topicConn.createTopicSession(true, Session.AUTO_ACKNOWLEDGE);

        System.out.println("deleting subscription");
        // JMS treats deleting a durable subscription that has an active subscriber as an error;
        // createSubscription and getMessage close their subscribers before returning.
        topicSess.unsubscribe(SUBNAME);

        // Release resources.
        System.out.println("closing connection");
        topicConn.close();topicConn=null;
        System.out.println("done");

     }
     catch( JMSException ex )
      {
        System.out.println("failed with "+ex);
        Exception ex2 = ex.getLinkedException();
        if( ex2!=null )
         {
           System.out.println("linked exception: "+ex2);
         }
        throw ex;
      }
     catch( Exception ex )
      {
        System.out.println("failed with "+ex);
        throw ex;
      }
     finally
      {
        if( topicConn!=null )
         {
           try { topicConn.close(); }
           catch( JMSException jmse ) { }
         }
      }
   }

  /**
   * Container lifecycle callbacks only log, since each business method opens and closes its own
   * connection and the bean keeps nothing to acquire or release.
   */
  public void ejbActivate()
   {
     System.out.println("Sample3.ejbActivate()");
   }

  public void ejbCreate()
   {
     System.out.println("Sample3.ejbCreate()");
   }

  public void ejbPassivate()
   {
     System.out.println("Sample3.ejbPassivate()");
   }

  public void ejbRemove()
   {
     System.out.println("Sample3.ejbRemove()");
   }

  /**
   * Reopens the durable subscription and waits for one message. Returns its text, or null when
   * nothing arrives before the timeout or the message is neither text nor bytes.
   */
  public String getMessage()
     throws Exception
   {
     TopicConnection topicConn = null;
     TopicSession topicSess = null;
     MessageConsumer topicSub = null;
     Message inMsg = null;
     String body = null;

     System.out.println("Sample3.getMessage()");

     try
      {
        //create a JNDI InitialContext object
        InitialContext ctx = new InitialContext();

        //look up a topic connection factory
        System.out.println("looking up Topic Connection Factory");
        TopicConnectionFactory topicFactory =
           (TopicConnectionFactory)ctx.lookup( TCFNAME );


        // Create a connection
        topicConn = topicFactory.createTopicConnection();
        topicConn.setClientID(CLIENTID);
        topicConn.start();

        // Create a session for receipt of the message
        System.out.println("Creating session");
        topicSess = topicConn.createTopicSession(true, Session.AUTO_ACKNOWLEDGE);

        System.out.println("looking up topic");
        Topic topic = (Topic)ctx.lookup( TOPICNAME );

        System.out.println("creating subscriber");
        // Reopening with the same client ID and subscription name resumes the existing durable
        // subscription, so messages published since createSubscription are delivered here.
        topicSub = topicSess.createDurableSubscriber(topic,SUBNAME);

        // Receive the message
        System.out.println("subscribe");
        // Waits at most 5000 milliseconds. For example, if nothing was published since the
        // subscription was created, receive returns null after five seconds and body stays null.
        inMsg = topicSub.receive(5000L);
        if( inMsg==null )
         {
           System.out.println("no message received");
         }
        else
           if( inMsg instanceof TextMessage )
            {
              body = ((TextMessage)inMsg).getText();
              System.out.println("body is >"+body+"<");
            }
           else if( inMsg instanceof BytesMessage )
            {
              // readUTF expects the body to begin with a two-byte length followed by modified
              // UTF-8 text, as written by writeUTF; other layouts raise a JMSException subtype
              // handled below.
              body = ((BytesMessage)inMsg).readUTF();
              System.out.println("body is >"+body+"<");
            }
           else
            {
              System.out.println("message not text or bytes");
            }

        // Release resources.
        System.out.println("closing subscriber");
        // The subscriber is closed before the connection, so the durable subscription is left
        // inactive and can be removed by destroySubscription.
        topicSub.close();topicSub=null;
        System.out.println("closing connection");
        topicConn.close();topicConn=null;

     }
     catch( JMSException ex )
      {
        System.out.println("failed with "+ex);
        Exception ex2 = ex.getLinkedException();
        if( ex2!=null )
         {
           System.out.println("linked exception: "+ex2);
         }
        throw ex;
      }
     catch( Exception ex )
      {
        System.out.println("failed with "+ex);
        throw ex;
      }
     finally
      {
        if( topicConn!=null )
         {
           try { topicConn.close(); }
           catch( JMSException jmse ) { }
         }
      }

     // Reached only when nothing was rethrown; body is null for a timeout or an unsupported
     // message type.
     return body;
   }

  /**
   * Publishes txtMsg as a TextMessage to the topic and returns the message ID that the provider
   * assigned during publish.
   */
  public String putMessage( String txtMsg )
     throws Exception
   {
     TopicConnection topicConn = null;
     TopicSession topicSess = null;
     TopicPublisher topicPub = null;
     String msgID = null;

     System.out.println("Sample3EJB: request to put message '"+txtMsg+"'");

     try
      {
        //create a JNDI InitialContext object
        InitialContext ctx = new InitialContext();

        //look up a topic connection factory
        TopicConnectionFactory topicFactory =
           (TopicConnectionFactory)ctx.lookup( TCFNAME );
        if( topicFactory==null )
         {
           System.out.println("Topic connection factory not found!");
           throw new Exception("Topic connection factory not found!");
         }

        System.out.println("creating connection");
        topicConn = topicFactory.createTopicConnection();
        System.out.println("setting clientid");
        topicConn.setClientID(CLIENTID);
        topicConn.start();

        // Create a session for resource
        System.out.println("Creating session");
        // The true argument makes the session transacted, and JMS then ignores the acknowledge
        // mode argument.
        topicSess = topicConn.createTopicSession(true, Session.AUTO_ACKNOWLEDGE);

        // Lookup the destination for this resource
        Topic topic = (Topic)ctx.lookup( TOPICNAME );

        //Create a message producer for the resource
        System.out.println("creating topic publisher");
        topicPub = topicSess.createPublisher(topic);

        // Create a message and send it with the message producer
        TextMessage msg = topicSess.createTextMessage(txtMsg);
        System.out.println("sending message");
        topicPub.publish(msg);
        // The provider sets the JMS message ID on the message object during publish, so it can
        // only be read after publishing.
        msgID = msg.getJMSMessageID();

        // Release resources.
        topicPub.close();
        // Publisher, session and connection are closed in reverse order of creation; nulling
        // topicConn stops the finally block from closing it a second time.
        topicSess.close();
        topicConn.close();topicConn = null;
        System.out.println("done");
      }
     catch( JMSException jmse)
      {
        System.out.println("failed with "+jmse);
        Exception ex2 = jmse.getLinkedException();
        if( ex2!=null )
         {
           System.out.println("linked exception "+ex2);
         }
        throw jmse;
      }
     catch( Exception ex )
      {
        System.out.println("failed with "+ex);
        throw ex;
      }
     finally
      {
        if( topicConn!=null )
         {
           try { topicConn.close(); }
           catch( JMSException jmse ) { }
         }
      }

     return msgID;
   }

  /**
   * The context is not stored because no method here uses it.
   */
  public void setSessionContext(SessionContext sessionContext)
   {
   }

}
