package org.dvb.application;

/**
 * Attributes of an application in the apps database.
 */
public interface AppAttributes {
	AppID getIdentifier();
}
