/*
 * Frees the MediaPlayer when playback ends and clears RefreshActivity.mediaPlayer, so the field no
 * longer points to a released player.
 */
package cn.velrimex.activity;

import android.media.MediaPlayer;

class PlaybackCompleteListener implements MediaPlayer.OnCompletionListener {
    final RefreshActivity activity;

    PlaybackCompleteListener(RefreshActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        player.release();
        activity.mediaPlayer = null;
    }
}
