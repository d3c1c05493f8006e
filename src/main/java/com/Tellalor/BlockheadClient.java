/*
 * Connects to the game server over a socket, sends line-based commands and hands replies to
 * listeners. Each outgoing message starts with [] and a decimal type code from BlockheadProto,
 * with data on the lines that follow. The constructor opens the socket and starts a ClientHandler
 * thread that reads the stream and passes the text to parseIncoming, which routes each message by
 * its type code to a handler. Handlers notify listeners and update isFree, which decides whether
 * an incoming INVITE is accepted.
 */
package com.Tellalor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BlockheadClient 
{   
    private Socket socket;
    BufferedInputStream reader;
    PrintWriter writer ;
    ArrayList<BlockheadListener> listeners;
    ClientHandler client;
    
    /**
     * True while an invite may be accepted: the ClientHandler constructor sets it false, and it
     * becomes true after LOGIN_ACK, INVITE_REJ or OPP_NOT_FOUND and false after INVITE_ACK or
     * after an invite is accepted.
     */
    boolean isFree;

    /**
     * If connecting throws UnknownHostException or IOException, the reader and writer stay null
     * and no reader thread starts; sendHello reports that case to listeners.
     */
    public BlockheadClient ()
    {
        try 
        {
            listeners = new ArrayList<BlockheadListener>();
            Socket s = new Socket("game-server.example", 8686);
            reader = new BufferedInputStream (s.getInputStream());
            writer = new PrintWriter (s.getOutputStream(), true);
            // The handler's constructor stores s in the socket field that finalize closes, and
            // replaces listeners with a new empty list.
            client = new ClientHandler(s);               
            Thread t = new Thread(client); 
            t.start();
        }
        catch (UnknownHostException unknownHostException) 
        {
            for (BlockheadListener listener: listeners) {
                listener.onConnectError(null); // todo throw event with data
            }
        } 
        catch (IOException ioException) 
        {
            for (BlockheadListener listener: listeners) {
                listener.onConnectError(null); // todo throw event with data
            }
        } 
    }
        
    public boolean sendHello() 
    {
        try{
            System.out.println("Send Hello");
            // The [] prefix matches the bracket framing that parseIncoming splits incoming text
            // on; println adds a line separator after the explicit newline.
            writer.println("[]" + BlockheadProto.HELLO + "\n");            
            return true;
        }
        catch (NullPointerException nullPoiterException) {
            for (BlockheadListener listener: listeners) {
                listener.onConnectError(null); // todo throw event with data
            }
            return false;
        }
    }
    
    public void sendLogin(String login, String password, String language)
    {
        System.out.println("Login");
        // The body is the type code, two fixed DUMMY lines where BlockheadProto lists nick and
        // password, the language, and the BETAFREE flag; login and password are not sent.
        writer.println("[]" + BlockheadProto.LOGIN + "\nDUMMY\nDUMMY\n"+ language +"\nBETAFREE\n");  
    }
    
    public void sendFindOpp()
    {
        System.out.println("Send FindOpp");
        writer.println("[]" + BlockheadProto.FINDOPP + "\n");
    }
    
    public void addBlockheadListener(BlockheadListener listener)
    {
        // Replaces the list on every call, so only the listener added most recently receives
        // events.
        listeners = new ArrayList<BlockheadListener>();
        listeners.add(listener);
    }
    
    /**
     * Splits on '[' and ']' as single delimiter characters, so one read may carry several
     * messages; a message field containing either bracket would be split apart. A message that
     * cannot be read is skipped.
     */
    private void parseIncoming(String content)
    {
        StringTokenizer t = new StringTokenizer(content, "[]");   
        while (t.hasMoreTokens())
        {
            String message = t.nextToken();
            System.out.println("----------------\nGet Message:\n" + message + "\n----------------");
            StringTokenizer m = new StringTokenizer(message, "\n");
            // The first line must be a decimal type code; unknown codes are ignored.
            try
            {
                int message_type = Integer.parseInt(m.nextToken());
                switch (message_type) {
                    case BlockheadProto.HELLO_ACK:
                        getHELLO_ACK(message);
                        break;
                    case BlockheadProto.INVITE_ACK:
                        getINVITE_ACK(message);
                        break;
                    case BlockheadProto.INVITE_REJ:
                        getINVITE_REJ(message);
                        break;
                    case BlockheadProto.NEW_GAME:
                        getNEW_GAME(message);
                        break;
                    case BlockheadProto.LOGIN_ACK:
                        getLOGIN_ACK(message);
                        break;
                    case BlockheadProto.OPP_NOT_FOUND:
                        getOPP_NOT_FOUND(message);
                        break;
                    case BlockheadProto.INVITE:
                        getINVITE(message);
                        break;
                }
            }
            catch (NumberFormatException | NoSuchElementException ex)
            {
                Logger.getLogger(BlockheadClient.class.getName()).log (Level.WARNING, message, ex);
            }
        }        
    }   
    
    private void getLOGIN_ACK(String message)
    {
        // Logging in makes this side free for invites before listeners are told.
        isFree = true;        
        for (BlockheadListener listener: listeners) {
            listener.onLOGIN_ACK(null); // todo throw event with data
        }
    }
    
    private void getINVITE_REJ(String message)
    {
        isFree = true;        
    }
    
    private void getNEW_GAME(String message)
    {
        for (BlockheadListener listener: listeners) {
            listener.onNEW_GAME(null); // todo throw event with data
        }
    }
    
    private void getINVITE_ACK(String message)
    {
        // Once the opponent accepts, this side is busy and at once announces the game with the
        // fixed first word ABCDE.
        isFree = false;        
        writer.println("[]" + BlockheadProto.NEW_GAME + "\nABCDE");
        for (BlockheadListener listener: listeners) {
            listener.onINVITE_ACK(null); // todo throw event with data
        }
    }
    
    private void getOPP_NOT_FOUND(String message)
    {
        isFree = true;
        for (BlockheadListener listener: listeners) {
            listener.onOPP_NOT_FOUND(null); // todo throw event with data
        }
    }
    
    private void getHELLO_ACK(String message)
    {    
        // The first line is the type code and the second is the id the server sent, which is only
        // printed; a message with no second line throws NoSuchElementException, which
        // parseIncoming catches.
        StringTokenizer m = new StringTokenizer (message, "\n");
        m.nextToken();
        String next= m.nextToken();
        System.out.println("Get id: " + next);
        for (BlockheadListener listener: listeners) {
            listener.onHello_ACK(null); // todo throw event with data
        }
    }
    
    private void getINVITE(String message)
    {        
        // The second line is the inviter's id, echoed back in either reply; accepting sets isFree
        // false, so any further invite gets INVITE_REJ until a handler sets it true again.
        StringTokenizer m = new StringTokenizer (message, "\n");
        m.nextToken();
        String next= m.nextToken();     
        if (isFree) {
            System.out.println("Send INVITE_ACK");
            writer.println("[]" + BlockheadProto.INVITE_ACK + "\n" + next + "\n");
            isFree = false;
        }
        else {
            System.out.println("Send INVITE_REJ" + next);
            writer.println("[]" + BlockheadProto.INVITE_REJ + "\n" + next + "\n");
        }
    }
    
    /**
     * Reads the input stream on its own thread, at most once a second, and hands whatever bytes
     * are buffered to parseIncoming; it ends when the server closes the connection or the stream
     * breaks.
     */
    class ClientHandler implements Runnable
    {
          public ClientHandler (Socket s)
          {
              socket = s;    
              isFree = false;
              listeners = new ArrayList<BlockheadListener>();
          }
          
          @Override
          public void run()
          {             
               // isConnected stays true after the peer closes; the read's end of stream ends it.
               while (socket.isConnected()) 
               {        
                   try 
                   {
                       
                        byte b[];
                        // Sizes the buffer to the bytes already waiting, at least 1024; read may
                        // still return fewer, and it blocks until a byte arrives or the stream
                        // ends.
                        b = new byte[Math.max(reader.available(), 1024)];
                        int length = reader.read(b);
                        if (length == -1)
                            break;
                        // Decodes the bytes with the platform default charset.
                        String content = new String(b, 0, length);
                        parseIncoming(content);
                       Thread.sleep(1000);                                
                   }  
                   catch (InterruptedException ex) 
                   {
                        // An interrupt during the sleep is logged, and the loop goes on reading.
                        Logger.getLogger(ClientHandler.class.getName()).log (Level.SEVERE, null, ex);
                   } 
                   catch (IOException ex) 
                   {
                        Logger.getLogger(ClientHandler.class.getName()).log (Level.SEVERE, null, ex);
                        break;
                   }
                }               
          }
      }

    
    @Override
    protected void finalize()
            throws Throwable 
    {        
        super.finalize();
        // Closes the writer and reader before the socket they came from; this runs only when the
        // garbage collector finalizes the client.
        writer.close();
        reader.close();
        socket.close();
    }
}
