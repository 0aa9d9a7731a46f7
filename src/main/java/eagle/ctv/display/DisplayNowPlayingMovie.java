/*
 * Shows what the player is playing now and sends it remote-control key codes. On start, if the
 * Wi-Fi check passes, a background task downloads and parses the now-playing XML from the stored
 * address, keeps the movie in a static field and starts a cover-image download. On the UI thread,
 * the result fills the text views in either the full or the home-movie form, sets the volume and
 * time bars, and starts a ticker thread. Button presses and seek-bar releases become key-code
 * strings, each sent over UDP by its own AsyncTask. The ticker moves the clock forward once a
 * second through a Handler, then calls onStart to resync. The shared isPlayingNow string and
 * ticker field decide whether a ticker keeps running.
 */
package eagle.ctv.display;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerio.ctv.R;

import eagle.ctv.classes.Genre;
import eagle.ctv.classes.NowPlayingMovie;
import eagle.ctv.util.Flags;
import eagle.ctv.util.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fields such as playButton, seekVolume, seekTime, currentTime, tsu, flag and networkObject are
 * not declared here, so they are inherited from AbstractNowPlayingActivity.
 */
public class DisplayNowPlayingMovie extends AbstractNowPlayingActivity
{
	public final static String EXTRA_MESSAGE = "com.dalrerio.ctv";
	private TextView titleText, plotText, reviewText, castText, directorText;
	ImageButton infoButton;
	Context thisContext;
	/**
	 * command holds the volume key chosen by the last volume drag. isPlayingNow is "True" or
	 * "False", and the ticker reads it on every tick.
	 */
	String command, isPlayingNow;
	ScrollView scroll;
	RelativeLayout rLayout3;
	static final String urlString = "status/nowPlaying";
	/**
	 * lastSeek is the last volume sent to the player. timeMinute and timeSec are the clock on
	 * screen, and finalTimeMin and finalTimeSec are the movie's total length that the ticker stops
	 * at.
	 */
	int lastSeek = 0, timeMinute, timeSec, finalTimeMin, finalTimeSec, finalTimeSeek, finalSeek, lastTimeSeek;
	/**
	 * One of these is sent once for each step of 5 on the volume bar.
	 */
	String volumeUp="XK_Ctrl_alt_v", volumeDown="XK_alt_v";
	/**
	 * Static and written on the download's background thread in loadXmlFromNetwork, then read by
	 * the set* methods in onPostExecute on the UI thread.
	 */
	private static NowPlayingMovie nowPlaying;
	// The ticker last started; an older one still sleeping stops when it wakes
	Thread ticker;
	private static final String TAG = "CTV";
	
	
	
/************************************************************************************************************************
	
	Start the Instance
	
*************************************************************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.nowplaying);
		playButton = (ImageButton) findViewById(R.id.playButton);
		pauseButton = (ImageButton) findViewById(R.id.pauseButton);
		super.onCreate(savedInstanceState);
		thisContext = this;
		stopButton = (ImageButton) findViewById(R.id.stopnow);	
		infoButton = (ImageButton) findViewById(R.id.infonow);	
		rLayout3 = (RelativeLayout) findViewById(R.id.RLayout3);
		scroll = (ScrollView) findViewById(R.id.scrollViewNow);
		// setAllVisibility(false) just after this keeps these views hidden until onPostExecute
		// receives a movie.
		buttons = new ImageButton [] {stopButton, infoButton};
		views = new View [] {rLayout3, scroll};
		setAllVisibility(false);
		
		/* Grab stored values */
		ipToUse = tsu.GetPrefString(thisContext, "useable_ip");
		
		// A placeholder maximum, replaced by the player's own volume maximum once the XML arrives.
		seekVolume.setMax(200);
		setSeekVolumeListener(seekVolume);
		setSeekTimeListener(seekTime);
	}
	
	
