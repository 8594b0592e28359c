package com.selmemex.everlast.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Plays commands to the band on the headphone jack, and holds the line code both ways (RecordTask decodes with it).
// Line code: 16-bit PCM mono, 44100 Hz, binary FSK of 40 samples a bit (1102.5 baud): 1 = 2205 Hz (2 cycles a bit),
// 0 = 4410 Hz (4 cycles a bit). A lead-in of LEAD 1-bits, then each byte as start bit 0, 8 data bits LSB first,
// stop bit 1, then 2 more 1-bits.
public class AudioTrackManager {

	public static final int RATE = 44100;
	private static final int SPB = 40, LEAD = 40, AMPLITUDE = 16000;
	private static final double MIN_ENERGY = 1e9; // below it a window is silence
	/**
	 * One cycle spread over SPB samples; index k * s % SPB yields k cycles a bit window, e.g. 2 *
	 * s % 40 for the 1 tone and 4 * s % 40 for the 0 tone.
	 */
	private static final double[] SIN = new double[SPB], COS = new double[SPB];
	static {
		for (int i = 0; i < SPB; i++) {
			SIN[i] = Math.sin(2 * Math.PI * i / SPB);
			COS[i] = Math.cos(2 * Math.PI * i / SPB);
		}
	}

	private AudioTrack track;

	public AudioTrackManager() {
		int size = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		track.play();
	}

	public void SendDataInModulation(byte[] data) {
		short[] pcm = modulate(data);
		// AudioTrack takes 16-bit PCM as two bytes a sample, low byte first.
		ByteBuffer buffer = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		buffer.asShortBuffer().put(pcm);
		// Blocks until all bytes are queued, so the next command starts only after this one.
		track.write(buffer, pcm.length * 2, AudioTrack.WRITE_BLOCKING);
	}

	// stops the track and frees it, when its screen is destroyed
	public void release() {
		track.release();
	}

	// the bytes as sound
	public static short[] modulate(byte[] data) {
		// Lead-in, 10 bits a byte and 2 trailing 1-bits; a 20-byte command is 40 + 200 + 2 = 242
		// bits, 9680 samples, about 0.22 s.
		int bits = LEAD + data.length * 10 + 2;
		short[] pcm = new short[bits * SPB];
		for (int b = 0, n = 0; b < bits; b++) {
			int i = b - LEAD;
			// Frame position i % 10: 0 is the start bit (0), 1..8 are data bits LSB first, 9 is
			// the stop bit (1); lead-in and tail are 1.
			int bit = i < 0 || i >= data.length * 10 || i % 10 == 9 ? 1 : i % 10 == 0 ? 0 : (data[i / 10] >> (i % 10 - 1)) & 1;
			for (int s = 0; s < SPB; s++) {
				// Both tones fit whole cycles in a window, so restarting at s = 0 keeps the wave
				// continuous across bits.
				pcm[n++] = (short) (AMPLITUDE * SIN[(bit == 1 ? 2 : 4) * s % SPB]);
			}
		}
		return pcm;
	}

	// the first "count" bytes heard in pcm[0..length), or null when they are not all there
	public static byte[] demodulate(short[] pcm, int length, int count) {
		byte[] data = new byte[count];
		int p = 0;
		for (int k = 0; k < count; k++) {
			// the line idles at 1; the start bit: the first window after it that the 0 tone rules holds its first
			// half, the bit begins at the window's middle
			while (p + SPB <= length && tone(pcm, p) <= 0) {
				// Steps of 2 samples: the edge is found to within 2 samples.
				p += 2;
			}
			while (p + SPB <= length && tone(pcm, p) >= 0) {
				p += 2;
			}
			int start = p + SPB / 2;
			// The start bit, 8 data bits and the stop bit must all lie inside pcm[0..length).
			if (start + 10 * SPB > length) {
				return null;
			}
			for (int i = 0; i < 8; i++) {
				if (tone(pcm, start + (i + 1) * SPB) > 0) {
					data[k] |= 1 << i;
				}
			}
			// Resumes at the stop bit, a 1, so the next search begins on the idle tone.
			p = start + 9 * SPB;
		}
		return data;
	}

	// the tone of the bit window from p: 1, -1 for 0, or 0 for silence
	private static int tone(short[] pcm, int p) {
		double one = energy(pcm, p, 2), zero = energy(pcm, p, 4);
		return one + zero < MIN_ENERGY ? 0 : one > zero ? 1 : -1;
	}

	private static double energy(short[] pcm, int p, int cycles) {
		double i = 0, q = 0;
		for (int n = 0; n < SPB; n++) {
			i += pcm[p + n] * COS[cycles * n % SPB];
			q += pcm[p + n] * SIN[cycles * n % SPB];
		}
		// Squared magnitude of the correlation, the same whatever the phase of the tone in the
		// window.
		return i * i + q * q;
	}
}
