package com.fennelin.consumerconnect.ssgcapp.host

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsSpinner
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity.PermissionsRequest
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.StubState
import stubs.server.ok
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import java.io.File
import java.net.URL
import java.time.Duration
import java.util.WeakHashMap

/** A step the user asked for that cannot be done (unknown id, nothing to answer). */
class UsageError(message: String) : RuntimeException(message)

/**
 * Hosts the app under Robolectric as a device would: the stand-in backend in this process, the
 * launcher activity, the activities the app starts (a stack; Back returns to the one below), the
 * user's actions, and the screen read back as text.
 */
class AppHost {
    val app = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private val stopped = mutableSetOf<Activity>()
    private val answered = mutableListOf<PermissionsRequest>()
    private var reported = 0
    private var lastToast: Any? = null
    private var waiting: Pair<Activity, Intent>? = null
    private val followedPages = WeakHashMap<WebView, String>()

    /** Intents that left the app (browser, dialer, share, store, camera, picker), in order. */
    val leaving = mutableListOf<Intent>()

    /**
     * Stores the seeded user with [email] as logged in, as a good login reply does, with their
     * primary account selected; launch() then opens the menu.
     */
    fun signIn(email: String) {
        val user = server.state.userByLogin(email)!!
        ConfigurationPref(app).user = StubServer.encrypt(ok("Login successful", server.state.userRecord(user)).toString())
        ConfigurationPref(app).selectedCustomerNumber = user.getAsJsonArray("accounts")
            .first { it.asJsonObject["is_primary"].asInt == 1 }.asJsonObject["customer_number"].asString
    }

    /** Launches the app, allowing each permission it asks for on the way. */
    fun launchAllowing() {
        launch()
        while (permissionRequest() != null) { answerPermission(true); settle() }
    }

    /** The activity on top; fails when the app has closed. */
    val top: Activity get() = stack.lastOrNull()?.get() ?: throw UsageError("the app has closed")

