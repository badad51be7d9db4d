/*
 * Records microphone audio to timestamped AMR files in a given directory, holding one
 * MediaRecorder per instance. startRecode creates the directory, replaces any earlier recorder and
 * returns the new file's path; stopRecode stops and releases it. When setup fails, the recorder is
 * released and cleared before the exception is rethrown, so a later stopRecode does nothing.
 */
package com.sellavo.library.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class SoundsUtil {

    private MediaRecorder mRecorder;


    /**
     * @param path 存储路径
     * */

    public String startRecode(String path) throws IOException {

        File soundFile = new File(path);

        LogUtil.error("第一次检查 soundFile?=" + soundFile.exists());

        //创建存储路径
        if (!soundFile.exists()) {
            // path is treated as a directory; mkdirs creates it along with any missing parents.
            soundFile.mkdirs();
        }

        LogUtil.error("soundFile?=" + soundFile.exists());

        if (mRecorder != null) {
            // Frees a recorder left from an earlier start before a new one is created.
            mRecorder.release();
        }
        mRecorder = new MediaRecorder();
        // MediaRecorder needs source, format, encoder and output file set in this order, then
        // prepare before start, or it throws IllegalStateException.
        try {

        //设置音频的来源
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        //设置保存音频的输出格式
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

        //设置音频编码
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        //生成文件名称
        String fileName = soundFile.getAbsolutePath() + "/" + System.currentTimeMillis() + ".amr";
        mRecorder.setOutputFile(fileName);
        LogUtil.error("fileName"+fileName);

        mRecorder.prepare();

        LogUtil.error("path"+fileName);

        mRecorder.start();
        LogUtil.error("path", fileName);

        return fileName;
        } catch (IOException | RuntimeException e) {
            mRecorder.release();
            mRecorder = null;
            throw e;
        }
    }

    public void stopRecode() {
        try {
            if (mRecorder != null) {
                //停止录音
                try {
                    // stop throws RuntimeException when no valid audio was captured; finally still
                    // releases the recorder, and the outer catch logs the error.
                    mRecorder.stop();
                } finally {
                    //释放录音器资源
                    mRecorder.release();
                    //置空对象
                    mRecorder = null;
                }
            }
        } catch (Exception e) {
            LogUtil.error(e.getMessage());
        }
    }


}
