/*
 * Averages sensor readings stored as float arrays element by element, over at most the first max
 * readings; each array needs at least 9 entries.
 */
package de.dalrodex.library.utils

class SensorUtils {
    companion object {
        private fun average(values: List<FloatArray>, max: Int) : FloatArray {
            val resultArray = FloatArray(9)
            // end is min(max, size): with max 3 and 5 readings, readings 0 to 2 are summed and
            // each sum is divided by 3.
            var end = max
            if (max >= values.size)
                end = values.size
            for ((index, floatArray) in values.withIndex()) {
                for (i in 0..8)
                    resultArray[i] = floatArray[i] + resultArray[i]
                // stop once the first 'end' arrays have been summed
                if (index + 1 >= end) break
            }
            for (i in 0..8)
                resultArray[i] = resultArray[i] / end.toFloat()
            return resultArray
        }
    }
}
