package com.cl.bdj.ui.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJUserEventObject;
import com.cl.bdj.util.BDJTrace;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.havi.ui.HEventMulticaster;
import org.havi.ui.HNavigable;
import org.havi.ui.HPrivateInterface;
import org.havi.ui.HSound;
import org.havi.ui.HState;
import org.havi.ui.HVisible;
import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;
import org.havi.ui.event.HKeyEvent;

/**
 * Keeps the key-to-target navigation map, focus listeners and focus sounds for one HVisible that
 * must also implement HNavigable.
 */
public class HNavigableHelper
{
    private final HVisible m_component;
    private Map m_navigationMap;
    private HFocusListener m_focusListener;
    private HSound m_gainFocusSound;
    private HSound m_lostFocusSound;

    public HNavigableHelper(HVisible aComponent)
    {
        if (!(aComponent instanceof HNavigable))
        {
            throw new IllegalArgumentException("component do not have HNavigable interface");
        }
        this.m_component = aComponent;
        m_navigationMap = new HashMap();

        m_gainFocusSound = null;
        m_lostFocusSound = null;
    }

    /**
     * Get the defined key types, where the key is pressed as navigation operations.
     * if there are no key defined yet for navigation operations, return null.
     * @return the defined key types, else null
     */
    public int[] getNavigationKeys()
    {
        // Keys are only ever put in by setMove as Integer key codes, so the cast below cannot
        // fail.
        Set keys = m_navigationMap.keySet();
        // Returns null rather than an empty array when no move has been set.
        if (keys.isEmpty())
            return null;

        // The order follows HashMap iteration and is unspecified. A key that setMove mapped to
        // null still appears.
        int rs[] = new int[keys.size()];
        Iterator itr = keys.iterator();
        int i = 0;

        while (itr.hasNext())
        {
            rs[i++] = ((Integer)itr.next()).intValue();
        }

        return rs;
    }


    /**
     * update the interactionState of component and notify.
     * @param aHFocusEvent the HFocusEvent
     * @return next interactionState.
     */
    public int processHFocusEventHelper(HFocusEvent aHFocusEvent)
    {
        // The next state is only computed and returned, not set on the component, so the caller
        // must apply it.
        int ID= aHFocusEvent.getID();
        int orginalState = m_component.getInteractionState();
        int nextState ;

        switch (ID)
        {
        case HFocusEvent.FOCUS_GAINED:
            // Only the focused bit changes. For example, a state that is activated only becomes
            // activated plus focused.
            nextState = orginalState | HState.FOCUSED_STATE_BIT;
            postFocusEvent(aHFocusEvent);
            break;


        case HFocusEvent.FOCUS_LOST:
            // Every other bit is kept, so an activated component stays activated after losing
            // focus.
            nextState = orginalState & (~ HState.FOCUSED_STATE_BIT);
            postFocusEvent(aHFocusEvent);
            break;

        // request to move the focus to this component
        case 2029:
             // This case requests focus but posts no event. Listeners are notified only through a
             // FOCUS_GAINED event passed to this method.
             nextState = orginalState | HState.FOCUSED_STATE_BIT;
                m_component.requestFocus();

            break;

        default:
            throw new IllegalArgumentException("HFocusEvent with unknown event ID");
        }

        return nextState;
    }


    /**
     * the focusEvent is posted to the event queue of the Xlet context
     * of the event source, or of the current Xlet context if the
     * source and the component are in different contexts.
     * @param fEvent the calling focus event.
     */
    private void postFocusEvent(HFocusEvent fEvent)
    {
        if (m_focusListener == null)
        {
            return;
        }

        Component aComponent= (Component)fEvent.getSource();
        if(aComponent==null)
        {
            return;
        }

        MainXletContext eventXletContext =
                    HPrivateInterface.getComponentXletContext(aComponent);

        MainXletContext componentXletContext =
                    HPrivateInterface.getComponentXletContext(m_component);

        // A source with no context, or with a different context, is not dropped. The event goes to
        // the current Xlet context instead, and is discarded only when there is no current
        // context.
        if ((eventXletContext == null)||(eventXletContext != componentXletContext))
        {
            BDJTrace.trace("wrong context, HActionEvent ignored");

            eventXletContext = MainXletContext.getCurrentContext();
            if (eventXletContext == null)
            {
                return;
            }
        }

        HFocusEventObject newEvent =
                new HFocusEventObject(fEvent);

        // Listeners run when that queue dispatches the event, not in the calling thread.
        eventXletContext.getEventQueue().postEvent(newEvent);
    }