    /**
     * Gives the device an id, installs the manifest's providers and a camera app, then starts the
     * launcher activity.
     */
    fun launch(): Activity {
        server
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f2c3d4b5a6978")
        // FileProvider keeps its roots in a static cache, and each test has new directories.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val pm = app.packageManager
        pm.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
            .providers?.forEach { Robolectric.buildContentProvider(load(it.name, ContentProvider::class.java)).create(it) }
        val camera = ComponentName("com.android.camera", "com.android.camera.Camera")
        shadowOf(pm).addActivityIfNotPresent(camera)
        val capture = IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) }
        shadowOf(pm).addIntentFilterForActivity(camera, capture)
        push(pm.getLaunchIntentForPackage(app.packageName)!!)
        return top
    }

    /**
     * Lets [seconds] of simulated time pass (delayed posts run) while OkHttp's threads answer, then
     * waits for calls still running and follows the activities the app started.
     */
    fun settle(seconds: Double = 3.0) {
        val looper = shadowOf(Looper.getMainLooper())
        var steps = (seconds * 10).toInt()
        var quiet = 0
        val end = System.currentTimeMillis() + 30_000
        while (quiet < 3 && System.currentTimeMillis() < end) {
            if (steps-- > 0) looper.idleFor(Duration.ofMillis(100)) else looper.idle()
            Thread.sleep(10)
            follow()
            quiet = if (steps <= 0 && !busy()) quiet + 1 else 0
        }
    }

    /** True while OkHttp runs a call: its thread is named after the URL meanwhile. */
    private fun busy() = Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") }

    private fun push(intent: Intent) {
        stack.lastOrNull()?.takeIf { !it.get().isFinishing }?.let { it.pause().stop(); stopped += it.get() }
        stack += Robolectric.buildActivity(load(intent.component!!.className, Activity::class.java), intent).setup()
    }

    private fun <T> load(name: String, type: Class<T>) = Class.forName(name).asSubclass(type)

    /** Starts the app's activities that were started, keeps the others, drops finished ones. */
    private fun follow() {
        // The system's permission dialog is answered with answerPermission, not followed.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
            .filter { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
        generateSequence { shadowOf(app).nextStartedActivityForResult }.toList()
            .firstOrNull { it.requestCode >= 0 && it.intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
            ?.let { waiting = stack.last().get() to it.intent }
        started.forEach { if (it.component?.packageName == app.packageName) push(it) else leaving += it }
        stack.filter { it.get().isFinishing }.forEach {
            stack -= it
            if (!stopped.remove(it.get())) it.pause().stop()
            it.destroy()
        }
        stack.lastOrNull()?.takeIf { stopped.remove(it.get()) }?.restart()?.resume()
        followWebViews()
    }

    /**
     * A browser's part, which Robolectric's WebView does not do: fetches the page each WebView on
     * screen last loaded from the stand-in backend, once, and hands its redirect (a meta refresh)
     * to the app's WebViewClient, loading it when the client does not take it.
     */
    fun followWebViews() {
        val root = stack.lastOrNull()?.get()?.window?.decorView ?: return
        views(root).filterIsInstance<WebView>().forEach { web ->
            val url = shadowOf(web).lastLoadedUrl?.takeIf { it.startsWith(server.baseUrl) && followedPages[web] != it } ?: return@forEach
            followedPages[web] = url
            val next = Regex("http-equiv=\"refresh\" content=\"\\d+;\\s*url=([^\"]+)\"").find(runCatching { URL(url).readText() }.getOrDefault(""))
                ?.groupValues?.get(1)?.replace("&amp;", "&") ?: return@forEach
            if (shadowOf(web).webViewClient?.shouldOverrideUrlLoading(web, next) != true) web.loadUrl(next)
        }
    }

    /** The newest dialog showing over the top activity, if any. */
    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && owner(it.context) === top }

    private fun owner(c: Context): Context = if (c is ContextWrapper && c !is Activity) owner(c.baseContext) else c

    /** The last added fragment that is visible in the top activity. */
    fun fragment(): Fragment? = (top as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull { it.isVisible }

    /** An id by its R name, in the app's package or the framework's. */
    fun id(name: String) = listOf(app.packageName, "android").map { app.resources.getIdentifier(name, "id", it) }
        .firstOrNull { it != 0 } ?: throw UsageError("unknown id: $name")

    /**
     * The view with that id name in the dialog showing (it takes the touches), else in the top activity;
     * a shown one before a hidden one with the same id.
     */
    fun view(name: String): View = views((dialog()?.window ?: top.window).decorView, covered()).filter { it.id == id(name) }
        .let { found -> found.firstOrNull { it.isShown } ?: found.firstOrNull() }
        ?: throw UsageError("no view $name on screen" + if (dialog() != null) " (a dialog is showing)" else "")

    fun type(name: String, text: String) = (view(name) as? EditText ?: throw UsageError("$name is not a text field")).setText(text)

    fun click(name: String) = view(name).performClick()


    /**
     * Taps the view showing [text] (list rows and repeated ids have no id of their own to click):
     * the text view itself if clickable, else its nearest clickable parent.
     */
    fun tap(text: String) {
        val root = (dialog()?.window ?: top.window).decorView
        val shown = views(root, covered()).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }
            ?: throw UsageError("no text \"$text\" on screen")
        // A row of a list (a spinner's choices) whose own views take no clicks is picked through
        // its list, as a touch would.
        val chain = generateSequence<View>(shown) { it.parent as? View }.toList()
        val at = chain.indexOfFirst { it.isClickable || it is AdapterView<*> }
        val list = chain.getOrNull(at) as? AdapterView<*>
        if (list != null && at > 0) list.getPositionForView(chain[at - 1]).let { list.performItemClick(chain[at - 1], it, list.getItemIdAtPosition(it)) }
        else (chain.getOrNull(at) ?: shown).performClick()
    }

    /** Opens the app as a tapped push notification does: the menu with from=notification and [action]. */
    fun openNotification(action: String) = push(Intent().setClassName(app, "com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity")
        .putExtra("from", "notification").putExtra("action", action))

    /** Picks the bottom-navigation item with that id name. */
    fun nav(name: String) {
        val nav = views(top.window.decorView).filterIsInstance<BottomNavigationView>().firstOrNull()
            ?: throw UsageError("no bottom navigation on screen")
        if (nav.menu.findItem(id(name)) == null) throw UsageError("$name is not a bottom-navigation item")
        nav.selectedItemId = id(name)
    }

    /**
     * Chooses the entry that shows [text] in a spinner's list or in the suggestions of a text field
     * that completes what was typed (its row is tapped).
     */
    fun pick(name: String, text: String) {
        val list = view(name)
        val adapter = (list as? AdapterView<*>)?.adapter ?: (list as? AutoCompleteTextView)?.adapter
            ?: throw UsageError("$name has no list to pick from")
        // Suggestions come from a worker thread: they may take a moment.
        val end = System.currentTimeMillis() + 5_000
        var rows: List<View>
        var i: Int
        do {
            shadowOf(Looper.getMainLooper()).idle()
            rows = (0 until adapter.count).map { adapter.getView(it, null, list.parent as ViewGroup) }
            i = rows.indexOfFirst { row -> texts(row).any { it.contains(text) } }
        } while (i < 0 && list is AutoCompleteTextView && System.currentTimeMillis() < end && Thread.sleep(50) == Unit)
        if (i < 0) throw UsageError("no entry $text in $name: " + rows.joinToString(" | ") { texts(it).joinToString(" ") })
        // A spinner lays out its chosen row at once, as a pick from its open list does.
        if (list is AbsSpinner) list.setSelection(i, false) else if (list is AdapterView<*>) list.setSelection(i) else rows[i].performClick()
    }

    /** Long-presses the view with that id name at the fractions [fx], [fy] of its width and height. */
    fun longPress(name: String, fx: Float = 0.5f, fy: Float = 0.5f) {
        val v = view(name)
        val x = v.width * fx
        val y = v.height * fy
        val down = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L))
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The device's GPS reports a fix at [lat], [lng]. */
    fun locate(lat: Double, lng: Double) = shadowOf(app.getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })

    /** Back closes the dialog showing, else goes to the top activity. */
    @Suppress("DEPRECATION")
    fun back() = dialog()?.onBackPressed() ?: top.onBackPressed()

    /** Recreates the top activity, its state saved and restored, as a rotation does. */
    fun recreate() = stack.last().recreate()

    /** The newest permission request not answered yet, with the activity that made it. */
    fun permissionRequest() = stack.asReversed().map { it.get() }.firstNotNullOfOrNull { a ->
        shadowOf(a).lastRequestedPermission?.takeIf { r -> answered.none { it === r } }?.let { a to it }
    }

    /** Allows or denies the pending permission request, as the system dialog would. */
    fun answerPermission(grant: Boolean) {
        val (activity, request) = permissionRequest() ?: throw UsageError("no permission request to answer")
        answered += request
        val perms = request.requestedPermissions
        if (grant) shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The system's answer also ends the request, so the activity can make its next one.
        Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.setBoolean(activity, false)
        activity.onRequestPermissionsResult(request.requestCode, perms, IntArray(perms.size) { result })
    }

    /**
     * Answers the last activity started for a result with [file]: the camera's output (EXTRA_OUTPUT)
     * gets the file's bytes, a picker returns the file's uri.
     */
    fun answerResult(file: File) {
        if (!file.isFile) throw UsageError("no such file: $file")
        val (activity, intent) = waiting ?: throw UsageError("no activity waits for a result")
        waiting = null
        @Suppress("DEPRECATION")
        val output = (intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent)
            .getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        val data = Intent()
        if (output == null) data.data = Uri.fromFile(file.absoluteFile)
        else app.contentResolver.openOutputStream(output)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
        // A camera given no output returns its photo as a thumbnail bitmap in the extra "data".
        if (output == null && intent.action == MediaStore.ACTION_IMAGE_CAPTURE) data.putExtra("data", BitmapFactory.decodeFile(file.path))
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, data)
    }

    /** Leaves the camera or picker the app opened without a photo (Back there): RESULT_CANCELED, no data. */
    fun cancelResult() {
        val (activity, intent) = waiting ?: throw UsageError("no activity waits for a result")
        waiting = null
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null)
    }

    private fun views(v: View, skip: Set<View> = emptySet()): Sequence<View> = if (v in skip) emptySequence() else sequenceOf(v) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it), skip) } } ?: emptySequence())

    /** Views of fragments that a later one in the same container covers (the app adds screens on top). */
    private fun covered(): Set<View> {
        val shown = (top as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty().filter { it.isVisible && it.view != null }
        return shown.filterIndexed { i, f -> shown.drop(i + 1).any { it.id == f.id } }.mapNotNull { it.view }.toSet()
    }

    /** The visible texts (a hint in brackets), with "[id]" before them and alone for clickable views. */
    fun texts(root: View): List<String> {
        val out = mutableListOf<String>()
        val skip = covered()
        fun name(id: Int) = runCatching { app.resources.getResourceEntryName(id) }.getOrNull()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE || v in skip) return
            if (v is BottomNavigationView) return (0 until v.menu.size()).map { v.menu.getItem(it) }
                .forEach { out += "[${name(it.itemId)}] ${it.title}" + if (it.isChecked) " *" else "" }
            val id = if (v.id != View.NO_ID) name(v.id)?.let { "[$it]" } else null
            val text = (v as? TextView)?.run { text?.takeIf { it.isNotBlank() } ?: hint?.takeIf { it.isNotBlank() }?.let { "($it)" } }
            if (text != null) out += listOfNotNull(id, text.toString().replace('\n', ' ')).joinToString(" ")
            else if (id != null && v.isClickable) out += id
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { walk(g.getChildAt(it)) } }
        }
        walk(root)
        return out
    }

    /** What is on screen now, and what happened since the last report. */
    fun report(): String = buildString {
        val a = stack.lastOrNull()?.get() ?: return "  the app has closed"
        appendLine("  on top: ${a.javaClass.simpleName} / ${fragment()?.javaClass?.simpleName ?: "no fragment"}")
        appendLine("  screen: " + texts(a.window.decorView).joinToString(" | "))
        dialog()?.let { appendLine("  dialog: " + texts(it.window!!.decorView).joinToString(" | ")) }
        ShadowToast.getLatestToast()?.takeIf { it !== lastToast }
            ?.let { lastToast = it; appendLine("  toast: " + ShadowToast.getTextOfLatestToast()) }
        permissionRequest()?.let { appendLine("  asks permission: ${it.second.requestedPermissions.joinToString()} (allow / deny)") }
        leaving.drop(reported).forEach { i ->
            @Suppress("DEPRECATION") val inner = i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
            appendLine("  leaves the app: " + listOfNotNull(i.action, i.data, i.type, i.extras?.keySet()?.joinToString(prefix = "extras "),
                inner?.let { "-> ${it.action} ${it.type.orEmpty()}" },
                "(waits for: result <file>)".takeIf { waiting?.second?.filterEquals(i) == true }).joinToString(" "))
        }
        reported = leaving.size
    }.trimEnd()

    /** Writes a PNG of the top activity, and the dialog showing over it, at 1080x1920. */
    fun shot(file: File) {
        val w = 1080; val h = 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        fun draw(v: View, mode: Int) {
            v.measure(MeasureSpec.makeMeasureSpec(w, mode), MeasureSpec.makeMeasureSpec(h, mode))
            v.layout(0, 0, v.measuredWidth, v.measuredHeight)
            canvas.save(); canvas.translate((w - v.measuredWidth) / 2f, (h - v.measuredHeight) / 2f); v.draw(canvas); canvas.restore()
        }
        draw(top.window.decorView, MeasureSpec.EXACTLY)
        dialog()?.let { canvas.drawColor(0x99000000.toInt()); draw(it.window!!.decorView, MeasureSpec.AT_MOST) }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        /**
         * The stand-in backend, one per sandbox: the app reads its address once, at first use.
         * Retrofit and OkHttp take their Android behaviour (callbacks on the main thread) from
         * java.vm.name, as on a device.
         */
        val server: StubServer by lazy {
            System.setProperty("java.vm.name", "Dalvik")
            StubServer(0, StubState()).start().also { System.setProperty("ssgc.baseURL", it.baseUrl) }
        }
    }
}
