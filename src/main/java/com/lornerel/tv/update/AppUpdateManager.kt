package com.lornerel.tv.update

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.lornerel.data.remote.dto.UpdateInfo
import com.lornerel.tv.BuildConfig
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * Downloads an update package and hands it to the system installer.
 *
 * The file goes into the cache folder that res/xml/file_paths.xml shares ("updates/"), so the
 * manifest's FileProvider can give the installer a content URI for it.
 */
class AppUpdateManager(context: Context) {

    private val appContext = context.applicationContext

    /** Progress of the current download, read by the update dialog. */
    sealed class DownloadState {
        object Idle : DownloadState()
        /** [progress] is a percentage, 0 while the server gives no length. */
        data class Downloading(val progress: Int) : DownloadState()
        data class Downloaded(val file: File) : DownloadState()
        data class Error(val message: String) : DownloadState()
    }

    private val _downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val downloadState: StateFlow<DownloadState> = _downloadState

    /** Downloads [updateInfo]'s package, reporting progress; ends in Downloaded or Error. */
    suspend fun downloadUpdate(updateInfo: UpdateInfo) = withContext(Dispatchers.IO) {
        _downloadState.value = DownloadState.Downloading(0)
        val dir = File(appContext.cacheDir, UPDATES_DIR).apply { mkdirs() }
        val file = File(dir, "update-${updateInfo.versionCode}.apk")
        try {
            val connection = URL(updateInfo.fileUrl).openConnection() as HttpURLConnection
            try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IllegalStateException("HTTP ${connection.responseCode}")
                }
                val total = connection.contentLengthLong
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            if (total > 0) {
                                _downloadState.value = DownloadState.Downloading((done * 100 / total).toInt())
                            }
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
            _downloadState.value = DownloadState.Downloaded(file)
        } catch (e: Exception) {
            // A partial file would be offered for install on the next attempt, so it is removed.
            file.delete()
            _downloadState.value = DownloadState.Error(e.message ?: "Download failed")
        }
    }

    /** Opens the system installer on [file] through the FileProvider. */
    fun installUpdate(file: File) {
        val uri = FileProvider.getUriForFile(appContext, "${BuildConfig.APPLICATION_ID}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The installer runs in another process: it needs read access to the URI, and the
            // application context needs a new task to start an activity.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        appContext.startActivity(intent)
    }

    private companion object {
        const val UPDATES_DIR = "updates"
    }
}
