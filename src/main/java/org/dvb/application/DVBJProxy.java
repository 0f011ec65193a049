package org.dvb.application;

/**
 * The AppProxy of a Java application, which can also be loaded and initialised without being started.
 */
public interface DVBJProxy extends AppProxy {
	void load();

	void init();
}
