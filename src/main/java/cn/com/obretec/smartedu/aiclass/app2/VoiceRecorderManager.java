/*
 * Records 16 kHz mono 16-bit PCM from the default audio source on a background thread and streams
 * each chunk to a RecordCallback. When given a path, it also writes the same bytes into a WAV
 * file. startRecording opens the file with a 44-byte header holding placeholder sizes and reads
 * the recorder in 100 ms chunks until the volatile recording flag clears. finalizeWavHeader then
 * patches the sizes. A CountDownTimer caps a session at about 603 s and calls stopRecording when
 * it runs out; pause cancels it and resume restarts it from the last ticked remainder.
 * stopRecording and cancelRecording only clear flags, and the worker thread itself releases
 * resources and reports the outcome.
 */
package cn.com.obretec.smartedu.aiclass.app2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.CountDownTimer;

import cn.com.obretec.smartedu.aiclass.callback.RecordCallback;

import com.v.service.lib.base.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音类
 *
 * android 录制音频  保存为wav
 */
public class VoiceRecorderManager {

    /**
     * These values shape the WAV header fields and the per-read buffer size in startRecording.
     */
    private static int channelCount = 1;//声道数量
    private static int bitsPerSample = 16;//采样位数

    private static int sampleRate = 16000;//采样频率

    private static int bufferMs = 100;//每次音频缓存流100ms

    private static  VoiceRecorderManager instance;

    private CountDownTimer countDownTimer;

    //录音最长时间限制（秒）
    private int maxRecordSeconds = 602;

    //最长录制时间 毫秒
    private long remainingMs ;

    /**
     * Cleared by stopRecording to end the read loop; it is set true by startRecording before the
     * recording thread starts.
     */
    private volatile boolean  recording = false;

    /**
     * When true, the loop keeps reading and still passes chunks to onAudioData but skips the file
     * write, so the WAV holds only unpaused audio. It is volatile because control methods set it
     * from threads other than the recording thread.
     */
    private volatile boolean paused = false;

    /**
     * Set by cancelRecording. The recording thread reads it in its finally block to choose
     * onRecordCancelled over onRecordFinished, then clears it.
     */
    private boolean stopRequested = false;

    private VoiceRecorderManager(){}

    /**
     * 开启计时
     */
    private void startCountDownTimer(){
        Logger.i(VoiceRecorderManager.class.getSimpleName(),"CountDownTimer start countDownMaxTime....."+remainingMs,false);
        // A non-positive remainder, left by stopRecording or onFinish, means no timer is started,
        // so nothing re-arms after the limit is reached.
        if(remainingMs<=0){
            return;
        }
        // CountDownTimer delivers its callbacks through a Handler on the calling thread's Looper,
        // so this must be called from a Looper thread. Each 1000 ms tick stores the remainder so
        // pause and resume can continue from it; onFinish zeroes it and stops the recording.
        countDownTimer = new CountDownTimer(remainingMs, 1000) {
            @Override
            public void onFinish() {
                Logger.i(VoiceRecorderManager.class.getSimpleName(),"CountDownTimer max time onFinish.....stop record",false);
                remainingMs = 0;
                stopRecording();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Logger.i(VoiceRecorderManager.class.getSimpleName(),"CountDownTimer millisUntilFinished....."+millisUntilFinished,false);
                remainingMs = millisUntilFinished;
            }
        }.start();
    }

    private void cancelCountDownTimer(){
        Logger.i(VoiceRecorderManager.class.getSimpleName(),"cancelRecordCountTaskAndTimer.....",false);
        // Does nothing when no timer is set, and clears the field even if cancel throws, so a
        // later start always builds a fresh timer.
        if(this.countDownTimer!=null){
            try{
                this.countDownTimer.cancel();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                this.countDownTimer = null;
            }
        }
    }

