// Stand-in for cafe.adriel's AndroidAudioRecorder (not served here): the builder the page's
// takeVoice uses; record() opens AudioRecorderActivity for a result under the request code.
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.content.Intent;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

public class AndroidAudioRecorder {

    private final Activity activity;
    private String filePath;
    private int color;
    private int requestCode;
    private AudioSource source = AudioSource.MIC;
    private AudioChannel channel = AudioChannel.MONO;
    private AudioSampleRate sampleRate = AudioSampleRate.HZ_8000;
    private boolean autoStart;
    private boolean keepDisplayOn;

    private AndroidAudioRecorder(Activity activity) {
        this.activity = activity;
    }

    public static AndroidAudioRecorder with(Activity activity) {
        return new AndroidAudioRecorder(activity);
    }

    public AndroidAudioRecorder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public AndroidAudioRecorder setColor(int color) {
        this.color = color;
        return this;
    }

    public AndroidAudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public AndroidAudioRecorder setSource(AudioSource source) {
        this.source = source;
        return this;
    }

    public AndroidAudioRecorder setChannel(AudioChannel channel) {
        this.channel = channel;
        return this;
    }

    public AndroidAudioRecorder setSampleRate(AudioSampleRate sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public AndroidAudioRecorder setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public AndroidAudioRecorder setKeepDisplayOn(boolean keepDisplayOn) {
        this.keepDisplayOn = keepDisplayOn;
        return this;
    }

    public void record() {
        Intent intent = new Intent(activity, AudioRecorderActivity.class);
        intent.putExtra(AudioRecorderActivity.EXTRA_FILE_PATH, filePath);
        intent.putExtra(AudioRecorderActivity.EXTRA_COLOR, color);
        intent.putExtra(AudioRecorderActivity.EXTRA_SOURCE, source.getSource());
        intent.putExtra(AudioRecorderActivity.EXTRA_CHANNEL, channel.getChannel());
        intent.putExtra(AudioRecorderActivity.EXTRA_CHANNEL_COUNT, channel.getCount());
        intent.putExtra(AudioRecorderActivity.EXTRA_SAMPLE_RATE, sampleRate.getSampleRate());
        intent.putExtra(AudioRecorderActivity.EXTRA_AUTO_START, autoStart);
        intent.putExtra(AudioRecorderActivity.EXTRA_KEEP_DISPLAY_ON, keepDisplayOn);
        activity.startActivityForResult(intent, requestCode);
    }
}
