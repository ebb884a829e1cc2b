package core

import android.os.Environment

/** The folders the screens export into, each `<external storage>/<name>/`, read anew each time. */
object AppConstants {

    val PIC_SAVE_DIRECTORY: String get() = dir("pic_export")
    val VIDEO_SAVE_DIRECTORY: String get() = dir("video_export")
    val AUDIO_SAVE_DIRECTORY: String get() = dir("audio_export")
    val FILE_SAVE_DIRECTORY: String get() = dir("file_export")

    private fun dir(name: String) = Environment.getExternalStorageDirectory().absolutePath + "/" + name + "/"
}