    /**
     * 获取wav audio
     * @param wfilepath
     * @return
     * @throws IOException
     */
    private RandomAccessFile openWavFile(String wfilepath) throws IOException {
        File file = new File(wfilepath);
        // An existing file is deleted because "rw" mode does not truncate, and old bytes past the
        // new data would otherwise remain; in the other branch, missing parent directories are
        // created.
        if(file.exists()){
            file.delete();
        }else{
            File parentDir = file.getParentFile();
            if(!parentDir.exists()){
                parentDir.mkdirs();
            }
        }
        RandomAccessFile rf = new RandomAccessFile(file,"rw");
        // RandomAccessFile writes numbers big-endian while WAV fields are little-endian, so every
        // numeric field below goes through reverseBytes. The two size fields are written as 0 and
        // patched by finalizeWavHeader.
        rf.writeBytes("RIFF");  //  [0-3]   ChunkID    “RIFF”
        rf.writeInt(0);  //  [4-7]   ChunkSize      文件总长度 = 负载长度(PCM_BUFFER.length) + 44 - 8  （需要重新写）
        rf.writeBytes("WAVE");  //  [8-11]  Format     “WAVE”
        rf.writeBytes("fmt "); //  [12-15] SubChunk1ID “fmt ”
        rf.writeInt(Integer.reverseBytes(16)); //  [16-19] SubChunk1Size -> wave header length(16)
        rf.writeShort(Short.reverseBytes((short) 1)); //  [20-21] AudioFormat -> eg: int = 1   Audio format (1 for PCM, 257 for Mu-Law, 258 for A-Law, otherwise another compression)
        rf.writeShort(Short.reverseBytes((short) channelCount)); //  [22-23] NumChannels -> eg: int = 1 or 2   Number of channels (1 for Mono, 2 for Stereo)
        rf.writeInt(Integer.reverseBytes(sampleRate)); //  [24-27] SampleRate
        // ByteRate is 1*16000*16/8 = 32000 bytes per second; BlockAlign below is 1*16/8 = 2 bytes
        // per frame.
        rf.writeInt(Integer.reverseBytes(channelCount * sampleRate * bitsPerSample / 8)); //  [28-31] ByteRate
        rf.writeShort(Short.reverseBytes((short) (channelCount * bitsPerSample / 8))); //  [32-33] BlockAlign =通道数*数据位宽   为使数据完美的排列在块中
        rf.writeShort(Short.reverseBytes((short) (channelCount * bitsPerSample))); //  [34-35] BitsPerSample
        rf.writeBytes("data"); //  [36-39] SubChunk2ID “data”
        rf.writeInt(0);//  [40-43] SubChunk2Size = 文件长度 - 44 (此处为0，关闭文件时刷新)
        Logger.i(VoiceRecorderManager.class.getSimpleName(),"fopen--->wav path: "+wfilepath,false);
        return rf;
    }

    //写音频 注意去除头文件
    private void writePcmData(RandomAccessFile randomAccessFile,byte[] pcmData,int position,int length) throws IOException {
        // Appends at the current file pointer, which openWavFile leaves just past the 44-byte
        // header, so audio follows the header.
        randomAccessFile.write(pcmData, position, length);
    }

    /**
     * 设置头的wav值
     * @param rf
     * @throws IOException
     */
    private void finalizeWavHeader(RandomAccessFile rf) throws IOException {
        try{
            // ChunkSize 字段是当前文件的长度减去 8
            rf.seek(4); // Write size to RIFF header
            // Example: after 3200 bytes of audio the file is 3244 bytes, so ChunkSize becomes 3236
            // and, below, Subchunk2Size becomes 3200. Both seeks overwrite the placeholders, and
            // the file is closed in finally even if a write fails.
            rf.writeInt(Integer.reverseBytes((int) (rf.length() - 8)));
            // Subchunk2Size 字段是当前文件的长度减去 44
            rf.seek(40); // Write size to Subchunk2Size field
            rf.writeInt(Integer.reverseBytes((int) (rf.length() - 44)));
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            rf.close();
        }

    }


    public static synchronized VoiceRecorderManager getInstance(){
        if(instance == null){
            instance = new VoiceRecorderManager();
        }
        return instance;
    }

