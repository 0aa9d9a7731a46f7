/*
 * Adapter for the album list that inflates one row per album name. Each row's picture comes from
 * the parallel pictures array at the same index.
 */
package eagle.ctv.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrerio.ctv.R;

public class AlbumArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	private final Bitmap[] pictures;

	public AlbumArrayAdapter(Context context, String[] values, Bitmap[] pictures) {
		super(context, R.layout.listalbums, values);
		this.context = context;
		this.values = values;
		this.pictures = pictures;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call; convertView is never reused.
		View rowView = inflater.inflate(R.layout.listalbums, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.label);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
		String s = values[0];

		// Set text for list item
		textView.setText(values[position]);

		// Only the first name is checked: when it is the no-albums text, every row gets the block
		// drawable instead of a bitmap.
		if (s.equals("There are no albums.")) {
			imageView.setImageResource(R.drawable.block);
		} else {
			imageView.setImageBitmap(pictures[position]);
		}

		return rowView;
	}
}
