package com.cl.bdj.ui.helper;

import java.awt.Component;
import java.awt.Container;

/**
 * The HComponentOrdering operations for one container. Index 0 of the container's children is
 * the front.
 */
public class HComponentOrderingHelper
{
    private final Container m_container;

    public HComponentOrderingHelper(Container container)
    {
        m_container = container;
    }

    private int indexOf(Component c)
    {
        Component comps[] = m_container.getComponents();
        for (int i = 0; i < comps.length; i++)
        {
            if (comps[i] == c)
                return i;
        }
        return -1;
    }

    // Puts c directly in front of (front == true) or behind the child at index other; c is added
    // if it is not a child yet.
    private void place(Component c, int other, boolean front)
    {
        int index = indexOf(c);
        int target = front ? other : other + 1;
        if (index < 0)
        {
            m_container.add(c, target);
            return;
        }
        // Once c is taken out, the children behind it move one step forward.
        if (index < other)
            target--;
        m_container.setComponentZOrder(c, target);
    }

    /**
     * Adds c directly in front of behind, or moves it there if it is already a child. Returns c,
     * or null if behind is not a child.
     */
    public Component addBefore(Component c, Component behind)
    {
        synchronized (m_container.getTreeLock())
        {
            int other = indexOf(behind);
            if (other < 0)
                return null;
            if (c != behind)
                place(c, other, true);
            return c;
        }
    }

    /**
     * Adds c directly behind front, or moves it there if it is already a child. Returns c, or null
     * if front is not a child.
     */
    public Component addAfter(Component c, Component front)
    {
        synchronized (m_container.getTreeLock())
        {
            int other = indexOf(front);
            if (other < 0)
                return null;
            if (c != front)
                place(c, other, false);
            return c;
        }
    }

    public boolean popToFront(Component c)
    {
        synchronized (m_container.getTreeLock())
        {
            if (indexOf(c) < 0)
                return false;
            m_container.setComponentZOrder(c, 0);
            return true;
        }
    }

    public boolean pushToBack(Component c)
    {
        synchronized (m_container.getTreeLock())
        {
            if (indexOf(c) < 0)
                return false;
            m_container.setComponentZOrder(c, m_container.getComponentCount() - 1);
            return true;
        }
    }

    /** Moves c one layer towards the front; a child already at the front stays there. */
    public boolean pop(Component c)
    {
        synchronized (m_container.getTreeLock())
        {
            int index = indexOf(c);
            if (index < 0)
                return false;
            if (index > 0)
                m_container.setComponentZOrder(c, index - 1);
            return true;
        }
    }

    /** Moves c one layer towards the back; a child already at the back stays there. */
    public boolean push(Component c)
    {
        synchronized (m_container.getTreeLock())
        {
            int index = indexOf(c);
            if (index < 0)
                return false;
            if (index < m_container.getComponentCount() - 1)
                m_container.setComponentZOrder(c, index + 1);
            return true;
        }
    }

    /** Moves move directly in front of behind; both must be children. */
    public boolean popInFrontOf(Component move, Component behind)
    {
        synchronized (m_container.getTreeLock())
        {
            int other = indexOf(behind);
            if (other < 0 || indexOf(move) < 0)
                return false;
            if (move != behind)
                place(move, other, true);
            return true;
        }
    }

    /** Moves move directly behind front; both must be children. */
    public boolean pushBehind(Component move, Component front)
    {
        synchronized (m_container.getTreeLock())
        {
            int other = indexOf(front);
            if (other < 0 || indexOf(move) < 0)
                return false;
            if (move != front)
                place(move, other, false);
            return true;
        }
    }
}
