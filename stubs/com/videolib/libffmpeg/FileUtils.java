// Stand-in for the ffmpeg library's FileUtils: points at this machine's ffmpeg (Debian's package)
// instead of a binary bundled with the app.
package com.videolib.libffmpeg;

import android.content.Context;

public class FileUtils {

    /** The command name: Runtime.exec finds it on the PATH. */
    public static String getFFmpeg(Context context) {
        return "ffmpeg";
    }
}
