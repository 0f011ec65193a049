package com.cl.bdj.ui.helper;

/**
 * Lets HActionableHelper read and set the interaction state of the component it serves.
 */
public interface HActionablePrivateInterface
{
    public int getInteractionState();

    public void privateSetInteractionState(int state);
}
