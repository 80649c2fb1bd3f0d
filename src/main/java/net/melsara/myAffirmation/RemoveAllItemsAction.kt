/*
 * Action that clears all items through the activity's viewModel when invoked.
 */
package net.melsara.myAffirmation

class RemoveAllItemsAction(private val activity: UserAffirmationActivity) : Function0<Unit>{

    override operator fun invoke() {
        activity.viewModel.removeAllItem()
    }
}
