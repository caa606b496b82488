/*
 * Ranks candidate layouts by how well a set of photos fits their slots. recommend scores each
 * candidate through scoreLayout, sorts by descending score and keeps at most limit results.
 * scoreLayout gets slot rectangles from LayoutEngine and blends crop fit, resolution, area
 * contrast and crop consistency, each weighted by slot size, into a value in 0..1.
 */
package cc.pridario.app.core.geometry

import cc.pridario.app.core.model.CanvasSize
import cc.pridario.app.core.model.EditorPhoto
import cc.pridario.app.core.model.LayoutDefinition
import cc.pridario.app.core.model.LayoutId
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

object LayoutRecommendationEngine {

    fun recommend(
        photos: List<EditorPhoto>,
        candidates: List<LayoutDefinition>,
        canvasSize: CanvasSize,
        outputSize: CanvasSize,
        gap: Double,
        padding: Double,
        limit: Int = 3,
    ): List<LayoutRecommendation> {
        // Fewer than two photos, or any photo without dimensions, yields an empty list.
        if (photos.size < 2 || !photos.all { it.hasDimensions }) return emptyList()

        // Equal scores keep catalog order, so the earlier candidate wins a tie; a negative limit
        // returns nothing.
        return candidates
            .mapIndexed { index, layout ->
                ScoredRecommendation(
                    layoutId = layout.id,
                    score = scoreLayout(
                        layoutId = layout.id,
                        photos = photos,
                        canvasSize = canvasSize,
                        outputSize = outputSize,
                        gap = gap,
                        padding = padding,
                    ),
                    catalogIndex = index,
                )
            }
            .sortedWith(
                compareByDescending<ScoredRecommendation> { it.score }
                    .thenBy { it.catalogIndex },
            )
            .take(max(0, limit))
            .map { LayoutRecommendation(layoutId = it.layoutId, score = it.score) }
    }

    private fun scoreLayout(
        layoutId: LayoutId,
        photos: List<EditorPhoto>,
        canvasSize: CanvasSize,
        outputSize: CanvasSize,
        gap: Double,
        padding: Double,
    ): Double {
        val positions = LayoutEngine.calculatePositions(
            layoutId = layoutId,
            containerSize = canvasSize,
            gap = gap,
            padding = padding,
            imageCount = photos.size,
        )
        // A layout that cannot give one slot per photo scores 0.0.
        if (positions.size != photos.size) return 0.0

        val slotAreas = positions.map { it.width * it.height }
        // The floor of 1.0 keeps the division finite when all slots are empty.
        val maxArea = max(slotAreas.maxOrNull() ?: 0.0, 1.0)
        // A slot with a quarter of the largest area gets weight 0.5 + 0.5 * 0.5 = 0.75.
        val weights = slotAreas.map { 0.5 + 0.5 * sqrt(it / maxArea) }

        val cropScores = positions.mapIndexed { index, slot ->
            val photo = photos[index]
            val photoAspect = photo.width.toDouble() / photo.height.toDouble()
            val slotAspect = slot.width / slot.height
            // Smaller aspect over larger, so a 3:2 photo in a square slot scores about 0.67.
            val ratio = min(photoAspect / slotAspect, slotAspect / photoAspect)
            clampScore(ratio)
        }

        val resolutionScores = positions.mapIndexed { index, slot ->
            val photo = photos[index]
            val outputWidth = slot.width / canvasSize.width * outputSize.width
            val outputHeight = slot.height / canvasSize.height * outputSize.height
            val scaleToFill = max(
                outputWidth / photo.width.toDouble(),
                outputHeight / photo.height.toDouble(),
            )
            // Any downscale scores 1.0, while a photo needing 2x enlargement scores 0.5.
            if (scaleToFill <= 1.0) 1.0 else clampScore(1.0 / scaleToFill)
        }

        // This rewards giving larger photos larger slots; if either side has almost no spread, the
        // term defaults to 1.0.
        val areaContrastScore = normalizeLogValues(photos.map { it.width.toDouble() * it.height })
            ?.let { normalizedAreas ->
                val normalizedSlotAreas = normalizeLogValues(slotAreas) ?: return@let null
                val differences = normalizedAreas.mapIndexed { index, value ->
                    abs(value - normalizedSlotAreas[index])
                }
                1.0 - weightedAverage(differences, weights)
            } ?: 1.0

        val meanCropScore = weightedAverage(cropScores, weights)
        val cropSquaredDeviations = cropScores.map { (it - meanCropScore).pow(2) }
        // A weighted spread of 0.35 or more drives consistency to 0.
        val cropConsistencyScore = clampScore(
            1.0 - sqrt(weightedAverage(cropSquaredDeviations, weights)) / 0.35,
        )

        // The weights sum to 1, so the total stays within 0..1.
        return (
            0.50 * meanCropScore
                + 0.25 * weightedAverage(resolutionScores, weights)
                + 0.15 * clampScore(areaContrastScore)
                + 0.10 * cropConsistencyScore
            )
    }

    private fun weightedAverage(values: List<Double>, weights: List<Double>): Double {
        val totalWeight = weights.sum()
        // Empty weights return 0.0; values are read by index, so values must not outnumber
        // weights.
        if (totalWeight == 0.0) return 0.0
        var sum = 0.0
        for (index in values.indices) {
            sum += values[index] * weights[index]
        }
        return sum / totalWeight
    }

    private fun normalizeLogValues(values: List<Double>): List<Double>? {
        // Values below 1 are raised to 1, so ln never sees zero.
        val logs = values.map { ln(max(it, 1.0)) }
        val minValue = logs.minOrNull() ?: return null
        val maxValue = logs.maxOrNull() ?: return null
        val range = maxValue - minValue
        // Nearly equal values give null rather than dividing by a tiny range.
        if (range < 0.001) return null
        return logs.map { (it - minValue) / range }
    }

    private fun clampScore(value: Double): Double = max(0.0, min(1.0, value))

    private data class ScoredRecommendation(
        val layoutId: LayoutId,
        val score: Double,
        val catalogIndex: Int,
    )
}
