/*
 * Keeps at most one MediaPlayer. play releases the previous player, starts the new one once
 * preparation finishes, and completion releases it again.
 */
package com.zaldarix.adapter.listener;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice message at a time; starting another stops the one playing.
 */
public class VoicePlayListener implements MediaPlayer.OnCompletionListener {

    private static final VoicePlayListener INSTANCE = new VoicePlayListener();

    /**
     * Null whenever nothing is loaded; release accepts that case.
     */
    private MediaPlayer player;

    public static VoicePlayListener getInstance() {
        return INSTANCE;
    }

    /**
     * @param source a local path or a server address
     */
    public void play(String source) {
        // Releasing first is what stops a voice message that is still playing.
        release();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(source);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Returns at once; playback begins in onPrepared.
            player.prepareAsync();
        } catch (IOException e) {
            // When setDataSource fails on a bad source, the half-built player is released, so none
            // is left behind.
            release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        release();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
