/*
 * Lets the user browse a Dropbox account folder by folder in a three-column grid and mark image
 * files. onCreate builds the session and either applies a stored token or starts OAuth; onResume
 * finishes the login and, on its first two calls, lists currentPath with ListFolderTask, whose
 * results feed a new FolderAdapter. The static currentPath and MediaSelection's shared lists are
 * also changed by FolderAdapter on taps. Leaving runs FilterSelectionTask, which starts
 * DropboxDownloadTask; finishSelection either returns the pick count to the caller or, after the
 * next button, imports the picks with ImportSelectionTask and opens SelectImageActivity through
 * SortAndOpenTask.
 */
package com.norrifen.photovideomaker.tovideo.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.images.tovideo.database.ImageDatabase;
import com.norrifen.photovideomaker.tovideo.activity.SelectImageActivity;
import com.norrifen.photovideomaker.tovideo.model.FrameItem;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.utils.PreferenceManager;
import com.norrifen.photovideomaker.tovideo.view.CustomTextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DropBoxMainActivity extends Activity
{

	// Android widgets
	Context appContext;
	/**
	 * Set in onResume to whether the session is linked; onCreate only reads it, and on a new
	 * instance it still holds false there.
	 */
	private boolean authPending;
	RecyclerView albumList;
	static CustomTextView titleView;
	ImageButton backButton, nextButton;
	FolderAdapter albumAdapter;
	/**
	 * Taken from the launching intent's "instaidx" extra and passed on unchanged to
	 * SelectImageActivity.
	 */
	int instaIndex = 0;
	/**
	 * True when leaving through the next button; finishSelection uses it to choose between
	 * importing the picks and only returning their count.
	 */
	boolean uploadRequested = false;

	// Dropbox variables
	private final static Session.AccessType accessType = Session.AccessType.DROPBOX;
	/**
	 * Static so the inner tasks and onResume reach the session built in onCreate; each onCreate
	 * replaces it.
	 */
	static DropboxAPI<AndroidAuthSession> dropboxApi;
	/**
	 * Folder being listed, ending in a slash: the root is "/", FolderAdapter sets it to a tapped
	 * folder's path plus "/", and onBackPressed rebuilds it with a trailing slash.
	 */
	static String currentPath = "/";
	static int startIndex = 1;
	/**
	 * resumeCount counts onResume calls since onCreate reset it to 0.
	 */
	static int selectedCount = 0, resumeCount = 0;
	ArrayList<AlbumItem> albumItems;
	/**
	 * Static, so onDestroy nulls it to stop it keeping bitmaps after this activity is gone.
	 */
	static Bitmap[] thumbnails;
	String[] pathSegments;

	View.OnClickListener backListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			onBackPressed();
		}
	};
	View.OnClickListener nextListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			uploadRequested = true;
			startPreparing();
		}
	};
	/**
	 * loadingDialog covers ListFolderTask; prepareDialog covers the import until SortAndOpenTask
	 * or the empty-selection branch dismisses it.
	 */
	ProgressDialog loadingDialog = null, prepareDialog = null;

	@Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_album_list);
		appContext = this;
		instaIndex = getIntent().getIntExtra("instaidx", 0);
		initViews();
		resumeCount = 0;
		albumItems = new ArrayList<AlbumItem>();
		AppKeyPair appKeys = new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET");
		AndroidAuthSession androidSession = new AndroidAuthSession(appKeys, accessType);
		dropboxApi = new DropboxAPI<AndroidAuthSession>(androidSession);

		// authPending is still false here, so a saved token is applied when PreferenceManager
		// reports a link; otherwise the OAuth flow starts and onResume completes it.
		if (!authPending)
		{
			if (PreferenceManager.isDropboxLinked())
			{
				androidSession.setOAuth2AccessToken(PreferenceManager.getDropboxToken());
			}
			else
			{
				dropboxApi.getSession().startOAuth2Authentication(this);
			}
		}

		initRecyclerView();
	}

	private void initViews()
	{
		// Stored in a static field so the static updateTitle, which FolderAdapter calls, can reach
		// it; it must be assigned before updateTitle runs.
		titleView = (CustomTextView) findViewById(R.id.toolbar_title);
		updateTitle();
		backButton = (ImageButton) findViewById(R.id.ivBtnBack);
		backButton.setOnClickListener(backListener);
		nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
		nextButton.setOnClickListener(nextListener);
	}

	public static void updateTitle()
	{
		titleView.setText("Photos (" + MediaSelection.selectedCount + ")");
	}

	private void initRecyclerView()
	{
		albumList = (RecyclerView) findViewById(R.id.rvAlbumList);
		// Three columns; FolderAdapter makes each cell a third of the screen width tall to match.
		albumList.setLayoutManager(new GridLayoutManager(appContext, 3));
	}

	private void setAuthPending(boolean authStatus)
	{
		authPending = authStatus;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Example: the launch gives 1 and lists the folder if linked; coming back from the OAuth
		// login gives 2, lists again if now linked, and finishes the activity if still unlinked.
		resumeCount++;
		// True once the OAuth flow has returned with a grant; finishAuthentication must run before
		// the token can be read and saved.
		if (dropboxApi.getSession().authenticationSuccessful())
		{
			try
			{
				dropboxApi.getSession().finishAuthentication();
				PreferenceManager.setDropboxToken(dropboxApi.getSession().getOAuth2AccessToken());
				PreferenceManager.setDropboxLinked(true);
				// A failed lookup leaves accountName empty, so an empty name is saved.
				new AccountNameTask().execute();
			}
			catch (IllegalStateException e)
			{
				Toast.makeText(this, "Authentication Error", Toast.LENGTH_SHORT).show();
				// finish does not return early, so the checks below still run during this call.
				finish();
			}
		}

		if (resumeCount <= 2)
		{
			setAuthPending(dropboxApi.getSession().isLinked());
			// Cleared before the listing starts, since ListFolderTask fills albumItems in the background.
			if (albumItems.size() > 0)
				albumItems.clear();
			// While unlinked the OAuth flow is still pending, so no listing is started.
			if (dropboxApi.getSession().isLinked())
			{
				new ListFolderTask().execute();
			}
		}

		// Uses >= so that any resume from the second one on that finds the session unlinked closes
		// the activity.
		if (resumeCount >= 2)
			if (!dropboxApi.getSession().isLinked())
			{
				Toast.makeText(this, "Authentication Error", Toast.LENGTH_SHORT).show();
				finish();
			}
	}

	/**
	 * Fetches the account display name on a background thread and saves it through
	 * PreferenceManager on the main thread.
	 */
	class AccountNameTask extends AsyncTask<Void, Void, Boolean>
	{

		String accountName = "";

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				accountName = dropboxApi.accountInfo().displayName.toString();
			}
			catch (DropboxException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			PreferenceManager.setDropboxAccountName(accountName);
		}

	}

	/**
	 * Called by FolderAdapter after it points currentPath at a tapped folder; the old entries are
	 * cleared before ListFolderTask refills the list.
	 */
	public void reloadAlbum()
	{
		albumItems.clear();
		new ListFolderTask().execute();
	}

	/**
	 * Lists currentPath into albumItems on a background thread and, on success, swaps in a new
	 * FolderAdapter; on any failure it shows a toast and finishes the activity.
	 */
	class ListFolderTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The non-cancelable dialog blocks taps while the listing runs.
			loadingDialog = new ProgressDialog(appContext);
			loadingDialog.setMessage("Opening Directory");
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{

			boolean loadStatus = true;
			try
			{
				// Requests currentPath's metadata with its children listed, up to 1000 of them.
				DropboxAPI.Entry response = dropboxApi.metadata(currentPath, 1000, null, true, null);
				List<DropboxAPI.Entry> filteredList = response.contents;

				int elementCount = 0;

				// Each child becomes a grid item only if it is a folder or a file that has a
				// server thumbnail; other files are left out.
				for (DropboxAPI.Entry entry : response.contents)
				{
					// elementCount advances with the loop, so folder is the same entry as entry.
					DropboxAPI.Entry folder = filteredList.get(elementCount);
					// True exactly when isDir is true; folders get the bundled folder icon and
					// their file name as title.
					if (String.valueOf(folder.isDir).equalsIgnoreCase("true"))
					{
						AlbumItem newItem = new AlbumItem(folder.fileName(), BitmapFactory.decodeResource(getResources(), R.drawable.foldericon), entry.path, true);
						albumItems.add(newItem);
					}
					else if (entry.thumbExists)
					{
						// thumbnail is downloaded into the cache directory and drawn onto a 128x128 bitmap
						String pathName = getCacheDir().getAbsolutePath() + "/" + folder.fileName();
						// try-with-resources closes the stream so the JPEG is fully written before
						// createFromPath reads it back.
						try (FileOutputStream fos = new FileOutputStream(pathName))
						{
							dropboxApi.getThumbnail(entry.path, fos, DropboxAPI.ThumbSize.ICON_128x128, DropboxAPI.ThumbFormat.JPEG, null);
						}
						Drawable d = Drawable.createFromPath(pathName);

						// Drawing onto a fresh 128x128 bitmap gives every file cell a bitmap of
						// the same size.
						Bitmap b = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(b);

						d.setBounds(0, 0, 128, 128);
						d.draw(canvas);

						// Files get an empty title, and FolderAdapter shows a title only for
						// folders.
						AlbumItem newItem = new AlbumItem("", b, entry.path, false);
						albumItems.add(newItem);
					}
					elementCount++;
				}

			}
			catch (Exception e)
			{
				// Any exception marks the load as failed; the toast is posted to the UI thread
				// because this code runs in the background.
				e.printStackTrace();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(DropBoxMainActivity.this, "Authentication Error", Toast.LENGTH_SHORT).show();
					}
				});
				loadStatus = false;
			}
			return loadStatus;

		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (loadingDialog != null)
			{
				if (loadingDialog.isShowing())
				{
					loadingDialog.dismiss();
				}
			}
			// The new adapter copies albumItems, so clearing albumItems for the next listing
			// leaves the grid on screen unchanged until the next adapter replaces it.
			if (result)
			{
				albumAdapter = new FolderAdapter(appContext, albumItems);
				albumList.setAdapter(albumAdapter);
			}
			else
			{
				finish();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Inside a folder, back goes up one level; only at the root does it leave the activity.
		if (!currentPath.equalsIgnoreCase("/"))
		{
			// Example: "/Photos/Trip/" splits to "", "Photos", "Trip" (split drops the trailing
			// empty string), the loop keeps only index 1 and rebuilds "/Photos/"; "/Photos/"
			// splits to "", "Photos" and becomes "/".
			pathSegments = currentPath.split("/");
			currentPath = "/";
			for (int a = 1; a < pathSegments.length - 1; a++)
			{
				currentPath += pathSegments[a] + "/";
			}
			albumItems.clear();
			new ListFolderTask().execute();
		}
		else
		{
			// With picks at the root, back still filters and downloads them, but with
			// uploadRequested false, so finishSelection returns the count instead of importing.
			if (MediaSelection.selectedPaths.size() > 0)
			{
				uploadRequested = false;
				startPreparing();
			}
			else
			{
				Intent retIntent = new Intent();
				// With no picks, RESULT_OK is returned with count 0.
				retIntent.putExtra("count", MediaSelection.selectedPaths.size());
				setResult(RESULT_OK, retIntent);
				finish();
			}
		}
	}

	/**
	 * Used by both the next button and back at the root; callers set uploadRequested first, and
	 * finishSelection reads it.
	 */
	void startPreparing()
	{
		new FilterSelectionTask().execute();
	}

	/**
	 * With uploadRequested it shows a blocking dialog and imports the picks; otherwise it returns
	 * the number of selected paths as the "count" extra and finishes.
	 */
	public void finishSelection()
	{
		if (uploadRequested)
		{
			prepareDialog = new ProgressDialog(appContext);
			prepareDialog.setMessage("Preparing...");
			prepareDialog.setCancelable(false);
			prepareDialog.show();
			new ImportSelectionTask().execute();
		}
		else
		{
			Intent retIntent = new Intent();
			retIntent.putExtra("count", MediaSelection.selectedPaths.size());
			setResult(RESULT_OK, retIntent);
			finish();
		}
	}

	/**
	 * Drops download entries whose label is no longer a selected path, because a deselect in
	 * FolderAdapter removes the path but keeps its entry; it then starts DropboxDownloadTask on
	 * the UI thread.
	 */
	class FilterSelectionTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{

			for (int aa = 0; aa < MediaSelection.downloadEntries.size(); aa++)
			{
				if (!MediaSelection.selectedPaths.contains(MediaSelection.downloadEntries.get(aa).label))
				{
					// The decrement re-checks the index that the next entry shifted into. Example:
					// entries A, B, C with A and C selected: B is removed at 1, aa goes to 0, the
					// loop moves to 1, which now holds C, and keeps it.
					MediaSelection.downloadEntries.remove(aa);
					aa--;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			DropboxDownloadTask loadThumbsTask = new DropboxDownloadTask(DropBoxMainActivity.this, dropboxApi);
			loadThumbsTask.execute();
		}
	}

	/**
	 * Orders selectedImages by ascending order, then closes the progress dialog and opens
	 * SelectImageActivity on top of a cleared stack.
	 */
	class SortAndOpenTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... params)
		{

			Collections.sort(MediaSelection.selectedImages, new Comparator<FrameItem>()
			{
				@Override
				public int compare(FrameItem lhs, FrameItem rhs)
				{
					return compareByIndex(lhs, rhs);
				}

				public int compareByIndex(FrameItem lhs, FrameItem rhs)
				{
					// Integer.compareTo avoids subtracting the orders, so large or negative values
					// cannot overflow the result.
					return Integer.valueOf(lhs.getOrder()).compareTo(rhs.getOrder());
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (prepareDialog != null)
			{
				if (prepareDialog.isShowing())
				{
					prepareDialog.dismiss();
				}
			}

			Intent imageIntent = new Intent(DropBoxMainActivity.this, SelectImageActivity.class);
			imageIntent.putExtra("instaidx", instaIndex);
			imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(imageIntent);
		}

	}

	/**
	 * Turns four selection sources into FrameItems, each stored in the DB and appended to
	 * selectedImages. Entries whose selectedIndex is below 0 are skipped.
	 */
	private class ImportSelectionTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * Opened on the UI thread in onPreExecute, written in doInBackground and closed in
		 * onPostExecute.
		 */
		ImageDatabase myDB = null;

		@Override
		protected void onPreExecute()
		{
			try
			{
				myDB = new ImageDatabase(getApplicationContext());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// insert selected items into the DB and the media item list

			int albumCount = MediaSelection.albumGroups.size();
			// Album items carry their imageId and are marked internal; folder and picked images
			// are marked external; extras get isExtra. In each case position copies the item's
			// pick order.
			for (int a = 0; a < albumCount; a++)
			{
				int itemCount = MediaSelection.albumGroups.get(a).items.size();
				for (int b = 0; b < itemCount; b++)
				{
					int selectedIndex = MediaSelection.albumGroups.get(a).items.get(b).selectedIndex; // pick order
					if (selectedIndex >= 0)
					{
						// Each import takes the next id from PreferenceManager and advances it by
						// one, so with the counter at 10, three imports get ids 10, 11 and 12.
						FrameItem media = new FrameItem();
						media.id = PreferenceManager.getNextImageId(); // index of item
						PreferenceManager.setNextImageId(media.id + 1); // update index for next item
						media.imageId = MediaSelection.albumGroups.get(a).items.get(b).imageId; // frame index for
																					// item
						media.uri = MediaSelection.albumGroups.get(a).items.get(b).uri.toString(); // item Url or
																					// Uri
						media.rowId = -1;
						media.isExternal = false;
						media.position = selectedIndex; // pick order
						media.isExtra = false;

						myDB.insertFrame(media); // Insert image item in DB
						MediaSelection.selectedImages.add(media);
					}
				}
			}

			int folderCount = MediaSelection.folderGroups.size();
			for (int a = 0; a < folderCount; a++)
			{
				int imageCount = MediaSelection.folderGroups.get(a).images.size();
				for (int b = 0; b < imageCount; b++)
				{
					int selectedIndex = MediaSelection.folderGroups.get(a).images.get(b).selectedIndex;
					if (selectedIndex >= 0)
					{
						FrameItem media = new FrameItem();
						media.id = PreferenceManager.getNextImageId();
						PreferenceManager.setNextImageId(media.id + 1); // update index for next item
						media.imageId = -1;
						media.uri = MediaSelection.folderGroups.get(a).images.get(b).uri.toString();
						media.rowId = -1;
						media.isExternal = true;
						media.position = selectedIndex;
						media.isExtra = false;

						// Reset so the same item is not imported again next time. albumGroups and
						// extraImages are cleared in onPostExecute instead.
						MediaSelection.folderGroups.get(a).images.get(b).selectedIndex = -1; // reset pick order
																				// for item
						myDB.insertFrame(media); // Insert image item in DB
						MediaSelection.selectedImages.add(media);
					}
				}
				MediaSelection.folderGroups.get(a).selectedCount = 0; // reset pick count for folder
			}

			// Picked images store their path string directly as the uri.
			int pickedCount = MediaSelection.pickedImages.size();
			for (int a = 0; a < pickedCount; a++)
			{
				int selectedIndex = MediaSelection.pickedImages.get(a).selectedIndex;
				if (selectedIndex >= 0)
				{
					FrameItem media = new FrameItem();
					media.id = PreferenceManager.getNextImageId();
					PreferenceManager.setNextImageId(media.id + 1); // update index for next item
					media.imageId = -1;
					media.uri = MediaSelection.pickedImages.get(a).path;
					media.rowId = -1;
					media.isExternal = true;
					media.position = selectedIndex;
					media.isExtra = false;

					MediaSelection.pickedImages.get(a).selectedIndex = -1; // reset pick order
					myDB.insertFrame(media); // Insert image item in DB
					MediaSelection.selectedImages.add(media);
				}
			}

			int extraCount = MediaSelection.extraImages.size();
			for (int a = 0; a < extraCount; a++)
			{
				int selectedIndex = MediaSelection.extraImages.get(a).selectedIndex;
				if (selectedIndex >= 0)
				{
					FrameItem media = new FrameItem();
					media.id = PreferenceManager.getNextImageId();
					PreferenceManager.setNextImageId(media.id + 1); // update index for next
					media.imageId = -1;
					media.uri = MediaSelection.extraImages.get(a).path;
					media.rowId = -1;
					media.isExternal = false;
					media.position = selectedIndex;
					media.isExtra = true;
					myDB.insertFrame(media); // Insert image item in DB
					MediaSelection.selectedImages.add(media);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			myDB.close();
			// The shared sources are cleared and SelectImageActivity opened only when
			// selectedImages holds at least one item; with none, the dialog is dismissed and the
			// user stays on this screen to pick more.
			if (MediaSelection.selectedImages.size() > 0)
			{
				if (MediaSelection.albumGroups.size() > 0)
					MediaSelection.albumGroups.clear();
				if (MediaSelection.extraImages.size() > 0)
					MediaSelection.extraImages.clear();
				if (MediaSelection.selectedPaths.size() > 0)
					MediaSelection.selectedPaths.clear();
				if (MediaSelection.downloadEntries.size() > 0)
					MediaSelection.downloadEntries.clear();

				new SortAndOpenTask().execute();
			}
			else
			{
				Toast.makeText(appContext, "Select At Least One Image", Toast.LENGTH_SHORT).show();
				if (prepareDialog != null)
				{
					if (prepareDialog.isShowing())
					{
						prepareDialog.dismiss();
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		thumbnails = null;
	}

}
