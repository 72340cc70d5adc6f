/*
 * Home screen activity that shows a grid of eight tiles and, on a background thread, loads the
 * shared list of rhyme entries into RhymeConstants.rhymes. onCreate resolves the cache files and
 * starts a TrailersGrabber thread. That thread parses a local XML list, may then download a fresh
 * copy into the external cache and parse it again, and finally sets RhymeConstants.LOADED. The
 * thread reports problems through a Handler that belongs to the main thread, which shows toasts or
 * a dialog. Grid taps and the more-apps link start other activities, and all but the last tile
 * first store the tapped position in RhymeConstants.SELECTED_CATEGORY.
 */
package com.velmedex.kidscartoons;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as its own click listener for both the grid items and the more-apps text view.
 */
public class KidsCharacters extends SherlockActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private TableLayout tl;
	private TableRow tr1;
	private TextView moreApps;
	private GridView gridView;
	private Display display;
	private ProgressDialog mProgressDialog;

	AssetManager mngr;
	File xmlFile;
	private static final int EXIT = 0;
	private static final int UPDATE = 1;
	private static final int SHARE = 2;
	private static final int CACHE = 3;

	/**
	 * Cover size in pixels passed to createVideoCover for each tile; it is set only on tablets
	 * when the more-apps view exists, and otherwise stays 0.
	 */
	private int VIDEO_COVER_WIDTH;
	private int VIDEO_COVER_HEIGHT;

	/**
	 * Downloaded list in the external cache dir; it stays null when that dir is missing or not
	 * writable, which also turns off downloading in run.
	 */
	private File cartoonsXML;
	/**
	 * Optional list in the same cache dir; when the file exists, parseDocument tries it before
	 * every other source.
	 */
	private File cartoonsXML_custom;

	private XmlResourceParser mXmlParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so that the inflated
		// views pick it up.
		setTheme(SampleList.THEME);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);

		tl = (TableLayout) findViewById(R.id.TableLayout03);

		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bg_banner));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Learning with Cartoons");

		gridView = (GridView) findViewById(R.id.home_grid);

		moreApps = (TextView) findViewById(R.id.moreapps);
		if (moreApps != null) {
			moreApps.setOnClickListener(this);
			if (Helpers.isTablet(this)) {
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// Integer ratio of screen density to the 160 dpi baseline, truncated: 320 dpi
				// gives 2, so covers are 180 by 240 px and the bottom margin is 200 px; 240 dpi
				// gives 1.5, which truncates to 1.
				int scaleFactor = (int) (metrics.densityDpi / 160.0f);
				VIDEO_COVER_WIDTH = 90 * scaleFactor;
				VIDEO_COVER_HEIGHT = 120 * scaleFactor;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) moreApps
						.getLayoutParams();
				lp.setMargins(scaleFactor * 10, scaleFactor * 10,
						scaleFactor * 10, scaleFactor * 100);
				moreApps.setLayoutParams(lp);
			}
		}

		RhymeConstants.adUtils = new AdUtils(this);

		// getExternalCacheDir returns null when shared storage is unavailable; both file fields
		// then stay null and only the bundled asset is parsed.
		File root = getExternalCacheDir();

		if (root != null) {
			if (root.canWrite()) {
				cartoonsXML = new File(root, cartoonsfile);

				cartoonsXML_custom = new File(root, cartoonsfile_custom);

			}
		}

		mngr = getAssets();
		xmlFile = new File("file:///android_asset/rhymes.xml");

		// The image cache is set up here, before onResume builds the adapter that creates the
		// covers.
		ImageUtilities.initMemCache(getApplicationContext());
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Started last so that cartoonsXML and cartoonsXML_custom are already assigned when the
		// thread reads them.
		Thread t = new Thread(new TrailersGrabber(true));
		t.start();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new adapter is set on every resume; items are positional, so getItem and getItemId
		// carry no data.
		gridView.setAdapter(new HomeImageAdapter(this));
		gridView.setOnItemClickListener(this);

	}

	/**
	 * icons and labels are parallel arrays. getCount uses icons.length while getView indexes
	 * labels, so both must keep the same length and order, and onItemClick maps the same positions
	 * to screens.
	 */
	private int icons[] = { R.drawable.abcd, R.drawable.numbers00,
			R.drawable.coloring, R.drawable.doodle, R.drawable.cartoons_magic,
			R.drawable.memory_icon, R.drawable.cartoons_videos,
			R.drawable.psbooks };

	private String labels[] = { "Alphabets", "Numbers", "Coloring",
			 " Doodle.Me", "Magic", "Memory Game", "Videos",
			"More Apps" };

	private ImageButton[] optionsImages = new ImageButton[icons.length];
	private TextView[] optionsLabels = new TextView[labels.length];
	private String cartoonsfile = "cartoons.xml";
	private String cartoonsfile_custom = "cartoons_custom.xml";

	public class HomeImageAdapter extends BaseAdapter {

		Context MyContext;

		public HomeImageAdapter(Context _MyContext) {
			MyContext = _MyContext;
		}

		@Override
		public int getCount() {
			return icons.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View MyView;
			if (convertView == null) {
				// A view is inflated only when no recycled view is passed; a recycled view gets
				// its text and image overwritten below.
				MyView = getLayoutInflater().inflate(R.layout.grid_item, null);
			} else {
				MyView = convertView;
			}

			TextView tv = (TextView) MyView.findViewById(R.id.grid_item_text);
			tv.setText(labels[position]);

			ImageView iv = (ImageView) MyView.findViewById(R.id.grid_item_image);
			
			// The cover is decoded from the drawable and resized on every getView call, using the
			// tablet cover size, or 0 by 0 when that size was never set.
			Bitmap b = ImageUtilities.createVideoCover(getResources(), BitmapFactory.decodeResource(getResources(), icons[position]), VIDEO_COVER_WIDTH, VIDEO_COVER_HEIGHT);
			iv.setImageBitmap(b);

			return MyView;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {

		m.add("Share").setIcon(R.drawable.ic_share)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items are matched by title, so this string must equal the one added in
		// onCreateOptionsMenu; every item, matched or not, is reported as handled.
		if (item.getTitle().equals("Share")) {
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/html");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources()
					.getString(R.string.app_name));
			i.putExtra(android.content.Intent.EXTRA_TEXT,
					getResources().getString(R.string.share_msg));
			startActivity(Intent.createChooser(i, getResources().getString(
					R.string.app_name)));
		}

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	public void displayErrorMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so it closes only through the OK button, whose listener
		// adds nothing to the default dismissal.
		builder.setMessage(
				"Unable to connect to network. Please check network settings")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Created on the main thread while the activity is constructed, so messages sent from the
	 * grabber thread are handled there, where toasts and dialogs can be shown. Codes 0 and 1 come
	 * from downloadXML, and code 4 comes from parseDocument when the custom list fails.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				Toast.makeText(
						KidsCharacters.this,
						"Unable to retrieve data from server, currently showing offline data only",
						Toast.LENGTH_LONG).show();
				break;

			case 1:
				displayErrorMessage();
				break;

			case 4:
				Toast.makeText(KidsCharacters.this,
						"Error loading custom videos list. Loading default list", Toast.LENGTH_LONG).show();
				break;
			}

		}

	};

	/**
	 * SAX handler and Runnable in one object. parseDocument passes this object to the parser, so
	 * the callbacks below fill RhymeConstants.rhymes, and parsedSuccessfully records whether a
	 * closing rhymes tag was reached.
	 */
	public class TrailersGrabber extends DefaultHandler implements Runnable {

		RhymeDetails rhymeDetails;
		/**
		 * Text of the current element, reset in startElement and built up in characters, because
		 * the parser may deliver one text node in several chunks.
		 */
		String tempVal;

		private int retryCount = 5;
		private boolean parsedSuccessfully = false;
		boolean offlineFileAvailable;

		public TrailersGrabber(boolean offlineFileAvailable) {
			this.offlineFileAvailable = offlineFileAvailable;
		}

		@Override
		public void run() {
			// Parsing first gives a list from local data straight away. downloadXML parses again
			// only if it fetched a fresh file, and LOADED is set after both steps, whether they
			// succeeded or not.
			parseDocument();
			if (cartoonsXML != null) {
				downloadXML();
			}

			RhymeConstants.LOADED = true;

		}

		private boolean parseDocument() {
			// A fresh Vector replaces the shared list, and the rhymes start tag replaces it again,
			// so entries from a source that failed part way are dropped once the next source
			// starts.
			RhymeConstants.rhymes = new Vector<RhymeDetails>();
			parsedSuccessfully = false;
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// the list may come from the network, so external entities are not resolved
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// A factory that rejects either feature only logs the exception here, and parsing
				// goes on with the factory's defaults.
				e.printStackTrace();
			}
			try {
				SAXParser sp = spf.newSAXParser();
				// Sources are tried in the order custom file, downloaded file, bundled asset,
				// moving on only while parsedSuccessfully is still false. Failures in the first
				// two are caught locally; a failure parsing the asset falls through to the outer
				// catches, and the method then returns false.
				if(cartoonsXML_custom !=null && cartoonsXML_custom.exists()) {
					try {						
						sp.parse(cartoonsXML_custom, this);
					}catch(Exception e) {
						e.printStackTrace();
					}
					
					Log.d("####", "using custom file");
					
					if (!parsedSuccessfully) {
						// Tells the user the custom list failed before the downloaded copy is
						// tried.
						handler.sendEmptyMessage(4);
						try {						
							sp.parse(cartoonsXML, this);
						}catch(Exception e) {
							e.printStackTrace();
						}
						Log.d("####", "using offline file");					
					}
					
					if (!parsedSuccessfully) {
						sp.parse(mngr.open("cartoons.xml"), this);
						Log.d("####", "failed to parse ofline file");
					}	
					
				}else if (cartoonsXML != null && cartoonsXML.exists()) {
					try {						
						sp.parse(cartoonsXML, this);
					}catch(Exception e) {
						e.printStackTrace();
					}
					
					Log.d("####", "using offline file");					
					
					if (!parsedSuccessfully) {
						sp.parse(mngr.open("cartoons.xml"), this);
						Log.d("####", "failed to parse ofline file");
					}
				} else {
					Log.d("####", "offline file doesn't exists");
					sp.parse(mngr.open("cartoons.xml"), this);
				}
			} catch (SAXException se) {
				se.printStackTrace();
			} catch (ParserConfigurationException pce) {
				pce.printStackTrace();
			} catch (IOException ie) {
				ie.printStackTrace();
			}

			return parsedSuccessfully;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Clearing here means tempVal holds only the text after the latest start tag, which
			// endElement reads for link.
			tempVal = "";
			if (localName.equalsIgnoreCase("rhyme")) {
				rhymeDetails = new RhymeDetails();
				// Each rhyme element starts a new entry from its name and type attributes; its
				// link child later supplies the URL.
				rhymeDetails.RHYME_NAME = attributes.getValue("name").trim();
				rhymeDetails.LANGUAGE = attributes.getValue("type").trim();
			} else if (localName.equalsIgnoreCase("rhymes")) {
				RhymeConstants.rhymes = new Vector<RhymeDetails>();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Each chunk is trimmed before it is appended.
			tempVal = tempVal + new String(ch, start, length).trim();
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (localName.equalsIgnoreCase("rhyme")) {
				// An entry joins the shared list only when its closing tag is seen.
				RhymeConstants.rhymes.add(rhymeDetails);
			} else if (localName.equalsIgnoreCase("link")) {
				rhymeDetails.URL = tempVal;
			} else if (localName.equalsIgnoreCase("rhymes")) {
				// Only a complete root element marks the parse as successful; an exception before
				// this point leaves the flag false.
				parsedSuccessfully = true;
			}
		}

		private boolean downloadXML() {
			boolean downloadedSuccessfully = false;

			// 172800000 ms is 48 hours (172800000 / 1000 / 3600), so a cached file modified within
			// the last two days skips the network entirely.
			boolean isOfflineFileExistsAndRecent = (cartoonsXML.exists() && cartoonsXML
					.lastModified() > (System.currentTimeMillis() - 172800000L));

			if (!isOfflineFileExistsAndRecent) {
				HttpURLConnection conn = null;
				try {
					URL rhymesURL = new URL(RhymeConstants.RHYMES_URL);
					conn = (HttpURLConnection) rhymesURL
							.openConnection();
					if (conn != null) {
						conn.setDoInput(true);
						conn.connect();
						// getContentLength returns -1 when the server sends no length; that case
						// and an empty body leave the cache file untouched, and the method returns
						// false.
						int length = conn.getContentLength();

						if (length > 0) {
							InputStream is = conn.getInputStream();

							BufferedInputStream bis = new BufferedInputStream(
									is);
							FileOutputStream fos = new FileOutputStream(
									cartoonsXML);

							// read to the end: available() is 0 while the body is still on its way
							byte[] buffer = new byte[8192];
							int read;
							while ((read = bis.read(buffer)) != -1) {
								fos.write(buffer, 0, read);
							}
							fos.close();
							// Re-parses so the shared list reflects the download; with no custom
							// file present, the downloaded file is read first.
							parseDocument();
							downloadedSuccessfully = true;
						}
					}
				} catch (IOException e) {
					// Any IOException from connecting, reading or writing is reported to the main
					// thread through the handler.
					e.printStackTrace();
					// 0: a toast that offline data is shown, 1: the network error dialog
					handler.sendEmptyMessage(offlineFileAvailable ? 0 : 1);
				} finally {
					// also closes the response stream, on success and on failure
					if (conn != null)
						conn.disconnect();
				}
			}

			return downloadedSuccessfully;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> par, View vw, int pos, long id) {

		// Positions 0 to 6 store the position in RhymeConstants.SELECTED_CATEGORY before starting
		// their screen, so positions 0 and 1 both open HandWriting and differ only in that value.
		// Position 7 opens the same web view as the more-apps link and leaves the category
		// unchanged.
		switch (pos) {

		case 0:
			RhymeConstants.SELECTED_CATEGORY = 0;
			Intent i = new Intent(KidsCharacters.this, HandWriting.class);
			startActivity(i);
			break;
		case 1:

			RhymeConstants.SELECTED_CATEGORY = 1;
			Intent i1 = new Intent(KidsCharacters.this, HandWriting.class);
			startActivity(i1);

			break;
		case 2:

			RhymeConstants.SELECTED_CATEGORY = 2;
			Intent i2 = new Intent(KidsCharacters.this, CartoonsDrawing.class);
			startActivity(i2);

			break;
		case 3:

			RhymeConstants.SELECTED_CATEGORY = 3;
			Intent i3 = new Intent(KidsCharacters.this, BlackBoard.class);
			startActivity(i3);
			break;

		case 4:
			RhymeConstants.SELECTED_CATEGORY = 4;
			Intent i4 = new Intent(KidsCharacters.this, CharactersHome.class);
			startActivity(i4);
			break;

		case 5:

			RhymeConstants.SELECTED_CATEGORY = 5;
			Intent i5 = new Intent(KidsCharacters.this, MemoryGame.class);
			startActivity(i5);
			break;
		case 6:
			RhymeConstants.SELECTED_CATEGORY = 6;
			Intent intent = new Intent(KidsCharacters.this, ToddlerBooks.class);
			startActivity(intent);
			break;

		case 7:
			 Intent intent1 = new Intent(KidsCharacters.this, MyWebView.class);
			 startActivity(intent1);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back ends the whole process, including the grabber thread, instead of only finishing
		// this activity; any exception from the call is ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Exception e) {

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Only the more-apps text view registers this listener, so each click opens the web view.
		Intent i1 = new Intent(KidsCharacters.this, MyWebView.class);
		startActivity(i1);
	}
}
