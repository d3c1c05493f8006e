package com.Tellalor;

/**
 * Message type codes written as the first line after "[]". Each constant's comment below describes
 * it, listing the data lines that follow the code in order.
 */
public class BlockheadProto 
{
    public static final int HELLO = 34150789;
    /*
     * request for server to tell some client info
     */
    
    public static final int HELLO_ACK = 822548872;
    /*
     * server response for HELLO
     * data: 
     * ID
     */
    
    public static final int LOGIN = 805837152;
    /*
     * Login into the app
     * data:  
     * nick
     * password
     * language
     * flag: BETAFREE
     */   
    
    public static final int LOGIN_ACK = 268573017;
    /*
     * response for LOGIN
     */
	
	public static final int FINDOPP = 67443074;
    /*
     * request for server to find an opponent for battle
     */
	
	public static final int INVITE = 85072224;
    /*
     * invite opponent for battle
     * data: 
     * ID of device to
     */
	
	public static final int INVITE_ACK = 318904709;
    /*
     * opponent agreed for battle
     */
	
	public static final int NEW_GAME = 637671813;
    /*
     * Notify about new game creation
     * data:
     * first word 
     */
	
	public static final int OPP_NOT_FOUND = 587667809;
    /*
     * Inform user that finding opponent has failed
     */
	
	public static final int INVITE_REJ = 654907781;
    /*
     * opponent rejected for battle
     */
}
