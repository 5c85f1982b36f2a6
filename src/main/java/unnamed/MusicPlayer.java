/*
 * Plays one looping MIDI track at a time from the six resources in trackPaths, through a single
 * shared instance. play(track) releases any current player and loads the new one prefetched and
 * set to loop; start then begins it, pause and resume stop and restart it, and release closes it.
 * The static volume gates all of this: at 0, play loads nothing and start, pause and resume do
 * nothing, though play still records the track in currentTrack.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    public static MusicPlayer instance = new MusicPlayer();
    private static VolumeControl volumeControl;
    /**
     * Passed to VolumeControl.setLevel, whose scale runs 0 to 100; 0 also means music is off.
     */
    public static byte volume = 0;
    private Player player = null;
    public int currentTrack;
    private String[] trackPaths = new String[]{"/music/battle_boss.mid", "/music/battle_0.mid", "/music/m_0.mid", "/music/m_1.mid", "/music/m_2.mid", "/music/logo.mid"};

    private void loadTrack(int track) {
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.trackPaths[track]), "audio/midi");
            this.player.prefetch();
            // A loop count of -1 repeats the track until it is stopped.
            this.player.setLoopCount(-1);
            this.applyVolume();
            // play overwrites this with the requested track right after.
            this.currentTrack = 0;
        } catch (IOException e) {
        } catch (MediaException e) {
        }

    }

    public final void play(int track) {
        if (volume > 0) {
            try {
                if (this.player == null) {
                    System.out.println("music == null");
                    this.loadTrack(track);
                } else {
                    System.out.println("music != null");
                    // Closing the old player first keeps at most one player open.
                    this.release();
                    this.loadTrack(track);
                }
            } catch (Exception e) {
            }
        }

        // Set even when volume is 0 and nothing was loaded, so the track can be known later.
        this.currentTrack = track;
    }

    public final void start() {
        // Does nothing if play() loaded no player, for example when the volume was 0.
        if (volume > 0 && this.player != null) {
            try {
                this.player.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }

    }

    public final void release() {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.deallocate();
                this.player.close();
                this.player = null;
                // The control belonged to the closed player, so it is cleared and applyVolume
                // fetches a new one from the next player.
                volumeControl = null;
            }
        } catch (Exception e) {
        }

    }

    public final void pause() {
        if (this.player != null && volume != 0) {
            try {
                this.player.stop();
            } catch (MediaException e) {
                System.out.println("music.stop();错误");
            }
        }

    }

    public final void resume() {
        if (this.player != null && volume != 0) {
            try {
                this.player.start();
            } catch (MediaException e) {
                System.out.println("music.start()错误");
            }
        }

    }

    public final void applyVolume() {
        if (this.player != null) {
            if (volumeControl == null) {
                // Fetched once per player and reused until release clears it.
                volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
                volumeControl.setLevel(volume);
            } else {
                volumeControl.setLevel(volume);
            }

        }
    }
}
