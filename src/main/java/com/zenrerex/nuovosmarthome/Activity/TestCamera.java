/*
 * Plays a camera stream in a VideoView, picking one of two URLs passed in the intent as "view1"
 * and "view2". A footer of controls hides itself after 10 seconds, and touching the video toggles
 * it. From the current stream the screen can grab the frame at the playback position, show it
 * briefly and save it as a JPEG on external storage. It can also record the stream to an MP4 with
 * an FFmpeg stream-copy command, which stops when the running process is killed. mainUrl and
 * isView1 hold the current stream so onResume can reopen it. The flags isplay, isCapture and
 * isRecord track the play button, footer visibility and recording state, and recording first needs
 * camera and storage permissions.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class TestCamera extends AppCompatActivity {
    /**
     * Assigned in RecordVideo on the first record press. The stop branch of the record button uses
     * it only after a successful start.
     */
    FFmpeg ffmpeg;
    private RelativeLayout relative_layout_footer;
    /**
     * Ticks once a second while recording and drives the elapsed-time label. It is started when
     * recording begins and cancelled when it stops.
     */
    private CountDownTimer t;
    private TextView txtCount;
    /**
     * Seconds elapsed in the current recording. It is reset to 0 on stop, so the next recording
     * counts from zero.
     */
    private int cnt = 0;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to RequestMultiplePermission.
     */
    private static final int RequestPermissionCode = 201;
    private Button btnRecord, btnCapture, btnPlay, btnView1, btnView2, btnView;
    private VideoView videoView;
    private SharedStorage st;
    /**
     * The stream currently shown. The screenshot, the recording command and onResume all read it.
     */
    private String mainUrl;
    private String view1;
    private String view2;
    /**
     * Set only after the FFmpeg command has been handed off, and cleared when the user stops
     * recording.
     */
    private boolean isRecord;
    private boolean isplay;
    /**
     * True while the footer is visible.
     */
    private boolean isCapture;
    private boolean isView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_camera);
        init();
    }

    private void init() {
        getView();
        setView();
    }

    private void getView() {
        videoView = (VideoView) findViewById(R.id.videoview);
        btnRecord = (Button) findViewById(R.id.btn_record);
        btnCapture = (Button) findViewById(R.id.btn_screenshot);
        btnPlay = (Button) findViewById(R.id.btn_play);
        btnView1 = (Button) findViewById(R.id.btn_view1);
        btnView2 = (Button) findViewById(R.id.btn_view2);
        txtCount = (TextView) findViewById(R.id.txt_count);
        btnView = (Button) findViewById(R.id.btn_view_choose);
        txtCount.setVisibility(View.GONE);
        relative_layout_footer = (RelativeLayout) findViewById(R.id.relative_layout_footer);
        st = SharedStorage.getInstance();
        view1 = getIntent().getStringExtra("view1");
        view2 = getIntent().getStringExtra("view2");
        // The footer starts visible, so isCapture starts true to match.
        isCapture = true;
        cameraView(view1, true);
        // Hides the footer 10000 ms after launch. Runnables posted here and in the touch handler
        // are never cancelled, so an older one can hide the footer sooner than 10 s after a later
        // touch showed it.
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          relative_layout_footer.setVisibility(View.GONE);
                                          isCapture = false;
                                      }
                                  }, 10000
        );
        // A duration of Long.MAX_VALUE means the timer never finishes on its own; only cancel() in
        // the record button stops it.
        t = new CountDownTimer(Long.MAX_VALUE, 1000) {
            public void onTick(long millisUntilFinished) {
                cnt++;

                long AppSwitchTimeInSeconds = cnt;

                // Splits the seconds count into h:mm:ss. For example, cnt = 3725 gives 3725 % 60 =
                // 5 seconds, (3725 / 60) % 60 = 2 minutes and 3725 / 3600 = 1 hour, shown as
                // "1:02:05".
                long seconds = (AppSwitchTimeInSeconds % 60);

                long mins = ((AppSwitchTimeInSeconds / 60) % 60);

                long hrs = ((AppSwitchTimeInSeconds / 60) / 60);
                txtCount.setText(String.format("%d:%02d:%02d", hrs, mins, seconds));
            }

            public void onFinish() {

            }
        };
    }

    /**
     * Switches playback to url: it stops any current playback, starts the new URI, marks the
     * screen as playing and sets the button to pause. isView records which view is shown. Any
     * exception shows a toast and leaves mainUrl already set to the new url.
     */
    private void cameraView(String url, boolean isView) {
        mainUrl = url;
        try {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            MediaController controller = new MediaController(this);
            controller.setAnchorView(videoView);
            Uri video = Uri.parse(url);
            videoView.setMediaController(null);
            videoView.setVideoURI(video);
            videoView.start();
            isplay = true;
            btnPlay.setBackgroundResource(R.drawable.ic_action_pause);
            isView1 = isView;
        } catch (Exception e) {
            Toast.makeText(this, "Error connecting", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void setView() {

        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRecord only becomes true inside loadBinary's onSuccess, which runs after ffmpeg
                // is assigned, so ffmpeg is non-null here. Killing the process ends the output
                // file.
                if (isRecord) {
                    isRecord = false;
                    btnRecord.setBackgroundResource(R.drawable.ic_action_record);
                    t.cancel();
                    cnt=0;
                    txtCount.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Video Recorded", Toast.LENGTH_SHORT).show();
                    ffmpeg.killRunningProcesses();
                } else {
                    // Recording needs all three permissions. Without them the permission dialog
                    // opens, and recording starts from onRequestPermissionsResult if the user
                    // grants them.
                    if (CheckingPermissionIsEnabledOrNot()) {
                        RecordVideo();
                    } else {
                        RequestMultiplePermission();
                    }
                }
            }
        });
        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeScreenShot();

            }
        });
        // Toggles between pause and resume of the current stream. isplay keeps the button icon in
        // step with the player.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isplay) {
                    videoView.pause();
                    isplay = false;
                    btnPlay.setBackgroundResource(R.drawable.ic_action_play);
                } else {
                    isplay = true;
                    videoView.start();
                    btnPlay.setBackgroundResource(R.drawable.ic_action_pause);
                }
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch flips the footer. Showing it schedules another hide 10 s later, while
                // hiding it is immediate.
                if (isCapture) {
                    relative_layout_footer.setVisibility(View.GONE);
                    isCapture = false;
                } else {
                    relative_layout_footer.setVisibility(View.VISIBLE);
                    isCapture = true;
                    new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {

                                                      relative_layout_footer.setVisibility(View.GONE);

                                                      isCapture = false;
                                                  }
                                              }, 10000
                    );
                }
                // Returning false leaves the touch event unconsumed, so the VideoView still
                // handles it.
                return false;
            }
        });
        btnView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView(view1, true);
            }
        });
        btnView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView(view2, false);
            }
        });
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence Buttons[] = new CharSequence[]{"View1", "View2"};
                AlertDialog.Builder builder = new AlertDialog.Builder(TestCamera.this);
                builder.setTitle("Choose View");
                builder.setItems(Buttons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is "View1" and item 1 is "View2", matching the order of the
                        // Buttons array.
                        if (which == 0) {
                            cameraView(view1, true);
                        } else {
                            cameraView(view2, false);
                        }
                    }
                });
                builder.show();
            }
        });
    }

    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate already started view1, so the first resume restarts that same stream. Later
        // resumes reopen whichever view was chosen last.
        cameraView(mainUrl, isView1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // The toolbar home button goes to CameraGridActivity and finishes this screen.
            case android.R.id.home:
                Intent intent = new Intent(this, CameraGridActivity.class);
                startActivity(intent);
                finish();

                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    private void takeScreenShot() {
        FFmpegMediaMetadataRetriever mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
        try {
            // Only IllegalArgumentException is caught. In that case the retriever is released and
            // no frame is taken.
            mediaMetadataRetriever.setDataSource(mainUrl);
        } catch (IllegalArgumentException e) {
            mediaMetadataRetriever.release();
            Toast.makeText(this, "Error connecting", Toast.LENGTH_SHORT).show();
            return;
        }
        int currentPosition = videoView.getCurrentPosition();
        // getCurrentPosition() is in ms and the retriever takes µs: 2500 ms becomes 2,500,000. The
        // product is a long, so long playback positions stay valid.
        Bitmap bmFrame = mediaMetadataRetriever.getFrameAtTime(currentPosition * 1000L);       //unit in microsecond
        mediaMetadataRetriever.release();
        if (bmFrame == null) {
            Toast.makeText(this, "bmFrame == null!", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder myCaptureDialog = new AlertDialog.Builder(TestCamera.this);
            ImageView capturedImageView = new ImageView(TestCamera.this);
            capturedImageView.setImageBitmap(bmFrame);
            ActionBar.LayoutParams capturedImageViewLayoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT);
            capturedImageView.setLayoutParams(capturedImageViewLayoutParams);
            myCaptureDialog.setView(capturedImageView);
            // The frame is shown in a dialog that closes itself after 1500 ms. Saving goes ahead
            // right away without waiting for the dialog.
            final AlertDialog ad = myCaptureDialog.show();
            ad.setCancelable(true);
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {

                                              ad.dismiss();

                                          }
                                      }, 1500
            );

            SaveImage(bmFrame);
        }
    }

    private void SaveImage(Bitmap finalBitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/nuovo_camera_images");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        // The name is "Image-" plus a random number from 0 to 9999. A repeat of an earlier number
        // deletes and overwrites that snapshot.
        n = generator.nextInt(n);
        String fname = "Image-" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 90. Any failure while opening or writing the file is logged and
            // reported with a toast.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            Toast.makeText(this, "snapshot captured", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "snapshot not saved", Toast.LENGTH_LONG).show();
        }
    }

    private void RecordVideo() {
        // The command copies the audio and video streams without re-encoding and applies the
        // aac_adtstoasc filter to the audio. Output goes to the root of external storage, named
        // with the current milliseconds plus "nuovo.mp4". The command is split on single spaces,
        // so mainUrl must contain no spaces or it would become several arguments.
        final String cmd = "-i " + mainUrl + " -c:a copy -c:v copy -bsf:a aac_adtstoasc " + new File(Environment.getExternalStorageDirectory() + "/" + String.valueOf(System.currentTimeMillis()) + "nuovo" + ".mp4").getAbsolutePath();
        final String[] com = cmd.split(" ");
        ffmpeg = FFmpeg.getInstance(getApplicationContext());

        try {
            // Only a loaded binary runs the command, sets the recording state and starts the timer.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                    // If the binary fails to load, only a toast appears, and isRecord, the timer
                    // and the button stay unchanged.
                    Toast.makeText(getApplicationContext(), "Recording failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    try {
                        // The execute callbacks are all empty, so the UI switches to recording as
                        // soon as execute returns, not when FFmpeg reports progress.
                        ffmpeg.execute(com, new ExecuteBinaryResponseHandler() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onProgress(String message) {
                            }

                            @Override
                            public void onFailure(String message) {
                            }

                            @Override
                            public void onSuccess(String message) {
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                    } catch (FFmpegCommandAlreadyRunningException e) {
                        // Handle if FFmpeg is already running
                        Toast.makeText(getApplicationContext(), "Recording failed", Toast.LENGTH_SHORT).show();
                        // Returning here skips the UI switch, so the button stays in its record
                        // state.
                        return;
                    }
                    txtCount.setVisibility(View.VISIBLE);
                    t.start();
                    isRecord = true;
                    btnRecord.setBackgroundResource(R.drawable.ic_action_record_stop);
                    Toast.makeText(getApplicationContext(), "Recording", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Handle if FFmpeg is not supported by device
            Toast.makeText(getApplicationContext(), "Recording is not supported on this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for camera, write and read storage in one request. The answer arrives in
     * onRequestPermissionsResult in this same order.
     */
    private void RequestMultiplePermission() {
        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(TestCamera.this, new String[]
                {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case RequestPermissionCode:
                // An empty grantResults means the request was interrupted, and nothing happens.
                // Otherwise indices 0, 1 and 2 follow the order requested, and recording starts
                // only if all three are granted.
                if (grantResults.length > 0) {
                    boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean ExternalStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadExternalStorage = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (CameraPermission && ExternalStorage && ReadExternalStorage) {
                        Toast.makeText(TestCamera.this, "Permission Granted", Toast.LENGTH_LONG).show();
                        RecordVideo();
                    } else {
                        Toast.makeText(TestCamera.this, "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
    /**
     * Returns true only when camera, write-storage and read-storage are all granted, and the
     * record button uses this to decide between recording and asking.
     */
    public boolean CheckingPermissionIsEnabledOrNot() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ThirdPermissionResult == PackageManager.PERMISSION_GRANTED;
    }
}
