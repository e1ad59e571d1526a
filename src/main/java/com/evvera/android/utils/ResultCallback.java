/*
 * Callback with empty default methods; subclasses override onSuccess or onFailure to react to
 * integrity results.
 */
package com.evvera.android.utils;

public class ResultCallback  {
	public ResultCallback() {
	}
	public void onSuccess() {        		
	}
	
    public void onFailure(int failureMsgId) {
    }
    
        
	
}
