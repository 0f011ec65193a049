/*
 * Manages the three player kinds (type 1 playlist, 2 audio clip, 3 video drip) as one shared
 * singleton. It keeps registered and active player lists, and hands out numbered resource slots
 * per type, revoking the oldest holder when every slot is taken. A background thread started by
 * the constructor drains a FIFO of playback status events that updatePlaybackStatus fills. It
 * forwards each event to every active player, then to registered listeners. Each group of static
 * lists has its own lock object. waitForStartEvent and waitForAutoplayPlaylist block until their
 * notify methods or a timeout wake them.
 */
package com.cl.bdj.media;

import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.util.BDJTrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.media.Controller;

public final class BDJPlayerMgr implements Runnable {

    /**
     * These limits set how many slots initialResource creates per type: one slot (id 0) each for
     * playlist and video drip, eight (ids 0 to 7) for audio clips.
     */
    public static final int MAX_NUM_PLAYLIST_PLAYER = 1;
    public static final int MAX_NUM_AUDIOCLIP_PLAYER = 8;
    public static final int MAX_NUM_VIDEODRIP_PLAYER = 1;

    private static Object InstanceLock = new Object();

    /**
     * Listener list guarded by m_ListenerLock; postPlaybackEvent copies it before calling out.
     */
    private static List m_listPlaybackLinister = new LinkedList();

    /**
     * Active player lists, guarded by m_PlayerListLock and read only as array copies, so callers
     * iterate without holding the lock.
     */
    private static ArrayList s_ActiveAudioClipPlayer = new ArrayList();

    private static ArrayList s_ActivePlayListPlayer = new ArrayList();

    private static ArrayList s_ActiveVideoDripPlayer = new ArrayList();

    private static BDJPlayerMgr s_instance = null;

    /**
     * Registered player lists, changed under m_PlayerLock through getPlayerList.
     */
    private static List s_listAudioClipPlayer = new LinkedList();

    private static List s_listPlayListPlayer = new LinkedList();

    /**
     * Slot lists of ResourceInfo entries whose order matters: getResource revokes the head, and
     * reassigned or freed entries go to the tail, so the head is the entry left in place longest.
     */
    private static List s_listResourceAudioClip = new LinkedList();

    private static List s_listResourcePlayList = new LinkedList();

    private static List s_listResourceVideoDrip = new LinkedList();

    private static List s_listVideoDripPlayer = new LinkedList();

    private Object m_AutoPlayListLock = new Object();

    private Object m_EventQueueLock = new Object();

    /**
     * Set by run just before it waits, so updatePlaybackStatus calls notify only while the thread
     * is parked.
     */
    private boolean m_EventQueueSleep = false;
    private Object m_ListenerLock = new Object();

    private BDJMediaControlHelper m_MediaHelper = BDJMediaControlHelper
            .getInstance();

    /**
     * Pending status events, guarded by m_EventQueueLock; updatePlaybackStatus appends and run
     * removes from the front.
     */
    private LinkedList m_PlaybackStatusEventQueue = new LinkedList();

    private Object m_PlayerListLock = new Object();

    private Object m_PlayerLock = new Object();

    private Object m_ResourceLock = new Object();

    private Object m_StartEventLock = new Object();

    /**
     * An unknown type yields 0, so initialResource would create no slots for it.
     */
    public static synchronized int getMaxNumOfPlayer(int nPlayerType) {

        int nRet = 0;

        switch (nPlayerType) {
        case 1: // playlist player
            nRet = MAX_NUM_PLAYLIST_PLAYER;
            break;
        case 2: // audio clip player
            nRet = MAX_NUM_AUDIOCLIP_PLAYER;
            break;
        case 3: // video drip player
            nRet = MAX_NUM_VIDEODRIP_PLAYER;
            break;
        default:
            break;
        }

        return nRet;
    }

    /**
     * The first call builds the slot lists and starts the event thread; later calls return the
     * same object.
     */
    public static BDJPlayerMgr getInstance() {

        synchronized (InstanceLock) {
            if (s_instance == null) {
                s_instance = new BDJPlayerMgr();
            }
        }

        return s_instance;
    }

