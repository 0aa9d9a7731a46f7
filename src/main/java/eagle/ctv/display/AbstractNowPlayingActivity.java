/*
 * Base for playback-control screens. onCreate binds the volume and time seek bars and their
 * labels, reads the server URL and hides the seek bars. The helpers then switch whole groups of
 * controls on or off together. DownloadImageTask fetches a picture from that server off the UI
 * thread and shows it in the given ImageView.
 */
package eagle.ctv.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrerio.ctv.R;

import eagle.ctv.AbstractMenuActivity;

import java.io.InputStream;
import java.net.URL;

public abstract class AbstractNowPlayingActivity extends AbstractMenuActivity {

	protected SeekBar seekVolume;
	protected ImageButton playButton, pauseButton, stopButton;
	protected ImageView volumeMute, volumeMax;
	protected TextView totalTime, currentTime;
	protected SeekBar seekTime;

	/**
	 * These are the default groups the visibility helpers use when called with no arguments.
	 * buttons and views are not filled here and must be set before such a call.
	 */
	protected SeekBar[] seekbars;
	protected View[] views;
	protected ImageButton[] buttons;

	protected String ipToUse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		seekVolume = (SeekBar) findViewById(R.id.volumeSeek);
		volumeMute = (ImageView) findViewById(R.id.imageView1);
		volumeMax = (ImageView) findViewById(R.id.imageView2);
		totalTime = (TextView) findViewById(R.id.totalTime);
		seekTime = (SeekBar) findViewById(R.id.timeSeek);
		currentTime = (TextView) findViewById(R.id.currentTime);


		seekbars = new SeekBar[] {seekVolume, seekTime};

		ipToUse = tsu.GetCTVURL(this);

		// Both seek bars start invisible but keep their layout space.
		setSeekVisibility(true);
	}

	protected void setAllVisibility(boolean newVis){
		setButtonVisibility(newVis);
		setViewVisibility(newVis);
	}

	/**
	 * The flag is inverted here: true hides with INVISIBLE, and false shows.
	 */
	protected void setSeekVisibility(boolean hide, SeekBar... seekBars){
		if(seekBars.length == 0){
			seekBars = seekbars;
		}
		int vis;
		if(hide){
			vis=View.INVISIBLE;
		}else{
			vis=View.VISIBLE;
		}
		for(SeekBar seekBar: seekBars){
			seekBar.setVisibility(vis);
		}
	}


	protected void setButtonVisibility(boolean visible, ImageButton... imageButtons){
		if(imageButtons.length == 0){
			imageButtons = buttons;
		}
		int vis;
		if(visible){
			vis=View.VISIBLE;
		}else{
			// Hidden buttons use GONE and give up their space, while setViewVisibility uses
			// INVISIBLE and keeps it.
			vis=View.GONE;
		}
		for(ImageButton btn: imageButtons){
			btn.setVisibility(vis);
		}
	}

	protected void setViewVisibility(boolean visible, View ...Views){
		if(Views.length == 0){
			Views = views;
		}
		int vis;
		if(visible){
			vis=View.VISIBLE;
		}else{
			vis=View.INVISIBLE;
		}
		for(View v:Views){
			v.setVisibility(vis);
		}
	}


	protected void setPlayVisibility(boolean playVis){
		int vis;
		if(playVis){
			vis=View.VISIBLE;
		}else{
			vis=View.GONE;
		}
		playButton.setVisibility(vis);
		// VISIBLE is 0, so XOR with GONE always gives pause the opposite of play.
		pauseButton.setVisibility(vis ^ View.GONE);
	}




	/**
	 * An interrupt is printed and swallowed, so the sleep may end early without the caller
	 * knowing.
	 */
	protected void sleepThread(int milliseconds){
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	protected void setSeekVolume(int volumeToSet) {
		seekVolume.setProgress(volumeToSet);
	}

	protected class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap icon = null;
			// Only the first argument is used, as a path appended to ipToUse; any failure leaves
			// icon null.
			String urldisplay = ipToUse+urls[0];
			try {
				InputStream in = new URL(urldisplay).openStream();
				icon = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return icon;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread; a null result from a failed download clears the image.
			bmImage.setImageBitmap(result);
		}
	}
}
