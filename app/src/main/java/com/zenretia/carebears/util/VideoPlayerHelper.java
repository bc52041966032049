/*
 * Plays a video file on a SurfaceTexture in an endless loop, replacing any player from an earlier
 * call. The caller must keep the returned player and pass it back on the next call, since that is
 * how the old one gets released.
 */
package com.zenretia.carebears.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

public class VideoPlayerHelper {

    /**
     * Releases the player of an earlier call and returns the new one, or null when the file can't
     * be played.
     */
    public static MediaPlayer playLooping(final Context context,
                                   final MediaPlayer prevMediaPlayer,
                                   final SurfaceTexture surfaceTexture,
                                   final Uri fileUri) {
        if (prevMediaPlayer != null) {
            prevMediaPlayer.release();
        }

        final Surface surface = new Surface(surfaceTexture);
        MediaPlayer mp = new MediaPlayer();

        try {
            mp.setDataSource(context, fileUri);
            mp.setSurface(surface);
            mp.setLooping(true);
            // Preparation runs in the background, and playback starts only from the prepared
            // callback, so the returned player is not yet playing.
            mp.prepareAsync();

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                    restartPlayback(mediaPlayer);
                }
            });
            return mp;
        } catch (Exception ex) {
            ex.printStackTrace();
            // A player that failed setup is released here. By this point the previous player has
            // already been released, so the caller is left with none.
            mp.release();
            return null;
        } finally {
            // The player keeps its own hold on the texture, so this reference can go.
            surface.release();
        }
    }

    public static void restartPlayback(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            // Either way, playback ends up running from the start: an idle player seeks and
            // starts, and a playing one only seeks back.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } else {
                mediaPlayer.seekTo(0);
            }
        }

    }


}
