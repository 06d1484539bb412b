/*
 * Shows the drafts saved under the app's folder on external storage and turns a chosen draft into
 * a new image selection. loadFolders scans that folder, deletes subfolders that lack
 * frame_00001.jpg, and collects the rest in the static draftFolders list. It then gives a
 * VideoCardAdapter a reference to this fragment. startPrepareTask runs PrepareFolderTask, which
 * calls prepareFolder off the UI thread, then deletes the draft folder and, on success, opens
 * SelectImageActivity with the folder name. prepareFolder replaces the contents of
 * MediaSelection.selectedImages and of the tmp folder, and records the copied frame in
 * ImageDatabase.
 */
package com.norrifen.photovideomaker.tovideo.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.images.tovideo.database.ImageDatabase;
import com.norrifen.photovideomaker.tovideo.activity.SelectImageActivity;
import com.norrifen.photovideomaker.tovideo.adapter.VideoCardAdapter;
import com.norrifen.photovideomaker.tovideo.model.FrameItem;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.utils.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

@SuppressLint({"ValidFragment"})
public class FolderFragment extends android.support.v4.app.Fragment {
    // Static, so every instance shares it, and each loadFolders call rebuilds it from scratch. It
    // holds folder names, not paths.
    public static ArrayList<String> draftFolders;
    Context context;
    VideoCardAdapter folderAdapter;
    ImageLoader imageLoader;
    // Created for each task in onPreExecute and dismissed in onPostExecute.
    ProgressDialog progressDialog = null;
    RecyclerView recyclerView;

    class PrepareFolderTask extends AsyncTask<Void, Void, Boolean> {
        String folderName = "";

        public PrepareFolderTask(String folderName) {
            this.folderName = folderName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FolderFragment.this.progressDialog = new ProgressDialog(FolderFragment.this.context);
            FolderFragment.this.progressDialog.setMessage("Preparing data...");
            // Not cancelable, so a back press cannot dismiss it before onPostExecute runs.
            FolderFragment.this.progressDialog.setCancelable(false);
            FolderFragment.this.progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception from prepareFolder, including an IOException, becomes false.
            // onPostExecute then skips the activity launch but still deletes the folder.
            try {
                FolderFragment.this.prepareFolder(this.folderName);
                return Boolean.valueOf(true);
            } catch (Exception e) {
                return Boolean.valueOf(false);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on both success and failure, after prepareFolder has already copied the kept
            // frame into tmp, so the draft's directory is gone in either case.
            FolderFragment.this.deleteFolder(this.folderName);
            if (FolderFragment.this.progressDialog != null && FolderFragment.this.progressDialog.isShowing()) {
                FolderFragment.this.progressDialog.dismiss();
            }
            if (result.booleanValue()) {
                Intent intent = new Intent(FolderFragment.this.context, SelectImageActivity.class);
                intent.putExtra("foldername", this.folderName);
                // With CLEAR_TOP, if SelectImageActivity is already in the task, the activities
                // above it are finished and it receives this intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                FolderFragment.this.startActivity(intent);
            }
        }
    }

    public FolderFragment(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_album_photos, container, false);
        setupRecyclerView(rootView);
        loadFolders();
        return rootView;
    }

