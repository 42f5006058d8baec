/*
 * Plays 16-bit PCM supplied by native code through a streaming AudioTrack. The constructor sizes
 * the buffer, creates the track and starts one maximum-priority worker thread. The worker idles
 * until start() sets the start flag, then keeps asking _FillUpCallBack for up to 4096 bytes and
 * writing them to the track. A ReentrantLock is held around each fill and write, and release()
 * takes the same lock, so the track is never released mid-write.
 */
package com.zaltatro.common.player.fxplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NativeAudioTrack {

    private static final String TAG = "NativeAudioTrack";

    private AudioTrack mAudioTrack = null;
    private Lock mLock = null;
    private volatile boolean mThreadFlag = false;
    private volatile boolean mStartFlag = false;
    private Thread mThread = null;
    private byte[] mAudioBuffer = null;
    private int mReadLen = 4096;
    private long mNativeContext;

    /**
     * Constructor
     */
    public NativeAudioTrack(int sr, int c) {
        int mReadBufferLen = 0;
        int channel = c > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        // A negative size is a platform error; the constructor then returns with no track, lock or
        // thread.
        mReadBufferLen = AudioTrack.getMinBufferSize(sr, channel, AudioFormat.ENCODING_PCM_16BIT);

        if (mReadBufferLen < 0) {
            Log.e(TAG, "Min buffer size allocate failed.");
            return;
        }

        int maxByteOfSecond = sr * c * 2;//采样率 * 2（单声道）/ 或者 * 4 (双声道)/ 或者 * 8 (5.1声道)....
        int bufUnit = 16;
        int mReadBuffPeriod = maxByteOfSecond / bufUnit;//得到每一组的 字节数
        // Rounds the buffer up to a whole multiple of the platform minimum that holds one
        // sixteenth of a second of audio. For example, 44100 Hz stereo gives 176400 bytes per
        // second and 11025 per period; with a minimum of 4096 the result is (11025 + 4095) / 4096
        // * 4096 = 12288.
        if(mReadBuffPeriod > mReadBufferLen) {
            mReadBufferLen = (mReadBuffPeriod + mReadBufferLen -1)/mReadBufferLen * mReadBufferLen;//保证androidTrack的缓冲区足够大
        }

        try {
            //实例化AudioTrack类
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sr, channel,
                    AudioFormat.ENCODING_PCM_16BIT, mReadBufferLen, AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            mAudioTrack = null;
            return;
        }
        mLock = new ReentrantLock();
        prepare();
        Log.i(TAG, "audio track buffer size:" + mReadBufferLen);
    }

    private void prepare() {
        mThreadFlag = true;
        mAudioBuffer = new byte[mReadLen];
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int readLen = 0;
                while (true == mThreadFlag) {
                    mLock.lock();
                    // Idles while not started, without a track, or paused, and drops the lock
                    // before the 25 ms sleep so release() is not held off.
                    if (false == mStartFlag || null == mAudioTrack || AudioTrack.PLAYSTATE_PAUSED == mAudioTrack.getPlayState()) {
                        mLock.unlock();
                        try {
                            Thread.sleep(25);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    //从native层底层获取PCM数据
                    readLen = _FillUpCallBack(mAudioBuffer, mReadLen);
                    // A negative count from native code skips the write.
                    if (readLen >= 0) {
                        //读取的数据（PCM）写入到AudioTrack中IO流
                        mAudioTrack.write(mAudioBuffer, 0, readLen);
                    }
                    mLock.unlock();
                }
            }
        });
        mThread.setPriority(Thread.MAX_PRIORITY);
        mThread.start();
    }

    /**
     * 开始
     */
    private void start() {
        //直接start
        try {
            mStartFlag = true;
            if (null != mAudioTrack)
                mAudioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 暂停
     */
    private void pause() {
        if (null != mAudioTrack) {
            mAudioTrack.pause();
        }
    }

    /**
     * 继续
     */
    private void resume() {
        if (null != mAudioTrack) {
            mAudioTrack.play();
        }
    }

    /**
     * 停止
     */
    private void stop() {
        mThreadFlag = false;
        // The join and the track stop run only after start(); otherwise, clearing the thread flag
        // lets the idle worker exit on its next pass. The join waits at most one second.
        if (true == mStartFlag) {
            mStartFlag = false;
            try {
                mThread.join(1000);
                if (null != mAudioTrack) {
                    mAudioTrack.stop();
                }
            } catch (Exception e) {
                Log.e(TAG, "stop Exception" + e.getMessage());
            }
        }
    }

    private void release() {
        // The lock makes release wait for an in-progress fill and write; the worker is not joined
        // and exits at its next flag check.
        if(mLock!=null)
            mLock.lock();
        mStartFlag = false;
        mThreadFlag = false;

        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }

        if(mLock!=null)
            mLock.unlock();
    }

    /**
     * 设置静音
     */
    private void setMute(boolean mute) {
        if (null != mAudioTrack) {
            try {
                if (mute) {
                    // Muting sets both channel gains to zero instead of pausing, so the worker
                    // keeps consuming and writing data.
                    mAudioTrack.setStereoVolume(0f, 0f);
                } else {
                    mAudioTrack.setStereoVolume(1f, 1f);
                }
            } catch (Exception e) {
                Log.e(TAG, "setStereoVolume Exception:" + e.getMessage());
            }
        }
    }

    private boolean initialized()
    {
        return null != mAudioTrack && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED;
    }

    private native int _FillUpCallBack(byte[] audiodata, int len);
}
