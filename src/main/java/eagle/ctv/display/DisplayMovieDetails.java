package eagle.ctv.display;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalrerio.ctv.R;

import eagle.ctv.classes.MovieDetail;
import eagle.ctv.util.CTVcommand;
import eagle.ctv.util.Flags;
import eagle.ctv.util.XMLParser;
import eagle.ctv.util.XMLwriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParserException;

/**
 * This class pulls movie details from a server and displays them on a layout page.
 */
public class DisplayMovieDetails extends AbstractDisplayMovieDetails{
    
    public static Bitmap bitmap;
	/**
	 * Used to start DisplayPlayMovie.
	 */
   public final static String EXTRA_MESSAGE = "com.dalrerio.ctv";
   public final static String EXTRA_MESSAGE2 ="useable_ip";
   public static boolean isPlayClicked;
	
	private static final String TAG = "CTV";
	private final int TIMEOUT_CONNECTION = 5000;//5sec
	private final int TIMEOUT_SOCKET = 30000;//30sec
	private static MovieDetail downloadedMovie;
	static String message, ipToUse;
	ProgressDialog mProgressDialog;
	Context thisContext;
	private boolean downloadStarted = false;

	/**
	 * When the activity is started, the ID of a movie is passed in the intent.
	 * The ID of the movie to load is stored in the field `message`.
	 * The context of this activity is stored in the field `thisContext`.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_movie_details);
		
		Intent myIntent = getIntent();                              
        message=myIntent.getStringExtra(EXTRA_MESSAGE);     
        ipToUse=myIntent.getStringExtra(EXTRA_MESSAGE2); 
        isPlayClicked = false;
		thisContext = this;
        if(message==null)
        {
        	showErrorMessage("There was an error");
        }
        


		mProgressDialog = new ProgressDialog(thisContext);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage("Downloading Movie...Please Wait");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
	}

	/**
	 * On start, run the checkWifi() method from the flag class
	 * If the flag returns true, a wifi connection is enabled
	 * If the return is false, then there is not connection to the wifi network. 
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
        // The page loads only with Wi-Fi present and a movie id; otherwise just the error is
        // shown.
        if(!flag.checkWifi(thisContext))
        {
			showErrorMessage(getResources().getString(R.string.connection_error));
		}
		else if(message!=null)
		{
		loadPage();
		}
	}
	
	/**
	 * Downloads and displays the movie image and details of the specific movie.
	 */
	private void loadPage() {
		DownloadImageTask task = new DownloadImageTask(
				(ImageView) findViewById(R.id.imageViewPhoto));
		// message must hold a decimal integer; parseInt throws on other text. onStart does not
		// come here without one.
		task.execute(ipToUse+CTVcommand.GetImage(true,Flags.isHomeMovie,Integer.parseInt(message)));
		
	    new DownloadXmlTask().execute(ipToUse+CTVcommand.GetMovie(Flags.isHomeMovie, Integer.parseInt(message)));
	}

	/**
	 * Downloads movie details in XML format and parses them into displayedMovie.
	 * 
	 * @param urlString the url of the server the xml is being downloaded from.
	 * @return an empty string.
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private String loadXmlFromNetwork(String urlString)
			throws XmlPullParserException, IOException {
		InputStream stream = null;
		
		XMLParser<MovieDetail> movieParser = new XMLParser<MovieDetail>(MovieDetail.class);
		MovieDetail movie = null;
		try {
			stream = flag.downloadUrl(urlString);
			movie = movieParser.parseSingle(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}

		// The parsed result is kept in the shared field that DownloadXmlTask.onPostExecute reads;
		// a null here leads to the "no details" message.
		displayedMovie=movie;

		return "";
	}

	/**
	 * Handles clicks on the watch, delete and play buttons.
	 * @param v the view that was clicked.
	 */
	public void StandardButton(View v) {
		
	    switch (v.getId()) {
	        case R.id.watch_button:
	            // Watch the local copy
	        	Intent intent=new Intent(thisContext, DisplayPlayMovie.class);
		        // The local copy is the file in the app files directory named exactly after the
		        // movie title, the same path DownloadMovieTask writes to.
		        intent.putExtra(EXTRA_MESSAGE,thisContext.getFilesDir().getPath()+"/"+displayedMovie.getTitle());
		        startActivity(intent);
	            break;
	 
	        case R.id.delete_button:
	            // Delete the local copy
	        	downloadedMovie = displayedMovie;
	        	showAlert();
	 
	            break;
	 
	        case R.id.play_button:
	            // Play the movie on the server
	        	
	    	    new CTVcommand.SendUDPCommand(DisplayMovieDetails.this).execute("XK_F7");
	    		
	            CTVcommand.PlayMovie(Flags.isHomeMovie,displayedMovie.getID(), DisplayMovieDetails.this);
	            isPlayClicked=true;
	            Intent intent2 =  new Intent(this, DisplayNowPlayingMovie.class);	
				startActivity(intent2);
	            break;
	 
	        default:
	        	Log.i(TAG,"Unknown button ");
	            break;
	    }
	}
	
