/*
 * Plays a generated WAV through the DROS console's play command and drives the MediaPlayerForm it
 * opens by the labels of its commands. Play runs to the end of the clip, Stop rewinds it, Vol -
 * and Vol + change a private volume field that is read by reflection, and Close returns to the
 * console. A missing file gives a message instead of the form.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Player;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

import calrarel.Suite;

public class MediaTest
	{
	@org.junit.After
	public void exit()
		{
		new DrosTest().exit();
		}
	@Test
	public void playOpensThePlayerPlaysToTheEndAndClosesBackToTheConsole() throws Exception
		{
		Suite.boot();
		DrosTest.clean(Suite.root());
		// Half a second of 16-bit mono silence at 8000 Hz.
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		// 8000 bytes of 2-byte mono frames make 4000 frames, which last 0.5 s at 8000 Hz: the
		// 500000 microseconds the player's media time reaches at the end.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000]), format, 4000),
				AudioFileFormat.Type.WAVE, DrosTest.at("tone.wav"));
		InputCanvas c = DrosTest.start();
		assertEquals("", DrosTest.run(c, "play tone.wav"));
		MediaPlayerForm form = DrosTest.shown(MediaPlayerForm.class);
		Suite.waitFor(() -> MediaPlayerForm.getPlayer(form) != null, 5000);
		Player player = MediaPlayerForm.getPlayer(form);
		form.commandAction(DrosTest.command(form, "Play"), form);
		Suite.waitFor(() -> "Playing Music...".equals(form.getTitle()), 5000);
		Suite.waitFor(() -> player.getMediaTime() == 500000, 5000);
		form.commandAction(DrosTest.command(form, "Stop"), form);
		Suite.waitFor(() -> player.getMediaTime() == 0, 5000);
		java.lang.reflect.Field volume = MediaPlayerForm.class.getDeclaredField("volume");
		volume.setAccessible(true);
		form.commandAction(DrosTest.command(form, "Vol -"), form);
		form.commandAction(DrosTest.command(form, "Vol -"), form);
		form.commandAction(DrosTest.command(form, "Vol +"), form);
		assertEquals(90, volume.get(form));
		form.commandAction(DrosTest.command(form, "Close"), form);
		assertTrue(Suite.shows(c));
		assertEquals("File not found.", DrosTest.run(c, "play missing.wav"));
		}
	}