/************************************************************************************************************************
	
	Start the Instance
	
*************************************************************************************************************************/
	@Override
	protected void onStart()
	{
		super.onStart();
		
		/* Check for Wifi */
		if(!flag.checkWifi(thisContext))
			Toast.makeText(getApplicationContext(), "Need to connect to Carousel TV", Toast.LENGTH_LONG).show();
		else
		{
		// Generate and send the String to the Async Task
		try 
		{
			// onStart is also reached from the refresh button, from the ticker's resync message
			// and from failures, so every reload comes through here and rebuilds the whole screen.
			new DownloadNowPlayingXML().execute(ipToUse + "/" + urlString);
		} catch (Exception e){}
		}
	}

/************************************************************************************************************************
	
	Move the text to the correct place. Make sure that it contains correct information
	
*************************************************************************************************************************/
	private void setMovieTitle()
	{
		// For genres Drama and War this builds "Title\nGenre: Drama, War\nReleased: …\nLength: …
		// min\nRated: …".
		String data = "";
		
		ArrayList<Genre> genres = nowPlaying.getGenres();
		/* Title */
		data += nowPlaying.getTitle() + "\n";
		
		/* Genre */
		if(!genres.isEmpty())
		{
			data += "Genre: ";
			// The genres are joined by ", ".
			for(Genre genre: genres)
			{
				data += (genre == genres.get(0) ? "" : ", ") + genre.getName();
		    }
		}
	
		/* Release */
		data += "\nReleased: " + nowPlaying.getYear();
		
		/* Length */
		data += "\nLength: " + nowPlaying.getLength() + " min";
		
		/* Rated */
		data += "\nRated: " + nowPlaying.getRating();
		
		titleText = (TextView) findViewById(R.id.titleComments);
		titleText.setText(data);
	}
	
	/**
	 * Fills four separate sections; the user rating shows as, for example, "Review\n 7/10".
	 */
	private void setMovieText()
	{
		String data = ""; 
		data += "Plot\n" + nowPlaying.getPlot() + "\n";
		plotText = (TextView) findViewById(R.id.plot);
		plotText.setText(data);
		
		data = "Review\n " + nowPlaying.getUserRating() + "/10";
		reviewText = (TextView) findViewById(R.id.review);
		reviewText.setText(data);
		
		data = "Cast\n" + nowPlaying.getCast();
		castText = (TextView) findViewById(R.id.cast);
		castText.setText(data);
		
		data = "Director\n " + nowPlaying.getDirector();
		directorText = (TextView) findViewById(R.id.director);
		directorText.setText(data);
	}
	
	/**
	 * The home-movie form of setMovieTitle, without the rating line.
	 */
	private void setHomeMovieTitle()
	{
		String data = "";
		
		ArrayList<Genre> genres = nowPlaying.getGenres();
		data += nowPlaying.getTitle() + "\n";
		
		if(!genres.isEmpty())
		{
			data += "Genre: ";
			for(Genre genre: genres)
			{
				data += (genre == genres.get(0) ? "" : ", ") + genre.getName();
			}
		}
		
		/* Release Year */
		data += "\nReleased: " + nowPlaying.getYear();
		
		/* Length */
		data += "\nLength: " + nowPlaying.getLength() + " min";
		
		titleText = (TextView) findViewById(R.id.titleComments);
		titleText.setText(data);
	}
	
	/**
	 * Only the description is filled; the three other sections are taken out of the layout with
	 * GONE.
	 */
	private void setHomeMovieText()
	{
		String data = ""; 
		data += "Description\n" + nowPlaying.getPlot() + "\n";
		plotText = (TextView) findViewById(R.id.plot);
		plotText.setText(data);
		
		reviewText = (TextView) findViewById(R.id.review);
		castText = (TextView) findViewById(R.id.cast);
		directorText = (TextView) findViewById(R.id.director);
		
		/* Hide the text that is not used */
		reviewText.setVisibility(View.GONE);
		castText.setVisibility(View.GONE);
		directorText.setVisibility(View.GONE);
	}

