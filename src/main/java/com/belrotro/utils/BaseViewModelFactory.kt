/*
 * Wraps a creator lambda as a ViewModelProvider.Factory; create ignores the requested class and
 * casts whatever the lambda builds.
 */
package com.belrotro.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
class BaseViewModelFactory<T>(val creator: () -> T) : ViewModelProvider.Factory {
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
        return creator() as VM
    }

}
