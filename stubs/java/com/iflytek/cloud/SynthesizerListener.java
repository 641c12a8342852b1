/* Stand-in for the speech SDK's synthesis listener (a remote speech service). */
package com.iflytek.cloud;

public interface SynthesizerListener {
	void onSpeakBegin();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakPaused();

	void onSpeakResumed();

	void onSpeakProgress(int percent, int beginPos, int endPos);

	/** error is null when the text was spoken through. */
	void onCompleted(SpeechError error);
}
