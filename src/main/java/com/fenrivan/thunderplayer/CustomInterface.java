/*
 * Declares the callbacks through which the player service reports play, pause and next-song events
 * to its listener.
 */
package com.fenrivan.thunderplayer;

public class CustomInterface {
    public interface MonsterPlayerListener {

        public void OnMediaPlayerPlay();

        public void OnMediaPlayerPause();

        public void OnMediaPlayerNextSong();
    }


}
