/*
 * Copies each remote path in MediaSelection.selectedPaths into a shared temp folder on external
 * storage, on a background thread. Every local copy is registered as a SelectedFile in
 * MediaSelection.pickedImages, carrying the index of the downloadEntries item at the same
 * position. The constructor shows a non-cancelable dialog on the calling thread, doInBackground
 * walks the paths, and onPostExecute closes the dialog and hands control back to the context,
 * which must be a DropBoxMainActivity. selectedPaths and downloadEntries are read with one shared
 * index, so they must stay in step, and downloadEntries must be at least as long.
 */
package com.norrifen.photovideomaker.tovideo.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.dropbox.client2.DropboxAPI;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * I take list of files to be downloaded, and download them from Dropbox.
 */
public class DropboxDownloadTask extends AsyncTask<Void, Long, Void> {

    private DropboxAPI<?> dropboxApi;
    private final ProgressDialog progressDialog;
    private Long totalSize;
    Context context;

    public DropboxDownloadTask(Context context, DropboxAPI<?> dropboxApi) {
        this.context = context;
        this.dropboxApi = dropboxApi;

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Downloading");
        progressDialog.setCancelable(false);
        // Any exception from show is swallowed, so the task is still built and can run without a
        // visible dialog.
        try {
            progressDialog.show();
        } catch (Exception error) {
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Refilled from all current picks, so an earlier visit's picks are not added twice.
        MediaSelection.pickedImages.clear();
        // Each path has its own catch, so a failed path is only logged and the loop goes on with
        // the next one.
        for (int i = 0; i < MediaSelection.selectedPaths.size(); i++) {
            BufferedOutputStream outputStream = null;
            BufferedInputStream bis = null;
            String name = MediaSelection.selectedPaths.get(i);
            try {
                // Example: the remote path /Trip/a.jpg loses its first character and becomes
                // Trip_a.jpg. An empty path makes substring throw, and the outer catch logs it.
                File root = Environment.getExternalStorageDirectory();

                // The whole remote path names the local copy, so files of one name in different
                // folders stay apart.
                String dummyFileName = name.substring(1).replace("/", "_");

                // The .nomedia marker is made only when the folder is first created, which keeps
                // media scanners out of the temp copies. A folder that already exists is used as
                // it is.
                final File dir= new File(Environment.getExternalStorageDirectory() + "/temp");
                if(!dir.exists()){
                    dir.mkdirs();
                    File nomedia = new File(dir.getAbsolutePath() + "/.nomedia");
                    nomedia.createNewFile();
                }

                File file;
                // This is the same temp folder as dir, so it exists by this point unless mkdirs
                // failed.
                file = new File(root.getAbsolutePath() + "/temp"+"/"+dummyFileName);

                // The pick is registered before the existence check, so a copy already in the
                // folder still counts. The catch below takes it out again if the download fails.
                SelectedFile sf = new SelectedFile();
                sf.path = file.getAbsolutePath();
                sf.selectedIndex = MediaSelection.downloadEntries.get(i).index;
                MediaSelection.pickedImages.add(sf);

                // A file already in the temp folder is not downloaded again
                if (!file.exists()) {
                    // The empty file is made before any stream is opened; the catch deletes it
                    // again when the copy fails.
                    file.createNewFile();

                    try {
                        // Opens the remote file by its full, unmodified path.
                        bis = new BufferedInputStream(dropboxApi.getFileStream(name, null));
                        outputStream = new BufferedOutputStream(new FileOutputStream(file.getPath()));


                        byte[] buffer = new byte[4096];
                        int read = 0;
                        try {
                            // Copies in 4096-byte chunks until read returns -1 at end of stream.
                            while ((read = bis.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, read);
                            }
                        } catch (Exception e) {
                            // A failed read ends the copy like a failed open
                            throw e;
                        }

                    } catch (Exception e) {
                        System.out.println("Something went wrong: " + e);
                        // The empty or partial copy is dropped, so a later try downloads it again.
                        file.delete();
                        MediaSelection.pickedImages.remove(sf);
                    } finally {
                        // Output is closed before input, and each close has its own guard so a
                        // failure in one does not skip the other. Closing the buffered output also
                        // writes out its last partial chunk.
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("Something went wrong: " + e);
                // Reached when a step outside the inner try fails, such as building the name,
                // creating the empty file or reading downloadEntries. Both closes are guarded by
                // null checks.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
        }


        // The result type is Void, so nothing is passed on to onPostExecute.
        return null;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        // Rounds to the nearest whole percent: 1 of 3 gives 33.33 + 0.5, truncated to 33, and 2 of
        // 3 gives 67.
        int percent = (int) (100.0 * progress[0] / totalSize + 0.5);
        progressDialog.setProgress(percent);
    }

    @Override
    protected void onPostExecute(Void result) {
        // A failed dismiss is ignored so that finishSelection still runs. The cast throws if the
        // task was built with any other kind of context.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        ((DropBoxMainActivity) context).finishSelection();
    }
}
