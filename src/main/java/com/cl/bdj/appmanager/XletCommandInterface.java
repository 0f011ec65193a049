package com.cl.bdj.appmanager;

/**
 * What a lifecycle command's notifier needs from the proxy it reports to.
 */
interface XletCommandInterface
{
    void stateTransition(int oldState, int newState, boolean skipTransition);

    int getState();

    void release();
}
