/*
 * Plays audio through Minim inside a Processing window, drawing log-averaged spectrum bars, a seek
 * marker, the track's title and author, a countdown timer and button images each frame. setup
 * starts "1.mp3" and loads the images, fonts and file chooser. draw refreshes meta from the
 * current player. mouseClicked maps click positions to buttons that pause, rewind, toggle repeat,
 * or call load or step. step reads the song's file name from meta, so it relies on draw having run
 * at least once.
 */
import ddf.minim.AudioMetaData;
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import java.io.File;
import java.util.Arrays;

import javax.swing.JFileChooser;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class BrawoMusicPlayer extends PApplet{

	//Declare variables
	JFileChooser jfc;
	PImage bg,seeker,prev,play,stop,next,openfile,repeat,repeatOn,pause;
	PFont font,nanoFont;
	Minim minim;
	AudioPlayer player;
	FFT fft,fftLog;
	double duration;
	boolean isPlaying,isRepeat;
	AudioMetaData meta;
	 
	public void setup() {
		
		size(375,220);
		minim = new Minim(this);
		player = minim.loadFile("1.mp3");
		player.play();
		duration =  player.length();
		isPlaying=true;
		isRepeat=false;
		
		
		//fft for spectrum
		fft=new FFT(player.bufferSize(),player.sampleRate());
		fft.linAverages(128);
		fftLog=new FFT(player.bufferSize(),player.sampleRate());
		// Only fftLog is fed samples in draw; fft is used only for its specSize when sizing the
		// bars.
		fftLog.logAverages(2,1);
		
		rectMode(CORNERS);
		//Load fonts
		nanoFont=loadFont("nano.vlw");
		font=loadFont("1.vlw");
		
		//Load images
		bg=loadImage("main.png");
		seeker=loadImage("seeker.png");
		prev=loadImage("prev.png");
		play=loadImage("play.png");
		stop=loadImage("stop.png");
		next=loadImage("next.png");
		openfile=loadImage("openfile.png");
		repeat=loadImage("repeat.png");
		pause=loadImage("pause.png");
		repeatOn=loadImage("repeat_on.png");
		
		jfc = new JFileChooser();
	}
	
	public void mouseClicked() {
			
		// Each button is an open rectangle from its corner, sized by its image, so a click exactly
		// on the edge matches nothing.
		if(mouseX>15 && mouseX<15+prev.width && mouseY>104 && mouseY<104+prev.width) {
			println("Previous");
			step(-1);
		}	
		if(mouseX>35 && mouseX<35+play.width && mouseY>104 && mouseY<104+play.height) {
			if(isPlaying) {
				isPlaying=false;
				player.pause();
			}	else
				{
				isPlaying=true;
				player.play();
				}
		}	
		// Stop pauses and rewinds, leaving isPlaying false, so the next play click starts from
		// zero.
		if(mouseX>55 && mouseX<55+stop.width && mouseY>104 && mouseY<104+stop.width) {
			if(isPlaying)
			{
				isPlaying=false;
				player.pause();
			}
			player.rewind();
		}	
		if(mouseX>75 && mouseX<75+next.width && mouseY>104 && mouseY<104+next.height){
			println("Next");
			step(1);
		}	
		
		
		if(mouseX>210 && mouseX<210+repeat.width && mouseY>104 && mouseY<repeat.height+104) {
			println("Repeat");
			isRepeat=!isRepeat;
		}	
		
		
		if(mouseX>120 && mouseX<120+openfile.width && mouseY>104 && mouseY<104+openfile.width){
			println("Open New file");
			if(jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			  String path = jfc.getSelectedFile().getAbsolutePath();
			  println(path);
			  load(path);
			}
			
			
		}
	}
	
	//Load the song at the path and play it
	void load(String path) {
		// The new player is created before the old one is closed, so a file Minim cannot load
		// leaves the current song playing.
		AudioPlayer loaded = minim.loadFile(path);
		if(loaded == null) return;
		player.close();
		player = loaded;
		player.play();
		duration = player.length();
		isPlaying=true;
	}
	
	//Play the song before (-1) or after (1) the current one
	//among the songs of its folder, in name order
	void step(int by) {
		File song = dataFile(meta.fileName());
		String[] songs = sort(song.getParentFile().list(
			(dir, name) -> name.matches("(?i).*\\.(mp3|wav)")));
		int i = Arrays.asList(songs).indexOf(song.getName()) + by;
		// The index wraps both ways: with 5 songs, stepping back from index 0 gives -1, and
		// (-1+5)%5 = 4, the last song.
		i = (i + songs.length) % songs.length;
		load(new File(song.getParent(), songs[i]).getPath());
	}
	
	public void draw() {
		
		textFont(font);
		textAlign(CENTER);
		fill(1);
		textSize(20);
		text("BraWo : Brain @ Work", 190, 170);

		//Fetch meta data
		meta=player.getMetaData();
		
		image(bg,0,0);
		
		//Play spectrum analyzer
		fftLog.forward(player.mix);
		
		int barWidth=fft.specSize()/50;
		// For a 375-pixel-wide window, offset is (375-125)/2 = 125.
		int offset=(width-width/3)/2;
		for(int i=0;i<fftLog.avgSize();i++)
		{
			 
			fill(111,110,255,0);
			// CORNERS mode makes each bar grow upward from y=85 by its band's average magnitude.
			rect(offset+i*barWidth+4,85,offset+i*barWidth+barWidth+2,85-fftLog.getAvg(i));
		}
		fill(255);
		//Position the seek bar
		image(seeker,(int)((player.position()/duration)* (bg.width-seeker.width)), 84);
		
		
		
		image(prev,15,105);
		image(play,35,105);
		image(stop,55,105);
		image(next,75,105);
		image(openfile,120,105);
		image(repeat,210,105);
		
		
		textFont(font,20);
		text(meta.title(), (bg.width-textWidth(meta.title()))/2, 20);
		
		textSize(20);
		text(meta.author(), (bg.width-textWidth(meta.author()))/2, 40);

		//Remaining time, minutes shown negative
		int remaining=player.position() - player.length();
		// For a position of 30000 ms and a length of 95000 ms, remaining is -65000, min is -1 and
		// sec is -(-65%60) = 5, so the timer shows "-1:05".
		int min = (remaining/1000)/60;
		int sec = -(remaining/1000)%60;

		String timer = String.format("%02d:%02d", min, sec);
		text(timer, (bg.width-textWidth(timer))/2,80);
		
		if(isPlaying)
			image(pause,35,104);
		else
			image(play,35,104);
		
		if(isRepeat)
			image(repeatOn,210,104);
		else
			image(repeat,210,104);
		
		//If Repeat is true then restart the player
		if(isRepeat)
			if(isPlaying && !player.isPlaying()) {
				player.rewind();
				player.play();
			}
					
	}
	public static void main(String _args[]) {
		// The sketch class name goes ahead of any command-line arguments passed to PApplet.main.
		String[] appletArgs = new String[] { "BrawoMusicPlayer" };
		if (_args != null) {
			PApplet.main(PApplet.concat(appletArgs, _args));
		} else {
		  PApplet.main(appletArgs);
		}
	}
}
