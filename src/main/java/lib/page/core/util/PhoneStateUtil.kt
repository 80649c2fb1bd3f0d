/*
 * Turns telephony call-state changes into StateListener events through a process-wide instance and
 * a shared listener set by getInstance. Two lazily created, cached receivers map the same states:
 * a legacy PhoneStateListener and, on API 31 and later, a TelephonyCallback. Both record the last
 * state in crrState, which tells a hang-up apart from a plain idle.
 */
package lib.page.core.util

import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi

class PhoneStateUtil {
    val CALL_OUT_GOING: Int = 1001
    var crrState: Int = 0


    companion object {
        var util : PhoneStateUtil? = null
        var stateListener: StateListener? = null

        fun getInstance(listenr: StateListener): PhoneStateUtil {
            if (util == null) {
                util = PhoneStateUtil()
            }
            // Each call replaces the listener for both receivers, even when the instance already
            // exists.
            stateListener = listenr
            return util!!
        }
    }

    var phoneStateListener: PhoneStateListener? = null
    var telephonyCallback: TelephonyCallback? = null

    val listenr:PhoneStateListener get() {
        if (phoneStateListener == null) phoneStateListener = object : PhoneStateListener() {


            @Deprecated("Deprecated in Java")
            override fun onCallStateChanged(state: Int, s: String?) {
                super.onCallStateChanged(state, s)
                when (state) {

                    TelephonyManager.CALL_STATE_IDLE -> {

                        // IDLE right after OFFHOOK means a call ended. Ringing, off-hook, idle
                        // yields onRinging, onOffHook, onHangUp, while ringing then idle yields
                        // onIdle.
                        if (crrState == TelephonyManager.CALL_STATE_OFFHOOK) stateListener?.onHangUp()
                        else stateListener?.onIdle()
                        // The state is recorded after dispatch, so the check above sees the
                        // previous state.
                        crrState = state

                    }


                    TelephonyManager.CALL_STATE_RINGING -> {
                        stateListener?.onRinging()
                        crrState = state

                    }
                    TelephonyManager.CALL_STATE_OFFHOOK -> {
                        stateListener?.onOffHook()
                        crrState = state
                    }


                }
            }
        }
        return phoneStateListener!!
    }

    /**
     * Only for API 31 (S) and later, where TelephonyCallback exists.
     */
    @get:RequiresApi(Build.VERSION_CODES.S)
    val callback:TelephonyCallback get() {
        if (telephonyCallback == null) telephonyCallback = object : TelephonyCallback(), TelephonyCallback.CallStateListener {
            override fun onCallStateChanged(state: Int) {
                when (state) {

                    TelephonyManager.CALL_STATE_IDLE -> {
                        // Same rule as the legacy receiver: only an off-hook state before idle
                        // counts as a hang-up.
                        if (crrState == TelephonyManager.CALL_STATE_OFFHOOK) {
                            CLog.d("DEVUSER_PHONE", "CALL_STATE_IDLE")
                            stateListener?.onHangUp()
                        }
                        else stateListener?.onIdle()
                        crrState = state
                    }


                    TelephonyManager.CALL_STATE_RINGING -> {
                        stateListener?.onRinging()
                        crrState = state

                    }
                    TelephonyManager.CALL_STATE_OFFHOOK -> {
                        stateListener?.onOffHook()
                        crrState = state
                    }


                }
            }

        }
        return telephonyCallback!!
    }

    /**
     * Implementations must supply all four events. onHangUp follows an off-hook state and onIdle
     * follows any other state.
     */
    interface StateListener {


        abstract fun onRinging()

        abstract fun onOffHook()


        fun onHangUp()

        abstract fun onIdle()


    }

}
