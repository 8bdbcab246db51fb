/*
 * Dialog button listener that only closes the dialog it was pressed in.
 */
package com.zentevik.utils

import android.content.DialogInterface

object DismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
