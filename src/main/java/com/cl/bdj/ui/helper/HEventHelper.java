package com.cl.bdj.ui.helper;

import com.cl.bdj.event.EventManager;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.KeyEvent;

import org.havi.ui.HActionable;
import org.havi.ui.HNavigable;
import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HKeyEvent;

/**
 * Gives HComponents and HContainers the HAVi handling of an event after the AWT handling:
 * HFocusEvents go to an HNavigable, HActionEvents to an HActionable, and a pressed ENTER key
 * activates an HActionable.
 */
public class HEventHelper
{
    private HEventHelper()
    {
    }

    public static void processEvent(Component component, AWTEvent event)
    {
        if (event instanceof HFocusEvent)
        {
            if (component instanceof HNavigable)
                ((HNavigable)component).processHFocusEvent((HFocusEvent)event);
        }
        else if (event instanceof HActionEvent)
        {
            if (component instanceof HActionable)
                ((HActionable)component).processHActionEvent((HActionEvent)event);
        }
        else if (event instanceof HKeyEvent)
        {
            HKeyEvent keyEvent = (HKeyEvent)event;
            if (keyEvent.getID() == KeyEvent.KEY_PRESSED && keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
                EventManager.getInstance().processActionEvent(component);
        }
    }
}
