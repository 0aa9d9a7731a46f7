package eagle.ctv.display;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eagle.ctv.AbstractMenuActivity;

/**
 * Base for alphabetical lists: the content rows and a side index of the letters A to Z.
 */
public abstract class AbstractSideMenuActivity extends AbstractMenuActivity {
	protected String[] names;
	protected ListView contentList;
	protected ListView sideIndex;
	protected TextView contentTitle;
	protected AutoCompleteTextView autoComplete;

	/**
	 * Opens the page of the row with this text.
	 */
	public abstract void transitionToNewPage(String name);

	public void setContentTitle(String title) {
		contentTitle.setText(title);
	}

	/**
	 * A tap hands over the row's text, not its position, so two rows with the same text open the
	 * same page.
	 */
	public void setContentList(String[] rows) {
		contentList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				transitionToNewPage((String) parent.getItemAtPosition(position));
			}
		});
	}

	/**
	 * A tapped letter moves the content list to its first row that starts with it; the rows are
	 * read when the letter is tapped, since the list may be filled after this call.
	 */
	public void setSideList(ListView side) {
		// The letters are 'A' + 0 to 'A' + 25, that is A to Z; rows starting with a digit or
		// another sign match no letter.
		String[] letters = new String[26];
		for (int i = 0; i < letters.length; i++) {
			letters[i] = String.valueOf((char) ('A' + i));
		}
		side.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, letters));
		side.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String letter = (String) parent.getItemAtPosition(position);
				ListAdapter rows = contentList.getAdapter();
				// The null check covers a tap before the list has an adapter. A letter with no
				// matching row leaves the list where it is.
				for (int row = 0; rows != null && row < rows.getCount(); row++) {
					// Upper-casing the row lets titles in lowercase match their letter.
					if (rows.getItem(row).toString().toUpperCase().startsWith(letter)) {
						contentList.setSelection(row);
						return;
					}
				}
			}
		});
	}
}
