/*
 * ResultCallback for calls without data that ignores success and failure alike.
 */
package io.aida.plato.activities.workforce

import io.aida.plato.repository2.ResultCallback

class VoidCallbackB : ResultCallback<Void>(){
    override fun onResult(success: Boolean, data: Void?) {

    }
}
