package com.cl.bdj.util;

/**
 * Counting semaphore that starts with no permits.
 */
public class Semaphore {
	private int m_count = 0;

	public synchronized void acquire() throws InterruptedException {
		while (m_count == 0) {
			wait();
		}
		m_count--;
	}

	public synchronized void release() {
		m_count++;
		notify();
	}
}
