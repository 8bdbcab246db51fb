/*
 * Rate-prompt button listener that stores 2 under RATE_POP_UP and the current epoch milliseconds
 * under RATE_REMIND_ME_TIME.
 */
package com.zentevik.utils

import android.content.DialogInterface

import java.util.Calendar

object RemindLaterListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        PrefsManager.holder.getInstance()
            .putInt("RATE_POP_UP",
                2)
        PrefsManager.holder.getInstance()
            .putLong("RATE_REMIND_ME_TIME", Calendar.getInstance().timeInMillis)

    }
}
