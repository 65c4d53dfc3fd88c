// Stand-in for AndroidAudioRecorder's model.AudioChannel (cafe.adriel, not served here).
package cafe.adriel.androidaudiorecorder.model;

import android.media.AudioFormat;

public enum AudioChannel {
    MONO(AudioFormat.CHANNEL_IN_MONO, 1);

    private final int channel;
    private final int count;

    AudioChannel(int channel, int count) {
        this.channel = channel;
        this.count = count;
    }

    public int getChannel() {
        return channel;
    }

    public int getCount() {
        return count;
    }
}
