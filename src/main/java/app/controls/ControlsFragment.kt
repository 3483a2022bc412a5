/*
 * Runs a full-screen libGDX visualizer inside a fragment, with playback and settings controls laid
 * over it that animate in on interaction and out when idle. onCreateView builds the view binding
 * and wires the buttons. It creates the Visualizer with a settings applicator and metadata
 * provider, sets up the libGDX graphics, input, audio and file backends directly, and places the
 * GL view beneath the controls. Audio capture starts only once RECORD_AUDIO is granted: at
 * creation, in the permission callback, or on resume. Clicks, interactions and an idle coroutine
 * all share lastInteractionTime, which decides when the controls hide. Preference changes re-run
 * the visibility logic.
 */
package app.controls

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.LifecycleListener
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidApplicationLogger
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.badlogic.gdx.backends.android.AndroidGraphics
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy
import com.badlogic.gdx.utils.GdxNativesLoader
import timber.log.Timber
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.viewbinding.ViewBindings
import audio.visualizer.AudioDelegator
import com.tordevan.evtarel.settings.PrefsActivity
import com.tordevan.audioglowfs.FullScreenLWP
import com.tordevan.audioglowfs.R
import databinding.MainActivityBinding
import graphics.prefBoolean
import graphics.setPrefBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import app.metadata.AndroidMetaDataProvider
import app.theme.palette.Lifecycle
import app.theme.palette.Lifecycle2
import app.theme.palette.Settings2
import app.theme.palette.Visualizer
import app.playback.controls.MusicPlayerControls
import app.settings2.AppPreferencesSource
import app.settings2.VisualizerController
import app.settings2.SettingsApplicator
import wallpaper.LiveWallpaper
import wallpaper.LiveWallpaperListener

/**
 * One instance serves as preference listener, visualizer lifecycle target, animation listener and
 * click handler. Each Lifecycle or Lifecycle2 callback that acts posts its work with
 * runOnUiThread, so view changes happen on the UI thread.
 */
