/*
 * Keeps up to MAX_PLAYERS audio players in slots addressed by id, which must be 0 to 7. loadSound
 * creates, realizes and prefetches a MIDI or WAV player for a slot, play stops every loaded player
 * and restarts one from the beginning, and the release methods drop references and request garbage
 * collection. Media and IO errors are swallowed, so a failed load is silent and play on an empty
 * slot does nothing.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundManager {

GameScreen screen;
static final byte MAX_PLAYERS = 8;
Player players[]; 
InputStream inputStream[] = null;
int pendingCount = 0;

 public SoundManager(GameScreen screen)
    {
       this.screen = screen;
       players = new Player[MAX_PLAYERS];
       inputStream = new InputStream[MAX_PLAYERS];

    }


 void releasePlayer(int id)
    {
         players[id] = null;
         System.gc();
    }

     void releaseAll()
    {
        for(byte i = 0;  i < MAX_PLAYERS; i++)
        {
            players[i] = null;
        }
           System.gc();
    }

 void loadSound(String file, boolean midi, boolean loop, int id)
    {
        try
        {

                this.inputStream[id] = this.getClass().getResourceAsStream(file);
                if(midi == true)
                this.players[id] = Manager.createPlayer(inputStream[id], "audio/midi");
                else
                this.players[id] = Manager.createPlayer(inputStream[id], "audio/x-wav");
                this.players[id].realize();
                // A loop count of -1 repeats until stopped.
                if(loop == true)
                this.players[id].setLoopCount(-1);
                else
                this.players[id].setLoopCount(1);
                this.players[id].prefetch();
        }
        catch (MediaException ex) {
            } catch (IOException ex) {

            }

    }

 void play(int id) {
        // soundOn 0 means sound is off; then nothing is stopped or started.
        if (screen.soundOn == 0) {
            return;
        }
        try {
           // Only one sound plays at a time: every loaded player is stopped, then the chosen one
           // is rewound to time 0 so repeated calls restart it.
           for (byte i = 0; i < MAX_PLAYERS; i++) 
            {
                if (players[i] != null)
                players[i].stop();
            } 
             
             
            if (players[id] == null)
                return;
            players[id].setMediaTime(0);
            players[id].start();
        } catch (MediaException ex) {
        }
    }

 void stop(int id) {
        try {
            if (players[id] != null)
            players[id].stop();
        } catch (MediaException ex) {
        }
    }

 
}
