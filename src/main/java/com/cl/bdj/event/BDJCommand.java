/*
 * Declares one no-argument action that BDJCommandRunner runs on its thread.
 */
package com.cl.bdj.event;

public interface BDJCommand
{
	void execute();
}
