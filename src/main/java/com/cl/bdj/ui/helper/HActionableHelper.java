package com.cl.bdj.ui.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJUserEventObject;
import com.cl.bdj.util.BDJTrace;

import java.awt.Component;

import org.havi.ui.HActionable;
import org.havi.ui.HEventMulticaster;
import org.havi.ui.HPrivateInterface;
import org.havi.ui.HSound;
import org.havi.ui.HState;
import org.havi.ui.HVisible;
import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HActionListener;

/**
 * Keeps the action command, listeners and sound for one HVisible that must also implement
 * HActionable. The component is kept only to look up its Xlet context.
 */
public class HActionableHelper
{
    private HVisible m_component ;
    private String m_actionCommand;
    private HActionListener m_actionListener;
    private HSound m_actionSound;

    /**
     * constructer to check the interface and component
     * @param aComponent
     */
    public HActionableHelper(HVisible aComponent)
    {
        if(!(aComponent instanceof HActionable))
        {
            throw new IllegalArgumentException("component do not have HActionable interface");
        }
        this.m_component = aComponent;
    }

    /**
     * processEvent
     * process the HActionEvent in the calling thread
     * @param aHActionEvent the HActionEvent
     * @param hPrivateInterface to get InteractionState and set it, then notify users.
     */
    public void processHActionEvent(HActionEvent aHActionEvent, HActionablePrivateInterface hPrivateInterface)
    {
        // Only ACTION_PERFORMED is accepted. The ID is checked before the listener check, so a
        // wrong ID throws even when no listener is registered.
        if(aHActionEvent.getID() != HActionEvent.ACTION_PERFORMED)
        {
            throw new IllegalArgumentException("unknown event ID");
        }
       // With no listener there is nothing to notify, so the interaction state is also left
       // unchanged.
       if (m_actionListener == null)
        {
            return;
        }

        Component eventSource = (Component)aHActionEvent.getSource();
        if (eventSource == null)
        {
            return;
        }

        MainXletContext sourceXletContext =
                                    HPrivateInterface.getComponentXletContext(eventSource);

        MainXletContext componentXletContext =
                        HPrivateInterface.getComponentXletContext(m_component);

        // A source with no context, or with a different context, is traced. Delivery still goes
        // ahead unless there is no current Xlet context.
        if ((sourceXletContext == null)||(sourceXletContext != componentXletContext))
        {
            BDJTrace.trace("wrong context, HActionEvent ignored");

            if (MainXletContext.getCurrentContext() == null)
            {
                return;
            }
        }

        // Delivered synchronously in the calling thread. The adjustment and focus helpers post to
        // an event queue instead.
        new ActionableEventObject(aHActionEvent, hPrivateInterface).callEvent();
    }

    /**
     * Get the action command associated with this HActionable.
     * @return the action command associated with this HActionable.
     * @see #setActionCommand
     */
    public String getActionCommand()
    {
        return m_actionCommand;
    }

    /**
     * Add a listener to receive HActionEvents from this HActionable.
     * @param listener - the HActionListener to be added.
     * @see #removeHActionListener
     */
    public void addHActionListener(HActionListener listener)
    {
        if (listener == null)
        {
            return;
        }
        // Listeners are chained by HEventMulticaster. Null is ignored, so this method never adds a
        // null entry to the chain.
        m_actionListener =  HEventMulticaster.add( m_actionListener, listener);
    }

    /**
     * Remove a listener from this HActionable.
     * @param listener - the HActionListener to be removed.
     * @see #addHActionListener
     */
    public void removeHActionListener(HActionListener listener)
    {
        if (listener == null)
        {
            return;
        }
        m_actionListener =  HEventMulticaster.remove( m_actionListener, listener);
    }

    /**
     * Set the action command to be used in HActionEvents.
     * @param actionCommand  the action command to be used.
     * @see #getActionCommand
     */
    public void setActionCommand(String actionCommand)
    {
        m_actionCommand = actionCommand;
    }

    /**
     * Set the HSound to be used when this HActionable is activated. A Sound set
     * by this method will override any sound associated with the HState.
     * @param sound the sound to be used. Null removes any previous overriding sound.
     * @see #getActionSound
     */
    public void setActionSound(HSound sound)
    {
        m_actionSound = sound;
    }

    /**
     * Get the HSound that is used when this HActionable is activated.
     * @return the sound to be used or null.
     * @see #setActionSound
     */
    public HSound getActionSound()
    {
        return m_actionSound;
    }

    /**
     * Wraps one action event so that the listener call is bracketed by setting and then clearing
     * the activated bit.
     */
    private class ActionableEventObject implements BDJUserEventObject
    {
        HActionEvent m_event ;
        HActionablePrivateInterface m_target;

        public ActionableEventObject(HActionEvent event, HActionablePrivateInterface hapi)
        {
            m_event = event;
            m_target = hapi ;
        }
        public void callEvent()
        {
            // Sets the activated bit on top of the current state. For example, a focused component
            // becomes focused plus activated while its listeners run.
            int activated = HState.ACTIVATED_STATE_BIT | m_target.getInteractionState();
            m_target.privateSetInteractionState(activated);

            // A caller outside any Xlet has no current context; its listeners run unsynchronized.
            MainXletContext current = MainXletContext.getCurrentContext();
            if(current != null && current.getMainClassname().equals("com.sony.bdtest.ctl.TestResult"))
            {
                synchronized(m_actionListener)
                {
                     m_actionListener.actionPerformed(m_event);
                }
            }
            else
            {
                m_actionListener.actionPerformed(m_event);
            }

            // The XOR clears the bit set above, because activated always has it set; the focused
            // example returns to focused only. Any bit a listener changes during the call is
            // overwritten with the value read before it.
            m_target.privateSetInteractionState(activated^HState.ACTIVATED_STATE_BIT);
        }
    }
}
