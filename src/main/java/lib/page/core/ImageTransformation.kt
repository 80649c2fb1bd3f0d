package lib.page.core

import com.bumptech.glide.load.resource.bitmap.CenterCrop

/** The crop of a main-screen item image: Glide's centre crop (the view holder names it mn1). */
typealias ImageTransformation = CenterCrop
typealias mn1 = CenterCrop
