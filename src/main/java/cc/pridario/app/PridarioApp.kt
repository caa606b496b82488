/*
 * Runs the app's top-level navigation as one composable that holds the current screen, the picked
 * photos, the chosen layout, the presentation style and the editor state, and renders the matching
 * screen for that state. Photos come either from the system photo picker on Android 13 and later
 * or from the in-app device gallery after a storage permission check, and both paths end in
 * applyPickedPhotos. Draft state is kept in saved instance state through the Bundle Savers at the
 * bottom, which flatten photos into parallel arrays and the editor state into named keys. A silent
 * update check runs when the composable first enters composition.
 */
package cc.pridario.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import cc.pridario.app.core.image.LocalPhotoBitmapRepository
import cc.pridario.app.core.image.PhotoBitmapRepository
import cc.pridario.app.core.model.CanvasRatio
import cc.pridario.app.core.model.EditorPhoto
import cc.pridario.app.core.model.LayoutId
import cc.pridario.app.core.model.PhotoFrameCaptionStyle
import cc.pridario.app.core.model.PhotoFrameColor
import cc.pridario.app.core.model.PhotoFrameDirection
import cc.pridario.app.core.model.PhotoFrameStyle
import cc.pridario.app.core.model.PhotoFrameTextColor
import cc.pridario.app.core.model.PhotoTransform
import cc.pridario.app.core.model.PresentationRatio
import cc.pridario.app.core.model.PresentationStyle
import cc.pridario.app.core.model.StandardEditorState
import cc.pridario.app.core.update.AppUpdateChecker
import cc.pridario.app.core.update.AvailableAppUpdate
import cc.pridario.app.core.update.UpdateCheckResult
import cc.pridario.app.core.update.UpdateCheckState
import cc.pridario.app.data.layout.LayoutCatalog
import cc.pridario.app.feature.editor.StandardEditorScreen
import cc.pridario.app.feature.export.ExportSheet
import cc.pridario.app.feature.layouts.LayoutGalleryScreen
import cc.pridario.app.feature.layouts.LayoutSelectionScreen
import cc.pridario.app.feature.photos.DeviceGalleryScreen
import cc.pridario.app.feature.photos.PhotoSelectionScreen
import cc.pridario.app.feature.start.StartScreen
import cc.pridario.app.feature.update.UpdateAvailableDialog
import cc.pridario.app.ui.theme.PridarioTheme
import kotlinx.coroutines.launch
import java.io.File

