/*
 * Tracks the adjustment state of a range-value component: unit and block step sizes, an
 * adjust-mode flag, a listener chain and a sound. processHAdjustmentEvent works as a small state
 * machine. ADJUST_START_CHANGE turns adjust mode on, the four step events change the component's
 * value only while it is on, and ADJUST_END_CHANGE turns it off. Each value change goes to
 * postValueChangedEvent, which queues an HAdjustmentEventObject on the source's Xlet event queue,
 * and the listeners run later when that queue dispatches it.
 */
package com.cl.bdj.ui.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJUserEventObject;
import com.cl.bdj.util.BDJTrace;

import java.awt.Component;

import org.havi.ui.HEventMulticaster;
import org.havi.ui.HPrivateInterface;
import org.havi.ui.HRangeValue;
import org.havi.ui.HSound;
import org.havi.ui.HVisible;
import org.havi.ui.event.HAdjustmentEvent;
import org.havi.ui.event.HAdjustmentListener;

public class HAdjustmentValueHelper
{
    /**
     * Must be an HRangeValue, and postValueChangedEvent also casts it to Component, which holds
     * because the constructor receives an HVisible.
     */
    private final HRangeValue m_component;
    private HAdjustmentListener m_adjustmentListener;
    private HSound m_adjustmentSound;
    /**
     * Unit and block steps both start at 1, and the setters never let them fall below 1.
     */
    private int m_unitIncrement;
    private int m_blockIncrement;
    /**
     * While false, the step events leave the value unchanged.
     */
    private boolean m_adjustMode;

    public HAdjustmentValueHelper(HVisible aComponent)
    {
        this.m_unitIncrement = 1;
        this.m_blockIncrement = 1;
        this.m_adjustMode = false;

        if( !(aComponent instanceof HRangeValue))
        {
            throw new IllegalArgumentException ("component do not have HAdjustmentValue interface");
        }
        this.m_component = (HRangeValue)aComponent;
    }

    public void setUnitIncrement(int increment)
    {
        // Any value below 1, including zero and negatives, becomes 1, so each step moves the
        // value: setUnitIncrement(0) stores 1, while setUnitIncrement(5) stores 5.
        if(increment < 1)
        {
            m_unitIncrement = 1 ;
        }
        else
        {
            m_unitIncrement = increment ;
        }
    }

    public int getUnitIncrement() { return (m_unitIncrement); }

    public void setBlockIncrement(int increment)
    {
        if(increment < 1)
        {
             m_blockIncrement = 1 ;
        }
        else
        {
             m_blockIncrement = increment ;
        }
    }
    public int getBlockIncrement() {return (m_blockIncrement); }

    public void addAdjustmentListener(HAdjustmentListener listener)
    {
        // The chain stays null until a listener is added, and postValueChangedEvent checks for
        // that null.
        m_adjustmentListener = HEventMulticaster.add(m_adjustmentListener, listener);
    }

    public void removeAdjustmentListener(HAdjustmentListener listener)
    {
        m_adjustmentListener = HEventMulticaster.remove(m_adjustmentListener, listener);
    }

    public void setAdjustmentSound(HSound aSound)
    {
        m_adjustmentSound = aSound;
    }

    public HSound getAdjustmentSound() {return (m_adjustmentSound);}

    public boolean getAdjustMode() { return m_adjustMode; }

    public void setAdjustMode(boolean adjustMode)
    {
        m_adjustMode = adjustMode;
    }