/************************************************************************************************************************
	
	Parse the XML file to extract the data
	
*************************************************************************************************************************/
	private NowPlayingMovie loadXmlFromNetwork(String urlString) throws XmlPullParserException, IOException 
	{
	        // Runs on the background thread of DownloadNowPlayingXML. If parseSingle returns null,
	        // the log line throws NullPointerException, which doInBackground catches, so the task
	        // result is null.
	        InputStream stream = null;
	        	// Instantiate the parser
	        NowPlayingMovie movie = null;
	        XMLParser<NowPlayingMovie> readNowPlaying = new XMLParser<NowPlayingMovie>(NowPlayingMovie.class);
	        
	        // Makes sure that the InputStream is closed after the app is
	        // finished using it.
	        try
	        {
	            stream = flag.downloadUrl(urlString);        
	            movie = readNowPlaying.parseSingle(stream);
	            Log.i("CTV-NOW-PLAYING", "Current playing movie is: " + movie.title);
	        } 
	        finally 
	        {
	            if (stream != null) 
	            {
	                // The finally block closes the stream even when downloading or parsing throws.
	                stream.close();
	            } 
	        }
	        // Stored only after the stream is closed; the cover image is requested only for a
	        // parsed movie.
	        nowPlaying = movie;
	        if(movie != null)
        	{
		        DownloadImageTask imageTask = 
		        		new DownloadImageTask((ImageView)findViewById(R.id.image));
		        imageTask.execute(nowPlaying.getImage());
	        }
	       
	        return movie;
	 }


/************************************************************************************************************************
	
	All the buttons previously declared will be given this method once pressed it will check to see which one
	it is and then perform the necessary action
	
*************************************************************************************************************************/
	public void StandardButton(View view)
	{
		// Every press sends its key code first. Ids that getXKCode does not map, such as
		// refreshnow, send an empty string.
		ImageButton aButton = (ImageButton) view;
		String XKCode = getXKCode(aButton.getId());
		new SendTheCommand().execute(XKCode);
		
		switch (aButton.getId())
		{
			// The new thread is put in ticker, so any older ticker returns when it next wakes, and
			// only one keeps advancing the clock.
			case R.id.playButton:
				setPlayVisibility(false);
				try
				{
					isPlayingNow = "True";
					ticker = new Thread (myThread);
					ticker.start();
				}catch (Exception e){onStart();}
				break;
			case R.id.pauseButton:
				setPlayVisibility(true);
				isPlayingNow = "False";
				break;
			// Sends F7 to the player, then leaves the screen.
			case R.id.stopnow:
				onBackPressed();
				break;
			// Clearing the flag stops the running ticker within about a second, and onStart then
			// reloads the state from the player.
			case R.id.refreshnow:
				isPlayingNow = "False";
				onStart();
				break;
			// Info acts as a toggle: a running ticker is stopped, otherwise a new one is started.
			case R.id.infonow:
				if("True".equalsIgnoreCase(isPlayingNow))
					isPlayingNow = "False";
				else
				{
					try
					{
						isPlayingNow = "True";
						ticker = new Thread (myThread);
						ticker.start();
					}catch (Exception e){onStart();}
				}
				break;
			default:
				break;
		}	
	}
	
	/**
	 * Maps a button id to the key name sent over UDP; an id with no case returns "".
	 */
	private String getXKCode(int id)
	{
		String command = "";
		
		switch(id)
		{
			case R.id.playButton:
				command = "XK_cent";
				break;
			case R.id.pauseButton:
				command = "XK_Ctrl_alt_7";
				break;
			case R.id.ffoward1:
				command = "XK_mu";
				break;
			case R.id.ffoward2:
				command = "XK_Ctrl_Shift_F";
				break;
			case R.id.rback2:
				command = "XK_twosuperior";
				break;
			case R.id.rback1:
				command = "XK_Ctrl_Shift_B";
				break;
			case R.id.stopnow:
				command = "XK_F7";
				break;	
			case R.id.infonow:
				command = "XK_Insert";
				break;
		}
		return command;
	}
