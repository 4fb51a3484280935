// SuspendLambda is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.pay.flow

import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log

import androidx.core.content.FileProvider

import com.alipay.sdk.app.AuthTask
import com.google.crypto.tink.shaded.protobuf.h1_2
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

import dev.fluttercommunity.plus.share.SharePlusPendingIntent

import state.ReadyState
import state.VersionedState

import functions.BinaryFunction

import share.ShareHelper

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

import io.flutter.plugin.common.MethodChannel.Result as ResultCallback

import strings.BlankChecker
import strings.PrefixMatcher

import streams.BufferedStreamSink
import streams.StreamSink
import streams.StreamSource
import streams.StreamTimeout

import core.UnitValue
import lists.CollectionHelpers
import defaults.OverlaySettingsDefaults
import errors.ErrorLogger
import lang.ObjectEquality
import prefs.EditablePreferences
import prefs.PreferenceKey
import filepicker.FileSaveDelegate
import filepicker.SavedFiles
import tasks.MainThreadTask
import files.FileCopier

/**
 * Runs one of nine unrelated jobs chosen by kind. The target and any fields carry the objects that
 * job works on, and each branch casts them to its own types. The arity of 2 given to SuspendLambda
 * matches the two-argument invoke that BinaryFunction exposes.
 */
internal class PluginTaskCoroutine(
    var target: Any?,
    val any: Any?,
    completion: Continuation<Any?>?,
    val kind: Int
) : SuspendLambda(2, completion), BinaryFunction {

    /**
     * Leaves target null. create uses this constructor for kinds 2 and 4 and then sets target from
     * the invocation value.
     */
    constructor(any: Any?, completion: Continuation<Any?>?, kind: Int) : this(null, any, completion, kind)

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // A fresh instance is made for each run, so the captured fields are copied into a new
        // object bound to this completion rather than reused.
        val continuation = completion as Continuation<Any?>
        // For kinds 2 and 4 the first invoke argument becomes the target. Every other kind keeps
        // its captured target and ignores that argument.
        val task = when (kind) {
            // these kinds take their target from the invocation
            2, 4 -> PluginTaskCoroutine(any, continuation, kind).also { it.target = value }
            else -> PluginTaskCoroutine(target, any, continuation, kind)
        }
        return task as Continuation<Unit>
    }

    // Runs the job at once, as a caller inside a coroutine invokes it with its scope.
    operator fun invoke(scope: Any?): Any? = invokeSuspend(Result.success(scope))

    /**
     * Builds a fresh task through create and runs its body at once with a Unit result. No branch
     * calls a suspending function, so the body finishes within this call. Kinds 1, 3, 4 and 5
     * always answer UnitValue. The others answer the branch value: the auth result, a Boolean, a
     * File, the chooser Intent or null.
     */
    override fun invoke(scope: Any?, completion: Any?): Any? {
        val task = create(scope, completion as Continuation<*>) as PluginTaskCoroutine
        val unit = Result.success<Any?>(UnitValue.INSTANCE)
        return when (kind) {
            1, 3, 4, 5 -> {
                task.invokeSuspend(unit)
                UnitValue.INSTANCE
            }
            else -> task.invokeSuspend(unit)
        }
    }

    /**
     * The incoming result is ignored. If target or any does not match the types a kind expects,
     * the cast throws ClassCastException before any work is done.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (kind){
            0 ->{
                //Alipay
                val authChannel = target as AlipayAuthHandler
                val authReq = any as String
                val alipay = AuthTask(authChannel.activity)
                // A blocking call that needs the activity held by the handler. When it returns
                // null, the OverlaySettingsDefaults value is returned in its place.
                val authResult = alipay.authV2(authReq, true)
                authResult ?: OverlaySettingsDefaults.settings
            }
            1 ->{
                val respChannel = target as ResultCallback
                val error = any as String
                // The string held in any is delivered to the channel through success, not through
                // error.
                respChannel.success(error)
                UnitValue.INSTANCE
            }
            2 -> {
                val activeResult = target as VersionedState
                val thatActivityResult = any as VersionedState
                // The check is true only for a ReadyState whose version is not greater than the
                // other's. For example, versions 3 against 5 give true and 6 against 5 give false.
                // Any state that is not ready gives false whatever its version.
                return activeResult is ReadyState && activeResult.version <= thatActivityResult.version
            }
            3 ->{
//FilePicker
                val delegate = target as FileSaveDelegate
                val uri = any as Uri
                val byts = delegate.bytes

                // The outcome tasks are posted to the main looper, so the callbacks run on the
                // main thread even when this body runs elsewhere.
                val mainHandler = Handler(Looper.getMainLooper());

                try {
                    val resolver: ContentResolver = delegate.context.contentResolver
                    // openOutputStream may give null. Then nothing is written, yet the path is
                    // still resolved and the success task is still posted.
                    val outputStream = resolver.openOutputStream(uri)
                    // use closes the stream even when the write throws. When bytes is null the
                    // stream is opened and closed empty.
                    outputStream?.use { os ->
                        if (byts != null) {
                            os.write(byts)
                        }
                    }
                    val path = SavedFiles.resolveSavedUri(delegate.context, uri, delegate.savedName, delegate.savedType)
                    mainHandler.post(MainThreadTask(6, delegate, path))
                } catch (e: IOException) {
                    Log.e("FilePickerDelegate", "Error while saving file", e)
                    // Only IOException turns into the failure task. Other exceptions escape to the
                    // caller and nothing is posted.
                    mainHandler.post(MainThreadTask(7, delegate, e))
                }

                return UnitValue.INSTANCE
            }
            4 -> {
                val chan = target as EditablePreferences
                @Suppress("UNCHECKED_CAST")
                val keysList = any as List<String>?

                if(keysList != null){
                    //Remove keys in the list
                    for (key in keysList) {
                        val data = PreferenceKey(key)
                        // ensureMutable is called before each change to entries, including inside
                        // the loop.
                        chan.ensureMutable()
                        // A non-null but empty list removes nothing. Only a null list clears every
                        // entry.
                        chan.entries.remove(data)
                    }
                }else{
                    //Remove all
                    chan.ensureMutable()
                    chan.entries.clear()
                }
                return UnitValue.INSTANCE
            }
            5 -> {
                val callback = target as ResultCallback
                val request = any as SendMessageToWX.Req
                // When h1_2.p is null, the safe call yields null and success receives null.
                callback.success(h1_2.p?.sendReq(request))
                return UnitValue.INSTANCE
            }
            6 ->{
                val file = target as File
                val directoryPath = any as String
                val source = File(file.absolutePath)
                val destinationDirectory = File(directoryPath)
                if (!destinationDirectory.exists()) {
                    // mkdirs also creates any missing parent directories of the destination path.
                    destinationDirectory.mkdirs()
                }
                // The copy keeps the source's file name inside the destination directory, and that
                // destination File is returned.
                val destinationFile = File(destinationDirectory, source.name)
                FileCopier.copy(source, destinationFile)
                destinationFile
            }
            7 ->{
                val file = target as File
                var fos: FileOutputStream? = null
                var sink: BufferedStreamSink? = null
                var source: StreamSource? = null

                try {
                    val bytes = any as ByteArray
                    fos = FileOutputStream(file)
                    sink = BufferedStreamSink(StreamSink(fos, StreamTimeout()))
                    source = StreamSource(ByteArrayInputStream(bytes), StreamTimeout())
                    // Each pass moves at most 8192 bytes into the sink buffer and emits complete
                    // segments. The loop ends when read gives -1, and flush writes out what
                    // remains.
                    while (source.read(sink.buffer, 8 * 1024L) != -1L) sink.emitCompleteSegments()
                    sink.flush()
                } catch (e: IOException) {
                    // The error is logged and passed on, so a file that failed part way is not
                    // returned as written.
                    Log.w("Fluwx", "failed to create cache files")
                    throw e
                } finally {
                    // The streams are closed in reverse order of creation, and the null checks
                    // cover a failure that happens before one was created.
                    sink?.close()
                    source?.close()
                    fos?.close()
                }
                return file
            }
            else ->{
//Share
                val plugin = target  as ShareHelper
                @Suppress("UNCHECKED_CAST")
                val shareData = any  as Map<String, Any?>

                val activity = plugin.context

                //Check if we can cleanup the directory with the stored images
                val parentDir = plugin.shareCacheFolder()
                // The cache folder is emptied before new copies are made, so files from an earlier
                // share are not kept.
                val files = parentDir.listFiles()

                if (parentDir.exists() && files !== null && files.isNotEmpty()) {
                    for (file in files) {
                        file.delete()
                    }
                    parentDir.delete()
                }

                val subject = shareData["subject"] as String?
                val text = shareData["text"] as String?
                val uri = shareData["uri"] as String?
                val dialogTitle = shareData["title"] as String?
                val paths = (shareData["paths"] as List<*>?)?.mapNotNull { it as? String }
                // Entries that are not strings are dropped without error.
                val mimeTypes = (shareData["mimeTypes"] as List<*>?)?.mapNotNull { it as? String }
                var uris: ArrayList<Uri>? = null

                if (paths != null) {
                    uris = ArrayList(paths.size)
                    for (path in paths) {
                        val file = File(path)
                        var insideCache = false
                        try {
                            // Canonical paths resolve ".." segments and symbolic links before the
                            // prefix test. A file that already lies inside the cache folder is
                            // refused, because that folder is wiped on every share.
                            insideCache = PrefixMatcher.startsWith(file.canonicalPath, plugin.shareCacheFolder().canonicalPath, false)
                        } catch (e: IOException) {
                            // a path that cannot be resolved is rejected as well
                            insideCache = true
                        }
                        if (insideCache) {
                            ErrorLogger.report("Shared file can not be located in '${plugin.shareCacheFolder().canonicalPath}'")
                            // Returning null stops the whole share. Copies already made for
                            // earlier paths stay in the cache folder.
                            return null
                        }
                        val parent = plugin.shareCacheFolder()
                        if (!parent.exists()) {
                            parent.mkdirs()
                        }
                        // Copies are named after the source file, so two paths with the same file
                        // name end up as one copy. The later copy overwrites the earlier one and
                        // both URIs point to it.
                        val sharedFile = File(parent, file.name)
                        FileCopier.copy(file, sharedFile)
                        val context: Context = plugin.activity ?: activity
                        // The URI is built through the FileProvider whose authority comes from
                        // providerAuthority, using the activity when one is present and the
                        // context otherwise.
                        uris.add(FileProvider.getUriForFile(context, plugin.providerAuthority.getValue() as String, sharedFile))
                    }
                }


                val shareIntent = Intent()
                // uris is null only when no paths were given. When both uri and text are set, uri
                // wins as the shared text.
                if (uris == null) {
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, uri ?: text)
                    if (subject != null && !BlankChecker.isBlank(subject)) {
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    }
                    if (dialogTitle != null && !BlankChecker.isBlank(dialogTitle)) {
                        shareIntent.putExtra(Intent.EXTRA_TITLE, dialogTitle)
                    }
                } else {

                    // A paths list that was given but is empty gives no URIs, so null is returned.
                    if (uris.isEmpty()) {
                        ErrorLogger.report("Error sharing files: No files found")
                        return null
                    }

                    if (uris.size == 1) {
                        //Single media Type

                        val type = if (mimeTypes == null || mimeTypes.isEmpty()) "*/*" else CollectionHelpers.first(mimeTypes) as String
                        shareIntent.action = Intent.ACTION_SEND
                        shareIntent.type = type

                        shareIntent.putExtra(Intent.EXTRA_STREAM, CollectionHelpers.first(uris) as Parcelable?)
                    } else {

                        //Multiple media Type
                        shareIntent.action = Intent.ACTION_SEND_MULTIPLE
                        var sharedType = "*/*"
                        if (mimeTypes == null || mimeTypes.isEmpty()) {
                        } else if (mimeTypes.size == 1) {
                            sharedType = CollectionHelpers.first(mimeTypes) as String
                        } else {
                            sharedType = CollectionHelpers.first(mimeTypes) as String
                            for (i1 in 1 until mimeTypes.size) {
                                if (!ObjectEquality.areEqual(sharedType, mimeTypes[i1])) {
                                    if (!ShareHelper.mimeTypePrefix(sharedType)
                                            .equals(ShareHelper.mimeTypePrefix(mimeTypes[i1]))
                                    ) {
                                        sharedType = "*/*"
                                        break
                                    }
                                    sharedType = ShareHelper.mimeTypePrefix(mimeTypes[i1]) + "/*"
                                }
                            }
                        }
                        shareIntent.type = sharedType
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    }

                    if (text != null && !BlankChecker.isBlank(text)) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
                    }
                    if (subject != null && !BlankChecker.isBlank(subject)) {
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    }
                    if (dialogTitle != null && !BlankChecker.isBlank(dialogTitle)) {
                        shareIntent.putExtra(Intent.EXTRA_TITLE, dialogTitle)
                    }
                    // Receivers get read access to the content URIs through this flag on the share
                    // intent.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                val receiverIntent = Intent(activity, SharePlusPendingIntent::class.java)
                // The chooser reports the chosen target to SharePlusPendingIntent through a
                // broadcast. With request code 0 and FLAG_UPDATE_CURRENT, repeated shares reuse
                // and update the same PendingIntent.
                val chooser = Intent.createChooser(
                    shareIntent, dialogTitle, PendingIntent.getBroadcast(
                        activity, 0, receiverIntent,
                        (plugin.immutabilityFlag.getValue() as Number).toInt() or PendingIntent.FLAG_UPDATE_CURRENT
                    ).intentSender
                )
                // let every app that can take the chooser read the shared files
                if (uris != null) {
                    val context = plugin.activity ?: activity
                    // Every activity that can handle the chooser gets an explicit read grant, one
                    // grant per package for each URI.
                    val resInfoList = context.packageManager.queryIntentActivities(
                        chooser,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                    for (resolveInfo in resInfoList) {
                        val packageName = resolveInfo.activityInfo.packageName
                        for (permission in uris) {
                            val context2 = plugin.activity ?: activity
                            context2.grantUriPermission(
                                packageName, permission,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                            )
                        }
                    }
                }
                // The chooser is returned to the caller to start. This body does not start it.
                chooser
            }
        }
    }
}
