// Stand-in for the WB013 wristband's 35 mm audio-jack side (a plain test double, not the real device): it hears what
// the app plays (ShadowAudioTrack's listener), decodes the command with the app's line code (AudioTrackManager),
// asks its Wb013Band for the reply (line 0) and feeds that reply, modulated the same way, to what the app's next
// AudioRecord reads (ShadowAudioRecord's source), after 10 ms of silence. With no band (null) the line stays silent.
package com.selmemex.everlast.band;

import android.media.AudioRecord;

import com.selmemex.everlast.audio.AudioTrackManager;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class Wb013AudioJack {
	private final Wb013Band band;
	private final List<byte[]> heard = new ArrayList<>();
	private short[] reply;
	private AudioRecord record;
	private ShadowAudioRecord.AudioRecordSource source;

	public Wb013AudioJack(Wb013Band band) {
		this.band = band;
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> hear(data));
		ShadowAudioRecord.setSourceProvider(this::sourceFor);
	}

	// the commands the app played, in order
	public synchronized List<byte[]> getHeard() {
		return new ArrayList<>(heard);
	}

	private synchronized void hear(byte[] data) {
		short[] pcm = new short[data.length / 2];
		ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
		byte[] command = AudioTrackManager.demodulate(pcm, pcm.length, 20);
		heard.add(command);
		byte[] answer = band != null && command != null ? band.answer(command, 0) : null;
		reply = answer != null ? AudioTrackManager.modulate(answer) : null;
	}

	// each new AudioRecord hears the reply pending (once), then silence
	private synchronized ShadowAudioRecord.AudioRecordSource sourceFor(AudioRecord audioRecord) {
		if (audioRecord != record) {
			record = audioRecord;
			final short[] pcm = reply;
			reply = null;
			source = new ShadowAudioRecord.AudioRecordSource() {
				private int position = -AudioTrackManager.RATE / 100;

				@Override
				public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
					for (int i = offset; i < offset + size; i++, position++) {
						buffer[i] = pcm != null && position >= 0 && position < pcm.length ? pcm[position] : 0;
					}
					return size;
				}
			};
		}
		return source;
	}
}
