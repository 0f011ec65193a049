/*
 * Routes raw key input to Xlets and arbitrates exclusive claims on sets of user events. The add
 * methods first ask conflicting exclusive holders to give up their keys through
 * persuadeOthersRelease, then record a tuple and tell resource status listeners which events
 * became unavailable or available again. processKeyEvent builds a UserEvent and offers it in a
 * fixed order: exclusive AWT holders, then exclusive user-event listeners, then the focused
 * component's scene and every shared listener. Matches are not delivered directly; each is posted
 * as an event object to the AWT event queue of the Xlet context stored in the tuple, which later
 * runs callEvent. The three registration lists are changed only while holding this instance's
 * monitor.
 */
package org.dvb.event;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJUserEventObject;
import com.cl.bdj.helper.CUtil;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.main.BDRootScene;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJTrace;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.LinkedList;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceServer;
import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;
import org.havi.ui.HKeyboardInputPreferred;
import org.havi.ui.HPrivateInterface;
import org.havi.ui.HScene;
import org.havi.ui.event.HKeyCapabilities;
import org.havi.ui.event.HRcCapabilities;

public class EventManager
    implements ResourceServer
{

    /**
     * All lists start empty; callers normally obtain the single instance through getInstance
     * instead of constructing one.
     */
    protected EventManager()
    {
        m_resourceStatusListeners = new LinkedList();
        m_exclusiveAWTEventListener = new LinkedList();
        m_exclusiveUserEventListener = new LinkedList();
        m_sharedUserEventListener = new LinkedList();
    }

    /**
     * Creates the instance lazily on first call under a static lock, so concurrent first calls
     * still share one object; later calls return that same object.
     */
    public static EventManager getInstance()
    {
        synchronized(InstanceLock)
        {
            if(s_eventManager == null)
                s_eventManager = new EventManager();
        }
        return s_eventManager;
    }

    /**
     * Returns false without registering if any conflicting holder refuses to release; holders that
     * agreed before the refusal stay removed. On success the calling context is recorded with the
     * client and the repository, and listeners learn that these events are now unavailable.
     */
    public boolean addExclusiveAccessToAWTEvent(ResourceClient resourceclient, UserEventRepository usereventrepository)
        throws IllegalArgumentException
    {
        if(resourceclient == null)
            throw new IllegalArgumentException("ResourceClient given to addExclusiveAccessToAWTEvent was null");
        synchronized(this)
        {
            // Conflicts are cleared before the add, so the new entry is never itself asked to
            // release.
            if(!persuadeOthersRelease(usereventrepository))
            {
                return false;
            } else
            {
                m_exclusiveAWTEventListener.add(new AWTEventListenerTuple(resourceclient, usereventrepository));
                fireResourceStatusEvent(new UserEventUnavailableEvent(usereventrepository));
                return true;
            }
        }
    }

    /**
     * No duplicate check is made; a listener added twice receives every status event twice.
     */
    public void addResourceStatusEventListener(ResourceStatusListener resourcestatuslistener)
    {
        m_resourceStatusListeners.add(resourcestatuslistener);
    }

    /**
     * Follows the same release-then-register protocol as addExclusiveAccessToAWTEvent, but the
     * events are delivered to the listener rather than to the focused AWT component. Only the
     * client is checked for null.
     */
    public boolean addUserEventListener(UserEventListener usereventlistener, ResourceClient resourceclient, UserEventRepository usereventrepository)
        throws IllegalArgumentException
    {
        BDJTrace.info((new StringBuilder()).append("addUserEventListener ").append(usereventlistener).append("...").toString());
        if(resourceclient == null)
            throw new IllegalArgumentException("ResourceClient==null!");
        synchronized(this)
        {
            if(!persuadeOthersRelease(usereventrepository))
            {
                return false;
            } else
            {
                m_exclusiveUserEventListener.add(new UserEventListenerTuple(usereventlistener, resourceclient, usereventrepository));
                fireResourceStatusEvent(new UserEventUnavailableEvent(usereventrepository));
                return true;
            }
        }
    }

    /**
     * Shared registration skips the conflict check, holds no client and fires no status event, so
     * any number of shared listeners can receive the same key.
     */
    public synchronized void addUserEventListener(UserEventListener usereventlistener, UserEventRepository usereventrepository)
    {
        BDJTrace.info((new StringBuilder()).append("addUserEventListener ").append(usereventlistener).append("...").toString());
        m_sharedUserEventListener.add(new UserEventListenerTuple(usereventlistener, null, usereventrepository));
    }

    /**
     * Listeners are called in registration order on the caller's thread; an exception from one
     * propagates and the rest are not called.
     */
    private void fireResourceStatusEvent(ResourceStatusEvent resourcestatusevent)
    {
        Iterator iterator = m_resourceStatusListeners.iterator();
        do
        {
            if(!iterator.hasNext())
                return;
            ((ResourceStatusListener)iterator.next()).statusChanged(resourcestatusevent);
        } while(true);
    }

    // Maps a user event to a comparable key code; 0 means no usable code.
    private int getKeyCode(UserEvent userevent)
    {
        // Typed letters fold to uppercase codes, so 'c' gives 65 + (99 - 97) = 67, the same as
        // 'C'; '7' gives 48 + 7 = 55. Any other typed character yields 0. Because KeyEvent.VK_A is
        // 65, a typed 'a' and an unmodified pressed VK_A produce the same code and so conflict.
        switch(userevent.getType())
        {
        case KeyEvent.KEY_TYPED:
            char keyChar = userevent.getKeyChar();
            if('a' <= keyChar && keyChar <= 'z')
                return 65 + (keyChar - 97);
            if('A' <= keyChar && keyChar <= 'Z')
                return 65 + (keyChar - 65);
            if('0' <= keyChar && keyChar <= '9')
                return 48 + (keyChar - 48);
            break;

        case KeyEvent.KEY_PRESSED:
        case KeyEvent.KEY_RELEASED:
            // Any modifier yields 0, so a key combined with a modifier never conflicts with
            // anything.
            if(userevent.getModifiers() != 0)
                return 0;
            return userevent.getCode();

        default:
            // Only typed, pressed and released types are expected; anything else asserts and
            // yields 0.
            BDJAssert.doAssert(false);
            break;
        }
        return 0;
    }

    /**
     * Starts at the component itself if it is a container, otherwise at its parent, then walks up
     * to the first HScene. A null component or one with no scene ancestor gives null.
     */
    private HScene getOwnerScene(Component component)
    {
        Container container = null;
        if(component instanceof Container)
        {
            container = (Container)component;
        } else
        {
            if(component != null)
                container = component.getParent();
        }
        for(; container != null; container = container.getParent())
            if(container instanceof HScene)
                return (HScene)container;

        return null;
    }

    // Asks current exclusive holders of conflicting events to release them.
    private boolean persuadeOthersRelease(UserEventRepository usereventrepository)
    {
        // Each conflicting AWT holder's client is asked through requestRelease with no extra data.
        // The first refusal returns false at once; entries already released stay removed, and
        // their availability events have already fired.
        for(Iterator iterator = m_exclusiveAWTEventListener.iterator(); iterator.hasNext();)
        {
            AWTEventListenerTuple awteventlistenertuple = (AWTEventListenerTuple)iterator.next();
            if(!repositoryConflict(usereventrepository, awteventlistenertuple.m_userEvents))
                continue;
            if(!awteventlistenertuple.m_client.requestRelease(awteventlistenertuple.m_userEvents, null))
            {
                return false;
            } else
            {
                // Removing through the iterator keeps the loop valid while it walks the same list.
                iterator.remove();
                fireResourceStatusEvent(new UserEventAvailableEvent(awteventlistenertuple.m_userEvents));
                continue;
            }
        }

        // Exclusive user-event holders are asked the same way. Shared listeners are never
        // consulted because they hold no exclusive claim.
        for(Iterator iterator1 = m_exclusiveUserEventListener.iterator(); iterator1.hasNext();)
        {
            UserEventListenerTuple usereventlistenertuple = (UserEventListenerTuple)iterator1.next();
            if(!repositoryConflict(usereventrepository, usereventlistenertuple.m_userEvents))
                continue;
            if(!usereventlistenertuple.m_client.requestRelease(usereventlistenertuple.m_userEvents, null))
            {
                return false;
            } else
            {
                iterator1.remove();
                fireResourceStatusEvent(new UserEventAvailableEvent(usereventlistenertuple.m_userEvents));
                continue;
            }
        }

        // True when nothing conflicts or every conflicting holder agreed; with empty lists this is
        // immediate.
        return true;
    }

    /**
     * keyType must be "KEYCHAR", "KEYDOWN" or "KEYUP"; anything else asserts and returns false.
     * The result is true only if the event was posted to at least one queue. Without a root scene
     * nothing is delivered.
     */
    public synchronized boolean processKeyEvent(String keyType, char keyChar, int modifiers)
    {
        if(BDRootScene.getRootScene() == null)
            return false;
        UserEvent userevent = null;
        boolean posted = false;
        long time = System.currentTimeMillis();
        boolean filterKeys = true;
        // Set when the key is only delivered to components that prefer keyboard input
        boolean needsKeyboardInput;
        if(keyType.equals("KEYCHAR"))
        {
            needsKeyboardInput = false;
            // Digits and newline go to any focused component; any other typed character, such as
            // 'x', goes only to a component that prefers keyboard input. Modifiers are ignored for
            // typed characters.
            if(!('0' <= keyChar && keyChar <= '9' || keyChar == '\n'))
                needsKeyboardInput = true;
            userevent = new UserEvent(this, UserEvent.UEF_KEY_EVENT, keyChar, time);
        } else
        if(keyType.equals("KEYDOWN"))
        {
            // Keys supported by neither the keyboard nor the remote-control capabilities are
            // dropped with false before any listener is consulted.
            if(HKeyCapabilities.isSupported(keyChar) || HRcCapabilities.isSupported(keyChar))
                userevent = new UserEvent(this, UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_PRESSED, keyChar, modifiers, time);
            else
                return false;
            // A key supported as a keyboard key but not as a remote-control key needs a
            // keyboard-preferring focus owner.
            needsKeyboardInput = !HRcCapabilities.isSupported(keyChar);
        } else
        if(keyType.equals("KEYUP"))
        {
            if(HKeyCapabilities.isSupported(keyChar) || HRcCapabilities.isSupported(keyChar))
                userevent = new UserEvent(this, UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_RELEASED, keyChar, modifiers, time);
            else
                return false;
            needsKeyboardInput = !HRcCapabilities.isSupported(keyChar);
        } else
        {
            BDJAssert.doAssert(false);
            return false;
        }
        // The focused component decides which scene and Xlet context receive the key on the normal
        // path and on the exclusive AWT path.
        Component component = com.cl.bdj.event.EventManager.getInstance().getFocusedComponent();
        HScene hscene = getOwnerScene(component);
        MainXletContext mainxletcontext = null;
        if(hscene != null)
            mainxletcontext = HPrivateInterface.getHSceneXletContext(hscene);
        // The check runs before any listener, exclusive holders included. With no focus, null
        // fails the instanceof test, so keyboard-only keys return false.
        if(filterKeys && needsKeyboardInput && !(component instanceof HKeyboardInputPreferred))
            return false;
        Iterator iterator = m_exclusiveAWTEventListener.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            AWTEventListenerTuple awteventlistenertuple = (AWTEventListenerTuple)iterator.next();
            // Entries whose context is missing or disposed are pruned here as keys arrive, not
            // when the context ends.
            if(null == awteventlistenertuple.m_context || awteventlistenertuple.m_context.isDisposed())
            {
                iterator.remove();
                continue;
            }
            // The first holder whose repository contains the event decides its fate. If the
            // focused component belongs to the holder's context, the event is posted there; if
            // not, false is returned and no other listener, exclusive or shared, sees the key.
            if(awteventlistenertuple.m_userEvents.contains(userevent))
            {
                if(mainxletcontext == awteventlistenertuple.m_context)
                {
                    awteventlistenertuple.m_context.getAWTEventQueue().postEvent(new BDJAWTKeyEventObject(component, userevent));
                    if(DEBUG)
                        CUtil.outputDebugString((new StringBuilder()).append("Post<Exclusive_AWTKeyEvent>:KeyType(").append(userevent.getTypeName()).append("), KeyCode(").append(userevent.getCode()).append("), ListenerClass(").append(component.getClass().getName()).append(")").toString());
                    return true;
                }
                return false;
            }
        } while(true);
        Iterator iterator1 = m_exclusiveUserEventListener.iterator();
        do
        {
            if(!iterator1.hasNext())
                break;
            UserEventListenerTuple usereventlistenertuple = (UserEventListenerTuple)iterator1.next();
            if(null == usereventlistenertuple.m_context || usereventlistenertuple.m_context.isDisposed())
            {
                iterator1.remove();
                continue;
            }
            // The first matching exclusive user listener receives the event on its own context's
            // queue, whatever has focus, and delivery stops there.
            if(usereventlistenertuple.m_userEvents.contains(userevent))
            {
                usereventlistenertuple.m_context.getAWTEventQueue().postEvent(new BDJUserKeyEventObject(usereventlistenertuple.m_listener, userevent));
                if(DEBUG)
                    CUtil.outputDebugString((new StringBuilder()).append("Post<Exclusive_UserKeyEvent>:KeyType(").append(userevent.getTypeName()).append("), KeyCode(").append(userevent.getCode()).append("), ListenerClass(").append(usereventlistenertuple.m_listener.getClass().getName()).append(")").toString());
                return true;
            }
        } while(true);
        // The normal path needs a focused component inside a scene that has an Xlet context.
        if(component != null && mainxletcontext != null)
        {
            boolean sceneAccepts = false;
            // Pressed and released keys must appear among the key events the scene requested;
            // typed characters are always accepted.
            if(userevent.getType() != KeyEvent.KEY_TYPED)
            {
                int keyEvents[] = hscene.getKeyEvents().getKeyEvents();
                for(int j = 0; j < keyEvents.length; j++)
                    if(userevent.getCode() == keyEvents[j])
                    {
                        sceneAccepts = true;
                        break;
                    }

            } else
            {
                sceneAccepts = true;
            }
            if(sceneAccepts)
            {
                mainxletcontext.getAWTEventQueue().postEvent(new BDJAWTKeyEventObject(component, userevent));
                posted = true;
                if(DEBUG)
                    CUtil.outputDebugString((new StringBuilder()).append("Post<AWTKeyEvent>:KeyType(").append(userevent.getTypeName()).append("), KeyCode(").append(userevent.getCode()).append("), ListenerClass(").append(component.getClass().getName()).append(")").toString());
            }
        }
        // Every matching shared listener receives the key, whether or not the scene accepted it,
        // each on its own context's queue.
        Iterator iterator2 = m_sharedUserEventListener.iterator();
        do
        {
            if(!iterator2.hasNext())
                break;
            UserEventListenerTuple usereventlistenertuple1 = (UserEventListenerTuple)iterator2.next();
            if(null == usereventlistenertuple1.m_context || usereventlistenertuple1.m_context.isDisposed())
            {
                iterator2.remove();
                continue;
            }
            if(usereventlistenertuple1.m_userEvents.contains(userevent))
            {
                usereventlistenertuple1.m_context.getAWTEventQueue().postEvent(new BDJUserKeyEventObject(usereventlistenertuple1.m_listener, userevent));
                if(DEBUG)
                    CUtil.outputDebugString((new StringBuilder()).append("Post<AWTKeyEvent>:KeyType(").append(userevent.getTypeName()).append("), KeyCode(").append(userevent.getCode()).append("), ListenerClass(").append(usereventlistenertuple1.m_listener.getClass().getName()).append(")").toString());
                posted = true;
            }
        } while(true);
        // True if the scene path or at least one shared listener posted the event.
        return posted;
    }

    /**
     * Only entries created from the calling context with this same client object are removed. Each
     * removal announces its events as available, and finding no match changes nothing.
     */
    public synchronized void removeExclusiveAccessToAWTEvent(ResourceClient resourceclient)
    {
        MainXletContext mainxletcontext = MainXletContext.getCurrentContext();
        Iterator iterator = m_exclusiveAWTEventListener.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            AWTEventListenerTuple awteventlistenertuple = (AWTEventListenerTuple)iterator.next();
            if(awteventlistenertuple.m_context == mainxletcontext && awteventlistenertuple.m_client == resourceclient)
            {
                iterator.remove();
                fireResourceStatusEvent(new UserEventAvailableEvent(awteventlistenertuple.m_userEvents));
            }
        } while(true);
    }

    /**
     * Removes only the first equal occurrence, so a listener added twice needs two calls.
     */
    public void removeResourceStatusEventListener(ResourceStatusListener resourcestatuslistener)
    {
        m_resourceStatusListeners.remove(resourcestatuslistener);
    }

    public synchronized void removeUserEventListener(UserEventListener usereventlistener)
    {
        // Matching uses the calling context, so the same listener registered from another Xlet
        // context stays registered.
        MainXletContext mainxletcontext = MainXletContext.getCurrentContext();
        Iterator iterator = m_sharedUserEventListener.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            UserEventListenerTuple usereventlistenertuple = (UserEventListenerTuple)iterator.next();
            // Shared entries are matched by listener identity within the calling context. They
            // hold no keys, so removing one fires no availability event.
            if(usereventlistenertuple.m_context == mainxletcontext && usereventlistenertuple.m_listener == usereventlistener)
                iterator.remove();
        } while(true);
        Iterator iterator1 = m_exclusiveUserEventListener.iterator();
        do
        {
            if(!iterator1.hasNext())
                break;
            UserEventListenerTuple usereventlistenertuple1 = (UserEventListenerTuple)iterator1.next();
            // Exclusive entries for the same listener and context are removed too, and each
            // removal fires an availability event for the keys it frees.
            if(usereventlistenertuple1.m_context == mainxletcontext && usereventlistenertuple1.m_listener == usereventlistener)
            {
                iterator1.remove();
                fireResourceStatusEvent(new UserEventAvailableEvent(usereventlistenertuple1.m_userEvents));
            }
        } while(true);
    }

    private boolean repositoryConflict(UserEventRepository usereventrepository, UserEventRepository usereventrepository1)
    {
        // Every pair of events is compared. A pair conflicts only when the families match and both
        // map to the same nonzero key code. Example: typed 'a' and unmodified pressed VK_A both
        // give 65 and conflict; pressed VK_A with shift gives 0 and does not.
        UserEvent userevents[] = usereventrepository.getUserEvent();
        UserEvent userevents1[] = usereventrepository1.getUserEvent();
        for(int i = 0; i < userevents.length; i++)
        {
            for(int j = 0; j < userevents1.length; j++)
            {
                if(userevents[i].getFamily() != userevents1[j].getFamily())
                    continue;
                int keyCode = getKeyCode(userevents[i]);
                int keyCode1 = getKeyCode(userevents1[j]);
                if(keyCode != 0 && keyCode == keyCode1)
                    return true;
            }

        }

        return false;
    }

    /**
     * Read once when the class loads, from the registry helper; it turns the trace output of
     * posting and processing on or off.
     */
    private static final boolean DEBUG;
    /**
     * Guards only the lazy creation in getInstance, not the registration lists.
     */
    private static Object InstanceLock = new Object();
    private static EventManager s_eventManager;
    private LinkedList m_resourceStatusListeners;
    /**
     * Exclusive AWT claims in registration order; in processKeyEvent the first containing entry
     * decides the outcome.
     */
    private LinkedList m_exclusiveAWTEventListener;
    /**
     * Exclusive user-event claims, each with a client that can be asked to release.
     */
    private LinkedList m_exclusiveUserEventListener;
    /**
     * Shared listeners; their tuples carry a null client and never take part in release requests.
     */
    private LinkedList m_sharedUserEventListener;

    static 
    {
        DEBUG = RegistryHelper.isTraceKeyEvent();
    }

    /**
     * Carries the focused component and the event through a context's AWT queue; when the queue
     * runs callEvent, the key is handed to the platform event manager for that component.
     */
    private class BDJAWTKeyEventObject
        implements BDJUserEventObject
    {

        public void callEvent()
        {
            if(DEBUG)
                CUtil.outputDebugString((new StringBuilder()).append("Process<AWTKeyEvent>:KeyType(").append(m_userEvent.getTypeName()).append("),KeyCode(").append(m_userEvent.getCode()).append("),ListenerClass(").append(m_comp.getClass().getName()).append(")").toString());
            com.cl.bdj.event.EventManager.getInstance().processKeyEvent(m_comp, m_userEvent);
        }

        private Component m_comp;
        private UserEvent m_userEvent;

        public BDJAWTKeyEventObject(Component component, UserEvent userevent)
        {
            m_comp = component;
            m_userEvent = userevent;
        }
    }


    /**
     * Carries a listener and its event through a context's AWT queue; callEvent calls
     * userEventReceived when the queue dispatches it.
     */
    private class BDJUserKeyEventObject
        implements BDJUserEventObject
    {

        public void callEvent()
        {
            if(DEBUG)
                CUtil.outputDebugString((new StringBuilder()).append("Process<UserKeyEvent>:KeyType(").append(m_userEvent.getTypeName()).append("),KeyCode(").append(m_userEvent.getCode()).append("),ListenerClass(").append(m_userEventListener.getClass().getName()).append(")").toString());
            m_userEventListener.userEventReceived(m_userEvent);
        }

        private UserEvent m_userEvent;
        private UserEventListener m_userEventListener;

        public BDJUserKeyEventObject(UserEventListener usereventlistener, UserEvent userevent)
        {
            m_userEventListener = usereventlistener;
            m_userEvent = userevent;
        }
    }


    /**
     * The context is captured when the tuple is built, so it must be built on a thread of the
     * registering Xlet; later removal and delivery both match on it. The repository's clone()
     * result is stored rather than the caller's reference.
     */
    private class AWTEventListenerTuple
    {

        ResourceClient m_client;
        MainXletContext m_context;
        UserEventRepository m_userEvents;

        AWTEventListenerTuple(ResourceClient resourceclient, UserEventRepository usereventrepository)
        {
            m_context = MainXletContext.getCurrentContext();
            m_client = resourceclient;
            m_userEvents = (UserEventRepository)usereventrepository.clone();
        }
    }


    /**
     * Used for both exclusive and shared user-event registrations; m_client is null for shared
     * ones.
     */
    private class UserEventListenerTuple
    {

        ResourceClient m_client;
        MainXletContext m_context;
        UserEventListener m_listener;
        UserEventRepository m_userEvents;

        UserEventListenerTuple(UserEventListener usereventlistener, ResourceClient resourceclient, UserEventRepository usereventrepository)
        {
            m_context = MainXletContext.getCurrentContext();
            m_listener = usereventlistener;
            m_client = resourceclient;
            m_userEvents = (UserEventRepository)usereventrepository.clone();
        }
    }

}
