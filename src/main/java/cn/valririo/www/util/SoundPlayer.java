/*
 * Plays an asset sound file once, with a new MediaPlayer per call that is released when playback
 * completes or when loading throws an IOException.
 */
package cn.valririo.www.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import cn.valririo.www.log.Logger;

import java.io.IOException;

//播放音频
public class SoundPlayer {
    /**
     * 播放短音频
     */
    public static void playShortMedia(Context context, String filePath) {
        Logger.info("playShortMedia.....start");
        MediaPlayer player = new MediaPlayer();
        try {
            // openFd works only on assets stored uncompressed in the package; otherwise it throws
            // an IOException, handled below.
            AssetFileDescriptor afd = context.getAssets().openFd(filePath);
            Logger.info("playShortMedia.....afd");
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // The stream type has to be set before prepare, and prepare then loads the file
            // synchronously, blocking the calling thread.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //加载文件到内存和准备播放
            player.prepare();
            //开始播放
            player.start();
            Logger.info("playShortMedia.....ok");
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    player.release();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
        }
    }
}
