package eagle.ctv.display;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalrerio.ctv.R;

import eagle.ctv.util.Flags;

import java.io.FileInputStream;

/*
 * Launched from: DisplayDownloadedMovies.java
 * Gives details for each individual movie
 */
public class DisplayDownloadedMovieDetails extends AbstractDisplayMovieDetails{

	private static final String TAG = "CTV";
	public final static String EXTRA_MESSAGE = "com.dalrerio.ctv";
	private Context thisContext;								//The context of this activity

	/*
	 * Gets the context, sets the layout, and gets the selected movie
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadmoviedetails);					//Sets the layout of this activity
		// The movie comes from a static field set by DisplayDownloadedMovies just before this
		// activity starts; if this activity is recreated without that step, the field may hold
		// null or an older selection.
		displayedMovie = DisplayDownloadedMovies.downloadedMovie;		//Gets details of the movie to display
		thisContext = this;												//Sets the context of this activity
	}
	
	/*
	 * Loads image and sets the corresponding text views with the correct information
	 */
	@Override
	protected void onStart() {
		super.onStart();
		setImage();
		setMovieTitle();
		setMovieText(Flags.isHomeMovie);
	}

	/*
	 * Loads the stored image of the movie into the image view
	 */
	private void setImage() {
		//Gets the path of the image to display
		String filePath = displayedMovie.getTitle() + ".bit";
		// Any failure here, including a missing .bit file, is only logged and leaves the image
		// view unchanged.
		try {
			//Opens the input stream
			FileInputStream fis = openFileInput(filePath);
			//Retrieves bitmap
			Bitmap image = BitmapFactory.decodeStream(fis);
			// The stream is closed only when decoding returns; if an exception is thrown first, it
			// is left open.
			fis.close();
	
			//Gets access to the view
			ImageView imageView = (ImageView) findViewById(R.id.imageViewPhoto);
			imageView.setImageBitmap(image);
		} catch (Exception e) {
			Log.i(TAG, "In the setImage method: " + e.toString());
		}
	}
	
	/*
	 * Takes care of the button logic
	 */
	public void StandardButton(View v){
		switch(v.getId()){
		case R.id.delete_button:
			showAlert();
			break;
		case R.id.watch_button:
			//Goes to the play movie page to play the movie from the phone
			Intent intent = new Intent(thisContext, DisplayPlayMovie.class);
			// The extra is the absolute path of the movie file, named after the title with no
			// extension, in the app's private files directory.
			intent.putExtra(EXTRA_MESSAGE, thisContext.getFilesDir().getPath() + "/" + displayedMovie.getTitle());
			startActivity(intent);
			Log.i(TAG, "FileName is: " + thisContext.getFilesDir().getPath() + "/" + displayedMovie.getTitle());
			break;
		default:
			Log.i(TAG, "Unknown button " + v.getId());
			break;
		}
	}
	
	/*
	 * Creates an alert box asking the user to confirm if they'd like to delete the movie
	 */
	public void showAlert(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisContext);
		alertDialogBuilder.setTitle("WARNING");
		alertDialogBuilder
			.setMessage("You are about to delete this movie. Are you sure?")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					//Deletes the movie
					thisContext.deleteFile(displayedMovie.getTitle() + ".bit");
					thisContext.deleteFile(displayedMovie.getTitle());
					thisContext.deleteFile(displayedMovie.getTitle() + ".xml");
					// Starting the list again makes it reread fileList(), so the deleted title no
					// longer appears.
					Intent intent = new Intent(thisContext, DisplayDownloadedMovies.class);
					startActivity(intent);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}	
}
