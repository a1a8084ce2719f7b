/*
 * Drives AdapterResponseInfo and VideoController through hp, qo, ls and st. The first must turn an
 * adapter's response into JSON. The second must pass its lifecycle callbacks to each controller
 * attached, and keep going after one that throws.
 */
package com.google.android.gms.ads

import android.os.Bundle
import android.os.RemoteException

import com.google.android.gms.internal.ads.hp
import com.google.android.gms.internal.ads.ls
import com.google.android.gms.internal.ads.qo
import com.google.android.gms.internal.ads.st

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric gives working Bundle and org.json classes, which plain android.jar only stubs.
 */
@RunWith(RobolectricTestRunner::class)
class AdsLeftoversTest {
    @Test
    fun responseInfoDescribesTheAdapterAndItsError() {
        assertNull(AdapterResponseInfo.fromResponse(null))

        val credentials = Bundle().apply { putString("placement", "home") }
        val failed = AdapterResponseInfo.fromResponse(hp("com.example.Adapter", 120L, qo(3, "No fill", "com.example"), credentials))!!
        val json = failed.toJsonObject()
        assertEquals("com.example.Adapter", json.getString("Adapter"))
        assertEquals(120L, json.getLong("Latency"))
        assertEquals("home", json.getJSONObject("Credentials").getString("placement"))
        val error = json.getJSONObject("Ad Error")
        assertEquals(3, error.getInt("Code"))
        assertEquals("No fill", error.getString("Message"))
        // toString() must parse back to the same JSON text as toJsonObject().
        assertEquals(json.toString(), JSONObject(failed.toString()).toString())

        val served = AdapterResponseInfo.fromResponse(hp("com.example.Adapter", 5L, null, Bundle()))!!
        // With no error info the key stays, reading "null" whether it holds a JSON null or that
        // text.
        assertEquals("null", served.toJsonObject().getString("Ad Error"))
    }

    /** A controller that passes a start event on to whatever callbacks it is given. */
    private class Controller(private val fails: Boolean = false) : ls {
        override fun m2(callbacks: st) {
            // This throws before any event, so this attach adds no start. attachController must
            // swallow the exception, or the test would fail.
            if (fails) throw RemoteException("gone")
            callbacks.onVideoStart()
        }
    }

    @Test
    fun videoCallbacksReachEachAttachedController() {
        var starts = 0
        val controller = VideoController()
        controller.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
            override fun onVideoStart() {
                starts++
            }
        })
        // Setting the callbacks alone fires nothing.
        assertEquals(0, starts)

        controller.attachController(Controller())
        assertEquals(1, starts)
        controller.attachController(Controller(fails = true))
        assertEquals(1, starts)
        val next = Controller()
        controller.attachController(next)
        assertEquals(2, starts)
        // The controller kept is the last one attached, even after a failing one.
        assertEquals(next, controller.getController())
    }
}