    /**
     * Slots are filled before the thread starts, so events never see half-built lists.
     */
    private BDJPlayerMgr() {

        // initialize resource list
        initialResource(1);
        initialResource(2);
        initialResource(3);

        s_listPlayListPlayer.clear();
        s_listAudioClipPlayer.clear();
        s_listVideoDripPlayer.clear();

        // start thread for updating current active player's playback status
        new Thread(this, "BDJPlayMgr - PostPlaybackStatus").start();

    }

    /**
     * There is no duplicate check; adding a player twice lists it twice, and RemoveActivePlayer
     * drops one occurrence per call.
     */
    public void AddActivePlayer(int nPlayerType, BDJJMFPlayerImpl player) {

        synchronized (this.m_PlayerListLock) {
            switch (nPlayerType) {
            case 1:
                s_ActivePlayListPlayer.add(player);
                break;
            case 2:
                s_ActiveAudioClipPlayer.add(player);
                break;
            case 3:
                s_ActiveVideoDripPlayer.add(player);
                break;
            default:
                break;
            }
        }
    }

    public void addPlaybackEventLinister(BDJPlaybackLinister linister) {

        synchronized (m_ListenerLock) {
            m_listPlaybackLinister.add(linister);
        }

    }

    /**
     * Returns a new array per call; an unknown type returns null rather than an empty array.
     */
    public BDJJMFPlayerImpl[] getActivePlayer(int type) {

        synchronized (this.m_PlayerListLock) {

            switch (type) {

            case 1:
                return (BDJJMFPlayerImpl[]) s_ActivePlayListPlayer
                        .toArray(new BDJJMFPlayerImpl[s_ActivePlayListPlayer
                                .size()]);

            case 2:
                return (BDJJMFPlayerImpl[]) s_ActiveAudioClipPlayer
                        .toArray(new BDJJMFPlayerImpl[s_ActiveAudioClipPlayer
                                .size()]);

            case 3:
                return (BDJJMFPlayerImpl[]) s_ActiveVideoDripPlayer
                        .toArray(new BDJJMFPlayerImpl[s_ActiveVideoDripPlayer
                                .size()]);

            default:
                return null;
            }
        }
    }

    /**
     * The merged array lists playlist players first, then audio clip, then video drip players.
     */
    public BDJJMFPlayerImpl[] getAllActivePlayer() {

        synchronized (this.m_PlayerListLock) {

            List listAllPlayer = new LinkedList();

            listAllPlayer.addAll(s_ActivePlayListPlayer);
            listAllPlayer.addAll(s_ActiveAudioClipPlayer);
            listAllPlayer.addAll(s_ActiveVideoDripPlayer);

            return (BDJJMFPlayerImpl[]) listAllPlayer
                    .toArray(new BDJJMFPlayerImpl[listAllPlayer.size()]);

        }
    }

    /**
     * Scans the list in order and gives the first free slot (player null) to the caller, returning
     * its id. If every slot is held, the head holder is sent status 18 with its own resource id.
     * Its entry is then replaced by a new entry with the same id for the caller, appended at the
     * tail. Example: audio slots held in order 3, 0, 5, ... : the holder of 3 gets 18 and the
     * caller receives id 3, now last in line. A list with no entries returns 255.
     */
    public int getResource(int nResourceType, BDJJMFPlayerImpl player) {

        ResourceInfo newInfo;

        synchronized (m_ResourceLock) {

            List listRsProvider = getResourceList(nResourceType);

            if (0 == listRsProvider.size()) {
                BDJTrace.error("getResource() The resource list "
                        + "is not initialized.");
                return 255;
            }

            ResourceInfo tmpInfo;
            for (Iterator iter = listRsProvider.iterator(); iter.hasNext();) {

                tmpInfo = (ResourceInfo) iter.next();
                if (null == tmpInfo.player) {
                    // found, return resource id and update player
                    tmpInfo.player = player;
                    return tmpInfo.intResourceId;
                }

            } // for (iterator ...

            // no more free resource, revoke
            int nRet;

            // The revoked player's callback runs on this thread, and synchronized locks are
            // reentrant, so a releaseResource it makes changes this list before the removal below.
            tmpInfo = (ResourceInfo) listRsProvider.get(0);
            {
                BDJJMFPlayerImpl player2Revoke = tmpInfo.player;
                player2Revoke.updatePlaybackStatus(
                        18,
                        0L,
                        player2Revoke.getResourceID());

                // create new info
                newInfo = new ResourceInfo();
                newInfo.player = player;
                newInfo.intResourceId = tmpInfo.intResourceId;

                // remove old element only; a holder that released its slot on status 18 left it
                // free at the tail
                listRsProvider.remove(listRsProvider.contains(tmpInfo) ? 0 : listRsProvider.size() - 1);

                // add the new element
                listRsProvider.add(newInfo);

                // return resourceID
                nRet = newInfo.intResourceId;

            }

            return nRet;
        }

    }

