/*
 * Averages a list of nine-value float arrays element by element, using only the first records up
 * to a limit.
 */
package de.dalrodex.rother_touren.utils

class SensorUtils {
    companion object {


        private fun average(values: List<FloatArray>, max: Int): FloatArray {

            val avgArray = FloatArray(9)

            // Only the first min(max, size) arrays are summed, so max 5 with 3 arrays averages 3;
            // empty input gives NaN.
            val maxrecords = if (max < values.size) max else values.size

            var count = 0
            for (floats in values) {
                for (i in 0..8) {
                    avgArray[i] = avgArray[i] + floats[i]
                }

                count++
                if (count >= maxrecords) break
            }


            for (i in 0..8) {
                avgArray[i] = avgArray[i] / maxrecords
            }

            return avgArray
        }
    }
}
