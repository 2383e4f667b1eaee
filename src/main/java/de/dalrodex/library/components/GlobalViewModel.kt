/*
 * Holds the actual guide id as observable LiveData inside a ViewModel.
 */
package de.dalrodex.library.components

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class GlobalViewModel : ViewModel() {

    var actualGuideId= MutableLiveData<Int>()
}
