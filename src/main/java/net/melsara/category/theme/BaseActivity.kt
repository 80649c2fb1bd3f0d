package net.melsara.category.theme

import lib.page.core.BaseActivity2

/**
 * Base of the theme screens: the shared activity base with its banners and ads.
 */
abstract class BaseActivity : BaseActivity2()
