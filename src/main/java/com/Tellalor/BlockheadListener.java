/*
 * Callbacks BlockheadClient calls when server replies arrive or connecting fails; each call it
 * makes passes a null event.
 */
package com.Tellalor;

public interface BlockheadListener 
{
    public void onHello_ACK(BlockheadEvent evt);
    
    public void onConnectError(BlockheadEvent evt);
    
    public void onINVITE_ACK(BlockheadEvent evt);
    
    public void onNEW_GAME(BlockheadEvent evt);
    
    public void onLOGIN_ACK(BlockheadEvent evt);
    
    public void onOPP_NOT_FOUND(BlockheadEvent evt);
}
