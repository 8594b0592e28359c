package com.selmemex.everlast.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

// Records the headphone jack line until the band's 20-byte reply is decoded (broadcast ACTION_DECODER_OK, extra
// "result") or 3 s of it passed without one (ACTION_TIME_OUT).
public class RecordTask extends AsyncTask<Void, Void, byte[]> {

	private Context context;

	public RecordTask(Context context) {
		this.context = context;
	}

	@Override
	protected byte[] doInBackground(Void... params) {
		int size = AudioRecord.getMinBufferSize(AudioTrackManager.RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioTrackManager.RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		short[] pcm = new short[AudioTrackManager.RATE * 3]; // 3 s of the line at most
		byte[] result = null;
		record.startRecording();
		int n = 0, read;
		do {
			read = record.read(pcm, n, Math.min(size / 2, pcm.length - n));
			n += Math.max(read, 0);
			result = AudioTrackManager.demodulate(pcm, n, 20);
		} while (result == null && read > 0 && n < pcm.length);
		record.stop();
		record.release();
		return result;
	}

	@Override
	protected void onPostExecute(byte[] result) {
		context.sendBroadcast(result != null ? new Intent("ACTION_DECODER_OK").putExtra("result", result) : new Intent("ACTION_TIME_OUT"));
	}
}
