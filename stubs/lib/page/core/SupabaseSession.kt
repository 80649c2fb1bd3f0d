// Stand-in for the Supabase sign-in session that the magnified item's commentary button asks about
// (the Supabase client and its sign-in flow are not in the project): no session exists, so no one is
// logged in and the button stays hidden.
package lib.page.core

import android.content.Context

fun Context.isSupabaseLoggedIn(): Boolean = false
