/*
 * Lazily creates one shared BackgroundAPIHandler on the first read of instance and returns that
 * same object on every later read.
 */
package com.belrotro.rest

class BackgroundAPIHandler {




    companion object {

        private var handler: BackgroundAPIHandler? = null
        private val TAG = BackgroundAPIHandler::class.java.simpleName


        val instance: BackgroundAPIHandler
            get() {
                if (handler == null) {
                    handler = BackgroundAPIHandler()
                }
                return handler!!
            }
    }
}
