package com.velmedex.kidscartoons;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import java.util.Vector;

/**
 * The videos of one cartoon: the entries of RhymeConstants.rhymes whose type is the cover's
 * name; picking one plays it.
 */
public class RhymesListActivity extends SherlockListActivity {

	/** The intent extra naming the cover; without it the first cover is listed. */
	public static final String TYPE = "type";

	private Vector<RhymeDetails> videos = new Vector<RhymeDetails>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(SampleList.THEME);
		super.onCreate(savedInstanceState);
		String type = getIntent().getStringExtra(TYPE);
		if (type == null) {
			type = getResources().getResourceEntryName(R.drawable.english);
		}
		Vector<String> names = new Vector<String>();
		for (RhymeDetails rhyme : new Vector<RhymeDetails>(RhymeConstants.rhymes)) {
			if (type.equals(rhyme.LANGUAGE)) {
				videos.add(rhyme);
				names.add(rhyme.RHYME_NAME);
			}
		}
		getSupportActionBar().setTitle("Videos");
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(this, OpenYouTubePlayerActivity.class);
		i.setData(Uri.parse(videos.get(position).URL));
		startActivity(i);
	}
}