@Composable
fun PridarioApp() {
  val context = LocalContext.current
  // Keyed on context so a new repository is built only when the context changes; it is handed to
  // every screen below through LocalPhotoBitmapRepository.
  val photoRepository = remember(context) { PhotoBitmapRepository(context) }
  val updateScope = rememberCoroutineScope()
  val currentVersion = remember(context) { AppUpdateChecker.currentVersion(context) }
  // The values held with rememberSaveable are restored after recreation, while the export sheet
  // flag, update check state and available update use plain remember and reset.
  var screen by rememberSaveable { mutableStateOf(AppScreen.START) }
  var pickerPurpose by rememberSaveable { mutableStateOf(PickerPurpose.INITIAL) }
  var photos by rememberSaveable(stateSaver = EditorPhotoListSaver) { mutableStateOf(emptyList()) }
  var selectedLayoutId by rememberSaveable { mutableStateOf<LayoutId?>(null) }
  var presentationStyle by rememberSaveable { mutableStateOf(PresentationStyle.STANDARD) }
  // The editor state is wrapped in a holder so its Saver can record whether a state exists and
  // restore null as null.
  var editorHolder by rememberSaveable(stateSaver = EditorStateHolderSaver) { mutableStateOf(EditorStateHolder(null)) }
  val editorState = editorHolder.value
  var showExportSheet by remember { mutableStateOf(false) }
  var updateCheckState by remember { mutableStateOf(UpdateCheckState.IDLE) }
  var availableUpdate by remember { mutableStateOf<AvailableAppUpdate?>(null) }
  var showDiscardConfirm by rememberSaveable { mutableStateOf(false) }
  // On API 33 and later the system picker needs no storage permission, so access counts as
  // granted; on older versions the current grant is read at first composition.
  var hasStoragePermission by remember { mutableStateOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) }
  // Resolved here because the toast in the update dialog runs in a click callback, where
  // stringResource cannot be called.
  val unableToOpenUpdateMessage = stringResource(R.string.update_open_failed)

  // Returns at once while a check is running, so repeated taps start no second request. showResult
  // decides whether an up-to-date or failed result is shown to the user or falls back to IDLE; an
  // available update is stored whatever showResult says, and a failure leaves any earlier update
  // in place.
  fun checkForUpdates(showResult: Boolean) {
    if (updateCheckState == UpdateCheckState.CHECKING) return
    updateCheckState = UpdateCheckState.CHECKING
    updateScope.launch {
      when (val result = AppUpdateChecker.check(context)) {
        is UpdateCheckResult.Available -> {
          updateCheckState = UpdateCheckState.IDLE
          availableUpdate = result.update
        }
        UpdateCheckResult.UpToDate -> {
          availableUpdate = null
          updateCheckState =
            if (showResult) UpdateCheckState.UP_TO_DATE else UpdateCheckState.IDLE
        }
        UpdateCheckResult.Failed -> {
          updateCheckState =
            if (showResult) UpdateCheckState.FAILED else UpdateCheckState.IDLE
        }
      }
    }
  }

  // Keyed on Unit, so it runs once each time this composable enters composition, with no result
  // shown.
  LaunchedEffect(Unit) {
    checkForUpdates(showResult = false)
  }

  // An empty pick leaves everything unchanged. Duplicate uris are dropped. INITIAL and LAYOUT
  // replace the list; ADD appends only unseen uris and caps the total, so 28 photos plus 5 new
  // ones gives 33, cut to 30.
  fun applyPickedPhotos(pickedUris: List<String>) {
    if (pickedUris.isEmpty()) return
    val picked = pickedUris.distinct().map { EditorPhoto(uri = it) }
    val nextPhotos = when (pickerPurpose) {
      PickerPurpose.INITIAL,
      PickerPurpose.LAYOUT -> picked
      PickerPurpose.ADD -> {
        val existingUris = photos.map(EditorPhoto::uri).toSet()
        (photos + picked.filter { it.uri !in existingUris }).take(MAX_PHOTOS)
      }
    }
    photos = nextPhotos
    // A layout is kept only when the pick was started from layout browsing; for example a
    // three-image layout with two photos picked is cleared below.
    if (pickerPurpose != PickerPurpose.LAYOUT) selectedLayoutId = null
    // Keep the chosen layout only while it still fits the number of photos.
    selectedLayoutId = selectedLayoutId?.takeIf { LayoutCatalog.get(it).imageCount == nextPhotos.size }
    // The editor state is dropped so the editor is rebuilt from the new photos and not from the
    // old ones.
    editorHolder = EditorStateHolder(null)
    screen = AppScreen.PHOTOS
  }

  // The picker allows up to MAX_PHOTOS items. A persistable read grant is asked for each uri, and
  // runCatching lets a uri without one still be used.
  val multiplePhotosLauncher =
    rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(MAX_PHOTOS)) { pickedUris ->
      if (pickedUris.isNotEmpty()) {
        pickedUris.forEach { uri ->
          runCatching {
            context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
          }
        }
        applyPickedPhotos(pickedUris.map(Uri::toString))
      }
    }
  // The result updates hasStoragePermission, which the device gallery reads to decide what to
  // show.
  val storagePermissionLauncher =
    rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
      hasStoragePermission = granted
    }

  // Reads the current grant first and opens the system prompt only when it is missing.
  fun requestLegacyGalleryPermission() {
    val granted = ContextCompat.checkSelfPermission(
      context,
      Manifest.permission.READ_EXTERNAL_STORAGE,
    ) == PackageManager.PERMISSION_GRANTED
    hasStoragePermission = granted
    if (!granted) {
      storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
    }
  }

  // pickerPurpose is set before launching because the pick callbacks and back handling read it to
  // choose between replace and append and to pick the back destination.
  fun openPhotoSource(purpose: PickerPurpose) {
    pickerPurpose = purpose
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      multiplePhotosLauncher.launch(
        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
      )
    } else {
      screen = AppScreen.DEVICE_GALLERY
      requestLegacyGalleryPermission()
    }
  }

  // Clears the whole draft, including the editor settings, and closes both sheets before going
  // home.
  fun discardDraftAndReturnHome() {
    photos = emptyList()
    selectedLayoutId = null
    editorHolder = EditorStateHolder(null)
    showExportSheet = false
    showDiscardConfirm = false
    screen = AppScreen.START
  }

  // Asks for confirmation only when there are photos to lose.
  fun requestReturnHome() {
    if (photos.isNotEmpty()) {
      showDiscardConfirm = true
    } else {
      screen = AppScreen.START
    }
  }

  // Turned off on START so that system back leaves the activity. The device gallery goes back to
  // wherever the pick started, matching its onBack below.
  BackHandler(enabled = screen != AppScreen.START) {
    when (screen) {
      AppScreen.START -> Unit
      AppScreen.BROWSE_LAYOUTS -> screen = AppScreen.START
      AppScreen.DEVICE_GALLERY -> screen = when (pickerPurpose) {
        PickerPurpose.INITIAL -> AppScreen.START
        PickerPurpose.LAYOUT -> AppScreen.BROWSE_LAYOUTS
        PickerPurpose.ADD -> AppScreen.PHOTOS
      }
      AppScreen.PHOTOS -> requestReturnHome()
      AppScreen.LAYOUT_SELECTION -> screen = AppScreen.PHOTOS
      // The editor holder is kept, so continuing again from layout selection reuses the current
      // editor settings.
      AppScreen.EDITOR -> screen = AppScreen.LAYOUT_SELECTION
    }
  }

  PridarioTheme {
    CompositionLocalProvider(LocalPhotoBitmapRepository provides photoRepository) {
      Surface {
        when (screen) {
          // Deletes the files directly inside the exports cache folder; listFiles gives null when
          // the folder does not exist, so nothing is deleted then.
          AppScreen.START -> StartScreen(selectedPhotoCount = photos.size, selectedStyle = presentationStyle, currentVersionName = currentVersion.name, updateCheckState = updateCheckState, onStyleSelected = { presentationStyle = it }, onSelectPhotos = { openPhotoSource(PickerPurpose.INITIAL) }, onBrowseLayouts = { screen = AppScreen.BROWSE_LAYOUTS }, onCheckForUpdates = { checkForUpdates(showResult = true) }, onClearTemporaryFiles = {
            photoRepository.clearPreviews()
            File(context.cacheDir, "exports").listFiles()?.forEach { it.delete() }
          })

          AppScreen.BROWSE_LAYOUTS -> LayoutGalleryScreen(onBack = { screen = AppScreen.START }, onUseLayout = { layoutId ->
            selectedLayoutId = layoutId
            openPhotoSource(PickerPurpose.LAYOUT)
          },)

          AppScreen.DEVICE_GALLERY -> {
            // A required count applies only when a layout was chosen before picking. When adding,
            // the limit is the free slots, so 25 photos leave 5, and coerceAtLeast stops a full
            // list giving a negative limit.
            val requiredPhotos = if (pickerPurpose == PickerPurpose.LAYOUT) selectedLayoutId?.let { LayoutCatalog.get(it).imageCount } else null
            val maxItems = when (pickerPurpose) {
              PickerPurpose.INITIAL -> MAX_PHOTOS
              PickerPurpose.LAYOUT -> requiredPhotos ?: MAX_PHOTOS
              PickerPurpose.ADD -> (MAX_PHOTOS - photos.size).coerceAtLeast(0)
            }
            // When adding, photos already in the draft are hidden from the gallery so they cannot
            // be picked twice.
            val selectedUris = if (pickerPurpose == PickerPurpose.ADD) photos.map(EditorPhoto::uri).toSet() else emptySet()
            DeviceGalleryScreen(permissionGranted = hasStoragePermission, excludedUris = selectedUris, maxSelectable = maxItems, requiredSelectionCount = requiredPhotos, onBack = {
              screen = when (pickerPurpose) {
                PickerPurpose.INITIAL -> AppScreen.START
                PickerPurpose.LAYOUT -> AppScreen.BROWSE_LAYOUTS
                PickerPurpose.ADD -> AppScreen.PHOTOS
              }
            }, onRequestPermission = ::requestLegacyGalleryPermission, onOpenSettings = {
              context.startActivity(
                Intent(
                  Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                  Uri.parse("package:${context.packageName}"),
                ),
              )
            }, onConfirm = ::applyPickedPhotos,)
          }

          // A move removes the item, then inserts it at the target index in the shorter list, so
          // moving 0 to 2 in [a, b, c] gives [b, c, a]. Loaded sizes are copied onto every photo
          // with the same uri. Clear resets the draft without a confirmation dialog.
          AppScreen.PHOTOS -> PhotoSelectionScreen(photos = photos, onBack = ::requestReturnHome, onAddPhotos = { openPhotoSource(PickerPurpose.ADD) }, onRemovePhoto = { index -> photos = photos.toMutableList().apply { removeAt(index) } }, onMovePhoto = { from, to ->
            if (from in photos.indices && to in photos.indices && from != to) {
              photos = photos.toMutableList().apply { add(to, removeAt(from)) }
            }
          }, onMetadataLoaded = { uri, width, height ->
            photos = photos.map { photo ->
              if (photo.uri == uri) photo.copy(width = width, height = height)
              else photo
            }
          }, onClear = {
            photos = emptyList()
            selectedLayoutId = null
            editorHolder = EditorStateHolder(null)
            screen = AppScreen.START
          }, onContinue = { screen = AppScreen.LAYOUT_SELECTION },)

          // With no layout chosen, the first layout that fits the photo count is used, and its
          // default ratio or SQUARE sets the canvas. An existing editor state is copied, so its
          // ratio, spacing and frame settings carry over while photos, layout and style are
          // replaced.
          AppScreen.LAYOUT_SELECTION -> LayoutSelectionScreen(photos = photos, selectedLayoutId = selectedLayoutId, onBack = { screen = AppScreen.PHOTOS }, onLayoutSelected = { selectedLayoutId = it }, onContinue = {
            val layoutId = selectedLayoutId ?: LayoutCatalog.compatibleForImageCount(photos.size).first().id
            val canvasRatio = LayoutCatalog.get(layoutId).defaultRatio ?: CanvasRatio.SQUARE
            // Reuse the current editor settings if there are any, otherwise start fresh.
            editorHolder = EditorStateHolder(
              editorState?.copy(photos = photos, layoutId = layoutId, presentationStyle = presentationStyle)
                ?: StandardEditorState(photos = photos, layoutId = layoutId, canvasRatio = canvasRatio, presentationStyle = presentationStyle),
            )
            screen = AppScreen.EDITOR
          },)

          // Without an editor state, layout selection is shown in place; its onContinue only sets
          // the state, and because the screen is already EDITOR the next recomposition shows the
          // editor.
          AppScreen.EDITOR -> if (editorState == null) {
            LayoutSelectionScreen(photos = photos, selectedLayoutId = selectedLayoutId, onBack = { screen = AppScreen.PHOTOS }, onLayoutSelected = { selectedLayoutId = it }, onContinue = {
              val layoutId = selectedLayoutId ?: LayoutCatalog.compatibleForImageCount(photos.size).first().id
              val canvasRatio = LayoutCatalog.get(layoutId).defaultRatio ?: CanvasRatio.SQUARE
              editorHolder = EditorStateHolder(StandardEditorState(photos = photos, layoutId = layoutId, canvasRatio = canvasRatio, presentationStyle = presentationStyle))
            })
          } else {
            // Each edit is copied back to the top-level photos, layout and style so other screens
            // and the next trip into the editor see it.
            StandardEditorScreen(state = editorState, onStateChange = { updated ->
              editorHolder = EditorStateHolder(updated)
              photos = updated.photos
              selectedLayoutId = updated.layoutId
              presentationStyle = updated.presentationStyle
            }, onBackToLayouts = { screen = AppScreen.LAYOUT_SELECTION }, onChangeLayout = { screen = AppScreen.LAYOUT_SELECTION }, onExport = { showExportSheet = true })
            // The sheet gets the current editor state; its flag is not saved, so it is closed
            // after recreation.
            if (showExportSheet) {
              ExportSheet(state = editorState, onDismiss = { showExportSheet = false })
            }
          }
        }

        // Confirm discards the draft and goes home; dismiss only closes the dialog and stays on
        // the current screen.
        if (showDiscardConfirm) {
          AlertDialog(onDismissRequest = { showDiscardConfirm = false }, confirmButton = {
            TextButton(onClick = ::discardDraftAndReturnHome) {
              Text(stringResource(R.string.action_discard_and_continue))
            }
          }, dismissButton = { TextButton(onClick = { showDiscardConfirm = false }) { Text(stringResource(R.string.back_to_home)) } }, title = { Text(stringResource(R.string.discard_draft_title)) }, text = { Text(stringResource(R.string.discard_draft_message)) },)
        }

        // After the download link opens, a forced update keeps the dialog up and a normal one
        // closes it; if no activity can open the link a toast is shown and the dialog stays. Later
        // always closes it.
        availableUpdate?.let { update ->
        UpdateAvailableDialog(update = update, onUpdate = {
          runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.apkUrl))) }.onSuccess {
            if (!update.forceUpdate) availableUpdate = null
          }.onFailure { Toast.makeText(context, unableToOpenUpdateMessage, Toast.LENGTH_SHORT).show() }
        }, onLater = { availableUpdate = null },)
        }
      }
    }
  }
}

