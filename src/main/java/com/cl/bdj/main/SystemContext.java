/*
 * Holds two process-wide event queues, a default one and a navigator one, together with one watch
 * that observes both. initSystemContext creates all three in the base thread group and must run
 * first. The getters assert that they are initialized. Adding or removing a watched queue uses the
 * watch directly, so those calls also depend on initialization.
 */
package com.cl.bdj.main;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJEventQueueWatch;
import com.cl.bdj.util.BDJAssert;

public final class SystemContext {
    private static BDJEventQueue s_NavSystemQueue = null;

    private static BDJEventQueueWatch s_systemQueueWatch;
    private static BDJEventQueue s_systemQueue;

    private SystemContext() {
    }

    public static void initSystemContext() {
        ThreadGroup baseThreadGroup = MainXletContext.getBaseThreadGroup();
        // Both queues are built with a null first argument and the base thread group, so they do
        // not belong to any single xlet.
        s_systemQueue = new BDJEventQueue(null, baseThreadGroup, "BDJEventQueueThread-Default");
        s_NavSystemQueue = new BDJEventQueue(null, baseThreadGroup, "Navigator-BDJEventQueueThread-Default");
        s_systemQueueWatch = new BDJEventQueueWatch("BDJEventQueueWatch-Default");
        s_systemQueueWatch.addWatch(s_systemQueue);
        s_systemQueueWatch.addWatch(s_NavSystemQueue);
    }

    public static BDJEventQueue getSystemEventQueue() {
        BDJAssert.doAssert(s_systemQueue != null, "the system event queue is not yet initialed");
        BDJAssert.doAssert(s_systemQueueWatch != null, "the system event queue watch is not yet initialed");
        return s_systemQueue;
    }

    public static BDJEventQueue getNavSystemEventQueue() {
        BDJAssert.doAssert(s_NavSystemQueue != null, "the system event queue is not yet initialed");
        BDJAssert.doAssert(s_systemQueueWatch != null, "the system event queue watch is not yet initialed");
        return s_NavSystemQueue;
    }

    public static boolean isSystemEventQueueReady() {
        return s_systemQueue != null;
    }

    public static boolean isNavSystemEventQueueReady() {
        return s_NavSystemQueue != null;
    }

    /**
     * Before initSystemContext, s_systemQueueWatch is null and this call throws a
     * NullPointerException; removeEventQueueWatch behaves the same.
     */
    public static void addEventQueueWatch(BDJEventQueue queue) {
        s_systemQueueWatch.addWatch(queue);
    }

    public static void removeEventQueueWatch(BDJEventQueue queue) {
        s_systemQueueWatch.removeWatch(queue);
    }
}