    public void startRecording(final String path,final RecordCallback callback){
        Logger.i(VoiceRecorderManager.class.getSimpleName(),"start....."+path,false);
        // Clears any old cancel mark so this session reports through onRecordFinished unless
        // cancelRecording is called. Flags and timer are set on the calling thread before the
        // worker starts, so isRecording is already true when this returns.
        stopRequested = false;
        recording = true;
        // 1000*602+1000 = 603000 ms.
        remainingMs = 1000*maxRecordSeconds+1000;
        startCountDownTimer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioRecord audioRecord = null;
                RandomAccessFile randomAccessFile = null;
                boolean success = false;
                try{

                    // A null path records without a file: chunks still reach onAudioData, and
                    // onRecordFinished receives the null path.
                    if(path != null){
                        randomAccessFile = openWavFile(path);
                    }

                    //单声道 16位PCM
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,sampleRate,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT,320000);
                    // The recorder above gets a 320000-byte internal buffer, which is 10 s at
                    // 32000 bytes/s and far above the 3200 bytes taken per read.
                    audioRecord.startRecording();
                    // onRecordStart fires only after the recorder has started; an exception before
                    // this point goes straight to onRecordFinished(path, false) or
                    // onRecordCancelled.
                    if(callback!= null){
                        callback.onRecordStart(path);
                    }

                    // (1*16000*16*100/1000)/8 = 25600/8 = 3200 bytes, which is 100 ms of audio;
                    // multiplying before dividing keeps the integer division exact here.
                    int bufferSize = (channelCount * sampleRate * bitsPerSample * bufferMs/1000)/8;

                    byte[] audioData = new byte[bufferSize];
                    int bytesRead = 0;

                    // The loop exits when recording is cleared by stopRecording, the timer or
                    // cancelRecording, or when the recorder leaves the recording state. read
                    // blocks until data arrives, so the exit can lag by up to one chunk.
                    while(recording && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
                        bytesRead = audioRecord.read(audioData, 0, bufferSize);
                        if(bytesRead>0){
                            if(callback != null){
                                // The same audioData array is reused for every read, so a callback
                                // that keeps the bytes must copy the first bytesRead of them
                                // before returning.
                                callback.onAudioData(audioData, bytesRead);
                            }

                            if(randomAccessFile != null && !paused){//暂停时不写入文件
                                writePcmData(randomAccessFile,audioData,0,bytesRead);
                            }
                        }
                    }
                    // Reached only when the loop ends without an exception, so success means the
                    // stream ended normally, not that anything was written.
                    success = true;

                }catch (Exception e){
                    e.printStackTrace();
                    Logger.i(VoiceRecorderManager.class.getSimpleName(), "voice recorder start exception.... "+e.getMessage(), false);
                }finally {
                    // Cleanup runs in this order whatever happened: timer, recorder, then WAV
                    // header, so the header counts every byte written before the close.
                    cancelCountDownTimer();

                    if(audioRecord!=null){
                        try{
                            // stop is skipped when the recorder never started or is already
                            // stopped; release runs either way to free the audio input.
                            if(audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED){
                                audioRecord.stop();
                            }
                            audioRecord.release();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    if(randomAccessFile!=null){
                        try{
                            finalizeWavHeader(randomAccessFile);
                        }catch (Exception e){
                            Logger.i(VoiceRecorderManager.class.getSimpleName(), "voice recorder fclose exception.... ", false);
                        }
                    }

                    // Reset before the callbacks run, so isRecording already reports false inside
                    // them.
                    recording = false;
                    paused = false;
                    // stopRequested selects exactly one of the two terminal callbacks.
                    if (stopRequested) {
                        if (callback != null) {
                            callback.onRecordCancelled(path);
                        }
                    } else {
                        if (callback != null) {
                            callback.onRecordFinished(path, success);
                        }
                    }
                    stopRequested = false;
                }
            }
        }).start();

    }

    public void stopRecording(){
        Logger.i(VoiceRecorderManager.class.getSimpleName(),"stop.....",false);
        // Only clears flags and returns before the worker exits; the timer is cancelled and the
        // outcome reported later by the worker. Zeroing remainingMs makes any later
        // startCountDownTimer return at once.
        remainingMs = 0;
        paused = false;
        recording = false;
    }

    //取消录音
    public void cancelRecording() {
        Logger.i(VoiceRecorderManager.class.getSimpleName(),"cancel.....",false);
        // The mark is set before stopRecording so the worker sees it as soon as its loop ends.
        stopRequested = true;
        stopRecording();
    }

    // 判断是否有录音权限
    public boolean isRecordAvailable(){
        //android 6.0 以上无需判断是否有权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // From API 23 this returns true without probing the microphone.
            return true;
        }else {
            // Below API 23 the check opens a 44100 Hz stereo recorder at its minimum buffer size,
            // then tries to start it and read from it.
            int frequency = 44100;
            int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
            int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
            int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfig, audioEncoding);
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    frequency, channelConfig, audioEncoding, bufferSize);
            try {
                audioRecord.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A recorder that stays STOPPED after startRecording did not start, so it counts as
            // unavailable; any state other than RECORDING or STOPPED also returns false.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ||
                    audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {//RECORDSTATE_STOPPED=1;  RECORDSTATE_RECORDING=3;
                    audioRecord.release();
                    return false;
                } else {
                    byte[] buffer = new byte[1024];
                    int recordSamplesLength = 0;
                    try {
                        recordSamplesLength = audioRecord.read(buffer, 0, 1024);
                        // Only a positive byte count from one 1024-byte read counts as available,
                        // and every exit path releases the recorder.
                        if (recordSamplesLength == AudioRecord.ERROR_INVALID_OPERATION||recordSamplesLength <= 0) {
                            audioRecord.release();
                            return false;
                        } else {
                            audioRecord.stop();
                            audioRecord.release();
                            audioRecord = null;
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        audioRecord.release();
                        return false;
                    }
                }
            } else {
                audioRecord.release();
                return false;
            }
        }
    }



    public boolean isRecording(){
        return recording;
    }

    public void pauseRecording() {//停止不限制音频流的计数
        Logger.i(VoiceRecorderManager.class.getSimpleName(),"pause.....",false);
        // Stops only the file writes and the time limit. Chunks still reach onAudioData, and the
        // remainder from the last tick is kept for resumeRecording.
        paused = true;
        cancelCountDownTimer();
    }

    public void resetRecording() {
        Logger.i(VoiceRecorderManager.class.getSimpleName(),"reset.....",false);
        // Stops the session and, if one was running, sleeps the calling thread 200 ms to give the
        // worker time to leave its loop and release the recorder; it does not wait for the worker
        // to finish.
        boolean beforeRecording = recording;
        cancelCountDownTimer();
        stopRecording();
        if (beforeRecording){
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void resumeRecording() {//表明pause前正在进行录音
        Logger.i(VoiceRecorderManager.class.getSimpleName(),"resume.....",false);
        // Re-arms the timer from the saved remainder only while a session is running. For example,
        // pausing with 300000 ms left and resuming starts a 300000 ms timer.
        paused = false;
        if(recording){
            startCountDownTimer();
        }
    }

}
