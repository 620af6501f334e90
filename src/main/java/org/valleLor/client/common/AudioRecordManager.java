/*
 * Records one voice note from the microphone into a fixed AMR file on external storage, then plays
 * it back, deletes it or reads it into memory. A single lazily created instance holds the recorder
 * and player. startRecord should be followed by stopRecord before the file is played or read, and
 * every method works on the same file.
 */
package org.valleLor.client.common;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 请求代驾时附带的语音留言：录制、播放、删除 AMR 文件
 */
public class AudioRecordManager {
	private static AudioRecordManager instance;
	private final File amrFile = new File(Environment.getExternalStorageDirectory(), "vallelor_request.amr");
	private MediaRecorder recorder;
	private MediaPlayer player;

	private AudioRecordManager() {
	}

	public static synchronized AudioRecordManager getInstance() {
		if (instance == null) {
			instance = new AudioRecordManager();
		}
		return instance;
	}

	public void startRecord() {
		try {
			// Setup runs in the order source, output format, encoder, output file, prepare, start,
			// because MediaRecorder rejects these calls in other orders.
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(amrFile.getPath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the field on failure makes a later stopRecord do nothing.
			recorder = null;
		}
	}

	public void stopRecord() {
		if (recorder != null) {
			try {
				// stop throws a RuntimeException when no valid audio was captured, for example
				// when stopping right after start; the recorder is still released below.
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}

	public void startPlay() {
		try {
			// Releasing the previous player first keeps at most one player alive.
			if (player != null) {
				player.release();
			}
			player = new MediaPlayer();
			player.setDataSource(amrFile.getPath());
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAmr() {
		amrFile.delete();
	}

	/**
	 * 录音文件的内容，没有录音时为空数组
	 */
	public byte[] getBytesOfRecord() {
		// A missing file has length 0; opening it then fails, so an empty array is returned either
		// way.
		byte[] data = new byte[(int) amrFile.length()];
		try {
			FileInputStream in = new FileInputStream(amrFile);
			try {
				int off = 0;
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return new byte[0];
		}
		return data;
	}
}
