/*
 * Shows one album item full screen, either a file from the local download folder when the
 * "LocalFile" extra is present, or a camera file described by a parcelled FendenexFile whose local
 * cache copy is drawn. onCreate reads the extras and picks the source. It then wires the download
 * and delete buttons and draws the image from a file path. Video files also get a play tag sized
 * to the image. Deleting ends the activity with RESULT_CODE_DELETE and an "index" extra so the
 * caller can drop the same row, while back returns RESULT_CODE_NOTHING.
 */
package com.fendenex.gitup.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fendenex.gitup.R;
import com.fendenex.gitup.command.CommandTask;
import com.fendenex.gitup.command.DeleteOneFileCommand;
import com.fendenex.gitup.data.FendenexFile;
import com.fendenex.gitup.ui.builder.TitleBuilder;
import com.fendenex.gitup.util.DownloadFileTask;
import com.fendenex.gitup.util.ToolUtil;

import java.io.File;
import java.io.IOException;

/**
 * AlbumLargePictureActivity displays a large picture
 */

public class AlbumLargePictureActivity extends AppCompatActivity {
    private final String TAG = "xxx";

    /**
     * Parcelled description of a remote file, read only when isLocalAlbum is false, so it may be
     * null for local items.
     */
    private FendenexFile mFendenexFile;
    /**
     * True exactly when the "LocalFile" extra was supplied; every later choice between local and
     * remote behaviour keys off this flag.
     */
    boolean isLocalAlbum;

    private String localFilePath;
    /**
     * Position of the item in the caller's list, sent back on delete so the caller knows which row
     * to drop; it defaults to 0 when the extra is absent.
     */
    private int mFileIndex;
    /**
     * Starts at 1; the value 2 selects the video branch below, which sizes and shows the video
     * tag.
     */
    private int imageType = FendenexFile.TYPE_PHOTO;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_large_picture);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_orange, null));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_orange));
        }
        setSupportActionBar(toolbar);

        mFendenexFile = getIntent().getParcelableExtra("FendenexFile");
        localFilePath = getIntent().getStringExtra("LocalFile");
        mFileIndex = getIntent().getIntExtra("FileIndex", 0);
        isLocalAlbum = localFilePath != null;

        new TitleBuilder(this).setTitleLeftImage(R.drawable.ic_left).setTitleLeftOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }).build();

        Uri imageUri;
        if (isLocalAlbum) {
            // Any path containing "mp4" anywhere, ignoring case, counts as a video; e.g.
            // "/x/CLIP.MP4" lowercases to a match.
            if (localFilePath.toLowerCase().contains("mp4")) {
                imageType = FendenexFile.TYPE_VIDEO;
            }

            imageUri = Uri.fromFile(new File(localFilePath));
            // Local files are already on the device, so the download button is disabled instead of
            // being given a listener.
            findViewById(R.id.iv_download_select).setEnabled(false);
        } else {
            // For remote items the type comes from the file object, and the image shown is its
            // local cache copy, not the remote raw URL.
            imageType = mFendenexFile.getFileType();
            imageUri = Uri.fromFile(new File(mFendenexFile.getLocalCacheFilePath()));
            findViewById(R.id.iv_download_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new task is created on each click, and it fetches the full file from the
                    // remote raw URL.
                    DownloadFileTask downloadFileTask = new DownloadFileTask(AlbumLargePictureActivity.this);
                    downloadFileTask.download(mFendenexFile.getRemoteRawUrl());
                }
            });
        }

        findViewById(R.id.iv_delete_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(AlbumLargePictureActivity.this)
                        .setMessage("Sure Delete")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Local deletion runs on the UI thread, and a failure is only
                                // logged, so the activity still reports the item as deleted.
                                if (isLocalAlbum) {
                                    try {
                                        // The displayed path is in cache form and is converted
                                        // back to the real file path before deleting.
                                        ToolUtil.deleteFile(AlbumLargePictureActivity.this,
                                                ToolUtil.cacheFilePath2RealFilePath(localFilePath));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.d(TAG, "delete file error");
                                    }
                                } else {
                                    // Remote deletion is handed to the shared network executor,
                                    // and the code below goes on at once without waiting for it;
                                    // an IOException from the command is only printed.
                                    CommandTask.getInstance().executeNetworkTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeleteOneFileCommand deleteOneFileCommand =
                                                    new DeleteOneFileCommand(mFendenexFile.getRemotePath());

                                            try {
                                                deleteOneFileCommand.run();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                // The toast and the result are produced in both branches, right
                                // after the delete has been started.
                                Toast.makeText(AlbumLargePictureActivity.this, "Delete completed",
                                        Toast.LENGTH_LONG).show();
                                Intent intent = new Intent();
                                intent.putExtra("index", mFileIndex);
                                // RESULT_CODE_DELETE together with the "index" extra is the pair
                                // that AlbumLocalActivity.onActivityResult checks before removing
                                // the row at that index.
                                setResult(AlbumActivity.RESULT_CODE_DELETE, intent);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();

            }
        });

        Log.d("xxx", "Load image, uri:" + imageUri.toString() + " pos:" + mFileIndex);
        if (imageType == FendenexFile.TYPE_VIDEO) {
            // The bitmap is decoded here only for its dimensions; a null result, from a missing or
            // unreadable file, skips the tag entirely.
            Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Log.d("xxx", "image bitmap: width:" + width + " height:" + height);

                ImageView videoTagImageView = findViewById(R.id.iv_video_tag);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoTagImageView.getLayoutParams();
                // The tag's height keeps the image's aspect ratio at full screen width; e.g.
                // screen width 1080 and a 640x480 bitmap give 1080 * 480 / 640 = 810 pixels,
                // multiplying before the integer division.
                layoutParams.height = ToolUtil.getWindowScreenSize(this).x * height / width;
                videoTagImageView.setLayoutParams(layoutParams);

                videoTagImageView.setVisibility(View.VISIBLE);

                if (isLocalAlbum) {
                    // Only local videos get a tap-to-play action; remote videos just show the tag.
                    videoTagImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Playback uses the real path, not the cache path, and goes to
                            // whichever app handles ACTION_VIEW for type video/mp4.
                            Uri uri = Uri.fromFile(new File(ToolUtil.cacheFilePath2RealFilePath(localFilePath)));

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Log.d("xxx", "play video, url:" + uri.toString());
                            intent.setDataAndType(uri, "video/mp4");
                            startActivity(intent);
                        }
                    });
                }
            } else {
                Log.d("xxx", "image is not exists");
            }
        }

        ImageView largePic = findViewById(R.id.iv_large_pic);

        // The large image is drawn for every type, videos included, straight from the file path;
        // if it cannot be decoded the view gets a null drawable.
        largePic.setImageDrawable(Drawable.createFromPath(imageUri.getPath()));

    }

    @Override
    public void onBackPressed() {
        // The caller acts only on RESULT_CODE_DELETE, so this code removes nothing from its list.
        setResult(AlbumActivity.RESULT_CODE_NOTHING); // user press back
        super.onBackPressed();
    }
}
