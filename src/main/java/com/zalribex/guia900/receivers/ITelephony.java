package com.zalribex.guia900.receivers;

/**
 * Method names expected from the object returned by getITelephony in IncomingCallReceiver. Only
 * endCall is called there, by reflection.
 */
public interface ITelephony {
	boolean endCall();

	void answerRingingCall();

	void silenceRinger();
}
