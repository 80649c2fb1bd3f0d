/*
 * Hosts a bottom-sheet gallery picker: a dialog fragment shows a paged photo grid and an album
 * spinner, both fed by a fragment-scoped view model, and reports the chosen image through a
 * listener before closing itself. The Builder puts layout settings into the fragment arguments,
 * which onViewCreated reads back before any dimension is computed. Once the dialog is shown, the
 * sheet's slide and hide callbacks are turned into a flow that fades the view and dismisses the
 * dialog. View-model state, one-shot actions and a shared activity-scoped gallery view model are
 * each collected in their own view-lifecycle coroutine. Permission results come back to one
 * handler, which launches the camera, asks the listener to show a permission prompt, or refreshes
 * the albums.
 */
package lib.page.core.util

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DimenRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.camera.view.LifecycleCameraController
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import lib.page.core.BaseActivity2
import lib.page.core.BannerControlEvent
import lib.page.core.BannerState
import lib.page.core.CameraPermissionChecker
import lib.page.core.MediaStoreSource
import lib.page.core.R
import lib.page.core.databinding.FragmentGalleryPickerBinding
import lib.page.core.fh1
import lib.page.core.gallery.BottomSheetGalleryPickerViewModel
import lib.page.core.gallery.GalleryRepository
import lib.page.core.gallery.GalleryViewModel

/**
 * Dialog fragment built through Builder; its listeners are assigned directly as fields by build(),
 * while its sizing and title settings travel in the arguments bundle.
 */
class BottomSheetGalleryPicker2 : BaseCoreBottomSheetDialog() {

    /**
     * Callback to the host: permissionRequest passes three string resource ids for a prompt, and
     * onImagesSelected delivers the picked URIs.
     */
    interface OnImagesSelectedListener {
        fun permissionRequest(title: Int, desc: Int, btnText: Int)
        /**
         * finish is true only from launchCamera, which passes an empty list; an image tap passes
         * one URI with finish false.
         */
        fun onImagesSelected(uris: List<Uri>, finish: Boolean = false)
    }

    private var screenHeight = Resources.getSystem().displayMetrics.heightPixels.toFloat()
    var onImagesSelectedListener: OnImagesSelectedListener? = null
    private var dismissListener: (() -> Unit)? = null
    private var _binding: FragmentGalleryPickerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the !! throws if read outside that
     * window.
     */
    val binding: FragmentGalleryPickerBinding
        get() = _binding!!
    /**
     * Peek height converted from pixels to dp by initDimensions, e.g. 300 px at density 2.0 gives
     * 150.
     */
    private var collapsedTopMarginInDp = 0f