/**
 * Shared limit for the system picker, the device gallery and adding photos to an existing list.
 */
internal const val MAX_PHOTOS = 30

private val EditorPhotoListSaver = Saver<List<EditorPhoto>, Bundle>(save = { photos -> photos.toBundle() }, restore = { it.toEditorPhotos() })

/**
 * The present flag marks whether a state exists; restore gives null when the flag is false or the
 * state bundle is missing.
 */
private val EditorStateHolderSaver = Saver<EditorStateHolder, Bundle>(
  save = { holder ->
    Bundle().apply {
      putBoolean("present", holder.value != null)
      holder.value?.let { putBundle("state", it.toBundle()) }
    }
  },
  restore = { bundle ->
    EditorStateHolder(if (bundle.getBoolean("present")) bundle.getBundle("state")?.toStandardEditorState() else null)
  },
)

/**
 * Each photo is spread over six arrays keyed by its position, so index i in every array belongs to
 * the same photo.
 */
private fun List<EditorPhoto>.toBundle(): Bundle = Bundle().apply {
  putStringArrayList("uris", ArrayList(map { it.uri }))
  putIntArray("widths", map { it.width }.toIntArray())
  putIntArray("heights", map { it.height }.toIntArray())
  putDoubleArray("offsetX", map { it.transform.offsetX }.toDoubleArray())
  putDoubleArray("offsetY", map { it.transform.offsetY }.toDoubleArray())
  putDoubleArray("scales", map { it.transform.scale }.toDoubleArray())
}

