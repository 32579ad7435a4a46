/*
 * Carries no data of its own: both constructors and finalize reach only empty methods.
 */
package com.soldenor.mlplayer.business;

public class TTrainContent {
	protected int mNativeObj = 0;
	
    protected TTrainContent(int handle) {}
    
    public TTrainContent() {
    	nativeConstructor();
        
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private void nativeConstructor() {}
    
    private void nativeDestructor() {}
}
