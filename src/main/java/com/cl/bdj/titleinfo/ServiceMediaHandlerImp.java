/*
 * Adapts a JMF Player to JavaTV's ServiceMediaHandler by forwarding each Player, Controller and
 * Clock call to the one player given at construction. It returns that player's results and lets
 * its declared exceptions pass through unchanged. No state is kept beyond that reference, so the
 * player's own state machine governs the order of calls. The only method not forwarded is the
 * service content locator query, which returns null.
 */
package com.cl.bdj.titleinfo;

import java.awt.Component;
import java.io.IOException;

import javax.media.ClockStoppedException;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerListener;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.Player;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.protocol.DataSource;
import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceMediaHandler;

public class ServiceMediaHandlerImp implements ServiceMediaHandler {
    /**
     * Set only by the constructor and never replaced; every forwarding method dereferences it, so
     * it must be non-null.
     */
    private Player m_oPlayer = null;

    public ServiceMediaHandlerImp(Player player) {
        this.m_oPlayer = player;
    }

    public Component getVisualComponent() {
        return this.m_oPlayer.getVisualComponent();
    }

    public GainControl getGainControl() {
        return this.m_oPlayer.getGainControl();
    }

    public Component getControlPanelComponent() {
        return this.m_oPlayer.getControlPanelComponent();
    }

    public void start() {
        // The player itself moves through realize and prefetch on start, as JMF defines for
        // Player.
        this.m_oPlayer.start();
    }

    public void addController(Controller controller) throws IncompatibleTimeBaseException {
        this.m_oPlayer.addController(controller);
    }

    public void removeController(Controller controller) {
        this.m_oPlayer.removeController(controller);
    }

    public void setSource(DataSource dataSource) throws IncompatibleSourceException, IOException {
        // The player decides whether to accept the new source and throws
        // IncompatibleSourceException when it rejects one.
        this.m_oPlayer.setSource(dataSource);
    }

    public int getState() {
        return this.m_oPlayer.getState();
    }

    public int getTargetState() {
        return this.m_oPlayer.getTargetState();
    }

    public void realize() {
        this.m_oPlayer.realize();
    }

    public void prefetch() {
        this.m_oPlayer.prefetch();
    }

    public void deallocate() {
        // deallocate frees the player's resources but leaves it usable, while close below ends its
        // use for good.
        this.m_oPlayer.deallocate();
    }

    public void close() {
        this.m_oPlayer.close();
    }

    public Time getStartLatency() {
        return this.m_oPlayer.getStartLatency();
    }

    public Control[] getControls() {
        return this.m_oPlayer.getControls();
    }

    public Control getControl(String controlName) {
        return this.m_oPlayer.getControl(controlName);
    }

    public void addControllerListener(ControllerListener listener) {
        this.m_oPlayer.addControllerListener(listener);
    }

    public void removeControllerListener(ControllerListener listener) {
        this.m_oPlayer.removeControllerListener(listener);
    }

    public void setTimeBase(TimeBase timeBase) throws IncompatibleTimeBaseException {
        this.m_oPlayer.setTimeBase(timeBase);
    }

    public void syncStart(Time time) {
        this.m_oPlayer.syncStart(time);
    }

    public void stop() {
        this.m_oPlayer.stop();
    }

    public void setStopTime(Time time) {
        this.m_oPlayer.setStopTime(time);
    }

    public Time getStopTime() {
        return this.m_oPlayer.getStopTime();
    }

    public void setMediaTime(Time time) {
        this.m_oPlayer.setMediaTime(time);
    }

    public Time getMediaTime() {
        return this.m_oPlayer.getMediaTime();
    }

    public long getMediaNanoseconds() {
        return this.m_oPlayer.getMediaNanoseconds();
    }

    public Time getSyncTime() {
        return this.m_oPlayer.getSyncTime();
    }

    public TimeBase getTimeBase() {
        return this.m_oPlayer.getTimeBase();
    }

    public Time mapToTimeBase(Time time) throws ClockStoppedException {
        // The player throws ClockStoppedException when its clock is not running.
        return this.m_oPlayer.mapToTimeBase(time);
    }

    public float getRate() {
        return this.m_oPlayer.getRate();
    }

    public float setRate(float rate) {
        // Returns the rate the player actually applied, which may differ from the rate requested.
        return this.m_oPlayer.setRate(rate);
    }

    public Time getDuration() {
        return this.m_oPlayer.getDuration();
    }

    @Override // javax.tv.service.selection.ServiceMediaHandler
    public Locator[] getServiceContentLocators() {
        // No locators are reported: callers get null rather than an empty array.
        return null;
    }
}