    /**
     * Add a listener to receive HFocusEvents from this HNavigable.
     * @param listener
     * @see #removeHFocusListener
     */
    public void addHFocusListener(HFocusListener listener)
    {
        m_focusListener = HEventMulticaster.add(m_focusListener, listener);
    }

    /**
     * Remove a listener from this HNavigable.
     * @param listener
     * @see #addHFocusListener
     */
    public void removeHFocusListener(HFocusListener listener)
    {
        m_focusListener = HEventMulticaster.remove(m_focusListener, listener);
    }

    /**
     * Get the HSound that is used when this HNavigable gains HFocus.
     * @return the sound to be used.
     * @see #setGainFocusSound
     */
    public HSound getGainFocusSound()
    {
        return m_gainFocusSound;
    }

    /**
     * Get the HSound that is used when this HNavigable loses HFocus.
     * @return the sound to be used.
     * @see #setLoseFocusSound
     */
    public HSound getLoseFocusSound()
    {
        return m_lostFocusSound;
    }

    /**
     * Set the HSound to be used when this HNavigable gains HFocus.
     * @param gainFocusSound the sound to be used
     * @see #getGainFocusSound
     */
    public void setGainFocusSound(HSound gainFocusSound)
    {
        m_gainFocusSound = gainFocusSound;
    }

    /**
     * Set the HSound to be used when this HNavigable loses HFocus.
     * @param loseFocusSound
     * @see #getLoseFocusSound
     */
    public void setLoseFocusSound(HSound loseFocusSound)
    {
        m_lostFocusSound = loseFocusSound;
    }

    /**
     *  Get the HNavigable which shall receive the focus when the specified key is
     *  pressed as defined by keyCode.
     * @param keyCode  the event key extended code. defined in HKeyEvent, or other extendedCode
     * @return the HNavigablem, else null
     */
    public HNavigable getMove(int keyCode)
    {
        // Integer keys compare by value, so a new Integer finds the stored entry. A null result
        // means either that the key has no mapping or that it was mapped to null.
        return (HNavigable)m_navigationMap.get(new Integer(keyCode));
    }


    /**
     * Set the HNavigable which shall receive the focus when the specified keyCode is pressed as defined by
     * the extendedKeyCode argument in a key event.
     * @param  keyCode the event key extended code. defined in HKeyEvent, or other extendedCode
     * @param nextFocus
     */
    public void setMove(int keyCode, HNavigable nextFocus)
    {
        // A null target is stored as a mapping, not removed, so the key stays in
        // getNavigationKeys. A later call for the same key replaces the earlier target.
        m_navigationMap.put(new Integer(keyCode), nextFocus);
    }



    /**
     * Set multiple focus traversal destinations.
     */
    public void setFocusTraversal(HNavigable upFocus, HNavigable downFocus,
                                                HNavigable leftFocus, HNavigable rightFocus)
    {
        // Each direction is set even when its argument is null. A null clears that direction's
        // target but keeps its key.
        setMove(HKeyEvent.VK_UP, upFocus);
        setMove(HKeyEvent.VK_DOWN, downFocus);
        setMove(HKeyEvent.VK_LEFT, leftFocus);
        setMove(HKeyEvent.VK_RIGHT, rightFocus);
    }

    /**
     * Indicate if the HNavigable is in the selected state.
     *
     * @return true if the HNavigable is in the selected state.
     */
    public boolean isSelected()
    {
        // Selection follows AWT keyboard focus, not the focused bit in the interaction state.
        return m_component.hasFocus();
    }

    private class HFocusEventObject implements BDJUserEventObject
    {
        HFocusEvent m_event ;
        public HFocusEventObject(HFocusEvent event)
        {
            m_event = event ;
        }
        public void callEvent()
        {
            // postFocusEvent only posts FOCUS_GAINED and FOCUS_LOST, so this helper never reaches
            // the trace branch. The listeners are read when the queue runs the event, and the last
            // one may have gone since it was posted.
            HFocusListener listener = m_focusListener;
            if(listener == null)
            {
                return;
            }
            int id = m_event.getID();
            if(id == HFocusEvent.FOCUS_GAINED)
            {
                listener.focusGained(m_event);
            }
            else if(id == HFocusEvent.FOCUS_LOST )
            {
                listener.focusLost(m_event);
            }
            else
            {
                BDJTrace.trace("unknown event type: "+m_event);
            }
        }

    }
}