	 public void storeImage(Bitmap b, String bitmapName)
	   {
	    try
	    {
	        FileOutputStream fos = openFileOutput(bitmapName, MODE_PRIVATE);
	        b.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        fos.close();
	    }
	    catch (Exception e)
	    {
	    System.out.println("In the store Image method: "+ e.toString());
	    }
	    
	}
	 
	 public void showAlert()
	    {
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisContext);
			 
			 // set title
			 alertDialogBuilder.setTitle("WARNING");
		 
			 // set dialog message
			 alertDialogBuilder
					 .setMessage("You are about to delete this movie. Are you sure?")
					 .setCancelable(false)
					 .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog,int id) {
							 // if this button is clicked, delete the
							 // downloaded movie and its image
							 thisContext.deleteFile(displayedMovie.getTitle()+".bit");
							 thisContext.deleteFile(displayedMovie.getTitle());
							 
							 Toast.makeText(getApplicationContext(), "Deleted " + displayedMovie.getTitle(), 
							 		Toast.LENGTH_SHORT).show();
						 }
					 })
					 .setNegativeButton("No",new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog,int id) {
							 // if this button is clicked, just close
							 // the dialog box and do nothing
							 dialog.cancel();
						 }
					 });
		 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
		 
				// show it
				alertDialog.show();
	    }
	 
	 public void showContext(View v)
	    {
	    	registerForContextMenu(v); //Register the button to the callback
	    	openContextMenu(v); //Open the cotext menu
	    }
		 
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
		                                ContextMenu.ContextMenuInfo menuInfo) {
		    menu.setHeaderTitle(R.string.movie_detail_context_menu);
		    
		    // The "true" branch offers streaming and, depending on whether a local file exists,
		    // either local watch and delete or a download. The checks that follow match "alse",
		    // "%" and "ueue" by substring, so those streaming values only control the
		    // mobile-version entry or the notice.
		    if(!displayedMovie.getStreaming().equalsIgnoreCase("true")) {
		    	
		    } else {
			    // Item IDs 1 to 5 are the keys that onContextItemSelected switches on, so they
			    // must stay in step with it.
			    menu.add(0, 1, 0, getString(R.string.stream_movie));
		    	if(isDownloaded()) {
				    menu.add(0, 2, 0, getString(R.string.mobile_watch));
				    menu.add(0, 3, 0, getString(R.string.delete_movie));
		    	} else {
		    		menu.add(0, 4, 0, getString(R.string.download_movie));
		    	}
		    }
		    if(displayedMovie.getStreaming().contains("alse")) {
		    	menu.add(0, 5, 0, getString(R.string.create_mobile));
		    } else if(displayedMovie.getStreaming().contains("%") || displayedMovie.getStreaming().contains("ueue")) {
		    	Toast.makeText(this, getString(R.string.mobile_being_created), Toast.LENGTH_LONG).show();
		    }
	    }
		 
		@Override
		public boolean onContextItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		    
		        case 1:
		            //Stream
		        	handleStreamSelected();
		            break;
		            
		        case 2:
		        	//Watch Local
		        	handleWatchLocal();
		            break;
		            
		        case 3:
		        	//Delete Local
		        	handleDeleteLocal();
		            break;
		            
		        case 4:
		        	//Download movie
		        	handleDownloadToLocal();
		            break;
		        case 5:
		        	/*
		        	 * Send a request to transcode the movie.
		        	 */
		        	handleCreateMobileVersion();
		        	break;
		    }
		    //Return true to consume the click event.
		    return true;
		}
		 
		private void handleStreamSelected() {
			Intent intent=new Intent(thisContext, DisplayPlayMovie.class);
	    	if(Flags.isHomeMovie) {
		        intent.putExtra(EXTRA_MESSAGE,ipToUse+"status/getVideo?homeMovieID="+displayedMovie.getID());
	    	} else {
				intent.putExtra(EXTRA_MESSAGE,ipToUse+"status/getVideo?movieID="+displayedMovie.getID());
	    	}
	        startActivity(intent);
		}
		 
		private void handleWatchLocal() {
			Intent intent=new Intent(this, DisplayPlayMovie.class);
	        intent.putExtra(EXTRA_MESSAGE,thisContext.getFilesDir().getPath()+"/"+displayedMovie.getTitle());
	        startActivity(intent);
		}
		 
		private void handleDeleteLocal() {
			downloadedMovie = displayedMovie;
			showAlert();
		}
		 
		private void handleDownloadToLocal() {
			Toast.makeText(thisContext, "Please wait for the download to finish.",Toast.LENGTH_LONG).show();		
			String url = CTVcommand.DownloadMovie(Flags.isHomeMovie, displayedMovie.getID());
			final DownloadMovieTask dmt = new DownloadMovieTask(thisContext, url, displayedMovie.getTitle());
			// Cancelling both stops the task and deletes whatever part of the file has been
			// written, then clears the "downloading" preference.
			mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                dmt.cancel(true);
	                dmt.deleteFile();
	                Toast.makeText(thisContext, "Download Canceled. ", Toast.LENGTH_SHORT).show();
	                downloadStarted = false;
	                putStringPreference("downloading", "no");
	             }
	          });
			//start the download//
			if(downloadStarted) {
				mProgressDialog.show();
			} else {
			    dmt.execute();
			    downloadStarted = true;
			    putStringPreference("downloading", "yes");
			    // Kept so onPostExecute writes the XML for the movie that was downloading even if
			    // displayedMovie changes afterwards.
			    downloadedMovie = displayedMovie;
			    
			}
		 
		}
		 
		private void handleCreateMobileVersion() {
			CTVcommand.TranscodeMovie(Flags.isHomeMovie, displayedMovie.getID(),this);
			Toast.makeText(thisContext, "Mobile version being made.", Toast.LENGTH_LONG).show();
		}
		 
	//////////////////////////////////////////////////////////////////////////////////////////////
	//                                   Supporting Methods
	//////////////////////////////////////////////////////////////////////////////////////////////
		
		private void storeXML(MovieDetail movie) { 
	    	FileWriter writer;
			try {
				File xmlFile = new File(getFilesDir()+"/"+movie.getTitle()+".xml");
				// A title that resolves outside the files directory is logged and skipped, and no
				// file is written.
				if (!isInsideDir(getFilesDir(), xmlFile)) {
					Log.wtf("CTV-STORE-XML", "Movie title is not a valid file name.");
					return;
				}
				writer = new FileWriter(xmlFile, false);
				writer.write(XMLwriter.writeMovieDetail(movie));
				writer.close();
			} catch (IOException e) {
				Log.wtf("CTV-STORE-XML", "IOException writing moviedetail XML file.");
			}
		}
		
		/**
		 * The separator is appended so that a sibling such as "files2" does not count as inside
		 * "files". The check also fails when the file is the directory itself.
		 */
		private static boolean isInsideDir(File dir, File file) throws IOException {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		
		/**
		 * Names are compared case-insensitively against the title, so a stored file whose name
		 * differs only in case also counts as downloaded.
		 */
		private Boolean isDownloaded() {
			String[] fileList = null;
			if(thisContext.fileList().length > 0) {
				fileList = fileList();
		    	for(String name : fileList) {
		    		if(displayedMovie.getTitle().equalsIgnoreCase(name)) return true;
		    	}
			}
			return false;
		}
		
	//////////////////////////////////////////////////////////////////////////////////////////////
	//                                   Supporting Classes
	//////////////////////////////////////////////////////////////////////////////////////////////
		
	private class DownloadMovieTask extends AsyncTask<Void ,Integer, String> {

		private Context context;
		private PowerManager.WakeLock mWakeLock;
		private String link;
		private String fileName;

		public DownloadMovieTask(Context context, String link, String fileName) {
			this.context = context;
			this.link = ipToUse+link;
			this.fileName = fileName;
		}
		
		public void deleteFile() {
	    	context.deleteFile(fileName);
	    	context.deleteFile(fileName+".bit");
	    }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user 
			// presses the power button during download
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running if the screen is turned off mid-download.
			// It is released in onPostExecute, or in onCancelled when the task is cancelled.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.show();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onCancelled() {
			mWakeLock.release();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mWakeLock.release();
			mProgressDialog.dismiss();
			downloadStarted = false;
			tsu.PutPrefString(thisContext,"downloading","no");
			// A null result means success; only then are the poster and detail XML saved next to
			// the movie file.
			if (result != null) {
				Toast.makeText(thisContext, "Download error: Please try another time. ", Toast.LENGTH_LONG).show();
				deleteFile();
			} else {
				Toast.makeText(thisContext, "Download finished!", Toast.LENGTH_SHORT).show();
				// The static bitmap is the last poster fetched by DownloadImageTask, stored as
				// "<title>.bit" so that deleting the movie can also remove its image.
				storeImage(bitmap,fileName+".bit");
				storeXML(downloadedMovie);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			InputStream is = null;
			FileOutputStream outStream = null;
			try {
				String filePath = context.getFilesDir().getPath()+"/"+fileName;
				
			    File file = new File(filePath);
			    // Resolving the canonical path before any bytes are written keeps a movie title
			    // containing ".." or "/" from placing the file outside the app's private
			    // directory; such a title fails here and ends up as a download error.
			    if (!isInsideDir(context.getFilesDir(), file)) {
			    	throw new IOException("Invalid file name: " + fileName);
			    }
				URL url = new URL(link);
				
				 long startTime = System.currentTimeMillis();
			   URLConnection ucon = url.openConnection();
			   // The connect timeout is TIMEOUT_CONNECTION (5 s) and the read timeout is
			   // TIMEOUT_SOCKET (30 s), so only a stall of more than 30 s between reads ends the
			   // download with an error.
			   ucon.setReadTimeout(TIMEOUT_SOCKET);
			   ucon.setConnectTimeout(TIMEOUT_CONNECTION);
			   int length = ucon.getContentLength();
			   
			    is = ucon.getInputStream();
			   BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);
				outStream = new FileOutputStream(file);
			    byte[] buff = new byte[5 * 1024];

			   
			   
			   
			   //Read bytes (and store them) until there is nothing more to read(-1)
			    long total = 0;	
			   int len;
			    while ((len = inStream.read(buff)) != -1)
			    {
			    	// A cancel from the progress dialog returns null, the same value as success,
			    	// but onPostExecute does not run for a cancelled task, so the file is removed
			    	// by the Cancel handler instead.
			    	if (isCancelled())
						{
			    		is.close();
			    		outStream.close();
						return null;
						}
			    	total += len;
			        // getContentLength() returns -1 when the server sends no length, so progress
			        // is published only for a known size; 25,600 of 102,400 bytes gives 25.
			        if (length > 0) {
						publishProgress((int) ((total * 100) / length));
					}
			        outStream.write(buff,0,len);
			    }

			    //clean up
			    outStream.flush();
			    outStream.close();
			    inStream.close();
			    
			    Log.i(TAG, "download completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " sec");

			
			} catch (Exception e) {
				Log.i(TAG,"Hit Exception "+e.toString());
				try {
					if (is != null) is.close();
					if (outStream != null) outStream.close();
				} catch (IOException closing) {
				}
				 return e.toString();
			}
			return null;

		}
	} //End of the DownloadMovie task class
	
	
	
	/*
	 * 
	 * This is used to download the image from the server
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap icon = null;
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            icon = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        // Stored statically so that a later download can save the same poster without fetching
	        // it again.
	        bitmap=icon;
	        return icon;
	    }

	    protected void onPostExecute(Bitmap result) 
	    
	    {
	        if (result == null) {
	            return;
	        }
	        
	        // The poster is scaled to the ImageView's current size. Both width and height must be
	        // above zero, or createScaledBitmap throws.
	        Bitmap bitmap=Bitmap.createScaledBitmap(result, bmImage.getWidth(), bmImage.getHeight(), false);
	        bmImage.setImageBitmap(bitmap);
	    }
	}
	
	
	private class DownloadXmlTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String s = null;
			try {
				s = loadXmlFromNetwork(urls[0]);
			} catch (IOException e) {
				System.out.println("Hit the IOException");
			} catch (XmlPullParserException e) {
				System.out.println(getResources().getString(R.string.general_error));
			}
			return s;
		}

		@Override
		protected void onPostExecute(String e) {
			// Detail fields are filled only once parsing has set displayedMovie; any IOException
			// or parse error leaves it null.
			if (displayedMovie == null) {
				showErrorMessage("This movie has no details.");
			} else {
				setMovieTitle();
				setMovieText(Flags.isHomeMovie);
			}
		}
	} //End of the DownloadXML task class
	
}
