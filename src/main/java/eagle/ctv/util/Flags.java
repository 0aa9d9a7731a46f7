/*
 * Holds app-wide status flags and asks the server whether a movie is playing. isMoviePlaying
 * starts XMLModeGetter, which fetches the now-playing path through downloadUrl, reads its first
 * bytes and stores whether they contain "movie" in the static movieIsPlaying. isMoviePlaying waits
 * up to one second and then returns that field.
 */
package eagle.ctv.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Flags {
	
	/**
	 * These are static, so every Flags instance and every other class sees the same values;
	 * movieIsPlaying is also written from XMLModeGetter's background thread.
	 */
	public static boolean	
			isHomeMovie,
			movieIsPlaying,
			foundDevices=false,
			isPlaylist;
				
	public boolean checkWifi(Context thisContext){
		networkThings networkObject = new networkThings();
		return networkObject.WifiAvailable(thisContext);		
	}
	
	/**
	 * Opens a GET with a 15 s connect timeout and a 10 s read timeout and returns the live
	 * response stream, which the caller must close.
	 */
	public InputStream downloadUrl(String urlString) throws IOException{
		URL url = new URL(urlString);
		System.out.println(urlString);
		HttpURLConnection conn = ( HttpURLConnection) url.openConnection();
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		// Starts the query
		conn.connect();
		InputStream stream = conn.getInputStream();
		
		return stream;
	}

	public Boolean isMoviePlaying(String ipAddress){		
		XMLModeGetter modeGetter = new XMLModeGetter();
		try {
			// Blocks the calling thread for at most one second; on timeout the task keeps running
			// and may still update movieIsPlaying later.
			modeGetter.execute(new String[]{ipAddress}).get(1,TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Log.e("CTV-ISPLAYING","Interrupted");
			return false;
		} catch (ExecutionException e) {
			Log.e("CTV-ISPLAYING","Execution Exception");
			return false;
		} catch (TimeoutException e) {
			Log.e("CTV-ISPLAYING","Timeout.");
			return false;
		}
		return movieIsPlaying;
	}
	
	//used for isMoviePlaying.
	private class XMLModeGetter extends AsyncTask<String, Void, Boolean>{
		    	
		@Override
		protected Boolean doInBackground(String... params) {
			    InputStream stream;
				String ipAddress = params[0];
				
				String urlString = "http://" + ipAddress + CTVcommand.GetNowPlayingMovie;
				stream = null;
				try {
					stream = downloadUrl(urlString);						
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				// Only one read of up to 70 bytes is made. If the download failed, stream is null,
				// the NullPointerException is caught and the buffer stays all zero bytes, so the
				// result is false.
				int readLength = 70;
				byte output[] = new byte[readLength];
				try {
					stream.read(output, 0, readLength);
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
				
				String outputString = new String(output);
				movieIsPlaying = outputString.contains("movie");
				return outputString.contains("movie");
			}
	
		@Override
		protected void onPostExecute(Boolean result) {
			movieIsPlaying = result;
		}
	}
	
	
	
}
