/*
 * Drives a live BrawoMusicPlayer sketch through its mouse interface and checks the resulting
 * playback state. Each test starts the sketch and waits for the first song's tags to load. It then
 * posts clicks at fixed points on the y=110 button row and waits for frames to pass before reading
 * the sketch's fields. Songs for file tests are copies of data/1.mp3 in a temporary folder, so the
 * folder holds only what the test creates.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class BrawoMusicPlayerTest {

	/**
	 * JUnit makes a new test instance per test, so each test runs its own fresh sketch.
	 */
	BrawoMusicPlayer p = new BrawoMusicPlayer();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void start() throws Exception {
		// runSketch returns before setup is done, so polling meta waits until the first song has
		// been loaded.
		PApplet.runSketch(new String[] { "BrawoMusicPlayer" }, p);
		while(p.meta == null) Thread.sleep(50);
	}

	@After
	public void stop() {
		p.dispose();
	}

	//Post a click as Processing does: a MOVE sets mouseX/mouseY
	void post(int x, int y) {
		p.postEvent(new MouseEvent(null, 0, MouseEvent.MOVE, 0, x, y, 0, 0));
		p.postEvent(new MouseEvent(null, 0, MouseEvent.CLICK, 0, x, y, 0, 1));
	}

	void click(int x, int y) throws Exception {
		post(x, y);
		frames();
	}

	void frames() throws Exception {
		// Waiting two frames makes sure at least one full draw runs after the posted events are
		// handled.
		int frame = p.frameCount;
		while(p.frameCount < frame + 2) Thread.sleep(10);
	}

	//A copy of data/1.mp3 under another name
	File song(String name) throws Exception {
		File song = new File(folder.getRoot(), name);
		// The source path is relative, so tests must run from the project root.
		Files.copy(new File("data/1.mp3").toPath(), song.toPath());
		return song;
	}

	//Click Open file and answer the real dialog, null for Cancel
	void open(File song) throws Exception {
		post(125, 110);
		while(!p.jfc.isShowing()) Thread.sleep(50);
		//Let the dialog's modal loop start, or closing it may be lost
		Thread.sleep(500);
		if(song == null) {
			p.jfc.cancelSelection();
		} else {
			p.jfc.setSelectedFile(song);
			p.jfc.approveSelection();
		}
		frames();
	}

	String playing() {
		// Only the name is compared, because the full path lies in a random temporary folder.
		return new File(p.player.getMetaData().fileName()).getName();
	}

	@Test
	public void startPlaysTheSongWithItsTags() {
		assertTrue(p.isPlaying && p.player.isPlaying());
		assertEquals("Brain at Work", p.meta.title());
		assertEquals("BraWo", p.meta.author());
	}

	@Test
	public void playPauseTogglesPlaying() throws Exception {
		click(40, 110);
		assertFalse(p.isPlaying || p.player.isPlaying());
		click(40, 110);
		assertTrue(p.isPlaying && p.player.isPlaying());
	}

	@Test
	public void stopRewindsPlayingOrPausedSong() throws Exception {
		// Half a second of play gives a nonzero position, so the later check for 0 proves a
		// rewind.
		Thread.sleep(500);
		click(40, 110);
		click(60, 110);
		assertFalse(p.isPlaying || p.player.isPlaying());
		assertEquals(0, p.player.position());
		click(40, 110);
		Thread.sleep(500);
		click(60, 110);
		assertFalse(p.isPlaying || p.player.isPlaying());
		assertEquals(0, p.player.position());
	}

	@Test(timeout = 20000)
	public void openFilePlaysTheChosenSong() throws Exception {
		File song = song("song.mp3");
		open(song);
		assertEquals(song.getPath(), p.meta.fileName());
		assertTrue(p.isPlaying && p.player.isPlaying());
		// Cancelling, then choosing a text file, must both leave the chosen song loaded and
		// playing.
		open(null);
		assertEquals(song.getPath(), p.meta.fileName());
		assertTrue(p.player.isPlaying());
		open(folder.newFile("notes.txt"));
		assertEquals(song.getPath(), p.meta.fileName());
		assertTrue(p.player.isPlaying());
	}

	@Test(timeout = 10000)
	public void repeatStartsTheSongAgainOnlyAtItsEnd() throws Exception {
		click(215, 110);
		assertTrue(p.isRepeat);
		// Cueing to 300 ms before the end lets the song finish within the timeout.
		p.player.cue(p.player.length() - 300);
		//Rewound, then playing: read in the order draw() sets them
		while(p.player.position() > 3000 || !p.player.isPlaying())
			Thread.sleep(10);
		click(40, 110);
		assertFalse(p.player.isPlaying());
		click(215, 110);
		assertFalse(p.isRepeat);
	}

	@Test
	public void nextAndPreviousStepThroughTheFolder() throws Exception {
		song("c.MP3");
		song("b.mp3");
		open(song("a.mp3"));
		click(80, 110);
		assertEquals("b.mp3", playing());
		click(20, 110);
		assertEquals("a.mp3", playing());
		// Going back from a.mp3 wraps around to the last file, and the upper-case extension still
		// counts as a song.
		click(20, 110);
		assertEquals("c.MP3", playing());
		assertTrue(p.isPlaying && p.player.isPlaying());
	}
}