    public void processHAdjustmentEvent(HAdjustmentEvent aHAdjustmentEvent)
    {
        int ID = aHAdjustmentEvent.getID();

        // The same event IDs are handled differently depending on the mode; an ID outside the six
        // known ones throws in either mode.
        if(m_adjustMode)
        {
            switch(ID)
            {
            case HAdjustmentEvent.ADJUST_START_CHANGE:
                //no operation
                break;

            case HAdjustmentEvent.ADJUST_LESS:
                // Example: value 10 with unit increment 3 asks setValue for 7; any limiting to the
                // range is left to the component.
                m_component.setValue(m_component.getValue() - m_unitIncrement);
                postValueChangedEvent(aHAdjustmentEvent);
                break;

            case HAdjustmentEvent.ADJUST_MORE:
                m_component.setValue(m_component.getValue() + m_unitIncrement);
                postValueChangedEvent(aHAdjustmentEvent);
                break;

            case HAdjustmentEvent.ADJUST_PAGE_LESS:
                // Example: value 10 with block increment 5 asks setValue for 5.
                m_component.setValue(m_component.getValue() - m_blockIncrement);
                postValueChangedEvent(aHAdjustmentEvent);
                break;

            case HAdjustmentEvent.ADJUST_PAGE_MORE:
                m_component.setValue(m_component.getValue() + m_blockIncrement);
                postValueChangedEvent(aHAdjustmentEvent);
                break;

            case HAdjustmentEvent.ADJUST_END_CHANGE:
                // Ends the adjustment without changing the value or notifying listeners.
                m_adjustMode = false;
                break ;
            default:
                throw new IllegalArgumentException("HFocusEvent with unknown event ID");
            }
        }
        else
        {
            switch(ID)
            {
            // Only this event has an effect outside adjust mode, and it produces no listener event
            // itself.
            case HAdjustmentEvent.ADJUST_START_CHANGE:
                m_adjustMode = true;
                break ;

            case HAdjustmentEvent.ADJUST_LESS:
                //no operation
                break ;

            case HAdjustmentEvent.ADJUST_MORE:
                //no operation
                break ;

            case HAdjustmentEvent.ADJUST_PAGE_LESS:
                //no operation
                break ;

            case HAdjustmentEvent.ADJUST_PAGE_MORE:
                //no operation
                break ;

            case HAdjustmentEvent.ADJUST_END_CHANGE:
                //no operation
                break ;

            default:
                throw new IllegalArgumentException("HFocusEvent with unknown event ID");
            }

        }

    }
    /**
     * post the value changed event to the event queue of the component's Xlet context.
     * @param aHAdjustmentEvent the HAdjustmentEvent
     */
    private void postValueChangedEvent(HAdjustmentEvent aHAdjustmentEvent)
    {
        // With no listeners, nothing is queued, although the value has already changed.
        if (m_adjustmentListener == null)
        {
            return;
        }

        Component aComponent= (Component)aHAdjustmentEvent.getSource();
        if(aComponent==null)
        {
            return;
        }

        MainXletContext eventXletContext =
                    HPrivateInterface.getComponentXletContext(aComponent);

        MainXletContext componentXletContext =
                    HPrivateInterface.getComponentXletContext((Component) m_component);

        // A source with no Xlet context, or one different from the component's, has its event
        // dropped after tracing.
        if ((eventXletContext == null)||(eventXletContext != componentXletContext))
        {
            BDJTrace.trace("wrong context, HActionEvent ignored");
            return ;
        }

        HAdjustmentEventObject newEvent =
                new HAdjustmentEventObject(aHAdjustmentEvent);

        // Posting to the queue means listeners are called when the context's queue dispatches the
        // object, not within processHAdjustmentEvent.
        eventXletContext.getEventQueue().postEvent(newEvent);
    }

    private class HAdjustmentEventObject implements BDJUserEventObject
    {
        HAdjustmentEvent m_event ;
        public HAdjustmentEventObject(HAdjustmentEvent event)
        {
            m_event = event ;
        }
        public void callEvent()
        {
            // The listener chain is read when the queued event runs, so listeners added or removed
            // after posting affect this call, and none may be left.
            HAdjustmentListener listener = m_adjustmentListener;
            if(listener != null)
            {
                listener.valueChanged(m_event);
            }
        }

    }
}
