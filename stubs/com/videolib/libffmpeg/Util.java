// Stand-in for the ffmpeg library's Util: process helpers over java.lang.Process.
package com.videolib.libffmpeg;

public class Util {

    public static boolean isProcessCompleted(Process process) {
        return !process.isAlive();
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
