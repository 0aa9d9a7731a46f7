/*
 * Shows the song playing on the box and lets the user control it. onCreate inflates the layout and
 * finds the play, pause and stop buttons before the parent's onCreate runs. It then wires both
 * seek bars so that releasing one sends the new volume or position to the box. Each onStart
 * downloads the now-playing XML in the background when Wi-Fi is available, and onPostExecute
 * either shows the no-music image or fills in the text, cover, volume and time bars. Button taps
 * send remote key codes over UDP, and any other view wired to StandardButton reloads the status.
 */
package eagle.ctv.display;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerio.ctv.R;

import eagle.ctv.classes.NowPlayingSong;
import eagle.ctv.util.CTVcommand;
import eagle.ctv.util.XMLParser;

/**
 * The song playing on the box, with its controls. Song times are in seconds.
 */
public class DisplayNowPlayingSong extends AbstractNowPlayingActivity {
	private ImageView songImage;
	private TextView songInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be inflated before the parent looks up the seek bars.
		setContentView(R.layout.nowplayingsong);
		playButton = (ImageButton) findViewById(R.id.PlayButtonMusic);
		pauseButton = (ImageButton) findViewById(R.id.pauseButtonMusic);
		stopButton = (ImageButton) findViewById(R.id.songstopnow);
		super.onCreate(savedInstanceState);
		songImage = (ImageView) findViewById(R.id.songimage);
		songInfo = (TextView) findViewById(R.id.songinfo);
		// The controls are grouped for the parent's visibility helpers, and onPostExecute calls
		// setAllVisibility(true) on them once a song is known.
		buttons = new ImageButton[] {playButton, pauseButton, stopButton,
				(ImageButton) findViewById(R.id.songback), (ImageButton) findViewById(R.id.songnext)};
		views = new View[] {songInfo, findViewById(R.id.songTable)};
		setAllVisibility(false);
		seekVolume.setMax(100);

		seekVolume.setOnSeekBarChangeListener(new SeekListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only the release sends a command, so one drag sends one volume instead of one
				// per step.
				CTVcommand.SetMusicVolume(seekBar.getProgress(), DisplayNowPlayingSong.this);
			}
		});
		seekTime.setOnSeekBarChangeListener(new SeekListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				CTVcommand.SetMusicSeekTime(seekBar.getProgress(), DisplayNowPlayingSong.this);
				currentTime.setText(formatTime(seekBar.getProgress()));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without Wi-Fi only a toast shows, and the controls stay hidden as onCreate left them.
		if (!flag.checkWifi(this)) {
			Toast.makeText(getApplicationContext(), getString(R.string.connection_error), Toast.LENGTH_LONG).show();
		} else {
			new DownloadNowPlayingXML().execute(ipToUse + CTVcommand.GetNowPlayingSong);
		}
	}

	/**
	 * Sends the remote's key of the tapped button; refresh reloads the song.
	 */
	public void StandardButton(View view) {
		int key;
		switch (view.getId()) {
			case R.id.PlayButtonMusic:
				key = R.id.play;
				// The value matches what onPostExecute derives from a playing status (!isPlaying
				// is false), so the buttons switch at once without waiting for the box.
				setPlayVisibility(false);
				break;
			case R.id.pauseButtonMusic:
				key = R.id.pause;
				setPlayVisibility(true);
				break;
			case R.id.songback:
				key = R.id.prev;
				break;
			case R.id.songnext:
				key = R.id.next;
				break;
			case R.id.songstopnow:
				key = R.id.stop;
				break;
			default:
				// A view with any other id, such as a refresh button, reloads the status through
				// onStart and sends no key.
				onStart();
				return;
		}
		new CTVcommand.SendUDPCommand(this).execute(CTVcommand.getXKCode(key));
	}

	private static String formatTime(int seconds) {
		// Minutes are not capped at 59: 3725 seconds gives 62, then 5 padded to 05, so "62:05".
		return seconds / 60 + ":" + String.format("%02d", seconds % 60);
	}

	private abstract static class SeekListener implements OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
	}

	private class DownloadNowPlayingXML extends AsyncTask<String, Void, NowPlayingSong> {
		@Override
		protected NowPlayingSong doInBackground(String... url) {
			try {
				// parseSingle closes the stream.
				return new XMLParser<NowPlayingSong>(NowPlayingSong.class).parseSingle(flag.downloadUrl(url[0]));
			} catch (Exception e) {
				// Nothing playing, or a status that can't be read.
				return null;
			}
		}

		@Override
		protected void onPostExecute(NowPlayingSong song) {
			// A failed or empty download shows the no-music image and keeps the song controls
			// hidden, and setSeekVisibility gets the opposite value from the playing case.
			if (song == null) {
				songImage.setImageResource(R.drawable.nomusic);
				setAllVisibility(false);
				setSeekVisibility(true);
				return;
			}
			setAllVisibility(true);
			setSeekVisibility(false);
			setPlayVisibility(!song.getIsPlaying().equalsIgnoreCase("true"));
			songInfo.setText(song.getSongName() + "\n" + song.getArtist().getArtistName() + "\n" + song.getAlbumName());
			new DownloadImageTask(songImage).execute(CTVcommand.GetImage(false, false, song.getAlbumId()));
			setSeekVolume(song.getVolume());
			// Times arrive as text in whole seconds; trim drops surrounding spaces, and text that
			// is not an integer throws NumberFormatException here.
			int total = Integer.parseInt(song.getTotalTime().trim());
			int current = Integer.parseInt(song.getCurrentTime().trim());
			seekTime.setMax(total);
			seekTime.setProgress(current);
			totalTime.setText(formatTime(total));
			currentTime.setText(formatTime(current));
		}
	}
}
