/*
 * Wraps one MediaPlayer and one MediaRecorder for recording and playing audio, by default a single
 * AMR file on external storage. initPlayer creates a player only when none exists,
 * startPlaying(String) always makes a new one, and stopPlaying releases and clears it. A recorder
 * and its output file are fixed on the first startRecorder call, and stopRecording releases it so
 * the next start builds a new one. The completion listener takes effect only if it is set before a
 * player is created.
 */
package cn.com.pelrara.securities.model.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class MediaUtil {

	private Context context;
	public static final String TAG = "MediaUtil";
	
	/**
	 * Resolved once when the class loads; every no-argument record and play call uses this one
	 * file, so a new recording replaces the last.
	 */
	public static final String DEFAULT_RECORDER_FILE_PATH = Environment.getExternalStorageDirectory() +File.separator+"SecuritiesRecordTEMP" + ".amr";
	
	public MediaUtil(Context context) {
		super();
		this.context = context;
		 
	}

	File soundFile; 
	MediaRecorder mediaRecorder = null;
	MediaPlayer mPlayer = null;
	
	
	private MediaPlayer.OnCompletionListener mListener;
	
	/**
	 * Does nothing while a player exists, even one prepared for another file; on IOException the
	 * player is kept unprepared and the error is only printed.
	 */
	public void initPlayer() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			
			try {
				if (mListener != null) {
					mPlayer.setOnCompletionListener(mListener);
				}
				
				mPlayer.setDataSource(DEFAULT_RECORDER_FILE_PATH);
				mPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();

			}

		}
	}
  
	public void initPlayer(String filePath) {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			
			try {
				if (mListener != null) {
					mPlayer.setOnCompletionListener(mListener);
				}
				
				mPlayer.setDataSource(filePath);
				mPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();

			}

		}
	}
	
	public void startPlaying() {
		initPlayer();
		mPlayer.start();
	}
	
	public MediaPlayer getPlayer() {
		return mPlayer;
		
	}
	
	/**
	 * Unlike initPlayer, this always builds a new player and starts it right after a blocking
	 * prepare.
	 */
	public void startPlaying(String filePath) {
		mPlayer = new MediaPlayer();
		
		try {
			if (mListener != null) {
				mPlayer.setOnCompletionListener(mListener);
			}
			
			mPlayer.setDataSource(filePath);
			mPlayer.prepare();
			mPlayer.start();
			Log.e(TAG,"mPlayer start");
		}catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	public void stopPlaying() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}
		
	}
	
	public void setPlayerCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mListener = listener;
	}
	
	/**
	 * Position in milliseconds while playing; 0 when there is no player or it is not playing.
	 */
	public int getPlayingPts() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			return mPlayer.getCurrentPosition();
		}
		return 0;
		
	}

	private String filePath;

	/**
	 * Returns false when storage is not mounted or setup throws, and true once recording has
	 * started. An existing file at the path is deleted first, so the old clip is lost even if
	 * recording then fails.
	 */
	public  boolean startRecorder() {

		boolean isCanRecord = true;

		if (mediaRecorder == null) {
			mediaRecorder = new MediaRecorder();

			// 设置音频录入源
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

			// 设置音频输出格式
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

			filePath = DEFAULT_RECORDER_FILE_PATH;
			// 得到音频文件的地址
			soundFile = new File(filePath);
		}
		
		if (soundFile.exists()) {
			soundFile.delete();
			Log.e(TAG, " 删除原本存在的录音");
		}
		
		
		try {
			boolean sdCardExit = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
			if (sdCardExit) {
				soundFile.createNewFile(); // 创建文件

				// 准备、开始
				mediaRecorder.setOutputFile(soundFile.getAbsolutePath());
				mediaRecorder.prepare();
				mediaRecorder.start();
			} else {

				ToastUtil.showText(context, "SD卡不存在,请安装SD卡", Toast.LENGTH_SHORT);
				isCanRecord = false;

			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showText(context, "准备失败", Toast.LENGTH_SHORT);
			// A recorder that failed to prepare or start is released; the next call makes a new one
			stopRecording();
			isCanRecord = false;
		}
		return isCanRecord;
	}
	
	public  boolean startRecorder(String outputUrl) {

		boolean isCanRecord = true;

		if (mediaRecorder == null) {
			mediaRecorder = new MediaRecorder();

			// 设置音频录入源
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

			// 设置音频输出格式
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

			// outputUrl is used only when a new recorder is made; while one exists, the earlier
			// path is reused.
			filePath = outputUrl;
			// 得到音频文件的地址
			soundFile = new File(filePath);
		}
		
		if (soundFile.exists()) {
			soundFile.delete();
			Log.e(TAG, " 删除原本存在的录音");
		}
		
		
		try {
			boolean sdCardExit = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
			if (sdCardExit) {
				soundFile.createNewFile(); // 创建文件

				// 准备、开始
				mediaRecorder.setOutputFile(soundFile.getAbsolutePath());
				mediaRecorder.prepare();
				mediaRecorder.start();
			} else {

				ToastUtil.showText(context, "SD卡不存在,请安装SD卡", Toast.LENGTH_SHORT);
				isCanRecord = false;

			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showText(context, "准备失败", Toast.LENGTH_SHORT);
			// A recorder that failed to prepare or start is released; the next call makes a new one
			stopRecording();
			isCanRecord = false;
		}
		return isCanRecord;
	}

	/**
	 * With no recorder, one is made and released at once, so this can be called before any
	 * recording; the field is cleared afterwards either way.
	 */
	public  void stopRecording() {
		if (mediaRecorder == null){
			mediaRecorder = new MediaRecorder();
		}

		mediaRecorder.release();
		mediaRecorder = null;
	}
	
	/**
	 * Deletes the file of the last recorder set up; before any recording there is no file and
	 * nothing happens.
	 */
	public void deleteRecorder() {
		if (soundFile!=null) {
			soundFile.delete();
		}
		
	}

}
