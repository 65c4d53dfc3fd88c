/*
 * Plays one local video file, named by the "path" intent extra, full screen in landscape with the
 * screen kept on. All setup happens in onCreateFindView, and the other base-class hooks do
 * nothing. From Android N on, the path becomes a content URI through FileProvider; before that it
 * becomes a plain file URI. The URI goes to a VideoView with a MediaController, and an empty path
 * or any setup exception closes the activity.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import cn.com.obretec.smartedu.aiclass.R;

import com.blankj.utilcode.util.ToastUtils;
import com.v.service.lib.base.listener.OnClickAvoidForceListener;
import com.v.service.lib.base.log.Logger;

import java.io.File;

/**
 * 播放视频文件
 */
public class VideoPlayActivity extends AiclassBaseActivity {

    /**
     * 视频播放控件
     */
    private VideoView videoView;

    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {

    }

    /**
     * The title feature must be requested before setContentView below, because the window rejects
     * feature requests once content has been added.
     */
    @Override
    protected void onCreateFindView(Bundle savedInstanceState) {
        // 取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video_play);

        // 返回
        ImageView topbarCancellImage = findViewById(R.id.topbar_cancell_image);
        topbarCancellImage.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                finish();
            }
        });

        // 视频播放
        videoView = findViewById(R.id.video_view);

        // A missing or empty extra skips playback and finishes the activity at once.
        String path = getIntent().getStringExtra("path");
        if (!TextUtils.isEmpty(path)) {
            try {
                File videoFile = new File(path);
                Uri videoUri;
                // getUriForFile needs the authority below to match a provider declared for the
                // app, and it throws IllegalArgumentException for files outside that provider's
                // configured paths, which lands in the catch block.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    videoUri = FileProvider.getUriForFile(this, "cn.com.obretec.smartedu.aiclass.FileProvider", videoFile);
                } else {
                    videoUri = Uri.fromFile(videoFile);
                }

                //使用VideoView播放视频文件
                MediaController localMediaController = new MediaController(this);
                videoView.setMediaController(localMediaController);
                videoView.setVideoURI(videoUri);
                // start may run before the video is prepared; VideoView keeps the request and
                // begins playback once preparation completes.
                videoView.start();
                videoView.requestFocus();
            } catch (Exception e) {
                ToastUtils.showShort("此视频文件类型不支持打开");
                Logger.w("TAG", "open video play exception...." + e.getLocalizedMessage());
                e.printStackTrace();
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreateAddListener(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreateTaskAddView() {

    }

    @Override
    protected void onCreateTaskLoadData() {

    }
}
