// Stand-in for AndroidAudioRecorder's model.AudioSampleRate (cafe.adriel, not served here).
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSampleRate {
    HZ_8000(8000);

    private final int sampleRate;

    AudioSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
