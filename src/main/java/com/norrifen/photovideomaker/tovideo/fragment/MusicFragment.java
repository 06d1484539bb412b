/*
 * Lists songs to pick from: names of files already in the app folder's music directory, plus names
 * fetched from a SOAP service. It also downloads a chosen song into that directory. onCreateView
 * fills musicNames from disk, builds a MusicAdapter that is given this fragment, and starts
 * SongListTask when online. Both tasks do their network work off the main thread and update the
 * adapter in onPostExecute. baseFolder and localMusicNames are static, so they are shared by every
 * instance and rebuilt on each local scan.
 */
package com.norrifen.photovideomaker.tovideo.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.StringCrypto;
import com.norrifen.photovideomaker.tovideo.adapter.MusicAdapter;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("ValidFragment")
public class MusicFragment extends Fragment {

	/**
	 * Holds only names of files found on disk, as a new list after each scan; musicNames also
	 * holds remote names.
	 */
	public static ArrayList<String> localMusicNames;
	/**
	 * An empty value means unset; every method that builds a path rebuilds it from external
	 * storage and the app folder name.
	 */
	private static String baseFolder="";
	Context context;
	public MusicFragment(Context context) {
        this.context=context;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	ArrayList<String> musicNames;
	RecyclerView recyclerView;
	MusicAdapter musicAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_album_photos, container, false);
		// Both baseFolder and musicNames must be ready before loadLocalMusic, because the scan
		// adds to musicNames.
		baseFolder=Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name);
		musicNames=new ArrayList<String>();
		loadLocalMusic();	
		setupViews(v);
		return v;
	}

	private void setupViews(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
		recyclerView.setLayoutManager(new LinearLayoutManager(context) {
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {
				// Lays out 300 extra pixels of rows beyond the visible area, so nearby rows are
				// already built while scrolling.
				return 300;
			}
		});
		musicAdapter = new MusicAdapter(context, musicNames, this);
		recyclerView.setAdapter(musicAdapter);
		// When offline the list keeps only the local files and the user gets a toast.
		if (MediaSelection.isOnline(context))
			new SongListTask().execute();
		else
			Toast.makeText(context,
					"Please connect to Internet...", Toast.LENGTH_SHORT)
					.show();
	}

	private void loadLocalMusic() {
		if (baseFolder == null || baseFolder.equals(""))
            baseFolder=Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name);
		File musicDir = new File(baseFolder + "/music");
		localMusicNames = new ArrayList<String>();
		if (musicDir.exists()) {
			String[] details = musicDir.list();
			if (details.length > 0) {
				for (String imgPath : details) {
					// Every file except .nomedia is listed. A name already in musicNames is not
					// added again, so a rescan after a download does not duplicate entries.
					String filename = new File(imgPath).getName();
					if (!filename.equals(".nomedia")) {
						localMusicNames.add(filename);
						if(!musicNames.contains(filename))
						    musicNames.add(filename);
					}
				}
			}
		}
	}
	
	/**
	 * Offline, the request is dropped with a toast and nothing is queued for later.
	 */
	public void downloadSong(String filename){
		if(MediaSelection.isOnline(context))
		   new DownloadSongTask(filename).execute();
		else Toast.makeText(context,
				"Please Connect to Internet For Load More Music...", Toast.LENGTH_SHORT)
				.show();
	}
	
	class SongListTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog progressDialog = null;

		public SongListTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isLoaded = false;
			// The SOAP action is the namespace and method joined by a slash,
			// ns_songlist/get_videoapps_song.
			String NAMESPACE = "ns_songlist", METHOD_NAME = "get_videoapps_song", SOAP_ACTION = NAMESPACE
					+ "/" + METHOD_NAME;
			SoapSerializationEnvelope envelope = null;
			SoapObject request = null;
			HttpTransportSE androidHttpTransport = null;
			SoapObject songList = null;
			request = new SoapObject(NAMESPACE, METHOD_NAME);
			envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			PropertyInfo propInfo;
			propInfo = new PropertyInfo();
			// The request carries one string property, appname.
			propInfo.setName("appname");
			propInfo.setValue("newyear");
			propInfo.setType(String.class);
			request.addProperty(propInfo);
			envelope.setOutputSoapObject(request);
			// Sets the ksoap2 flag for .NET-style services, which changes how the request is
			// encoded.
			envelope.dotNet = true;
			try {
				// The endpoint address is decrypted by StringCrypto each time the list is fetched.
				androidHttpTransport = new HttpTransportSE(StringCrypto.decrypt("B70912ACFC73EF255FEB6A2F31807360B21BC2E989782EE6C3D6CB545A76007B1FB10A3E9CFDAFE961BE1E86FA70DA4FEAE8A515268E0A2513E56DD8D255B36E"));
				androidHttpTransport.call(SOAP_ACTION, envelope);
				try {
					songList = (SoapObject) envelope.getResponse();
					// A null response leaves isLoaded false, so onPostExecute shows the error
					// toast.
					if (songList == null)
						return isLoaded;

					// Each returned property gets .mp3 appended, so love becomes love.mp3. That is
					// the same form as a local file name, which lets a downloaded song and its
					// remote entry count as one name.
					for (int i = 0; i < songList.getPropertyCount(); i++) {
						String songName = songList.getProperty(i)
								.toString() + ".mp3";
						if (!musicNames.contains(songName))
							musicNames.add(songName);
					}
					// Only a fully parsed response sets true; every caught exception leaves false.
					isLoaded = true;
				} catch (SoapFault e) {
				} catch (Exception e) {
				}
			} catch (SocketTimeoutException e) {
			} catch (IOException e) {
			} catch (XmlPullParserException e) {
			} catch (Exception e) {
			}
			return isLoaded;
		}

		@Override
		protected void onPostExecute(Boolean value) {
			super.onPostExecute(value);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// The adapter is updated even on failure, so local songs are still shown.
			musicAdapter.setSongs(musicNames);
			if (!value) {
				Toast.makeText(context, "Error in Downloading File...",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Downloads one named song into the music folder and shows percent progress in a horizontal
	 * dialog.
	 */
	class DownloadSongTask extends AsyncTask<Void, Integer, Boolean>{
		ProgressDialog progressDialog = null;
		String fileName = "";
		public DownloadSongTask(String filename) {
			this.fileName = filename;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Downloading Music..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			int count;
			String downloadFrom = "http://media.example/vm/lovesongs/"
					+ fileName;
			
			if (baseFolder == null || baseFolder.equals(""))
				baseFolder=Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name);
			String downloadTo = baseFolder + "/music/" + fileName;
			try {
				File musicDir = new File(baseFolder + "/music").getCanonicalFile();
				File target = new File(downloadTo).getCanonicalFile();
				// Canonical paths resolve any dot segments, so a name such as ../a.mp3 lands
				// outside the music folder and is rejected. The trailing separator keeps a sibling
				// folder like music2 from passing the check.
				if (!target.getPath().startsWith(musicDir.getPath() + File.separator)) {
					return false;
				}
				URL url = new URL(downloadFrom);
				URLConnection connection = url.openConnection();
				// The first connection is used only to read the length; url.openStream below opens
				// a connection of its own.
				connection.connect();
				// Get file length
				int contentLength = connection.getContentLength();

				// If the music folder does not exist, opening the output fails and the task
				// reports false.
				try (InputStream input = new BufferedInputStream(url.openStream());
						OutputStream output = new FileOutputStream(downloadTo)) {

					byte data[] = new byte[1024];

					long total = 0;

					while ((count = input.read(data)) != -1) {
						total += count;
						if (contentLength > 0)
							publishProgress((int) ((total * 100) / contentLength));
						output.write(data, 0, count);
					}

					// Flush output
					output.flush();
				} catch (Exception e) {
					// A partly written song would be listed as a complete one.
					new File(downloadTo).delete();
					return false;
				}

			} catch (Exception e) {
				// Failures before the copy, such as path resolution or connecting, leave no file
				// behind and report false.
				return false;
			}

			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (progressDialog != null) {
				progressDialog.setProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean value) {
			super.onPostExecute(value);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (value) { // If File downloaded Successfully
				// Rescanning the folder adds the new file to localMusicNames. musicNames already
				// holds that name, so it is not repeated.
				loadLocalMusic();
				musicAdapter.refresh();
			} else {
				Toast.makeText(context, "File Download Error",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
