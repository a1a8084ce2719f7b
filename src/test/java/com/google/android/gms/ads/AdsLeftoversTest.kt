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

@RunWith(RobolectricTestRunner::class)
class AdsLeftoversTest {
    @Test
    fun responseInfoDescribesTheAdapterAndItsError() {
        assertNull(j.a(null))

        val credentials = Bundle().apply { putString("placement", "home") }
        val failed = j.a(hp("com.example.Adapter", 120L, qo(3, "No fill", "com.example"), credentials))!!
        val json = failed.b()
        assertEquals("com.example.Adapter", json.getString("Adapter"))
        assertEquals(120L, json.getLong("Latency"))
        assertEquals("home", json.getJSONObject("Credentials").getString("placement"))
        val error = json.getJSONObject("Ad Error")
        assertEquals(3, error.getInt("Code"))
        assertEquals("No fill", error.getString("Message"))
        assertEquals(json.toString(), JSONObject(failed.toString()).toString())

        val served = j.a(hp("com.example.Adapter", 5L, null, Bundle()))!!
        assertEquals("null", served.b().getString("Ad Error"))
    }

    /** A controller that passes a start event on to whatever callbacks it is given. */
    private class Controller(private val fails: Boolean = false) : ls {
        override fun m2(callbacks: st) {
            if (fails) throw RemoteException("gone")
            callbacks.a()
        }
    }

    @Test
    fun videoCallbacksReachEachAttachedController() {
        var starts = 0
        val controller = t()
        controller.a(object : t.a_2() {
            override fun a() {
                starts++
            }
        })
        assertEquals(0, starts)

        controller.b(Controller())
        assertEquals(1, starts)
        controller.b(Controller(fails = true))
        assertEquals(1, starts)
        val next = Controller()
        controller.b(next)
        assertEquals(2, starts)
        assertEquals(next, controller.c())
    }
}