    /**
     * Scoped to the activity, so the same instance and its event flow are shared with the host;
     * the factory runs only when no instance exists yet.
     */
    private val _galleryViewModel: GalleryViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return GalleryViewModel(GalleryRepository()) as T
            }
        }
    }

    /**
     * Scoped to this fragment. The factory calls requireContext, so the first access must come
     * after the fragment is attached.
     */
    private val _viewModel by viewModels<BottomSheetGalleryPickerViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return BottomSheetGalleryPickerViewModel(
                    galleryRepositoryWrapper = MediaStoreSource(requireContext(), GalleryRepository()),
                    lifecycleCameraController = LifecycleCameraController(requireContext()),
                    hasCameraPermission = CameraPermissionChecker(requireContext())
                ) as T
            }
        }
    }

    /**
     * Registered in a field initializer because an activity-result launcher has to be registered
     * before the fragment reaches CREATED; every result goes to onPermissionsResult.
     */
    private val requestMultiplePermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), ::onPermissionsResult)

    /**
     * Signals the host with an empty list and finish = true, then closes the sheet;
     * dismissAllowingStateLoss avoids an exception if state was already saved.
     */
    fun launchCamera() {
        onImagesSelectedListener?.onImagesSelected(emptyList(), true)
        dismissAllowingStateLoss()
    }

    /**
     * Each read passes the current field value as its default, so a key missing from the arguments
     * keeps the defaults declared at the bottom of the class; a missing title becomes an empty
     * string. With no arguments at all, nothing changes.
     */
    private fun loadArguments() = arguments?.let {
        columnSizeRes = it.getInt(KEY_COLUMN_SIZE_RES, columnSizeRes)
        peekHeight = it.getInt(KEY_PEEK_HEIGHT, peekHeight)
        titleString = it.getString(KEY_TITLE, "")
        multiSelectMin = it.getInt(KEY_MULTI_SELECT_MIN, multiSelectMin)
        multiSelectMax = it.getInt(KEY_MULTI_SELECT_MAX, multiSelectMax)
    }

    /**
     * The show listener is needed because the bottom-sheet view and its behavior can only be
     * looked up once the dialog is on screen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).also { dialog ->
        dialog.setOnShowListener { onDialogShown(dialog) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The return inside apply exits onCreateView itself, handing back the root after the view
        // model and lifecycle owner are bound for data binding.
        FragmentGalleryPickerBinding.inflate(inflater, container, false).also { _binding = it }.apply {
            viewModel = _viewModel
            lifecycleOwner = viewLifecycleOwner
            return root
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held beyond the view's
        // lifetime.
        _binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The dismiss callback runs before the superclass handles the dismissal.
        dismissListener?.invoke()
        super.onDismiss(dialog)
    }

    private fun initDimensions() {
        // Must follow loadArguments, because peekHeight may have been replaced by a resource id
        // from the arguments.
        collapsedTopMarginInDp = resources.getDimension(peekHeight) / resources.displayMetrics.density
    }

    private fun onDialogShown(dialog: Dialog) {
        try {
            // The show callback can arrive after the dialog is already closed; in that case
            // nothing is set up.
            if (dialog.isShowing.not()) return
            val bottomSheet: View? = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            // The !! throws if the sheet container is missing; the outer catch reports that to
            // Crashlytics instead of crashing.
            val bottomSheetBehavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(bottomSheet!!)
            runCatching {
                // Wrapped so that an invalid dimension resource id leaves the default peek height
                // in place instead of aborting the setup below.
                bottomSheetBehavior.peekHeight = resources.getDimensionPixelSize(peekHeight)
            }

            viewLifecycleOwner.lifecycleScope.launch(
                Dispatchers.Main + CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
            ) {
                    // Turns the behavior's callbacks into a flow. awaitClose keeps the callback
                    // registered until the collecting coroutine is cancelled with the view
                    // lifecycle, and then removes it.
                    callbackFlow<BottomSheetState> {
                        val listener = object : BottomSheetBehavior.BottomSheetCallback() {
                            // Only the hidden state is forwarded; every other state change is
                            // ignored.
                            override fun onStateChanged(bottomSheet: View, newState: Int) {
                                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                                    trySend(BottomSheetState.Hidden)
                                }
                            }

                            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                                trySend(BottomSheetState.Sliding(offset = slideOffset))
                            }
                        }
                        bottomSheetBehavior.addBottomSheetCallback(listener)
                        awaitClose {
                            bottomSheetBehavior.removeBottomSheetCallback(listener)
                        }
                    }.catch { }.conflate()
                .collectLatest { state ->
                    when (state) {
                        is BottomSheetState.Sliding -> {
                            // slideOffset runs from -1 (hidden) through 0 (collapsed) to 1
                            // (expanded). Below zero the view fades: an offset of -0.3 gives alpha
                            // 0.7, while zero or above keeps it fully opaque.
                            view?.alpha = state.offset.takeIf { it < 0f }?.let { 1f + it } ?: 1f
                        }

                        // Dragging the sheet fully down closes the whole dialog.
                        BottomSheetState.Hidden -> dismissAllowingStateLoss()
                    }
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadArguments()
        initDimensions()
        (binding.recycler.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        viewLifecycleOwner.lifecycleScope.launch(
            Dispatchers.Main + CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
        ) {
            // collectLatest drops a page stream that is still being submitted as soon as a newer
            // one arrives.
            _viewModel.pagedGalleryItems.collectLatest {
                _viewModel.adapter.submitData(it)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch(
            CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
        ) {
            // Collected only while the view lifecycle is at least STARTED; errors from the state
            // flow are swallowed by catch.
            _viewModel.container.stateFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .catch {}
                .flowOn(Dispatchers.Main)
                .collect { state ->
                    binding.header.apply {
                        // The listener is detached while the adapter and selection are replaced,
                        // and a new one is attached afterwards.
                        onItemSelectedListener = null
                        adapter = ArrayAdapter(
                            requireContext(),
                            R.layout.gallery_spinner_item,
                            state.albums,
                        )
                        setSelection(state.albums.indexOf(state.selectedAlbum))
                        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                // getOrNull passes null to the view model for a position outside
                                // the album list.
                                _viewModel.onAlbumSelected(state.albums.getOrNull(position))
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                    }
                    // The partialAccess view is shown only when the access scope is Granted; any
                    // other scope hides it.
                    binding.partialAccess.visibility = state.mediaAccessScope
                        .takeIf { it == MediaAccessScope.Granted }
                        ?.let { View.VISIBLE }
                        ?: View.GONE
                }
        }
        viewLifecycleOwner.lifecycleScope.launch(
            CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
        ) {
            _viewModel.container.sideEffectFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .catch {}
                .flowOn(Dispatchers.Main)
                .collect { action ->
                    when (action) {
                        BottomSheetGalleryPickerViewModel.Action.CameraReturn -> {
                            // Both permissions are requested only when media access is Denied and
                            // the camera permission is also missing; otherwise this action does
                            // nothing. The two-entry result reaches the multi-permission branch of
                            // onPermissionsResult.
                            if (requireContext().mediaAccessScope == MediaAccessScope.Denied
                                && requireContext().hasCameraPermission.not()
                            ) {
                                requestMultiplePermissionsLauncher.launch(
                                    arrayOf(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA,
                                    ),
                                )
                            }
                        }

                        is BottomSheetGalleryPickerViewModel.Action.SelectImage -> {
                            // A single image is delivered, its URI parsed from the item's string,
                            // and the sheet then closes.
                            onImagesSelectedListener?.onImagesSelected(
                                uris = listOf(Uri.parse(action.image.uri)),
                                finish = false,
                            )
                            dismissAllowingStateLoss()
                        }

                        BottomSheetGalleryPickerViewModel.Action.RefreshAlbums,
                        BottomSheetGalleryPickerViewModel.Action.ClickMoreImages,
                        -> {
                        }

                        // With camera permission already held, this goes straight to launchCamera.
                        // Otherwise only CAMERA is requested, so the result reaches the
                        // single-permission branch of onPermissionsResult.
                        BottomSheetGalleryPickerViewModel.Action.Dismiss -> {
                            if (requireContext().hasCameraPermission) {
                                launchCamera()
                            } else {
                                requestMultiplePermissionsLauncher.launch(arrayOf(Manifest.permission.CAMERA))
                            }
                        }
                    }
                }
        }

        viewLifecycleOwner.lifecycleScope.launch(
            CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
        ) {
            _galleryViewModel.eventFlow.collect { event ->
                when (event) {
                    GalleryViewModel.UiEvent.Dismissed -> {
                        // Restarts the host activity's own class; CLEAR_TOP clears the activities
                        // above an existing instance in the task.
                        val intent = Intent(
                            requireContext(),
                            requireActivity()::class.java,
                        ).also {
                            it.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        startActivity(intent)
                    }

                    GalleryViewModel.UiEvent.AlbumsFetched -> {
                        // Album list and paged grid are both reloaded so they reflect the newly
                        // fetched albums.
                        _viewModel.onRefreshAlbums()
                        _viewModel.adapter.refresh()
                    }

                    else -> {
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch(
            CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
        ) {
            // The block restarts on every resume and is cancelled when the view drops below
            // RESUMED.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch(Dispatchers.Main + CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }) {
                    // Pause the hosting activity's banner ad after a 1000 ms delay.
                    val currentActivity = activity
                    // The activity is captured before the delay; leaving RESUMED within that
                    // second cancels the child coroutine, so no banner event is sent.
                    delay(1000L)
                    (currentActivity as? BaseActivity2)?.let {
                        fh1.b().e(BannerControlEvent(it, BannerState.BANNER_PAUSE))
                    }
                }
                // Runs on every resume with the current media access scope, so permission changes
                // made outside the app are picked up.
                _viewModel.onResumed(requireContext().mediaAccessScope)
            }
        }
    }

    private fun onPermissionsResult(permissions: Map<String, Boolean>) {
        when {
            // A one-entry result can only come from the CAMERA-only request; any other single key
            // falls through and nothing happens.
            permissions.keys.size == 1 -> {
                when (permissions.keys.toList().getOrNull(0)) {
                    Manifest.permission.CAMERA -> {
                        if (permissions[Manifest.permission.CAMERA] == true) {
                            launchCamera()
                        } else {
                            // On denial the host is asked to show a camera-permission prompt, and
                            // the sheet closes.
                            onImagesSelectedListener?.permissionRequest(
                                R.string.txt_permission_require_camera_title,
                                R.string.txt_permission_require_camera_desc,
                                R.string.txt_do_permission,
                            )
                            dismissAllowingStateLoss()
                        }
                    }
                }
            }

            else -> {
                // Reached by the two-permission request and also by an empty result map, since
                // zero keys is not one. The grid is reloaded before the access scope is checked.
                _viewModel.adapter.refresh()
                when (requireContext().mediaAccessScope) {
                    // Still no media access after the request: the host is asked to show a
                    // photo-permission prompt, and the sheet closes.
                    MediaAccessScope.Denied -> {
                        onImagesSelectedListener?.permissionRequest(
                            R.string.txt_permission_require_photo_title,
                            R.string.txt_permission_require_photo_desc,
                            R.string.txt_do_permission,
                        )
                        dismissAllowingStateLoss()
                    }

                    else -> {
                        // Any other scope, including partial access, reloads the album list.
                        _viewModel.onRefreshAlbums()
                    }
                }
            }
        }
    }

    /**
     * Items sent by the sheet-callback flow. Sliding carries the raw slideOffset, and Hidden has
     * no data.
     */
    sealed class BottomSheetState {
        data class Sliding(val offset: Float) : BottomSheetState()
        object Hidden : BottomSheetState()
    }

    /**
     * Bundle keys shared by Builder and loadArguments; a key renamed on one side only makes
     * loadArguments fall back to its default.
     */
    companion object {
        const val KEY_COLUMN_SIZE_RES = "columnCount"
        const val KEY_PEEK_HEIGHT = "peekHeight"
        const val KEY_TITLE = "titleRes"
        const val KEY_TITLE_RES_MULTI = "titleResMulti"
        const val KEY_TITLE_RES_MULTI_LIMIT = "titleResMultiLimit"
        const val KEY_TITLE_RES_MULTI_MORE = "titleResMultiMore"
        const val KEY_MULTI_SELECT_MIN = "multiSelectMin"
        const val KEY_MULTI_SELECT_MAX = "multiSelectMax"
        const val REQUEST_PERMISSION_READ_STORAGE = 1
        const val REQUEST_PERMISSION_WRITE_STORAGE = 2
        const val REQUEST_PERMISSION_READ_STORAGE_AND_CAMERA = 3
        const val REQUEST_PERMISSION_CAMERA = 4
        const val STATE_SELECTION = "stateSelection"
    }

    class Builder(
        private val onImagesSelectedListenerTemp: OnImagesSelectedListener,
        val mDismissListener: () -> Unit,
    ) {
        private val args = Bundle()

        /**
         * The settings live in the arguments bundle, while both listeners are set on fields of the
         * new instance.
         */
        fun build(): BottomSheetGalleryPicker2 = BottomSheetGalleryPicker2().also {
            it.arguments = args
            it.onImagesSelectedListener = onImagesSelectedListenerTemp
            it.dismissListener = mDismissListener
        }

        fun columnSize(@DimenRes columnSizeRes: Int): Builder = apply {
            args.putInt(KEY_COLUMN_SIZE_RES, columnSizeRes)
        }

        fun peekHeight(@DimenRes peekHeightRes: Int): Builder = apply {
            args.putInt(KEY_PEEK_HEIGHT, peekHeightRes)
        }

        fun setTitle(title: String): Builder = apply {
            args.putString(KEY_TITLE, title)
        }

        /**
         * Stores both bounds together; with no arguments passed, min is 1 and max is 5.
         */
        fun selectionRange(min: Int = 1, max: Int = 5): Builder = apply {
            args.putInt(KEY_MULTI_SELECT_MIN, min)
            args.putInt(KEY_MULTI_SELECT_MAX, max)
        }

        fun selectionTitles(
            @PluralsRes titleCount: Int,
            @StringRes titleLimit: Int,
        ): Builder = apply {
            args.putInt(KEY_TITLE_RES_MULTI, titleCount)
            args.putInt(KEY_TITLE_RES_MULTI_LIMIT, titleLimit)
        }
    }

    /**
     * Defaults used whenever the matching argument is absent. The class body sets them before any
     * lifecycle callback can call loadArguments.
     */
    @DimenRes
    private var columnSizeRes = R.dimen.imagePickerColumnSize
    @DimenRes
    private var peekHeight = R.dimen.imagePickerPeekHeight
    private var titleString = ""
    private var multiSelectMin = 1
    private var multiSelectMax = 5
}
