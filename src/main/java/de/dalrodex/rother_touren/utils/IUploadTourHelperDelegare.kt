/*
 * Callback interface reporting an upload's outcome: failure, or success with an Int tour id.
 */
package de.dalrodex.rother_touren.utils

interface IUploadTourHelperDelegare {
    /**
     * Takes no arguments, so implementers cannot tell failure causes apart.
     */
    fun uploadFailed()
    fun uploadSucces(tourId: Int)
}
