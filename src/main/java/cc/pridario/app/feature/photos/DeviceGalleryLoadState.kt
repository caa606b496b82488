/*
 * The four states of the device photo load; only Ready carries the photos that were loaded.
 */
package cc.pridario.app.feature.photos

internal sealed interface DeviceGalleryLoadState {
    data object Waiting : DeviceGalleryLoadState

    data object Loading : DeviceGalleryLoadState

    data object Failed : DeviceGalleryLoadState

    data class Ready(
        val photos: List<DeviceGalleryPhoto>,
    ) : DeviceGalleryLoadState
}
