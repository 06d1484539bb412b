/*
 * Serves as the home screen of the photo-to-video flow. onCreate keeps the screen on and requests
 * a banner ad only when a network is active. It loads an interstitial, wires the create button
 * and, when the action bar state is 0, stores the theme's action bar height. It then clears
 * leftover images and temp folders and copies the bundled music and theme assets into the app
 * folder on external storage. Each onResume empties the shared selection state in MediaSelection
 * and PreferenceManager, so a new project starts with nothing picked, and slides the toolbar and
 * create button into place. The create button and the draft and story options show a loaded
 * interstitial first and open their screen only once it closes. The file helpers share folderPath
 * and fill it in when it is still null.
 */
package com.norrifen.photovideomaker.tovideo.imagealbumselection;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norrifen.photovideomaker.ErrorLogger;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.ui.base.BaseActivity;
import com.norrifen.photovideomaker.ui.base.NavigationDrawer;
import com.norrifen.photovideomaker.tovideo.activity.AlbumListActivity;
import com.norrifen.photovideomaker.tovideo.activity.DraftActivity;
import com.norrifen.photovideomaker.tovideo.utils.ActionBarHelper;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.utils.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Deprecation warnings are silenced for the whole class, which covers calls such as
 * ConnectivityManager.getActiveNetworkInfo and NetworkInfo.isConnected.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements
        NavigationDrawer.NavigationDrawerListener {
    /**
     * Set in both onCreate and onResume and handed to AppContextHolder each time, so the holder
     * points at this activity again whenever it returns to the foreground.
     */
    private Context context;
    KenBurnsView kenBurnsView;
    AdView bannerAd;
    InterstitialAd interstitialAd;
    /**
     * Path of the app folder on external storage; the helpers fill it lazily, and onResume
     * overwrites it on every resume.
     */
    String folderPath = null;
    Toolbar toolbar;
    ImageButton createButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole setup runs in one try block, so any exception is logged and shown as a toast,
        // and every later step is skipped; for example, a failure while loading the banner means
        // no assets are copied on that start.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.activity_main_view);
            context = this;
            AppContextHolder.setContext(context);
            kenBurnsView = (KenBurnsView) findViewById(R.id.image);
            kenBurnsView.setTransitionListener(new KenBurnsView.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                }
            });
            LinearLayout lay = (LinearLayout) findViewById(R.id.linerdata);
            // The banner is requested only with an active connection; otherwise its container is
            // hidden and bannerAd stays null, which is why onPause, onResume and onDestroy check
            // it before use.
            if (isNetworkAvailable()) {
                bannerAd = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAd.loadAd(adRequest);
            } else {
                lay.setVisibility(View.GONE);
            }
            loadInterstitialAd();
            toolbar = (Toolbar) findViewById(R.id.maintoolbar);
            // When the launching intent carries createmore=1, this opens the album list right
            // away, before the cleanup and asset copying below have run.
            initCreateButton();
            toolbar = (Toolbar) findViewById(R.id.maintoolbar);
            // Reads the theme's actionBarSize in pixels, with -1 if the attribute cannot be
            // resolved, and releases the TypedArray once the value is stored.
            if (PreferenceManager.getActionBarState() == 0) {
                TypedArray styledAttributes = obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
                int actionBarSize = styledAttributes.getDimensionPixelSize(0, -1);
                ActionBarHelper.setActionBarSize(actionBarSize);
                styledAttributes.recycle();
            }
            // Cleanup runs before copying, and deleteOldJpgFiles also creates the app folder if it
            // is missing, so the music and theme folders have a parent to go in.
            deleteOldJpgFiles();
            deleteImageFiles();
            deleteTmpFolder();
            deleteTempFolder();
            copyMusicAssets();
            copyThemeAssets();
        } catch (Exception e) {
            ErrorLogger.logError(e);
            Toast.makeText(this, "" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies every file listed under the "music" assets directory into <app folder>/music, unless
     * isMusicFolderReady reports the folder as complete; that check also creates the folder and
     * its .nomedia marker on first run.
     */
    private void copyMusicAssets() {
        if (!isMusicFolderReady()) {
            if (folderPath == null) {
                folderPath = Environment.getExternalStorageDirectory().getPath()
                        + "/" + getResources().getString(R.string.app_folder_name);
            }
            String copylocation = folderPath + "/music";
            final String assetPath = "music";
            String[] files = null;
            try {
                files = getAssets().list(assetPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            for (String file : files) {
                // copyMusicFile skips files that already exist, so a repeated run only fills in
                // the files that are missing.
                copyMusicFile(file, copylocation);
            }
        }
    }

    /**
     * Streams one asset from assets/music to copylocation/file through a 1024-byte buffer, and
     * leaves an existing destination file untouched.
     */
    private void copyMusicFile(String file, String copylocation) {
        InputStream in = null;
        OutputStream out = null;
        final String assetPath = "music";
        try {
            in = getAssets().open(assetPath + "/" + file);
            File f = new File(copylocation + "/" + file);
            if (!f.exists()) {

                out = new FileOutputStream(copylocation + "/" + file);
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at the end of the stream, which ends the loop; a 2500-byte asset
                // is written as 1024, 1024 and 452 bytes.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
            }
        } catch (IOException e) {
            // A copy that stopped part way is removed, so a later start copies it again.
            if (out != null) new File(copylocation + "/" + file).delete();
        } finally {
            // The finally block closes both streams on every path, including the one where the
            // destination already exists and the asset stream was opened but never read.
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }


    /**
     * Copies one asset from assets/themes to copylocation/file and skips a destination that
     * already exists; any partial file left by an IOException is removed.
     */
    private void copyThemeFile(String file, String copylocation) {
        InputStream in = null;
        OutputStream out = null;
        final String assetPath = "themes";
        try {
            in = getAssets().open(assetPath + "/" + file);
            File f = new File(copylocation + "/" + file);
            if (!f.exists()) {
                out = new FileOutputStream(copylocation + "/" + file);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
            }
        } catch (IOException e) {
            // A copy that stopped part way is removed, so a later start copies it again.
            if (out != null) new File(copylocation + "/" + file).delete();
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }

    // A freshly created folder is never ready; an existing one is ready when it holds exactly two entries.
    private Boolean isMusicFolderReady() {
        // Fills in folderPath if no earlier helper has set it.
        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/"
                    + getResources().getString(R.string.app_folder_name);
        }
        final String assetPath = "music";
        File dir;
        dir = new File(folderPath + "/" + assetPath);
        if (!dir.exists()) {
            // mkdirs also creates the app folder above it if needed, and the .nomedia marker
            // placed inside counts toward the entry total checked below.
            dir.mkdirs();
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            if (dir.list().length == 2) return true;
            else return false;
        }
    }

    /**
     * The Themes folder counts as ready once it holds more entries than there are bundled themes,
     * the .nomedia marker being one of them. A new folder gets the marker and reports not ready.
     * The folder on disk is "Themes", while the asset directory is "themes".
     */
    private Boolean isThemesFolderReady() {
        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/"
                    + getResources().getString(R.string.app_folder_name);
        }
        final String assetPath = "Themes";
        File dir;
        dir = new File(folderPath + "/" + assetPath);
        if (!dir.exists()) {
            dir.mkdirs();
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            try {
                // With 5 bundled themes, the folder needs at least 6 entries, that is 5 themes
                // plus .nomedia, to count as ready; if listing the assets throws, the method falls
                // through and reports not ready, so the copy is attempted.
                if (dir.list().length > getAssets().list("themes").length) return true;
            } catch (IOException e) {
            }
            return false;

        }
    }

    /**
     * Copies every asset under "themes" into <app folder>/Themes when isThemesFolderReady reports
     * the folder incomplete.
     */
    private void copyThemeAssets() {
        if (!isThemesFolderReady()) {
            if (folderPath == null) {
                folderPath = Environment.getExternalStorageDirectory()
                        .getPath()
                        + "/"
                        + getResources().getString(R.string.app_folder_name);
            }
            final String assetPath = "themes";
            String copylocation = folderPath + "/Themes";
            File dir = new File(copylocation);
            // By this point isThemesFolderReady has created the folder, so this step only adds the
            // marker to an existing folder that lacks it.
            File nomedia = new File(dir,".nomedia");
            try {
                if(!nomedia.exists())
                    nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String[] files = null;
            try {
                files = getAssets().list(assetPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            for (String file : files) {
                // Existing theme files are skipped by copyThemeFile, so only the missing ones are
                // written.
                copyThemeFile(file, copylocation);
            }
        }
    }

    /**
     * Creates the app folder if it is absent; otherwise deletes the .jpg files directly inside it,
     * leaving subfolders such as music and Themes untouched.
     */
    private void deleteOldJpgFiles() {
        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/"
                    + getResources().getString(R.string.app_folder_name);
        }
        File dir = null;
        dir = new File(folderPath);
        if (!dir.exists()) {
            dir.mkdirs();
        } else if (dir.exists()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the directory cannot be read, and this check skips the
            // loop in that case.
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg"))
                        file.delete();
                }
            }
        }
    }

    /**
     * Deletes .jpg and .png files at the top level of the app folder; it builds the path itself
     * instead of using folderPath and does nothing if the folder is absent.
     */
    private void deleteImageFiles() {
        File dir = null;
        dir = new File(Environment.getExternalStorageDirectory().getPath()
                + "/" + getResources().getString(R.string.app_folder_name));
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png"))
                        file.delete();
                }
            }
        }
    }

    /**
     * Removes the QyzxcTmp subfolder of the app folder along with everything in it; if the folder
     * is missing, deleteRecursive simply returns false.
     */
    private void deleteTmpFolder() {
        String tempPath = Environment.getExternalStorageDirectory()
                .getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
        File tempFolder = new File(tempPath);
        deleteRecursive(tempFolder);
    }

    /**
     * Deletes depth first, because File.delete removes only empty directories; it returns false at
     * the first child that fails, leaving the remaining entries in place.
     */
    static public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
        return fileOrDirectory.delete();
    }

    /**
     * Builds a new InterstitialAd on each call, replacing the field, and starts loading it; the
     * close listeners call this again so the next click finds a fresh ad.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen1));
        // Create ad request.
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.

        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (bannerAd != null) bannerAd.pause();
        // Pauses the Ken Burns animation while the activity is not visible; onResume resumes it.
        kenBurnsView.pause();
        super.onPause();

    }

    /**
     * Chooses the action from the clicked view's id; ids that match no branch do nothing.
     */
    public void onOptionClick(View v){
        final int id = v.getId();
        if (id == R.id.action_settings){
            // Shares a plain-text message made of the app name and its store link through a
            // chooser; any exception is swallowed.
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name2));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name2)
                        + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(shareIntent,
                        "Share Application"));
            } catch (Exception e) {

            }
        }else if (id == R.id.action_draft){
            // When interstitialAd.isLoaded() is true, the target activity opens from the listener
            // callback, which also reloads the ad. The listener is replaced on each click, so only
            // the latest destination opens. When it is false, the target opens directly.
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        Intent intent = new Intent(MainActivity.this, DraftActivity.class);
                        startActivity(intent);
                    }
                });
                interstitialAd.show();
            } else {
                Intent intent = new Intent(this, DraftActivity.class);
                startActivity(intent);
            }
        }else if (id == R.id.action_review){
            // Tries the store app's market: link first, and falls back to the web page when no
            // activity can handle that scheme.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }else if (id == R.id.action_mystory){
            // Uses the same ad-then-open pattern as the draft branch, here for the Mystory screen.
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        Intent intent = new Intent(MainActivity.this, Mystory.class);
                        startActivity(intent);
                    }
                });
                interstitialAd.show();
            } else {
                Intent intent = new Intent(this, Mystory.class);
                startActivity(intent);
            }
        }else if (id == R.id.action_moreapps){
            // Opens the developer's page in the store app, or the web page if the store app is
            // unavailable.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://dev?id=ExampleDeveloper")));

            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));

            }
        }

    }


    @Override
    protected void onResume() {
        kenBurnsView.resume();
        context = this;
        AppContextHolder.setContext(context);
        if (bannerAd != null) bannerAd.resume();
        super.onResume();
        try {
            // Recomputed on every resume, so the helpers always use the current external storage
            // path.
            folderPath = Environment.getExternalStorageDirectory()
                    .getPath() + "/" + getResources().getString(R.string.app_folder_name);


            // Clears the shared static selection state so that a new project begins empty; each
            // list is cleared only if it is non-empty.
            MediaSelection.selectedCount = 0;
            if (MediaSelection.selectedPaths.size() > 0)
                MediaSelection.selectedPaths.clear();
            if (MediaSelection.albumGroups.size() > 0)
                MediaSelection.albumGroups.clear();
            if (MediaSelection.pickedImages.size() > 0)
                MediaSelection.pickedImages.clear();
            if (MediaSelection.selectedImages.size() > 0)
                MediaSelection.selectedImages.clear();
            if (MediaSelection.pendingPaths.size() > 0)
                MediaSelection.pendingPaths.clear();
            if (MediaSelection.thumbPaths.size() > 0)
                MediaSelection.thumbPaths.clear();
            if (MediaSelection.imagePaths.size() > 0)
                MediaSelection.imagePaths.clear();
            if (MediaSelection.videoPaths.size() > 0)
                MediaSelection.videoPaths.clear();

            // Resets the saved counts and marks no draft as saved, matching the cleared in-memory
            // selection.
            PreferenceManager.setSelectedCount(0);
            PreferenceManager.setImageCount(0);
            PreferenceManager.setVideoCount(0);
            PreferenceManager.setDraftSaved(false);

            animateViews();
        } catch (Exception e) {
            ErrorLogger.logError(e);
            Toast.makeText(this, "" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registers the create listener and, if the launching intent has createmore=1, opens the album
     * list at once.
     */
    private void initCreateButton() {
        createButton = (ImageButton) findViewById(R.id.ivBtnCreate);
        createButton.setOnClickListener(createClickListener);
        if (getIntent() != null)
            if (getIntent().getIntExtra("createmore", 0) == 1) {
                openAlbumList();
            }
    }

    void openAlbumList(){
        // The values from MediaSelection's screen width and height become the reveal origin handed
        // to AlbumListActivity; the transition override turns off the default window animation.
        int x = MediaSelection.getScreenWidth();
        int y = MediaSelection.getScreenHeight();
        AlbumListActivity.startWithReveal(new int[]{x, y}, MainActivity.this, 0);
        overridePendingTransition(0, 0);

    }

    /**
     * Set up as a field initializer, so it exists before onCreate runs; interstitialAd and
     * createButton are read only when a click happens.
     */
    View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        // Clears the /temp folder before the album list opens, on both the ad and
                        // the no-ad path.
                        deleteTempFolder();
                        int location[] = new int[2];
                        createButton.getLocationOnScreen(location);
                        // Only x is moved to the button's centre, while y stays at its top edge; a
                        // button at x=900 with width 112 gives a reveal origin x of 956.
                        location[0] += createButton.getWidth()/2;
                        AlbumListActivity.startWithReveal(location, MainActivity.this, 0);
                        overridePendingTransition(0, 0);

                    }
                });
                interstitialAd.show();
            } else {

                deleteTempFolder();
                int location[] = new int[2];
                createButton.getLocationOnScreen(location);
                location[0] += createButton.getWidth()/2;
                AlbumListActivity.startWithReveal(location, MainActivity.this, 0);
                overridePendingTransition(0, 0);
            }
        }

    };


    /**
     * Targets a temp folder at the root of external storage, not inside the app folder; it deletes
     * only the direct children and then the folder, and the folder stays if any child is a
     * non-empty directory.
     */
    private void deleteTempFolder() {
        File file = new File(Environment.getExternalStorageDirectory()+"/temp");
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File fp : files) {
                    fp.delete();
                }
            }
            file.delete();
        }
    }



    @Override
    protected void onDestroy() {
        if (bannerAd != null) bannerAd.destroy();
        // Removes the keep-screen-on flag that onCreate added.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onGlobalMenuHeaderClick(View view) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // For request code 11, the method returns without further action, whatever the grant
            // results are.
            case 11: {
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    /**
     * Reports true only when an active network exists and is connected; with no active network it
     * returns false.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    private void animateViews() {
        // Moves the button down by twice the FAB size and the toolbar up by 56dp, then slides both
        // back to 0 after a 300 ms delay; the button overshoots slightly. With a 56dp FAB, it
        // starts 112dp below its place.
        createButton.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.btn_fab_size) * 2);
        toolbar.setTranslationY(-MediaSelection.dpToPx(56));
        toolbar.animate().translationY(0).setDuration(300).setStartDelay(300);
        createButton.animate().translationY(0).setInterpolator(new OvershootInterpolator(1.f)).setStartDelay(300).setDuration(400).start();

    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it asks for confirmation first.
        showExitDialog();
    }

    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Exit");
        // The dialog cannot be dismissed by back or an outside touch: Yes finishes the activity,
        // More Apps opens the developer store page, and No cancels the dialog.
        builder.setCancelable(false);
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.finish();
                    }
                })
                .setNeutralButton("More Apps", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://dev?id=ExampleDeveloper")));

                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
                        }

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }





}
