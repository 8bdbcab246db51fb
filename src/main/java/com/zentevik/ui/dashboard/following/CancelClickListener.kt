package com.zentevik.ui.dashboard.following

import android.content.DialogInterface

/**
 * CancelClickListener - OnClickListener for cancel button in dialogs
 * Simple listener that cancels the dialog when the cancel button is clicked
 */
internal class CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    companion object {
        /**
         * One shared instance is enough because the listener holds no state. It only cancels
         * whichever dialog invokes it.
         */
        val instance = CancelClickListener()
    }
}
