package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

/** A TV list row, as CmpUtils.applyTvItemColors colours it: texts b, c and d, icon e and background f. */
class d {
    @JvmField var b: TextView? = null
    @JvmField var c: TextView? = null
    @JvmField var d: TextView? = null
    @JvmField var e: ImageView? = null
    @JvmField var f: View? = null
}