class ControlsFragment : AndroidFragmentApplication(),
        SharedPreferences.OnSharedPreferenceChangeListener,
        Lifecycle,
        Lifecycle2,
        Animation.AnimationListener,
        View.OnClickListener,
        View.OnLongClickListener,
        AppPreferencesSource {

    /**
     * Forwards wallpaper state changes to the visualizer. Only onStateChanged acts; the update,
     * attach and detach callbacks do nothing.
     */
    class WallpaperStateListener(private val visualizer: Visualizer) : LiveWallpaperListener {
        override fun onWallpaperUpdated(liveWallpaper: LiveWallpaper) {}
        override fun onWallpaperAttached(liveWallpaper: LiveWallpaper) {}
        override fun onWallpaperDetached(liveWallpaper: LiveWallpaper) {}

        override fun onStateChanged(newState: Int) {
            // Only state value 2 gets a response. The visualizer is set to show from a zero timer
            // and its gesture listener is updated. Then, per the Settings2 flags, a colour
            // transition and/or the next style start. Both flags can be true, so one event may
            // trigger both.
            if(newState == 2){
                visualizer.showPending = true
                visualizer.showTimer = 0f
                visualizer.gestureListener?.update()
                if(Settings2.changeThemeOnDtap){
                    visualizer.startColorTransition()
                }
                if(Settings2.changeVisualizationOnDtap){
                    visualizer.nextStyle()
                }
            }
        }
    }

    /**
     * Resolved lazily on first access, because getLiveWallpaper uses requireActivity(), which
     * throws before the fragment is attached.
     */
    private val preferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(getLiveWallpaper().baseContext)
    }

    /**
     * Posted to the UI thread because onInteraction touches views and starts animations.
     */
    override fun update() {
        runOnUiThread { onInteraction() }
    }

    /**
     * The Lifecycle callbacks post ControlsCommand or ControlsAction runnables that carry this
     * fragment and a distinct integer code. Each code is handled inside those classes.
     */
    override fun reset() {
        runOnUiThread(ControlsCommand(this, 0))
    }


    /**
     * The same lazily created instance backs the `sharedPreferences` property reads in
     * onCreateView and onSharedPreferenceChanged.
     */
    override fun getSharedPreferences(): SharedPreferences = preferences

    override fun getAppContext(): Context {
        return getLiveWallpaper().baseContext
    }
    override fun prepare() {
        runOnUiThread(ControlsCommand(this, 1))
    }

    override fun pause() {
        runOnUiThread(ControlsAction(this, 1))
    }

    override fun resume() {
        runOnUiThread(ControlsAction(this, 2))
    }
    override fun hide() {
        runOnUiThread(ControlsCommand(this, 2))
    }
    /**
     * The body is empty, so calls through this method have no effect here.
     */
    override fun update2() {

    }

    /**
     * Created lazily with the application context. onCreateView starts its preference flow and
     * receivers; onDestroy cancels its job's children and unregisters its receiver.
     */
    private val metaData: AndroidMetaDataProvider by lazy {
        AndroidMetaDataProvider(getLiveWallpaper().applicationContext)
    }

    // Read through getPlaybackController(), which the JVM getter of this property would clash with
    @get:JvmName("playbackControllerLazy")
    private val playbackController: MusicPlayerControls by lazy {
        MusicPlayerControls(getLiveWallpaper().baseContext, this)
    }

    /**
     * Wall-clock milliseconds of the last interaction, compared against by the idle loop. It is
     * set by clicks, menu selection, onInteraction, onCreateView and onResume.
     */
    private var lastInteractionTime: Long = 0

    /**
     * Non-null only between onCreateView and onDestroyView. Every `binding!!` access outside that
     * window throws, including from posted runnables or animation callbacks that arrive later.
     */
    private var binding: MainActivityBinding? = null

    /**
     * Refreshed from the gesture-controls preference at creation and on every preference change.
     * It is public and not read within this class.
     */
    var gestureControls = false

    /**
     * Throws IllegalStateException when the fragment is detached, and ClassCastException when the
     * host activity is not a FullScreenLWP.
     */
    fun getLiveWallpaper(): FullScreenLWP {
        return requireActivity() as FullScreenLWP
    }

    fun baseContext(): Context {
        return getLiveWallpaper().baseContext
    }

    /**
     * Mirrors the immersive-mode preference. Only when it is true does the idle loop hide the
     * system bars and the controls.
     */
    private var immersiveMode = false
    private var glowRenderer: Visualizer? = null
    /**
     * Becomes true in startAudioAnalysis. onResume checks it so it does not start capture again
     * once analysis has begun.
     */
    private var micPermissionGranted = false

    /**
     * Both are created in onCreateView with this fragment as listener. onAnimationStart and
     * onAnimationEnd compare by identity to tell them apart.
     */
    private lateinit var controlsInAnimation: Animation
    private lateinit var controlsOutAnimation: Animation

    private lateinit var audioAnalysis: AudioDelegator

    /**
     * Cancelled and relaunched on every onResume. It runs in lifecycleScope, so the loop also ends
     * when that scope is cancelled.
     */
    private var idleCheckJob: Job? = null

    // Hides the controls (and the system bars in immersive mode) after 3.5 s without interaction
    private val idleCheckBlock: suspend CoroutineScope.()->Unit = {
        while(true) {
            // Polls about 30 times a second. delay is a suspension point, so cancelling the job
            // stops the loop here.
            delay(33)
            val time = System.currentTimeMillis()
            // Example: last interaction at 10 000 ms and a check at 13 520 gives 3 520 ≥ 3500, so
            // the idle branch runs; a check at 13 400 does not.
            if (time - lastInteractionTime >= 3500L) {
                if (immersiveMode) {
                    val app = getLiveWallpaper()
                    try {
                        // Exceptions from the window call are swallowed, so the loop keeps running
                        // and hideControls is still reached.
                        app.window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE)
                    }
                    catch(_: Exception){

                    }
                    hideControls()
                }
                // Reached on every idle pass, including outside immersive mode, where the pass
                // only sleeps and hides nothing. An interaction during this sleep is seen at the
                // next check.
                delay(3500)
            }
        }
    }

    /**
     * Both views become invisible only after the out animation ends. Both animations are cleared
     * after either one ends.
     */
    override fun onAnimationEnd(animation: Animation) {
        if (animation === controlsOutAnimation) {
            binding!!.controls.setVisibility(View.INVISIBLE)
            binding!!.controlsBackground.setVisibility(View.INVISIBLE)
        }
        binding!!.controls.clearAnimation()
        binding!!.controlsBackground.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) {

    }

    /**
     * Views are made visible as the in animation starts, so it can be seen. showControls and
     * hideControls read this visibility to decide whether to animate.
     */
    override fun onAnimationStart(animation: Animation) {
        if (animation === controlsInAnimation) {
            binding!!.controls.setVisibility(View.VISIBLE)
            binding!!.controlsBackground.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Every click resets the idle countdown before dispatching on the view id.
     */
    override fun onClick(v: View) {
        lastInteractionTime = System.currentTimeMillis()
        when (v.id) {
            R.id.last_track_button -> getPlaybackController().previous()
            R.id.play_toggle_button -> {
                getPlaybackController().togglePlayPause()
            }
            R.id.next_track_button -> getPlaybackController().next()
            R.id.external_music_button -> {
                val context = baseContext()
                // Reads the package name from the default preferences file; a missing value
                // becomes an empty string. Any exception from the launch is logged and reported
                // with a toast.
                val pack = context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                    .getString(getString(R.string.key_external_app), null) ?: ""
                val launchIntent = getLiveWallpaper().packageManager.getLaunchIntentForPackage(pack)
                try {
                    startActivity(launchIntent)
                } catch (e: Exception) {
                    Timber.i("Could not launch package " + pack + ": " + e.message)
                    Toast.makeText(requireContext(), getString(R.string.music_ext_error), Toast.LENGTH_LONG).show()
                }
            }
            R.id.settings_button -> {
                val settings = Intent()
                settings.setClass(baseContext(), PrefsActivity::class.java)
                startActivity(settings)
            }
            R.id.toggle_meta_button -> {
                // Flips and stores the preference, then refreshes the toggle's icon and
                // visibility.
                val show = !prefBoolean(this, R.string.key_show_meta_data)
                setPrefBoolean(this, R.string.key_show_meta_data, show)
                setMetaDataVisible(show)
            }
            R.id.toggle_mic_button -> {
                // Only the stored preference and the icon change here; capture is neither started
                // nor stopped.
                val show = !prefBoolean(this, R.string.key_use_microphone)
                setPrefBoolean(this, R.string.key_use_microphone, show)
                setMicButtonVisible(show)
            }
        }
    }


    /**
     * Order matters. Binding must exist before listeners, icons and showControls use it, and the
     * animations must be loaded before showControls calls startAnimation. The visualizer is
     * wrapped in a VisualizerController before the backends are set, because that controller
     * becomes the libGDX listener.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Set up root view and components
        val view = inflater.inflate(R.layout.main_activity, container, false)
        // Each required child is looked up by id. A missing one throws NullPointerException naming
        // the resource, before binding is assigned.
        val controls = ViewBindings.findChildViewById<LinearLayout>(view, R.id.controls)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.controls))
        val controlsFaded = ViewBindings.findChildViewById<View>(view, R.id.controls_background)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.controls_background))
        // controls_container is only checked for presence; it is not passed to the binding.
        ViewBindings.findChildViewById<FrameLayout>(view, R.id.controls_container)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.controls_container))
        val externalMusicButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.external_music_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.external_music_button))
        val lastTrackButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.last_track_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.last_track_button))
        val nextTrackButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.next_track_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.next_track_button))
        val playToggleButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.play_toggle_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.play_toggle_button))
        val settingsButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.settings_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.settings_button))
        val toggleMetaDataButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.toggle_meta_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.toggle_meta_button))
        val toggleMicrophoneButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.toggle_mic_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.toggle_mic_button))
        binding = MainActivityBinding(
                view as FrameLayout,
                controls,
                controlsFaded,
                externalMusicButton,
                lastTrackButton,
                nextTrackButton,
                playToggleButton,
                settingsButton,
                toggleMetaDataButton,
                toggleMicrophoneButton
        )

        // The listener on system UI visibility receives this fragment.
        getLiveWallpaper().window.decorView.setOnSystemUiVisibilityChangeListener(SystemUiVisibilityListener(this))

        // Unregistered in onDestroy on the default preferences file of the base context.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        for (b in listOf(binding!!.externalMusicButton, binding!!.lastTrackButton, binding!!.playToggleButton, binding!!.nextTrackButton, binding!!.toggleMetaButton, binding!!.toggleMicButton, binding!!.settingsButton)) {
            b.setOnClickListener(this)
            b.setOnLongClickListener(this)
        }
        setMetaDataVisible(prefBoolean(this, R.string.key_show_meta_data))
        // The mic toggle starts disabled; startAudioAnalysis enables it once permission is
        // confirmed.
        binding!!.toggleMicButton.setEnabled(false)
        setMicButtonVisible(prefBoolean(this, R.string.key_use_microphone))

        // Fixed icons for five buttons. The meta and mic toggles get their icons from
        // setMetaDataVisible and setMicButtonVisible instead.
        for ( drawable in listOf(
            Pair(binding!!.externalMusicButton, R.drawable.ic_action_music),
            Pair(binding!!.lastTrackButton, R.drawable.ic_action_last),
            Pair(binding!!.playToggleButton, R.drawable.ic_action_play_toggle),
            Pair(binding!!.nextTrackButton, R.drawable.ic_action_next),
            Pair(binding!!.settingsButton, R.drawable.ic_action_settings),
        )){
            drawable.first.setImageDrawable(ResourcesCompat.getDrawable(resources, drawable.second, null))
        }

        controlsInAnimation = AnimationUtils.loadAnimation(getLiveWallpaper().applicationContext, R.anim.controls_in)
        controlsInAnimation.setAnimationListener(this)
        controlsOutAnimation = AnimationUtils.loadAnimation(getLiveWallpaper().applicationContext, R.anim.controls_out)
        controlsOutAnimation.setAnimationListener(this)


        // The provider's preference flow is collected in its own scope and its receivers are
        // registered; onDestroy tears both down.
        metaData.sharedPreferencesChangeFlow.launchIn(metaData.scope)
        metaData.registerReceivers()

        // init graphics
        val dm = baseContext().resources.getDisplayMetrics()
        // Physical length of the longer screen side in inches, pixels divided by dpi per axis.
        // Example: 1080×2400 px at 400 dpi both ways gives max(2.7, 6.0) = 6.0.
        val longerSideInches: Float = Math.max(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi)
        val application = getLiveWallpaper().application
        glowRenderer = Visualizer(SettingsApplicator(application), metaData, longerSideInches, resources.displayMetrics.xdpi, this)

        val config = AndroidApplicationConfiguration()
        // 8 bits per RGBA channel, with 4 samples per pixel for multisample anti-aliasing.
        config.r = 8
        config.a = 8
        config.b = 8
        config.g = 8
        config.numSamples = 4

        // The state listener acts on the same Visualizer instance that the controller wraps.
        val wallpaperStateListener = WallpaperStateListener(glowRenderer!!)
        val visualizerController = VisualizerController(
            glowRenderer!!,
            baseContext(),
            sharedPreferences,
            wallpaperStateListener
        )

        // Graphics backend setup for the view
        // One-time setup guarded by a flag under the class lock, so it runs at most once per
        // process even if several fragments are created.
        GdxNativesLoader.load()
        // Falls back to FillResolutionStrategy when the configuration has no strategy, so the GL
        // view fills its parent.
        val resolutionStrategy = config.resolutionStrategy ?: FillResolutionStrategy()
        graphics = AndroidGraphics(this, config, resolutionStrategy)
        input = createInput(this, activity, graphics.view, config)
        audio = createAudio(activity, config)
        files = createFiles()
        setApplicationLogger(AndroidApplicationLogger())
        // As the libGDX ApplicationListener, the VisualizerController receives the create, render
        // and dispose callbacks.
        listener = visualizerController
        handler = Handler()

        val clipboard = activity!!.getSystemService("clipboard") as ClipboardManager?

        val lifecycleListener = object : LifecycleListener {
            override fun resume() = audio.resume()
            override fun pause() = audio.pause()
            override fun dispose() = audio.dispose()
        }
        synchronized(lifecycleListeners) {
            lifecycleListeners.add(lifecycleListener)
        }

        // Publishes this fragment's backends as the global Gdx singletons that libGDX code reads.
        Gdx.app = this
        Gdx.input = input
        Gdx.audio = audio
        Gdx.files = files
        Gdx.graphics = graphics

        val gdxContent: View = graphics.view
        gdxContent.setFitsSystemWindows(false)
        val gdxParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Inserted at index 0 so the GL view draws beneath the controls, since later FrameLayout
        // children draw on top.
        binding!!.root.addView(gdxContent, 0, gdxParams)

        audioAnalysis = AudioDelegator(baseContext(), visualizerController)
        glowRenderer!!.audioAnalysis = audioAnalysis

        val app = getLiveWallpaper()
        // The screen is kept awake only when the audio source reports it is not capturing at this
        // point.
        app.setKeepAwake(!audioAnalysis.isCapturing)
        lastInteractionTime = System.currentTimeMillis()
        immersiveMode = prefBoolean(this, R.string.key_immersive_mode)
        // In non-immersive mode the layout extends under the system bars without hiding them, and
        // the controls show at once.
        if (!immersiveMode) {
            getLiveWallpaper().window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            showControls()
        }

        glowRenderer!!.listener = this

        gestureControls = prefBoolean(this, R.string.key_gesture_controls)

        // Request Permissions
        if(ContextCompat.checkSelfPermission(baseContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            // No request is made when a rationale should be shown. Capture then waits until
            // onResume finds the permission granted. Request code 1 is matched in
            // onRequestPermissionsResult.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getLiveWallpaper(), Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(
                    getLiveWallpaper(),
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    1
                )
            }
        }
        else{
            startAudioAnalysis()
        }
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        val context = baseContext()
        context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this)
        val provider = metaData
        // Cancels the coroutines under the provider's job, separately from lifecycleScope.
        provider.job.cancelChildren()
        Timber.i("Unregistering meta data interpreters.")
        // Unregistering is tried only while the flag is set. The flag is cleared even if
        // unregisterReceiver throws.
        if (provider.receiversRegistered) {
            try {
                provider.context.unregisterReceiver(provider.receiver)
            } catch (_: Exception) {
            }
            provider.receiversRegistered = false
        }
    }

    /**
     * Binding is cleared first, so any later `binding!!` access throws. The visualizer is then
     * disposed and dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        glowRenderer?.dispose()
        glowRenderer = null

    }

    override fun onLongClick(v: View): Boolean {
        // Below API 26 the button's content description is shown as a toast; from 26 on nothing is
        // shown here. Returning false leaves the long click unconsumed.
        if (Build.VERSION.SDK_INT < 26) {
            val app = getLiveWallpaper()
            Toast.makeText(app.applicationContext, v.contentDescription, Toast.LENGTH_SHORT).show()
        }
        return false
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        lastInteractionTime = System.currentTimeMillis()
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Posted to the UI thread after the superclass pause, carrying code 0.
        runOnUiThread(ControlsAction(this, 0))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            1 -> {
                // One granted entry is enough. An empty result array, as a cancelled request
                // gives, starts nothing.
                if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                    startAudioAnalysis()
                }
                return
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // On every resume, in any mode, the controls show and the layout flags are set without
        // hiding the bars. In immersive mode the idle loop hides them again later.
        showControls()
        val app = getLiveWallpaper()
        app.window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        lastInteractionTime = System.currentTimeMillis()

        // The previous loop is cancelled before relaunching, so at most one idle loop runs.
        idleCheckJob?.cancel()
        idleCheckJob = lifecycleScope.launch(block = idleCheckBlock)
        // Covers permission granted while the fragment was away, such as after the rationale path
        // skipped the request.
        if(!micPermissionGranted && ContextCompat.checkSelfPermission(getLiveWallpaper(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
            startAudioAnalysis()
        }
    }

    /**
     * The first call creates the controller with the activity's base context.
     */
    fun getPlaybackController(): MusicPlayerControls = playbackController

    /** Whether the audio source captures (after the microphone permission). */
    fun isCapturing(): Boolean = audioAnalysis.isCapturing

    /** A touch on the visualizer, or the system bars coming back: the controls show and the idle countdown starts again. */
    fun onInteraction() {
        lastInteractionTime = System.currentTimeMillis()
        showControls()
    }
    /**
     * Starts the out animation only while the controls are visible; they become invisible in
     * onAnimationEnd.
     */
    fun hideControls() {
        if (binding!!.controls.getVisibility() == View.VISIBLE) {
            binding!!.controls.startAnimation(controlsOutAnimation)
            binding!!.controlsBackground.startAnimation(controlsOutAnimation)
        }
    }

    /**
     * The flag is set before the icon refresh, because setMicButtonVisible shows the "on" icon
     * only when both the preference and the flag are true.
     */
    fun startAudioAnalysis(){
        micPermissionGranted = true
        binding!!.toggleMicButton.setEnabled(true)
        setMicButtonVisible(prefBoolean(this, R.string.key_use_microphone))
        audioAnalysis.startCapture()
    }

    /**
     * Starts the in animation only while the controls are not visible; onAnimationStart makes them
     * visible.
     */
    fun showControls() {
        if (binding!!.controls.getVisibility() != View.VISIBLE) {
            binding!!.controls.startAnimation(controlsInAnimation)
            binding!!.controlsBackground.startAnimation(controlsInAnimation)
        }
    }

    /**
     * Runs for any key. It resets the visualizer and re-applies immersive mode, gestures and both
     * toggles. Turning immersive mode on hides nothing right away; the idle loop does that later.
     * Defaults here are true for meta and mic, false for gestures.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        glowRenderer?.reset()
        immersiveMode = prefBoolean(this, R.string.key_immersive_mode)
        if (!immersiveMode) {
            getLiveWallpaper().window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            showControls()
        }
        gestureControls = sharedPreferences.getBoolean(getString(R.string.key_gesture_controls), false)
        setMetaDataVisible(sharedPreferences.getBoolean(getString(R.string.key_show_meta_data), true))
        setMicButtonVisible(sharedPreferences.getBoolean(getString(R.string.key_use_microphone), true))
    }


    /**
     * show selects only the icon. Whether the button appears at all follows a separate preference.
     */
    fun setMetaDataVisible(show: Boolean) {
        val infoButtonResource = prefBoolean(this, R.string.key_show_meta_toggle)
        binding!!.toggleMetaButton.setVisibility(if (infoButtonResource) View.VISIBLE else View.GONE)
        val infoButtonDrawable: Drawable? = ResourcesCompat.getDrawable(resources, if (show) R.drawable.ic_action_meta else R.drawable.ic_action_meta_off, null)
        binding!!.toggleMetaButton.setImageDrawable(infoButtonDrawable)
    }

    /**
     * Example: with the mic preference on but the permission flag still false, the icon stays
     * mic-off.
     */
    fun setMicButtonVisible(show: Boolean) {
        val microphoneButtonResource = prefBoolean(this, R.string.key_show_microphone_toggle)
        binding!!.toggleMicButton.setVisibility(if (microphoneButtonResource) View.VISIBLE else View.GONE)
        val drawable = ResourcesCompat.getDrawable(resources, if (show && micPermissionGranted) R.drawable.ic_action_mic else R.drawable.ic_action_mic_off, null)
        binding!!.toggleMicButton.setImageDrawable(drawable)
    }


}
