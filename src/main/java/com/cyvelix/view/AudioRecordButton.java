/*
 * Records AMR-NB voice notes while the button is held. ACTION_DOWN calls start(), which makes a
 * new file and recorder. ACTION_UP times the press, stops the recorder and either hands the path
 * to the listener or deletes the file. ACTION_CANCEL stops and deletes. The recorder, file and
 * startTime fields carry state from the press to the release; the recorder is null whenever no
 * recording is running.
 */
package com.cyvelix.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.zaldarix.util.FilePath;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Press and hold to record a voice note into BASE_DIR; on release a note of a second or more goes
 * to the listener, a shorter one is dropped.
 */
public class AudioRecordButton extends Button {

    private MediaRecorder recorder;
    /**
     * Replaced on every press; it holds the path of the current or last recording.
     */
    private File file;
    /**
     * Set only once recording has really started.
     */
    private long startTime;
    private AudioFinishRecorderListener listener;

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_UP:
                // Measured before stop(): a 1500 ms hold gives 1.5 seconds.
                float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
                // stop() is evaluated first, so the recorder is released even when the note turns
                // out too short.
                if (stop() && seconds >= 1) {
                    if (listener != null) {
                        listener.onFinished(seconds, file.getAbsolutePath());
                    }
                } else {
                    // Also reached when start() failed; if no file was created, delete just
                    // returns false.
                    file.delete();
                    Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stop();
                file.delete();
                break;
        }
        // Consuming every event keeps the UP and CANCEL events coming to this view.
        return true;
    }

    private void start() {
        file = new File(FilePath.BASE_DIR + UUID.randomUUID() + ".amr");
        file.getParentFile().mkdirs();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
            // If prepare or start throws, startTime keeps its earlier value, but stop() then
            // returns false because the recorder is null.
            startTime = SystemClock.elapsedRealtime();
            setText("松开 结束");
        } catch (IOException | RuntimeException e) {
            release();
        }
    }

    /**
     * Ends the recording; false when nothing usable was recorded.
     */
    private boolean stop() {
        setText("按住 说话");
        if (recorder == null) {
            return false;
        }
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example after a very quick release.
            recorder.stop();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            release();
        }
    }

    /**
     * The null check makes a second call do nothing.
     */
    public void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String path);
    }
}