/************************************************************************************************************************

	Previously loaded preference values
	
*************************************************************************************************************************/
	public void setValuesFromPref(boolean isHomeMovie)
	{
		// Fills the text views from saved preference keys instead of the network. In the
		// home-movie form, review, cast and director are hidden rather than filled.
		titleText = (TextView) findViewById(R.id.titleComments);
		reviewText  =(TextView) findViewById(R.id.review);
		castText = (TextView) findViewById(R.id.cast);
		directorText  =(TextView) findViewById(R.id.director);
		plotText = (TextView) findViewById(R.id.plot);

		titleText.setText(tsu.GetPrefString(thisContext, "title_text"));
		plotText.setText(tsu.GetPrefString(thisContext, "plot_text"));
		
		
		if(isHomeMovie)
		{
			reviewText.setVisibility(View.GONE);
			castText.setVisibility(View.GONE);
			directorText.setVisibility(View.GONE);
		}
		else
		{
			reviewText.setText(tsu.GetPrefString(thisContext, "review_text"));
			castText.setText(tsu.GetPrefString(thisContext, "cast_text"));
			directorText.setText(tsu.GetPrefString(thisContext, "director_text"));
		}
		
		setPlayVisibility(false);
	}

/************************************************************************************************************************

	Handle the SeekBar Listeners
	
*************************************************************************************************************************/
	public void setSeekVolumeListener(SeekBar volumeBar)
	{
		volumeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only records the position; nothing is sent until the finger lifts.
				finalSeek = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				int difference = 0;
				// Snaps to a multiple of 5: 47 becomes 45 (9.4 rounds to 9), and 48 becomes 50
				// (9.6 rounds to 10).
				finalSeek = round(finalSeek, 5);
				// The direction picks the key; an unchanged value returns before anything is sent
				// or stored.
				if(finalSeek > lastSeek)
				{
					difference = finalSeek-lastSeek;
					command = volumeUp;
				}
				else if(finalSeek < lastSeek)
				{
					difference = lastSeek-finalSeek;
					command = volumeDown;
				}
				else
					return;
				
				// lastSeek is updated before sending, so the next drag measures from this value.
				lastSeek = finalSeek;
				setSeekVolume(finalSeek);
				/* One command per step of 5 */
				difference = difference / 5;
				for(int i = difference; i > 0; i--)
				{
					try
					{
						// Tasks run one after another in the order queued, so the receiver gets the
						// steps in order without this UI callback waiting for them.
						new SendTheCommand().execute(command);
					}catch(Exception e)
					{Log.i("CTV", "Exception in the For loop");}
				}
			}
		});
	}
	
	/**
	 * Math.round rounds halves up, so 12.5 gives 2.5 steps, then 3, then 15.
	 */
	private static int round(double value, int step) {
		  return ((int) Math.round(value / step)) * step;
	}
	
	/******************* Seek Time Listener *****************************************************/
	public void setSeekTimeListener(SeekBar timeBar)
	{
		timeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Kept for reference only; the release handler reads getProgress directly.
				finalTimeSeek = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				String command = "XK_";
				// Progress 1,800,000 of 6,000,000 gives 30.0 and "30", which sends XK_3, XK_0 and
				// then XK_slash. intValue truncates, so 29.9 sends 29.
				Double pct = (double) seekBar.getProgress() / seekBar.getMax() * 100.0;
				String setPercent = Integer.toString(pct.intValue());
				
				/* Send each digit of the percentage, then the slash */
				for(int i = 0; i < setPercent.length(); i++)
				{
					try 
					{
						// Digits are queued one at a time, and queued tasks run in order, so they
						// arrive in order before the slash.
						new SendTheCommand().execute(command + setPercent.charAt(i));
						Log.i("CTV-SEEK", command + setPercent.charAt(i));
					} catch (Exception e) 
					{Log.i("CTV", "Error sending the time seek bar command");}
				}	
				// The slash ends the digit sequence.
				new SendTheCommand().execute("XK_slash");
				// Moves the local clock to the released position and shows the play button, as the
				// pause branch does.
				setSeekTime(seekBar.getProgress());
				setPlayVisibility(true);
			}
		});
	}
	
	/**
	 * tTime is in milliseconds: 125,000 gives 125 s and "2:05". The minute and second fields it
	 * stores are what the ticker compares against the total.
	 */
	public void setSeekTime(int tTime)
	{
		/**** The current time that the player is at *****/
		int totalSeconds = tTime / 1000;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		timeMinute = minutes;
		timeSec = seconds;
		String time = minutes + ":" + String.format("%02d", seconds);
		currentTime.setText(time);
		seekTime.setProgress(tTime);
	}
	
	/**
	 * Adds one second to the clock without touching the bar, rolling 1:59 over to 2:00.
	 */
	public void updateSeekTime()
	{
		if(++timeSec >= 60)
		{
			timeSec = 0;
			timeMinute++;
		}
		String time = timeMinute + ":" + String.format("%02d", timeSec);
		currentTime.setText(time);
	}
	
	/**
	 * 5,400,000 ms gives "90:00". The bar's maximum is kept in milliseconds to match setSeekTime.
	 */
	public void setSeekMaxTime(int maxTime)
	{
		/**** The total time of the movie ****/
		int totalSeconds = maxTime / 1000;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		String time = minutes + ":" + String.format("%02d", seconds);
		finalTimeMin = minutes;
		finalTimeSec = seconds;
		totalTime.setText(time);
		seekTime.setMax(maxTime);
	}
	
	
	
