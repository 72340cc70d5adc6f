/*
 * Shows the adapter's covers in an auto-fitting grid. A tap passes the chosen cover's resource
 * entry name to RhymesListActivity as its type extra, which that screen compares with each video's
 * LANGUAGE.
 */
package com.velmedex.kidscartoons;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The Videos screen: the cartoon covers; picking one lists that cartoon's videos.
 */
public class ToddlerBooks extends SherlockActivity implements
		AdapterView.OnItemClickListener {

	private ImageAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the views built after it use it.
		setTheme(SampleList.THEME);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("Videos");
		adapter = new ImageAdapter(this);
		GridView gridView = new GridView(this);
		gridView.setNumColumns(GridView.AUTO_FIT);
		// Each column is 80 dp wide, and AUTO_FIT fits as many as the width holds: four on a 320
		// dp screen.
		gridView.setColumnWidth((int) (80 * getResources().getDisplayMetrics().density));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		setContentView(gridView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, RhymesListActivity.class);
		// getItem must return a drawable id as an Integer. R.drawable.english, for example,
		// becomes the type "english".
		i.putExtra(RhymesListActivity.TYPE, getResources().getResourceEntryName(
				(Integer) adapter.getItem(position)));
		startActivity(i);
	}
}
