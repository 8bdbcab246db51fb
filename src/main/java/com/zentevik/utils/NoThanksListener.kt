/*
 * Rate-prompt button listener that stores 1 under RATE_POP_UP and leaves the dialog to close
 * itself.
 */
package com.zentevik.utils

import android.content.DialogInterface

object NoThanksListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        PrefsManager.holder.getInstance()
            .putInt("RATE_POP_UP",
                1)
    }
}