/**
 * The uri list sets the result length. A missing array becomes empty and a short array falls back
 * per index to size 0, offset 0.0 and scale 1.0, so three uris with two widths give the third
 * photo width 0.
 */
private fun Bundle.toEditorPhotos(): List<EditorPhoto> {
  val uris = getStringArrayList("uris").orEmpty()
  val widths = getIntArray("widths") ?: IntArray(0)
  val heights = getIntArray("heights") ?: IntArray(0)
  val offsetX = getDoubleArray("offsetX") ?: DoubleArray(0)
  val offsetY = getDoubleArray("offsetY") ?: DoubleArray(0)
  val scales = getDoubleArray("scales") ?: DoubleArray(0)
  return uris.mapIndexed { index, uri ->
    val transform = PhotoTransform(offsetX = offsetX.getOrElse(index) { 0.0 }, offsetY = offsetY.getOrElse(index) { 0.0 }, scale = scales.getOrElse(index) { 1.0 })
    EditorPhoto(uri = uri, width = widths.getOrElse(index) { 0 }, height = heights.getOrElse(index) { 0 }, transform = transform)
  }
}

/**
 * Enums are stored by name and read back through enumValue, so a renamed constant falls back to
 * its default.
 */
private fun StandardEditorState.toBundle(): Bundle = Bundle().apply {
  putBundle("photos", photos.toBundle())
  putString("layoutId", layoutId.name)
  putString("canvasRatio", canvasRatio.name)
  putDouble("gap", gap)
  putDouble("padding", padding)
  putDouble("imageRadius", imageRadius)
  putDouble("canvasRadius", canvasRadius)
  putInt("backgroundArgb", backgroundArgb)
  putString("presentationStyle", presentationStyle.name)
  putString("presentationRatio", presentationRatio.name)
  putDouble("presentationInset", presentationInset)
  putDouble("presentationBlur", presentationBlur)
  putDouble("presentationOverlay", presentationOverlay)
  putString("photoFrameStyle", photoFrameStyle.name)
  putDouble("photoFrameWidth", photoFrameWidth)
  putString("photoFrameColor", photoFrameColor.name)
  putString("photoFrameDirection", photoFrameDirection.name)
  putDouble("photoFrameLargeWidth", photoFrameLargeWidth)
  putBoolean("photoFrameCaptionEnabled", photoFrameCaptionEnabled)
  putString("photoFrameCaption", photoFrameCaption)
  putString("photoFrameCaptionStyle", photoFrameCaptionStyle.name)
  putDouble("photoFrameCaptionSize", photoFrameCaptionSize)
  putString("photoFrameTextColor", photoFrameTextColor.name)
}

