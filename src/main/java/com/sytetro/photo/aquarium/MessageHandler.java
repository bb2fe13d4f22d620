/*
 * Handler that calls the owning AquariumEngine's animate() for messages whose what is 0 and
 * ignores every other code.
 */
package com.sytetro.photo.aquarium;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
	// for animation 
	final AquariumEngine owner;
	
	/**
	 * Handler's default constructor binds this handler to the Looper of the creating thread, so
	 * animate() runs on that thread.
	 */
	MessageHandler( AquariumEngine engine_owner ) {
		this.owner = engine_owner;
	}
	
	@Override
    public void handleMessage( Message message ){
         super.handleMessage( message );
         switch ( message.what ) {
         	// for execution of certain case numbers
             case 0: 
            	 // call animate function
            	 this.owner.animate();
            	 break;
              default:
              		break;
         }
     }
}