    /**
     * Wakes every thread waiting in waitForAutoplayPlaylist; that loop then re-checks the player
     * state.
     */
    public void notifyPlayListStop() {
        synchronized (this.m_AutoPlayListLock) {
            this.m_AutoPlayListLock.notifyAll();
        }

    }

    /**
     * Only threads already blocked in waitForStartEvent are woken; nothing is remembered for a
     * later wait.
     */
    public void notifyReceiveStartEvent() {

        synchronized (this.m_StartEventLock) {
            this.m_StartEventLock.notifyAll();
        }

    }

    public void registerPlayer(int nPlayerType, BDJJMFPlayerImpl player) {
        synchronized (m_PlayerLock) {
            List listPlayerProvider = this.getPlayerList(nPlayerType);
            listPlayerProvider.add(player);
        }

    }

    /**
     * Matches by identity and swaps the entry for a free one with the same id at the tail.
     * Returning right after the add keeps the iterator from being used on the changed list. A
     * player holding no slot changes nothing.
     */
    public void releaseResource(int nResourceType, BDJJMFPlayerImpl player) {

        synchronized (m_ResourceLock) {

            List listRsProvider = getResourceList(nResourceType);

            // find this player, release resource
            for (Iterator iter = listRsProvider.iterator(); iter.hasNext();) {
                ResourceInfo info = (ResourceInfo) iter.next();

                if (player == info.player) {

                    // found, release resource
                    ResourceInfo newInfo = new ResourceInfo();
                    newInfo.player = null;
                    newInfo.intResourceId = info.intResourceId;

                    iter.remove(); // remove old element only;
                    listRsProvider.add(newInfo);

                    return;
                }

            } // for (iterator ...

        }

    }

    /**
     * Removing a playlist player also turns video off through the media helper, whether or not the
     * player was in the list.
     */
    public void RemoveActivePlayer(int nPlayerType, BDJJMFPlayerImpl player) {
        synchronized (this.m_PlayerListLock) {
            switch (nPlayerType) {
            case 1:
                s_ActivePlayListPlayer.remove(player);
                this.m_MediaHelper.activateVideo(false, false);
                break;
            case 2:
                s_ActiveAudioClipPlayer.remove(player);
                break;
            case 3:
                s_ActiveVideoDripPlayer.remove(player);
                break;
            default:
                break;
            }
        }
    }

    public void removePlaybackEventLinister(BDJPlaybackLinister linister) {

        synchronized (m_ListenerLock) {
            m_listPlaybackLinister.remove(linister);
        }

    }

