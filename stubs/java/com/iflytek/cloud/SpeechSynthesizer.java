/* Stand-in for the speech SDK's synthesizer (a remote speech service): hands on to Android's TextToSpeech. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Speaks through TextToSpeech, queueing texts until the engine is ready; reports on the main thread. */
public class SpeechSynthesizer {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, SynthesizerListener> listeners = Collections.synchronizedMap(
			new HashMap<String, SynthesizerListener>());
	private final Map<String, String> pending = new LinkedHashMap<String, String>();
	private static SpeechSynthesizer instance;
	private final Context context;
	private final TextToSpeech tts;
	private int next;

	private SpeechSynthesizer(Context context) {
		this.context = context;
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			public void onInit(int status) {
				for (Map.Entry<String, String> e : new LinkedHashMap<String, String>(pending).entrySet()) {
					if (status == TextToSpeech.SUCCESS) {
						speak(e.getValue(), e.getKey());
					} else {
						report(e.getKey(), new SpeechError(status, "speech engine not available"));
					}
				}
			}
		});
		// Only onSpeakBegin and onCompleted ever reach listeners in this stub, while the speech
		// SDK also reports buffer and speaking progress.
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			public void onStart(final String id) {
				final SynthesizerListener l = listeners.get(id);
				if (l != null) {
					main.post(new Runnable() {
						public void run() {
							l.onSpeakBegin();
						}
					});
				}
			}

			public void onDone(String id) {
				report(id, null);
			}

			public void onError(String id) {
				report(id, new SpeechError(TextToSpeech.ERROR, "speech failed"));
			}
		});
	}

	/** One synthesizer for the application context. */
	public static synchronized SpeechSynthesizer createSynthesizer(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SpeechSynthesizer(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns nothing in this stub, unlike the speech SDK, whose startSpeaking returns an error
	 * code; a text that TextToSpeech refuses before it is ready is queued and spoken once init
	 * succeeds.
	 */
	public synchronized void startSpeaking(String text, SynthesizerListener listener) {
		String id = "utterance" + (next++);
		if (listener != null) {
			listeners.put(id, listener);
		}
		if (tts.speak(text, TextToSpeech.QUEUE_ADD, new Bundle(), id) != TextToSpeech.SUCCESS) {
			pending.put(id, text);
		}
	}

	private synchronized void speak(String text, String id) {
		pending.remove(id);
		tts.speak(text, TextToSpeech.QUEUE_ADD, new Bundle(), id);
	}

	private synchronized void report(String id, final SpeechError error) {
		pending.remove(id);
		final SynthesizerListener l = listeners.remove(id);
		if (l != null) {
			main.post(new Runnable() {
				public void run() {
					l.onCompleted(error);
				}
			});
		}
	}
}
