/*
 * Five-slot ring of FrameSlot buffers: a producer takes peekBack and then calls publish, a
 * consumer takes peekFront and then calls release, and each slot's filled flag marks which side
 * owns it.
 */
package com.belsarix.barcodescansdk;

class RingBuffer {
	protected int capacity = 5;
	protected int readIndex = 0;
	protected int writeIndex = 0;
	protected FrameSlot[] slots = new FrameSlot[capacity];
	protected Object lock = new Object();

	protected RingBuffer(){}

	protected void publish(){
		FrameSlot sl = slots[writeIndex];
		sl.filled = true;
		writeIndex++;
		if(writeIndex >= capacity) writeIndex = 0;
	}

	/**
	 * Must run before peekFront or peekBack, because clear leaves every slot null.
	 */
	protected void initSlots(int size){
		clear();
		int i = 0; while(i < capacity){ slots[i] = new FrameSlot(size); i++; }
	}

	protected void release(){
		FrameSlot sl = slots[readIndex];
		sl.filled = false;
		readIndex++;
		if(readIndex >= capacity) readIndex = 0;
	}

	protected void clear(){
		readIndex = 0; writeIndex = 0;
		int i = 0; while(i < capacity){ slots[i] = null; i++; }
	}

	protected FrameSlot peekFront(){ FrameSlot sl = slots[readIndex]; if(!sl.filled) return null; return sl; }

	/**
	 * A null result means the ring is full, since the next write slot still holds an unread frame.
	 */
	protected FrameSlot peekBack(){ FrameSlot sl = slots[writeIndex]; if(sl.filled) return null; return sl; }

	/**
	 * Waits at most 3 ms, and interruption is swallowed.
	 */
	protected void waitBriefly(){ synchronized(lock){ try { lock.wait(3); } catch(InterruptedException ignored){} } }
}