    /**
     * Consumer loop of the event thread; it never exits. Each event goes first to a fresh copy of
     * all active players, then to listeners, all on this thread. An exception from one player
     * skips the remaining players and the listeners for that event, but the loop goes on.
     */
    public void run() {

        BDJPlaybackStatusEvent event;

        while (true) {
            // check and sleep if need
            synchronized (this.m_EventQueueLock) {

                if (this.m_PlaybackStatusEventQueue.isEmpty()) {
                    try {
                        m_EventQueueSleep = true;
                        m_EventQueueLock.wait();

                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }

                }
            }

            try {
                // If an interrupt wakes the thread with an empty queue, removeFirst throws. The
                // catch below logs it and the loop waits again. The queue is shared with
                // updatePlaybackStatus, so it is taken from under the same lock.
                synchronized (this.m_EventQueueLock) {
                    event = (BDJPlaybackStatusEvent) m_PlaybackStatusEventQueue
                            .removeFirst();
                }

                // get all active players
                BDJJMFPlayerImpl[] players = this.getAllActivePlayer();

                // update each active player's playback status
                if (null != players) {
                    for (int index = 0; index < players.length; index++) {
                        players[index].updatePlaybackStatus(event.m_MessageID,
                                event.m_Param1, event.m_Param2);
                    }

                }

                // post playback event to the registered listeners
                this.postPlaybackEvent(event.m_MessageID, event.m_Param1,
                        event.m_Param2);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } // while(true)
    }

    /**
     * Works on a copy, so players that remove themselves from the active lists while stopping do
     * not disturb the loop.
     */
    public void stopAllActivePlayers() {

        BDJJMFPlayerImpl[] players = this.getAllActivePlayer();
        for(int index = 0; index < players.length; index++) {
            players[index].stop();
        }

    }

    public void unregisterPlayer(int nPlayerType, BDJJMFPlayerImpl player) {

        synchronized (m_PlayerLock) {
            List listPlayerProvider = this.getPlayerList(nPlayerType);
            listPlayerProvider.remove(player);
        }

    }

    /**
     * Producer side of the queue. Because run sets the sleep flag under the same lock before
     * waiting, an event added between its empty check and its wait cannot be missed. Clearing the
     * flag keeps a burst of posts from notifying more than once.
     */
    public void updatePlaybackStatus(int nMessageId, long lParam1, long lParam2) {

        synchronized (this.m_EventQueueLock) {
            m_PlaybackStatusEventQueue.add(new BDJPlaybackStatusEvent(nMessageId, lParam1, lParam2));

            if (true == this.m_EventQueueSleep) {
                m_EventQueueSleep = false;
                m_EventQueueLock.notify();
            }
        }

    }

    /**
     * Returns at once when no playlist player is active or auto-start of the first playlist is
     * off. Otherwise it blocks while the first active playlist player stays Started, sleeping for
     * the remaining time or until notifyPlayListStop. With infinite still mode and media time 0,
     * it stops waiting.
     */
    public void waitForAutoplayPlaylist() {

        BDJJMFPlayerImpl[] activePlayListPlayers = getActivePlayer(1);
        if (0 == activePlayListPlayers.length)
            return;

        // monitoring the status of first active playlist player
        if (AppsDatabaseHelper.getIsAutoStartFirstPL()) {

            BDJJMFPlayerImpl firstPlayer = activePlayListPlayers[0];

            // still mode 2 = infinite
            boolean bInfiniteStill = (2 == this.m_MediaHelper
                    .getStillMode(-1, -1));

            synchronized (m_AutoPlayListLock) {

                // holds the media time first, then the computed wait time (ms)
                long lTime = 0L;

                // wait while the playlist player is still started
                while (Controller.Started == firstPlayer.getState()) {

                    lTime = firstPlayer.getMediaNanoseconds();
                    if (bInfiniteStill && 0L == lTime) {
                        // time = 0L, break
                        BDJTrace.info("Infinite_Still Mode, break");
                        break;
                    }

                    // Remaining time in ms. Example: duration 10 s and media time 4 s give (10e9 -
                    // 4e9) / 1e6 = 6000 ms. When under 3000 ms, the state is polled every 1500 ms
                    // instead.
                    lTime = (firstPlayer.getDuration().getNanoseconds() - lTime) / 1000000L; // ms

                    if (lTime < 3000L) {
                        lTime = 1500L;
                    }

                    BDJTrace.info("Wait(" + lTime
                            + ") for AutoStart PlayList stopped");

                    try {
                        m_AutoPlayListLock.wait(lTime);
                    } catch (InterruptedException ie) {
                        BDJTrace.error(ie.getMessage());
                        ie.printStackTrace();
                    }

                } // end of while
            } // end of syncrhonized

            return;

        }

    }

    /**
     * Waits without a condition, so it returns on the next notifyReceiveStartEvent or on an
     * interrupt, which is only logged.
     */
    public void waitForStartEvent() {

        synchronized (this.m_StartEventLock) {
            try {
                this.m_StartEventLock.wait();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }

    }

    /**
     * Unknown types fall through to a null list.
     */
    private List getPlayerList(int nPlayerType) {

        synchronized (this.m_PlayerListLock) {

            List listPlayerProvider = null;

            switch (nPlayerType) {
            case 1:
                listPlayerProvider = s_listPlayListPlayer;
                break;
            case 3:
                listPlayerProvider = s_listVideoDripPlayer;
                break;
            case 2:
                listPlayerProvider = s_listAudioClipPlayer;
                break;
            }

            return listPlayerProvider;
        }

    }

    /**
     * Unknown types return null, which callers use without a check.
     */
    private List getResourceList(int nPlayerType) {

        synchronized (this.m_ResourceLock) {

            List listResourceProvider = null;

            switch (nPlayerType) {
            case 1:
                listResourceProvider = s_listResourcePlayList;
                break;
            case 3:
                listResourceProvider = s_listResourceVideoDrip;
                break;
            case 2:
                listResourceProvider = s_listResourceAudioClip;
                break;
            }

            return listResourceProvider;
        }

    }

    /**
     * Clears the list, then adds free entries with ids 0 to limit - 1 in order, so the first
     * getResource calls receive ids ascending from 0.
     */
    private void initialResource(int nPlayerType) {

        synchronized (m_ResourceLock) {

            List listProvider = getResourceList(nPlayerType);
            listProvider.clear();

            int nLimit = getMaxNumOfPlayer(nPlayerType);
            for (int i = 0; i < nLimit; i++) {
                ResourceInfo info = new ResourceInfo();
                info.player = null;
                info.intResourceId = i;
                listProvider.add(info);
            }

        }

    }

    /**
     * Synchronized on this object, apart from the other locks. The listener copy lets listeners
     * add or remove themselves during callbacks. Messages 22 and 23 pass param 1 and message 6
     * passes param 2, each cut to int; other messages reach no listener.
     */
    private synchronized void postPlaybackEvent(int nMessageId, long lParam1,
            long lParam2) {

        if (true == m_listPlaybackLinister.isEmpty()) {
            return;
        }
        Object[] linsteners;
        synchronized (m_ListenerLock) {
            linsteners = m_listPlaybackLinister.toArray();
        }
        for (int i = 0; i < linsteners.length; i++) {
            BDJPlaybackLinister linister = (BDJPlaybackLinister) linsteners[i];

            switch (nMessageId) {

            case 22:
                // notify playmark change
                linister.updatePlayMarkChange((int) lParam1);
                break;

            case 23:
                // notify playitem change
                linister.updatePlayItemChange((int) lParam1);
                break;

            case 6:
                // notify playlist change
                linister.updatePlayListChange((int) lParam2);
                break;

            default:
                break;

            } // end of switch

        } // for loop

    }

    // -----
    // -- inner class
    // -----

    private class BDJPlaybackStatusEvent { // inner class

        /**
         * One queued status message; the constructor sets every field, so the -1 defaults are
         * never seen.
         */
        public BDJPlaybackStatusEvent(int nMsgID, long lParam1, long lParam2) {
            m_MessageID = nMsgID;
            m_Param1 = lParam1;
            m_Param2 = lParam2;

        }

        public int m_MessageID = -1;

        public long m_Param1 = -1L;

        public long m_Param2 = -1L;

    }

    private class ResourceInfo { // inner class

        /**
         * 255 is the same value getResource reports when a slot list is empty; every creator in
         * the manager sets a real id afterwards.
         */
        public ResourceInfo() {
            intResourceId = 255;

        }

        /**
         * Null marks the slot as free for getResource.
         */
        public BDJJMFPlayerImpl player = null;

        public int intResourceId;

    }

}
