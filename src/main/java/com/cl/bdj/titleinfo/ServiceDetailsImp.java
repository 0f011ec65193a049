/*
 * Exposes one Blu-ray title as JavaTV service details, keyed by its title number. setTitleNumber
 * must come first: it builds the TitleImp that the service type, service, locator and update-time
 * queries read. The two retrieve methods return a request handle at once and post an event to the
 * queue. That event later reports success or failure to the requestor unless a cancel was seen
 * first; the race is settled by the static IsCancel and IsExecute flags. Component-change
 * listeners live in a synchronized list, and while that list is non-empty the object stays
 * registered with the VFS manager and passes each VFS change on to them through the event queue.
 */
package com.cl.bdj.titleinfo;

import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJUserEventObject;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.util.StringUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.tv.locator.Locator;
import javax.tv.service.SIChangeType;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;
import javax.tv.service.Service;
import javax.tv.service.ServiceInformationType;
import javax.tv.service.ServiceMinorNumber;
import javax.tv.service.ServiceNumber;
import javax.tv.service.ServiceType;
import javax.tv.service.guide.ProgramSchedule;
import javax.tv.service.navigation.DeliverySystemType;
import javax.tv.service.navigation.ServiceComponent;
import javax.tv.service.navigation.ServiceComponentChangeEvent;
import javax.tv.service.navigation.ServiceComponentChangeListener;
import javax.tv.service.navigation.ServiceDetails;

import org.bluray.ti.PlayItem;
import org.bluray.ti.PlayList;
import org.bluray.ti.Title;
import org.bluray.ti.TitleInformationType;
import org.bluray.ti.TitleType;
import org.bluray.vfs.VFSChangeListener;
import org.bluray.vfs.VFSManager;

public class ServiceDetailsImp implements ServiceDetails, VFSChangeListener, ServiceNumber, ServiceMinorNumber {
    /**
     * Static, so shared across every instance and every request; they are read and set through
     * checkCancelExecute, and IsExecute is also cleared by each retrieve call before it posts.
     */
    static boolean IsCancel;
    static boolean IsExecute;
    private Title m_oTitle;
    private int m_nTitleNumber = 0;
    /**
     * Additions, removals and the array copy taken in VFSUpdateEvent each run under this list's
     * lock. Duplicates are kept, so a listener added twice is notified twice and needs two
     * removals.
     */
    private List m_serviceDetailsListener = Collections.synchronizedList(new LinkedList());
    /**
     * True while this object is registered with VFSManager; it keeps the registration to one per
     * object however many listeners are added.
     */
    private boolean m_bHasAddedListenerToVFS = false;

    /**
     * Handles retrieveComponents on the event queue. It holds the title number from posting time,
     * so a later setTitleNumber does not change the title it reads.
     */
    private class ServiceDetailsRetrieveComponentsEvent implements BDJUserEventObject {
        SIRequestor m_oSIRequestor;
        int m_nTitleNumber;

        public ServiceDetailsRetrieveComponentsEvent(SIRequestor requestor, int titleNumber) {
            this.m_oSIRequestor = requestor;
            this.m_nTitleNumber = titleNumber;
        }

        @Override // com.cl.bdj.event.BDJUserEventObject
        public void callEvent() {
            // A cancel seen before this point makes it return without notifying, since
            // cancelHelper has already reported CANCELED. Getting past this point marks execution,
            // so any later cancel is refused.
            if (!checkCancelExecute(0)) {
                return;
            }
            List playComponent = new LinkedList();
            TitleImp title = new TitleImp(this.m_nTitleNumber);
            // Only BD-J movie and interactive titles yield components; types are compared by their
            // string form, and any other type fails at once.
            if (!title.getServiceType().toString().equals(TitleType.BDJ_MOVIE.toString()) && !title.getServiceType().toString().equals(TitleType.BDJ_INTERACTIVE.toString())) {
                this.m_oSIRequestor.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
                return;
            }
            PlayList[] playlists = title.getPlayLists();
            if (playlists == null || playlists.length == 0) {
                this.m_oSIRequestor.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
                return;
            }
            for (int i = 0; i < playlists.length; i++) {
                PlayItem[] playItems = playlists[i].getPlayItems();
                // One empty playlist or play item fails the whole request, even when components
                // were already gathered from earlier ones.
                if (playItems == null || playItems.length == 0) {
                    this.m_oSIRequestor.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
                    return;
                }
                for (int j = 0; j < playItems.length; j++) {
                    ServiceComponent[] components = playItems[j].getComponents();
                    if (components == null || components.length == 0) {
                        this.m_oSIRequestor.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
                        return;
                    }
                    // Components are gathered in playlist, play item, component order: two
                    // playlists, each with one play item of three components, give six entries.
                    for (int k = 0; k < components.length; k++) {
                        playComponent.add(components[k]);
                    }
                }
            }
            // Copied into the array type that notifySuccess takes; the cast holds because
            // ServiceComponent extends SIRetrievable.
            SIRetrievable[] siretrievable = new SIRetrievable[playComponent.size()];
            int index = 0;
            Iterator itr = playComponent.iterator();
            while (itr.hasNext()) {
                siretrievable[index] = (SIRetrievable) itr.next();
                index++;
            }
            this.m_oSIRequestor.notifySuccess(siretrievable);
        }
    }