    private void setupRecyclerView(View rootView) {
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.rvAlubmPhotos);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        });
    }

    private void loadFolders() {
        draftFolders = new ArrayList();
        // The path is the external storage root + "/" + the app_folder_name string. prepareFolder,
        // deleteFolder and clearTempImages build the same prefix.
        File root = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name));
        if (root.exists()) {
            for (String fName : root.list()) {
                File file = new File(root.getAbsolutePath() + "/" + fName);
                // Skips the music, Themes, tmp and QyzxcTmp subfolders. Any other directory counts
                // as a draft only if it holds frame_00001.jpg; one without it is deleted on the
                // spot. Plain files in the root are ignored.
                if (file.isDirectory() && !file.getName().equals("music") && !file.getName().equals("Themes") && !file.getName().equals("tmp") && !file.getName().equals("QyzxcTmp")) {
                    File f = new File(file, "frame_00001.jpg");
                    if (!f.exists()) {
                        deleteFolder(fName);
                    } else if (f.exists()) {
                        draftFolders.add(fName);
                    }
                }
            }
        }
        // draftFolders is fully filled before the adapter is created. The adapter is given this
        // fragment, which exposes startPrepareTask and deleteFolder.
        this.folderAdapter = new VideoCardAdapter(this.context, this.imageLoader, this);
        this.recyclerView.setAdapter(this.folderAdapter);
    }

    // Copies the folder's first frame into the tmp folder and registers it; the other frames are deleted.
    private void prepareFolder(String foldername) throws IOException {
        FileChannel fileChannel = null;
        // Clearing first leaves the selection holding only the frame added below.
        if (MediaSelection.selectedImages.size() > 0) {
            MediaSelection.selectedImages.clear();
        }
        ImageDatabase imageDatabase = new ImageDatabase(this.context);
        imageDatabase.openDatabase();
        String str = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/tmp";
        File file = new File(str);
        if (file.exists()) {
            // An existing tmp folder loses only its .jpg and .png files. A newly created one gets
            // an empty .nomedia file, which keeps the media scanner from indexing its images.
            clearTempImages();
        } else {
            file.mkdirs();
            try {
                new File(file, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File draftFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/" + foldername);
        if (draftFolder.exists()) {
            File[] myFiles = draftFolder.listFiles();
            if (myFiles != null) {
                for (File f : myFiles) {
                    // Files that do not start with frame_ are left untouched. With frames 00000 to
                    // 00003 present, one FrameItem is added and three files are deleted.
                    if (f.getName().startsWith("frame_")) {
                        if (!f.getName().equals("frame_00000.jpg")) {
                            f.delete();
                        } else {
                            FrameItem frameItem = new FrameItem();
                            frameItem.rowId = -1;
                            File target = new File(file, f.getName());
                            try {
                                fileChannel = new FileInputStream(f).getChannel();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            // try-with-resources closes both channels even if transferFrom fails.
                            // A copy failure is only printed, so the FrameItem below is still
                            // added and inserted.
                            try (FileChannel inChannel = fileChannel; FileChannel outChannel = new FileOutputStream(target).getChannel()) {
                                // Writes inChannel.size() bytes starting at offset 0 of the
                                // target, which copies the whole source file.
                                outChannel.transferFrom(inChannel, 0, inChannel.size());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // uri points at the copy in tmp rather than at the draft file, because
                            // the task deletes the draft folder afterwards.
                            frameItem.uri = str + "/" + f.getName();
                            frameItem.position = -1;
                            frameItem.isEdited = false;
                            frameItem.isExternal = true;
                            // Takes the stored next id and saves id + 1. A stored value of 7 gives
                            // this frame id 7 and leaves 8 for the next one.
                            frameItem.id = PreferenceManager.getNextImageId();
                            PreferenceManager.setNextImageId(frameItem.id + 1);
                            MediaSelection.selectedImages.add(frameItem);
                            imageDatabase.insertFrame(frameItem);
                        }
                    }
                }
            }
        }
        if (imageDatabase != null) {
            imageDatabase.close();
        }
    }

    public void startPrepareTask(String foldername) {
        // execute must be called on the UI thread, because onPreExecute shows the dialog there.
        new PrepareFolderTask(foldername).execute(new Void[0]);
    }

    public void deleteFolder(String fName) {
        String str = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/" + fName;
        deleteRecursive(new File(str));
    }

    // Deletes depth first, children before their parent, because File.delete fails on a non-empty
    // directory. It stops and returns false at the first child that cannot be deleted, leaving the
    // rest in place. A path that does not exist returns false.
    public static boolean deleteRecursive(File f) {
        if (f.isDirectory()) {
            for (String child : f.list()) {
                if (!deleteRecursive(new File(f, child))) {
                    return false;
                }
            }
        }
        return f.delete();
    }

    // Leaves .nomedia and any files that are not images in place.
    private void clearTempImages() {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/" + "tmp");
        if (dir.exists()) {
            File[] tempFiles = dir.listFiles();
            if (tempFiles != null) {
                for (File f : tempFiles) {
                    if (f.getName().endsWith(".jpg") || f.getName().endsWith(".png")) {
                        f.delete();
                    }
                }
            }
        }
    }
}
