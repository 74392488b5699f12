/*
 * Plays a SoundAction prompt as a Java Sound clip and keeps the last started clip so the next
 * prompt can cut it off. addPlayList stores the action and plays it at once; failures are logged,
 * not thrown.
 */
package com.fenvanix.pontual.agent.sound;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

import org.apache.log4j.Logger;

public class SoundPlayer {

    private static final Logger LOGGER = Logger.getLogger(SoundPlayer.class);

    private SoundAction toRun;
    private Clip previous;


    public void play() {
        SoundAction running = this.toRun;
        toRun = null;
        try (AudioInputStream audio = running.getAudio()) {
            DataLine.Info info = new DataLine.Info(Clip.class, audio.getFormat());
            Clip clip = (Clip) AudioSystem.getLine(info);
            clip.open(audio);
            clip.start();

            // The new clip starts before the old one is stopped, so the old prompt is cut off only
            // once the new one is ready; previous then points at the new clip.
            if (previous != null && previous.isOpen()) {
                previous.stop();
                previous.close();
            }

            previous = clip;
        } catch (Exception ex) {
            LOGGER.warn("Falha na reprodução dos aviso sonoros", ex);
        }
    }

    public void addPlayList(SoundAction soundAction) {
        this.toRun = soundAction;
        play();
    }
}
