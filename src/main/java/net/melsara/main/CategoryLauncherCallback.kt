/*
 * Forwards a category id to the activity's category launcher contract.
 */
package net.melsara.main

class CategoryLauncherCallback(val activity: MainActivity) : (Int) -> Unit {
    override fun invoke(categoryId: Int) {
        activity.categoryContract.launch(categoryId)
    }
}
