package com.renrarix.wuzzapp.utils

import android.widget.ImageView
import com.renrarix.wuzzapp.R
import com.squareup.picasso.Picasso

/**
 *
 * Utility for useful general purpose view "helpers" methods.
 *
 */


class ViewUtils {
    companion object {
        fun showImageToView(imageView: ImageView, url: String?) {
            // The placeholder icon shows while the image loads, and stays when url is null. The
            // load is asynchronous, so this call returns at once.
            Picasso.with(imageView.context)
                    .load(url)
                    .placeholder(R.mipmap.ic_action_default_img)
                    .into(imageView)
        }

    }
}