/**
 * Every key has a fallback, so a bundle lacking a key still builds a state; for example a missing
 * gap becomes 16.0 and a missing caption becomes the given default text.
 */
private fun Bundle.toStandardEditorState(): StandardEditorState = StandardEditorState(
  photos = getBundle("photos")?.toEditorPhotos().orEmpty(),
  layoutId = getString("layoutId").enumValue(LayoutId.GRID_2),
  canvasRatio = getString("canvasRatio").enumValue(CanvasRatio.SQUARE),
  gap = getDouble("gap", 16.0),
  padding = getDouble("padding", 20.0),
  imageRadius = getDouble("imageRadius", 16.0),
  canvasRadius = getDouble("canvasRadius", 24.0),
  backgroundArgb = getInt("backgroundArgb", Color.WHITE),
  presentationStyle = getString("presentationStyle").enumValue(PresentationStyle.STANDARD),
  presentationRatio = getString("presentationRatio").enumValue(PresentationRatio.ORIGINAL),
  presentationInset = getDouble("presentationInset", 72.0),
  presentationBlur = getDouble("presentationBlur", 24.0),
  presentationOverlay = getDouble("presentationOverlay", 8.0),
  photoFrameStyle = getString("photoFrameStyle").enumValue(PhotoFrameStyle.CLASSIC),
  photoFrameWidth = getDouble("photoFrameWidth", 32.0),
  photoFrameColor = getString("photoFrameColor").enumValue(PhotoFrameColor.WHITE),
  photoFrameDirection = getString("photoFrameDirection").enumValue(PhotoFrameDirection.BOTTOM),
  photoFrameLargeWidth = getDouble("photoFrameLargeWidth", 210.0),
  photoFrameCaptionEnabled = getBoolean("photoFrameCaptionEnabled", true),
  photoFrameCaption = getString("photoFrameCaption", "PRIDARIO"),
  photoFrameCaptionStyle = getString("photoFrameCaptionStyle").enumValue(PhotoFrameCaptionStyle.BRAND),
  photoFrameCaptionSize = getDouble("photoFrameCaptionSize", 64.0),
  photoFrameTextColor = getString("photoFrameTextColor").enumValue(PhotoFrameTextColor.DARK),
)

/**
 * Returns the default for a null string, and for an unknown name, where the exception from
 * enumValueOf is caught by runCatching.
 */
private inline fun <reified T : Enum<T>> String?.enumValue(default: T): T = this?.let { runCatching { enumValueOf<T>(it) }.getOrNull() } ?: default