    private class ServiceDetailsRetrieveDescriptionEvent implements BDJUserEventObject {
        SIRequestor m_oSIRequestor;

        public ServiceDetailsRetrieveDescriptionEvent(SIRequestor requestor) {
            this.m_oSIRequestor = requestor;
        }

        @Override // com.cl.bdj.event.BDJUserEventObject
        public void callEvent() {
            if (!checkCancelExecute(0)) {
                return;
            }
            // Getting past the check still ends in DATA_UNAVAILABLE, so no description is ever
            // delivered.
            this.m_oSIRequestor.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
        }
    }

    /**
     * Holds the details object to use as the source of each change event; every listener gets a
     * MODIFY event with its own new BDJServiceComponent.
     */
    class VFSUpdateEvent implements BDJUserEventObject {
        private ServiceDetailsImp m_oServiceDetails = null;

        public VFSUpdateEvent(ServiceDetailsImp serviceDetailsImp) {
            this.m_oServiceDetails = serviceDetailsImp;
        }

        @Override // com.cl.bdj.event.BDJUserEventObject
        public void callEvent() {
            // This walks a copy, so listeners may add or remove listeners from inside notifyChange.
            for (Object serviceComponentChangeListener : ServiceDetailsImp.this.m_serviceDetailsListener.toArray()) {
                ((ServiceComponentChangeListener) serviceComponentChangeListener).notifyChange(new ServiceComponentChangeEvent(this.m_oServiceDetails, SIChangeType.MODIFY, new BDJServiceComponent()));
            }
        }
    }

    /**
     * Replaces both the number and the title; the getters that use m_oTitle dereference it, so
     * this must be called before them.
     */
    public void setTitleNumber(int titleNum) {
        this.m_nTitleNumber = titleNum;
        this.m_oTitle = new TitleImp(this.m_nTitleNumber);
    }

    @Override // javax.tv.service.ServiceDetails
    public SIRequest retrieveServiceDescription(SIRequestor requestor) {
        if (requestor == null) {
            throw new NullPointerException();
        }
        SIRequest ret = new SIRequestImp(this, requestor);
        // Cleared before posting, so a cancel that arrives before the event runs is accepted; see
        // checkCancelExecute.
        IsExecute = false;
        BDJEventQueue.postEventToCurrentContext(new ServiceDetailsRetrieveDescriptionEvent(requestor));
        return ret;
    }

    @Override // javax.tv.service.ServiceDetails
    public ServiceType getServiceType() {
        return this.m_oTitle.getServiceType();
    }

    @Override // javax.tv.service.ServiceDetails
    public SIRequest retrieveComponents(SIRequestor requestor) {
        if (requestor == null) {
            throw new NullPointerException();
        }
        SIRequest ret = new SIRequestImp(this, requestor);
        IsExecute = false;
        // The number is read now, and the event builds its own TitleImp from it instead of using
        // m_oTitle.
        BDJEventQueue.postEventToCurrentContext(new ServiceDetailsRetrieveComponentsEvent(requestor, this.m_nTitleNumber));
        return ret;
    }

    @Override // javax.tv.service.ServiceDetails
    public ProgramSchedule getProgramSchedule() {
        return null;
    }

    @Override // javax.tv.service.ServiceDetails
    public String getLongName() {
        // Built from the number alone, so title 3 gives Title3.
        return "Title" + this.m_nTitleNumber;
    }

    @Override // javax.tv.service.ServiceDetails
    public Service getService() {
        return this.m_oTitle;
    }

    @Override // javax.tv.service.ServiceDetails
    public void addServiceComponentChangeListener(ServiceComponentChangeListener listener) {
        if (null == listener) {
            throw new NullPointerException();
        }
        this.m_serviceDetailsListener.add(listener);
        // Registers with the VFS manager only for the first listener; later additions just extend
        // the list.
        if (false == this.m_bHasAddedListenerToVFS) {
            VFSManager.getInstance().addVFSListener(this);
            this.m_bHasAddedListenerToVFS = true;
        }
    }