/************************************************************************************************************************
	
	Asyncronous Class that will send the command
	
*************************************************************************************************************************/
	private class SendTheCommand extends AsyncTask<String, Void, Void> 
	{
		/**
		 * Sends one command string per task. Any exception is dropped, so a failed send leaves no
		 * trace.
		 */
		@Override
	     protected Void doInBackground(String... params)
	    {
			String command = params[0];
			try
			{
				networkObject.SendUDPString(command);
			}catch (Exception e){}
			return null;
	    }
	}
	
/************************************************************************************************************************
	
	This asynchronous class will handle the download of the XML file. Will also parse the file and disperse
	the data into different variables used in other methods
	
*************************************************************************************************************************/
	private class DownloadNowPlayingXML extends AsyncTask<String, Void, NowPlayingMovie>
	{
	
		@Override
		protected NowPlayingMovie doInBackground(String... url) 
		{
			// A NullPointerException gives a null result silently, and a NumberFormatException
			// only logs. Any other exception also shows a toast, posted to the UI thread because
			// this runs in the background.
			NowPlayingMovie movie = null;
			
			try 
        	{
        		movie = loadXmlFromNetwork(url[0]);
        	}
        	catch (NullPointerException e) 
        	{
            }
        	catch (NumberFormatException e)
        	{
        		Log.i("CTV-NOW-PLAYING", e.toString());
        		e.printStackTrace();
            } 
        	catch (Exception e)
        	{
               Log.i("CTV-NOW-PLAYING", e.toString());
               runOnUiThread(new Runnable()
               {
            	   @Override
            	   public void run()
            	   {
            		   Toast.makeText(thisContext, "A problem occured. Please check your Internet.", Toast.LENGTH_SHORT).show();
            	   }
               });
            }
			return movie;
		
		}
		
		@Override
	     protected void onPostExecute(NowPlayingMovie result) 
	    {
	         super.onPostExecute(result);
	         
	         // Runs on the UI thread. A null result means nothing could be loaded or parsed.
	         if(result != null)
	         {
	        	 	setAllVisibility(true);
		 			setSeekVisibility(false);
		 			
		 			// Flags.isHomeMovie is a static flag that chooses between the full movie text
		 			// and the shorter home-movie text.
		 			if(!Flags.isHomeMovie)
		 			{
		 				setMovieTitle();
		 				setMovieText();
		 			}
		 			else
		 			{
		 				setHomeMovieTitle();
		 				setHomeMovieText();
		 			}
		 			
		 			/* If the movie is playing then hide the play button */
		 			setPlayVisibility(!result.isPlaying());
		 			
		 			/* Set the MAX value for the volume */
		 			seekVolume.setMax(result.getVolumeMax());
					// lastSeek starts from the player's reported volume, so the next drag sends
					// the right number of steps.
					setSeekVolume(result.getVolume());
					lastSeek = result.getVolume();
					String isPlaying;
		 			if(result.isPlaying())
		 				isPlaying = "True";
		 			else
		 				isPlaying = "False";
					/**** The current time that the player is at *****/
		 			try
		 			{
		 				// The maximum is set before the progress, because SeekBar clamps a
		 				// progress above its current maximum. If the times are not integers, the
		 				// catch below logs and calls onStart to download again.
		 				setSeekMaxTime(Integer.parseInt(result.getTotalTime()));
			 			setSeekTime(Integer.parseInt(result.getCurrentTime()));
			 			// The flag is set before the ticker starts, because run checks it on entry
			 			// and only logs when the movie is paused.
			 			isPlayingNow = isPlaying;
			 			ticker = new Thread (myThread);
						ticker.start();
		 			}catch (Exception e)
		 			{
		 				Log.i("CTV", "Thread exception:" + e.toString());
		 				onStart();
		 			}
		 			
	        	 }
	         else
	         {
	        	//Change the movie picture
	        	ImageView bmImage1 = (ImageView) findViewById(R.id.image);
	 			// With no movie, the placeholder image is shown and the controls are hidden, the
	 			// reverse of the success branch.
	 			bmImage1.setImageResource(R.drawable.nomovies);
	 			
	 			//Hide components
	 			setAllVisibility(false);
			    setSeekVisibility(true);
	         }
	    }
	}
	
