/*
 * Holds one xlet's runtime data: class loader, instance, bound MainXletContext, main class name
 * and class roots. transitionState starts at AppProxy.NOT_LOADED and holds one of the TRANSITION_*
 * values, 10 to 15, while a lifecycle change is under way.
 */
package com.cl.bdj.appmanager;

import javax.tv.xlet.Xlet;

import org.dvb.application.AppProxy;

class XletRunnerContext{

    public ClassLoader classLoader;
    public Xlet xlet;
    // Binding the current Xlets and the MainXletContext
    public MainXletContext xletContext; 
    
    public String className;
    public String[] classRoot;
    public int transitionState;
    

    /**
     * States while a lifecycle transition is in progress.
     */
    public static final int TRANSITION_LOADING =     10;
    public static final int TRANSITION_INITITALING = 11;
    public static final int TRANSITION_STARTING =    12;
    public static final int TRANSITION_RESUMING   =  13;
    public static final int TRANSITION_PAUSING =     14;
    public static final int TRANSITION_DESTROYING =  15; 
    
    public XletRunnerContext() {
        transitionState = AppProxy.NOT_LOADED;
    }
    
    public Xlet getXlet() {
        return xlet;
    }
    
    @Override
    public String toString() {
        // Shows only the class name, so contexts of the same main class print identically.
        return "XletRunnerContext<" + className + ">";
    }

}