    @Override // javax.tv.service.ServiceDetails
    public void removeServiceComponentChangeListener(ServiceComponentChangeListener listener) {
        if (null == listener) {
            throw new NullPointerException();
        }
        this.m_serviceDetailsListener.remove(listener);
        // Once the last listener is gone, the VFS registration is dropped and the flag reset, so a
        // later add registers again.
        if (0 == this.m_serviceDetailsListener.size()) {
            VFSManager.getInstance().removeVFSListener(this);
            this.m_bHasAddedListenerToVFS = false;
        }
    }

    public DeliverySystemType getDeliverySystemType() {
        return org.bluray.ti.DeliverySystemType.BD_ROM;
    }

    public Locator getLocator() {
        return this.m_oTitle.getLocator();
    }

    public ServiceInformationType getServiceInformationType() {
        return TitleInformationType.BD_ROM;
    }

    public int[] getCASystemIDs() {
        return new int[0];
    }

    public boolean isFree() {
        return true;
    }

    /**
     * Equality and hash use only the title number, so two objects for the same title match even
     * when their m_oTitle objects differ.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ServiceDetailsImp)) {
            return false;
        }
        ServiceDetailsImp dImp = (ServiceDetailsImp) obj;
        return this.m_nTitleNumber == dImp.m_nTitleNumber;
    }

    public int hashCode() {
        return this.m_nTitleNumber;
    }

    /**
     * Reports CANCELED to the requestor and returns true, unless execution was already marked.
     */
    public boolean cancelHelper(SIRequestor requestor) {
        // checkCancelExecute(1) returns true only once the event has started, and then the
        // requestor hears from the event instead.
        if (checkCancelExecute(1)) {
            return false;
        }
        requestor.notifyFailure(SIRequestFailureType.CANCELED);
        return true;
    }

    /**
     * A flag of 0 asks to execute: it marks execution and succeeds only if no cancel was seen; a
     * cancel seen is spent on this request. Any other flag marks a cancel and returns false, unless
     * execution was already marked: then it returns true.
     */
    public static synchronized boolean checkCancelExecute(int flag) {
        // Example order: a retrieve clears IsExecute, then a cancel with flag 1 sets IsCancel and
        // returns false, then the event's flag 0 call clears IsCancel and returns false, so only
        // CANCELED is reported. If the event runs first, it sets IsExecute and the later cancel
        // gets true.
        if (flag != 0) {
            if (IsExecute) {
                return true;
            }
            IsCancel = true;
            return false;
        } else if (IsCancel) {
            IsCancel = false;
            IsExecute = true;
            return false;
        } else {
            IsExecute = true;
            return true;
        }
    }

    @Override // org.bluray.vfs.VFSChangeListener
    public void vfsChange() {
        // Listeners are not called here; the update is queued as a VFSUpdateEvent.
        BDJEventQueue.postEventToCurrentContext(new VFSUpdateEvent(this));
    }

    public Date getUpdateTime() {
        PlayList[] playlists = this.m_oTitle.getPlayLists();
        int maxyear = 0;
        int maxmonth = 0;
        int maxday = 0;
        // A null playlist array gives null. An empty one leaves all three values at zero, so the
        // date is set from year 0, month index -1 and day 0.
        if (null != playlists) {
            // keep the latest year/month/day found among the title's playlists
            for (int i = 0; i < playlists.length; i++) {
                String fname = playlists[i].getFileName();
                // The helper takes each playlist's file name plus .mpls, and splitting its result
                // on '/' gives year, month and day as fields 0, 1 and 2. Fewer fields, or a field
                // that is not numeric, throws.
                String[] timestring = StringUtil.split(BDJTitleInfoHelper.getUpdateTimeFromC(fname + ".mpls"), '/');
                int curyear = (int) Long.parseLong(timestring[0]);
                int curmonth = (int) Long.parseLong(timestring[1]);
                int curday = (int) Long.parseLong(timestring[2]);
                // A later year replaces all three values, an equal year with a later month
                // replaces month and day, and days are compared only when year and month both
                // match.
                if (curyear > maxyear) {
                    maxyear = curyear;
                    maxmonth = curmonth;
                    maxday = curday;
                } else if (curyear == maxyear && curmonth > maxmonth) {
                    maxmonth = curmonth;
                    maxday = curday;
                } else if (curyear == maxyear && curmonth == maxmonth && curday > maxday) {
                    maxday = curday;
                }
            }
            // Calendar months count from 0. The hour, minute and second keep the current time.
            Calendar cc = Calendar.getInstance();
            cc.set(maxyear, maxmonth - 1, maxday);
            Date ret = cc.getTime();
            return ret;
        }
        return null;
    }

    @Override // javax.tv.service.ServiceNumber
    public int getServiceNumber() {
        // The title number serves as the service number, and the minor number is always 0.
        return this.m_nTitleNumber;
    }

    @Override // javax.tv.service.ServiceMinorNumber
    public int getMinorNumber() {
        return 0;
    }
}