/* Make sure to use isPlayingNow when continuing to play*/
	private Runnable myThread = new Runnable() 
	{
		/* Created with the activity so that it runs on the UI thread */
		Handler myHandle = new Handler()
		{
			@Override 
			public void handleMessage(Message msg)
			{
				// arg1 of -1 asks for a resync through onStart; any other value is the new bar
				// position in ms, and the clock goes forward one second.
				if(msg.arg1 != -1)
				{
					seekTime.setProgress(msg.arg1);
					updateSeekTime();
				}
				else
					onStart();
			}
		};

		@Override
		public void run() 
		{
			// Ticks at most 8 times, one second apart, adding 1000 ms to the progress each time.
			// After that, or at the movie's end, it asks for a resync once.
			if(isPlayingNow.equalsIgnoreCase("True"))
			{
				// Read once, then advanced locally: a progress of 60,000 posts 61,000, 62,000 and
				// so on.
				int currentTime = seekTime.getProgress();
				for(int i = 0; i < 8; i++)
				{
					// Re-checked each tick so that pause or info stops the ticker within about a
					// second, and so that a newer ticker replaces this one.
					if(!isPlayingNow.equalsIgnoreCase("True") || ticker != Thread.currentThread())
						return;
					
					Message msgList = myHandle.obtainMessage();
					// Compares the on-screen clock, which the handler updates, with the total.
					// With a total of 90:00, the ticker stops and resyncs once the clock shows
					// 90:00.
					if(finalTimeMin == timeMinute && finalTimeSec == timeSec)
					{
						msgList.arg1 = -1;
						Log.i("CTV", "Reached the max");
						myHandle.sendMessage(msgList);
						return;
					}
					else
					{	
						currentTime += 1000;
						msgList.arg1 = currentTime;
					}
					myHandle.sendMessage(msgList);
					// sleepThread is inherited; each tick waits about one second.
					sleepThread(1000);
				}
				// After eight ticks, about eight seconds, a reload is requested. onPostExecute
				// then starts a fresh ticker from the time the player reports.
				Message msgList = myHandle.obtainMessage();
				msgList.arg1 = -1;
				myHandle.sendMessage(msgList);
			}
			else
				Log.i("CTV", "Movie wasn't playing");
		}
	};
}
